package com.cyrano.jcrb.listen.model;

/**
 * Size and progress of one download, handed to the downloader's callback.
 */
public class LoadInfo {

	private int fileSize;
	private int complete;
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

}
