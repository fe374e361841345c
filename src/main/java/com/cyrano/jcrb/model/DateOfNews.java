/*
 * Holds one date string as it arrives; nothing here parses or checks its format.
 */
package com.cyrano.jcrb.model;

/**
 * One newspaper publishing date, e.g. "2013-08-28".
 */
public class DateOfNews {

	private String pub_date;

	public String getPub_date() {
		return pub_date;
	}

	public void setPub_date(String pub_date) {
		this.pub_date = pub_date;
	}

}
