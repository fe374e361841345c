package com.cyrano.jcrb.check.bean;

/**
 * Answer of a device activation check or activation: only status_code is read.
 */
public class CheckResult {

	private int status_code;

	public int getStatus_code() {
		return status_code;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

}
