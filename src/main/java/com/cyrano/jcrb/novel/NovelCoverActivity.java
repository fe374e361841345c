/*
 * Shows a novel's cover page: on every resume it fetches the book's details from
 * MagazineNetService, fills a header view (name, author, counts, rating, cover) and lists the
 * chapters below it. Chapter clicks open NovelReadActivity. The download button requests chapter
 * details for the first canShowCount chapters and, once the counted replies finish without
 * failure, asks CacheService to mark the book as downloaded. Share, subscribe and favorite buttons
 * call the server and refresh local caches. The fields canShowCount, cachIndex and downloadFailed
 * are shared between the load reply and the download replies, so a download only does work after a
 * load has filled cataloguelist.
 */
package com.cyrano.jcrb.novel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.MagazineArticle;
import com.cyrano.jcrb.model.NovelRecord;
import com.cyrano.jcrb.model.Param;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.novel.adapter.CatalogueAdapter;
import com.cyrano.jcrb.novel.model.Chapter;
import com.cyrano.jcrb.novel.model.NovelInfo;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelCoverActivity extends GlobalActivity {
	private Context mContext = this;
	SharedPreferences userinfo;
	private MagazineNetService netService;
	private ListView listview;
	private AsyncImageView coverpic;
	private String imei;
	private CacheService cacheService;
	private PopupWindow popupWindow; 
	private TextView history_book, period_count;
	private TextView sourcenum_view;
	private RelativeLayout history_menu;
	private String sourcenum;
	String book_name;
	private ProgressDialog progressDialog;
	private String subScribflag,commentflag,collectflag;
	private String  coverurl = "";
	/**
	 * One map per chapter with keys itemid, article_title and sourceHao, appended on each
	 * successful detail load.
	 */
	private ArrayList<Map<String, String>> idList = new ArrayList<Map<String, String>>();
	private String flag = "1";

	private TextView book_name_view;
	List<MagazineArticle> list;
	List<NovelInfo> novelInfos;
	List<Chapter> cataloguelist;
	private TextView click_count_view;
	private TextView rating_score_view;
	private TextView share_count_view, comment,subscribe, favorite;
	private TextView favorite_count_view;// 收藏
	private TextView downloading;
	CatalogueAdapter adapter;
	private RatingBar seeking;// 评级图标
	private String item_id;
	private String magazineid, catalogid, catid;// 杂志唯一值
	private ProgressDialog dialog;
 
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novelcover);
		// Preferences read here include userid, read_limit (full chapter access) and hasactivite
		// (download allowed).
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Horizontal progress dialog for chapter downloads; its max and progress count chapter
		// replies, not bytes.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置成长形
		dialog.setMessage("下载进度");
		dialog.setCancelable(true);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent with the book detail request in initData.
		imei = tm.getDeviceId();
		// Views must exist before initHandler attaches listeners to them; data loading waits for
		// onResume.
		initView();
		initHandler();
	}

	private void initView() {

		list = new ArrayList<MagazineArticle>();
		netService = new MagazineNetService(getApplicationContext());
		novelInfos = new ArrayList<NovelInfo>();
		cataloguelist = new ArrayList<Chapter>();

		book_name_view = (TextView) findViewById(R.id.book_name_view);// 书名
		listview = (ListView) findViewById(R.id.listview);
		comment = (TextView) findViewById(R.id.comment);
		share = (TextView) findViewById(R.id.share);
		subscribe = (TextView) findViewById(R.id.subscribe);
		favorite = (TextView) findViewById(R.id.favorite);
		View headView = getLayoutInflater().inflate(
				R.layout.header_novelcover, null);
		// The header takes list position 0, so chapter i appears at position i + 1; the item click
		// handler subtracts one for this.
		listview.addHeaderView(headView);
		// 头部的view
		history_book = (TextView) headView.findViewById(R.id.history_book);
		period_count = (TextView) headView.findViewById(R.id.period_count);
		downloading = (TextView) headView.findViewById(R.id.download);
		sourcenum_view = (TextView) headView.findViewById(R.id.sourcenum_view);
		favorite_count_view = (TextView) headView
				.findViewById(R.id.favorite_count_view);// 收藏
		share_count_view = (TextView) headView
				.findViewById(R.id.share_count_view);// 分享

		click_count_view = (TextView) headView
				.findViewById(R.id.click_count_view);// 点击率
		rating_score_view = (TextView) headView
				.findViewById(R.id.rating_score_view);// 得分
		coverpic = (AsyncImageView) headView.findViewById(R.id.coverpic);
		seeking = (RatingBar) headView.findViewById(R.id.seeking);
		seeking.setEnabled(false);// rating bar 不可点啦
		history_menu = (RelativeLayout) headView
				.findViewById(R.id.history_menu);
	}

	private void initData() {
		// 获取传过来的参数
		magazineid = getIntent().getStringExtra("item_id");
		catalogid = getIntent().getStringExtra("item_id");
		sourcenum = getIntent().getStringExtra("sourcenum");
		catid = getIntent().getStringExtra("item_id");
		item_id = getIntent().getStringExtra("item_id");

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("数据加载中...");
		cacheService = CacheService.getInstance(getApplicationContext());

		// 进入之后 应该先判断是否 已经下载
		
		if(cacheService.hasDownloadedNovel(item_id,userinfo.getString("userid", ""))){
			downloading.setText("已下载");
		}else{
			downloading.setText("下载");
		}
		// Reset to zero so a download click before the reply arrives loops over no chapters.
		canShowCount = 0;
		progressDialog.show();
		// item_id must be a decimal integer string, otherwise Integer.valueOf throws before any
		// request is made.
		netService.getNovelSubject(Integer.valueOf(item_id), imei,
				new CallBackInterface() {

					@Override
					public void onSuccess(int responseType, JSONObject result,
							JSONArray jsons) {
						// Replies without a result key leave the page unchanged; the loading
						// dialog is still cancelled below.
						if (result != null && result.has("result")) {
							Gson gson = new GsonBuilder()
									.disableHtmlEscaping().create();
							try {
								novelInfos.clear();
								cataloguelist.clear();
								novelInfos = gson.fromJson(
										result.getString("result"),
										new TypeToken<List<NovelInfo>>() {
										}.getType());
								// 小说名字
								book_name_view.setText(novelInfos.get(0)
										.getItem_name());
								book_name = novelInfos.get(0).getItem_name();
								// 具体描写
								favorite_count_view.setText(novelInfos.get(0)
										.getFavorite_count() + "次");
								click_count_view.setText(novelInfos.get(0)
										.getClick_count() + "次");
								sourcenum_view
										.setText(novelInfos.get(0).getAuthor());
								// The rank string is parsed, floored and halved to fit the rating
								// bar, e.g. rank "7.8" gives floor 7 and 3.5 stars.
								seeking.setRating((int) Math.floor(Float
										.valueOf(novelInfos.get(0).getRank())) / 2.0F);
								rating_score_view.setText(novelInfos.get(0)
										.getRank()
										+ "分");
								share_count_view.setText(novelInfos.get(0)
										.getShare_count()
										+ "次");
								// 显示封面图片
								// 先从缓存中 取，
					              coverurl = novelInfos.get(0)
					            		  .getCover_image();
								// Snapshot of this book kept for updateFavoriteCache; it stays
								// null until the first reply arrives.
								resultMagazine = new Magazine();
								resultMagazine.setMagitemid(magazineid);
								resultMagazine.setCatalogid(catalogid);
								resultMagazine.setMagazinename(book_name);
								resultMagazine.setImage(coverurl);
					               Bitmap cachedCover = null;
					               // The cache key is the cover URL with every "/" replaced by
					               // "_", e.g. "img/c1.jpg" becomes "img_c1.jpg".
					               if (coverurl != null){
									cachedCover = CacheService.getInstance(
											NovelCoverActivity.this)
											.getImageInCache(
													novelInfos.get(0)
															.getCover_image()
															.replaceAll(
																	"\\/", "_"));
					               }
									if (cachedCover != null) {
										coverpic.setImageBitmap(cachedCover);
									} else {
										// On a cache miss the view loads the URL itself, and a
										// successful load stores the bitmap under the same "_"
										// key, so the next visit uses the cache.
										coverpic.setUrl(novelInfos.get(0)
												.getCover_image());
										coverpic.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {

											@Override
											public void onLoadingStarted(
													AsyncImageView imageView) {
											}

											@Override
											public void onLoadingEnded(
													AsyncImageView imageView,
													final Bitmap images) {
												CacheService
														.getInstance(
																NovelCoverActivity.this)
														.imageCache(
																novelInfos.get(
																		0)
																		.getCover_image()
																		.replaceAll(
																				"\\/",
																				"_"),
																images);
											}

											@Override
											public void onLoadingFailed(
													AsyncImageView imageView,
													Throwable error) {
											}
										});

									}
							

								// 目录
								cataloguelist = novelInfos.get(0).getChapter_list();
								
								// Gson builds a List field as an ArrayList, which is what makes
								// this cast succeed; the static field shares the full chapter list
								// beyond this activity.
								GlobalBean.chapterList = (ArrayList<Chapter>) cataloguelist;
								
								// With read_limit every chapter can be downloaded; without it at
								// most five, e.g. 12 chapters give 5 and 3 chapters give 3.
								if (userinfo.getBoolean("read_limit",false)) {
									canShowCount = cataloguelist.size();
								} else {
									canShowCount = cataloguelist.size() > 5 ? 5
											: cataloguelist
													.size();// 没有阅读权限时 只取5集
								}
								// The adapter gets the whole list; canShowCount limits only
								// downloading, and per-chapter access is checked on click.
								adapter = new CatalogueAdapter(
										NovelCoverActivity.this, cataloguelist);
								listview.setAdapter(adapter);
								for (int i = 0; i < cataloguelist.size(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("itemid", cataloguelist.get(i)
											.getNc_id());
									map.put("article_title", cataloguelist.get(i)
											.getSubject());
									map.put("sourceHao", sourcenum);
									idList.add(map);
								}
								adapter.notifyDataSetChanged();
								
								// Checked again here because the first check ran before the reply
								// and the download state may differ by now.
								if(cacheService.hasDownloadedNovel(item_id,userinfo.getString("userid", ""))){
									downloading.setText("已下载");
								}else{
									downloading.setText("下载");
								}

							} catch (JSONException wrappedException) {
								// A malformed result string is rethrown unchecked, so the progress
								// cancel below is skipped in that case.
								throw new RuntimeException(wrappedException);
							}
						}
						progressDialog.cancel();
					}
				});

	}

	private void initHandler() {
		// 下载
		downloading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text doubles as the download state: only the plain download label
				// starts a download.
				if("下载".equals(downloading.getText())){
				// 进入这里 要判断是否激活
				if (userinfo.getBoolean("hasactivite", false)) {
					// Counters are reset per click because the replies of an earlier download
					// click would otherwise skew the completion check.
					cachIndex = 0;
					downloadFailed = false;
					// All requests are started at once; replies arrive in any order and only
					// cachIndex counts how many came back.
					for (int i = 0; i < canShowCount; i++) {
						dialog.setMax(canShowCount);
						dialog.show();
						netService.getNovelChapterDetail(
								cataloguelist.get(i).getNc_id(),
								new CallBackInterface() {

									@Override
									public void onSuccess(int responseType,
											JSONObject json,
											JSONArray Resultjsons) {

										if (json != null && !downloadFailed) {
											// 最后一章返回后标记整本已下载
											if (cachIndex == canShowCount-1||cachIndex==(cataloguelist.size()-1)) {
												progressDialog.dismiss();
												downloading.setText("已下载");
												
												dialog.dismiss();
												// Records the book, its cover URL and the user as
												// downloaded, which hasDownloadedNovel reads on
												// later visits.
												cacheService
												.refreshDownloadFlagNovel(item_id,coverurl,
														userinfo.getString(
																"userid",
																"")
															);
												
											}
										} else {
											downloadFailed = true;
											// Once any reply has failed, the book is not marked;
											// the failure toast is shown when the last reply
											// arrives.
											if (cachIndex == canShowCount-1) {
												ToastUtil
														.showMessage(
																NovelCoverActivity.this,
																"下载失败,网络异常，请检查网络连接!",
																Toast.LENGTH_SHORT);
											}
											// Any failing reply closes the progress dialog, while
											// counting continues below.
											dialog.dismiss();
										}
										// Incremented for successes and failures alike, so the
										// progress bar ends at canShowCount.
										cachIndex++;
										// 进度条
										dialog.setProgress(cachIndex);
									}
								});
					}

				} else {
					ToastUtil.showMessage(NovelCoverActivity.this, "激活后才能下载",
							Toast.LENGTH_SHORT);
				}
			}else{
				ToastUtil.showMessage(NovelCoverActivity.this, "已经下载过该本小说了",
						Toast.LENGTH_SHORT);
			}
			}
		});

		// 目录
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					// 首先判断是否有权阅读
					if (cataloguelist.get(position - 1).getIs_view() == 1) {
						Intent intent = new Intent();
						intent.putExtra("nc_id", cataloguelist.get(
								position - 1).getNc_id());
						intent.putExtra("book_name", book_name);
						// The reader gets the chapter's zero-based index into the list, matching
						// GlobalBean.chapterList.
						intent.putExtra("currentIndex", position - 1);
						intent.setClass(NovelCoverActivity.this,
								NovelReadActivity.class);
						startActivity(intent);
					} else {
						ToastUtil.showMessage(mContext, "您没有权限阅读该文章",
								Toast.LENGTH_SHORT);
					}
				}
			}
		});

		// 分享
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing requires login; otherwise nothing is shown here.
				if(GlobalUtil.isLogin(NovelCoverActivity.this)){
					showChannelMenu(v);
				}

			}
		});

		// 评论
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment();

			}
		});

		// 征订
		subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subscribe();
			}
		});

		// 收藏
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favorite();
			}
		});

	}

	private void subscribe() {
		if (GlobalUtil.isLogin(this)) {
			// A label starting with the "already" character marks the book as subscribed, so no
			// request is sent and the label is shown as a toast instead.
			if (!subscribe.getText().toString().trim().startsWith("已")) {
				netService.subscribeMagazine(
						userinfo.getString("userid", ""), magazineid,
						catalogid, new CallBackInterface() {
							@Override
							public void onSuccess(int responseType,
									JSONObject result, JSONArray jsons) {
								try {
									if (result != null) {
										// The server reports failure with the string "0"; any
										// other result counts as success.
										if (!result.getString("result").equals(
												"0")) {
											subscribe.setText("已订阅");
											updateFavoriteCache("subscribe");
										} else {
											ToastUtil.showMessage(
													NovelCoverActivity.this,
													"订阅失败", Toast.LENGTH_SHORT);
										}
									}
								} catch (JSONException wrappedException) {
									throw new RuntimeException(
											wrappedException);
								}
							}
						});
			} else {
				ToastUtil.showMessage(this, subscribe
						.getText().toString(), Toast.LENGTH_SHORT);
			}
		} else {
			// Without login only an open share popup is closed.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * In both branches the only effect is closing the share popup if it exists.
	 */
	private void comment() {
		if (GlobalUtil.isLogin(this)) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		} else {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	private void share(int index) {
		// Index comes from the popup buttons: 0, 1, 2 and 3 each map to one sharing site, and each
		// URL carries a tag, the book name and the author text.
		if (index == 2) {
			Uri uri = Uri
					.parse("http://www.kaixin001.com/rest/records.php?style=11&content=＃中邮阅读＃"
							+ " "
							+ book_name_view
									.getText()
									.toString()
							+ " "
							+ sourcenum_view
									.getText()
									.toString()
							+ " http://www.novelreader.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		if (index == 3) {
			Uri uri = Uri
					.parse("http://share.v.t.qq.com/index.php?c=share&a=index&title=＃中邮阅读＃"
							+ " "
							+ book_name_view
									.getText()
									.toString()
							+ " "
							+ sourcenum_view
									.getText()
									.toString()
							+ " http://www.novelreader.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		if (index == 1) {
			Uri uri = Uri
					.parse("http://widget.renren.com/dialog/share?resourceUrl=http://www.novelreader.example&srcUrl=&pic=&description=＃中邮阅读＃"
							+ " "
							+ book_name_view
									.getText()
									.toString()
							+ " "
							+ sourcenum_view
									.getText()
									.toString()
							+ " http://www.novelreader.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		if (index == 0) {
			Uri uri = Uri
					.parse("http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY&title=＃中邮阅读＃"
							+ " "
							+ book_name_view
									.getText()
									.toString()
							+ " "
							+ sourcenum_view
									.getText()
									.toString()
							+ " http://www.novelreader.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

		// Runs for every index, so each share is also reported to the server.
		netService.shareMagazineDo(magazineid,
				userinfo.getString("userid", ""), new CallBackInterface() {
					@Override
					public void onSuccess(int responseType, JSONObject result,
							JSONArray jsons) {
						try {
							if ((result != null)
									&& result.has("result")
									&& (result.getString("result")
											.equals("true"))) {
								// The share is recorded only when the first call answers with the
								// exact string "true".
								netService
										.shareMagazine(userinfo.getString(
												"userid", ""), magazineid,
												new CallBackInterface() {
											@Override
											public void onSuccess(
													int responseType,
													JSONObject result,
													JSONArray jsons) {

												Log.v("WEBREAD", "分享");
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 收藏
	private void favorite() {
		if (GlobalUtil.isLogin(this)) {
			// Same "already" label check as subscribe: a collected book just shows its label.
			if (!favorite.getText().toString().trim().startsWith("已")) {
				netService.collectMagazine(
						userinfo.getString("userid", ""), magazineid,
						book_name_view.getText()
								.toString(), sourcenum_view
								.getText().toString(), coverurl,
						catalogid, catid, new CallBackInterface() {
							@Override
							public void onSuccess(int responseType,
									JSONObject result, JSONArray jsons) {
								try {
									if (result != null) {
										// Result "0" means failure; on success the label, local
										// favorite cache and collection record are all updated.
										if (!result.getString("result").equals(
												"0")) {
											favorite.setText("已收藏");
											updateFavoriteCache("favorite");
											netService
													.addCollectMagazine(
															userinfo.getString(
																	"userid",
																	""),
															magazineid,
															new CallBackInterface() {
																@Override
																public void onSuccess(
																		int responseType,
																		JSONObject result,
																		JSONArray jsons) {
																	Log.v("WEBREAD",
																			"杂志收藏");
																}
															});
										} else {
											ToastUtil.showMessage(
													NovelCoverActivity.this,
													"收藏失败",
													Toast.LENGTH_SHORT);
										}
									}
								} catch (JSONException wrappedException) {
									throw new RuntimeException(
											wrappedException);
								}
							}
						});
			} else {
				ToastUtil.showMessage(this, favorite
						.getText().toString(), Toast.LENGTH_SHORT);
			}
		} else {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Set in the book detail reply and read by updateFavoriteCache.
	 */
	private Magazine resultMagazine;

	/**
	 * 更新缓存
	 */
	public void updateFavoriteCache(final String flag) {
		// 获取数据
		if (!userinfo.getString("userid", "").equals("")) {
			// Only the favorite flag triggers a cache refresh; other flags return without work.
			if (flag.equals("favorite")) {
				netService.getCollectMagazine(userinfo.getString(
						"userid", ""), new CallBackInterface() {

					@Override
					public void onSuccess(int responseType, JSONObject json,
							JSONArray Resultjsons) {
						if (json != null && json.has("result")) {
							Gson gson = new GsonBuilder()
									.disableHtmlEscaping().create();
							try {
								// Fetches the server's current collection list and merges this
								// book into it before caching.
								List<Magazine> list = gson.fromJson(
										json.getString("result"),
										new TypeToken<List<Magazine>>() {
										}.getType());
								// Builds the cache entry for this book from the snapshot taken in
								// initData.
								Magazine temp = new Magazine();
								temp.setCatalogid(resultMagazine
										.getCatalogid());
								temp.setCollectArticleflag(resultMagazine
										.getCollectArticleflag());
								temp.setClass_id(resultMagazine.getClass_id());
								temp.setVolume(resultMagazine.getSourcenum());
								temp.setImage(resultMagazine.getImage());
								temp.setItem_id(resultMagazine.getMagitemid());
								temp.setCatalogid(resultMagazine.getCatalogid());
								temp.setImage(resultMagazine.getImage());
								temp.setItem_name(resultMagazine.getMagazinename());
								// A list entry matches only when both catalog id and item id equal
								// this book's, so it is not added twice.
								boolean isin = false;
								for (int i = 0; i < list.size(); i++) {
									if (temp.getCatalogid().equals(
											list.get(i).getCatalogid())
											&& temp.getItem_id().equals(
													list.get(i).getItem_id())) {
										isin = true;
									}
								}
									if (!isin) {
										list.add(temp);
									}
								// The merged list replaces the reply's result so the cached JSON
								// matches the server format.
								json.put("result", gson.toJson(list));
								Param param = new Param();
								param.setUser_id(userinfo.getString(
										"userid", ""));
								param.setFavorite_type("2");
								// The cache key is the request URL followed by the JSON of a Param
								// holding the user id and favorite type "2".
								String artString = "http://service.reader.example/service/articleservice?act=get.magazine.item.favorite.list";
								artString += gson.toJson(param);
								CacheService.getInstance(
										getApplicationContext()).cache(
										artString, json.toString());
							} catch (JsonSyntaxException e) {
								throw new RuntimeException(e);
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
						}
					}
				});
			}
		}
	}

	private TextView share;
	private LinearLayout layout;

	private void showChannelMenu(View v) {
		Context context = this;
		// The popup is created once and reused; later calls only rebind listeners and show it
		// again.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(
					R.layout.share_menu, null);
			// Fixed size of 350 by 120 pixels; the last argument makes it focusable.
			popupWindow = new PopupWindow(layout, 350, 120, true);
		}
		ImageView share_sina = (ImageView) layout
				.findViewById(R.id.share_sina);
		ImageView share_kaixin = (ImageView) layout
				.findViewById(R.id.share_kaixin);
		ImageView share_renren = (ImageView) layout
				.findViewById(R.id.share_renren);
		ImageView share_qq = (ImageView) layout
				.findViewById(R.id.share_qq);
		// A background drawable is set so outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(v, 0, 5);

		// Any touch on the popup's own area closes it, while the share icons handle their clicks
		// first.
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.setFocusable(false);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						return true;
					}
				});
		// 点击事件
		// 新浪
		share_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button shares with its site index and then closes the popup.
				share(0);
				popupWindow.setFocusable(false);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// 开心
		share_kaixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(2);
				popupWindow.setFocusable(false);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// 人人
		share_renren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(1);
				popupWindow.setFocusable(false);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// 腾迅
		share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(3);
				popupWindow.setFocusable(false);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// 更新数据
		super.onResume();
		// Data is reloaded on every resume, so returning from the reader refreshes counts and
		// download state.
		initData();
	}

	@Override
	protected void onPause() {
		// The loading dialog is closed here so it isn't left showing when the activity leaves the
		// screen.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result code of 1 with hasCommented set updates the comment label.
		if (resultCode == 1) {
			if (data != null
					&& data.getBooleanExtra("hasCommented", false)) {
				comment.setText("已评论");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 @Override  
	    protected void onDestroy() {  
	        System.gc();  
	        super.onDestroy();  
	    }  
	 
	 /**
	  * Refetches the user's novel read log and stores it under the read-log URL plus Param JSON
	  * key, using category id "7".
	  */
	 private void updateReadArticleCache(){
		 if (!userinfo.getString("userid", "").equals("")) {
				netService.getReadedNovel(
						userinfo.getString("userid", ""),
						new CallBackInterface() {

							@Override
							public void onSuccess(int responseType,
									JSONObject json, JSONArray Resultjsons) {
								if (json != null && json.has("result")) {
									Gson gson = new GsonBuilder()
											.disableHtmlEscaping().create();
									try {
										List<NovelRecord> list = gson.fromJson(
												json.getString("result"),
												new TypeToken<List<NovelRecord>>() {
												}.getType());
										// The list is parsed and serialized back so the cached
										// result has the server's structure.
										json.put("result", gson.toJson(list));
										Param param = new Param();
										param.setUser_id(userinfo.getString("userid", ""));
										param.setCategory_id("7");
										String artString = "http://service.reader.example/service/service.php?act=get.user.novel.readlog";
										artString += gson.toJson(param);
										CacheService.getInstance(
												getApplicationContext()).cache(
												artString, json.toString());
									} catch (JsonSyntaxException e) {
										throw new RuntimeException(e);
									} catch (JSONException e) {
										throw new RuntimeException(e);
									}
								}
							}
						});
			}
	 }
	 
	 /**
	  * Number of chapter replies received in the current download, compared against canShowCount
	  * to detect the last one.
	  */
	 int cachIndex = 0;

	 /**
	  * Set when a chapter reply of the current download fails. It is reset on each download click.
	  */
	 boolean downloadFailed = false;
	 
	 /**
	  * Number of leading chapters a download requests, set from read_limit when the book details
	  * arrive.
	  */
	 int canShowCount = 0;
}
