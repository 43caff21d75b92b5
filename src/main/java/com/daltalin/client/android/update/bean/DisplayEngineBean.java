/*
 * Update payload for scan resources: four lists of table rows plus a resource bundle.
 * UpdateScanResourceTask stores every row of each list and downloads each base resource in res.
 * Any list, or res itself, may be null, and that task treats a null as empty.
 */
package com.daltalin.client.android.update.bean;

import java.util.List;

public class DisplayEngineBean {

	private List<ChildRegexBean> childRegexList;
	private List<HtmlChildBean> htmlChildList;
	private List<InsteadRegularBean> insteadRegularList;
	private List<RegularContentBean> regularContentList;
	/**
	 * UpdateScanResourceTask reads only the base resource list from this bundle.
	 */
	private ResourceBean res;

	public List<ChildRegexBean> getChildRegexList() {
		return childRegexList;
	}

	public void setChildRegexList(List<ChildRegexBean> childRegexList) {
		this.childRegexList = childRegexList;
	}

	public List<HtmlChildBean> getHtmlChildList() {
		return htmlChildList;
	}

	public void setHtmlChildList(List<HtmlChildBean> htmlChildList) {
		this.htmlChildList = htmlChildList;
	}

	public List<InsteadRegularBean> getInsteadRegularList() {
		return insteadRegularList;
	}

	public void setInsteadRegularList(List<InsteadRegularBean> insteadRegularList) {
		this.insteadRegularList = insteadRegularList;
	}

	public List<RegularContentBean> getRegularContentList() {
		return regularContentList;
	}

	public void setRegularContentList(List<RegularContentBean> regularContentList) {
		this.regularContentList = regularContentList;
	}

	public ResourceBean getRes() {
		return res;
	}

	public void setRes(ResourceBean res) {
		this.res = res;
	}
}

