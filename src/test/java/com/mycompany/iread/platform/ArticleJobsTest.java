/*
 * Drives the article jobs by calling execute directly and checks their effect on the tables.
 * Article sync reads from a local Python process, launched once per class on port 18089, which
 * serves the JSON array held in a temporary file. Each sync test rewrites that file before running
 * the job, so the data it sees comes from writePartnerArticles or an inline array. The other tests
 * seed rows with PlatformTestBase helpers, run one job, and compare whole columns against expected
 * lists.
 */
package com.mycompany.iread.platform;

import com.mycompany.iread.platform.job.ArticleRankRefreshJob;
import com.mycompany.iread.platform.job.ArticleSyncJob;
import com.mycompany.iread.platform.job.AutoPublishArticleJob;
import com.mycompany.iread.platform.job.AutoSignArticleJob;
import com.mycompany.iread.platform.job.MemberExpiredCheckJob;
import com.mycompany.iread.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArticleJobsTest extends PlatformTestBase {

	/**
	 * JSON served to the sync job, rewritten by each sync test.
	 */
	private static File partnerData;
	/**
	 * The serving process, started before the first test and destroyed after the last.
	 */
	private static Process partnerApi;

	@Autowired
	private ArticleRankRefreshJob articleRankRefreshJob;
	@Autowired
	private ArticleSyncJob articleSyncJob;
	@Autowired
	private AutoPublishArticleJob autoPublishArticleJob;
	@Autowired
	private AutoSignArticleJob autoSignArticleJob;
	@Autowired
	private MemberExpiredCheckJob memberExpiredCheckJob;

	// 合作方接口的替身, 端口与pom中partner.*Url一致
	@BeforeClass
	public static void startPartnerApi() throws Exception {
		partnerData = File.createTempFile("partner", ".json");
		// The port and file path are passed as arguments; inheritIO sends the process's output to
		// the test console.
		partnerApi = new ProcessBuilder("python3", "stubs/partner_api.py", "18089", partnerData.getPath()).inheritIO().start();
		// Tries to connect up to 50 times, 100 ms apart (about five seconds), and returns as soon
		// as the port accepts; if it never does, the method still returns after the last try.
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket("127.0.0.1", 18089)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopPartnerApi() {
		// Stops the process before deleting the file it reads.
		partnerApi.destroy();
		partnerData.delete();
	}

	@Test
	public void articleRankRefreshJobRanksArticlesByScoreInEachCircle() {
		// Each row is article, circle, score. In circle 10, scores 9, 7, 5 belong to articles 2,
		// 3, 1, giving ranks 1, 2, 3, which read 3, 1, 2 when ordered by article. In circle 20,
		// article 4 (score 3) ranks 1 and article 1 ranks 2.
		double[][] rows = {{1, 10, 5}, {2, 10, 9}, {3, 10, 7}, {1, 20, 1}, {4, 20, 3}};
		for (double[] row : rows) {
			jdbcTemplate.update("insert into circle_article (article, circle, score) values (?, ?, ?)", row[0], row[1], row[2]);
		}
		articleRankRefreshJob.execute();
		assertEquals(Arrays.asList(3, 1, 2, 2, 1),
				jdbcTemplate.queryForList("select rank from circle_article order by circle, article", Integer.class));
	}

	@Test
	public void articleSyncJobImportsYesterdaysArticlesPageByPage() throws Exception {
		// Sixty articles dated yesterday with ids 1000 to 1059, plus id 999 from the day before.
		writePartnerArticles(60);
		articleSyncJob.execute();
		// Only yesterday's sixty arrive, stored with partner 1 and from_qk 1.
		assertEquals(60, count("select count(*) from article where partner = 1 and from_qk = 1 and from_article_id between 1000 and 1059"));
		Map<String, Object> article = jdbcTemplate.queryForMap("select * from article where from_article_id = 1059");
		// The HTML content <p>body <b>59</b></p> is stored as the plain text body 59.
		assertEquals("body 59", article.get("body"));
		assertEquals("title 59", article.get("title"));
		assertEquals("author 59", article.get("from_author"));
		assertEquals("City", article.get("from_city"));
		// One summary row counts the sixty imports, dated yesterday.
		assertEquals(1, count("select count(*) from sp_article_total where add_count = 60 and create_time = ?",
				DateUtil.getAddDay(new Date(), -1)));
	}

	@Test
	public void articleSyncJobImportsNothingWhenYesterdayHasNoArticles() throws Exception {
		writePartnerArticles(0);
		articleSyncJob.execute();
		// With only the older article served, neither an article nor a summary row is written.
		assertEquals(0, count("select count(*) from article") + count("select count(*) from sp_article_total"));
	}

	@Test
	public void articleSyncJobLogsAFailedSyncAsAnError() throws Exception {
		// 没有Content的文章
		Files.write(partnerData.toPath(), ("[{\"ArticleId\": 1000, \"PubDate\": \"" + DateUtil.getAddDay(new Date(), -1)
				+ "T08:00:00.000\"}]").getBytes(StandardCharsets.UTF_8));
		// stderr is swapped for a buffer and restored in finally, so later tests keep the real
		// stream. execute must return normally, with the failure visible only in the captured log
		// line.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			articleSyncJob.execute();
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("ERROR com.mycompany.iread.platform.job.ArticleSyncJob - ArticleSyncJob execute error"));
	}

	@Test
	public void autoPublishArticleJobPublishesUnderUnusedNames() {
		// writer already has an article, so fresh1 and fresh2 are the only unused names.
		addUser("writer", 0, 1);
		addUser("fresh1", 0, 1);
		addUser("fresh2", 0, 1);
		addArticle("writer", 1, 0);
		jdbcTemplate.update("insert into article_temp (title, author) values ('t1', 'editor'), ('t2', 'editor')");
		autoPublishArticleJob.execute();
		assertEquals(0, count("select count(*) from article_temp"));
		// Both staged articles move into article under the two unused names, and article_temp ends
		// empty.
		assertEquals(Arrays.asList("fresh1", "fresh2"),
				jdbcTemplate.queryForList("select author from article where title in ('t1', 't2') order by author", String.class));

		// 没有未用的名字时按原作者发表
		jdbcTemplate.update("insert into article_temp (title, author) values ('t3', 'editor')");
		autoPublishArticleJob.execute();
		// The author stays editor because every user now has an article.
		assertEquals(1, count("select count(*) from article where title = 't3' and author = 'editor'"));
	}

	@Test
	public void autoSignArticleJobSignsLatestArticlesUpTo500() {
		long full = addArticle("writer", 1, 0);
		long fresh = addArticle("writer", 1, 0);
		// Fills the first article with 500 signs, one per row of seq_1_to_500, so the job must add
		// none to it.
		jdbcTemplate.update("insert into article_sign (partner, article, user, sign_time) select 0, ?, seq, now() from seq_1_to_500", full);
		autoSignArticleJob.execute();
		assertEquals(500, count("select count(*) from article_sign where article = ?", full));
		// user + 0 turns usernames into numbers, so min and max compare numerically.
		Map<String, Object> signs = jdbcTemplate.queryForMap("select count(*) signs, min(user + 0) first, max(user + 0) last"
				+ " from article_sign where article = ?", fresh);
		assertEquals(100860L, ((Number) signs.get("first")).longValue());
		// The count equals last minus first plus one, so the usernames form an unbroken run from
		// 100860.
		assertEquals(((Number) signs.get("signs")).longValue(), ((Number) signs.get("last")).longValue() - 100860 + 1);
	}

	@Test
	public void memberExpiredCheckJobMarksExpiredAndNoticesSevenDaysAndOneDayBefore() {
		addMember("expired", -1, 2);
		addMember("week", 8, 0);
		addMember("tomorrow", 2, 1);
		addMember("later", 5, 0);
		memberExpiredCheckJob.execute();
		// Each member starts with (days to expiry, notice): expired (-1, 2) is marked expired with
		// notice 0, week (8, 0) gets notice 1, tomorrow (2, 1) gets notice 2, and later (5, 0) is
		// left alone.
		assertEquals(Arrays.asList("expired:1:0", "later:0:0", "tomorrow:0:2", "week:0:1"), jdbcTemplate.queryForList(
				"select concat(user, ':', is_expired, ':', is_notice) from club_user order by user", String.class));
	}

	private void addMember(String user, int expireInDays, int notice) {
		// All members are in circle 1; expire_time is today shifted by expireInDays.
		jdbcTemplate.update("insert into club_user (circle, user, expire_time, is_notice) values (1, ?, ?, ?)", user,
				DateUtil.getAddDay(expireInDays), notice);
	}

	// 昨天发表的文章 1000 起, 外加一篇前天的
	private void writePartnerArticles(int count) throws Exception {
		// Id 999 dated two days back opens the array and must never be imported.
		StringBuilder json = new StringBuilder("[{\"ArticleId\": 999, \"PubDate\": \"" + DateUtil.getAddDay(new Date(), -2)
				+ "T08:00:00.000\", \"Title\": \"old\", \"Content\": \"<p>old</p>\"}");
		String yesterday = DateUtil.getAddDay(new Date(), -1);
		for (int i = 0; i < count; i++) {
			// Entries are published yesterday at 17:28, with i placed in the title, body and
			// author.
			json.append(String.format(",{\"ArticleId\": %d, \"Title\": \"title %d\", \"Content\": \"<p>body <b>%d</b></p>\","
					+ " \"Description\": \"d\", \"PubDate\": \"%sT17:28:31.773\", \"Author\": \"author %d\", \"AuthorCompany\": \"c\","
					+ " \"Url\": \"u\", \"Source\": \"s\", \"Tags\": \"t\", \"QkName\": \"q\", \"SpNum\": \"n\", \"QkCoder\": \"k\","
					+ " \"City\": \"City\"}", 1000 + i, i, i, yesterday, i));
		}
		// Closes the array and overwrites the file the serving process reads.
		Files.write(partnerData.toPath(), json.append("]").toString().getBytes(StandardCharsets.UTF_8));
	}
}
