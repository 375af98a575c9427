/*
 * Moves staged articles into the live article store. For each author the service lists, it loads
 * that author's temp articles, stamps the current time, and may swap the author for the next name
 * from a pool of unused names. It then inserts each article and deletes the author's temp batch.
 * The name pool and its cursor num are instance fields, so a run continues where the previous one
 * stopped. The class also has helpers that link articles to circles and create circles from
 * comma-separated tags.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Article;
import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.entity.CircleArticle;
import com.mycompany.iread.service.ArticleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AutoPublishArticleJob {

    @Autowired
    private ArticleService articleService;

    /**
     * Loaded lazily from getNoUsedName and reloaded whenever the cursor runs past its end.
     */
    private List<String> noUsedName;

    /**
     * Index of the next pool name to hand out. It persists across executions of this bean.
     */
    private int num = 0;

    /**
     * Through Spring's transactional proxy, all inserts and temp deletions of one run commit or
     * roll back together.
     */
    @Transactional
    public void execute() {
        if ((noUsedName == null) || (noUsedName.size() == 0)) {
            noUsedName = articleService.getNoUsedName();
        }

        List<String> authorList = articleService.getAuthorList();
        for (String author : authorList) {
            List<Article> articleList = articleService.getArticleTempList(author);
            for (Article article : articleList) {

                // The temp id is put back after insertArticle, so delArticleTemp receives the
                // temp-table ids no matter what the insert leaves on the object.
                Long id = article.getId();
                article.setCreatedTime(new Date());
                article.setLastModified(new Date());
                // If the pool is empty or the current entry is null, the article keeps its
                // original author.
                if (num < noUsedName.size() && noUsedName.get(num) != null) {
                    article.setAuthor(noUsedName.get(num));
                }
                articleService.insertArticle(article);
                article.setId(id);
                num ++;
                // Wraps the cursor. With a pool of three names, the first three articles get names
                // 0, 1 and 2; after the third, the pool is reloaded and num returns to 0.
                if (noUsedName != null && noUsedName.size() > 0 && num >= noUsedName.size()) {
                    noUsedName = articleService.getNoUsedName();
                    num = 0;
                }
            }
            // Deletes the author's whole temp batch only after every article in it has been
            // inserted.
            articleService.delArticleTemp(articleList);
        }
    }

    /**
     * Creates one CircleArticle for each article and circle pair, copying the article's score.
     * Articles without circles are skipped, and the service is called once, only when at least one
     * link exists.
     */
    private void addCirlceArticle(List<Article> articleList) {
        List<CircleArticle> circleArticleList = new ArrayList<CircleArticle>();
        for (Article article : articleList) {
            if ((article.getCircleList() == null) || (article.getCircleList().length == 0)) {
                continue;
            }
            for (Long circleId : article.getCircleList()) {
                CircleArticle circleArticle = new CircleArticle();
                circleArticle.setArticle(article.getId());
                circleArticle.setCircle(circleId);
                circleArticle.setScore(article.getScore());
                circleArticleList.add(circleArticle);
            }
        }
        if (circleArticleList.size() > 0) {
            articleService.addCircleArticle(circleArticleList);
        }
    }

    /**
     * Splits each article's tag on the full-width comma "，" and reuses the circles whose titles
     * already exist. It creates circles for the remaining titles, then sets the article's circle
     * ids with the new ones first and the existing ones after.
     */
    private void createCricleByTag(List<Article> articleList) {
        for (Article article : articleList) {
            String tag = article.getTag();
            // Copied into an ArrayList because the list returned by Arrays.asList is fixed-size,
            // and the remove below would throw.
            List<String> tagList = new ArrayList<String>(Arrays.asList(tag.split("，")));
            List<Circle> existsCircleList = articleService.getCircleListByTitle(tagList);
            List<Long> existsCircleIdList = new ArrayList<Long>();
            for (Circle c : existsCircleList) {
                existsCircleIdList.add(c.getId());
                // remove(Object) drops a single occurrence, so only titles not matched by an
                // existing circle reach createCircle.
                if (tagList.contains(c.getTitle())) {
                    tagList.remove(c.getTitle());
                }
            }
            List<Long> newCircleIdList = createCircle(tagList);
            newCircleIdList.addAll(existsCircleIdList);
            Long[] circleArray = new Long[newCircleIdList.size()];
            for (int i = 0; i < newCircleIdList.size(); i++) {
                circleArray[i] = newCircleIdList.get(i);
            }
            article.setCircleList(circleArray);
        }
    }

    /**
     * Each new circle is inactive, enabled and rank 1, and all share one timestamp. The id is read
     * after addCircle, so it is whatever addCircle leaves on the object.
     */
    public List<Long> createCircle(List<String> tagList) {
        List<Long> newCircleIdList = new ArrayList<Long>();
        Circle circle = null;
        Date currDate = new Date();
        for (String title : tagList) {
            circle = new Circle();
            circle.setTitle(title);
            circle.setActive(false);
            circle.setEnabled(true);
            circle.setCreateTime(currDate);
            circle.setRank(1);
            articleService.addCircle(circle);
            newCircleIdList.add(circle.getId());
        }
        return newCircleIdList;
    }
}
