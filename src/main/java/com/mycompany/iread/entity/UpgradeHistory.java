/*
 * Records that a user reached a rank in a circle at a given time. CircleUserService looks one up
 * by user, circle and rank, returning null when none exists, and inserts new ones through
 * saveUpgradeHistory.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.util.Date;

public class UpgradeHistory implements Serializable {

	private String user;
	private Long circle;
	private Integer rank;
	private Date upgradeTime;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Long getCircle() {
		return circle;
	}

	public void setCircle(Long circle) {
		this.circle = circle;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Date getUpgradeTime() {
		return upgradeTime;
	}

	public void setUpgradeTime(Date upgradeTime) {
		this.upgradeTime = upgradeTime;
	}
}
