/*
 * Picks the top articles of an activity's circle over a period and rewards their authors. On each
 * Quartz run, executeInternal calls hand. hand skips activities that have not started and moves
 * status 0 to 1. It then derives a counting window and the next award time from the activity
 * frequency, and asks ActivityService for the winning articles. reward ranks those articles by
 * list order, credits circle contribution and coins to each author, saves ActivityResult and
 * ContributionHistory rows, and queues one Message per winner. hand then marks ended activities as
 * status 2, stores the next award time and publishes the contribution history through
 * RabbitMqService.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Activity;
import com.mycompany.iread.entity.ActivityResult;
import com.mycompany.iread.entity.Article;
import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.entity.CoinsHistory;
import com.mycompany.iread.entity.ContributionHistory;
import com.mycompany.iread.entity.Message;
import com.mycompany.iread.entity.MessageType;
import com.mycompany.iread.platform.cache.CircleCache;
import com.mycompany.iread.service.ActivityService;
import com.mycompany.iread.service.RabbitMqService;
import com.mycompany.iread.util.ActivityAwardCalculator;
import com.mycompany.iread.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.transaction.annotation.Transactional;

public class ContentAwardJob extends QuartzJobBean {

	private Logger logger = LoggerFactory.getLogger(ContentAwardJob.class);

	private ActivityService activityService;

	private RabbitMqService rabbitMqService;

	/**
	 * Activity this job serves. It must be set before execution, because every step reads its id,
	 * times, frequency, circle, quota and coins.
	 */
	private Activity activity;

	public void setActivityService(ActivityService activityService) {
		this.activityService = activityService;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setRabbitMqService(RabbitMqService rabbitMqService) {
		this.rabbitMqService = rabbitMqService;
	}

	@Override
	@Transactional
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		// Logs the activity id before and after one pass of hand. A null activity fails here with
		// a NullPointerException before any write.
		logger.info("正在评选最佳内容奖，活动id为 " + this.activity.getId());
		this.hand();
		logger.info("正在评选最佳内容奖，活动id为 " + this.activity.getId());
	}

	private void hand() {
		Date currDate = new Date();
		Date startDate = null;
		Date endDate = null;
		// Before the start time the method returns without writing anything, not even the status
		// or the next award time.
		if (currDate.getTime() < this.activity.getStartTime().getTime()) {
			// 活动还没有到活动开始时间，则跳过
			return;
		}
		// 设置正在运行的状态
		if (this.activity.getStatus() == 0) {
			// The held Activity object is updated as well, so it matches the status just stored.
			this.activityService.updateActivityStatus(this.activity.getId(), 1);
			this.activity.setStatus(1);
		}
		// 0-每天， 1-每周，2-每月，3-每季，4-每年，5-每三天，6-不定期
		int frequency = this.activity.getFrequency();
		Date nextAwardTime = null;
		// Each case fills the window bounds and nextAwardTime. Frequencies 5 and 6 leave
		// nextAwardTime null, and that null is still passed to updateActivityNextAwardTime below.
		// A frequency outside 0 to 6 leaves startDate null, so no one is rewarded but the status
		// and next award time are still written.
		switch (frequency) {
		case 0:
			// 每天
			startDate = DateUtil.getAddDay(-1); // 昨天
			endDate = currDate;
			nextAwardTime = DateUtil.getAddDay(1);
			break;
		case 1: // 每周
			startDate = DateUtil.getBeforeWeekStartTime();
			endDate = DateUtil.getBeforeWeekEndTime();
			nextAwardTime = DateUtil.getLastWeekStartTime();
			break;
		case 2: // 每月
			startDate = DateUtil.getMonthBeginDay();
			endDate = DateUtil.getMonthEndDay();
			nextAwardTime = DateUtil.getLastMonthBeginDay();
			break;
		case 3: // 每季
			startDate = DateUtil.getAddMonth(-3)[0]; // 前3个月
			endDate = DateUtil.getAddMonth(-1)[1]; // 上个月
			nextAwardTime = DateUtil.getAddMonth(3)[0]; // 下3个月
			break;
		case 4: // 每年
			Date[] dateArray = DateUtil.getAddYear(-1);
			startDate = dateArray[0]; // 前1年
			endDate = dateArray[1];
			nextAwardTime = DateUtil.getAddYear(1)[0];
			break;
		case 5: // 每三天
			startDate = DateUtil.getAddDay(-3); // 前3天
			endDate = DateUtil.getAddDay(-1); // 前1天
			break;
		case 6: // 不定期
			startDate = this.activity.getStartTime();
			endDate = this.activity.getEndTime();
			break;
		}

		List<ContributionHistory> contributionHistoryList = null;

		if (startDate != null) {
			// Both bounds get the same setHMS arguments, so each end of the window is cut at one
			// fixed time of day.
			startDate = DateUtil.setHMS(startDate, 21, 18, 0);
			endDate = DateUtil.setHMS(endDate, 21, 18, 0);
			
			// The window never starts before the activity does. For example, if the computed start
			// is two days before the activity start, the activity start is used instead.
			if (startDate.getTime() < this.activity.getStartTime().getTime()) {
				startDate = this.activity.getStartTime();
			}
			Long circleId = this.activity.getCircle();
			// 领域id = 0代表主城
			circleId = circleId == null ? 0 : circleId.longValue();

			// Both bounds are sent as dateToStringHM strings together with the quota. The order of
			// the returned list decides each winner's rank in reward.
			List<Article> faList = this.activityService.getBestContentAward(circleId,
					this.activity.getQuota(), DateUtil.dateToStringHM(startDate), DateUtil.dateToStringHM(endDate));
			if (faList != null && faList.size() > 0) {
				// The award time stored on every record is the window end, not the moment the job
				// ran.
				contributionHistoryList = this.reward(faList, DateUtil.dateToStringHMS(endDate));
				logger.info("活动id=" + this.activity.getId() + ",获奖人：" + faList);
			}
		}
		// This runs even when there were no winners, so an activity past its end time becomes
		// status 2 regardless of results.
		if (this.activity.getEndTime().getTime() <= currDate.getTime()) {
			// 活动时间结束，则设置已结束的状态
			this.activityService.updateActivityStatus(this.activity.getId(), 2);
		}
		this.activityService.updateActivityNextAwardTime(this.activity.getId(), nextAwardTime);
		// The contribution event is published only after every database write in this pass, and
		// only when reward produced rows.
		if (contributionHistoryList != null && contributionHistoryList.size() > 0) {
			// 触发更新用户贡献值
			this.rabbitMqService.triggerContributionNoEvent(contributionHistoryList);
		}
	}

	/**
	 * Ranks articles by their position in faList, with num counting from 1. An author who appears
	 * for two articles is rewarded twice, once at each rank. Returns one ContributionHistory per
	 * article.
	 */
	private List<ContributionHistory> reward(List<Article> faList, String awardTime) {
		List<ActivityResult> awardList = new ArrayList<ActivityResult>();
		ActivityResult award = null;

		List<ContributionHistory> contributionHistoryList = new ArrayList<ContributionHistory>();
		ContributionHistory ch = null;

		List<CoinsHistory> coinsHistoryList = new ArrayList<CoinsHistory>();
		CoinsHistory coinHistory = null;

		List<Message> messageList = new ArrayList<Message>();
		Message message = null;

		// The time shown in each message is when the job runs, while the records use awardTime.
		String time = DateUtil.dateToString(new Date());
		Map<Long, Circle> circlesCache = CircleCache.getInstance().getCache();
		// Falls back to the main city name when the activity has no circle, has circle 0, or has a
		// circle id missing from CircleCache.
		String circleName = "主城";
		if (this.activity.getCircle() != null && this.activity.getCircle() != 0) {
			Circle circle = circlesCache.get(this.activity.getCircle());
			if (circle != null) {
				circleName = circle.getTitle();
			}
		}

		int num = 0;
		for (Article fa : faList) {
			num++;
			// 1. 领域贡献值奖励固定
			Long contribution = this.getAwardContribution(num);
			// 2. 更新用户加入领域数
			if (this.activity.getCircle() != null && this.activity.getCircle() > 0) {
				// Circle membership and contribution are updated only for a positive circle id, so
				// main city awards skip this step.
				this.activityService.updateJoinCircle(fa.getAuthor(), this.activity.getCircle(), contribution);
			}
			// 3. 领币奖励
			BigDecimal awardCoin = new BigDecimal(0);
			if (this.activity.getCoins() != null && this.activity.getCoins() > 0) {
				awardCoin = ActivityAwardCalculator.getContentAwardCoin(num, this.activity.getFrequency());
				this.activityService.updateUserCoin(fa.getAuthor(), awardCoin);
			}

			// ============ 封装是奖励的数据 ==========
			// 4. 生成ActivityResult
			award = new ActivityResult();
			award.setActivity(this.activity.getId());
			award.setUser(fa.getAuthor());
			award.setStrAwardTime(awardTime);
			// A null circle becomes 0 in the ContributionHistory, while the ActivityResult keeps
			// the raw value, which may be null.
			Long circleId = this.activity.getCircle() == null ? 0 : this.activity.getCircle();
			award.setCircle(this.activity.getCircle());
			award.setActivityType(this.activity.getType());
			award.setAwardCoins(awardCoin);
			award.setAwardContribution(new BigDecimal(contribution));
			award.setSponsor(this.activity.getSponsor());
			award.setNum(num);
			awardList.add(award);

			// 5. 生成ContributionHistory
			ch = new ContributionHistory();
			ch.setUser(fa.getAuthor());
			ch.setCircle(circleId);
			ch.setContribution(contribution);
			ch.setStrContributionTime(awardTime);
			contributionHistoryList.add(ch);

			// 6. 生成 Message
			message = new Message();
			message.setContentTitle("恭喜, 您获得每日最佳内容奖！");
			StringBuffer content = new StringBuffer();
			content.append("时间：").append(time).append("\n");
			content.append("领域：").append(circleName).append("，").append("第").append(num).append("名").append("\n");
			content.append("奖励：").append("领域贡献 ").append(" +").append(contribution);
			content.append("奖励：").append("领币 ").append(" +").append(awardCoin).append(" ").append("领域贡献 ")
					.append(" +").append(contribution);
			message.setCreateTime(new Date());
			message.setContent(content.toString());
			message.setMessageType(MessageType.TIAN_MA);
			message.setReceiver(fa.getAuthor());
			message.setStatus(Message.STATUS_UNREAD);
			// The brief is the first 200 characters of the content. Clamping len keeps substring
			// in bounds for shorter messages.
			int len = message.getContent().length();
			len = len < 200 ? len : 200;
			message.setBrief(message.getContent().substring(0, len));
			message.setPartner(fa.getPartner());
			messageList.add(message);
		}

		// Results are saved before the history rows. Messages are queued only after both saves
		// return.
		if (awardList.size() > 0) {
			this.activityService.saveActivityResult(awardList);
		}
		// 保存用户贡献值历史
		if (contributionHistoryList.size() > 0) {
			this.activityService.saveContributionHistory(contributionHistoryList);
		}
		// 发送消息给用户
		for (Message tmessage : messageList) {
			this.rabbitMqService.triggerMessageEvent(tmessage);
		}

		return contributionHistoryList;
	}

	/**
	 * Contribution is fixed by rank: rank 1 gives 5, rank 2 gives 3, and any other rank gives 2.
	 * Three winners therefore receive 5, 3 and 2.
	 */
	private Long getAwardContribution(int num) {
		if (num == 1) {
			return 5L;
		} else if (num == 2) {
			return 3L;
		} else {
			return 2L;
		}
	}
}
