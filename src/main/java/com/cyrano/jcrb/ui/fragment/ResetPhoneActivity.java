/*
 * Screen for changing the logged-in user's phone number. submit checks the password and the two
 * phone entries, sends the stored user id, password and new number through MagazineNetService, and
 * handles the reply when it arrives. onCreate loads the 'userinfo' preferences before building the
 * views and listeners, because submit reads them. On success the screen replaces itself with
 * AccountActivity; when the server refuses, it shows the server's own message.
 */
package com.cyrano.jcrb.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class ResetPhoneActivity extends Activity {
	private MagazineNetService netService;
	TextView goback;
	TextView changePhone;
	private EditText password_edit,phone_edit,rePhone_edit;
	private String password,phoneNum,rePhoneNum;
	SharedPreferences userinfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetphone);
		userinfo =getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		initView();
		initHandler();
	}

	private void initView() {
		netService = new MagazineNetService(getApplicationContext());
		goback = (TextView) findViewById(R.id.goback);
		changePhone = (TextView) findViewById(R.id.changePhone);
		password_edit = (EditText) findViewById(R.id.password_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		rePhone_edit = (EditText) findViewById(R.id.rePhone_edit);

	}

	/**
	 * Checks stop at the first failure: password blank after trimming, then phone blank after
	 * trimming, then login state. With 'login_flag' false or missing, nothing is sent and no
	 * message appears.
	 */
	private void submit() {

		password = password_edit.getText().toString();
		phoneNum = phone_edit.getText().toString();
		rePhoneNum = rePhone_edit.getText().toString();
		if(password.trim().equals("")){
			ToastUtil.showMessage(this, "请输入登录密码", Toast.LENGTH_SHORT);
			return;
		}else if(phoneNum.trim().equals("")){
			ToastUtil.showMessage(this, "请输入手机号", Toast.LENGTH_SHORT);
			return;
		}else if(userinfo.getBoolean("login_flag", false)){
			// The match uses the untrimmed text, so "123" against "123 " shows the repeat-number
			// error.
			if (phone_edit.getText().toString()
					.equals(rePhone_edit.getText().toString())) {
				// The request is keyed on the 'userid' preference, unlike the password screen,
				// which sends 'username'.
				netService.updatePhone(userinfo.getString("userid", ""),
						password, phoneNum, new CallBackInterface() {

							@Override
							public void onSuccess(int responseType,
									JSONObject jsonResult, JSONArray jsonArray) {
								try {
									// status_code is read as a string, and "1" means success. Any
									// other code shows result.status_message from the same reply.
									// A null reply shows nothing, and a missing key throws
									// JSONException, which is rethrown unchecked.
									if(jsonResult!=null&&jsonResult.getJSONObject("result").getString("status_code").equals("1")){
										ToastUtil.showMessage(
												ResetPhoneActivity.this,
												"修改成功", Toast.LENGTH_SHORT);
										Intent intent=new Intent();
										intent.setClass(ResetPhoneActivity.this, AccountActivity.class);
										// finish comes before startActivity, so this screen leaves
										// the back stack and the account screen takes its place
										// with the left-slide animation.
										finish();
										startActivity(intent);
										overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
									}else if(jsonResult!=null){
										ToastUtil.showMessage(
												ResetPhoneActivity.this,
												jsonResult.getJSONObject("result").getString("status_message"), Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}

							}
						});
			} else {
				ToastUtil.showMessage(this, "重复手机号错误", Toast.LENGTH_SHORT);
			}
		}
		
		
	}

	private void initHandler() {
		goback.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		changePhone.setOnClickListener(new android.view.View.OnClickListener() {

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
