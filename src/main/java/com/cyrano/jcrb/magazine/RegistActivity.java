/*
 * Registration screen that validates the username, email and password fields locally, then submits
 * them through the magazine network service. A tap on the register view runs regist(). It checks
 * the agreement box, empty fields, the username pattern, the byte-weighted username length, the
 * email pattern and the password match, and stops with a toast at the first failure. On a
 * successful reply the returned user is parsed with Gson and written into the "userinfo"
 * preferences with a login flag, and the main activity opens on its account tab. Tapping the
 * underlined agreement text opens the agreement screen. initView must run before initHandler,
 * because the handler attaches to a view that initView looks up.
 */
package com.cyrano.jcrb.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.model.User;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends GlobalActivity
{
	
	private EditText username_edit;
	private EditText email_edit;
	private EditText password_edit;
	private EditText repassword_edit;
	private TextView redirect_text;
	private CheckBox registinfo_check;
	
	
    /**
     * Private preferences file opened by name; the success callback writes the signed-in user's
     * details here.
     */
    SharedPreferences userinfo;
	/**
	 * Inputs are captured on each regist() call and kept as fields, so the asynchronous success
	 * callback can read the password when it stores the account.
	 */
	String username;
	String password;
	String email;
	String repassword;
	
	private MagazineNetService netService;
	
	TextView regist;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	
		setContentView(R.layout.activity_regist);

		initView();
		initHandler();
	}
	private void initView(){
    	userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    	netService = new MagazineNetService(getApplicationContext());
		regist = (TextView)findViewById(R.id.regist);
		username_edit = (EditText)findViewById(R.id.username_edit);
		email_edit = (EditText)findViewById(R.id.email_edit);
		password_edit = (EditText)findViewById(R.id.password_edit);
		repassword_edit = (EditText)findViewById(R.id.repassword_edit);
		redirect_text = (TextView)findViewById(R.id.redirect_text);
		registinfo_check = (CheckBox)findViewById(R.id.registinfo_check);
		
		// The agreement box starts checked, so registration is allowed unless the user unchecks
		// it.
		registinfo_check.setChecked(true);
		// Html.fromHtml renders the underline tag so the agreement text looks like a link.
		redirect_text.setText(Html.fromHtml("<u>用户注册协议</u>"));
		redirect_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent =new Intent(RegistActivity.this,
						RegistTextActivity.class);
				RegistActivity.this.startActivity(intent);
			}
		});

	}
	/**
	 * 按字节校验字符串长度
	 */
	public boolean validateStrByLength(String strParameter, int limitLength, boolean type)  
	    {  
	        // Returns true when the weighted length is at most limitLength (type true) or at least
	        // limitLength (type false). Empty input weighs 0, so it passes any upper bound and
	        // fails any positive lower bound.
	        boolean isSuccess = false;  
	        //记录字符串中字节长度，一个中文两个字节  
	        int weightedLength = 0;  
	        // getBytes() uses the platform default charset, so the weights below depend on that
	        // encoding's byte layout.
	        byte[] b = strParameter .getBytes();  
	        for (int i = 0; i < b.length; i++)  
	        {  
	            // A non-negative byte counts 1. A negative byte counts 2, and the extra i++ skips
	            // the following byte so the pair is counted once. For "abc" the total is 3.
	            if (b[i] >= 0)  
	            {  
	                weightedLength = weightedLength + 1;  
	            }  
	            else  
	            {  
	                weightedLength = weightedLength + 2;  
	                i++;  
	            }  
	        }  
	        if(type){
	            if (weightedLength <= limitLength)  
	            {  
	                isSuccess = true;  
	            }  
	        }else {
	            if (weightedLength >= limitLength)  
	            {  
	                isSuccess = true;  
	            }  
	        }
	        
	        return isSuccess;  
	    }  

	/**
	 * Validates in a fixed order and shows a toast for the first rule that fails. The network
	 * request is sent only when every check passes, so each click yields at most one message or
	 * one request.
	 */
	private void regist(){
		username = username_edit.getText().toString();
		password = password_edit.getText().toString();
		email = email_edit.getText().toString();
		repassword = repassword_edit.getText().toString();
        
        if(!registinfo_check.isChecked()){
        	ToastUtil.showMessage(RegistActivity.this, "您没有同意用户注册协议", Toast.LENGTH_SHORT);
        }else
		if(username.trim().equals("")){
			ToastUtil.showMessage(RegistActivity.this, "请输入用户名", Toast.LENGTH_SHORT);
		}else
		if(email.trim().equals("")){
			ToastUtil.showMessage(RegistActivity.this, "请输入邮箱", Toast.LENGTH_SHORT);
		}else
		if(password.trim().equals("")){
			ToastUtil.showMessage(RegistActivity.this, "请输入密码", Toast.LENGTH_SHORT);
		}else
		{   
		    //用户名
			String username_check = "^\\w+$";
		    // matches() requires the whole username to consist of \w word characters, so a space
		    // or symbol anywhere rejects it.
		    Pattern regex_username = Pattern.compile(username_check);
		    Matcher matcher_username = regex_username.matcher(username);
		    boolean isMatched_username = matcher_username.matches();
		    if(!isMatched_username){
		    	ToastUtil.showMessage(RegistActivity.this, "请输入正确的用户名（汉字、字母、数字）", Toast.LENGTH_SHORT);
		    }
		    else{
				try
				{
					new String(username.getBytes("gb2312"), "iso-8859-1" );
				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
		    	// The upper bound is checked first, then the lower bound. With a weight of 1 per
		    	// ASCII character, "abcd" weighs 4 and fails the at-least-5 test, while a
		    	// 21-letter name fails the at-most-20 test.
		    	if(!validateStrByLength(username, 20, true)){
		    		ToastUtil.showMessage(RegistActivity.this, "用户名长度不能超过20个字符", Toast.LENGTH_SHORT);
		    	}else if(!validateStrByLength(username, 5, false)){
		    		ToastUtil.showMessage(RegistActivity.this, "用户名长度不能少于5个字符", Toast.LENGTH_SHORT);
		    	}else
			    {
			    //邮箱
			    String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			    Pattern regex = Pattern.compile(check);
			    Matcher matcher = regex.matcher(email);
			    boolean isMatched = matcher.matches();
			    if(!isMatched){
			    	ToastUtil.showMessage(RegistActivity.this, "请输入正确邮箱地址", Toast.LENGTH_SHORT);
			    }
			    else if(repassword.equals(password)){
			    	netService.userRegister(username, password, email, new CallBackInterface() {
						
						@Override
						public void onSuccess(int responseType, JSONObject jsonResult,
								JSONArray jsonArray)
						{
							try
							{
								// Registration counts as successful whenever "result" is present
								// and its "success" value is anything other than the string
								// "false". A reply without "result", a "result" that is not an
								// object, or one without "success" or "error" throws
								// JSONException, which ends in the failure toast below.
								if (jsonResult != null
										&& jsonResult.has("result") &&!jsonResult.getJSONObject("result").getString("success").equals("false") )
								{
									// The same "result" object that was checked above is
									// deserialized into a User.
									Gson gson = new GsonBuilder()
											.disableHtmlEscaping().create();
									User user = gson.fromJson(
											jsonResult.getString("result"),
											User.class);
									
									//提交账户信息到本地
									Intent intent = new Intent();
									// commit() writes synchronously, so the stored values and
									// login_flag are on disk before the next activity is launched.
									userinfo.edit().putString("userid", user.getUser_id())
									        .putString("login_time", user.getLogin_time())
									        .putString("username", user.getUser_name())
									        .putString("email", user.getEmail())
								        .putString("pass", password)
									        .putBoolean("login_flag", true).commit();
									// The "tab" extra, set to "account", travels with the launch
									// of the main activity.
									intent.putExtra("tab", "account");
									intent.setClass(RegistActivity.this,
											JcrbActivity.class);
									RegistActivity.this.startActivity(intent);
								}
								else
								{									
									// A null reply ends here with no toast at all; otherwise the
									// server's error text from "result" is shown.
									if (jsonResult != null)
									{
										ToastUtil.showMessage(
												RegistActivity.this,jsonResult.getJSONObject("result").getString("error"),
												Toast.LENGTH_SHORT);
									}
								}
							} catch (JSONException e)
							{
								ToastUtil.showMessage(RegistActivity.this, "注册失败", Toast.LENGTH_SHORT);
							}
						
							
						}
					});
			    }else{
			    	ToastUtil.showMessage(RegistActivity.this, "重复密码错误", Toast.LENGTH_SHORT);
			    }
			    }
			}
		}
	}
	
	private void initHandler(){
    	
    	// Each tap reruns regist() from scratch, re-reading all four fields.
    	regist.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					regist();
				}
			});
    }
	
	/**
	 * The back and lifecycle overrides only delegate to the superclass and add no behaviour.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
