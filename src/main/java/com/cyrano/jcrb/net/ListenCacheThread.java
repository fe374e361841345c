/*
 * Adds nothing to NewsCacheThread: the constructor passes every argument through unchanged, so its
 * behaviour is that class's behaviour.
 */
package com.cyrano.jcrb.net;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The audio service's cache refresh: the same work as NewsCacheThread.
 */
public class ListenCacheThread extends NewsCacheThread {

	public ListenCacheThread(Context context, String url, List<NameValuePair> params, int requestType, int responseType,
			String key, NetCallBackInterface callBack, Handler handler) {
		super(context, url, params, requestType, responseType, key, callBack, handler);
	}
}
