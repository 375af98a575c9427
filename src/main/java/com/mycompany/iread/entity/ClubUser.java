/*
 * Holds a club_user row read by ClubService. The table's is_expired and is_notice flags are
 * queried and set by ClubService but have no field here, so the row mapper skips them.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;
import java.util.Date;

public class ClubUser implements Serializable {

	private Long circle;
	private String user;
	private Date expireTime;

	public Long getCircle() {
		return circle;
	}

	public void setCircle(Long circle) {
		this.circle = circle;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}
}
