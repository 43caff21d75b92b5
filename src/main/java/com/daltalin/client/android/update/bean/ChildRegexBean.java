/*
 * Data holder for one child-regex row. Rows arrive in a DisplayEngineBean and are stored through
 * ParserTableService.updateChildRegex.
 */
package com.daltalin.client.android.update.bean;

public class ChildRegexBean {

	private String idStr;
	private String regexPid;
	private String regexContent;

	public String getIdStr() {
		return idStr;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public String getRegexPid() {
		return regexPid;
	}

	public void setRegexPid(String regexPid) {
		this.regexPid = regexPid;
	}

	public String getRegexContent() {
		return regexContent;
	}

	public void setRegexContent(String regexContent) {
		this.regexContent = regexContent;
	}
}

