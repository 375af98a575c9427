/*
 * Holds one contribution record. ActivityService.saveContributionHistory batches these into
 * contribution_history, and getBestContributionAward later sums the contribution column per user
 * within a time window.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;

public class ContributionHistory implements Serializable {

	private String user;
	private Long circle;
	private Long contribution;
	/**
	 * Bound as given into contribution_time, which the award query compares against string bounds.
	 */
	private String strContributionTime;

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

	public Long getContribution() {
		return contribution;
	}

	public void setContribution(Long contribution) {
		this.contribution = contribution;
	}

	public String getStrContributionTime() {
		return strContributionTime;
	}

	public void setStrContributionTime(String strContributionTime) {
		this.strContributionTime = strContributionTime;
	}
}
