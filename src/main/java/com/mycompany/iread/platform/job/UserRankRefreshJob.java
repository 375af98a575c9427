/*
 * Passes each circle's rank on to its users: execute loads all circles and, for each, calls
 * UserService.refreshUserRank with the circle id and the rank its record already carries, so no
 * rank is recomputed here.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.service.CircleService;
import com.mycompany.iread.service.UserService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserRankRefreshJob {

    private Logger log = LoggerFactory.getLogger(UserRankRefreshJob.class);

    @Autowired
    private CircleService circleService;
    @Autowired
    private UserService userService;

    public void execute() {
        log.info("UserRankRefreshJob...");
        List<Circle> circles = circleService.queryAllCircles();
        // A null or empty circle list ends the run before the loop.
        if (circles == null || circles.isEmpty()) {
            return;
        }
        for (Circle circle : circles) {
            refreshUserRank(circle.getId(), circle.getRank());
        }
    }

    public void refreshUserRank(long realmId, int realmRank) {
        userService.refreshUserRank(realmId, realmRank);
    }

}
