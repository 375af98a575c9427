/*
 * Carries a list of JoinedCircle entries as a serializable event payload. Each entry must itself
 * be serializable, which JoinedCircle is.
 */
package com.mycompany.iread.event;

import com.mycompany.iread.entity.JoinedCircle;

import java.io.Serializable;
import java.util.List;

public class UserUpgradeEvent implements Serializable {

	private List<JoinedCircle> jcList;

	public List<JoinedCircle> getJcList() {
		return jcList;
	}

	public void setJcList(List<JoinedCircle> jcList) {
		this.jcList = jcList;
	}
}
