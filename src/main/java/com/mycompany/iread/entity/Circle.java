/*
 * Holds a circle row read by CircleService and mapped by id in CircleCache, whose getCircleName
 * reads title. CircleService.updateCircle writes title, active, enabled, createTime and rank, each
 * only when it is non-null.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.util.Date;

public class Circle implements Serializable {

	private Long id;
	private String title;
	private Boolean active;
	private Boolean enabled;
	private Date createTime;
	private Integer rank;
	/**
	 * Filled by queryAllCirclesWithUserCount from its counted user_count alias, which gives 0 for
	 * a circle with no joined_circle rows. updateCircle never writes it.
	 */
	private Long userCount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Long getUserCount() {
		return userCount;
	}

	public void setUserCount(Long userCount) {
		this.userCount = userCount;
	}
}
