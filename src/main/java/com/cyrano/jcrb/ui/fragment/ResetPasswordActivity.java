/*
 * Screen for changing the logged-in user's password. submit validates the three fields, sends the
 * stored username with the old and new passwords through MagazineNetService, and reacts to the
 * reply when it arrives. onCreate loads the 'userinfo' preferences before initView and
 * initHandler, because the submit button depends on both. Leaving by the back arrow or by the back
 * key plays the same slide-out animation.
 */
package com.cyrano.jcrb.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity {
	private MagazineNetService netService;
	TextView goback;
	TextView changePassword;
	private EditText oldpassword_edit,newpassword_edit,repassword_edit;
	/**
	 * Captured from the fields on each submit; the request sends password and newpassword.
	 */
	private String password,newpassword,repassword;
	SharedPreferences userinfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		userinfo =getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		initView();
		initHandler();
	}

	private void initView() {
		netService = new MagazineNetService(getApplicationContext());
		goback = (TextView) findViewById(R.id.goback);
		changePassword = (TextView) findViewById(R.id.changePassword);
		oldpassword_edit = (EditText) findViewById(R.id.oldpassword_edit);
		newpassword_edit = (EditText) findViewById(R.id.newpassword_edit);
		repassword_edit = (EditText) findViewById(R.id.repassword_edit);

	}

	/**
	 * Checks run in order and stop at the first failure: old password blank after trimming, then
	 * new password blank after trimming, then login state. When 'login_flag' is false or missing,
	 * nothing is sent and no message appears.
	 */
	private void submit() {

		password = oldpassword_edit.getText().toString();
		newpassword = newpassword_edit.getText().toString();
		repassword = repassword_edit.getText().toString();
		if(password.trim().equals("")){
			ToastUtil.showMessage(this, "请输入原始密码", Toast.LENGTH_SHORT);
			return;
		}else if(newpassword.trim().equals("")){
			ToastUtil.showMessage(this, "请输入新密码", Toast.LENGTH_SHORT);
			return;
		}else if(userinfo.getBoolean("login_flag", false)){
			// The match uses the untrimmed text, so "abc" and "abc " count as different and show
			// the repeat-password error.
			if (newpassword_edit.getText().toString()
					.equals(repassword_edit.getText().toString())) {
				netService.updatePassword(userinfo.getString("username", ""),
						password, newpassword, new CallBackInterface() {

							@Override
							public void onSuccess(int responseType,
									JSONObject jsonResult, JSONArray jsonArray) {
								try {
									// Success needs result.success to be the string "true"; any
									// other value in a non-null reply is reported as a wrong
									// password. A null reply shows nothing, and a missing key
									// raises JSONException, which is rethrown unchecked.
									if(jsonResult!=null&&jsonResult.getJSONObject("result").getString("success").equals("true")){
										ToastUtil.showMessage(
												ResetPasswordActivity.this,
												"修改成功", Toast.LENGTH_SHORT);
										// The screen closes only on success, so a failed attempt
										// leaves the typed fields in place.
										finish();
									}else if(jsonResult!=null){
										ToastUtil.showMessage(
												ResetPasswordActivity.this,
												"密码错误", Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}

							}
						});
			} else {
				ToastUtil.showMessage(this, "重复密码错误", Toast.LENGTH_SHORT);
			}
		}
		
		
	}

	private void initHandler() {
		goback.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Runs right after finish so the exit uses the left slide instead of the default
				// transition; onBackPressed does the same for the back key.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		changePassword.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	protected void onPause() {
		super.onPause();
	};

	protected void onResume() {
		super.onResume();
	};

}
