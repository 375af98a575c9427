/*
 * Carries one article row, mapped by column name through BeanPropertyRowMapper in
 * ActivityService.getBestContentAward. There, articles come back ordered by score from highest
 * down and cut at the quota. Every member is a private field with a plain getter and setter, so
 * the object does no checking of its own. Fields whose column is absent from a query result stay
 * null.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.util.Date;

public class Article implements Serializable {

	/**
	 * Primary key. ActivityService tests this id column against circle_article when a circle
	 * filter applies, so an article with no circle_article row is only found when the circle is 0
	 * or null.
	 */
	private Long id;
	private String title;
	private String body;
	private String brief;
	private String image;
	private String author;
	private Long partner;
	/**
	 * Ranking value: getBestContentAward sorts by the score column descending, so with quota 3 the
	 * three highest scores in the window are returned and ties fall in whatever order the database
	 * gives.
	 */
	private Double score;
	/**
	 * Compared against a half-open window, start inclusive and end exclusive, by the content award
	 * and article count queries. For example, an article created at exactly endTime is left out of
	 * that window and counted in the next one.
	 */
	private Date createdTime;
	private Date lastModified;
	private String tag;
	private Integer readCoinCount;
	private Integer fromQk;
	private Long fromArticleId;
	private String fromAuthor;
	private String fromAuthorCompany;
	private String fromUrl;
	private String fromSource;
	private String fromQkName;
	private String fromSpNum;
	private String fromQkCoder;
	private String fromCity;
	/**
	 * Array of circle ids. The getter returns and the setter stores the same array reference, so
	 * changing an element after either call is seen through both the caller's array and this
	 * object.
	 */
	private Long[] circleList;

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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Long getPartner() {
		return partner;
	}

	public void setPartner(Long partner) {
		this.partner = partner;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Integer getReadCoinCount() {
		return readCoinCount;
	}

	public void setReadCoinCount(Integer readCoinCount) {
		this.readCoinCount = readCoinCount;
	}

	public Integer getFromQk() {
		return fromQk;
	}

	public void setFromQk(Integer fromQk) {
		this.fromQk = fromQk;
	}

	public Long getFromArticleId() {
		return fromArticleId;
	}

	public void setFromArticleId(Long fromArticleId) {
		this.fromArticleId = fromArticleId;
	}

	public String getFromAuthor() {
		return fromAuthor;
	}

	public void setFromAuthor(String fromAuthor) {
		this.fromAuthor = fromAuthor;
	}

	public String getFromAuthorCompany() {
		return fromAuthorCompany;
	}

	public void setFromAuthorCompany(String fromAuthorCompany) {
		this.fromAuthorCompany = fromAuthorCompany;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}

	public String getFromSource() {
		return fromSource;
	}

	public void setFromSource(String fromSource) {
		this.fromSource = fromSource;
	}

	public String getFromQkName() {
		return fromQkName;
	}

	public void setFromQkName(String fromQkName) {
		this.fromQkName = fromQkName;
	}

	public String getFromSpNum() {
		return fromSpNum;
	}

	public void setFromSpNum(String fromSpNum) {
		this.fromSpNum = fromSpNum;
	}

	public String getFromQkCoder() {
		return fromQkCoder;
	}

	public void setFromQkCoder(String fromQkCoder) {
		this.fromQkCoder = fromQkCoder;
	}

	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public Long[] getCircleList() {
		return circleList;
	}

	public void setCircleList(Long[] circleList) {
		this.circleList = circleList;
	}
}
