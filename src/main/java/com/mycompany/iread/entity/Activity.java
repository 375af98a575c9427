/*
 * Describes an activity row that ActivityService reads with BeanPropertyRowMapper and writes back
 * column by column in updateActivity. The nested Example carries the filter for
 * queryActivitiesByExample. Fields are nullable wrappers, so a column missing from a result stays
 * null rather than zero.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.util.Date;

public class Activity implements Serializable {

	private Long id;
	/**
	 * Passing type 0 to ActivityService.getActivitysByStatus returns activities of every type, not
	 * only those whose type is 0.
	 */
	private Integer type;
	private Integer status;
	private Integer frequency;
	private Long circle;
	private Integer quota;
	private Integer coins;
	private Long contribution;
	private String sponsor;
	private Date startTime;
	private Date endTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public Long getCircle() {
		return circle;
	}

	public void setCircle(Long circle) {
		this.circle = circle;
	}

	public Integer getQuota() {
		return quota;
	}

	public void setQuota(Integer quota) {
		this.quota = quota;
	}

	public Integer getCoins() {
		return coins;
	}

	public void setCoins(Integer coins) {
		this.coins = coins;
	}

	public Long getContribution() {
		return contribution;
	}

	public void setContribution(Long contribution) {
		this.contribution = contribution;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Query filter whose only field is status. queryActivitiesByExample compares it with equality,
	 * so a null status matches no row, because SQL equality with null is never true.
	 */
	public static class Example implements Serializable {
		private Integer status;

		public Integer getStatus() {
			return status;
		}

		public void setStatus(Integer status) {
			this.status = status;
		}
	}
}
