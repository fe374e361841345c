/*
 * Shows one magazine article in a WebView that loads a local HTML page and exposes clickOnAndroid
 * to its script under the name "demo". When the page calls it, the activity fetches the article
 * detail and pushes the JSON back into the page through loadData, along with the current style,
 * font and screen height. Vertical drags on the page show or hide the top bar. Horizontal swipes
 * move currentIndex through GlobalBean.articleList and reload the page for the new item. The
 * settings popup writes the shared Constants.STYLE and Constants.FONT and reapplies them through
 * script calls. The share popup opens a web share page and reports the share to the server.
 */
package com.cyrano.jcrb.magazine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends GlobalActivity implements View.OnClickListener {
	SharedPreferences userinfo;
	Handler handler = new Handler();
	private RelativeLayout topbar, bottomBar;
	private ImageView home;
	/**
	 * startX and startY hold the point of the last ACTION_DOWN. The move and up branches of the
	 * touch listener measure their distances from it.
	 */
	float startY = 0, startX = 0, preScrollY = 0;
	private MagazineNetService netService;
	private List<Map<String, String>> idList;

	private LayoutInflater mLi;
	private PopupWindow settingPopupWindow;
	private TextView style1, style2, style3, style4, font1, font2, font3;
	private TextView chapter_name, read_state, share;
	private String title, itemid, magazineid, article_title;
	private String collectflag, commentflag;
	/**
	 * Position in GlobalBean.articleList of the article now shown. It starts from the intent extra
	 * "currentIndex", which defaults to 0.
	 */
	private int currentIndex;
	private String sourceHao;

	private LinearLayout layout;
	private final ArrayList<View> views = new ArrayList<View>();
	private PopupWindow sharePopupWindow;
	private JSONObject resultJsonResult;
	/**
	 * Id of the article whose data was last pushed into the page. A repeated callback for the same
	 * id skips loadData, so the content is not loaded twice.
	 */
	private String old_article_id = "";
	private WebView webview;

	/**
	 * Called once from initPager and again after every successful swipe. Each call binds a new
	 * script interface to the given item id, reloads article.html and installs the long-click and
	 * touch listeners again.
	 */
	private void webViewSetting(WebView webview, String itemId) {
		webview.setBackgroundColor(Color.TRANSPARENT); // 透明背景
		WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.addJavascriptInterface(new DemoJavaScriptInterface(itemId),
				"demo");

		webview.loadUrl("file:///android_asset/article.html");
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		setLayerType(webview);
		webview.setBackgroundColor(Color.TRANSPARENT);

		// Returning true consumes the long press, so the WebView's own long-press handling does
		// not run.
		this.webview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Checked on every move event. A drag more than 80px below the touch-down
					// point shows the top bar, and a drag more than 80px above it hides the bar.
					// Both branches hide the bottom bar. The visibility checks mean layout is
					// requested only when the bar actually changes.
					if ((event.getY() - startY) > 80) {
						if (topbar.getVisibility() == View.GONE) {
							topbar.setVisibility(View.VISIBLE);
							bottomBar.setVisibility(View.GONE);
							webview.requestLayout();

						}
					} else if ((event.getY() - startY) < -80) {
						if (topbar.getVisibility() == View.VISIBLE) {
							topbar.setVisibility(View.GONE);
							bottomBar.setVisibility(View.GONE);
							webview.requestLayout();
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// preScrollY is not read anywhere in this class.
					preScrollY = webview.getScrollY();
					startY = event.getY();
					startX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// This is a rightward swipe: the finger ends more than 30px to the right and
					// moves farther sideways than vertically. For example, down at (100,200) and
					// up at (160,220) gives -60 < -30 and 60 > 20, so the previous article opens.
					if (startX - event.getX() < -30
							&& Math.abs(startX - event.getX()) > Math
									.abs(event.getY() - startY)) {
						if (GlobalBean.articleList != null) {
							if (currentIndex > 0) {
								currentIndex--;
								showGif();
								webViewSetting(webview,
										GlobalBean.articleList
												.get(currentIndex).getItemid());
							} else {
								ToastUtil.showMessage(getApplicationContext(),
										"已经是第一页了", Toast.LENGTH_SHORT);
							}
						}

					} else {
						// This is the mirror test for a leftward swipe, which moves to the next
						// article.
						if (startX - event.getX() > 30
								&& Math.abs(startX - event.getX()) > Math
										.abs(event.getY() - startY)) {
							// Swipe to the left: next article
							if (GlobalBean.articleList != null) {
								if (currentIndex < GlobalBean.articleList
										.size() - 1) {
									// Only the next article is gated: its purview must be "1", or
									// a toast asks the user to activate first. Moving back has no
									// such check.
									if (GlobalBean.articleList
											.get(currentIndex + 1).getPurview()
											.equals("1")) {
										currentIndex++;
										showGif();
										webViewSetting(webview,
												GlobalBean.articleList.get(
														currentIndex)
														.getItemid());
									} else {
										ToastUtil.showMessage(
												getApplicationContext(),
												"激活之后才能阅读下一篇文章",
												Toast.LENGTH_SHORT);
									}
								} else {
									ToastUtil.showMessage(
											getApplicationContext(), "已经是最后一页了",
											Toast.LENGTH_SHORT);
								}
							}
						}
					}
				}
				// Returning false leaves the event to the WebView, so the page still scrolls
				// normally.
				return false;
			}

		});

	}

	private void initPager() {
		webViewSetting(webview, itemid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		// The "userid" read from these preferences falls back to an empty string and is sent with
		// both the detail request and the share report.
		userinfo = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		initView();
		// Must follow initView, because webViewSetting uses webview and itemid, and its touch
		// listener uses topbar and bottomBar.
		initPager();
		initHandler();
	}

	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		netService = new MagazineNetService(getApplicationContext());
		idList = (List<Map<String, String>>) getIntent().getSerializableExtra(
				"idList");
		currentIndex = getIntent().getIntExtra("currentIndex", 0);
		itemid = getIntent().getStringExtra("itemid");
		title = getIntent().getStringExtra("magazinename");
		magazineid = getIntent().getStringExtra("magazineid");
		sourceHao = getIntent().getStringExtra("sourceHao");
		article_title = getIntent().getStringExtra("article_title");
		chapter_name = (TextView) findViewById(R.id.chapter_name);
		home = (ImageView) findViewById(R.id.home);
		read_state = (TextView) findViewById(R.id.read_state);
		share = (TextView) findViewById(R.id.share);
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		intiteGif();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerType(WebView webview) {
		// On API 11 and above the WebView draws in a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the top bar shows the magazine name again whenever the activity
		// returns to the front.
		initData();
	}

	final class DemoJavaScriptInterface {
		private String article_id;

		DemoJavaScriptInterface(String article_id_param) {
			article_id = article_id_param;
		}

		/**
		 * The WebView calls script-interface methods on a background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			MagazineNetService netService = new MagazineNetService(
					ArticleActivity.this);
			netService.getArticleDetail(
					userinfo.getString("userid", ""), article_id,
					new CallBackInterface() {
						@Override
						public void onSuccess(int message_type,
								JSONObject jsonResult, JSONArray array) {
							if (jsonResult != null) {
								resultJsonResult = jsonResult;
								Display display = getWindowManager()
										.getDefaultDisplay();
								// The display height goes to the page as the fourth argument of
								// loadData.
								int scale_height = display.getHeight();

								if (!old_article_id.equals(article_id)) {
									// The JSONObject's string form is placed in the script call as
									// an object literal. The current style and font constants
									// follow it, so the article opens with the chosen settings.
									webview.loadUrl("javascript:loadData("
											+ jsonResult + ","
											+ Constants.STYLE + ","
											+ Constants.FONT + "," + scale_height
											+ ")");
								}
								old_article_id = article_id;
								cancleGif();
							}
							// Requests a redraw even when the result is null. postInvalidate may
							// be called from outside the UI thread.
							webview.postInvalidate();
						}
					});
		}
	}

	private void initHandler() {
		home.setOnClickListener(this);
		read_state.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	/**
	 * The share popup, built once; its four platforms are codes 0 to 3 of share.
	 */
	private void showShareMenu(View parent) {
		if (sharePopupWindow == null) {
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.share_menu, null);
			// Fixed size of 350 by 120 pixels. The final true makes the popup focusable. With a
			// background drawable set, a touch outside closes it.
			sharePopupWindow = new PopupWindow(layout, 350, 120, true);
			sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			sharePopupWindow.setOutsideTouchable(true);
			int[] ids = { R.id.share_sina, R.id.share_renren, R.id.share_kaixin, R.id.share_qq };
			// The array index becomes the platform code passed to share(), so this order must
			// match share(): sina 0, renren 1, kaixin 2, qq 3.
			for (int i = 0; i < ids.length; i++) {
				final int platform = i;
				layout.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(platform);
						sharePopupWindow.dismiss();
					}
				});
			}
		}
		sharePopupWindow.showAsDropDown(parent, 0, 5);
	}

	/**
	 * Opens the browser on one share URL built from the magazine name and article title.
	 * Afterwards it sends a share report for any code, including one that matches no branch.
	 */
	private void share(int platform) {
		Uri myBlogUri = null;
		if (platform == 2) {
			myBlogUri = Uri
					.parse("http://www.kaixin001.com/rest/records.php?style=11&content="
							+ title
							+ ":"
							+ article_title
							+ " ＃中邮阅读＃ http://www.reader-site.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, myBlogUri);
			startActivity(intent);
		}
		if (platform == 3) {
			myBlogUri = Uri
					.parse("http://share.v.t.qq.com/index.php?c=share&a=index&title="
							+ title
							+ ":"
							+ article_title
							+ " ＃中邮阅读＃ http://www.reader-site.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, myBlogUri);
			startActivity(intent);
		}
		if (platform == 1) {
			myBlogUri = Uri
					.parse("http://widget.renren.com/dialog/share?resourceUrl=http://www.reader-site.example&srcUrl=&pic=&description="
							+ title
							+ ":"
							+ article_title
							+ " ＃中邮阅读＃ http://www.reader-site.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, myBlogUri);
			startActivity(intent);
		}
		if (platform == 0) {
			myBlogUri = Uri
					.parse("http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APPKEY&title="
							+ title
							+ ":"
							+ article_title
							+ " ＃中邮阅读＃ http://www.reader-site.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, myBlogUri);
			startActivity(intent);
		}

		// The report carries magazineid, not the article's item id.
		netService.shareArticleDo(magazineid,
				userinfo.getString("userid", ""),
				new CallBackInterface() {

					@Override
					public void onSuccess(int message_type,
							JSONObject jsonResult, JSONArray array) {
						try {
							if (jsonResult != null) {
								if (jsonResult.has("result")
										&& jsonResult.getString("result")
												.equals("true")) {
									// A true result is only logged. A null or false result is
									// ignored, and a JSON error is only printed.
									Log.v("WEBREAD", "分享文章");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initData() {
		chapter_name.setText(title);
	}

	/**
	 * The popup and its buttons are created on the first call only. The listeners and the selected
	 * state are applied again on every call. This method only sets the current choice as selected;
	 * onClick clears the other buttons.
	 */
	private void showSettingWindow(View parent) {
		if (settingPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.setting_view, null);
			settingPopupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			style1 = (TextView) view.findViewById(R.id.style1);
			style2 = (TextView) view.findViewById(R.id.style2);
			style3 = (TextView) view.findViewById(R.id.style3);
			style4 = (TextView) view.findViewById(R.id.style4);
			font1 = (TextView) view.findViewById(R.id.font1);
			font2 = (TextView) view.findViewById(R.id.font2);
			font3 = (TextView) view.findViewById(R.id.font3);
		}
		style1.setOnClickListener(this);
		style2.setOnClickListener(this);
		style3.setOnClickListener(this);
		style4.setOnClickListener(this);
		font1.setOnClickListener(this);
		font2.setOnClickListener(this);
		font3.setOnClickListener(this);
		// 设置背景
		if (Constants.STYLE == Constants.STYLE_1) {
			style1.setSelected(true);
		}
		if (Constants.STYLE == Constants.STYLE_2) {
			style2.setSelected(true);
		}
		if (Constants.STYLE == Constants.STYLE_3) {
			style3.setSelected(true);
		}
		if (Constants.STYLE == Constants.STYLE_4) {
			style4.setSelected(true);
		}
		// 设置字体
		if (Constants.FONT == Constants.FONT_1) {
			font1.setSelected(true);
		}
		if (Constants.FONT == Constants.FONT_2) {
			font2.setSelected(true);
		}
		if (Constants.FONT == Constants.FONT_3) {
			font3.setSelected(true);
		}

		settingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		settingPopupWindow.setOutsideTouchable(true);
		settingPopupWindow.setTouchable(true);
		settingPopupWindow.setFocusable(true);
		settingPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		// Touch listeners on a view run only when no child has handled the event. So a touch that
		// lands on the panel, and not on a style or font button, closes the popup.
		settingPopupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						settingPopupWindow.setFocusable(false);
						settingPopupWindow.dismiss();
						return true;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Sends both values on every change, so picking a font also reapplies the theme. The page
	 * script must define changeTheme and changeFontSize.
	 */
	public void changeThemeAndFont() {
		webview.loadUrl("javascript:changeTheme(" + Constants.STYLE + ")");
		webview.loadUrl("javascript:changeFontSize(" + Constants.FONT + ")");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(style1)) {
			// Constants.STYLE and Constants.FONT are static. A choice made here therefore also
			// reaches later loadData calls for other articles.
			Constants.STYLE = Constants.STYLE_1;
			changeThemeAndFont();
			style1.setSelected(true);
			style2.setSelected(false);
			style3.setSelected(false);
			style4.setSelected(false);
		} else if (v.equals(style2)) {
			Constants.STYLE = Constants.STYLE_2;
			changeThemeAndFont();
			style1.setSelected(false);
			style2.setSelected(true);
			style3.setSelected(false);
			style4.setSelected(false);
		} else if (v.equals(style3)) {
			Constants.STYLE = Constants.STYLE_3;
			changeThemeAndFont();
			style1.setSelected(false);
			style2.setSelected(false);
			style3.setSelected(true);
			style4.setSelected(false);
		} else if (v.equals(style4)) {
			Constants.STYLE = Constants.STYLE_4;
			changeThemeAndFont();
			style1.setSelected(false);
			style2.setSelected(false);
			style3.setSelected(false);
			style4.setSelected(true);
		} else if (v.equals(font1)) {
			Constants.FONT = Constants.FONT_1;
			font1.setSelected(true);
			font2.setSelected(false);
			font3.setSelected(false);
			changeThemeAndFont();
		} else if (v.equals(font2)) {
			Constants.FONT = Constants.FONT_2;
			font1.setSelected(false);
			font2.setSelected(true);
			font3.setSelected(false);
			changeThemeAndFont();
		} else if (v.equals(font3)) {
			Constants.FONT = Constants.FONT_3;
			font1.setSelected(false);
			font2.setSelected(false);
			font3.setSelected(true);
			changeThemeAndFont();
		} else if (v.equals(read_state)) {
			showSettingWindow(read_state);
		} else if (v.equals(share)) {
			// Opens the share menu only for a logged-in user. Otherwise the click does nothing
			// here.
			if (GlobalUtil.isLogin(this)) {
				showShareMenu(share);
			}
		} else if (v.equals(home)) {
			// Starts JcrbActivity and finishes this activity, so Back does not return to the
			// article.
			Intent intent = new Intent();
			intent.setClass(this, JcrbActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
