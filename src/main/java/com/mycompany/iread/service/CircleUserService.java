/*
 * Runs the JDBC queries for circle membership and user standing: ranks, upgrade history and
 * contribution ordering. getContribution and getGreaterContributionPeople work per circle against
 * joined_circle, while the MainCity variants run the same logic against the user table. Per-value
 * people counts go to contribution_no through batchSaveContributionNo, and each user's
 * contributionNo is written back by the update methods.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.ContributionNo;
import com.mycompany.iread.entity.JoinedCircle;
import com.mycompany.iread.entity.UpgradeHistory;
import com.mycompany.iread.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CircleUserService {

	private static final BeanPropertyRowMapper<JoinedCircle> JOINED_CIRCLE_MAPPER =
			new BeanPropertyRowMapper<JoinedCircle>(JoinedCircle.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	// 用户所在领域中等级最高的一个, mainRank为用户的主城等级
	public JoinedCircle getUserHighestRank(String user) {
		// Joins user to add the main-city rank as main_rank, which maps to mainRank. The inner
		// join yields no row, so null is returned, when the user has joined no circle or has no
		// user row. Among equal ranks, the query does not fix which row limit 1 picks.
		List<JoinedCircle> list = jdbcTemplate.query("select j.*, u.rank main_rank from joined_circle j"
				+ " join user u on u.username = j.user where j.user = ? order by j.rank desc limit 1", JOINED_CIRCLE_MAPPER, user);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<JoinedCircle> getJoinedUserOrderByContribution(Long circle) {
		// The left join keeps members with no matching user row, leaving partner null for them.
		return jdbcTemplate.query("select j.*, u.partner from joined_circle j left join user u on u.username = j.user"
				+ " where j.circle = ? order by j.contribution desc", JOINED_CIRCLE_MAPPER, circle);
	}

	public void updateUserRank(JoinedCircle jc) {
		// Writes only rank; the other fields on jc are ignored.
		jdbcTemplate.update("update joined_circle set rank = ? where user = ? and circle = ?", jc.getRank(), jc.getUser(),
				jc.getCircle());
	}

	public UpgradeHistory getUpgradeHistory(String user, Long circle, Integer rank) {
		// Returns the first match or null. The query does not order duplicates, so which one comes
		// first is not fixed.
		List<UpgradeHistory> list = jdbcTemplate.query("select * from upgrade_history where user = ? and circle = ? and rank = ?",
				new BeanPropertyRowMapper<UpgradeHistory>(UpgradeHistory.class), user, circle, rank);
		return list.isEmpty() ? null : list.get(0);
	}

	public void saveUpgradeHistory(UpgradeHistory history) {
		jdbcTemplate.update("insert into upgrade_history (user, circle, rank, upgrade_time) values (?, ?, ?, ?)",
				history.getUser(), history.getCircle(), history.getRank(), history.getUpgradeTime());
	}

	public List<Long> getContribution(Long circle) {
		// Returns distinct values from high to low. For members with 100, 80, 80 and 50, this
		// gives 100, 80, 50.
		return jdbcTemplate.queryForList("select distinct contribution from joined_circle where circle = ?"
				+ " order by contribution desc", Long.class, circle);
	}

	public List<Long> getMainCityContribution() {
		return jdbcTemplate.queryForList("select distinct contribution from user order by contribution desc", Long.class);
	}

	public Long getGreaterContributionPeople(Long circle, Long contribution) {
		// Counts members strictly above the value. With 100, 80, 80 and 50, passing 80 gives 1 and
		// passing 50 gives 3.
		return jdbcTemplate.queryForObject("select count(*) from joined_circle where circle = ? and contribution > ?",
				Long.class, circle, contribution);
	}

	public Long getMainCityGreaterContributionPeople(Long contribution) {
		return jdbcTemplate.queryForObject("select count(*) from user where contribution > ?", Long.class, contribution);
	}

	public void batchSaveContributionNo(List<ContributionNo> contributionNoList) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (ContributionNo cn : contributionNoList) {
			args.add(new Object[] {cn.getCircle(), cn.getContribution(), cn.getPeopleNumber()});
		}
		// replace into overwrites the stored people_number for a matching key, unlike
		// ContributionService.updateContributionNo, which adds to it.
		jdbcTemplate.batchUpdate("replace into contribution_no (circle, contribution, people_number) values (?, ?, ?)", args);
	}

	public List<JoinedCircle> getJoinedCircleList(Long circle) {
		return jdbcTemplate.query("select * from joined_circle where circle = ?", JOINED_CIRCLE_MAPPER, circle);
	}

	public void updateContributionNo(JoinedCircle jc) {
		// Delegates with circle, user and contributionNo taken from jc.
		updateUserContributionNo(jc.getCircle(), jc.getUser(), jc.getContributionNo());
	}

	public List<User> getMainCityUserList() {
		// Loads the whole user table in one query.
		return jdbcTemplate.query("select * from user", new BeanPropertyRowMapper<User>(User.class));
	}

	public void updateMainCityContributionNo(User user) {
		jdbcTemplate.update("update user set contribution_no = ? where username = ?", user.getContributionNo(),
				user.getUsername());
	}

	public Long getUserContribution(Long circle, String user) {
		// queryForObject raises EmptyResultDataAccessException when the user has not joined the
		// circle. It returns null when the stored contribution is null.
		return jdbcTemplate.queryForObject("select contribution from joined_circle where circle = ? and user = ?",
				Long.class, circle, user);
	}

	public void updateUserContributionNo(Long circle, String user, Long contributionNo) {
		jdbcTemplate.update("update joined_circle set contribution_no = ? where circle = ? and user = ?", contributionNo,
				circle, user);
	}
}
