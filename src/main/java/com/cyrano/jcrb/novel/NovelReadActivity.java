/*
 * Shows one novel chapter at a time in a WebView that loads a bundled HTML page and gets its text
 * through a JavaScript bridge. The first chapter comes from the launching intent; horizontal
 * swipes then move currentIndex through GlobalBean.chapterList and reload the page for the new
 * chapter id. When the page calls the bridge, the chapter is fetched from the network, its
 * paragraphs are turned into escaped text joined by <br/>, and the result is handed back to the
 * page's loadData with the current style, font and screen height. A settings popup changes the
 * static Constants.STYLE and Constants.FONT and pushes them to the page.
 */
package com.cyrano.jcrb.novel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.novel.model.ChapterDetail;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touch state, the chapter index and old_nc_id are shared between the touch listener, the bridge
 * callback and the settings handlers, so a chapter turn and a later fetch always work on the same
 * fields.
 */
public class NovelReadActivity extends GlobalActivity implements
		View.OnClickListener {
	private LayoutInflater mLi;
	private WebView webview;
	private LinearLayout layout;

	private TextView style1;
	private TextView style2;
	private TextView style3;
	private TextView style4;
	private TextView font1;
	private TextView font2;
	private TextView font3;
	private RelativeLayout topbar;
	private RelativeLayout bottomBar;
	/**
	 * Chapter id from the launching intent, used only for the first page load in initPager; later
	 * turns take their ids from GlobalBean.chapterList.
	 */
	private String ncid;
	private TextView chapter_name;
	private TextView read_state;
	private ImageView home;

	private MagazineNetService netService;
	private String title;
	private String magazineid;
	private String book_name;
	private String commentflag;
	private String collectflag;

	private JSONObject resultJsonResult;

	private PopupWindow sharePopupWindow;
	private PopupWindow settingPopupWindow;
	SharedPreferences userinfo;

	/**
	 * Position of the shown chapter in GlobalBean.chapterList; the swipe handler moves it by one
	 * per turn and uses it to pick the next nc_id.
	 */
	private int currentIndex;

	private String sourceHao;

	private String xiahui;

	private String article_title;

	private List<Map<String, String>> idList;

	/**
	 * Holds the list parsed from the latest chapter fetch; it is reset to null before each parse,
	 * so a failed parse never leaves the previous chapter's data here.
	 */
	List<ChapterDetail> chapterDetails;
	List<ChapterDetail> list = new ArrayList<ChapterDetail>();
	Handler handler = new Handler();
	/**
	 * Set on ACTION_DOWN and read by the ACTION_MOVE and ACTION_UP events of the same gesture, so
	 * all distances are measured from where the finger went down.
	 */
	float startY = 0;
	float preScrollY = 0;
	float startX = 0;
	float preScrollX = 0;
	private final ArrayList<View> views = new ArrayList<View>();

	// 小说内容
	@SuppressWarnings("deprecation")
	private void webViewSetting(final WebView webview, String id) {
		// Each call reloads the asset page and installs a new bridge bound to id, so a chapter
		// turn is a full page reload rather than a text swap. Settings and listeners are applied
		// again on every call, which is harmless because they are set to the same values.
		webview.setBackgroundColor(Color.TRANSPARENT); // 背景设置透明

		WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);

		webview.setVerticalScrollBarEnabled(true);

		// Registered before loadUrl so that the page being loaded can reach the object under the
		// name demo; the bridge carries the chapter id that its fetch will use.
		webview.addJavascriptInterface(new DemoJavaScriptInterface(id), "demo");
		webview.loadUrl("file:///android_asset/novelread.html");

		wSet.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		wSet.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		setLayerType(webview);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// Returning true consumes the long press, so the WebView's default long-press handling
		// does not start.
		this.webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN records the start point; ACTION_UP decides a chapter turn. A turn
				// needs more than 30 px of horizontal travel and more horizontal than vertical
				// travel. Example: down at (100,200), up at (160,220) moves 60 px right against 20
				// px down, so it goes back one chapter. A mostly horizontal ACTION_MOVE of 80 px
				// only logs; a mostly vertical one of 80 px shows (down) or hides (up) the top bar.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& Math.abs(event.getX() - startX) > Math.abs(event.getY() - startY)) {
					if (event.getX() - startX > 80) {
						// 向左滑
						Log.v("1111111111111", "向左滑动了");
					} else if (event.getX() - startX < -80) {
						// 向右滑
						Log.v("1111111111111", "向右滑动了");
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					if (event.getY() - startY > 80) {
						// 向下滑
						if (topbar.getVisibility() == View.GONE) {
							topbar.setVisibility(View.VISIBLE);
							webview.requestLayout();
						}
					} else if (event.getY() - startY < -80) {
						// 向上滑
						if (topbar.getVisibility() == View.VISIBLE) {
							topbar.setVisibility(View.GONE);
							webview.requestLayout();
						}
					}

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					preScrollY = webview.getScrollY();
					startY = event.getY();
					preScrollX = webview.getScrollX();
					startX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if ((startX - event.getX() < -30 && Math.abs(startX
							- event.getX()) > Math.abs(event.getY() - startY))) {
						// 向左滑
						if (GlobalBean.chapterList != null) {
							// currentIndex stays within 0..size-1 of GlobalBean.chapterList.
							if (currentIndex > 0) {
								currentIndex--;
								showGif();
								webViewSetting(webview,
										GlobalBean.chapterList.get(currentIndex)
												.getNc_id());
							} else {
								ToastUtil.showMessage(
										getApplicationContext(), "已经是第一页了",
										Toast.LENGTH_SHORT);
							}
						}

					} else if (((startX - event.getX()) > 30 && Math
							.abs(startX - event.getX()) > Math.abs(event.getY()
							- startY))) {
						// 向右滑
						if (GlobalBean.chapterList != null) {
							if (currentIndex < GlobalBean.chapterList.size() - 1) {
								// Concatenating with "" lets the check compare text whatever type
								// getIs_view returns; only the value "1" lets the reader move
								// forward, while going back is never gated.
								if (("" + GlobalBean.chapterList
										.get(currentIndex + 1).getIs_view())
										.equals("1")) {
									currentIndex++;

									showGif();
									webViewSetting(webview,
											GlobalBean.chapterList.get(
													currentIndex).getNc_id());
								} else {
									ToastUtil.showMessage(
											getApplicationContext(),
											"激活之后才能阅读下一篇文章", 0);
								}

							} else {
								ToastUtil.showMessage(
										getApplicationContext(), "已经是最后一页了",
										Toast.LENGTH_SHORT);
							}

						}

					}
				}
				// Returning false leaves the event to the WebView as well, so normal scrolling
				// still works alongside the swipe handling.
				return false;
			}
		});
	}

	/**
	 * Bridge object that is passed to the page; each instance is tied to exactly one chapter id,
	 * given when webViewSetting creates it.
	 */
	final class DemoJavaScriptInterface {
		private String nc_id;

		DemoJavaScriptInterface(String nc_id) {
			this.nc_id = nc_id;
		}

		/**
		 * The annotation is what exposes this method to page script on newer Android versions;
		 * without it the page could not call back to trigger the fetch.
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			// Fetches the chapter named by this bridge's nc_id; the page gets the text only
			// through the loadData call made in the callback.
			netService.getNovelChapterDetail(nc_id, new CallBackInterface() {

				@Override
				public void onSuccess(int responseType,
						JSONObject jsonResult, JSONArray jsonArray) {
					if (jsonResult != null && jsonResult.has("result")) {

						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						chapterDetails = null;
						try {
							chapterDetails = gson.fromJson(jsonResult.getString("result"),
									new TypeToken<List<ChapterDetail>>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A result that is not a list of chapters leaves the page as it is.
						if (chapterDetails == null) {
							cancleGif();
							return;
						}

						// Only the first chapter in the returned list is shown; its text is
						// rewritten in place before it is turned back into JSON.
						ChapterDetail detail = chapterDetails.get(0);
						detail.setText(toParagraphMarkup(detail.getText()));
						String detailJson = gson.toJson(detail);
						// The screen height is passed to loadData together with the current style
						// and font, so the page is laid out with the settings in force at load
						// time.
						int height = getWindowManager().getDefaultDisplay()
								.getHeight();
						// 同一章节只加载一次
						if (old_nc_id != null
								&& !old_nc_id.equals(nc_id)) {

							webview.loadUrl("javascript:loadData(" + detailJson
									+ "," + Constants.STYLE + ","
									+ Constants.FONT + "," + height + ")");
						}
						// Recorded whether or not loadData ran, so a second call for the same
						// chapter is skipped.
						old_nc_id = nc_id;

						cancleGif();
						webview.postInvalidate();

					}

				}
			});
		}
	}

	/**
	 * Id of the chapter last handed to the page; it is compared with the bridge's id so the same
	 * chapter is not pushed to the page twice in a row.
	 */
	private String old_nc_id = "";

	/**
	 * Splits only on the exact "</p><p>" boundary; limit -1 keeps empty trailing pieces. Each
	 * piece loses any leftover "<p>", is parsed by Html.fromHtml to drop other tags and entities,
	 * then re-escaped, so the only markup left is the inserted <br/>. The % becomes &#37; so it is
	 * not read as a percent escape when the text travels inside a javascript: URL. Example:
	 * "<p>50%</p><p>x" gives "50&#37;<br/>x".
	 */
	private static String toParagraphMarkup(String text) {
		String[] paragraphs = text.split("</p><p>", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paragraphs.length; i++) {
			if (i > 0) {
				sb.append("<br/>");
			}
			Spanned plain = Html.fromHtml(paragraphs[i].replace("<p>", ""));
			sb.append(TextUtils.htmlEncode(plain.toString()).replace("%",
					"&#37;"));
		}
		return sb.toString();
	}

	/**
	 * The first page load uses the chapter id from the intent; the swipe listener is installed by
	 * the same call.
	 */
	private void initPager() {

		webViewSetting(webview, ncid);
	}

	/**
	 * initView must run before initPager and initHandler, because both use the views and the
	 * network service that initView looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel);
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initView();
		initPager();
		initHandler();
	}

	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		netService = new MagazineNetService(getApplicationContext());
		// This index points into GlobalBean.chapterList, so the caller's index and nc_id must name the
		// same chapter; it defaults to 0.
		currentIndex = getIntent().getIntExtra("currentIndex", 0);
		ncid = getIntent().getStringExtra("nc_id");
		book_name = getIntent().getStringExtra("book_name");
		chapter_name = (TextView) findViewById(R.id.chapter_name);
		home = (ImageView) findViewById(R.id.home);
		read_state = (TextView) findViewById(R.id.read_state);
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);

		intiteGif();
	}

	/**
	 * 根据SDK版本为webview使用软件绘制层
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerType(WebView webview) {
		// On API 11 and later the WebView is drawn in a software layer; on older versions nothing
		// changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}


	/**
	 * initData runs on every resume, so the title text is set again each time the activity comes
	 * back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initHandler() {

		home.setOnClickListener(this);
		read_state.setOnClickListener(this);
	}


	/**
	 * Index 0 to 3 picks one of four share pages, each given "title:article_title" followed by a
	 * fixed tag and link; any other index opens nothing but still sends the share report below.
	 */
	private void share(int i) {
		if (i == 2) {
			Uri myBlogUri = Uri
					.parse("http://www.kaixin001.com/rest/records.php?style=11&content="
							+ title
							+ ":"
							+ article_title
							+ " ＃悦享书屋＃ http://www.reader-share.example");
			startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));

		}
		if (i == 3) {

			Uri myBlogUri = Uri
					.parse("http://share.v.t.qq.com/index.php?c=share&a=index&title="
							+ title
							+ ":"
							+ article_title
							+ " ＃悦享书屋＃ http://www.reader-share.example");
			startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));

		}
		if (i == 1) {

			Uri myBlogUri = Uri
					.parse("http://widget.renren.com/dialog/share?resourceUrl=http://www.reader-share.example&srcUrl=&pic=&description="
							+ title
							+ ":"
							+ article_title
							+ " ＃悦享书屋＃ http://www.reader-share.example");
			startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));

		}
		if (i == 0) {

			Uri myBlogUri = Uri
					.parse("http://v.t.sina.com.cn/share/share.php?appkey=YOUR_APP_KEY&title="
							+ title
							+ ":"
							+ article_title
							+ " ＃悦享书屋＃ http://www.reader-share.example");
			startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));

		}

		// Reports the share for magazineid with the stored user id, which is empty when none is
		// saved; a reply whose result is "true" is only logged, and any other reply is ignored.
		netService.shareArticleDo(magazineid,
				userinfo.getString("userid", ""), new CallBackInterface() {

					@Override
					public void onSuccess(int responseType,
							JSONObject jsonResult, JSONArray jsonArray) {
						try {
							if (jsonResult != null
									&& jsonResult.has("result")
									&& jsonResult.getString("result").equals(
											"true")) {

								Log.v("WEBREAD", "分享文章");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Puts the book name from the intent into the chapter_name view.
	 */
	private void initData() {
		chapter_name.setText(book_name);
	}

	private void showSettingWindow(View v) {
		// The popup and its seven option views are built once and reused; later calls only refresh
		// the listeners and the selected states.
		if (settingPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View sView = inflater.inflate(R.layout.setting_view, null);
			settingPopupWindow = new PopupWindow(sView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			style1 = (TextView) sView.findViewById(R.id.style1);
			style2 = (TextView) sView.findViewById(R.id.style2);
			style3 = (TextView) sView.findViewById(R.id.style3);
			style4 = (TextView) sView.findViewById(R.id.style4);
			font1 = (TextView) sView.findViewById(R.id.font1);
			font2 = (TextView) sView.findViewById(R.id.font2);
			font3 = (TextView) sView.findViewById(R.id.font3);
		}
		style1.setOnClickListener(this);
		style2.setOnClickListener(this);
		style3.setOnClickListener(this);
		style4.setOnClickListener(this);
		font1.setOnClickListener(this);
		font2.setOnClickListener(this);
		font3.setOnClickListener(this);
		// Only the option matching the current setting is marked; onClick clears the other options
		// when a new one is chosen.
		if (Constants.STYLE == Constants.STYLE_1)
			style1.setSelected(true);
		if (Constants.STYLE == Constants.STYLE_2)
			style2.setSelected(true);
		if (Constants.STYLE == Constants.STYLE_3)
			style3.setSelected(true);
		if (Constants.STYLE == Constants.STYLE_4)
			style4.setSelected(true);
		if (Constants.FONT == Constants.FONT_1)
			font1.setSelected(true);
		if (Constants.FONT == Constants.FONT_2)
			font2.setSelected(true);
		if (Constants.FONT == Constants.FONT_3)
			font3.setSelected(true);
		// A background drawable is set so that outside touches dismiss the window.
		settingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		settingPopupWindow.setOutsideTouchable(true);
		settingPopupWindow.setTouchable(true);
		settingPopupWindow.setFocusable(true);
		settingPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0,
				0);
		// Any touch inside the popup closes it, but a tap on an option also reaches onClick
		// through that option's click listener.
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
	 * Sends the current static style and font to the page as two separate javascript: calls;
	 * because they are static, a new value also applies to later loadData calls for other
	 * chapters.
	 */
	public void changeThemeAndFont() {
		webview.loadUrl("javascript:changeTheme(" + Constants.STYLE + ")");
		webview.loadUrl("javascript:changeFontSize(" + Constants.FONT + ")");
	}

	@Override
	public void onClick(View v) {
		// Each style or font option writes its value into Constants, updates the page and moves
		// the selected mark. The style branches update the page before marking; the font branches
		// mark first. The order only matters for what is shown while the calls run.
		if (v.equals(style1)) {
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
			// The read_state view opens the settings popup, anchored to itself at the bottom left
			// of the screen.
			showSettingWindow(read_state);
		} else if (v.equals(home)) {
			// Home starts JcrbActivity and finishes this reader, so pressing back from there does
			// not return to it.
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
