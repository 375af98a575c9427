/*
 * Takes the latest 1000 articles, drops those that already have 500 or more signs, and then signs
 * each remaining article under a run of numeric user ids. The length of that run is random on each
 * execution. Each pair is checked first so a rerun does not sign the same article twice for the
 * same id.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Article;
import com.mycompany.iread.service.ArticleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AutoSignArticleJob {

    @Autowired
    private ArticleService articleService;

    @Transactional
    public void execute() {
        int articleCount = 1000;
        List<Article> articleList = articleService.findLastArticle(articleCount);
        List<Article> removeList = new ArrayList<Article>();
        for (Article article : articleList) {
            if (articleService.findSignNum(article.getId()) >= 500) {
                removeList.add(article);
            }
        }
        // removeAll relies on Article equality to drop the collected articles.
        articleList.removeAll(removeList);

        Random random = new Random();
        // nextInt(501) yields 0 to 500. Because the loop bound is inclusive, between 1 and 501 ids
        // are used; a draw of 0 uses only the starting id.
        int signCount = random.nextInt(501);
        for (int i = 100860; i <= 100860 + signCount; i++) {
            for (Article article : articleList) {
                // This check makes the loop idempotent for ids already used by an earlier run.
                if (!articleService.isSignedArticle(article.getId(), String.valueOf(i))) {
                    articleService.signArticle(0L, article.getId(), String.valueOf(i));
                }
            }
        }
    }

}
