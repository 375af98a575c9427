/*
 * Pulls the partner's articles for the previous day. It asks one endpoint for that day's minimum
 * id and record count, then POSTs for pages of 50 at consecutive id offsets. Each page is
 * converted to Article objects and batch-inserted, and finally the day's count is stored as an
 * SpArticleTotal for partner 1. An exception aborts the remaining pages and skips the total; the
 * elapsed time is logged in every case.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Article;
import com.mycompany.iread.entity.SpArticleTotal;
import com.mycompany.iread.service.ArticleService;
import com.mycompany.iread.util.CommonUtil;
import com.mycompany.iread.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 定时同步合作方的文章
 */
@Component
public class ArticleSyncJob {

    @Autowired
    private ArticleService articleService;

    private Logger logger = LoggerFactory.getLogger(ArticleSyncJob.class);

    //获取指定日期的最小id和记录数
    @Value("${partner.getMinIdUrl}")
    public String GET_MIN_ID;

    //获取增量文章,起始id MId,增量数 RecordNum
    @Value("${partner.getAllArticlesUrl}")
    private String GET_ALL_ARTICLES;

    public void execute() {
        logger.info("before execute ArticleSyncJob");
        long beginTime = System.currentTimeMillis();
        try {
            // The previous day's string is used both as the query parameter and as the date of the
            // stored total.
            String beforeDay = DateUtil.getAddDay(new Date(), -1);
            Map<String, Object> minIdMap = getMinIdAndRecordNum(beforeDay);
            // If either value is missing, nothing is fetched and no total is written for that day.
            if ((minIdMap.get("MId") == null) || (minIdMap.get("RecordNum") == null)) {
                logger.info("beforeDay={},MId is null or RecordNum is null", beforeDay);
                return;
            }
            // String.valueOf lets parseInt accept the value whether the JSON held it as a number
            // or as a string, as long as it is integral.
            int startId = Integer.parseInt(String.valueOf(minIdMap.get("MId")));
            int recordNum = Integer.parseInt(String.valueOf(minIdMap.get("RecordNum")));
            int pageNum = 50; //每次请求50条
            int pageCount = 0;
            // Computes the number of pages by rounding up. For example, 120 records give 120 / 50
            // = 2 with a remainder of 20, so 3 pages. A count of 0 still yields one request.
            if (recordNum <= pageNum) {
                pageCount = 1;
            } else {
                if (recordNum % pageNum == 0) {
                    pageCount = recordNum / pageNum;
                } else {
                    pageCount = recordNum / pageNum + 1;
                }
            }

            for (int i = 0; i < pageCount; i++) {
                // Assumes the day's ids are contiguous from MId. With startId 1000, the pages
                // begin at 1000, 1050 and 1100.
                List<Map<String, Object>> articleList = getAllArticles(startId + i * pageNum , pageNum);
                createArticle(articleList);
            }

            // The total stored is the partner's reported RecordNum, not the number of rows
            // actually inserted.
            addSpArticleTotal(recordNum, beforeDay);
        } catch (Exception e) {
            logger.error("ArticleSyncJob execute error: ", e);
        }
        logger.info("after execute ArticleSyncJob, time(ms) = " + (System.currentTimeMillis() - beginTime));
    }

    private void createArticle(List<Map<String, Object>> articleList) {
        if ((articleList == null) || (articleList.size() == 0)) {
            return;
        }
        List<Article> insertArticleList = new ArrayList<Article>();
        Article article = null;
        for (Map<String, Object> map : articleList) {
            article = new Article();
            // Jsoup reduces the HTML content to plain text. Each run of seven consecutive
            // non-breaking spaces then becomes a CRLF line break.
            article.setBody(Jsoup.parse((String)map.get("Content")).text()
                    .replace("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0", "\r\n"));
            article.setImage("");
            article.setAuthor("20382");
            // The "T" between date and time is replaced with a space so the string matches the
            // "yyyy-MM-dd HH:mm:ss" pattern. The same instant is then used for both creation and
            // last-modified time.
            Date ct = CommonUtil.stringToDateFormat(((String)map.get("PubDate")).replace("T"," ")
                    ,"yyyy-MM-dd HH:mm:ss");
            article.setCreatedTime(ct);
            article.setLastModified(ct);
            article.setTitle((String)map.get("Title"));
            article.setBrief((String)map.get("Description"));
            article.setPartner(1L);
            article.setFromQk(1);
            // The id may arrive as a JSON number or string; going through String.valueOf handles
            // both.
            article.setFromArticleId(Long.parseLong(String.valueOf(map.get("ArticleId"))));
            article.setFromAuthor((String)map.get("Author"));
            article.setFromAuthorCompany((String) map.get("AuthorCompany"));
            article.setFromUrl((String)map.get("Url"));
            article.setFromSource((String)map.get("Source"));
            article.setReadCoinCount(5);

            article.setTag((String)map.get("Tags"));
            article.setFromQkName((String) map.get("QkName"));
            article.setFromSpNum((String) map.get("SpNum"));
            article.setFromQkCoder((String) map.get("QkCoder"));
            article.setFromCity((String) map.get("City"));

            insertArticleList.add(article);
        }
        // One batch insert per page of up to 50 articles.
        articleService.batchInsertArticle(insertArticleList);
    }

    private Map<String, Object> getMinIdAndRecordNum(String beforeDay) {
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        // RestTemplate's message converters turn the JSON response into a Map keyed by the
        // partner's field names, such as MId and RecordNum.
        Map<String, Object> map = restTemplate.getForObject(GET_MIN_ID + "?datetime=" + beforeDay
                , Map.class);
        return map;
    }

    private List<Map<String, Object>> getAllArticles(int startId, int count) {
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        // The body is built by concatenation, with MId quoted and RecordNum unquoted, for example
        // {"MId":"1050","RecordNum":50}.
        HttpEntity httpEntity = new HttpEntity("{\"MId\":\"" + startId + "\""
                + ",\"RecordNum\":" + count + "}", headers);
        List<Map<String, Object>> list =  restTemplate.postForObject(GET_ALL_ARTICLES, httpEntity, List.class);
        return list;
    }

    private void addSpArticleTotal(int addCount, String beforeDay) {
        SpArticleTotal spArticleTotal = new SpArticleTotal();
        spArticleTotal.setAddCount(addCount);
        // The total is dated by parsing the day string with the "yyyy-MM-dd" pattern.
        spArticleTotal.setCreateTime(CommonUtil.stringToDateFormat(beforeDay, "yyyy-MM-dd"));
        spArticleTotal.setPartner(1L);
        articleService.addSpArticleTotal(spArticleTotal);
    }

    /**
     * A standalone entry point that prints how DateUtil parses a timestamp written in the
     * partner's PubDate form.
     */
    public static void main(String[] args) {
        System.err.println(DateUtil.stringToDateFormat("2016-10-12T17:28:31.773", "yyyy-MM-dd HH:mm:ss"));
    }
}
