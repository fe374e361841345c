/*
 * Screen for activating a card by its number and password. onCreate opens the "userinfo"
 * preferences, then binds views and creates the network service in initView, and wires the back
 * and submit buttons in initHandler. Pressing submit runs submit, which checks both inputs and
 * then, only for a logged-in user, sends the stored userid and password with the card details. A
 * reply with a status_code or state_code of "1" shows its message and closes the screen; any other
 * reply with a result only shows its message.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：激活中邮卡页面
 * @文件名:   ActiviteZyCardActivity.java
 * @包含类:   ActiviteZyCardActivity
 */
public class ActiviteZyCardActivity extends GlobalActivity {

	//中邮卡号
	private String card_num;
	//中邮卡密码
	private String card_password;
	//返回按钮
	TextView goback;
	//提交按钮
	TextView changePhone;
	//网络请求服务
	private MagazineNetService netService;
	//根据key存取数据
	SharedPreferences userinfo;
	//输入框
	private EditText zycard_edit,zycard_password_edit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitezycard);
		userinfo = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		initView();
		initHandler();
	}

	/**
	 * @功能描述：初始化页面
	 */
	private void initView() {
		netService = new MagazineNetService(getApplicationContext());
		goback = (TextView)findViewById(R.id.goback);
		changePhone = (TextView)findViewById(R.id.changePhone);
		zycard_edit = (EditText)findViewById(R.id.zycard_edit);
		zycard_password_edit = (EditText)findViewById(R.id.zycard_password_edit);
	}
	
	/**
	 * @功能描述：激活中邮卡
	 */
	private void submit(){
		// Values are read at click time; text made only of spaces counts as empty in the trim
		// checks, but the untrimmed text is what gets sent.
		card_num = zycard_edit.getText().toString();
		card_password = zycard_password_edit.getText().toString();
		if (card_num.trim().equals("")) {
			ToastUtil.showMessage(ActiviteZyCardActivity.this, "请输入中邮卡号", Toast.LENGTH_SHORT);
		}else if(card_password.trim().equals("")){
			ToastUtil.showMessage(ActiviteZyCardActivity.this, "请输入中邮卡密码", Toast.LENGTH_SHORT);
		}else if(userinfo.getBoolean("login_flag", false)){
			netService.activiteZyCard(userinfo.getString("userid", ""),userinfo.getString("pass", ""), card_num,
					card_password, new CallBackInterface() {
						@Override
						public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) {
							try {
								// The branches are tried in order, status_code first and then
								// state_code, so a reply carrying both is handled by the first.
								// For example, a result {status_code:"1", status_message:"ok"}
								// shows "ok" and finishes the activity.
								if (jsonResult !=  null &&jsonResult.has("result") && jsonResult.getJSONObject("result").has("status_code") && jsonResult.getJSONObject("result").getString("status_code").equals("1")){
									// status_message takes priority over state_message; if neither
									// exists, the screen still closes without a message.
									if (jsonResult.getJSONObject("result").has("status_message")) {
										ToastUtil.showMessage(ActiviteZyCardActivity.this, jsonResult.getJSONObject("result").getString("status_message"), Toast.LENGTH_SHORT);
									}else if(jsonResult.getJSONObject("result").has("state_message")){
										ToastUtil.showMessage(ActiviteZyCardActivity.this, jsonResult.getJSONObject("result").getString("state_message"), Toast.LENGTH_SHORT);
									}
									ActiviteZyCardActivity.this.finish();
									overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
								}else if (jsonResult !=  null &&jsonResult.has("result") && jsonResult.getJSONObject("result").has("state_code") && jsonResult.getJSONObject("result").getString("state_code").equals("1")){
									if (jsonResult.getJSONObject("result").has("status_message")) {
										ToastUtil.showMessage(ActiviteZyCardActivity.this, jsonResult.getJSONObject("result").getString("status_message"), Toast.LENGTH_SHORT);
									}else if(jsonResult.getJSONObject("result").has("state_message")){
										ToastUtil.showMessage(ActiviteZyCardActivity.this, jsonResult.getJSONObject("result").getString("state_message"), Toast.LENGTH_SHORT);
									}
									ActiviteZyCardActivity.this.finish();
									overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
								}else if (jsonResult != null && jsonResult.has("result")){
									if (jsonResult.getJSONObject("result").has("status_message")) {
										ToastUtil.showMessage(ActiviteZyCardActivity.this, jsonResult.getJSONObject("result").getString("status_message"), Toast.LENGTH_SHORT);
									}else if(jsonResult.getJSONObject("result").has("state_message")){
										ToastUtil.showMessage(ActiviteZyCardActivity.this, jsonResult.getJSONObject("result").getString("state_message"), Toast.LENGTH_SHORT);
									}
								}else if(jsonResult != null){
									ToastUtil.showMessage(ActiviteZyCardActivity.this, "服务器没有返回数据", Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								// Malformed JSON, such as a result that is not an object, is
								// rethrown unchecked and is not caught anywhere in this screen.
								throw new RuntimeException(e);
							}
						}
					});
		}
	}
	
	
	/**
	 * @功能描述：给界面上的按钮设置监听事件
	 */
	private void initHandler() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both this back button and the system back key slide the screen out to the right.
				ActiviteZyCardActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		changePhone.setOnClickListener(new View.OnClickListener() {
			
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
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	
}
