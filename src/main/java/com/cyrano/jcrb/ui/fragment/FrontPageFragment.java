/*
 * Shows the current newspaper issue as either a swipeable pager of page images or a list of
 * article titles. prepare() asks NewsNetService for the issue list, copies the first entry's id
 * and name into both NewsIdandName and the fields, and signals handler. The handler then runs
 * initView (views, lists, adapters, article fetch), initHandler (click listeners) and initData
 * (opens the tab in tab_tag), in that order. The image tab fills mlist and an ImagePagerAdapter,
 * and the article tab fills list, showList and GlobalBean.showList. The download button requests
 * every page and article and counts replies in cachIndex, while touch and gesture listeners pan,
 * zoom or page the current image.
 */
package com.cyrano.jcrb.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.model.NewsArticle;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.NewsBookCoverActivity;
import com.cyrano.jcrb.newspaper.adapter.ArticleTitleAdapter;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.NewsIdandName;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.jcrb.view.FocusedTextView;
import com.cyrano.jcrb.viewpager.MyGestureDetector;
import com.cyrano.jcrb.viewpager.MyPagerAdapter;
import com.cyrano.jcrb.viewpager.MyViewPager;
import com.cyrano.jcrb.viewpager.ScaleGestureDetector;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.jcrb.widget.imagecache.MyAsyncImageView;
import com.cyrano.zgzyyb.R;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontPageFragment extends GlobalFragment {
	/**
	 * Cancelled by both list callbacks and by onDestroyView, which also sets it to null, so the
	 * callbacks test for null before cancelling.
	 */
	private ProgressDialog progressDialog;
	/**
	 * "1" selects the page-image pager and "2" the article list; changeTab writes it and initData
	 * reads it.
	 */
	private String tab_tag = "1";
	private NewsNetService newsNetService;
	/**
	 * Parses the page and article lists; prepare builds its own instance instead.
	 */
	Gson gson = new Gson();
	private CacheService cacheService;
	private FocusedTextView book_name_view;
	private ImageView gotoPass;
	private String item_id;
	private String item_name;
	private ListView listArticleView;
	private TextView picText;
	private TextView articleText;
	/**
	 * Every article from the last getAllArticles reply; its size becomes canShowCount.
	 */
	private ArrayList<NewsArticle> list;
	/**
	 * One entry per pager page, from the last getAllImages reply; the pager adapter holds this
	 * same list.
	 */
	private ArrayList<NewsArticle> mlist;
	/**
	 * Only the articles whose getIs_page() is 0.
	 */
	private ArrayList<NewsArticle> showList;
	private ArticleTitleAdapter adapter;
	private String imei;
	private TextView downloadnews;// 下载报纸
	private ProgressDialog dialog;
	private SharedPreferences userinfo;
	private String coverurl;
	/**
	 * Turned from a 1-based page number into a pager index by getNewsPicture.
	 */
	private String page_number = "0";
	/**
	 * Counts article-detail replies during a download, measured against canShowCount.
	 */
	int cachIndex = 0;
	int canShowCount = 0;
	/**
	 * Replaced on every image reply; getCurrentImageView reads its views map, so touch handling
	 * needs an image reply to have arrived.
	 */
	private ImagePagerAdapter mPagerAdapter;
	private MyViewPager gridPicView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initView looks the children up through the activity once
		// prepare's reply has arrived.
		return inflater.inflate(R.layout.tab_frontpage_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Holds the activation flag and user id checked before downloading or recording a read.
		userinfo = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		newsNetService = new NewsNetService(((JcrbActivity) getActivity())
				.getApplicationContext());
		// Starts from the statically stored issue; prepare overwrites both values when its reply
		// arrives.
		item_id = NewsIdandName.item_id;
		item_name = NewsIdandName.item_name;
		// Calendar.MONTH is 0-based (January is 0), which is why onDateSet adds one before passing
		// the month on.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		prepare();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		// Horizontal progress bar for the article download; its maximum is set to canShowCount
		// when a download starts.
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("下载进度");
		dialog.setCancelable(true);
	}

	/**
	 * 得到快报的item_id信息
	 */
	private void prepare() {
		newsNetService.getNewsPaper(new NetCallBackInterface() {
			@Override
			public void onSuccess(JSONObject jsonResult) {
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				if (jsonResult != null && jsonResult.has("result")) {

					List<News> tempList = new ArrayList<News>();
					try {
						// "result" holds a JSON array in string form, parsed into News objects.
						tempList.addAll((List<News>) gson.fromJson(jsonResult
								.getString("result"),
								new TypeToken<List<News>>() {
								}.getType()));
						// The first entry of the result is taken as the current issue. An empty
						// result leaves the page empty and the handler is never signalled.
						if (tempList.isEmpty()) {
							return;
						}
						NewsIdandName.item_id = tempList.get(0).getItem_id();
						// Name and volume are joined with no separator, e.g. name "A" and volume
						// "12" give "A12".
						NewsIdandName.item_name = tempList.get(0)
								.getItem_name() + tempList.get(0).getVolume();
						item_id = NewsIdandName.item_id;
						item_name = NewsIdandName.item_name;
						// The message code is not read; any message starts the view setup.
						handler.sendEmptyMessage(0);
					} catch (JsonSyntaxException e) {
						// Parse failures are rethrown unchecked from inside the network callback.
						throw new RuntimeException(e);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}

				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Any value other than "1" or "2" leaves both views as the layout defines them.
		if (tab_tag.equals("1")) {
			changeTab("1");
		} else if (tab_tag.equals("2")) {
			changeTab("2");
		}
	}

	/**
	 * This runs on the thread that created the handler, after prepare() has set item_id. initView
	 * must come first, because initHandler uses the views that initView finds. Nothing is done
	 * once another tab has replaced this page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			initView();
			initHandler();
			initData();
		};

	};

	/**
	 * 点击响应
	 */
	private void initHandler() {
		// The device id is passed to every page-info request of a download.
		imei = GlobalUtil.getImei(getActivity());
		/**
		 * 下载当期报纸
		 */
		downloadnews.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The button's own text is the downloaded flag; initView sets it from the cache
				// and the last article reply sets it after a download.
				if ("已下载".equals(downloadnews.getText().toString())) {
					ToastUtil.showMessage(getActivity(), "已经下载过了", Toast.LENGTH_SHORT);
				} else {
					// Without the stored "hasactivite" flag (default false) only a toast is shown.
					if (userinfo.getBoolean("hasactivite", false)) {
						// Reset so a repeated download counts its replies from zero.
						cachIndex = 0;
						// One page-info request per image page, with replies ignored; each page
						// number must parse as an int, and an empty mlist sends none.
						for (int i = 0; i < mlist.size(); i++) {
							String page_number = mlist.get(i).getPage_number();
							int Page_number = Integer.parseInt(page_number);
							newsNetService.getPageInfo(imei, item_id,
									Page_number, new NetCallBackInterface() {
										@Override
										public void onSuccess(
												JSONObject jsonResult) {
										}
									});
						}
						// 下载文章
						for (int i = 0; i < canShowCount; i++) {
							dialog.setMax(canShowCount);
							dialog.show();
							newsNetService.getArticleDetail(
									list.get(i).getPage_id(),
									new NetCallBackInterface() {
										@Override
										public void onSuccess(
												JSONObject jsonResult) {
											// A null reply only shows a toast, but the counter
											// below still advances, so a failed request still
											// counts toward the total.
											if (jsonResult == null) {
												ToastUtil.showMessage(
														getActivity(),
														"下载失败,网络异常，请检查网络连接!",
														0);
											} else {

												// The check runs before the increment: with
												// canShowCount 3 the replies see 0, 1 and 2, and the
												// third marks the issue downloaded and stores cover
												// URL and name.
												if (cachIndex == canShowCount - 1) {
													downloadnews.setText("已下载");
													dialog.dismiss();// 下载完毕取消下载框
													progressDialog.dismiss();
													cacheService
															.refreshDownloadFlagNews(
																	item_id,
																	coverurl,
																	item_name);
												}
											}
											cachIndex++;
											// After the last reply the progress equals
											// canShowCount.
											dialog.setProgress(cachIndex);
										}
									});
						}

					} else {
						ToastUtil.showMessage(getActivity(), "激活才能下载报纸",
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
		/**
		 * 选择往期日期
		 */
		gotoPass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens on the stored year and month; the day is fixed inside MonthPickerDialog.
				MonthPickerDialog picker = new MonthPickerDialog(getActivity(),
						mDateSetListener, mYear, mMonth);
				picker.show();

			}

		});
		/**
		 * 切换到版面图片
		 */
		picText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab("1");
			}
		});
		/**
		 * 快报文章切换
		 */
		articleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab("2");
			}
		});

	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picked values are kept so the next picker opens on them, e.g. March arrives as
			// monthOfYear 2 and is passed on as 3.
			mYear = year;
			mMonth = monthOfYear;
			((MainTabFragment) getParentFragment()).changeTabWithMonth(
					String.valueOf(R.id.tabIndex), "2", mYear,
					mMonth + 1);
		}
	};
	private int mMonth;
	private int mYear;
	/**
	 * mOnScale is true from onScaleBegin until 300 ms after onScaleEnd; mPaused is true between
	 * onStop and onStart; mOnPagerScroll blocks both detectors when true.
	 */
	private MyGestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private boolean mPaused;
	private boolean mOnScale = false;
	private boolean mOnPagerScroll = false;

	/**
	 * 递归查找视图中的 DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first in child order, returning the first DatePicker met; a null group or no match
		// gives null.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Date picker that lets the user choose only a year and month: the day is fixed at 3 and its
	 * spinner is hidden after showing.
	 */
	public class MonthPickerDialog extends DatePickerDialog {

		public MonthPickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear) {
			super(context, callBack, year, monthOfYear, 3);
			this.setTitle("设置日期");
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Puts the fixed title back after each change, since the parent class retitles the
			// dialog with the chosen date.
			this.setTitle("设置日期");
		}

		/**
		 * 通过反射得到 DatePicker 的 mDaySpinner，然后隐藏日的选择
		 */
		@Override
		public void show() {
			// The picker is searched for only after super.show(), once the dialog's content view
			// exists.
			super.show();
			DatePicker dp = findDatePicker((ViewGroup) this.getWindow()
					.getDecorView());
			if (dp != null) {
				Class c = dp.getClass();
				try {
					// The day spinner is reached through a private field by name; if the lookup
					// fails the error is printed and the spinner stays visible.
					Field f = c.getDeclaredField("mDaySpinner");
					f.setAccessible(true);
					LinearLayout ll = (LinearLayout) f.get(dp);
					ll.setVisibility(View.GONE);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 视图切换
	 * 
	 * @param tag
	 */
	protected void changeTab(String tag) {
		// Every call fetches its tab's data again from the network.
		tab_tag = tag;
		if (tab_tag == "1") {
			picText.setSelected(true);
			articleText.setSelected(false);
			// Pager and list share the same space; exactly one of them is visible.
			gridPicView.setVisibility(View.VISIBLE);
			listArticleView.setVisibility(View.GONE);
			getNewsPicture();
		} else if (tab_tag == "2") {
			picText.setSelected(false);
			articleText.setSelected(true);
			gridPicView.setVisibility(View.GONE);
			listArticleView.setVisibility(View.VISIBLE);
			getArticleTitles();
		}
	}

	/**
	 * 加载报纸图片
	 */
	private void getNewsPicture() {
		// A new service instance for this request, separate from the field.
		NewsNetService newsNetService = new NewsNetService(getActivity());
		newsNetService.getAllImages(item_id, new NetCallBackInterface() {
			@Override
			public void onSuccess(JSONObject jsonResult) {
				// Replies arriving after the fragment has left its activity are dropped, though
				// the dialog is still cancelled below.
				if (jsonResult != null && jsonResult.has("result") && getActivity() != null) {
					// Cleared and refilled in place, so the new adapter and the tap handlers read
					// the same list.
					mlist.clear();
					try {
						mlist.addAll((List<NewsArticle>) gson.fromJson(
								jsonResult.getString("result"),
								new TypeToken<List<NewsArticle>>() {
								}.getType()));

						// A new adapter per reply also starts with an empty views map and memory
						// image cache.
						mPagerAdapter = new ImagePagerAdapter(getActivity(),
								mlist);
						gridPicView.setAdapter(mPagerAdapter);

					} catch (JSONException e) {
						throw new RuntimeException();
					}

					// The first page's image becomes the cover URL stored with the download flag.
					// An issue without pages has none.
					coverurl = mlist.isEmpty() ? null : mlist.get(0).getImage();
					// Null or empty resets to "0"; otherwise one is subtracted, e.g. page "3"
					// becomes index "2".
					if (page_number == null || page_number.equals("")) {
						page_number = "0";
					} else {
						page_number = Integer.parseInt(page_number) - 1 + "";
					}
					/**
					 * 跳转到记录的版面
					 */
					gridPicView
							.setCurrentItem(Integer.valueOf(page_number));
				}
				// Cancelled whether or not the reply carried a result.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
			}
		});
	}

	/**
	 * 组件初始化
	 */
	private void initView() {
		// Fresh lists each time the handler runs; the adapters below keep references to them.
		cacheService = CacheService.getInstance(getActivity());
		list = new ArrayList<NewsArticle>();
		mlist = new ArrayList<NewsArticle>();
		showList = new ArrayList<NewsArticle>();
		book_name_view = (FocusedTextView) getActivity().findViewById(
				R.id.book_name_view);
		downloadnews = (TextView) getActivity().findViewById(R.id.downloadnews);
		gotoPass = (ImageView) getActivity().findViewById(R.id.gotoPass);
		picText = (TextView) getActivity().findViewById(R.id.picText);
		articleText = (TextView) getActivity().findViewById(R.id.articleText);
		gridPicView = (MyViewPager) getActivity()
				.findViewById(R.id.gridpicview);
		// Keeps up to three pages on each side of the current one attached.
		gridPicView.setOffscreenPageLimit(3);

		listArticleView = (ListView) getActivity().findViewById(
				R.id.listartcileview);

		book_name_view.setText(item_name);

		// The adapter shares list, so notifyDataSetChanged in getArticleTitles shows the refilled
		// contents.
		adapter = new ArticleTitleAdapter(getActivity(), list, item_name);// 数据传的是名字

		listArticleView.setAdapter(adapter);

		// 判断是否存在本地缓存，如果有则显示已下载
		if (cacheService.hasDownloadedNews(item_id, item_name)) {
			downloadnews.setText("已下载");
		}
		// Titles are fetched here whatever the tab, so canShowCount is ready for the download
		// button even on the image tab.
		getArticleTitles();
	}

	// 获取文章列表
	private void getArticleTitles() {
		imei = GlobalUtil.getImei(getActivity());
		NewsNetService newsNetService = new NewsNetService(getActivity());
		newsNetService.getAllArticles(imei, item_id,
				new NetCallBackInterface() {
					public void onSuccess(JSONObject jsonResult) {
						if (jsonResult != null && jsonResult.has("result")) {
							// The static list is replaced before parsing and then filled with the
							// same filtered articles as showList.
							GlobalBean.showList = new ArrayList<NewsArticle>();
							list.clear();
							try {
								list.addAll((List<NewsArticle>) gson.fromJson(
										jsonResult.getString("result"),
										new TypeToken<List<NewsArticle>>() {
										}.getType()));
							} catch (JSONException e) {
								throw new RuntimeException();
							}
							// Counts every article, including page entries excluded from showList.
							canShowCount = list.size();// 记录当前报刊文章的总数

							showList.clear();
							for (int i = 0; i < list.size(); i++) {
								// e.g. five articles of which two have is_page 1 give a showList
								// of three.
								if (list.get(i).getIs_page() == 0) {
									showList.add(list.get(i));
								}
							}
							GlobalBean.showList.addAll(showList);
						}
						// Runs even without a result, so the list shows whatever list still holds.
						adapter.notifyDataSetChanged();
						if (progressDialog != null) {
							progressDialog.cancel();
						}
					}
				});

	}

	/**
	 * Feeds root-view touches to the gesture detector unless scaling or pager scrolling, to the
	 * scale detector unless pager scrolling, then to the pager unless the image overflows both
	 * sides.
	 */
	@SuppressLint("NewApi")
	private void setupOnTouchListeners(View rootView) {

		if (VERSION.SDK_INT >= 7) {
			mScaleGestureDetector = new ScaleGestureDetector(getActivity(),
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new MyGestureDetector(getActivity(),
				new MyGestureListener());
		OnTouchListener rootListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!mOnScale && !mOnPagerScroll)
					mGestureDetector.onTouchEvent(event);
				if (VERSION.SDK_INT >= 7) {
					if (!mOnPagerScroll)
						mScaleGestureDetector.onTouchEvent(event);
				}
				MyAsyncImageView imageView = getCurrentImageView();
				Matrix m;
				if (imageView != null && !mOnScale) {
					m = imageView.getImageViewMatrix();
					if (imageView.mBitmapDisplayed.getBitmap() != null) {
						RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed
								.getBitmap().getWidth(), imageView
								.mBitmapDisplayed.getBitmap().getHeight());
						// Maps the bitmap bounds through the image matrix to get its on-screen
						// rectangle.
						m.mapRect(rect);
						// 图片左右都超出视图时由图片自己处理滑动，否则交给翻页
						if (rect.right > imageView.getWidth() + 0.1
								&& rect.left < -0.1) {

						} else {
							try {
								// Index errors thrown by the pager are ignored, dropping that
								// event.
								gridPicView.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
							}

						}
					}

				}
				// Always consumes the event.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	private MyAsyncImageView getCurrentImageView() {
		// Looks up the pager's current index in the adapter's map; no entry gives null.
		return mPagerAdapter.views.get(gridPicView.getCurrentItem());
	}

	@Override
	public void onDestroyView() {
		// Set to null so list replies arriving later skip the cancel.
		progressDialog.cancel();
		progressDialog = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cleared here and set in onStop, so scroll and double-tap do nothing while the fragment
		// is stopped.
		mPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	/**
	 * Tracks the latest scale and focus point while pinching, then clamps the scale to the image's
	 * zoom range when the pinch ends.
	 */
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			MyAsyncImageView imageView = getCurrentImageView();
			if (imageView != null) {
				// Above the maximum it animates back, e.g. maximum 3 and scale 4.5 animate by 1.5
				// down to 1, then the scale is set to 3 at the same focus.
				if (currentScale > imageView.mMaxZoom) {
					imageView.zoomToNoCenterWithAni(currentScale
							/ imageView.mMaxZoom, 1f, currentMiddleX,
							currentMiddleY);
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					if (currentScale < imageView.mMinZoom) {
						// Below the minimum it animates from the current scale up to the minimum,
						// then stores the minimum.
						imageView.zoomToNoCenterWithAni(currentScale,
								imageView.mMinZoom, currentMiddleX,
								currentMiddleY);
						currentScale = imageView.mMinZoom;
						imageView.zoomToNoCenterValue(currentScale,
								currentMiddleX, currentMiddleY);
					} else {
						imageView.zoomToNoCenter(currentScale, currentMiddleX,
								currentMiddleY);
					}
				}
				imageView.center(true, true);
				// mOnScale stays true 300 ms after the pinch so trailing touches are not taken as
				// pans or page turns.
				imageView.postDelayed(new Runnable() {
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			MyAsyncImageView imageView = getCurrentImageView();
			if (imageView != null) {
				// New scale is the current scale times the step factor, e.g. 1.5 × 1.2 = 1.8; the
				// zoom is applied only while the gesture is in progress.
				float ns = imageView.getScale() * detector.getScaleFactor();
				currentScale = ns;
				currentMiddleX = mx;
				currentMiddleY = my;
				if (detector.isInProgress()) {
					imageView.zoomToNoCenter(ns, mx, my);
				}
			}
			return true;
		}

	}

	private class MyGestureListener extends
			MyGestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Pans the current image by the scroll distance unless a pinch is active or the
			// fragment is stopped.
			if (!mOnScale) {
				if (mPaused)
					return false;

				MyAsyncImageView imageView = getCurrentImageView();
				if (imageView != null) {
					imageView.panBy(-distanceX, -distanceY);
					imageView.center(true, true);
					imageView.center(true, true);
				}
			}
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Opens NewsBookCoverActivity with the current pager page's number plus the issue id
			// and name.
			Intent intent = new Intent();
			String page_number = mlist.get(gridPicView.getCurrentItem())
					.getPage_number();
			intent.putExtra("page_number", page_number);
			intent.putExtra("item_id", item_id);
			intent.putExtra("item_name", item_name);
			intent.setClass(context, NewsBookCoverActivity.class);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused)
				return false;
			MyAsyncImageView imageView = getCurrentImageView();
			if (imageView != null) {
				// Below base zoom 1 it toggles between scale 1 and 3 at the threshold 2; otherwise
				// at the midpoint of min and max, e.g. min 1 and max 3 switch at 2.
				if (imageView.mBaseZoom < 1.0f) {
					if (imageView.getScale() > 2.0f) {
						imageView.zoomTo(1.0f);
					} else {
						imageView.zoomToPoint(3.0f, e.getX(), e.getY());
					}
				} else {
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
								e.getY());
					}
				}
			}
			return true;
		}

	}

	/**
	 * Pager adapter giving one inflated image page per item; each image comes from CacheService's
	 * stored bitmaps, keyed by the URL with "/" replaced by "_", or else from loadImage.
	 */
	private class ImagePagerAdapter extends MyPagerAdapter {

		private List<NewsArticle> listItems;
		private LayoutInflater listContainer;

		private Context context;
		/**
		 * Read by getCurrentImageView by pager index.
		 */
		public Map<Integer, MyAsyncImageView> views = new HashMap<Integer, MyAsyncImageView>();

		private SharedPreferences userinfo;
		/**
		 * 图像缓存映射表，下载过的图像不用再次下载
		 */
		private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
		private NewsNetService netService;

		private ExecutorService executorService;// 线程池

		public ImagePagerAdapter(Context context, List<NewsArticle> listItems) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
			userinfo = context.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			netService = new NewsNetService(context);
			// A single worker runs image downloads one at a time in submission order.
			this.executorService = Executors.newFixedThreadPool(1);
		}

		/**
		 * Checks the in-memory soft cache first; a cleared reference falls through to a new
		 * download.
		 */
		private void loadImage(final String url,
				final ImageView imageView) {
			// 如果缓存过就从缓存中取出数据
			if (imageCache.containsKey(url)) {
				SoftReference<Drawable> softReference = imageCache.get(url);
				if (softReference.get() != null) {
					imageView.setImageDrawable(softReference.get());
					return;
				}
			}
			// 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
			final Handler handler = new Handler();
			executorService.submit(new Runnable() {
				public void run() {

					try {
						// Only the last path segment is URL-encoded, with "+" turned into "%20",
						// e.g. ".../a b.jpg" becomes ".../a%20b.jpg".
						String imageName = url.substring(url.lastIndexOf("/") + 1);
						final Drawable drawable = Drawable
								.createFromStream(
										new URL(
												url.substring(0,
														url.lastIndexOf("/"))
														+ "/"
														+ URLEncoder.encode(
																url.substring(url.lastIndexOf("/") + 1),
																"UTF-8")
																.replaceAll("\\+",
																		"%20"))
												.openStream(), imageName);
						// Stored even when decoding gave null.
						imageCache.put(url, new SoftReference<Drawable>(
								drawable));
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Undecodable data leaves the page blank.
								if (drawable == null) {
									return;
								}
								imageView.setImageDrawable(drawable);
								// Also saved to CacheService under the slash-free key that
								// instantiateItem looks up.
								CacheService.getInstance(context).imageCache(
										url.replaceAll("\\/", "_"),
										((BitmapDrawable) drawable).getBitmap());
							}
						});
					} catch (Exception e) {
						// Because the task goes through submit, this exception is held in the
						// returned Future, which is not kept.
						throw new RuntimeException(e);
					}
				}
			});
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Inflated without a parent and added to the container before returning.
			View view = listContainer.inflate(R.layout.znews_image, null);
			final ImageView imageView = (AsyncImageView) view
					.findViewById(R.id.image_frontpage);
			
			// Items without an image URL show an empty page.
			if (listItems.get(position).getImage() != null) {
				Bitmap imageDrawable = CacheService.getInstance(context)
						.getImageInCache(
								listItems.get(position).getImage()
										.replaceAll("\\/", "_"));
				if (imageDrawable!=null) {
					imageView.setImageBitmap(imageDrawable);
				} else {
					loadImage(listItems.get(position).getImage(), imageView);
				}
			}
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A read is recorded only when a user id is stored; the page opens either way.
					if (!userinfo.getString("userid", "").equals("")) {
						netService.readedArticle(
								userinfo.getString("userid", ""),
								userinfo.getString("username", ""),
								listItems.get(position).getItem_id(),
								new NetCallBackInterface() {
									@Override
									public void onSuccess(JSONObject jsonResult) {
										Log.v("WEBREAD", "杂志到最新阅读");
									}
								});
					}
					Intent intent = new Intent();
					// Uses the pager's current page rather than this item's position; mlist is the
					// same list as listItems.
					String page_number = mlist.get(
							gridPicView.getCurrentItem()).getPage_number();
					intent.putExtra("page_number", page_number);
					intent.putExtra("item_id", item_id);
					intent.putExtra("item_name", item_name);
					intent.setClass(context, NewsBookCoverActivity.class);
					context.startActivity(intent);
				}
			});
			((ViewGroup) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is its own view.
			return view == (View) object;
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores its input, so the pager position is not
			// kept across recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public int getCount() {
			// One page per item in the list shared with mlist.
			return listItems.size();
		}

		class ViewHolder {
			AsyncImageView imageView;
		}
	}
}
