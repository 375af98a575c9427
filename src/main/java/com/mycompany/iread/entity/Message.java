/*
 * Plain serializable bean for a message addressed to a receiver and typed by the MessageType enum.
 * Every field is a wrapper or reference and starts null.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {

	/**
	 * Status value named as unread. status is an Integer, so a new Message holds null, not this
	 * constant, until it is set.
	 */
	public static final int STATUS_UNREAD = 0;

	private String contentTitle;
	private String content;
	private String brief;
	private Date createTime;
	/**
	 * The object is Serializable and this field is an enum, so Java serialization writes the
	 * constant's name. Renaming a MessageType constant therefore breaks reading of objects
	 * serialized earlier.
	 */
	private MessageType messageType;
	private String receiver;
	private Integer status;
	private Long partner;

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getPartner() {
		return partner;
	}

	public void setPartner(Long partner) {
		this.partner = partner;
	}
}
