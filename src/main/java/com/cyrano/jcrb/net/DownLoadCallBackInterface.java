/*
 * Single-method callback that receives a LoadInfo; Downloader's init task calls it with its
 * result.
 */
package com.cyrano.jcrb.net;

import com.cyrano.jcrb.listen.model.LoadInfo;

public interface DownLoadCallBackInterface {
	public void onSuccess(LoadInfo loadInfo);
}
