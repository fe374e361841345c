package com.cyrano.jcrb.util;

/**
 * The current newspaper issue shown on the home page.
 */
public class NewsIdandName {
	public static String item_id;
	public static String item_name;
}
