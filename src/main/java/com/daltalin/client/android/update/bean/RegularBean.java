/*
 * Plain holder pairing a String id with an int ver.
 */
package com.daltalin.client.android.update.bean;

public class RegularBean {

	private String id;
	private int ver;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}
}

