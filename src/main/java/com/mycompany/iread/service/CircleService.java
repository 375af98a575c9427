/*
 * Reads circle rows through JdbcTemplate, with or without a per-circle member count, and applies
 * partial updates. CircleCache calls queryAllCircles on every lookup.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.Circle;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CircleService {

	private static final BeanPropertyRowMapper<Circle> CIRCLE_MAPPER = new BeanPropertyRowMapper<Circle>(Circle.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public Circle selectByPrimaryKey(Long id) {
		// queryForObject raises EmptyResultDataAccessException when no circle has this id.
		return jdbcTemplate.queryForObject("select * from circle where id = ?", CIRCLE_MAPPER, id);
	}

	public List<Circle> queryAllCircles() {
		return jdbcTemplate.query("select * from circle", CIRCLE_MAPPER);
	}

	public List<Circle> queryAllCirclesWithUserCount() {
		// The correlated subquery counts joined_circle rows per circle, giving 0 for an empty
		// circle. Its alias user_count maps to userCount.
		return jdbcTemplate.query("select c.*, (select count(*) from joined_circle j where j.circle = c.id) user_count"
				+ " from circle c", CIRCLE_MAPPER);
	}

	// 只更新不为空的字段
	public void updateCircle(Circle circle) {
		// coalesce keeps the stored value for each null argument, so this method cannot set a
		// column to null. userCount is not written.
		jdbcTemplate.update("update circle set title = coalesce(?, title), active = coalesce(?, active),"
				+ " enabled = coalesce(?, enabled), create_time = coalesce(?, create_time), rank = coalesce(?, rank)"
				+ " where id = ?", circle.getTitle(), circle.getActive(), circle.getEnabled(), circle.getCreateTime(),
				circle.getRank(), circle.getId());
	}
}
