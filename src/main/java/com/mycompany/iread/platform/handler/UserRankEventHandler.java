/*
 * Recomputes member ranks for each circle named in a rank event and for the main city, then
 * publishes every changed rank as one upgrade event. handleEvent runs updateCircleUserRank once
 * per circle and updateMainUserRank once. Both sort members into a pyramid through calcUserRank or
 * calcMainCityUserRank: three at the top rank, then 3^n-3^(n-1) at the n-th level down, and
 * everyone left at rank 1. The main city's top rank comes from calculateRealmRank, and its changed
 * users become JoinedCircle records with circle 0. The work runs in one transaction, which is
 * marked rollback-only when an exception reaches the outer catch.
 */
package com.mycompany.iread.platform.handler;

import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.entity.JoinedCircle;
import com.mycompany.iread.entity.User;
import com.mycompany.iread.event.UserRankEvent;
import com.mycompany.iread.rabbitmq.EventHandler;
import com.mycompany.iread.service.CircleService;
import com.mycompany.iread.service.CircleUserService;
import com.mycompany.iread.service.RabbitMqService;
import com.mycompany.iread.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Component
public class UserRankEventHandler implements EventHandler<UserRankEvent> {
	private Logger log = LoggerFactory.getLogger(UserRankEventHandler.class);
	@Autowired
	private CircleService circleService;
	@Autowired
	private CircleUserService circleUserService;
	@Autowired
	private UserService userService;
    @Autowired
    private RabbitMqService rabbitMqService;
	
	@Override
	@Transactional
	public void handleEvent(UserRankEvent event) {
		log.info("start UserRankEventHandler.....");
		if (event == null)
			return;

		try {
			List<Long> circleIdList = event.getCirleIdList();
			if (circleIdList==null||circleIdList.size()==0) {
				log.info("circleIdList is null");
				return;
			}
			
			List<JoinedCircle>  changeList = new ArrayList<JoinedCircle>();
			
			for (Long cicleId : circleIdList) {
				// Null and non-positive ids are skipped without logging.
				if (cicleId != null && cicleId > 0) {
					// A failure in one circle is logged and skipped, so the other circles and the
					// main city are still ranked. Only exceptions outside this inner catch, such
					// as from the main-city step or the publish, reach the outer catch.
					try{
						changeList.addAll(updateCircleUserRank(cicleId));
					}catch(Exception e){
					    log.error("UserRankEventHandler error circleId="+cicleId,e);
					}
				}
			}
			// Main-city changes are appended after all circle changes, so one upgrade event
			// carries both kinds, and main-city entries carry circle 0.
			changeList.addAll(updateMainUserRank());
			
			if (changeList != null && changeList.size() > 0) {
				rabbitMqService.triggerUserUpgradeEvent(changeList);
			}
		} catch (Exception e) {
		    log.error("UserRankEventHandler error:",e);
			// The exception is swallowed here, so rollback must be requested explicitly; without
			// this the transaction would commit, since no exception leaves the method.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			e.printStackTrace();
		}
		log.info("end UserRankEventHandler.....");
	}
	
	private void updateFlagCount(List<JoinedCircle>  rankChangeList) {
		if (rankChangeList==null||rankChangeList.size()==0)
			return;
		
		for (JoinedCircle jc: rankChangeList) {
			JoinedCircle hjc = circleUserService.getUserHighestRank(jc.getUser());
			Long circle = 0L;
			if (hjc.getRank()>hjc.getMainRank())
				circle = hjc.getCircle();
			
			if (jc.getCircle().longValue()==circle.longValue()) {
				Long keyCount = (jc.getRank().longValue()-jc.getSourceRank().longValue())*2;
				userService.updateUserFlagCount(jc.getUser(), keyCount.intValue());
			}
			 
		}
	}
	
	/**
	 * Example: 10 users give realm rank 3, so a 10-user list ordered by contribution becomes 3
	 * users at rank 3, 6 at rank 2 and 1 at rank 1.
	 */
	private List<JoinedCircle> updateMainUserRank() {
		//获取总用户数
		long userCount = userService.queryUserCount();
		//计算当前国家等级
		int rank = calculateRealmRank(userCount);
		//获取主城用户
		List<User> userList = userService.getUserListOrderByContribution();
        //计算新级别,并返回等级变化的用户列表
		List<JoinedCircle> rankChangeList = calcMainCityUserRank(rank,userList);
		return rankChangeList;
	}
	
	//计算用户阶级
	private List<JoinedCircle>  updateCircleUserRank(Long circleId) {
		//获取区级别
		List<JoinedCircle>  changeList = new ArrayList<JoinedCircle>();
		Circle circle = circleService.selectByPrimaryKey(circleId);
		// An inactive or disabled circle yields an empty list, leaving its members' ranks
		// untouched.
		if (circle.getActive() && circle.getEnabled()) {
			int circleRank = circle.getRank();
		
			//获取区里的用户
			List<JoinedCircle> jcList = circleUserService.getJoinedUserOrderByContribution(circleId);
			log.info("circleId="+circleId);
			//计算新级别,并返回等级变化的用户列表
			changeList = calcUserRank(circleRank, jcList);
		}
		
		return changeList;
		
	}
	
	/**
	 * Assigns ranks from circleRank downward to a list already ordered by contribution, taking
	 * each level's members off the front of jcList, which loses them as it goes. The levels above
	 * rank 1 hold 3, 6, 18, ... members, 3^(circleRank-1) in all, and subList throws
	 * IndexOutOfBoundsException when fewer remain. Example: circleRank 3 with 12 members gives 3
	 * at rank 3, 6 at rank 2 and 3 at rank 1. Returns members whose rank went up or down, with
	 * sourceRank holding the old rank.
	 */
	private List<JoinedCircle>  calcUserRank(int circleRank, List<JoinedCircle> jcList) {
		List<JoinedCircle> rankChangeList = new ArrayList<JoinedCircle> ();
		List<JoinedCircle> upList = new ArrayList<JoinedCircle> ();
		int goldTowerLevel = 0;
		int goldTowerLevelPeople = 0;
		for (int i=circleRank;i>=1;) {
			// Everyone left lands at rank 1, and because that is the lowest rank only members who
			// held a higher one are reported.
			if (i==1) { //1级的黄金塔是最底层，剩下的所有人都在底层
	
				for (JoinedCircle jc:jcList) {
					int sourceRank = jc.getRank();  //更新前级别
					jc.setSourceRank(sourceRank);	
					jc.setRank(1);
					if (jc.getRank()<sourceRank) {
						rankChangeList.add(jc);
					}
				}
				break; 
			}
			
			//更新黄金塔等级人数
			++goldTowerLevel;
			if (goldTowerLevel==1) { //第一层黄金塔人数为3
				goldTowerLevelPeople = 3;
				// The sublist is copied first, because a subList view of jcList would no longer be
				// usable once removeAll changes jcList.
				List<JoinedCircle> subJCList = new ArrayList<JoinedCircle>(jcList.subList(0, goldTowerLevelPeople));
				for (JoinedCircle jc: subJCList) { 		
					int sourceRank = jc.getRank();  //更新前级别
					jc.setSourceRank(sourceRank);
					jc.setRank(i);
					if (jc.getRank()>sourceRank) {
						JoinedCircle tempJc = jc.copy();
						tempJc.setSourceRank(sourceRank);
						upList.add(tempJc);
						rankChangeList.add(jc);
					} else if (jc.getRank()<sourceRank)
						rankChangeList.add(jc);
				}
				jcList.removeAll(subJCList);
			} else {
				// Level 2 takes 9-3=6 members and level 3 takes 27-9=18, so the top n levels
				// together hold 3^n members.
				goldTowerLevelPeople = (int)(Math.pow(3, goldTowerLevel) - Math.pow(3, goldTowerLevel-1)); // NumOfLowerLevel(n)=3^n-3^(n-1)
				List<JoinedCircle> subJCList = new ArrayList<JoinedCircle>(jcList.subList(0, goldTowerLevelPeople));
				for (JoinedCircle jc: subJCList) {
					int sourceRank = jc.getRank();
					jc.setSourceRank(sourceRank);
					jc.setRank(i);
					if (jc.getRank()>sourceRank) {
						JoinedCircle tempJc = jc.copy();
						tempJc.setSourceRank(sourceRank);
						upList.add(tempJc);
						rankChangeList.add(jc);
					} else if (jc.getRank()<sourceRank)
						rankChangeList.add(jc);
				}
				jcList.removeAll(subJCList);
			}
			--i;
		}
		return rankChangeList;
	}
	
	/**
	 * Applies the same pyramid as calcUserRank to User rows, emptying ucList of each assigned
	 * user. Each changed user is then converted into a JoinedCircle with circle 0, which
	 * UserUpgradeEventHandler treats as the main city. Partner is copied so the upgrade message
	 * can carry it.
	 */
	private List<JoinedCircle>  calcMainCityUserRank(int circleRank, List<User> ucList) {
		List<User> rankChangeList = new ArrayList<User> ();
		List<JoinedCircle> jrankChangeList = new ArrayList<JoinedCircle> ();
		List<JoinedCircle> upList = new ArrayList<JoinedCircle> ();
		int goldTowerLevel = 0;
		int goldTowerLevelPeople = 0;
		for (int i=circleRank;i>=1;) {
			if (i==1) { //1级的黄金塔是最底层，剩下的所有人都在底层
	
				for (User jc:ucList) {
					int sourceRank = jc.getRank();  //更新前级别
					jc.setSourceRank(sourceRank);
					jc.setRank(1);
					if (jc.getRank()<sourceRank) {
						rankChangeList.add(jc);
					}
				}
				break; 
			}
			
			//更新黄金塔等级人数
			++goldTowerLevel;
			if (goldTowerLevel==1) { //第一层黄金塔人数为3
				goldTowerLevelPeople = 3;
				List<User> subJCList = new ArrayList<User>(ucList.subList(0, goldTowerLevelPeople));
				for (User jc: subJCList) { 		
					int sourceRank = jc.getRank();  //更新前级别
					jc.setSourceRank(sourceRank);
					jc.setRank(i);
					if (jc.getRank()>sourceRank) {
						JoinedCircle tempJc = new JoinedCircle();
						tempJc.setSourceRank(sourceRank);
						tempJc.setRank(jc.getRank());
						tempJc.setCircle(0L);
						tempJc.setUser(jc.getUsername());
						upList.add(tempJc);
						rankChangeList.add(jc);
					} else if (jc.getRank()<sourceRank)
						rankChangeList.add(jc);
				}
				ucList.removeAll(subJCList);
			} else {
				goldTowerLevelPeople = (int)(Math.pow(3, goldTowerLevel) - Math.pow(3, goldTowerLevel-1)); // NumOfLowerLevel(n)=3^n-3^(n-1)
				List<User> subJCList = new ArrayList<User>(ucList.subList(0, goldTowerLevelPeople));
				for (User jc: subJCList) {
					int sourceRank = jc.getRank();
					jc.setSourceRank(sourceRank);
					jc.setRank(i);
					if (jc.getRank()>sourceRank) {
						JoinedCircle tempJc = new JoinedCircle();
						tempJc.setSourceRank(sourceRank);
						tempJc.setRank(jc.getRank());
						tempJc.setCircle(0L);
						tempJc.setUser(jc.getUsername());
						upList.add(tempJc);
						rankChangeList.add(jc);
					} else if (jc.getRank()<sourceRank)
						rankChangeList.add(jc);
				}
				ucList.removeAll(subJCList);
			}
			--i;
		}
		//转化为JoinedCircle
		for (User u:rankChangeList) {
			JoinedCircle tempJc = new JoinedCircle();
			tempJc.setSourceRank(u.getSourceRank());
			tempJc.setRank(u.getRank());
			tempJc.setCircle(0L);
			tempJc.setUser(u.getUsername());
			tempJc.setPartner(u.getPartner());
			jrankChangeList.add(tempJc);
		}
		return jrankChangeList;
	}
	
	//计算国家等阶
	public static int calculateRealmRank(long userCount) {
		// Returns ceil(log base 3 of userCount), the smallest r with 3^r at least userCount. For
		// example, 10 users give log3(10)≈2.10, so rank 3. A count of 0 or 1 gives 1, where the
		// logarithm would be undefined or 0.
		if (userCount>1)
			return (int)(Math.ceil(Math.log10(userCount)/Math.log10(3)));
		else
			return 1;
	}

}
