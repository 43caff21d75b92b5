/*
 * Data holder for one instead-regular row; every field is a String. UpdateScanResourceTask passes
 * it whole to updateInsteadRegular, without the extra numeric argument the other row types get.
 */
package com.daltalin.client.android.update.bean;

public class InsteadRegularBean {

	private String idStr;
	private String regexGroupID;
	private String regexReplaceName;
	private String regexPid;

	public String getIdStr() {
		return idStr;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public String getRegexGroupID() {
		return regexGroupID;
	}

	public void setRegexGroupID(String regexGroupID) {
		this.regexGroupID = regexGroupID;
	}

	public String getRegexReplaceName() {
		return regexReplaceName;
	}

	public void setRegexReplaceName(String regexReplaceName) {
		this.regexReplaceName = regexReplaceName;
	}

	public String getRegexPid() {
		return regexPid;
	}

	public void setRegexPid(String regexPid) {
		this.regexPid = regexPid;
	}
}

