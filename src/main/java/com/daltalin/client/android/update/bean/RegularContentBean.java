/*
 * Data holder for one code-type row of the parse library. It carries a regex, display names, HTML
 * content or address, ordering values and sharing text. ChangeActivity2 reads only regex and
 * type_ch: the first row in Globals.regularContentList whose regex matches a whole scan result
 * supplies the page title. Rows arrive in DisplayEngineBean and are stored by
 * UpdateScanResourceTask.
 */
package com.daltalin.client.android.update.bean;

public class RegularContentBean {

	private String idStr;
	/**
	 * Must match the entire scan result, not just part of it. A null value makes ChangeActivity2
	 * skip the row, and the pattern is compiled afresh on each lookup.
	 */
	private String regex;
	private String ifHasChildRegex;
	private String htmlContent;
	private String type_en;
	/**
	 * Returned by ChangeActivity2.getCodeType as the code type when regex matches.
	 */
	private String type_ch;
	private int version;
	private String summary;
	private String htmlURL;
	private int order;
	private String codetype;
	private int soreNumber;
	private String shareText;
	private String scanShare;

	public String getIdStr() {
		return idStr;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getIfHasChildRegex() {
		return ifHasChildRegex;
	}

	public void setIfHasChildRegex(String ifHasChildRegex) {
		this.ifHasChildRegex = ifHasChildRegex;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public String getType_en() {
		return type_en;
	}

	public void setType_en(String type_en) {
		this.type_en = type_en;
	}

	public String getType_ch() {
		return type_ch;
	}

	public void setType_ch(String type_ch) {
		this.type_ch = type_ch;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getHtmlURL() {
		return htmlURL;
	}

	public void setHtmlURL(String htmlURL) {
		this.htmlURL = htmlURL;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getCodetype() {
		return codetype;
	}

	public void setCodetype(String codetype) {
		this.codetype = codetype;
	}

	public int getSoreNumber() {
		return soreNumber;
	}

	public void setSoreNumber(int soreNumber) {
		this.soreNumber = soreNumber;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getScanShare() {
		return scanShare;
	}

	public void setScanShare(String scanShare) {
		this.scanShare = scanShare;
	}
}

