/*
 * Plain mutable holder for an app update record: a compel flag, a download address, a description
 * and a version number, each read and written through a matching getter and setter with no checks.
 */
package com.cyrano.jcrb.check.bean;

public class VersionInfo {

	private int is_compel; //0一般  1强制
	private String download_address;
	private String description;
	/**
	 * Held as a float, so a version given as 1.10 reads back equal to 1.1.
	 */
	private float version_num;

	public int getIs_compel() {
		return is_compel;
	}
	public void setIs_compel(int is_compel) {
		this.is_compel = is_compel;
	}
	public String getDownload_address() {
		return download_address;
	}
	public void setDownload_address(String download_address) {
		this.download_address = download_address;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public float getVersion_num() {
		return version_num;
	}
	public void setVersion_num(float version_num) {
		this.version_num = version_num;
	}
	
}
