/*
 * One ad's image URL and display time. It is Serializable with a fixed serialVersionUID.
 */
package com.cyrano.jcrb.model;

import java.io.Serializable;

/**
 * One loading-page ad. stay_time is in seconds, as text.
 */
public class AdResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ad_url;
	/**
	 * stay_time is text, so it must be parsed before timing, e.g. "3" for three seconds.
	 */
	private String stay_time;

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getStay_time() {
		return stay_time;
	}

	public void setStay_time(String stay_time) {
		this.stay_time = stay_time;
	}

}
