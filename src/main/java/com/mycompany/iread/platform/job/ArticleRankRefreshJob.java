/*
 * Recomputes article ranks in each circle. For every circle id the service returns, it loads that
 * circle's articles, numbers them 1 to n in the order the service returns them, and writes each
 * rank back. Any exception stops the remaining circles and is logged at info level.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.CircleArticle;
import com.mycompany.iread.service.ArticleService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ArticleRankRefreshJob {

    private Logger logger = LoggerFactory.getLogger(ArticleRankRefreshJob.class);

    @Autowired
    private ArticleService articleService;

    /**
     * 计算领域下的文章排名
     */
    public void execute() {
        logger.info("正在计算文章在领域的排名 ");
        try {
            List<Long> circleList = articleService.getRelationArticleCircleList();
            for (Long circle : circleList) {
                List<CircleArticle> circleArticleList = articleService.getCircleArticleList(circle);
                calcRank(circleArticleList);
                updateRank(circleArticleList);
            }
        } catch (Exception e) {
            logger.info("ArticleRankRefreshJob execute error: ", e);
        }
    }

    private void calcRank(List<CircleArticle> circleArticleList) {
        // The loop counter is the 1-based rank, so the first article in the list gets rank 1 and
        // the last gets rank size.
        for (int i = 1; i <= circleArticleList.size(); i++) {
            circleArticleList.get(i - 1).setRank(i);
        }
    }

    /**
     * Issues one updateArticleRank call per article, with no batching.
     */
    private void updateRank(List<CircleArticle> circleArticleList) {
        for (CircleArticle ca : circleArticleList) {
            articleService.updateArticleRank(ca);
        }
    }
}
