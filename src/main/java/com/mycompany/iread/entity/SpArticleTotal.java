/*
 * Holds an added-article count with its creation time and partner. addCount is an Integer, the
 * same width as the int that ActivityService's article count queries return.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.util.Date;

public class SpArticleTotal implements Serializable {

	private Integer addCount;
	private Date createTime;
	private Long partner;

	public Integer getAddCount() {
		return addCount;
	}

	public void setAddCount(Integer addCount) {
		this.addCount = addCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Long getPartner() {
		return partner;
	}

	public void setPartner(Long partner) {
		this.partner = partner;
	}
}
