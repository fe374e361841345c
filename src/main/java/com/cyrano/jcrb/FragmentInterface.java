/*
 * Declares one onBackPressed callback through which implementing types receive the back-key event.
 */
package com.cyrano.jcrb;

public interface FragmentInterface {
	public void onBackPressed();
}
