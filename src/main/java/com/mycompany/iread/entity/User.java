/*
 * Holds a main-city user row, read in full by CircleUserService.getMainCityUserList. username is
 * the key that updateMainCityContributionNo uses to write contributionNo back.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;

public class User implements Serializable {

	private String username;
	private Integer rank;
	private Integer sourceRank;
	private Long contribution;
	/**
	 * Kept as a column separate from contribution and written back by
	 * CircleUserService.updateMainCityContributionNo.
	 */
	private Long contributionNo;
	private Long partner;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public Long getPartner() {
		return partner;
	}

	public void setPartner(Long partner) {
		this.partner = partner;
	}
}
