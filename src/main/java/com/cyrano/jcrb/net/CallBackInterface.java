package com.cyrano.jcrb.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for a finished network request, matched to the caller by request id.
 */
public interface CallBackInterface {
	/**
	 * 网络请求成功返回
	 * @param id 请求的ID
	 * @param object 返回的JSon结果或null
	 * @param ary 返回的Json结果或null
	 */
	public void onSuccess(int id, JSONObject object,JSONArray ary);
}
