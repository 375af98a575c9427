/*
 * Runs the JDBC reads and writes for activities and their awards. It loads and updates activity
 * rows, ranks users or articles within a time window for an award, credits coins and circle
 * contribution, and batch-saves award results and contribution history. Award queries take string
 * bounds and treat the window as start inclusive, end exclusive. Several queries share the
 * IN_CIRCLE fragment, which needs its circle argument bound twice.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.Activity;
import com.mycompany.iread.entity.ActivityResult;
import com.mycompany.iread.entity.Article;
import com.mycompany.iread.entity.ContributionHistory;
import com.mycompany.iread.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ActivityService {

	/**
	 * BeanPropertyRowMapper matches columns to properties by name, so start_time becomes
	 * startTime. Columns with no property, such as next_award_time, are skipped.
	 */
	private static final BeanPropertyRowMapper<Activity> ACTIVITY_MAPPER = new BeanPropertyRowMapper<Activity>(Activity.class);

	// 文章所属领域的条件, 领域为空或0代表主城(全部文章)
	private static final String IN_CIRCLE = " and (? = 0 or %s in (select article from circle_article where circle = ?))";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public List<Activity> queryActivitiesByExample(Activity.Example example) {
		// Only status from the example is used. A null status matches nothing, because SQL
		// equality with null is never true.
		return jdbcTemplate.query("select * from activity where status = ?", ACTIVITY_MAPPER, example.getStatus());
	}

	public void updateActivity(Activity activity) {
		// Writes every column, nulls included, unlike CircleService.updateCircle. The argument
		// order must follow the placeholders, with id last for the where clause.
		jdbcTemplate.update("update activity set type = ?, status = ?, frequency = ?, circle = ?, quota = ?, coins = ?,"
				+ " contribution = ?, sponsor = ?, start_time = ?, end_time = ? where id = ?",
				activity.getType(), activity.getStatus(), activity.getFrequency(), activity.getCircle(), activity.getQuota(),
				activity.getCoins(), activity.getContribution(), activity.getSponsor(), activity.getStartTime(),
				activity.getEndTime(), activity.getId());
	}

	// type为0时查询全部类型
	public List<Activity> getActivitysByStatus(int status, int type) {
		// type is bound twice, once for the zero test and once for the match. For example, status
		// 1 with type 0 returns every status-1 activity, while type 2 returns only type-2 rows.
		return jdbcTemplate.query("select * from activity where status = ? and (? = 0 or type = ?)", ACTIVITY_MAPPER,
				status, type, type);
	}

	public void updateActivityStatus(Long id, int status) {
		jdbcTemplate.update("update activity set status = ? where id = ?", status, id);
	}

	public void updateActivityNextAwardTime(Long id, Date nextAwardTime) {
		// next_award_time has no field on Activity, and in this class only this method writes it.
		jdbcTemplate.update("update activity set next_award_time = ? where id = ?", nextAwardTime, id);
	}

	public List<Article> getBestContentAward(Long circle, int quota, String startTime, String endTime) {
		// A null circle becomes 0, which IN_CIRCLE reads as no circle filter.
		long circleId = circle == null ? 0 : circle;
		// circleId is bound twice to fill both placeholders in IN_CIRCLE, and quota comes last for
		// the limit. With quota 3, the three highest-scoring articles created in the window are
		// returned.
		return jdbcTemplate.query("select * from article where created_time >= ? and created_time < ?"
				+ String.format(IN_CIRCLE, "id") + " order by score desc limit ?",
				new BeanPropertyRowMapper<Article>(Article.class), startTime, endTime, circleId, circleId, quota);
	}

	public List<String> getBestContributionAward(Long circle, int quota, String startTime, String endTime) {
		// Sums each user's contribution rows in the window and keeps the quota largest totals. For
		// example, rows of 10 and 20 give user A 30, which ranks above user B at 25. The circle is
		// bound directly here, so IN_CIRCLE's zero-means-all rule does not apply.
		return jdbcTemplate.queryForList("select user from contribution_history where circle = ?"
				+ " and contribution_time >= ? and contribution_time < ? group by user order by sum(contribution) desc limit ?",
				String.class, circle, startTime, endTime, quota);
	}

	// 在时间段内签过文章的用户, 按其所签文章的总签数排名
	public List<String> getBestViewAward(Long circle, int quota, String startTime, String endTime) {
		long circleId = circle == null ? 0 : circle;
		// Table t counts signs per article over all time, not just the window. Each of a user's
		// sign rows inside the window adds its article's total, so a user who signed articles with
		// 10 and 3 total signs scores 13.
		return jdbcTemplate.queryForList("select s.user from article_sign s"
				+ " join (select article, count(*) signs from article_sign group by article) t on t.article = s.article"
				+ " where s.sign_time >= ? and s.sign_time < ?" + String.format(IN_CIRCLE, "s.article")
				+ " group by s.user order by sum(t.signs) desc limit ?",
				String.class, startTime, endTime, circleId, circleId, quota);
	}

	public List<String> getBestViewAwardByDay(Long circle, int quota, String day) {
		// Uses day as the start and the day after it, as produced by DateUtil, as the exclusive
		// end.
		return getBestViewAward(circle, quota, day, DateUtil.getAddDay(DateUtil.stringToDate(day), 1));
	}

	public int getCircleAddArticleCountByTime(long circle, String startTime, String endTime) {
		// circle is a primitive long, so callers pass 0 rather than null to count all articles.
		return jdbcTemplate.queryForObject("select count(*) from article where created_time >= ? and created_time < ?"
				+ String.format(IN_CIRCLE, "id"), Integer.class, startTime, endTime, circle, circle);
	}

	public int getMainCityAddArticleCountByTime(String startTime, String endTime) {
		// Passing 0 makes IN_CIRCLE count every article in the window.
		return getCircleAddArticleCountByTime(0, startTime, endTime);
	}

	public void updateJoinCircle(String user, Long circle, Long contribution) {
		// Inserts a membership row. When the insert hits an existing key, the new amount is added
		// to the stored contribution instead; for example, a stored 50 plus 20 becomes 70.
		jdbcTemplate.update("insert into joined_circle (user, circle, contribution) values (?, ?, ?)"
				+ " on duplicate key update contribution = contribution + values(contribution)", user, circle, contribution);
	}

	public void updateUserCoin(String user, BigDecimal coins) {
		// Adds coins to the stored balance rather than replacing it. A username with no row
		// updates nothing.
		jdbcTemplate.update("update user set coins = coins + ? where username = ?", coins, user);
	}

	public void saveActivityResult(List<ActivityResult> resultList) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (ActivityResult r : resultList) {
			// Values follow the insert's column order, so strAwardTime comes last for award_time.
			args.add(new Object[] {r.getActivity(), r.getUser(), r.getCircle(), r.getActivityType(), r.getAwardCoins(),
					r.getAwardContribution(), r.getSponsor(), r.getNum(), r.getStrAwardTime()});
		}
		// Sent as one batched statement with one parameter row per result.
		jdbcTemplate.batchUpdate("insert into activity_result (activity, user, circle, activity_type, award_coins,"
				+ " award_contribution, sponsor, num, award_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
	}

	public void saveContributionHistory(List<ContributionHistory> historyList) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (ContributionHistory h : historyList) {
			args.add(new Object[] {h.getUser(), h.getCircle(), h.getContribution(), h.getStrContributionTime()});
		}
		jdbcTemplate.batchUpdate("insert into contribution_history (user, circle, contribution, contribution_time)"
				+ " values (?, ?, ?, ?)", args);
	}
}
