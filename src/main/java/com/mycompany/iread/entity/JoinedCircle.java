/*
 * Holds a user's membership in one circle with rank and contribution data, mapped from
 * CircleUserService queries. mainRank and partner come from the user table through the joins in
 * getUserHighestRank and getJoinedUserOrderByContribution. UserUpgradeEvent carries lists of
 * these.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;

public class JoinedCircle implements Serializable, Cloneable {

	private String user;
	private Long circle;
	private Integer rank;
	private Integer sourceRank;
	private Integer mainRank;
	private Long contribution;
	private Long contributionNo;
	private Integer flagCount;
	private Long partner;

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

	public Integer getSourceRank() {
		return sourceRank;
	}

	public void setSourceRank(Integer sourceRank) {
		this.sourceRank = sourceRank;
	}

	public Integer getMainRank() {
		return mainRank;
	}

	public void setMainRank(Integer mainRank) {
		this.mainRank = mainRank;
	}

	public Long getContribution() {
		return contribution;
	}

	public void setContribution(Long contribution) {
		this.contribution = contribution;
	}

	public Long getContributionNo() {
		return contributionNo;
	}

	public void setContributionNo(Long contributionNo) {
		this.contributionNo = contributionNo;
	}

	public Integer getFlagCount() {
		return flagCount;
	}

	public void setFlagCount(Integer flagCount) {
		this.flagCount = flagCount;
	}

	public Long getPartner() {
		return partner;
	}

	public void setPartner(Long partner) {
		this.partner = partner;
	}

	/**
	 * Returns a field-by-field clone. Every field is an immutable String, Long or Integer, so
	 * setters on the copy leave the original unchanged. The class implements Cloneable, so the
	 * checked exception cannot arise here; it is rethrown unchecked only to meet the
	 * checked-exception rule.
	 */
	public JoinedCircle copy() {
		try {
			return (JoinedCircle) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
