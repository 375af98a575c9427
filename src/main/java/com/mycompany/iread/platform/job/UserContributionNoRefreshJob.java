/*
 * Keeps contribution rankings through a lookup table of ContributionNo rows, each mapping a
 * contribution value to how many members hold more than it; circle id 0 stands for the main-city
 * ranking throughout. initDefaultData and initMainCityDefaultData fill the table from live counts
 * and pad it over values 0 to 5000 with extraAddContribution. initUserContributionNo and
 * initUserMainCityContributionNo turn the table into each member's rank, with getPeopleNumber
 * falling back to a live count when a value is missing, and updateContributionNo ranks a single
 * user after a contribution increase.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.entity.ContributionNo;
import com.mycompany.iread.entity.JoinedCircle;
import com.mycompany.iread.entity.User;
import com.mycompany.iread.service.CircleService;
import com.mycompany.iread.service.CircleUserService;
import com.mycompany.iread.service.ContributionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserContributionNoRefreshJob {
    
    @Autowired
    private CircleService circleService;
    
    @Autowired
    private CircleUserService circleUserService;
    
    @Autowired
    private ContributionService contributionService;
    
    private Logger log = LoggerFactory.getLogger(UserContributionNoRefreshJob.class);
    
    /**
     * Runs initUserContributionNo once when the bean is created; any exception is logged and
     * swallowed, so a ranking failure does not abort startup.
     */
    @PostConstruct
    public void init() {
        System.err.println("hello");
        try{
            initUserContributionNo();
        } catch(Exception e){
        	log.error("UserContributionNoRefreshJob init error",e);
        }
    }
    

    public void execute() {
        System.err.println("ghelllo");
    }
    /**
     * 初始化类别创建时的数据
     */
    public void initDefaultData(){
        List<Circle> circleList = circleService.queryAllCircles();
        for(Circle circle : circleList){
            List<Long> contributionList = circleUserService.getContribution(circle.getId());
            List<ContributionNo> contributionNoList = new ArrayList<ContributionNo>();
            // Each measured value gets a row with the number of the circle's members whose
            // contribution is greater.
            for(Long contribution : contributionList) {
                Long  peopleNumber = circleUserService.getGreaterContributionPeople(circle.getId(), contribution);
                ContributionNo contributionNo = new ContributionNo();
                contributionNo.setCircle(circle.getId());
                contributionNo.setContribution(contribution);
                contributionNo.setPeopleNumber(peopleNumber);
                contributionNoList.add(contributionNo);
            }
            
            //往数组里扩充一些未来的数据
            contributionNoList.addAll(extraAddContribution(circle.getId(), contributionNoList));
            // One batch per circle holds the measured rows followed by the padding rows.
            circleUserService.batchSaveContributionNo(contributionNoList);
            
        }
    }
    /**
     * 初始化普通用户城市排名创建时的数据
     */
    public void initMainCityDefaultData(){
        List<Long> contributionList = circleUserService.getMainCityContribution();
        List<ContributionNo> contributionNoList = new ArrayList<ContributionNo>();
        for(Long contribution : contributionList) {
            Long  peopleNumber = circleUserService.getMainCityGreaterContributionPeople(contribution);
            ContributionNo contributionNo = new ContributionNo();
            // Circle id 0 marks main-city rows; getPeopleNumber checks the same value to pick the
            // main-city count query.
            contributionNo.setCircle(0L);
            contributionNo.setContribution(contribution);
            contributionNo.setPeopleNumber(peopleNumber);
            contributionNoList.add(contributionNo);
        }
        
        //往数组里扩充一些未来的数据
        contributionNoList.addAll(extraAddContribution(0L, contributionNoList));
        circleUserService.batchSaveContributionNo(contributionNoList);
        
    }
    
    /**
     * 往contributionNo表里插入一些预知数据
     * @param circle
     * @param contributionNoList
     * @return
     */
    private List<ContributionNo> extraAddContribution(Long circle, List<ContributionNo> contributionNoList){
        List<ContributionNo> tempContributionNoList = new ArrayList<ContributionNo>();
        // Adds a row for each value 0 to 5000 the measured list lacks, taking its first entry as
        // the highest contribution and its last as the lowest. With rows (10,0), (5,2), (3,4) as
        // (contribution, people): 12 gets 0, 2 copies the last row's 4, 7 takes 2 from 5, the
        // first entry below it, and 5 and 10 are skipped.
        for(long i = 0; i <= 5000; i++) {
            
            ContributionNo contributionNo = new ContributionNo();
            if(contributionNoList.size() > 0 && i > contributionNoList.get(0).getContribution()){  //如果当前值大于原数组当中的第一个值
                contributionNo.setCircle(circle);
                contributionNo.setContribution(i);
                contributionNo.setPeopleNumber(0L);
                tempContributionNoList.add(contributionNo);
            } else if(contributionNoList.size() > 0 && i < contributionNoList.get(contributionNoList.size() - 1).getContribution()) {  //如果当前值小于原数组最后的一个值
                contributionNo.setCircle(circle);
                contributionNo.setContribution(i);
                contributionNo.setPeopleNumber(contributionNoList.get(contributionNoList.size() - 1).getPeopleNumber());
                tempContributionNoList.add(contributionNo);
                continue;
            } else { //如果当前值在数组第一个值和最后一个值之间
                // An empty measured list always lands here with nothing to scan, so all 5001
                // values are added with 0 people.
                boolean flag = false;
                long peopleNumber = 0L;
                // Stops at an exact match, which skips the value, or at the first entry below i,
                // whose count is taken.
                for(ContributionNo cn : contributionNoList){
                    if(cn.getContribution().equals(i)){
                        flag = true;
                        break;
                    }
                    if(cn.getContribution() < i) {
                        peopleNumber = cn.getPeopleNumber();
                        break;
                    }
                }
                if(flag == false){
                    contributionNo.setCircle(circle);
                    contributionNo.setContribution(i);
                    contributionNo.setPeopleNumber(peopleNumber);
                    tempContributionNoList.add(contributionNo);
                }
                
            }
            
            
        }
        return tempContributionNoList;
    }
    
    public void initUserContributionNo(){
        List<Circle> circleList = circleService.queryAllCircles();
        for(Circle circle : circleList){
        	// Only the circle with id 1 is ranked.
        	if(circle.getId().longValue()!=1)continue;
            List<ContributionNo> contributionList = contributionService.getContributionNoList(circle.getId());
            
            Map<Long, Long> cnMap = listToMap(contributionList);
            
            //查询用户所有的贡献值 ,list里面包含用户名和用户名所对应的贡献值
            List<JoinedCircle> jcList = circleUserService.getJoinedCircleList(circle.getId());
            for(JoinedCircle jc : jcList){
            	Long peopleNumber = getPeopleNumber(cnMap, circle.getId(), jc.getContribution());
                Long sameContributionPeopleNum = 0L;
                if(jc.getContribution() != 0){
                	// Contributions are whole numbers, so the count above c-1 minus the count
                	// above c is the number of members holding exactly c.
                	sameContributionPeopleNum = getPeopleNumber(cnMap, circle.getId(), jc.getContribution() -1) - peopleNumber;
                }else{
                	// At 0 there is no lower value, so everyone not above 0 counts as tied, which
                	// makes every 0-member's rank the member list's size.
                	sameContributionPeopleNum = jcList.size() - peopleNumber;
                }
                
                
                // Rank is the count of members at or above the user's contribution, so ties share
                // the last place of their group: with 9, 7, 7 and 4, each 7 gets 1 above plus 2
                // tied, rank 3.
                Long contributionNo = peopleNumber + sameContributionPeopleNum;
                jc.setContributionNo(contributionNo);
                circleUserService.updateContributionNo(jc);
            }
        }
        
    }
    
    public void initUserMainCityContributionNo(){
        // Same steps as initUserContributionNo for main-city users under circle id 0, saved with
        // updateMainCityContributionNo.
        List<ContributionNo> contributionList = contributionService.getContributionNoList(0L);
        
        Map<Long, Long> cnMap = listToMap(contributionList);
        
        //查询用户所有的贡献值 ,list里面包含用户名和用户名所对应的贡献值
        List<User> jcList = circleUserService.getMainCityUserList();
        for(User jc : jcList){
            Long peopleNumber = getPeopleNumber(cnMap, 0L, jc.getContribution());
            Long sameContributionPeopleNum = 0L;
            if(jc.getContribution() != 0){
                sameContributionPeopleNum = getPeopleNumber(cnMap, 0L, jc.getContribution() -1) - peopleNumber;
            }else{
                sameContributionPeopleNum = jcList.size() - peopleNumber;
            }
            
            
            Long contributionNo = peopleNumber + sameContributionPeopleNum;
            jc.setContributionNo(contributionNo);
            circleUserService.updateMainCityContributionNo(jc);
        }
        
        
    }
    
    
    private Map<Long,Long> listToMap(List<ContributionNo> contributionList){
        Map<Long, Long> cnMap = new HashMap<Long, Long>();
        // When two rows share a contribution, the later row's count wins.
        for(ContributionNo cn : contributionList){
            cnMap.put(cn.getContribution(), cn.getPeopleNumber());
        }
        return cnMap;
    }

    /**
     * 贡献值大于contribution的人数, 预知数据里没有时直接统计
     */
    private Long getPeopleNumber(Map<Long, Long> cnMap, Long circle, Long contribution) {
        Long peopleNumber = cnMap.get(contribution);
        // A table miss costs one live query, routed to the main-city count when circle is 0.
        if (peopleNumber == null) {
            peopleNumber = circle == 0 ? circleUserService.getMainCityGreaterContributionPeople(contribution)
                    : circleUserService.getGreaterContributionPeople(circle, contribution);
        }
        return peopleNumber;
    }
    /**
     * 更新领域用户的贡献排名
     * @param circle
     * @param user
     * @param addContribution
     */
    public void updateContributionNo(Long circle, String user, Long addContribution){
        Long contribution =  circleUserService.getUserContribution(circle, user);       //获取用户当前的贡献值
        Long userContributionNo = calcNo(circle,contribution,addContribution);
        circleUserService.updateUserContributionNo(circle, user,userContributionNo);
    }
    
    /**
     * 计算用户贡献排名
     */
    private Long calcNo(Long circle, Long contribution, Long addContribution){
        
        Map<Long,Long> cnMap = listToMap(contributionService.getContributionNoList(circle));
        
        // Rank is one more than the members above the new total; contribution 5 plus 3 ranks as
        // (members above 8) + 1.
        Long contributionNo = getPeopleNumber(cnMap, circle, contribution + addContribution) + 1; //用户贡献排名
        long begin = contribution;       //用户原始贡献值
        // end stops one below the new total, so the loop visits exactly the values the user moved
        // past, 5, 6 and 7 in that example; a zero or negative addContribution makes end less than
        // begin and skips it.
        long end = contribution + addContribution - 1;
        
        //修改所有大于用户贡献值中间人数的排名值
        for(long i = begin; i<= end ; i++){
            // Each passed value goes to contributionService.updateContributionNo as its own model
            // with peopleNumber 1.
            ContributionNo contributionNoModel = new ContributionNo();
            contributionNoModel.setCircle(circle);
            contributionNoModel.setContribution(i);
            contributionNoModel.setPeopleNumber(1L);
            contributionService.updateContributionNo(contributionNoModel);
        }
        return contributionNo;
    }

}
