/*
 * Holds one award outcome row. ActivityService.saveActivityResult copies each field into a batched
 * insert into activity_result, with strAwardTime going into the award_time column. The award
 * amounts are BigDecimal, the same type updateUserCoin takes as its increment, while Activity
 * keeps coins and contribution as Integer and Long.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ActivityResult implements Serializable {

	private Long activity;
	private String user;
	/**
	 * Kept as a string and bound as given to award_time, so its text must be a form the database
	 * accepts for that column.
	 */
	private String strAwardTime;
	private Long circle;
	private Integer activityType;
	private BigDecimal awardCoins;
	private BigDecimal awardContribution;
	private String sponsor;
	private Integer num;

	public Long getActivity() {
		return activity;
	}

	public void setActivity(Long activity) {
		this.activity = activity;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getStrAwardTime() {
		return strAwardTime;
	}

	public void setStrAwardTime(String strAwardTime) {
		this.strAwardTime = strAwardTime;
	}

	public Long getCircle() {
		return circle;
	}

	public void setCircle(Long circle) {
		this.circle = circle;
	}

	public Integer getActivityType() {
		return activityType;
	}

	public void setActivityType(Integer activityType) {
		this.activityType = activityType;
	}

	public BigDecimal getAwardCoins() {
		return awardCoins;
	}

	public void setAwardCoins(BigDecimal awardCoins) {
		this.awardCoins = awardCoins;
	}

	public BigDecimal getAwardContribution() {
		return awardContribution;
	}

	public void setAwardContribution(BigDecimal awardContribution) {
		this.awardContribution = awardContribution;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}
}
