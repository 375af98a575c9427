/*
 * Tests the rank jobs by running them directly, and the userRankEvent listener by sending an event
 * through RabbitMQ and reading the messages that follow. Each test seeds users, circles and
 * joined_circle rows and runs once. It then compares a whole rank or number column, in a fixed
 * order, with an expected list.
 */
package com.mycompany.iread.platform;

import com.mycompany.iread.entity.Message;
import com.mycompany.iread.event.UserRankEvent;
import com.mycompany.iread.platform.job.MainRealmUserRankRefreshJob;
import com.mycompany.iread.platform.job.RealmRankRefreshJob;
import com.mycompany.iread.platform.job.UserContributionNoRefreshJob;
import com.mycompany.iread.platform.job.UserRankRefreshJob;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RankJobsTest extends PlatformTestBase {

	// 10人, 3级: 3人3级, 6人2级, 其余1级
	private static final List<Integer> GOLD_TOWER = Arrays.asList(3, 3, 3, 2, 2, 2, 2, 2, 2, 1);

	@Autowired
	private RealmRankRefreshJob realmRankRefreshJob;
	@Autowired
	private UserRankRefreshJob userRankRefreshJob;
	@Autowired
	private MainRealmUserRankRefreshJob mainRealmUserRankRefreshJob;
	@Autowired
	private UserContributionNoRefreshJob userContributionNoRefreshJob;

	@Test
	public void realmRankRefreshJobRanksCirclesByMembers() {
		// Circles with 1, 4 and 10 members are created in that order; more members earn a higher
		// rank, so ranks by id read 1, 2, 3.
		int[] members = {1, 4, 10};
		for (int size : members) {
			long circle = addCircle("c" + size, 1);
			for (int i = 0; i < size; i++) {
				join("u" + i, circle, i);
			}
		}
		realmRankRefreshJob.execute();
		assertEquals(Arrays.asList(1, 2, 3), jdbcTemplate.queryForList("select rank from circle order by id", Integer.class));
	}

	@Test
	public void userRankRefreshJobBuildsGoldTowerInCircle() {
		// Circle rank 3 gives a three-level tower; contributions 100 down to 91 order the ten
		// members.
		long circle = addCircle("c", 3);
		for (int i = 0; i < 10; i++) {
			join("u" + i, circle, 100 - i);
		}
		userRankRefreshJob.execute();
		assertEquals(GOLD_TOWER, jdbcTemplate.queryForList("select rank from joined_circle order by contribution desc", Integer.class));
	}

	@Test
	public void mainRealmUserRankRefreshJobBuildsGoldTowerOfUsers() {
		for (int i = 0; i < 10; i++) {
			// The main-city tower ranks by user.contribution instead of joined_circle.
			addUser("u" + i, 100 - i, 1);
		}
		mainRealmUserRankRefreshJob.execute();
		assertEquals(GOLD_TOWER, jdbcTemplate.queryForList("select rank from user order by contribution desc", Integer.class));
	}

	@Test
	public void userRankEventUpgradesUsersAndTellsThemOnce() throws Exception {
		addUser("u1", 30, 2);
		addUser("u2", 20, 2);
		addUser("u3", 10, 1);
		addUser("u4", 0, 1);
		long circle = addCircle("Reading", 2);
		join("u4", circle, 100);
		join("u1", circle, 50);
		join("u2", circle, 40);
		join("u3", circle, 0);
		UserRankEvent event = new UserRankEvent();
		// The event lists the circles to recompute.
		event.setCirleIdList(Arrays.asList(circle));
		rabbitTemplate.convertAndSend("userRankEvent", event);

		// u4 升到领域2级, u3 升到主城2级; u1, u2 的领域等级不高于主城等级, 不通知
		Message circleMessage = (Message) rabbitTemplate.receiveAndConvert("messageEvent", 10000);
		Message mainMessage = (Message) rabbitTemplate.receiveAndConvert("messageEvent", 10000);
		assertEquals("u4", circleMessage.getReceiver());
		assertTrue(circleMessage.getContentTitle().contains("Reading"));
		// The circle message names the circle and mentions 8, matching the flag_count checked for
		// u4 below.
		assertTrue(circleMessage.getContent().contains("8"));
		assertEquals("u3", mainMessage.getReceiver());
		assertTrue(mainMessage.getContentTitle().contains("主城"));
		// AND binds tighter than OR, so this counts u3 at rank 2 and u4 with flag_count 8 as two
		// rows.
		waitFor(2, "select count(*) from user where username = 'u3' and rank = 2 or username = 'u4' and flag_count = 8");
		// In the order u1, u2, u3, u4, only u3 stays at level 1 in the circle.
		assertEquals(Arrays.asList(2, 2, 1, 2), jdbcTemplate.queryForList("select rank from joined_circle order by user", Integer.class));
		// Upgrade history records the main city as circle 0.
		assertEquals(2, count("select count(*) from upgrade_history where rank = 2 and (user = 'u4' and circle = ? or user = 'u3' and circle = 0)", circle));

		rabbitTemplate.convertAndSend("userRankEvent", event);
		// No message arrives within five seconds for the repeated event, so each upgrade is
		// announced once.
		assertNull(rabbitTemplate.receiveAndConvert("messageEvent", 5000));
	}

	@Test
	public void userContributionNoRefreshJobNumbersContributions() {
		// Circle id is set to 1 so the join calls below find it.
		jdbcTemplate.update("insert into circle (id, title) values (1, 'first')");
		String[] users = {"a", "b", "c", "d"};
		long[] circleContributions = {10, 5, 5, 0};
		long[] mainContributions = {2, 1, 1, 0};
		for (int i = 0; i < users.length; i++) {
			addUser(users[i], mainContributions[i], 1);
			join(users[i], 1, circleContributions[i]);
		}
		// Fills contribution_no with one row per contribution from 0 to 5000 for circle 1, and
		// likewise for the main city as circle 0. people_number is how many members have more than
		// that value: with 10, 5, 5, 0, values 0 and 4 give 3, values 5 and 6 give 1, and 10 and
		// 11 give 0.
		userContributionNoRefreshJob.initDefaultData();
		userContributionNoRefreshJob.initMainCityDefaultData();
		assertEquals(5001, count("select count(*) from contribution_no where circle = 1"));
		assertEquals(Arrays.asList(3L, 3L, 1L, 1L, 0L, 0L), peopleNumbers(1, "0, 4, 5, 6, 10, 11"));
		// Main city with 2, 1, 1, 0: value 0 gives 3, value 1 gives 1, values 2 and 3 give 0.
		assertEquals(Arrays.asList(3L, 1L, 0L, 0L), peopleNumbers(0, "0, 1, 2, 3"));

		// 超出预知数据的贡献值直接统计
		jdbcTemplate.update("update joined_circle set contribution = 6000 where user = 'a'");
		jdbcTemplate.update("update user set contribution = 6000 where username = 'a'");
		userContributionNoRefreshJob.initUserContributionNo();
		userContributionNoRefreshJob.initUserMainCityContributionNo();
		// Each member's number is how many have at least their contribution: a with 6000 gets 1, b
		// and c with 5 share 3, d with 0 gets 4. a's value lies beyond the 5000 table rows.
		List<Long> expected = Arrays.asList(1L, 3L, 3L, 4L);
		assertEquals(expected, jdbcTemplate.queryForList("select contribution_no from joined_circle order by user", Long.class));
		assertEquals(expected, jdbcTemplate.queryForList("select contribution_no from user order by username", Long.class));

		userContributionNoRefreshJob.updateContributionNo(1L, "d", 3L);
		// Recording 3 for d raises people_number at 0, 1 and 2 by one and leaves 3 unchanged.
		assertEquals(Arrays.asList(4L, 4L, 4L, 3L), peopleNumbers(1, "0, 1, 2, 3"));
		assertEquals(4, count("select contribution_no from joined_circle where user = 'd'"));
		// For a, whose 6000 lies past the table, the number stays 1.
		userContributionNoRefreshJob.updateContributionNo(1L, "a", 1L);
		assertEquals(1, count("select contribution_no from joined_circle where user = 'a'"));
	}

	private List<Long> peopleNumbers(long circle, String contributions) {
		// Inlines the contribution list into the IN clause; only fixed test literals are passed.
		return jdbcTemplate.queryForList("select people_number from contribution_no where circle = ? and contribution in ("
				+ contributions + ") order by contribution", Long.class, circle);
	}
}
