/*
 * Reads and updates user rows and per-circle membership ranks through JdbcTemplate. The two
 * refresh methods fetch names sorted by contribution, highest first, and then give each a rank
 * from its position via getGoldTowerRank. They issue one update per row.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.User;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserService {

	private static final BeanPropertyRowMapper<User> USER_MAPPER = new BeanPropertyRowMapper<User>(User.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public long queryUserCount() {
		return jdbcTemplate.queryForObject("select count(*) from user", Long.class);
	}

	public List<User> getUserListOrderByContribution() {
		return jdbcTemplate.query("select * from user order by contribution desc", USER_MAPPER);
	}

	/**
	 * Returns null when no row matches, and the first row when several do.
	 */
	public User queryUser(String username) {
		List<User> users = jdbcTemplate.query("select * from user where username = ?", USER_MAPPER, username);
		return users.isEmpty() ? null : users.get(0);
	}

	public void updateUserFlagCount(String username, int flagCount) {
		jdbcTemplate.update("update user set flag_count = ? where username = ?", flagCount, username);
	}

	public void updateUserMainCitryRankByUsername(String username, int rank) {
		jdbcTemplate.update("update user set rank = ? where username = ?", rank, username);
	}

	/**
	 * Ranks members within one circle; circleRank is the rank given to the top three members.
	 */
	public void refreshUserRank(long circle, int circleRank) {
		List<String> users = jdbcTemplate.queryForList(
				"select user from joined_circle where circle = ? order by contribution desc", String.class, circle);
		for (int i = 0; i < users.size(); i++) {
			jdbcTemplate.update("update joined_circle set rank = ? where circle = ? and user = ?",
					getGoldTowerRank(circleRank, i), circle, users.get(i));
		}
	}

	public void refreshMainRealmUserRank(int rank) {
		List<String> users = jdbcTemplate.queryForList("select username from user order by contribution desc", String.class);
		for (int i = 0; i < users.size(); i++) {
			updateUserMainCitryRankByUsername(users.get(i), getGoldTowerRank(rank, i));
		}
	}

	// 黄金塔: 第一层3人为最高级, 第n层3^n-3^(n-1)人, 每层低一级, 最低为1级
	private int getGoldTowerRank(int topRank, int index) {
		// Each pass drops one rank once index reaches the end of the current level (3, 9, 27,
		// ...). For example, topRank 5 with index 10 passes 3 and 9, giving 3. A topRank at or
		// below 1 is returned unchanged.
		int rank = topRank;
		for (long levelEnd = 3; index >= levelEnd && rank > 1; levelEnd *= 3) {
			rank--;
		}
		return rank;
	}
}
