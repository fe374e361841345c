/*
 * Drives the personal tab: onAttach keeps the host activity as the listener, onCreateView binds
 * the views, and onActivityCreated builds the network service, preferences and progress dialog,
 * shows the app version, picks the activation panel and only then registers this fragment as the
 * click listener. onClick routes clicks to four flows: redeeming an activation code, clearing
 * caches, checking for updates, and opening the account or registration screen. The 'hasactivite'
 * flag in the 'userinfo' preferences is shared state: initActivite reads it at start and a
 * successful activation writes it. The update check stores the server's VersionInfo so that
 * showUpdateDialog can read its download address later.
 */
package com.cyrano.jcrb.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.check.bean.CheckResult;
import com.cyrano.jcrb.check.bean.VersionInfo;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.RegistActivity;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.update.UpdateInfo;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends GlobalFragment implements View.OnClickListener {
	/**
	 * Null until onActivityCreated runs; read by initActivite and written when activation
	 * succeeds.
	 */
	private SharedPreferences userinfo;
	private MagazineNetService netService;

	private ImageView cancle;
	private ImageView active;
	private ImageView clear_cache;
	private ImageView update;
	private EditText active_input;   
	private RelativeLayout active_success,re_active,relative_clear,relative_update,login_menu_layout;

	private ProgressDialog progressDialog;
	public UpdateInfo updateInfo;
	/**
	 * Set in onAttach and notified once after a successful activation.
	 */
	OnArticleSelectedListener listener;

	private String version;
	/**
	 * Filled by the checkUpdate callback and read by the dialog's confirm button, so the dialog is
	 * only shown after a successful parse.
	 */
	protected VersionInfo versionInfo;
	/**
	 * Re-read from the package on each update click, then sent to the server and compared as text
	 * with the server's version.
	 */
	private String version_num;
	Gson gson = new Gson();
	private TextView version_code;




	// 安装新的apk
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 回调接口
	 */
	public interface OnArticleSelectedListener {
		public void onArticleSelected();
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host activity implements
		// OnArticleSelectedListener, so every activity hosting this fragment must implement it.
		listener = (OnArticleSelectedListener) activity;
		super.onAttach(activity);
	}

	protected void showUpdateDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("发现新版本，是否升级？");
		// 点确定时用浏览器打开下载地址
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Not cancelable, so the dialog can only be closed with one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builder.create().cancel();
				// versionInfo was set by checkUpdate before this dialog opened; the address goes
				// out as an ACTION_VIEW intent and the system chooses the app that opens it.
				Uri myBlogUri = Uri.parse(versionInfo.getDownload_address());
				startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builder.create().cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns the installed versionName, or the empty string if the package lookup fails; both the
	 * version label and the update check use this text.
	 */
	private String getAppVersion() {
		PackageManager pm = getActivity().getPackageManager();
		String versionName = "";
		try {
			PackageInfo packinfo = pm.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout parameters are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.tab_personal_fragment, null);
		re_active = (RelativeLayout) view.findViewById(R.id.re_active);
		active_success = (RelativeLayout) view
				.findViewById(R.id.active_success);
		active_input = (EditText) view.findViewById(R.id.active_input);
		cancle = (ImageView) view.findViewById(R.id.cancle);
		active = (ImageView) view.findViewById(R.id.active);

		clear_cache = (ImageView) view.findViewById(R.id.clear_cache);

		update = (ImageView) view.findViewById(R.id.update);
		version_code = (TextView) view.findViewById(R.id.version_code);

		relative_clear = (RelativeLayout) view.findViewById(R.id.relative_clear);
		relative_update = (RelativeLayout) view.findViewById(R.id.relative_update);
		login_menu_layout = (RelativeLayout) view.findViewById(R.id.login_menu_layout);
		hideInputMethod(active_input);
		return view;
	}
	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 */
	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All state the click handlers need is created here, and initHandler attaches the
		// listeners last, so no click reaches onClick before netService and userinfo exist.
		netService = new MagazineNetService(getActivity());
		userinfo = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(true);

		version = getAppVersion();
		// With versionName "2.1" the label reads "  当前版本V2.1".
		version_code.setText("  当前版本V" + version);
		initActivite();
		initHandler();
 
	}

	private void initHandler() {
		cancle.setOnClickListener(this);
		active.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		update.setOnClickListener(this);
		relative_clear.setOnClickListener(this);
		relative_update.setOnClickListener(this);
		login_menu_layout.setOnClickListener(this);
	}

	private void initActivite() {
		// Exactly one of the two panels is visible: the success panel when 'hasactivite' is true,
		// otherwise the code-entry panel. A missing key counts as not activated.
		if (userinfo.getBoolean("hasactivite", false)) {
			re_active.setVisibility(View.GONE);
			active_success.setVisibility(View.VISIBLE);

		} else {
			re_active.setVisibility(View.VISIBLE);
			active_success.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch compares the clicked view with the stored widgets. The clear action and the
		// update action each have two targets, the row layout and its icon, and both targets
		// behave the same.
		if (v.equals(cancle)) {
			active_input.setText("");
		} else if (v.equals(active)) {
			// Only an exactly empty field is rejected; text made only of spaces is sent as typed.
			if (active_input.getText().toString().equals("")) {
				ToastUtil.showMessage(getActivity(), "请输入激活码", Toast.LENGTH_SHORT);
				return;
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The device ID and the typed code go out together, and the reply arrives later in
				// onSuccess.
				String imei = telephonyManager.getDeviceId();
				netService.activitePhone(imei, active_input.getText()
						.toString(), new CallBackInterface() {

					@Override
					public void onSuccess(int responseType,
							JSONObject jsonResult, JSONArray jsonArray) {
						Gson gson = new Gson();
						List<CheckResult> list = new ArrayList<CheckResult>();
						// A reply without a 'result' key, or one that fails to parse, ends here
						// with no message.
						if (jsonResult != null && jsonResult.has("result")) {
							try {
								list.addAll((List<CheckResult>) (gson
										.fromJson(jsonResult
												.getString("result"),
												new TypeToken<List<CheckResult>>() {
												}.getType())));
								// Only the first element's status_code decides the outcome. Codes
								// 0 to 3 each show an error toast and 5 marks the device
								// activated; any other code changes nothing.
								if (list.get(0).getStatus_code() == 0) {
									ToastUtil.showMessage(getActivity(),
											"参数不正确", Toast.LENGTH_SHORT);
								} else if (list.get(0).getStatus_code() == 1) {
									ToastUtil.showMessage(getActivity(),
											"激活码不存在", Toast.LENGTH_SHORT);
								} else if (list.get(0).getStatus_code() == 2) {
									ToastUtil.showMessage(getActivity(),
											"激活码已经使用了", Toast.LENGTH_SHORT);
								} else if (list.get(0).getStatus_code() == 3) {
									ToastUtil.showMessage(getActivity(),
											"激活码过期了", Toast.LENGTH_SHORT);
								} else if (list.get(0).getStatus_code() == 5) {
									// commit writes the flag synchronously, so initActivite sees
									// it on the next start. The panel swap matches what
									// initActivite would show, and the host activity is told
									// afterwards.
									userinfo.edit()
											.putBoolean("hasactivite", true)
											.commit();
									re_active.setVisibility(View.GONE);
									active_success
											.setVisibility(View.VISIBLE);
									ToastUtil.showMessage(getActivity(), "激活成功",
											Toast.LENGTH_SHORT);
									listener.onArticleSelected();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

			}
		} else if (v.equals(relative_clear) || v.equals(clear_cache)) {
			// Deletes the file at Constants.file, then clears the CacheService cache. Neither
			// result is checked before the success toast.
			GlobalUtil.deleteFile(Constants.file);
			CacheService.getInstance(getActivity()).deleteCache();
			ToastUtil.showMessage(getActivity(), "清除成功", Toast.LENGTH_SHORT);
		}else if(v.equals(relative_update) || v.equals(update)){
			// No request is made without a network. Otherwise the installed version is read again
			// into version_num, which checkUpdate sends and compares.
			if (!netService.isNetworkAvailable(context)) {
				ToastUtil.showMessage(getActivity(), "当前网络不可用",
						Toast.LENGTH_SHORT);
			} else {
				version_num = getAppVersion();
				checkUpdate();
			}
		}else if(v.equals(login_menu_layout)){
			// 已登录进入账户，未登录进入注册
			startActivity(new Intent(getActivity(), GlobalUtil.isLogin(getActivity()) ? AccountActivity.class : RegistActivity.class));
		}

	}
	/**
	 * Sends version_num and handles the reply in the callback. A missing 'result', any exception
	 * while parsing, and a null VersionInfo all end in the same failure toast.
	 */
	private void checkUpdate() {
		netService.getVersion(version_num, new CallBackInterface() {

			@Override
			public void onSuccess(int responseType, JSONObject jsonResult,
					JSONArray jsonArray) {
				if (jsonResult != null && jsonResult.has("result")) {
					try {
						versionInfo = gson.fromJson(
								(jsonResult.getString("result")),
								VersionInfo.class);

						if (versionInfo == null) {
							ToastUtil.showMessage(getActivity(), "检查更新失败",
									Toast.LENGTH_SHORT);
						} else {
							// The comparison is on text because "" + turns the server value into a
							// string. For example, app "1.0" against server "1.0" reports the
							// latest version, while "1.0" against "1.1" opens the update dialog.
							if (version_num.equals(""+versionInfo.getVersion_num())) {
								ToastUtil.showMessage(getActivity(),
										"已是最新的版本", Toast.LENGTH_SHORT);
							} else {
								showUpdateDialog();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showMessage(getActivity(), "检查更新失败",
								Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtil.showMessage(getActivity(), "检查更新失败",
							Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
