/*
 * Shows one newspaper article in a WebView that loads the bundled news.html page and exposes a
 * Java bridge named "demo" to it; when page script calls demo.clickOnAndroid(), the article is
 * fetched over the network and pushed back through the page's loadData function along with the
 * current style, font size and screen height. The article id comes from the launching intent, and
 * its position in the shared GlobalBean.showList lets a left swipe move to the next article by
 * running webViewSetting again, while a right swipe closes the screen. Vertical drags hide or show
 * the top bar. Buttons in a settings popup change the static Constants.STYLE and Constants.FONT
 * and re-apply them through JavaScript calls.
 */
package com.cyrano.jcrb.newspaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 文章详情
 */
public class NewsArticleActivity extends GlobalActivity implements View.OnClickListener{
	
	/**
	 * Preferences file "userinfo", opened in onCreate and read only by updateCache.
	 */
	SharedPreferences userinfo;
	Handler handler = new Handler();
	// 上下滑动时的辅助变量
	float startY = 0, startX = 0, preScrollY = 0;
	/**
	 * Root of the share menu, inflated once in showShareMenu and kept so later calls can find the
	 * same icon views.
	 */
	private LinearLayout layout;
	private final ArrayList<View> views = new ArrayList<View>();
	private RelativeLayout topbar, bottomBar;
	private PopupWindow settingPopupWindow, sharePopupWindow;
	private WebView webview;
	// 记录当前在阅读的文章序号
	private int index;
	private NewsNetService newsNetService;
	// 主页面返回键
	private TextView goback;
	private ImageView home;
	// 章节，评论，分享,收藏,阅读设置
	private TextView chapter_name, comment, share, favorite, read_state;
	// 风格设置
	private TextView style1, style2, style3, style4;
	// 字号设置
	private TextView font1, font2, font3;
	// 用户点击的新闻序号
	private String  article_id, title;
	// 文章类型
	private int article_type = 0;
	// 文章item_name
	private String  item_name;

    /**
     * Last page id whose data was pushed into the page; a second callback for the same id skips
     * loadData. It starts empty, so the first fetched id is always pushed.
     */
    private String old_page_id = "";
    /**
     * Same guard as old_page_id, for articles whose type is not 0, keyed by the intent's
     * article_id.
     */
    private String old_article_id = "";

	/**
	 * 供JS调用来加载文章数据
	 * 通过 webview.addJavascriptInterface(new DemoJavaScriptInterface(id), "demo") 注册，
	 * 其中DemoJavaScriptInterface是对JS提供接口的类，demo为JS函数中使用的标识。
	 */
    final class DemoJavaScriptInterface { 
    	
    	/**
    	 * Fixed when the bridge is built; every webViewSetting call registers a new bridge
    	 * carrying the id to load.
    	 */
    	private String page_id;
    	
        DemoJavaScriptInterface(String id) { 
        	page_id = id;
        } 
     
        /**
         * Without this annotation the method is not reachable from page script on API 17 and
         * later.
         */
        @JavascriptInterface
        public void clickOnAndroid() { 
        	// Type 0 fetches by this bridge's page_id; any other type fetches by the activity's
        	// article_id, so swiping to another page id does not change what those articles load.
        	if(article_type == 0){
        		newsNetService.getArticleDetail(page_id, new NetCallBackInterface() {
    				@Override
    				public void onSuccess(JSONObject jsonResult) {
    					if (jsonResult != null){
                            // Screen height in pixels, passed as the fourth argument of loadData.
                            int h  = getWindowManager().getDefaultDisplay().getHeight();
    						try {
                                if(!old_page_id.equals(page_id)) {
                                    // Produces a call such as
                                    // javascript:loadData({...},STYLE,FONT,1280), with the result
                                    // embedded as a JavaScript literal by toScriptLiteral.
                                    webview.loadUrl("javascript:loadData(" + toScriptLiteral(jsonResult.getString("result")) + "," + Constants.STYLE + "," + Constants.FONT + "," + h + ")");
                                }
                                // Recorded even when the load was skipped, so the guard always
                                // compares against the latest request.
                                old_page_id = page_id;
                                // Reached only when "result" was present and parsed; a missing key
                                // or malformed text goes to the catch instead.
                                cancleGif();
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    					// Runs even for a null result; postInvalidate, unlike invalidate, may be
    					// called from outside the UI thread.
    					webview.postInvalidate();
    				}
    			});
        	}else{
        		newsNetService.getPublicopinionInfo(article_id, new NetCallBackInterface() {
    				@Override
    				public void onSuccess(JSONObject jsonResult) {
    					if (jsonResult != null){
    						int h  = getWindowManager().getDefaultDisplay().getHeight();
    						try {
                                System.out.println("---getPublicopinionInfo---->");


                                // Compares article_id rather than page_id, matching the id this
                                // branch fetched.
                                if(!old_article_id.equals(article_id)) {
                                    webview.loadUrl("javascript:loadData(" + toScriptLiteral(jsonResult.getString("result")) + "," + Constants.STYLE + "," + Constants.FONT + "," + h + ")");
                                }
                                old_article_id = article_id;

                                cancleGif();
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    					webview.postInvalidate();
    				}
    			});
        	}
        } 
    }
    
    /**
     * Turns the raw "result" text into JavaScript source: objects and arrays are re-serialized,
     * strings are quoted, and numbers, booleans or null pass through String.valueOf. Percent signs
     * become %25 because a javascript: URL is percent-decoded before it runs, so a string 50%
     * becomes "50%25" and reaches the page as "50%". U+2028 and U+2029 are legal inside JSON
     * strings but end a line in script source, so they are escaped. Malformed text throws
     * JSONException to the caller.
     */
    private String toScriptLiteral(String raw) throws JSONException {
        Object value = new JSONTokener(raw).nextValue();
        String literal;
        if (value instanceof JSONObject || value instanceof JSONArray) {
            literal = value.toString();
        } else if (value instanceof String) {
            literal = JSONObject.quote((String) value);
        } else {
            literal = String.valueOf(value);
        }
        return literal.replace("%", "%25").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
    
    /**
     * Reloads news.html and registers a fresh bridge for the given id; the id is fetched only when
     * script in that page calls demo.clickOnAndroid(). Listeners are attached again on every call,
     * including each swipe.
     */
    private void webViewSetting(WebView webview,String id){
        webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true); // 设置JS可用
		webview.setVerticalScrollBarEnabled(true) ;//垂直滚动条可用
		// Must come before loadUrl, because an added interface takes effect only from the next
		// page load.
		webview.addJavascriptInterface(new DemoJavaScriptInterface(id), "demo");
		webview.loadUrl("file:///android_asset/news.html");
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		// Switches the WebView to a software layer on API 11 and later; see setLayerType.
		setLayerType(webview); // 关闭硬加速
		webview.getSettings().setSupportZoom(false); // 不可缩放
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		// 长按屏蔽
		this.webview.setOnLongClickListener(new View.OnLongClickListener() {
			// Consuming the long press stops the WebView's own long-press handling from running.
			public boolean onLongClick(View v){
				//屏蔽长按处理事件
				return true;
			}
		});
		// Type 1 articles get no bar toggling and no swipe navigation.
		if(article_type != 1){
			webview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Drag distance is measured from the ACTION_DOWN point with an 80 px
					// threshold: down at y=500, moving to y=590 (+90) shows the top bar, moving to
					// y=410 (-90) hides it.
					if (event.getAction() == MotionEvent.ACTION_MOVE) { // 向上滚动 隐藏,向下滑动显示
						if (event.getY() - startY > 80) { // 向下滚动了,显示
							if (topbar.getVisibility() == View.GONE) {
								topbar.setVisibility(View.VISIBLE);
								webview.requestLayout();
							}
						} else if (event.getY() - startY < -80) { // 向上滚动了,隐藏
							if (topbar.getVisibility() == View.VISIBLE) {
								topbar.setVisibility(View.GONE);
								webview.requestLayout();
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下事件
						preScrollY = webview.getScrollY();
						startY = event.getY();
						startX = event.getX();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// A horizontal swipe needs more than 30 px and more horizontal than
						// vertical travel. Down at (100,300), up at (160,320): -60 < -30 and 60 >
						// 20, so the screen closes; up at (40,320) instead gives 60 > 30 and moves
						// to the next article.
						if (startX - event.getX() < -30
								&& Math.abs(startX - event.getX()) > Math.abs(event.getY() - startY)) { // 右划
							NewsArticleActivity.this.finish();
						} else if (startX - event.getX() > 30
								&& Math.abs(startX - event.getX()) > Math.abs(event.getY() - startY)) {
							if (GlobalBean.showList != null) {
								// Stops at the last entry of showList and shows a toast instead of
								// moving.
								if(index < GlobalBean.showList.size()-1){
									index++;
									showGif();
									// The new page id differs from old_page_id, so the next bridge
									// callback pushes the new article into the reloaded page.
									webViewSetting(webview,GlobalBean.showList.get(index).getPage_id());
								}else{
									ToastUtil.showMessage(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT);
								}
							}
						}
					}
					// Returning false leaves the event to the WebView, so normal scrolling still
					// works.
					return false;
				}
			});
		}
    }
    
    private void initPager(){
    	// Loads the article named by the intent; index must already be set by initView for later
    	// swipes.
    	webViewSetting(this.webview,article_id);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zynews_article);
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// initView must run first: it sets article_id, article_type, webview and topbar for
		// initPager, and the buttons that initHandler wires.
		initView();
		initPager();
		initHandler();
	}
	
	private void initView() {
		this.article_id = getIntent().getStringExtra("article_id");
		this.item_name = getIntent().getStringExtra("item_name");
		// Read under the key "atricle_type"; a missing extra means type 0.
		this.article_type = getIntent().getIntExtra("atricle_type", 0);
		this.title = getIntent().getStringExtra("title");
		// Locates the article in the shared list; with several matches the last wins, and with
		// none index stays 0.
		if(GlobalBean.showList != null && GlobalBean.showList.size() > 0){
			for(int i = 0;i < GlobalBean.showList.size();i++){
				if(article_id.equals(GlobalBean.showList.get(i).getPage_id())){
					this.index = i;
				}
			}
		}
		webview = (WebView) findViewById(R.id.webview);
		newsNetService = new NewsNetService(getApplicationContext());
		// 主界面选择按钮
		home = (ImageView) findViewById(R.id.home);
		// 章节，评论，分享,收藏,阅读状态
		chapter_name = (TextView) findViewById(R.id.chapter_name);
		comment = (TextView) findViewById(R.id.comment);
		share = (TextView) findViewById(R.id.share);
		favorite = (TextView) findViewById(R.id.favorite);
		read_state = (TextView) findViewById(R.id.read_state);
		// 显示隐藏部分
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		intiteGif();
	}
	
	/**
	 * Guarded by the SDK check, so setLayerType is not called on devices older than API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerType(WebView webview) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	
	/**
	 * Runs after onCreate and on every return to the screen, refreshing the title.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	/**
	 * Style and font buttons get their listeners later in showSettingWindow, once that popup
	 * exists.
	 */
	private void initHandler() {
		home.setOnClickListener(this);
		share.setOnClickListener(this);
		comment.setOnClickListener(this);
		favorite.setOnClickListener(this);
		read_state.setOnClickListener(this);
	}

	/**
	 * 分享菜单窗口
	 */
	private void showShareMenu(View parent) {
		// Created once with a fixed 350 by 120 pixel size, then reused on later calls.
		if (sharePopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) mLayoutInflater.inflate(R.layout.share_menu, null);
			sharePopupWindow = new PopupWindow(layout, 350, 120, true);
		}
		ImageView share_sina = (ImageView) layout.findViewById(R.id.share_sina);
		ImageView share_kaixin = (ImageView) layout.findViewById(R.id.share_kaixin);
		ImageView share_renren = (ImageView) layout.findViewById(R.id.share_renren);
		ImageView share_qq = (ImageView) layout.findViewById(R.id.share_qq);
		// Setting a background drawable lets touches outside the popup and the back key dismiss
		// it.
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setTouchable(true);
		sharePopupWindow.setFocusable(true);
		sharePopupWindow.showAsDropDown(parent, 0, 5);
		// touch dimiss
		sharePopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sharePopupWindow.setFocusable(false);
				sharePopupWindow.dismiss();
				return true;
			}
		});
		// Share codes are sina 0, renren 1, kaixin 2, qq 3; listeners are reassigned on each show.
		share_sina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				share(0);
				sharePopupWindow.setFocusable(false);
				sharePopupWindow.dismiss();
			}
		});
		share_kaixin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				share(2);
				sharePopupWindow.setFocusable(false);
				sharePopupWindow.dismiss();
			}
		});
		share_renren.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				share(1);
				sharePopupWindow.setFocusable(false);
				sharePopupWindow.dismiss();
			}
		});
		share_qq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				share(3);
				sharePopupWindow.setFocusable(false);
				sharePopupWindow.dismiss();
			}
		});
	}
	
	
	/**
	 * 点击评论
	 */
	private void comment() {
	}
	
	/**
	 * 点击收藏
	 */
	private void favorite() {
	}
	
	private void updateCache() {
		userinfo.getString("userid", "").equals("");
	}
	
	/**
	 * 分享
	 */
	private void share(int index) {

	}
	

	private void initData() {
		if(title != null){
			chapter_name.setText(title);
		}
	}
	
	/**
	 * 阅读设置窗口
	 */
	private void showSettingWindow(View parent) {
		// Built once at full screen width; the style and font views stay null until this first
		// runs.
		if (settingPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.setting_view, null);
			settingPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			// 风格
			style1 = (TextView) view.findViewById(R.id.style1);
			style2 = (TextView) view.findViewById(R.id.style2);
			style3 = (TextView) view.findViewById(R.id.style3);
			style4 = (TextView) view.findViewById(R.id.style4);
			// 字体
			font1 = (TextView) view.findViewById(R.id.font1);
			font2 = (TextView) view.findViewById(R.id.font2);
			font3 = (TextView) view.findViewById(R.id.font3);
		}
		// All seven buttons route to this activity's onClick.
		style1.setOnClickListener(this);
		style2.setOnClickListener(this);
		style3.setOnClickListener(this);
		style4.setOnClickListener(this);
		
		font1.setOnClickListener(this);
		font2.setOnClickListener(this);
		font3.setOnClickListener(this);

		// Only marks the current choice here; clearing the other choices happens in onClick.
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

		settingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		settingPopupWindow.setOutsideTouchable(true);
		settingPopupWindow.setTouchable(true);
		settingPopupWindow.setFocusable(true);
		settingPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		// touch dimiss
		settingPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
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
	 * Sends both current values each time, whichever one changed, and relies on the page defining
	 * changeTheme and changeFontSize.
	 */
	public void changeThemeAndFont(){
		this.webview.loadUrl("javascript:changeTheme(" + Constants.STYLE + ")");
		this.webview.loadUrl("javascript:changeFontSize(" + Constants.FONT + ")");
	}
	
	/**
	 * Style and font choices are written to static Constants fields, so they persist across
	 * activities and feed the next loadData call. Before the settings popup exists those view
	 * fields are null, and v.equals(null) is false, so the click falls through to the later
	 * branches.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(style1)) {
			Constants.STYLE = Constants.STYLE_1;
			this.changeThemeAndFont();
			style1.setSelected(true);
			style2.setSelected(false);
			style3.setSelected(false);
			style4.setSelected(false);
		} else if (v.equals(style2)) {
			Constants.STYLE = Constants.STYLE_2;
			this.changeThemeAndFont();
			style1.setSelected(false);
			style2.setSelected(true);
			style3.setSelected(false);
			style4.setSelected(false);
		} else if (v.equals(style3)) {
			Constants.STYLE = Constants.STYLE_3;
			this.changeThemeAndFont();
			style1.setSelected(false);
			style2.setSelected(false);
			style3.setSelected(true);
			style4.setSelected(false);
		} else if (v.equals(style4)) {
			Constants.STYLE = Constants.STYLE_4;
			this.changeThemeAndFont();
			style1.setSelected(false);
			style2.setSelected(false);
			style3.setSelected(false);
			style4.setSelected(true);
		} else if (v.equals(font1)) {
			Constants.FONT = Constants.FONT_1;
			font1.setSelected(true);
			font2.setSelected(false);
			font3.setSelected(false);
			this.changeThemeAndFont();
		} else if (v.equals(font2)) {
			Constants.FONT = Constants.FONT_2;
			font1.setSelected(false);
			font2.setSelected(true);
			font3.setSelected(false);
			this.changeThemeAndFont();
		} else if (v.equals(font3)) {
			Constants.FONT = Constants.FONT_3;
			font1.setSelected(false);
			font2.setSelected(false);
			font3.setSelected(true);
			this.changeThemeAndFont();
		} else if (v.equals(goback)) {
			finish();
		} else if (v.equals(share)) {
			showShareMenu(share);
		} else if (v.equals(comment)) {
			comment();
		} else if (v.equals(favorite)) {
		} else if (v.equals(read_state)) {
			showSettingWindow(read_state);
		} else if (v.equals(home)) {
			// Opens JcrbActivity and closes this screen.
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
