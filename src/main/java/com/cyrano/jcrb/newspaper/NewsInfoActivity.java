/*
 * Shows one newspaper issue, picked by the item_id and item_name intent extras, either as a
 * swipeable pager of zoomable page images or as a list of article titles. onCreate builds the
 * views, wires the click handlers and calls changeTab, which asks NewsNetService for the page
 * images or the article titles and fills mlist or list from the JSON "result" array using Gson.
 * Touches on the pager go through a gesture detector and a scale detector that pan and zoom the
 * current page image. They are passed to the pager to turn pages only when the image does not
 * overflow both side edges. The download button, if the "hasactivite" preference is true, requests
 * every page and article detail and counts the replies in cachIndex, which drives a progress
 * dialog and marks the issue as downloaded in CacheService.
 */
package com.cyrano.jcrb.newspaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.model.NewsArticle;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.adapter.ArticleTitleAdapter;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.jcrb.viewpager.MyGestureDetector;
import com.cyrano.jcrb.viewpager.MyPagerAdapter;
import com.cyrano.jcrb.viewpager.MyViewPager;
import com.cyrano.jcrb.viewpager.ScaleGestureDetector;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.jcrb.widget.imagecache.MyAsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoActivity extends GlobalActivity {

	/**
	 * Articles from list whose is_page is 0, also published as GlobalBean.showList.
	 */
	private ArrayList<NewsArticle> showList;
	/**
	 * "1" selects the image pager tab and "2" selects the article title list; initData reads it to
	 * choose the first tab.
	 */
	private String tab_tag = "1";
	TextView ratingScore;
	TextView commentCount;
	TextView favoriteCount;
	TextView shareCount;
	TextView thumbNum;
	RatingBar ratingBar;
	TextView broadcaster;
	TextView remark; 
	Gson gson = new Gson();
	private String item_id = "";
	private String item_name = "";
	private String coverurl="";
	private ArrayList<Map<String, String>> idList = new ArrayList<Map<String, String>>();
	/**
	 * Size of the whole article list before filtering; the download loop fetches this many article
	 * details.
	 */
	private int canShowCount = 0;
	/**
	 * Article titles backing the ArticleTitleAdapter; the list is cleared and refilled in place so
	 * the adapter keeps the same instance.
	 */
	private List<NewsArticle> list;
	/**
	 * Page images backing ImagePagerAdapter, in pager order; a pager position indexes into this
	 * list.
	 */
	private List<NewsArticle> mlist;
	private ProgressDialog dialog ;
	private CacheService cacheService;
	private NewsNetService netService; 
	private String imei;
	/**
	 * Number of article-detail replies received during the current download; it is reset to 0 on
	 * each click.
	 */
	int cachIndex = 0;
	boolean hasLoaded = false;
	private ImagePagerAdapter mPagerAdapter;
	private MyGestureDetector mGestureDetector;
	private TextView gotoPass;
	private TextView book_name_view;
	private TextView comment,share,downloadnews,subscribe,favorite;
	TextView picText,articleText;
	MyViewPager gridPicView;
	AsyncImageView image;
	ListView listArticleView;
	private ArticleTitleAdapter adapter;
	private ProgressDialog progressDialog;
	SharedPreferences userinfo;
	private ScaleGestureDetector mScaleGestureDetector;
	private boolean mPaused;
	/**
	 * true表示正在进行缩放动作。
	 */
	private boolean mOnScale = false;
	private boolean mOnPagerScroll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calls keep this order: initView reads the extras and finds the views that
		// initHandler and download attach listeners to, and initData then loads the first tab. The
		// network callbacks check progressDialog for null because it is only created after those
		// requests are started.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zynews_newsinfo);
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initView();
		initHandler();
		download();
		initData();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		dialog.setMessage("下载进度");  
		dialog.setCancelable(true);  
	}


	private void initView() {
		item_id = getIntent().getStringExtra("item_id");
		item_name = getIntent().getStringExtra("item_name");
		netService = new NewsNetService(getApplicationContext());
		cacheService = CacheService.getInstance(getApplicationContext());
		list = new ArrayList<NewsArticle>();
		mlist = new ArrayList<NewsArticle>();
		showList = new ArrayList<NewsArticle>();
		book_name_view = (TextView) findViewById(R.id.book_name_view);
		comment = (TextView) findViewById(R.id.comment);
		share = (TextView) findViewById(R.id.share);
		downloadnews = (TextView) findViewById(R.id.downloadnews);
		subscribe = (TextView) findViewById(R.id.subscribe);
		favorite = (TextView) findViewById(R.id.favorite);
		gotoPass = (TextView) findViewById(R.id.gotoPass);
		picText = (TextView) findViewById(R.id.picText);
		articleText = (TextView) findViewById(R.id.articleText);
		gridPicView = (MyViewPager) findViewById(R.id.gridpicview);
		// The downloaded state is kept in the button text, and the download click handler checks
		// for that exact text.
		if(cacheService.hasDownloadedNews(item_id, item_name)){
			downloadnews.setText("已下载");
		}
		listArticleView = (ListView) findViewById(R.id.listartcileview);
		book_name_view.setText(item_name);
		adapter = new ArticleTitleAdapter(this,list,item_name);
		listArticleView.setAdapter(adapter);
		getArticleTitles();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Comparing by reference works here because every caller passes the literal "1" or "2", and
	 * Java interns string literals.
	 */
	private void changeTab(String str) {
		tab_tag = str;
		if (tab_tag == "1") {
			picText.setSelected(true);
			articleText.setSelected(false);
			gridPicView.setVisibility(View.VISIBLE);
			listArticleView.setVisibility(View.GONE);
			getNewsPicture();
		} else if(tab_tag == "2"){
			picText.setSelected(false);
			articleText.setSelected(true);
			gridPicView.setVisibility(View.GONE);
			listArticleView.setVisibility(View.VISIBLE);
			getArticleTitles();
		}
	}

	private void initData() {
		if (tab_tag.equals("1")) {
		    changeTab("1");
		} else if (tab_tag.equals("2")) {
			changeTab("2");
		}
	}


	/*
	 * 获取文章标题
	 */
	private void getArticleTitles() {
		imei=GlobalUtil.getImei(this);
		NewsNetService newsNetService = new NewsNetService(this);
		newsNetService.getAllArticles(imei, item_id, new NetCallBackInterface() {

			public void onSuccess(JSONObject jsonResult) {
				if(jsonResult!=null){
					if(jsonResult.has("result")){
						idList.clear();
						list.clear();
						try{
							// Gson turns the "result" JSON array into NewsArticle objects. If
							// "result" is missing, list is left as it was, but the adapter is
							// still notified.
							list.addAll((List<NewsArticle>) gson.fromJson(jsonResult.getString("result"), new TypeToken<List<NewsArticle>>() {}.getType()));
							canShowCount = list.size();
							showList.clear();
							// Only entries with is_page == 0 go into showList. For example, flags
							// 0, 1, 0 leave two entries, while canShowCount is still 3.
							for(int i =0;i<list.size();i++){
								if(list.get(i).getIs_page()==0){	
									showList.add(list.get(i));
								}
							}
							GlobalBean.showList = showList;
						}catch (JSONException e) {
							throw new RuntimeException();
						}
					}
				}
				adapter.notifyDataSetChanged();
				if(progressDialog!=null){
					progressDialog.cancel();
				}
			}

		});
	}

	/*
	 * 获取文章图片列表
	 */
	private void getNewsPicture() {
		NewsNetService newsNetService = new NewsNetService(this);
		newsNetService.getAllImages(item_id, new NetCallBackInterface() {

			public void onSuccess(JSONObject jsonResult) {
				if(jsonResult!=null){
					if(jsonResult.has("result")){
						mlist.clear();
						try{
							mlist.addAll((List<NewsArticle>) gson.fromJson(jsonResult.getString("result"), new TypeToken<List<NewsArticle>>() {}.getType()));	
							// A new adapter is created on each load. The touch listeners are
							// attached only after mPagerAdapter is set, so getCurrentImageView has
							// an adapter to query.
							mPagerAdapter = new ImagePagerAdapter();
							gridPicView.setAdapter(mPagerAdapter);
							setupOnTouchListeners(gridPicView);
						}catch (JSONException e) {
							throw new RuntimeException();
						}
						coverurl = mlist.get(0).getImage();
						// The page_number extra holds a page number, not a position. It is turned
						// into the index of the matching mlist entry. For example, "5" with pages
						// "1","5","9" becomes "1". If nothing matches, the original string is used
						// as the index.
						String page_number = getIntent().getStringExtra("page_number");
						if(page_number!=null && !page_number.equals("")){
							for (int i = 0; i < mlist.size(); i++) {
								if(page_number.equals(mlist.get(i).getPage_number())){
									page_number = i+"";
								}
							}
						}else{
							page_number = "0";
						}
						double cpage = Double.valueOf(page_number);
						gridPicView.setCurrentItem((int)cpage);
					}

				}
				if(progressDialog!=null){
					progressDialog.cancel();
				}

			}

		});
	}

	/**
	 * Only wires the click handler here; the page and article lists it walks are the ones loaded
	 * at the moment of the click.
	 */
	private void download(){
		imei=GlobalUtil.getImei(this);
		
		downloadnews.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if("已下载".equals(downloadnews.getText().toString())){
					ToastUtil.showMessage(NewsInfoActivity.this, "已经下载过了", Toast.LENGTH_SHORT);
				}else{
					if(userinfo.getBoolean("hasactivite", false)){
						cachIndex = 0;
						// Page-info requests only log their reply and do not change cachIndex, so
						// they have no effect on the progress count or on completion.
						for(int i=0;i<mlist.size();i++){
							
							String ipage_number = mlist.get(i).getPage_number();
							int page_number = Integer.parseInt(ipage_number);
							netService.getPageInfo(imei, item_id, page_number, new NetCallBackInterface() {
								public void onSuccess(JSONObject jsonResult) {
									if(jsonResult!=null){
										Log.v("中邮阅读", "缓存"+cachIndex);
									}
								}
							});

						}

						for(int i=0;i<canShowCount;i++){
							dialog.setMax(canShowCount);
							dialog.show();
							netService.getArticleDetail(list.get(i).getPage_id(), new NetCallBackInterface() {
								public void onSuccess(JSONObject jsonResult) {
									if(jsonResult!=null){
										// The check runs before the increment, so the reply that
										// sees canShowCount-1 is the last one expected. For
										// example, with 3 articles the replies see 0, 1 and 2, and
										// the third one finishes the download. Null (failed)
										// replies still advance the count.
										if(cachIndex==canShowCount-1){
											if(progressDialog!=null){
												progressDialog.dismiss();
											}
											downloadnews.setText("已下载");
											dialog.dismiss();
											cacheService.refreshDownloadFlagNews(item_id,coverurl,item_name);
										}
									}else{
										ToastUtil.showMessage(NewsInfoActivity.this, "下载失败,网络异常，请检查网络连接!" ,Toast.LENGTH_SHORT);
									}
									cachIndex++;
									dialog.setProgress(cachIndex);
								}
							});
						}
					}else{
						ToastUtil.showMessage(NewsInfoActivity.this, "激活才能下载报纸",0);
					}
				}
			}
		});
	}


	private void initHandler() {
		gotoPass.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewsInfoActivity.this, NewsOldPeriodicalActivity.class);
				startActivity(intent);
			}
		});
		picText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changeTab("1");
			}
		});
		articleText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changeTab("2");
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		favorite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		subscribe.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// progressDialog is nulled here. The callbacks check for null before cancelling it.
		progressDialog.cancel();
		progressDialog = null;
		super.onDestroy();

	}

	public void onBackPressed() {
		super.onBackPressed();
	}
	private void setupOnTouchListeners(View rootView) {
		// The scale detector exists only on API level ECLAIR_MR1 and above, and each use of it
		// below checks the same version.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new MyGestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Pan and tap gestures are ignored while a pinch is active, so one touch stream
				// cannot both zoom and scroll.
				if(!mOnScale && !mOnPagerScroll){
					mGestureDetector.onTouchEvent(event);
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && !mOnPagerScroll){
					mScaleGestureDetector.onTouchEvent(event);
				}
				MyAsyncImageView iv = getCurrentImageView();
				if(iv!=null && !mOnScale){
					Matrix m = iv.getImageViewMatrix();
					if (iv.mBitmapDisplayed.getBitmap() != null) {
						RectF rect = new RectF(0, 0, iv.mBitmapDisplayed.getBitmap().getWidth(), iv
								.mBitmapDisplayed.getBitmap().getHeight());
						m.mapRect(rect);
						boolean toTurePage = false;
						// The bitmap bounds are mapped through the image matrix into view
						// coordinates. If they overflow both the left and right edges by more than
						// 0.1px, for example left -50 and right 600 in a 480px view, the drag pans
						// the image and the pager does not get the event.
						if(rect.right > iv.getWidth() + 0.1 && rect.left < -0.1) toTurePage = true;
						if(!toTurePage){//在可以移动范围内，切换页面
							try{
								// An ArrayIndexOutOfBoundsException thrown by the pager is
								// ignored, so that touch event is dropped.
								gridPicView.onTouchEvent(event);
							}catch (ArrayIndexOutOfBoundsException e) {
							}

						}
					}
				}
				// Every event is consumed so the detectors receive the full gesture sequence.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}
	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		/**
		 * Clamps the final scale to the image's zoom range. For example, with mMaxZoom 3 and a
		 * pinch that ended at 4.5, the animation call receives 4.5/3 = 1.5, and the scale is then
		 * set to 3. mOnScale is cleared 300ms later, so the events that follow the pinch are not
		 * read as a scroll or a page turn.
		 */
		public void onScaleEnd(ScaleGestureDetector detector) {
			MyAsyncImageView iv = getCurrentImageView();
			if(iv!=null){
				if(currentScale > iv.mMaxZoom){
					iv.zoomToNoCenterWithAni(currentScale/iv.mMaxZoom, 1, currentMiddleX, currentMiddleY);
					currentScale = iv.mMaxZoom;
					iv.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				}else if(currentScale < iv.mMinZoom){
					iv.zoomToNoCenterWithAni(currentScale, iv.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = iv.mMinZoom;
					iv.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				}else{
					iv.zoomToNoCenter(currentScale,currentMiddleX, currentMiddleY);
				}
				iv.center(true, true);
				iv.postDelayed(new Runnable(){

					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		/**
		 * The new scale is the current scale times this step's factor, and the focal point is
		 * recorded for onScaleEnd. The zoom is applied live only while the detector reports a
		 * pinch in progress.
		 */
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			MyAsyncImageView iv = getCurrentImageView();
			if(iv!=null){
				float ns = iv.getScale() * detector.getScaleFactor();
				currentScale = ns;
				currentMiddleX = mx; 
				currentMiddleY = my;
				if(detector.isInProgress()){
					iv.zoomToNoCenter(ns, mx, my);
				}
			}
			return true;
		}
	}
	private class MyGestureListener extends MyGestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// During a pinch the scroll is consumed without panning; while mPaused is set it is
			// left unhandled.
			if(mOnScale)return true;
			if(mPaused) return false;
			MyAsyncImageView iv = getCurrentImageView();
			if(iv!=null){
				// The distances are negated so the image follows the finger, and center then pulls
				// it back within bounds.
				iv.panBy(-distanceX, -distanceY);
				iv.center(true, true);
				iv.center(true, true);
			}
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}


		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Intent intent = new Intent();		
			// Opens NewsBookCoverActivity for the page at the pager's current position, passing
			// its page number and the issue extras.
			String page_number = mlist.get(gridPicView.getCurrentItem()).getPage_number();
			intent.putExtra("page_number", page_number);
			intent.putExtra("item_id", item_id);
			intent.putExtra("item_name", item_name);
			intent.setClass(NewsInfoActivity.this, NewsBookCoverActivity.class);
			startActivity(intent);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(mPaused) return false;
			MyAsyncImageView iv = getCurrentImageView();
			if(iv!=null){
				// Toggles the zoom. When mBaseZoom is below 1, a scale above 2 resets to 1.0 and
				// anything else zooms to 3.0 at the tap point. Otherwise the threshold is the
				// middle of the range: with min 1 and max 3 a scale of 2.5 zooms out to 1, and a
				// scale of 1 zooms in to 3 at the tap point.
				if(iv.mBaseZoom < 1.0f) {
					if(iv.getScale() > 2.0f) {
						iv.zoomTo(1.0f);
					} else {
						iv.zoomToPoint(3.0f, e.getX(), e.getY());
					}
				} else {
					if(iv.getScale()> (iv.mMinZoom + iv.mMaxZoom) / 2f ) {
						iv.zoomTo(iv.mMinZoom);
					} else {
						iv.zoomToPoint(iv.mMaxZoom, e.getX(), e.getY());
					}  
				}
			}
			return true;
		}
	}
	private class ImagePagerAdapter extends MyPagerAdapter {
		/**
		 * Maps each pager position to the image view built for it; getCurrentImageView reads it.
		 * destroyItem does not remove entries, and a later instantiateItem for the same position
		 * replaces the entry.
		 */
		public Map<Integer, MyAsyncImageView> views = new HashMap<Integer, MyAsyncImageView>();
		public int getCount() {
			return mlist.size();
		}
		public Object instantiateItem(View container, int position) {
			MyAsyncImageView iv = new MyAsyncImageView(NewsInfoActivity.this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			iv.setFocusableInTouchMode(true);
			// Each page view loads its image from the URL of the matching mlist entry.
			iv.setUrl(mlist.get(position).getImage());
			((MyViewPager) container).addView(iv);
			views.put(position, iv);
			return iv;
		}

		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}

		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so the two are
			// matched by identity.
			return view == object;
		}

		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}
	private MyAsyncImageView getCurrentImageView(){
		// Returns null when the current position has not been instantiated, and every caller
		// checks for that.
		return mPagerAdapter.views.get(gridPicView.getCurrentItem());
	}	
}
