/*
 * Settings screen with two controls: a checkbox mirrored to the WIFI_FLAG boolean in the
 * 'SETTING_PREFERNAME' preferences, and an icon that empties the CacheService cache. initView must
 * run before initHandler, because the listeners attach to the views and preferences that initView
 * loads.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

public class SettingActivity extends GlobalActivity  {
	private SharedPreferences settingInfo;

	private ImageView clearCach;
	private CheckBox wifisetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_setting);
		initView();
		initHandler();

	}

	private void initView() {
		// The audio downloads read WIFI_FLAG from this file, default false.
		settingInfo = getSharedPreferences("SETTING_PREFERNAME",
				Context.MODE_PRIVATE);
		clearCach = (ImageView) findViewById(R.id.clearCach);
		wifisetting = (CheckBox) findViewById(R.id.wifisetting);
		// The box is set before initHandler attaches its listener, so this initial setChecked
		// writes nothing back.
		if(settingInfo.getBoolean("WIFI_FLAG", false)){
			wifisetting.setChecked(true);
		}else{
			wifisetting.setChecked(false);
		}
	}

	private void initHandler() {
		wifisetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Each toggle saves the new state with commit, which writes synchronously.
					// Unchecking stores false rather than removing the key, so a missing key only
					// happens before the first toggle.
					settingInfo.edit().putBoolean("WIFI_FLAG", true).commit();
				}else{
					settingInfo.edit().putBoolean("WIFI_FLAG", false).commit();
				}
			}
		});
		clearCach.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the CacheService cache is cleared here. The personal tab's clear action
				// also deletes Constants.file.
				CacheService.getInstance(SettingActivity.this).deleteCache();
				ToastUtil.showMessage(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT);
			}
		});
	}

	
}
