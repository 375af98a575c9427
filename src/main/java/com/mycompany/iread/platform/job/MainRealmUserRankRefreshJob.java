/*
 * Recomputes the main realm's user rank from the total user count and writes it back through
 * UserService.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.platform.mechanism.RealmRankCalculator;
import com.mycompany.iread.service.UserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 刷新用户等级job
 */
@Component
public class MainRealmUserRankRefreshJob {

	private Logger log = LoggerFactory.getLogger(MainRealmUserRankRefreshJob.class);

	@Autowired
	private UserService userService;

	/**
	 * Reads the count, converts it with RealmRankCalculator, logs both values and passes the rank
	 * on. Nothing is caught here.
	 */
	public void execute() {
		log.info("UserRankRefreshJob...");

		// 1 获取用户总数
		long userCount = this.userService.queryUserCount();
		// 2 获取用户等级
		int rank = RealmRankCalculator.calculateRealmRank(userCount);
		log.info("UserRankRefreshJob, userCount=" + userCount + ", rank=" + rank);
		// 3 更新用户等级
		this.userService.refreshMainRealmUserRank(rank);
	}
}
