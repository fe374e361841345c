/*
 * While started, listens for the menu broadcast (action "0") and ACTION_BACK_FROM_RIGHT. It
 * forwards their extras 500 ms later to onMenuChange and onBackFromRight, which do nothing here
 * and are meant to be overridden.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

public class MenuListenFragment extends GlobalFragment {

	protected BroadcastRec receiver;

	@Override
	public void onStart() {
		super.onStart();
		// 动态注册广播
		receiver = new BroadcastRec();
		// One receiver is registered under two filters, and the single unregisterReceiver call in
		// onStop removes both registrations. A new receiver is created on each start.
		getActivity().registerReceiver(receiver, new IntentFilter("0"));
		getActivity().registerReceiver(receiver, new IntentFilter("ACTION_BACK_FROM_RIGHT"));
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 当主界面中左侧菜单发生选择变化后将调用此函数
	 * 
	 * @param bundle
	 */
	public void onMenuChange(Bundle bundle){
		
	}; 

	/**
	 * 从右侧返回时调用此方法
	 * 
	 * @param bundle
	 */
	public void onBackFromRight(Bundle bundle) {

	}

	public class BroadcastRec extends BroadcastReceiver {

		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("0".equals(action)) {
				// The Handler is bound to the looper of the thread running onReceive, so the hook
				// runs there 500 ms after onReceive returns.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						onMenuChange(intent.getExtras());
					}
				}, 500);
			}

			if ("ACTION_BACK_FROM_RIGHT".equals(action)) {
				new Handler().postDelayed(new Runnable() {

					public void run() {
						onBackFromRight(intent.getExtras());
					}
				}, 500);
			}
		}

	}

}
