/*
 * Holds one link between an article and a circle with a score and rank. ActivityService's circle
 * filter tests membership through the circle_article table's article and circle columns.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;

public class CircleArticle implements Serializable {

	private Long article;
	private Long circle;
	private Double score;
	private Integer rank;

	public Long getArticle() {
		return article;
	}

	public void setArticle(Long article) {
		this.article = article;
	}

	public Long getCircle() {
		return circle;
	}

	public void setCircle(Long circle) {
		this.circle = circle;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}
}
