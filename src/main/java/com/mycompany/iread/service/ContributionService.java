/*
 * Reads and adjusts per-circle contribution_no rows, each pairing a contribution value with a
 * count of people.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.ContributionNo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ContributionService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public List<ContributionNo> getContributionNoList(Long circle) {
		return jdbcTemplate.query("select * from contribution_no where circle = ?",
				new BeanPropertyRowMapper<ContributionNo>(ContributionNo.class), circle);
	}

	// 该贡献值的人数加上 peopleNumber
	public void updateContributionNo(ContributionNo contributionNo) {
		// Only changes an existing row: when no row matches circle and contribution, nothing is
		// inserted and no row changes. A negative peopleNumber lowers the count.
		jdbcTemplate.update("update contribution_no set people_number = people_number + ? where circle = ? and contribution = ?",
				contributionNo.getPeopleNumber(), contributionNo.getCircle(), contributionNo.getContribution());
	}
}
