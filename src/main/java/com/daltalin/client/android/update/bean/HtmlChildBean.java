/*
 * Data holder for one HTML child row (idStr, htmlPid and htmlPath). It is stored through
 * ParserTableService.updateHtmlChild during a resource update.
 */
package com.daltalin.client.android.update.bean;

public class HtmlChildBean {

	private String idStr;
	private String htmlPid;
	private String htmlPath;

	public String getIdStr() {
		return idStr;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public String getHtmlPid() {
		return htmlPid;
	}

	public void setHtmlPid(String htmlPid) {
		this.htmlPid = htmlPid;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
}

