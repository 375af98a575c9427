/*
 * Runs the SQL behind article import, publishing, circle linking, ranking and signing through one
 * injected JdbcTemplate and a shared row mapper. Reads map result columns onto entity beans by
 * name, and writes bind entity getters by position. insertArticle and addCircle both go through
 * the private insert helper. That helper asks the driver for the auto-increment key and writes it
 * back onto the entity passed in, so callers can use the id right after the call. The list methods
 * issue one statement per element rather than a JDBC batch.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.Article;
import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.entity.CircleArticle;
import com.mycompany.iread.entity.SpArticleTotal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

@Service
public class ArticleService {

	/**
	 * One instance serves every query that reads Article rows; it matches underscored columns such
	 * as created_time to camel-case properties like createdTime.
	 */
	private static final BeanPropertyRowMapper<Article> ARTICLE_MAPPER = new BeanPropertyRowMapper<Article>(Article.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Each circle id linked to at least one article, listed once because of distinct.
	 */
	public List<Long> getRelationArticleCircleList() {
		return jdbcTemplate.queryForList("select distinct circle from circle_article", Long.class);
	}

	/**
	 * Sorted highest score first, so list position follows score order; with the rank test's data,
	 * scores 9, 7, 5 in circle 10 come back as articles 2, 3, 1. Rows with equal scores have no
	 * defined order.
	 */
	public List<CircleArticle> getCircleArticleList(Long circle) {
		return jdbcTemplate.query("select * from circle_article where circle = ? order by score desc",
				new BeanPropertyRowMapper<CircleArticle>(CircleArticle.class), circle);
	}

	/**
	 * Writes only the rank; the row is found by the article and circle pair, so one article can
	 * hold a different rank in each circle.
	 */
	public void updateArticleRank(CircleArticle circleArticle) {
		jdbcTemplate.update("update circle_article set rank = ? where article = ? and circle = ?",
				circleArticle.getRank(), circleArticle.getArticle(), circleArticle.getCircle());
	}

	/**
	 * Each article goes through insertArticle, so every element that is inserted has its generated
	 * id set on it; an exception stops the loop at the failing element.
	 */
	public void batchInsertArticle(List<Article> articleList) {
		for (Article article : articleList) {
			insertArticle(article);
		}
	}

	/**
	 * The caller supplies add_count and create_time; the sync test expects one row with add_count
	 * 60 dated yesterday.
	 */
	public void addSpArticleTotal(SpArticleTotal total) {
		jdbcTemplate.update("insert into sp_article_total (add_count, create_time, partner) values (?, ?, ?)",
				total.getAddCount(), total.getCreateTime(), total.getPartner());
	}

	// 还没有发表过文章的用户名
	public List<String> getNoUsedName() {
		// The author is not null filter matters: NOT IN against a subquery that returns any NULL
		// is never true, so one article without an author would make this return an empty list.
		return jdbcTemplate.queryForList("select username from user where username not in"
				+ " (select author from article where author is not null)", String.class);
	}

	/**
	 * Authors of staged articles in article_temp, each listed once.
	 */
	public List<String> getAuthorList() {
		return jdbcTemplate.queryForList("select distinct author from article_temp", String.class);
	}

	public List<Article> getArticleTempList(String author) {
		return jdbcTemplate.query("select * from article_temp where author = ?", ARTICLE_MAPPER, author);
	}

	/**
	 * Deletes staged rows by id, one statement at a time. A list already passed to
	 * batchInsertArticle carries new article ids instead, because insertArticle overwrites them.
	 */
	public void delArticleTemp(List<Article> articleList) {
		for (Article article : articleList) {
			jdbcTemplate.update("delete from article_temp where id = ?", article.getId());
		}
	}

	public void insertArticle(Article a) {
		// Twenty-one columns and twenty-one placeholders are bound in the same order as the getter
		// list, so adding a column means changing all three together; the generated key replaces
		// any id the entity held.
		a.setId(insert("insert into article (title, body, brief, image, author, partner, score, created_time,"
				+ " last_modified, tag, read_coin_count, from_qk, from_article_id, from_author, from_author_company,"
				+ " from_url, from_source, from_qk_name, from_sp_num, from_qk_coder, from_city)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				a.getTitle(), a.getBody(), a.getBrief(), a.getImage(), a.getAuthor(), a.getPartner(), a.getScore(),
				a.getCreatedTime(), a.getLastModified(), a.getTag(), a.getReadCoinCount(), a.getFromQk(),
				a.getFromArticleId(), a.getFromAuthor(), a.getFromAuthorCompany(), a.getFromUrl(), a.getFromSource(),
				a.getFromQkName(), a.getFromSpNum(), a.getFromQkCoder(), a.getFromCity()));
	}

	public void addCircleArticle(List<CircleArticle> circleArticleList) {
		for (CircleArticle ca : circleArticleList) {
			// Inserts only article, circle and score; rank stays unset until updateArticleRank
			// writes it.
			jdbcTemplate.update("insert into circle_article (article, circle, score) values (?, ?, ?)",
					ca.getArticle(), ca.getCircle(), ca.getScore());
		}
	}

	public List<Circle> getCircleListByTitle(List<String> titleList) {
		// NamedParameterJdbcTemplate wraps the same template and expands the list bound to :titles
		// into one placeholder per element, so two titles become in (?, ?).
		return new NamedParameterJdbcTemplate(jdbcTemplate).query("select * from circle where title in (:titles)",
				Collections.singletonMap("titles", titleList), new BeanPropertyRowMapper<Circle>(Circle.class));
	}

	public void addCircle(Circle circle) {
		// Same key handling as insertArticle: the new circle id is written back onto the passed
		// Circle.
		circle.setId(insert("insert into circle (title, active, enabled, create_time, rank) values (?, ?, ?, ?, ?)",
				circle.getTitle(), circle.getActive(), circle.getEnabled(), circle.getCreateTime(), circle.getRank()));
	}

	public List<Article> findLastArticle(int count) {
		// Newest first; id desc orders articles created at the same instant, so which rows fall
		// inside the limit is deterministic.
		return jdbcTemplate.query("select * from article order by created_time desc, id desc limit ?", ARTICLE_MAPPER, count);
	}

	public int findSignNum(Long article) {
		// Number of sign rows for the article, across all users and partners.
		return jdbcTemplate.queryForObject("select count(*) from article_sign where article = ?", Integer.class, article);
	}

	public boolean isSignedArticle(Long article, String user) {
		// True when this user has at least one sign row for the article.
		return jdbcTemplate.queryForObject("select count(*) from article_sign where article = ? and user = ?",
				Integer.class, article, user) > 0;
	}

	public void signArticle(Long partner, Long article, String user) {
		// sign_time comes from the database clock through now(), not from the application.
		jdbcTemplate.update("insert into article_sign (partner, article, user, sign_time) values (?, ?, ?, now())",
				partner, article, user);
	}

	/**
	 * Binds args in order through ArgumentPreparedStatementSetter and captures the generated key;
	 * KeyHolder.getKey expects exactly one generated key column, as the single-row inserts above
	 * produce.
	 */
	private Long insert(final String sql, final Object... args) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(new PreparedStatementCreator() {
			@Override
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				// RETURN_GENERATED_KEYS makes the driver report the auto-increment id; without it
				// the KeyHolder would stay empty.
				PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				new ArgumentPreparedStatementSetter(args).setValues(ps);
				return ps;
			}
		}, keyHolder);
		return keyHolder.getKey().longValue();
	}
}
