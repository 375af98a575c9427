/*
 * Loads every activity whose status is 0, and for each one calls scheduleActivity and then saves
 * it with status 1. If the query returns null or an empty list, it logs and returns without
 * updating anything.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Activity;
import com.mycompany.iread.service.ActivityService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivityElectionScheduler {
	private Logger log = LoggerFactory.getLogger(ActivityElectionScheduler.class);

	@Autowired
	ActivityService activityService;
	
	public void execute() {
        Activity.Example example = new Activity.Example();
        example.setStatus(0);
		List<Activity> activities = activityService.queryActivitiesByExample(example);
        if (activities == null || activities.isEmpty()) {
            log.info("there is no activities to active.");
            return;
        }
        for(Activity activity : activities) {
        	scheduleActivity(activity);
            // The status changes only after scheduleActivity returns. An exception there leaves
            // this activity, and all later ones in the list, at status 0 for the next run.
            activity.setStatus(1);
            activityService.updateActivity(activity);
        }
	}

    private void scheduleActivity(Activity activity) {
	}

	
}
