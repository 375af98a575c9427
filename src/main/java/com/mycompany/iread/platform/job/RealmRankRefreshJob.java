/*
 * Recomputes every circle's rank from its member count. execute loads all circles with their user
 * counts and feeds each id and count to refreshRealmRank, which asks RealmRankCalculator for the
 * rank and hands circleService.updateCircle a new Circle holding only the id and that rank.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.platform.mechanism.RealmRankCalculator;
import com.mycompany.iread.service.CircleService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RealmRankRefreshJob {

    private Logger log = LoggerFactory.getLogger(RealmRankRefreshJob.class);

    @Autowired
    private CircleService circleService;

    public void execute() {
        log.info("RealmRankRefreshJob...");
        List<Circle> circles = circleService.queryAllCirclesWithUserCount();
        // A null or empty result ends the run before the loop could dereference it.
        if (circles == null || circles.isEmpty()) {
            return;
        }
        for (Circle circle : circles) {
            refreshRealmRank(circle.getId(), circle.getUserCount());
        }
    }

    public void refreshRealmRank(long realmId, long realmUserCount) {
        int realmRank = RealmRankCalculator
                .calculateRealmRank(realmUserCount);

        Circle circle = new Circle();
        circle.setId(realmId);
        circle.setRank(realmRank);
        circleService.updateCircle(circle);
    }

}
