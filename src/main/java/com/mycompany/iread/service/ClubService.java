/*
 * Reads and updates club_user rows by their expiry and notice flags, with each row identified by
 * circle and user.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.ClubUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ClubService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public List<ClubUser> queryClubUserExpireTime(boolean expired) {
		// Filters on is_expired. That flag has no field on ClubUser, so the returned objects carry
		// only circle, user and expireTime.
		return jdbcTemplate.query("select * from club_user where is_expired = ?",
				new BeanPropertyRowMapper<ClubUser>(ClubUser.class), expired);
	}

	public void updateIsExpired(boolean expired, Long circle, String user) {
		jdbcTemplate.update("update club_user set is_expired = ? where circle = ? and user = ?", expired, circle, user);
	}

	public void updateIsNotice(int notice, Long circle, String user) {
		jdbcTemplate.update("update club_user set is_notice = ? where circle = ? and user = ?", notice, circle, user);
	}

	public int queryClubUserNoticeByUser(String user, Long circle) {
		// Arguments here go user first, then circle, the reverse of the update methods. A missing
		// row raises EmptyResultDataAccessException.
		return jdbcTemplate.queryForObject("select is_notice from club_user where user = ? and circle = ?",
				Integer.class, user, circle);
	}
}
