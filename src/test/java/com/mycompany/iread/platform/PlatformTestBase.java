/*
 * Gives every integration test an empty database and empty message queues, then offers small
 * helpers. The row inserters return the new id through max(id), count reads any single numeric
 * value, and waitFor polls until work done on other threads shows up in the tables. Subclasses
 * share the injected JdbcTemplate and RabbitTemplate.
 */
package com.mycompany.iread.platform;

import com.mycompany.iread.util.DateUtil;

import java.util.Date;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.junit.Assert.assertEquals;

/**
 * Loads the program's own context against the iread_test database (see the pom) and the local RabbitMQ.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class PlatformTestBase {

	/**
	 * Tables emptied before each test; tables left out keep their rows, as seq_1_to_500 does.
	 */
	private static final String[] TABLES = {"user", "circle", "joined_circle", "activity", "activity_result",
			"contribution_history", "contribution_no", "upgrade_history", "article", "article_temp", "circle_article",
			"article_sign", "sp_article_total", "club_user"};

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	@Autowired
	protected RabbitTemplate rabbitTemplate;

	@Autowired
	private RabbitAdmin rabbitAdmin;

	@Before
	public void cleanUp() {
		for (String table : TABLES) {
			jdbcTemplate.update("delete from " + table);
		}
		// Purging drops messages left by earlier tests, so receiveAndConvert sees only this test's
		// output.
		rabbitAdmin.purgeQueue("messageEvent", false);
		rabbitAdmin.purgeQueue("contributionNoEvent", false);
	}

	protected void addUser(String username, long contribution, int rank) {
		jdbcTemplate.update("insert into user (username, contribution, rank) values (?, ?, ?)", username, contribution, rank);
	}

	protected long addCircle(String title, int rank) {
		jdbcTemplate.update("insert into circle (title, rank) values (?, ?)", title, rank);
		// max(id) is the row just inserted, because tests insert one row at a time.
		return count("select max(id) from circle");
	}

	protected void join(String user, long circle, long contribution) {
		jdbcTemplate.update("insert into joined_circle (user, circle, contribution) values (?, ?, ?)", user, circle, contribution);
	}

	// 今天12点创建的文章, circle为0时不属于任何领域
	protected long addArticle(String author, double score, long circle) {
		jdbcTemplate.update("insert into article (author, score, created_time) values (?, ?, ?)", author, score,
				DateUtil.setHMS(new Date(), 12, 0, 0));
		long id = count("select max(id) from article");
		// The circle link copies the article's score.
		if (circle != 0) {
			jdbcTemplate.update("insert into circle_article (article, circle, score) values (?, ?, ?)", id, circle, score);
		}
		return id;
	}

	protected long count(String sql, Object... args) {
		// Returns any single numeric column as a long, so tests also read status or contribution
		// values with it, not only counts.
		return jdbcTemplate.queryForObject(sql, Long.class, args);
	}

	protected void waitFor(long expected, String sql, Object... args) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart (about ten seconds), then asserts, so a timeout
		// fails showing the last value observed.
		for (int i = 0; i < 100 && count(sql, args) != expected; i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, count(sql, args));
	}
}
