/*
 * Carries a list of circle ids as a serializable event payload. The list is stored by reference,
 * not copied.
 */
package com.mycompany.iread.event;

import java.io.Serializable;
import java.util.List;

public class UserRankEvent implements Serializable {

	private List<Long> cirleIdList;

	public List<Long> getCirleIdList() {
		return cirleIdList;
	}

	public void setCirleIdList(List<Long> cirleIdList) {
		this.cirleIdList = cirleIdList;
	}
}
