/*
 * Quartz job that picks and rewards best-view winners for one activity. QuartzJobBean fills
 * activityService and activity through the setters, then executeInternal runs hand, which skips an
 * activity whose start time is still ahead, moves status 0 to 1, derives a judging window from the
 * activity's frequency, fetches winners for the activity's circle and quota, and passes them to
 * reward; once the end time is reached, status is set to 2.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Activity;
import com.mycompany.iread.entity.ActivityResult;
import com.mycompany.iread.entity.ContributionHistory;
import com.mycompany.iread.service.ActivityService;
import com.mycompany.iread.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class ViewAwardJob extends QuartzJobBean {
    
    private Logger logger = LoggerFactory.getLogger(ViewAwardJob.class);
    
    private ActivityService activityService;
    
    private Activity activity;

    public void setActivityService(ActivityService activityService) {
        this.activityService = activityService;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext)
            throws JobExecutionException {
        
        logger.info("正在评选最佳眼光奖，活动id为 " + activity.getId());
        
        hand();
    }
    
    /**
     * For each winner, passes the activity's contribution to updateJoinCircle for that user and
     * circle, and builds one ActivityResult and one ContributionHistory stamped with awardTime;
     * each list is saved in a single call, and an empty winner list saves nothing.
     */
    private void reward(List<String> faList, String awardTime) {
        List<ActivityResult> awardList = new ArrayList<ActivityResult>();
        ActivityResult award = null;
        List<ContributionHistory> contributionHistoryList = new ArrayList<>();
        ContributionHistory ch = null;
        for (String user : faList) {
            
            activityService.updateJoinCircle(user, activity.getCircle(), activity.getContribution());
            
            award = new ActivityResult();
            award.setActivity(activity.getId());
            award.setUser(user);
            award.setStrAwardTime(awardTime);
            award.setCircle(activity.getCircle());
            award.setActivityType(activity.getType());
            awardList.add(award);
            
            ch = new ContributionHistory();
            ch.setUser(user);
            ch.setCircle(activity.getCircle());
            ch.setContribution(activity.getContribution());
            ch.setStrContributionTime(awardTime);
            contributionHistoryList.add(ch);
        }
        if (awardList.size() > 0) {
            activityService.saveActivityResult(awardList);
        }
        if (contributionHistoryList.size() > 0) {
            activityService.saveContributionHistory(contributionHistoryList);
        }
        
    }
    
    private void hand() {
        Date currDate = new Date();
        Date startDate = null;
        Date endDate = null;
        List<String> faList = null; // 获奖用户
        
        //活动还未开始
        if (currDate.getTime() < activity.getStartTime().getTime()) {
            return;
        }
        
        //未开始的活动转为进行中
        if (activity.getStatus() == 0) {
            activityService.updateActivityStatus(activity.getId(), 1);
            activity.setStatus(1);
        }
        
        // Frequency 0 is judged inline on yesterday alone; 1 to 6 only choose startDate and
        // endDate for the shared query below, and any other value leaves startDate null, so nobody
        // is rewarded although the end check still runs.
        int frequency = activity.getFrequency();
        switch (frequency) {
            case 0:
                String beforeDay = DateUtil.getAddDay(currDate, -1);
                //活动今天才开始, 昨天不评
                if (DateUtil.dateToString(activity.getStartTime()).compareTo(beforeDay) > 0) {
                    break;
                }
                faList = activityService.getBestViewAwardByDay(activity.getCircle(), activity.getQuota(), beforeDay);
                reward(faList, beforeDay);
                break;
            case 1:
                startDate = DateUtil.getBeforeWeekStartTime();
                endDate = DateUtil.getBeforeWeekEndTime();
                break;
            case 2:
                startDate = DateUtil.getMonthBeginDay();
                endDate = DateUtil.getMonthEndDay();
                break;
            case 3:
                startDate = DateUtil.getAddMonth(-3)[0];
                endDate = DateUtil.getAddMonth(-1)[1];
                break;
            case 4:
                Date[] dateArray = DateUtil.getAddYear(-1);
                startDate = dateArray[0];
                endDate = dateArray[1];
                break;
            case 5:
                startDate = DateUtil.getAddDay(-3);
                endDate = DateUtil.getAddDay(-1);
                break;
            case 6:
                startDate = activity.getStartTime();
                endDate = activity.getEndTime();
                break;
            default:
                break;
        }
        if (startDate != null) {
            // Days before the activity began never count: a window that opens before the start
            // time is cut to begin at the start time.
            if (startDate.getTime() < activity.getStartTime().getTime()) {
                startDate = activity.getStartTime();
            }
            faList = activityService.getBestViewAward(activity.getCircle(), activity.getQuota(), 
                    DateUtil.dateToString(startDate), DateUtil.dateToString(endDate));
            // The window's end date becomes the award time on every result and history row.
            reward(faList, DateUtil.dateToString(endDate));
        }
        
        // Checked after rewarding, so the run that passes the end time still pays out its last
        // window before status becomes 2.
        if (activity.getEndTime().getTime() <= currDate.getTime()) {
            activityService.updateActivityStatus(activity.getId(), 2);
        }
        
    }

}
