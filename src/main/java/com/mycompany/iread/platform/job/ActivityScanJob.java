/*
 * Turns pending activities from getActivitysByStatus(0, 0) into Quartz jobs. It first groups them
 * by type and skips any id already scheduled by this bean instance. For each remaining activity it
 * registers a durable JobDetail that carries the activity and both services, plus a cron trigger
 * bounded by the activity's start and end days. Type 2 runs ContentAwardJob, type 1 runs
 * ContributionAwardJob and type 3 runs ViewAwardJob. The fire time comes from the type and the
 * recurrence from the frequency. The "scheduler" bean is fetched from the application context, so
 * setApplicationContext must have run before execute.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Activity;
import com.mycompany.iread.service.ActivityService;
import com.mycompany.iread.service.RabbitMqService;
import com.mycompany.iread.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Scheduler;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ActivityScanJob implements ApplicationContextAware {
	private Logger logger = LoggerFactory.getLogger(ActivityScanJob.class);

	/**
	 * Set by Spring through setApplicationContext and read on every execute to look up the
	 * "scheduler" bean.
	 */
	private ApplicationContext context;
	private Scheduler scheduler;

	//记录已经处理的活动
	private List<Long> handedActivityIdList = new ArrayList<Long>();
	
	@Autowired
	private ActivityService activityService;

	@Autowired
	private RabbitMqService rabbitMqService;

	public void execute() {
		scheduler = (Scheduler)context.getBean("scheduler");

		// The handled-id list only lives as long as this bean instance. After a restart every
		// activity returned here is considered again.
		List<Activity> activityList = activityService.getActivitysByStatus(0, 0);
		Map<Integer, List<Activity>> activityMap = convertActivityListToMap(activityList);

		// The map has no entry for a type with no pending activities, so get returns null here;
		// createJob treats null as nothing to do.
		List<Activity> contentActivityList = activityMap.get(2);
		createJob(contentActivityList, "contentJobDetail", ContentAwardJob.class, "contentAwardTrigger");

		List<Activity> contributionActivityList = activityMap.get(1);
		createJob(contributionActivityList, "contributionJobDetail", ContributionAwardJob.class, "contributionAwardTrigger");

		createJob(activityMap.get(3), "viewJobDetail", ViewAwardJob.class, "viewAwardTrigger");
	}

	/**
	 * 创建任务
	 */
	private void createJob(List<Activity> contentActivityList, String jobName, Class jobClass, String cronTriggerName){
		if ((contentActivityList == null) || (contentActivityList.size() == 0)) {
			return;
		}
		for (Activity activity : contentActivityList) {
			try {

				// The trigger window starts one DateUtil day-step after the activity's start time.
				// If that lies before today, it moves to the day after today, so an activity that
				// began weeks ago starts firing tomorrow.
				Date startDate = DateUtil.stringToDate(DateUtil.getAddDay(activity.getStartTime(), 1));
				Date currDate = DateUtil.stringToDate(DateUtil.dateToString(new Date()));
				if (startDate.getTime() < currDate.getTime()) {
					startDate = DateUtil.stringToDate(DateUtil.getAddDay(currDate, 1));
				}
				// The end bound is also shifted by one day-step, so the trigger may still fire on
				// the schedule of the activity's last day.
				Date endDate = DateUtil.stringToDate(DateUtil.getAddDay(activity.getEndTime(), 1));

				// Activities whose window is inverted or already over are skipped without being
				// recorded as handled, so every later scan examines them again.
				if ((startDate.getTime() > endDate.getTime())
						|| (endDate.getTime() < DateUtil.stringToDate(DateUtil.dateToString(new Date())).getTime())) {
					continue;
				}

				JobDetailImpl contentJobDetail = new JobDetailImpl();
				// Appending the activity id gives each activity its own job and trigger names.
				// addJob with replace true overwrites a stored job of the same name.
				contentJobDetail.setName(jobName + activity.getId());
				contentJobDetail.getJobDataMap().put("activityService", activityService);
				contentJobDetail.getJobDataMap().put("activity", activity);
				contentJobDetail.getJobDataMap().put("rabbitMqService", rabbitMqService);
				//设置job执行的类，这个类实现了Job接口
				contentJobDetail.setJobClass(jobClass);
				// Quartz only accepts addJob for a job with no trigger yet if the job is durable.
				contentJobDetail.setDurability(true);
				//将JobDetail添加到scheduler
				scheduler.addJob(contentJobDetail, true);
				//创建一个trigger
				CronTriggerImpl cronTrigger = new CronTriggerImpl(cronTriggerName + activity.getId()
						, Scheduler.DEFAULT_GROUP, contentJobDetail.getName(), Scheduler.DEFAULT_GROUP);
				String cronExpression = getCronExpression(activity);

				cronTrigger.setCronExpression(cronExpression);
				cronTrigger.setStartTime(startDate);
				cronTrigger.setEndTime(endDate);
				// If a trigger with this name is already stored, Quartz throws. The catch below
				// logs it, and the id is not added to the handled list.
				scheduler.scheduleJob(cronTrigger);

				// The id is recorded only after scheduling succeeds, so a failed activity is
				// retried on the next scan.
				handedActivityIdList.add(activity.getId());
			} catch (Exception e) {
				// The catch is inside the loop, so one bad activity does not stop the others from
				// being scheduled.
				logger.error("ActivityScanJob handContentActivity error: ", e);
			}
		}
	}

	/**
	 * Builds a Quartz cron string with fields second, minute, hour, day-of-month, month,
	 * day-of-week and optional year. Type 3 fires at 03:00, types 1 and 2 at 21:18, and any other
	 * type at 00:00. For example, type 1 with frequency 1 gives "0 18 21 ? * 2", which fires at
	 * 21:18 every Monday. A frequency outside 0 to 6 leaves the result null.
	 */
	private String getCronExpression(Activity activity) {
		String cronExpression = null;
		int hour = 0;
		int minute = 0;
		if (activity.getType() == 3) {
			//凌晨3点
			hour = 3;
		} else if ((activity.getType() == 1)
				|| (activity.getType() == 2)) {
			//每天晚上9点18分
			hour = 21;
			minute = 18;
		}
		int frequency = activity.getFrequency();
		switch (frequency) {
			case 0: {
				cronExpression = "0 " + minute + " " + hour + " * * ?";
				break;
			}
			case 1: {
				//每周一
				cronExpression = "0 " + minute + " " + hour + " ? * 2";
				break;
			}
			case 2: {
				//每月1号
				cronExpression = "0 " + minute + " " + hour + " 1 * ?";
				break;
			}
			case 3: {
				//每季度1号
				cronExpression = "0 " + minute + " " + hour + " 1 1/3 ?";
				break;
			}
			case 4: {
				//每年一月1号
				cronExpression = "0 " + minute + " " + hour + " 1 1 ? *";
				break;
			}
			case 5: {
				// Fires every third day counting from the day-of-month of the start time. A start
				// on the 4th gives "4/3", which fires on the 4th, 7th, 10th and so on, restarting
				// from the 4th each month.
				int date = DateUtil.getMonOfDay(activity.getStartTime());
				cronExpression = "0 " + minute + " " + hour + " " + date  + "/3 * ?";
				break;
			}

			case 6:{
				// Builds a one-off expression pinned to the end time's day, month and year, so the
				// trigger fires once on that day.
				Date endTime = DateUtil.stringToDate(DateUtil.getAddDay(activity.getEndTime(), 0));
				int endDate = DateUtil.getMonOfDay(endTime);
				int month = DateUtil.getMonth(endTime);
				int year = DateUtil.getYear(endTime);
				cronExpression = "0 " + minute + " " + hour + " * * ?";
				cronExpression = "0 " + minute + " " + hour + " " + endDate  + " " + month  + " ? " + year;
				break;
			}
		}
		return cronExpression;
	}
	
	/**
	 * Buckets unhandled activities by type. Only types 1, 2 and 3 get a bucket; any other type is
	 * dropped.
	 */
	private Map<Integer, List<Activity>> convertActivityListToMap(List<Activity> activityList) {
		Map<Integer, List<Activity>> activityMap = new HashMap<Integer, List<Activity>>();
		for (Activity activity : activityList) {
			// contains is a linear scan of the handled list, which keeps growing for the life of
			// the bean.
			if (handedActivityIdList.contains(activity.getId())) {
				continue;
			}
			int type = activity.getType();
			if (type == 2) {
				if (activityMap.get(2) == null) {
					activityMap.put(2, new ArrayList<Activity>());
				}
				activityMap.get(2).add(activity);
			}
			if (type == 3) {
				if (activityMap.get(3) == null) {
					activityMap.put(3, new ArrayList<Activity>());
				}
				activityMap.get(3).add(activity);
			}
			if (type == 1) {
				if (activityMap.get(1) == null) {
					activityMap.put(1, new ArrayList<Activity>());
				}
				activityMap.get(1).add(activity);
			}
		}
		return activityMap;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.context = context;
	}
}
