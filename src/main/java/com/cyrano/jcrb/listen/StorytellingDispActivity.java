/*
 * Shows one audiobook series on three swipeable pages: introduction, episode catalogue and
 * comments. The three views are inflated once and served by a ViewPager. Each page fetches its
 * data from ListenNetService when it is selected, and the callbacks fill shared fields such as
 * imageUrl, thumbNum and the catalogue lists. The catalogue keeps every episode in allStorytelling
 * and shows a 50-item window in storytellingList. A broadcast receiver, registered between onStart
 * and onStop, updates that window with download progress. Download actions queue episodes through
 * Dao.DownloadAllTask and then start the shared Constants.downloader.
 */
package com.cyrano.jcrb.listen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.adapter.CatalogAdapter;
import com.cyrano.jcrb.listen.adapter.CommentAdapter;
import com.cyrano.jcrb.listen.model.Comment;
import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.LoadInfo;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.net.DownLoadAllCallBackInterface;
import com.cyrano.jcrb.net.DownLoadCallBackInterface;
import com.cyrano.jcrb.net.Downloader;
import com.cyrano.jcrb.net.ListenNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.ui.fragment.GlobalPlayActivity;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.jcrb.widget.CirclePageIndicator;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description：听书详情页：简介、目录与评论
 */
public class StorytellingDispActivity extends GlobalPlayActivity {

	/**
	 * User preferences. An empty "userid" counts as not logged in, and share and favourite then do
	 * nothing.
	 */
	SharedPreferences userinfo;
	private LayoutInflater mInflater;
	/**
	 * Inflated once in initView and reused. The order they are added to mListViews fixes the pager
	 * positions: 0 introduction, 1 catalogue, 2 comments.
	 */
	private View dispPage = null, catalogPage = null, commentPage = null;
	private List<View> mListViews;
	private ViewPager mViewPager;
	private CirclePageIndicator indicator;
	private PagerAdapter mAdapter;
	private TextView menu;
	private TextView share;
	private TextView favorite;
	private TextView downloadAll;
	private Dao dao;
	private ProgressDialog progressDialog; // 获取下载资源的加载中
	private TextView goBack;
	private ListenNetService netService;
	private ImageView goFrontPage;
	Gson gson = new Gson();
	private List<Comment> commentList;
	private CommentAdapter commentAdapter;
	private CatalogAdapter catalogAdapter;
	TextView ratingScore;
	RatingBar ratingBar;
	TextView commentCount, favoriteCount, shareCount, thumbNum;
	TextView remark, broadcaster;
	/**
	 * Series id read from the launching intent and passed to every network and Dao call for this
	 * screen.
	 */
	private String belongsToId = "";
	private String belongsTo_name;
	/**
	 * Cover URL, set only in the introduction callback. Download tasks pass it on, so it stays
	 * empty until that response has arrived.
	 */
	private String imageUrl = "";
	private String imei;
	/**
	 * Reset at the start of each downloadAll and set true after the first callback, so only the
	 * first response per click is processed.
	 */
	boolean hasLoaded = false;
	/**
	 * Visible catalogue window bound to catalogAdapter. It stays null until the catalogue is first
	 * opened; initCatalog uses that null to decide whether to fetch, and the receiver skips
	 * updates while it is null.
	 */
	private List<Storytelling> storytellingList;
	private BroadcastRec receiver;
	private TextView belongsToName;

	/**
	 * One-based catalogue page number used to cut storytellingList out of allStorytelling.
	 */
	private int currentPage = 1;
	/**
	 * Episodes per catalogue page. The item click handler uses the literal 50 for the same offset,
	 * so the two must stay equal.
	 */
	private int pageSize = 50;
	/**
	 * Number of catalogue pages, worked out when the catalogue loads. It is 0 before that.
	 */
	private int pageNum = 0;
	/**
	 * Every episode of the series as returned by the catalogue request, with download states
	 * merged in from the Dao.
	 */
	private List<Storytelling> allStorytelling = new ArrayList<Storytelling>();
	AsyncImageView image;
	/**
	 * Holds "WIFI_FLAG". When it is true, a download started off Wi-Fi first asks for
	 * confirmation.
	 */
	private SharedPreferences settingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storytelling);
		dao = new Dao(this);
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		settingInfo = getSharedPreferences("SETTING_PREFERNAME",Context.MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent with each catalogue request.
		imei = tm.getDeviceId();
		// initView must run before initHandler, because the handlers are attached to views that
		// initView finds.
		initView();
		initHandler();
		// The dialog must exist before initData, since initCatalog and both download paths show
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		initData();
	}

	/**
	 * 
	 * 方法描述：初始化View
	 */
	private void initView() {
		mAdapter = new MyPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		belongsToName = (TextView) findViewById(R.id.belongsToName);
		netService = new ListenNetService(this);
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		// Inflated with no parent. MyPagerAdapter attaches each page to the pager when it is
		// needed.
		dispPage = mInflater.inflate(R.layout.page_disp, null);
		catalogPage = mInflater.inflate(R.layout.page_catalog, null);
		commentPage = mInflater.inflate(R.layout.page_comment, null);
		mListViews.add(dispPage);// 通过相同的方式将需要切换的layout 放到ViewPager 中
		mListViews.add(catalogPage);
		mListViews.add(commentPage);
		mViewPager.setAdapter(mAdapter);
		goFrontPage = (ImageView) findViewById(R.id.goFrontPage);
		goBack = (TextView) findViewById(R.id.goBack);
		// Starting on position 0 makes initData load the introduction first.
		mViewPager.setCurrentItem(0);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		share = (TextView) dispPage.findViewById(R.id.share);
		favorite = (TextView) dispPage.findViewById(R.id.favorite);
		downloadAll = (TextView) dispPage.findViewById(R.id.downloadAll);
		menu = (TextView) dispPage.findViewById(R.id.menu);
		// The launching intent must carry extras holding "belongsTo_id" and "belongsTo_name".
		// Every request on this screen uses them.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		belongsToId = bundle.getString("belongsTo_id");
		belongsTo_name = bundle.getString("belongsTo_name");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Comments are reloaded on resume only when the comment page is showing.
		if (mViewPager.getCurrentItem() != 0 && mViewPager.getCurrentItem() != 1) {
			initComment(commentPage); // 评论
		}

	}

	/**
	 * 
	 * 方法描述：初始化数据
	 */
	private void initData() {
		// Loads only the page currently shown. At creation that is position 0, so only the
		// introduction is fetched.
		if (mViewPager.getCurrentItem() == 0) {
			initDisp(dispPage);

		} else if (mViewPager.getCurrentItem() == 1) {
			initCatalog(catalogPage);

		} else {
			initComment(commentPage);
		}

	}

	/**
	 * 
	 * 方法描述：初始化事件
	 */
	private void initHandler() {
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// For a logged-in user, opens the share page in a browser and records the share on
				// the server. The server's result object is parsed, but nothing is shown to the
				// user.
				if (!userinfo.getString("userid", "").equals("")) {
					Uri uri = Uri.parse("http://v.t.sina.com.cn/share/share.php?appkey=YOUR_APP_KEY&title=＃中邮听书＃ "+belongsTo_name+"http://www.reader.example");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					netService.addShareAudio(belongsToId,
							userinfo.getString("userid", ""),
							userinfo.getString("username", ""),
							new NetCallBackInterface() {
								public void onSuccess(JSONObject jsonResult) {
									if (jsonResult != null) {
										try {
											jsonResult.getJSONObject("result");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
				}
			}
		});

		favorite.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Adds the series to the user's favourites and shows the server's "state_message"
				// as a toast. If the response has no "result" object, a JSONException is thrown
				// and only logged.
				if (!userinfo.getString("userid", "").equals("")) {
					netService.addFavoriteAudio(belongsToId,
							userinfo.getString("userid", ""),
							userinfo.getString("username", ""),
							new NetCallBackInterface() {
								public void onSuccess(JSONObject jsonResult) {
									try {
										if (jsonResult != null) {
											JSONObject result = jsonResult.getJSONObject("result");
											if (result != null) {
												ToastUtil.showMessage(
														StorytellingDispActivity.this,
														result.getString("state_message"),
														Toast.LENGTH_SHORT);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		});

		menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switching the page fires onPageSelected, which loads the catalogue.
				mViewPager.setCurrentItem(1);
			}
		});

		downloadAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Downloads need the "hasactivite" flag in user preferences. Without it, only a
				// toast is shown.
				if (userinfo.getBoolean("hasactivite", false) == false) {
					ToastUtil.showMessage(getApplicationContext(), "激活才能下载", Toast.LENGTH_SHORT);
				} else {
					// The confirmation dialog appears only when the Wi-Fi setting is on and the
					// device is not on Wi-Fi. In every other case the download starts at once.
					if (settingInfo.getBoolean("WIFI_FLAG", false)&& !GlobalUtil.isWifi(StorytellingDispActivity.this)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(StorytellingDispActivity.this);
						builder.setTitle("您当前没有开启wifi,确定下载?");
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloadAll();
								return;
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								builder.create().cancel();
								return;
							}
						});
						builder.create().show();
					} else {
						downloadAll();
					}
				}

			}
		});

		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				backEvent();
			}
		});

		goFrontPage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the main activity and finishes this one, so going back from there does not
				// return here.
				Intent intent = new Intent();
				intent.setClass(StorytellingDispActivity.this, JcrbActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				finish();

			}
		});

		/**
		 * 页面数据切换控制
		 * */
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Runs on every page change. Each swipe therefore repeats that page's network request,
			// except for the catalogue, which fetches only once.
			public void onPageSelected(int position) {
				Log.d("k", "onPageSelected - " + position);
				// position indexes mListViews: introduction, catalogue, comments.
				View view = mListViews.get(position);
				indicator.setCurrentItem(position);
				switch (position) {
				case 0:
					initDisp(view);
					break;
				case 1:
					initCatalog(view);
					break;
				case 2:
					initComment(view);
					break;
				default:
					break;
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d("k", "onPageScrolled - " + position);

			}

			public void onPageScrollStateChanged(int state) {
				Log.d("k", "onPageScrollStateChanged - " + state);

			}
		});
	}

	/**
	 * 
	 * 方法描述：一次性下载全部集数
	 */
	private void downloadAll() {
		// Fetches the whole catalogue again instead of reading allStorytelling, so it works even
		// when the catalogue page was never opened.
		hasLoaded = false;
		progressDialog.setMessage("获取下载资源...");
		progressDialog.show();
		netService.getStorytellingCatalog(belongsToId, imei,new NetCallBackInterface() {
			public void onSuccess(JSONObject jsonResult) {
				// A callback that arrives after hasLoaded is true is ignored. This includes
				// repeats after a parse failure.
				if (!hasLoaded) {
					List<Storytelling> storytellingList = new ArrayList<Storytelling>();
					List<Storytelling> downstoryList = new ArrayList<Storytelling>();
					if (jsonResult != null && jsonResult.has("result")) {
						try {
							String jsonStr = jsonResult.getString("result");
							Type listType = new TypeToken<List<Storytelling>>() {
							}.getType();
							// Gson turns the "result" JSON array string into Storytelling objects
							// through the TypeToken list type.
							storytellingList.addAll(gson.fromJson(jsonStr,listType));

							downstoryList.clear();
							downstoryList.addAll(storytellingList);

						} catch (JsonSyntaxException e) {
							// Malformed JSON is reported as a failed fetch, and this click's later
							// responses are ignored.
							e.printStackTrace();
							ToastUtil.showMessage(StorytellingDispActivity.this,"下载资源获取失败",Toast.LENGTH_SHORT);
							progressDialog.cancel();
							hasLoaded = true;
							return;
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage(StorytellingDispActivity.this,"下载资源获取失败",Toast.LENGTH_SHORT);
							progressDialog.cancel();
							hasLoaded = true;
							return;
						}

						// Only one Downloader is kept in Constants.downloader, so the running one
						// is paused before it is replaced.
						if (Constants.downloader != null) {
							Constants.downloader.pause();
						}

						// thumbNum comes from initDisp, and its displayed text, such as "集数: 120",
						// is passed on unchanged. imageUrl may still be empty if the introduction
						// has not loaded.
						dao.new DownloadAllTask(downstoryList, belongsToId,
								belongsTo_name,
								thumbNum.getText().toString(), imageUrl,
								new DownLoadAllCallBackInterface() {
									// The task returns the episode to start, or null. The code
									// treats null as the series already being in the download
									// list.
									public void onSuccess(final Storytelling tempStorytelling) {
										if (tempStorytelling != null) {
											// The new Downloader replaces the shared one.
											// download() starts only after getDownloaderInfo has
											// reported back.
											Constants.downloader = new Downloader(tempStorytelling,StorytellingDispActivity.this, null);
											Constants.downloader.getDownloaderInfo(new DownLoadCallBackInterface() {
												public void onSuccess(LoadInfo loadInfo) {
													progressDialog.cancel();
													ToastUtil.showMessage(StorytellingDispActivity.this,"已经加入下载列表",Toast.LENGTH_SHORT);
													Constants.downloader.download();
												}
											});
										} else {
											ToastUtil.showMessage(StorytellingDispActivity.this,"该部书已经加入下载列表",Toast.LENGTH_SHORT);
											progressDialog.cancel();
										}
									}
								}).execute();
					} else {

						// Reached when the response is null or has no "result" key. The dialog is
						// closed and the user is told the fetch failed.
						ToastUtil.showMessage(StorytellingDispActivity.this,"下载资源获取失败",Toast.LENGTH_SHORT);
						progressDialog.cancel();
					}

				}
				hasLoaded = true;
			}
		});

	}

	/**
	 * 
	 * 方法描述：当前页下载
	 */
	private void downLoadCurrentPage(List<Storytelling> listData) {

		// Works like downloadAll, but on the given list, which is the visible catalogue window of
		// up to 50 episodes. It does not refetch, does not check activation, and shows no toast on
		// success.
		progressDialog.setMessage("获取下载资源...");
		progressDialog.show();
		if (Constants.downloader != null) {
			Constants.downloader.pause();
		}

		dao.new DownloadAllTask(listData, belongsToId, belongsTo_name, thumbNum.getText().toString(), imageUrl,
				new DownLoadAllCallBackInterface() {

					public void onSuccess(final Storytelling tempStorytelling) {
						if (tempStorytelling != null) {
							Constants.downloader = new Downloader(tempStorytelling, StorytellingDispActivity.this, null);
							Constants.downloader.getDownloaderInfo(new DownLoadCallBackInterface() {
								public void onSuccess(LoadInfo loadInfo) {
									Constants.downloader.download();
									progressDialog.cancel();
								}
							});
						} else {
							ToastUtil.showMessage(StorytellingDispActivity.this, "该部书已经加入下载列表",Toast.LENGTH_SHORT);
							progressDialog.cancel();
						}
					}
				}).execute();

	}

	/**
	 * 
	 * 方法描述：返回上一动态界面的点击事件
	 */
	private void backEvent() {
		// From the introduction, this leaves the screen. From any other page, it returns to the
		// introduction and reloads it.
		if (mViewPager.getCurrentItem() == 0) {
			finish();
			overridePendingTransition(R.anim.action_fade_in,
					R.anim.side_fade_out_right);
		} else {
			mViewPager.setCurrentItem(0);
			initDisp(dispPage);
		}
	}

	/**
	 * 
	 * 方法描述：加载简介页面
	 */
	private void initDisp(View view) {
		// Looks up the page's views again on each call and sends a fresh getIntroduce request. The
		// series title comes from the intent extra, not from the response.
		goFrontPage.setVisibility(View.VISIBLE);
		ratingScore = (TextView) view.findViewById(R.id.ratingScore);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		commentCount = (TextView) view.findViewById(R.id.commentCount);
		favoriteCount = (TextView) view.findViewById(R.id.favoriteCount);
		shareCount = (TextView) view.findViewById(R.id.shareCount);
		thumbNum = (TextView) view.findViewById(R.id.thumbNum);
		broadcaster = (TextView) view.findViewById(R.id.broadcaster);
		image = (AsyncImageView) view.findViewById(R.id.image);
		remark = (TextView) view.findViewById(R.id.remark);
		belongsToName.setText(belongsTo_name);
		netService.getIntroduce(belongsToId, new NetCallBackInterface() {
			public void onSuccess(JSONObject jsonResult) {
				if (jsonResult != null && jsonResult.has("result")) {
					try {
						final Storytelling storytelling = gson.fromJson(jsonResult.getString("result"), Storytelling.class);
						ratingScore.setText(storytelling.getScore()+ "分");

						commentCount.setText("评论: "+ storytelling.getCommentCount());
						favoriteCount.setText("收藏: "+ storytelling.getFavoriteCount());
						shareCount.setText("分享: "+ storytelling.getShareCount());
						thumbNum.setText("集数: "+ storytelling.getTotal_num());
						broadcaster.setText("播讲: "+ storytelling.getAnnouncer());
						imageUrl = storytelling.getImage();
						Bitmap dispImage = null;
						
						// The cache key is the image URL with each "/" replaced by "_", so
						// "img/a/1.jpg" becomes "img_a_1.jpg". onLoadingEnded stores under the
						// same key, so the two expressions must match.
						if (imageUrl != null) {
							dispImage = CacheService.getInstance(StorytellingDispActivity.this).getImageInCache(storytelling.getImage().replaceAll("\\/", "_"));
						}
						
						if (dispImage != null) {
							image.setImageBitmap(dispImage);
						} else {
							// On a cache miss the view loads the URL itself, and the listener
							// stores the finished bitmap in the cache for later visits.
							image.setUrl(storytelling.getImage());
							image.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {
								public void onLoadingStarted(
										AsyncImageView imageView) {
								}

								public void onLoadingFailed(
										AsyncImageView imageView,
										Throwable throwable) {
								}

								public void onLoadingEnded(
										AsyncImageView imageView,
										Bitmap bitmap) {
									CacheService.getInstance(StorytellingDispActivity.this).imageCache(storytelling.getImage().replaceAll("\\/","_"),bitmap);

								}
							});
						}


						// The score must be an integer string, because Integer.parseInt rejects a
						// value such as "4.5".
						if (storytelling.getScore() != null) {
							ratingBar.setProgress(Integer.parseInt(storytelling.getScore()));
						}
						//去掉html格式的字符串
						remark.setText(storytelling.getRemark().replaceAll("</?[^<]+>",""));
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// One receiver handles all three actions. Because it is registered here and unregistered
		// in onStop, the catalogue only changes while the screen is visible.
		receiver = new BroadcastRec();
		registerReceiver(receiver, new IntentFilter("ACTION_DOWNPROCESS"));
		registerReceiver(receiver, new IntentFilter("ACTION_DOWNSTART"));
		registerReceiver(receiver, new IntentFilter("ACTION_DOWNPAUSE"));
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	/**
	 * Copies indices from (currentPage-1)*pageSize up to the smaller of currentPage*pageSize and
	 * the list size. For example, with 120 episodes, page 3 takes indices 100 to 119 and the
	 * button reads "下载[101集-120集]". storytellingList and catalogAdapter must exist before this is
	 * called.
	 */
	private void initCurrentPageData(TextView downloadCurrentPage) {
		storytellingList.clear();
		for (int i = (currentPage - 1) * pageSize; i < currentPage * pageSize
				&& i < allStorytelling.size(); i++) {
			storytellingList.add(allStorytelling.get(i));
		}
		catalogAdapter.setDownloadInfo(belongsToId, belongsTo_name, thumbNum.getText().toString(), imageUrl);
		catalogAdapter.notifyDataSetChanged();
		downloadCurrentPage.setText("下载["+ ((currentPage - 1) * pageSize + 1)+ "集-"
				+ Math.min(currentPage * pageSize,allStorytelling.size()) + "集]");
	}

	/**
	 * 
	 * 方法描述：逐集加载播放列表
	 */
	private void initCatalog(final View view) {
		// The listeners are attached again each time the catalogue is selected, replacing the
		// previous ones.
		goFrontPage.setVisibility(View.VISIBLE);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		final TextView downloadCurrentPage = (TextView) view
				.findViewById(R.id.downloadCurrentPage);
		final TextView page_pre = (TextView) view.findViewById(R.id.page_pre);
		final TextView page_next = (TextView) view.findViewById(R.id.page_next);

		page_pre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Paging wraps around: "previous" on page 1 goes to the last page, and "next" on
				// the last page goes back to page 1. With 3 pages, previous from 1 gives 3.
				if (currentPage == 1) {
					currentPage = pageNum;
				} else {
					currentPage -= 1;
				}
				initCurrentPageData(downloadCurrentPage);
			}
		});

		page_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (currentPage == pageNum) {
					currentPage = 1;
				} else {
					currentPage += 1;
				}
				initCurrentPageData(downloadCurrentPage);
			}
		});


		// Queues only the episodes in the visible window. It follows the same Wi-Fi confirmation
		// rule as the download-all button.
		downloadCurrentPage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (settingInfo.getBoolean("WIFI_FLAG", false)&& !GlobalUtil.isWifi(StorytellingDispActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(StorytellingDispActivity.this);
					builder.setTitle("您当前没有开启wifi,确定下载?");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							downLoadCurrentPage(storytellingList);
							return;
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							builder.create().cancel();
							return;
						}
					});
					builder.create().show();
				} else {
					downLoadCurrentPage(storytellingList);
				}
			}
		});

		// The catalogue is fetched once per activity. Later visits reuse the existing lists and
		// adapter, and the list view keeps the adapter set here.
		if (storytellingList == null) {
			progressDialog.setMessage("数据加载中...");
			progressDialog.show();
			allStorytelling = new ArrayList<Storytelling>();
			storytellingList = new ArrayList<Storytelling>();
			catalogAdapter = new CatalogAdapter(this, storytellingList);
			listView.setAdapter(catalogAdapter);
			netService.getStorytellingCatalog(belongsToId, imei,new NetCallBackInterface() {
				public void onSuccess(JSONObject jsonResult) {
					if (jsonResult != null && jsonResult.has("result")) {
						// Both lists are cleared before filling, so a repeated response does not
						// duplicate episodes.
						allStorytelling.clear();
						storytellingList.clear();

						try {
							String jsonStr = jsonResult.getString("result");
							Type listType = new TypeToken<List<Storytelling>>() {
							}.getType();
							allStorytelling.addAll(gson.fromJson(jsonStr,listType));
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (allStorytelling.size() > 0) {
							// 从数据库获取该集所有下载信息，对其状态进行初始化
							List<DownloadInfo> downloadedList = dao.qryDownLoadedStorytellingItemsById(allStorytelling.get(0).getBelongTo_id());
							List<DownloadInfo> downloadingList = dao.qryDownLoadingStorytellingItemsById(allStorytelling.get(0).getBelongTo_id());
							for (int i = 0; i < downloadedList.size(); i++) {
								for (int j = 0; j < allStorytelling.size(); j++) {
									if (allStorytelling.get(j).getUrl().equals(downloadedList.get(i).getStorytelling().getUrl())) {
										allStorytelling.get(j).setDownload_state(4);
									}
								}

							}

							for (int i = 0; i < downloadingList.size(); i++) {
								for (int j = 0; j < allStorytelling.size(); j++) {
									if (allStorytelling.get(j).getUrl().equals(downloadingList.get(i).getStorytelling().getUrl())) {
										allStorytelling.get(j).setDownloadProcess(downloadingList.get(i).getDownloadProcess());
										allStorytelling.get(j).setDownload_state(2);
									}
								}

							}

							// Ceiling division: 120 episodes give 3 pages, and 100 give exactly 2.
							if (allStorytelling.size() % pageSize == 0) {
								pageNum = allStorytelling.size() / pageSize;
							} else {
								pageNum = allStorytelling.size() / pageSize + 1;
							}
							// The paging and page-download controls are made visible only when
							// there is more than one page.
							if (pageNum > 1) {
								page_pre.setVisibility(View.VISIBLE);
								page_next.setVisibility(View.VISIBLE);
								downloadCurrentPage.setVisibility(View.VISIBLE);
							}
							initCurrentPageData(downloadCurrentPage);

						}

					}

					// The loading dialog closes whether or not the response held a "result".
					progressDialog.cancel();
				}
			});
		}

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {

				// position counts from the top of the visible window. On page 2, position 3 maps
				// to allStorytelling index (2-1)*50+3 = 53. An episode opens the player only when
				// its read flag is 1.
				if (currentPage > 1) {
					if (allStorytelling.get((currentPage - 1) * 50 + position).getRead_flag()==1){
						// 将选中的集数收听信息实行跨界面传递
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("belongsTo_id", belongsToId);
						bundle.putString("belongsTo_name",belongsToName.getText().toString());
						// The player receives the chosen episode's URL, the series id and title,
						// and "from" set to "source_catalog".
						bundle.putString("currentUrl",storytellingList.get(position).getUrl());
						bundle.putString("from", "source_catalog");
						intent.putExtras(bundle);
						intent.setClass(StorytellingDispActivity.this,PlayerActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.side_fade_in_right,R.anim.action_fade_out);	
					}else{
						ToastUtil.showMessage(getApplicationContext(), "激活才能收听该听书", Toast.LENGTH_SHORT);
					}
				} else {
					 if (allStorytelling.get(position).getRead_flag()==1){
							// 将选中的集数收听信息实行跨界面传递
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("belongsTo_id", belongsToId);
							bundle.putString("belongsTo_name",belongsToName.getText().toString());
							bundle.putString("currentUrl",storytellingList.get(position).getUrl());
							bundle.putString("from", "source_catalog");
							intent.putExtras(bundle);
							intent.setClass(StorytellingDispActivity.this,PlayerActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.side_fade_in_right,R.anim.action_fade_out);	
						}else{
							ToastUtil.showMessage(getApplicationContext(), "激活才能收听该听书", Toast.LENGTH_SHORT);
						}
					
				}
				
			}
		});

	}

	/**
	 * 
	 * 方法描述：加载该连载栏目下的全部评论内容
	 */
	private void initComment(View view) {
		// Each call builds a new list and adapter, so earlier comments are dropped before the
		// request returns. The front-page button is hidden only on this page.
		goFrontPage.setVisibility(View.GONE);
		commentList = new ArrayList<Comment>();
		commentAdapter = new CommentAdapter(this, commentList);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(commentAdapter);
		netService.getComments(belongsToId, userinfo.getString("userid", ""),
				new NetCallBackInterface() {
					public void onSuccess(JSONObject jsonResult) {
						if (jsonResult != null && jsonResult.has("result")) {
							commentList.clear();

							try {
								String jsonStr = jsonResult.getString("result");
								Type listType = new TypeToken<List<Comment>>() {
								}.getType();
								commentList.addAll(gson.fromJson(jsonStr,
										listType));
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The adapter is refreshed even when the response lacked "result". The "no
						// comments" toast then shows for an empty list.
						commentAdapter.notifyDataSetChanged();
						if (commentList.size() == 0) {

							ToastUtil.showMessage(StorytellingDispActivity.this,
									"还没有评论", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog in case a request callback had not closed it before the activity is
		// destroyed.
		progressDialog.cancel();
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		backEvent();
	}

	/**
	 * Serves the three fixed page views from mListViews. instantiateItem returns the view itself
	 * as the page key, so isViewFromObject only has to compare identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Removes the page view from the pager. The view stays in mListViews and is added back the
		 * next time that position is instantiated.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));

		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListViews.size();
		}

		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the pager saves no page state of its own.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

	}

	/**
	 * 
	 * 类描述：接收下载广播消息，修改UI状态
	 * 
	 */
	public class BroadcastRec extends BroadcastReceiver {
		/**
		 * Matches the broadcast's episode id against the visible window only. Episodes on other
		 * catalogue pages keep their old state until the window is rebuilt from allStorytelling.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_DOWNPROCESS".equals(action)) {
				Bundle bundle = intent.getExtras();
				String id = bundle.getString("id");
				long process = bundle.getLong("process");
				if (storytellingList != null) {
					for (int i = 0; i < storytellingList.size(); i++) {

						if (storytellingList.get(i).getId().equals(id)) {
							// Progress on an episode in state 3 switches it back to state 2, the
							// same state set when a download starts.
							if (storytellingList.get(i).getDownload_state() == 3) {
								storytellingList.get(i).setDownload_state(2);
								catalogAdapter.notifyDataSetChanged();
							}

							// Progress is stored only at multiples of 5, which limits list
							// refreshes. For example, 37 is skipped and 40 is applied.
							if (process % 5 == 0) {
								storytellingList.get(i).setDownloadProcess(
										process);
								catalogAdapter.notifyDataSetChanged();
							}

							// At 100 the episode gets state 4, the same value the catalogue load
							// gives to finished downloads, and a completion toast is shown.
							if (process == 100) {
								ToastUtil.showMessage(
										StorytellingDispActivity.this,
										storytellingList.get(i).getName()
												+ "已经下载完毕", Toast.LENGTH_SHORT);
								storytellingList
										.get(i)
										.setDownload_state(4);
								catalogAdapter.notifyDataSetChanged();
							}

						}
					}
				}
			} else if ("ACTION_DOWNSTART".equals(action)) {
				// A started download puts the matching visible episode into state 2.
				String id = intent.getExtras().getString("id");
				if (storytellingList != null) {
					for (int i = 0; i < storytellingList.size(); i++) {

						if (storytellingList.get(i).getId().equals(id)) {
							storytellingList.get(i).setDownload_state(2);
							catalogAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
