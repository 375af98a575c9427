/*
 * Checks the activity award flow end to end. ActivityScanJob reads activity rows and registers a
 * Quartz cron trigger and job detail per activity, each named by award kind plus activity id. The
 * tests then fire those jobs on demand. Job runs happen on scheduler threads, so each test polls
 * the database with waitFor until the run's bookkeeping appears. Only then does it check
 * activity_result, contribution_history, joined_circle, user coins and the RabbitMQ queues.
 * Activities are inserted with addActivity as type, frequency, circle, quota and contribution.
 */
package com.mycompany.iread.platform;

import com.mycompany.iread.entity.Message;
import com.mycompany.iread.platform.job.ActivityScanJob;
import com.mycompany.iread.util.DateUtil;

import java.util.List;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ActivityAwardJobsTest extends PlatformTestBase {

	@Autowired
	private ActivityScanJob activityScanJob;

	@Autowired
	private Scheduler scheduler;

	@Test
	public void activityScanJobSchedulesEachPendingActivityOnce() throws Exception {
		// 今天结束的活动排不上, 不影响其他活动
		jdbcTemplate.update("update activity set end_time = curdate() where id = ?", addActivity(1, 0, 0, 0, null));
		// Types 1, 2 and 3 act as contribution, content and view awards, as the job name prefixes
		// asserted below show; frequency picks the cron schedule.
		long contribution = addActivity(1, 0, 0, 0, null);
		long content = addActivity(2, 1, 0, 0, null);
		long irregular = addActivity(2, 6, 0, 0, null);
		long view = addActivity(3, 2, 0, 0, null);
		activityScanJob.execute();
		// 不定期: 结束那天评一次
		assertCron(jdbcTemplate.queryForObject("select concat('0 18 21 ', day(end_time), ' ', month(end_time), ' ? ', year(end_time))"
				+ " from activity where id = ?", String.class, irregular), "contentAwardTrigger" + irregular, "contentJobDetail" + irregular);
		// Contribution with frequency 0: every day at 21:18:00. Quartz fields are seconds,
		// minutes, hours, day of month, month and day of week.
		assertCron("0 18 21 * * ?", "contributionAwardTrigger" + contribution, "contributionJobDetail" + contribution);
		// Content with frequency 1: weekly at 21:18 on day of week 2, which is Monday in Quartz
		// where 1 is Sunday; day of month must then be ?.
		assertCron("0 18 21 ? * 2", "contentAwardTrigger" + content, "contentJobDetail" + content);
		// View with frequency 2: at 03:00 on the first of each month.
		assertCron("0 0 3 1 * ?", "viewAwardTrigger" + view, "viewJobDetail" + view);

		// Removing the job and scanning again checks that a scan does not rebuild a job for an
		// activity it has already handled.
		scheduler.deleteJob(new JobKey("viewJobDetail" + view));
		activityScanJob.execute();
		assertFalse(scheduler.checkExists(new JobKey("viewJobDetail" + view)));
	}

	@Test
	public void contentAwardJobRewardsBestArticlesOfTheCircle() throws Exception {
		long circle = addCircle("Reading", 1);
		String[] authors = {"a", "b", "c", "outside"};
		for (int i = 0; i < authors.length; i++) {
			addUser(authors[i], 0, 1);
			// Scores run 100, 99, 98, 97; the fourth author's article is not linked to the circle.
			addArticle(authors[i], 100 - i, i < 3 ? circle : 0);
		}
		long activity = addActivity(2, 0, circle, 2, null);
		fire("contentJobDetail" + activity, activity);
		// Quota 2 rewards the two best circle articles: first place earns 5 contribution and 5
		// coins, second earns 3 and 3.
		assertAward(activity, "a", circle, 5, 5);
		assertAward(activity, "b", circle, 3, 3);
		assertMessagesTo("a", "b");
	}

	@Test
	public void contributionAwardJobRewardsLargestContributionsOfTheMainCity() throws Exception {
		for (String user : new String[] {"x", "y", "z"}) {
			addUser(user, 0, 1);
			addArticle(user, 1, 0);
		}
		// Contribution earned today in the main city: x 10, y 7, z 3.
		addContributionHistory("x", 10, 0, 0);
		addContributionHistory("y", 7, 0, 0);
		addContributionHistory("z", 3, 0, 0);
		// z's 100 is dated three days back, before the activity's start two days back, and the
		// expected winners x and y show it is left out.
		addContributionHistory("z", 100, 0, -3);
		long activity = addActivity(1, 0, 0, 2, null);
		fire("contributionJobDetail" + activity, activity);
		// 主城的领币奖励加倍
		assertAward(activity, "x", 0, 5, 10);
		// Second place gets 3 contribution and, doubled in the main city, 6 coins.
		assertAward(activity, "y", 0, 3, 6);
		assertMessagesTo("x", "y");
	}

	@Test
	public void contributionAwardJobNeedsThreeNewArticlesInTheCircle() throws Exception {
		long circle = addCircle("Reading", 1);
		addUser("x", 0, 1);
		addContributionHistory("x", 10, circle, 0);
		for (int i = 0; i < 4; i++) {
			// Only two of x's four articles join the circle, fewer than the three the test
			// requires, so no award is made.
			addArticle("x", 1, i < 2 ? circle : 0);
		}
		long activity = addActivity(1, 0, circle, 2, null);
		fire("contributionJobDetail" + activity, activity);
		assertEquals(0, count("select count(*) from activity_result"));
		// The single row is the history inserted above; the job added none.
		assertEquals(1, count("select count(*) from contribution_history"));
	}

	@Test
	public void viewAwardJobRewardsSignersOfMostSignedArticles() throws Exception {
		long circle = addCircle("Reading", 1);
		for (String user : new String[] {"u1", "u2", "u3"}) {
			addUser(user, 0, 1);
		}
		long popular = addArticle("writer", 1, circle);
		long other = addArticle("writer", 1, circle);
		// popular gets two signs, u1 yesterday and u3 three days back; other gets one, u2
		// yesterday.
		addSign("u1", popular, -1);
		addSign("u2", other, -1);
		addSign("u3", popular, -3);
		// View award with quota 1, whose contribution of 4 comes from the activity row.
		long activity = addActivity(3, 0, circle, 1, 4L);
		// 今天开始的活动不评昨天
		long today = addActivity(3, 0, circle, 1, 4L);
		jdbcTemplate.update("update activity set start_time = curdate() where id = ?", today);
		scheduleAndTrigger("viewJobDetail" + activity);
		scheduler.triggerJob(new JobKey("viewJobDetail" + today));
		// Both jobs run on scheduler threads. Wait for the one history row and for both activities
		// to reach status 1, then for running jobs to finish, so nothing writes after the
		// assertions.
		waitFor(1, "select count(*) from contribution_history");
		waitFor(2, "select count(*) from activity where status = 1");
		while (!scheduler.getCurrentlyExecutingJobs().isEmpty()) {
			Thread.sleep(100);
		}
		// u1 is the only winner, with 4 contribution and no coins; u3's older sign on the same
		// article earns nothing.
		assertAward(activity, "u1", circle, 4, 0);
		// One result row in total, so the activity that began today rewarded nobody.
		assertEquals(1, count("select count(*) from activity_result"));
		assertEquals(1, count("select status from activity where id = ?", activity));
	}

	private long addActivity(int type, int frequency, long circle, int quota, Long contribution) {
		// Coins are fixed at 10, start two days back and end 30 days ahead. Circle 0 is stored as
		// NULL for the main city, and the new id is read back as max(id).
		jdbcTemplate.update("insert into activity (type, frequency, circle, quota, coins, contribution, sponsor, start_time,"
				+ " end_time) values (?, ?, ?, ?, 10, ?, 'sponsor', ?, ?)", type, frequency, circle == 0 ? null : circle,
				quota, contribution, DateUtil.getAddDay(-2), DateUtil.getAddDay(30));
		return count("select max(id) from activity");
	}

	private void addContributionHistory(String user, long contribution, long circle, int days) {
		// Entries are timed at noon of the offset day, so they stay inside that day whatever hour
		// the test runs.
		jdbcTemplate.update("insert into contribution_history (user, circle, contribution, contribution_time) values (?, ?, ?, ?)",
				user, circle, contribution, DateUtil.setHMS(DateUtil.getAddDay(days), 12, 0, 0));
	}

	private void addSign(String user, long article, int days) {
		// Sign rows use partner 0 and noon of the offset day, like addContributionHistory.
		jdbcTemplate.update("insert into article_sign (partner, article, user, sign_time) values (0, ?, ?, ?)", article, user,
				DateUtil.setHMS(DateUtil.getAddDay(days), 12, 0, 0));
	}

	private void assertCron(String cron, String trigger, String job) throws Exception {
		// Reads the trigger by name, then checks both its cron text and the job it fires.
		CronTrigger cronTrigger = (CronTrigger) scheduler.getTrigger(new TriggerKey(trigger));
		assertEquals(cron, cronTrigger.getCronExpression());
		assertEquals(job, cronTrigger.getJobKey().getName());
	}

	private void scheduleAndTrigger(String job) throws Exception {
		// Scanning first creates the job; triggerJob then fires it at once instead of at its cron
		// time, and returns before the job runs.
		activityScanJob.execute();
		scheduler.triggerJob(new JobKey(job));
	}

	// 内容奖和贡献奖: 活动进入进行中并记下次评奖时间
	private void fire(String job, long activity) throws Exception {
		scheduleAndTrigger(job);
		// Returns once the run has put the activity in progress (status 1) with a next award time
		// in the future.
		waitFor(1, "select count(*) from activity where id = ? and status = 1 and next_award_time > now()", activity);
	}

	private void assertAward(long activity, String user, long circle, long contribution, int coins) {
		// Checks one result row, one history row with exactly this contribution, a joined_circle
		// total equal to it for circle awards, and the user's coins.
		assertEquals(1, count("select count(*) from activity_result where activity = ? and user = ?", activity, user));
		assertEquals(1, count("select count(*) from contribution_history where user = ? and circle = ? and contribution = ?",
				user, circle, contribution));
		// Main-city awards use circle 0 and have no joined_circle row to check.
		if (circle != 0) {
			assertEquals(contribution, count("select contribution from joined_circle where user = ? and circle = ?", user, circle));
		}
		assertEquals(coins, count("select coins from user where username = ?", user));
	}

	private void assertMessagesTo(String first, String second) {
		// Expects one messageEvent per winner in ranking order, then one contributionNoEvent
		// payload listing two entries; each receive waits up to five seconds.
		assertEquals(first, ((Message) rabbitTemplate.receiveAndConvert("messageEvent", 5000)).getReceiver());
		assertEquals(second, ((Message) rabbitTemplate.receiveAndConvert("messageEvent", 5000)).getReceiver());
		assertEquals(2, ((List<?>) rabbitTemplate.receiveAndConvert("contributionNoEvent", 5000)).size());
	}
}
