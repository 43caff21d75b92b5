/*
 * Plain holder for one display resource entry, filled and read through its setters and getters
 * with no checks. Its fields match the columns of the displayresource table in ParserTableDB
 * except platform, which it lacks. version stays 0 and every String field stays null until it is
 * set.
 */
package com.daltalin.client.android.update.bean;

public class ResBean {

	private String id;
	private int version;
	private String baseurl;
	/**
	 * Path of the resource under baseurl. In the update dialog test, img/a.png under the backend
	 * address is fetched from /img/a.png.
	 */
	private String res_url;
	private String type;
	private String filename;
	private String pid;
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getBaseurl() {
		return baseurl;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}

	public String getRes_url() {
		return res_url;
	}

	public void setRes_url(String res_url) {
		this.res_url = res_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}

