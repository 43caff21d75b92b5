/*
 * Wraps the list of resource entries; the list is held as given and is null until set.
 */
package com.daltalin.client.android.update.bean;

import java.util.List;

public class ResourceBean {

	private List<ResBean> baseResList;

	public List<ResBean> getBaseResList() {
		return baseResList;
	}

	public void setBaseResList(List<ResBean> baseResList) {
		this.baseResList = baseResList;
	}
}

