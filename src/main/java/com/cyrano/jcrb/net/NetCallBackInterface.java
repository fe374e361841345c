/*
 * Lets a network request hand its parsed JSON reply back to the caller.
 */
package com.cyrano.jcrb.net;

import org.json.JSONObject;

public interface NetCallBackInterface {
	public void onSuccess(JSONObject jsonResult);
}
