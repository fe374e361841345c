/*
 * Single-method callback that receives a Storytelling when an operation succeeds.
 */
package com.cyrano.jcrb.net;

import com.cyrano.jcrb.listen.model.Storytelling;

public interface DownLoadAllCallBackInterface {
	public void onSuccess(Storytelling storytelling);
}
