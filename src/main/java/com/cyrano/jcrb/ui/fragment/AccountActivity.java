/*
 * Account screen that shows the signed-in user's name and email with counts from the server, and
 * opens the phone, password and card screens. onCreate opens the "userinfo" preferences, then
 * inflates the layout, binds views in initView, requests server data in initData and attaches
 * click listeners in initHandler. initView must run before the other two, because both use the
 * view fields it fills. Name and email always come from the local preferences, while the counts
 * come from the server reply.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrano.zgzyyb.R;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.GlobalActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends GlobalActivity{
	private LinearLayout change_password_layout;
	private LinearLayout change_phone_layout;
	private LinearLayout change_account_layout;
	private TextView username;
	private TextView email;
	private TextView share_count;
	private TextView blance_count;
	private TextView comment;
	/**
	 * Local store read for userid, username and email; it is opened in onCreate before any other
	 * step uses it.
	 */
	private SharedPreferences userinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userinfo = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_account);
		initView();
		initData();
		initHandler();
	}

	
	private void initData() {
		// Sends the stored userid, or an empty string if none is stored, and fills the text views
		// when the reply arrives.
		new MagazineNetService(AccountActivity.this).getUserInfo(userinfo.getString("userid", ""), new CallBackInterface() {
			
			@Override
			public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) {
				try {
					// A null reply leaves every text view as it was.
					if (jsonResult != null ) {
						if (jsonResult.has("result")) {
							username.setText(userinfo.getString("username", ""));
							email.setText(userinfo.getString("email", ""));
							// Each getString throws JSONException if its key is missing from the
							// result object, and the catch below rethrows that as an unchecked
							// RuntimeException.
							share_count.setText(jsonResult.getJSONObject("result").getString("share_count"));
							blance_count.setText(jsonResult.getJSONObject("result").getString("mobile"));
							comment.setText(jsonResult.getJSONObject("result").getString("comment_count"));
						}else {
							// With no result key, the share and comment views show 0 and the
							// blance_count view is left as it was.
							username.setText(userinfo.getString("username", ""));
							email.setText(userinfo.getString("email", ""));
							share_count.setText("0");
							comment.setText("0");
						}
					}
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				
			}
		});
		
	}


	private void initView() {
		change_password_layout = (LinearLayout)findViewById(com.cyrano.zgzyyb.R.id.change_password_layout);
		change_phone_layout = (LinearLayout)findViewById(com.cyrano.zgzyyb.R.id.change_phone_layout);
		change_account_layout = (LinearLayout)findViewById(com.cyrano.zgzyyb.R.id.relative_active);
		username = (TextView)findViewById(com.cyrano.zgzyyb.R.id.username);
		email = (TextView)findViewById(com.cyrano.zgzyyb.R.id.email);
		share_count = (TextView)findViewById(com.cyrano.zgzyyb.R.id.share_count);
		blance_count = (TextView)findViewById(com.cyrano.zgzyyb.R.id.blance_count);
		comment = (TextView)findViewById(com.cyrano.zgzyyb.R.id.comment_count);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides this screen out to the right as it closes; the call follows super so it applies
		// to the closing transition.
		overridePendingTransition(com.cyrano.zgzyyb.R.anim.in_from_left,com.cyrano.zgzyyb.R.anim.out_to_right);
	}
	
	private void initHandler() {
		// All three rows open their target screen with the same right-to-left slide animation.
		change_phone_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, ResetPhoneActivity.class);
				AccountActivity.this.startActivity(intent);
				overridePendingTransition(com.cyrano.zgzyyb.R.anim.in_from_right,com.cyrano.zgzyyb.R.anim.out_to_left);
			}
		});
		
		change_password_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, ResetPasswordActivity.class);
				AccountActivity.this.startActivity(intent);
				overridePendingTransition(com.cyrano.zgzyyb.R.anim.in_from_right,com.cyrano.zgzyyb.R.anim.out_to_left);
			}
		});		
		
		change_account_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, ActiviteZyCardActivity.class);
				AccountActivity.this.startActivity(intent);
				overridePendingTransition(com.cyrano.zgzyyb.R.anim.in_from_right,com.cyrano.zgzyyb.R.anim.out_to_left);
			}
		});
	}
}
