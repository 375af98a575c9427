/*
 * Pairs a contribution value in a circle with a count of people.
 * CircleUserService.batchSaveContributionNo replaces the stored count, while
 * ContributionService.updateContributionNo adds peopleNumber to it.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;

public class ContributionNo implements Serializable {

	private Long circle;
	private Long contribution;
	private Long peopleNumber;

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

	public Long getPeopleNumber() {
		return peopleNumber;
	}

	public void setPeopleNumber(Long peopleNumber) {
		this.peopleNumber = peopleNumber;
	}
}
