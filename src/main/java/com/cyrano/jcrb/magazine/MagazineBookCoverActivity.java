/*
 * Shows one magazine issue: a list header with the cover, counts and rating, then the issue's
 * article titles, with actions to download, read, share, favorite, subscribe and open earlier
 * issues. onCreate builds the views and click handlers once; onResume calls initData on every
 * resume, which reads ids from the Intent and fires asynchronous requests for the issue details,
 * the article list and, for logged-in users, the favorite and subscribe status. Their callbacks
 * fill shared fields (resultMagazine, list, idList, canShowCount, catalogid, coverurl) that the
 * click handlers later read, so those handlers act on whatever has arrived so far. After a
 * favorite, a subscribe or a view, server list JSON is patched with this issue and written to
 * CacheService.
 */
package com.cyrano.jcrb.magazine;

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
import com.cyrano.jcrb.adapter.ArticleTitleAdapter;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.magazine.model.MagazineState;
import com.cyrano.jcrb.model.MagazineArticle;
import com.cyrano.jcrb.model.Param;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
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

public class MagazineBookCoverActivity extends GlobalActivity {

	private TextView comment;
	private TextView share;
	private TextView favorite;
	/**
	 * Set to GONE at the start of every initData run.
	 */
	private TextView downloadInfo;// 下载进度条显示
	private TextView subscribe;
	private TextView book_name_view;
	private TextView click_count_view;
	private TextView share_count_view;
	/**
	 * Its text doubles as download state: "下载" lets a tap start a download, any other text makes
	 * the tap show the already-downloaded toast.
	 */
	private TextView downloading;
	private ListView listview;
	private TextView rating_score_view;
	/**
	 * Null until the share menu is first opened, which is why every dismiss is guarded by a null
	 * check.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout history_menu;
	private LinearLayout layout;
	private TextView period_count;
	private TextView favorite_count_view;

	private RatingBar ratingBar;
	//杂志id
	private String magazineid;
	private String catalogid;
	private String coverurl = "";
	/**
	 * Filled from the status response; the server value "0" leaves the button text unchanged, any
	 * other value marks it done.
	 */
	private String subscribeFlag;
	private String collectflag;
	/**
	 * Taken from the Intent and passed on as "sourceHao" both in idList entries and to
	 * ArticleActivity.
	 */
	private String sourcenum;// 期号
	private String catid;
	
	private String commentflag;
	private String imei;
	private Magazine resultMagazine;
	private TextView sourcenum_view;
	private MagazineNetService netService;
	/**
	 * Horizontal bar for the bulk download; its max is the number of readable articles and its
	 * progress the number of responses received.
	 */
	private ProgressDialog dialog;
	private CacheService cacheService;//缓存器
	/**
	 * Counts article-detail responses in the current download, in arrival order; reset to 0 on
	 * each download tap.
	 */
	int cachIndex = 0;
	boolean downloadFailed = false;//本次下载有文章失败
	/**
	 * Recomputed each time the article list arrives and reset to 0 before it is requested, so a
	 * download tap before then requests nothing.
	 */
	int canShowCount = 0;//可以阅读文章的数量
	SharedPreferences userinfo;
	private AsyncImageView coverpic;
	/**
	 * Loading indicator for the article list; the list callback hides it and onPause dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_bookcover);
		
		//初始化全局变量
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		//初始化下载进度对话框
		dialog = new ProgressDialog(this);
		// Max and progress are set per download in the download handler, not here.
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("下载进度");
		dialog.setCancelable(true);
		// The device id is read once and sent with each article-list request in initData.
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		// 初始化试图
		initView();
		// 初始化事件
		initHandler();
	}

	/**
	 * The adapter keeps this same list instance; callbacks clear and refill it in place and then
	 * call notifyDataSetChanged, so assigning a new list here would leave the adapter showing the
	 * old one.
	 */
	ArticleTitleAdapter adapter;
	List<MagazineArticle> list;
	private void initView() {
		list = new ArrayList<MagazineArticle>();
		netService = new MagazineNetService(getApplicationContext());
		book_name_view = (TextView) findViewById(R.id.book_name_view);
		listview = (ListView) findViewById(R.id.listview);
		//分享 评论 收藏 订阅
		comment = (TextView) findViewById(R.id.comment);
		share = (TextView) findViewById(R.id.share);
		subscribe = (TextView) findViewById(R.id.subscribe);
		favorite = (TextView) findViewById(R.id.favorite);
		View headView = getLayoutInflater().inflate(R.layout.header_view_bookcover, null);
		// The header takes list position 0, so item positions in the click listener are shifted by
		// one against list indices.
		listview.addHeaderView(headView);
		period_count = (TextView) headView.findViewById(R.id.period_count);
		downloading = (TextView) headView.findViewById(R.id.download);
		downloadInfo = (TextView) headView.findViewById(R.id.downloadInfo);
		sourcenum_view = (TextView) headView.findViewById(R.id.sourcenum_view);
		favorite_count_view = (TextView) headView.findViewById(R.id.favorite_count_view);
		share_count_view = (TextView) headView.findViewById(R.id.share_count_view);
		click_count_view = (TextView) headView.findViewById(R.id.click_count_view);
		rating_score_view = (TextView) headView.findViewById(R.id.rating_score_view);
		coverpic = (AsyncImageView) headView.findViewById(R.id.coverpic);
		ratingBar = (RatingBar) headView.findViewById(R.id.seeking);
		//开始评分不可操作
		ratingBar.setEnabled(false);
		history_menu = (RelativeLayout)headView.findViewById(R.id.history_menu);
		adapter = new ArticleTitleAdapter(this, list);
		listview.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("数据加载中...");
	}
	
	/**
	 * Runs from onResume, so each return to this screen reloads the header, the article list and
	 * the status. magazineid must be a numeric string: Integer.valueOf throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private void initData() {
		magazineid = getIntent().getStringExtra("magazineid");
		catalogid = getIntent().getStringExtra("catalogid");
		sourcenum = getIntent().getStringExtra("sourcenum");
		catid = getIntent().getStringExtra("catid");
		downloadInfo.setVisibility(View.GONE);
		cacheService = CacheService.getInstance(getApplicationContext());
		// The label is set from the local download flag first, before any response, and set again
		// when the article list arrives.
		if(cacheService.hasDownloaded(magazineid,userinfo.getString("userid", ""))){
			downloading.setText("已下载");
		}else{
			downloading.setText("下载");
		}
		netService.getMagazineSubject(Integer.valueOf(magazineid),new CallBackInterface() { 
		          
		         @Override 
		         public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) { 
		                if (null != jsonResult) { 
		                  if (jsonResult.has("result")) { 
		                     try {
		                      Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		                      resultMagazine = gson.fromJson(
		                        jsonResult.getString("result"), Magazine.class); 
		                      book_name_view.setText(resultMagazine.getMagazinename());
		                      period_count.setText("共"+resultMagazine.getMagazine_item_count()+"期");
		                      // Points are parsed as a float, floored to a whole number and halved
		                      // for the bar: "7.8" gives 7, so 3.5 stars and the label "7分".
		                      // Float.valueOf throws on a null or non-numeric value.
		                      ratingBar.setRating((int)Math.floor(Float.valueOf(resultMagazine.getPoints()))/2f);
		                      sourcenum_view.setText(resultMagazine.getSourcenum());
		                      favorite_count_view.setText(resultMagazine.getFavorite_count()+"次");
		                      share_count_view.setText(resultMagazine.getShare_count()+"次");
		                      click_count_view.setText(resultMagazine.getClick_count()+"次");
		                      rating_score_view.setText((int)Math.floor(Float.valueOf(resultMagazine.getPoints()))+"分");
		                      // Replaces the Intent's catalogid with the server's. The status
		                      // request below reads catalogid when it is issued, so it sees this
		                      // value only if this callback has already run, e.g. on a later
		                      // resume.
		                      catalogid = resultMagazine.getCatalogid();
		                      coverurl = resultMagazine.getImage();
		                      // Cover images are cached under the URL with every "/" replaced by
		                      // "_", e.g. "img/a.jpg" becomes "img_a.jpg"; an empty or null URL
		                      // leaves the view as laid out.
		                      if(coverurl!=null&&!coverurl.equals("")){
		                    	  Bitmap resultImage = CacheService.getInstance(getApplicationContext())
												.getImageInCache(coverurl.replaceAll("\\/", "_"));
		                    	  if(resultImage!=null){
		                    		  coverpic.setImageBitmap(resultImage);//设置为缓存的数据
		                    	  }else{//没有的话就获取网络图片
		                    		  coverpic.setUrl(coverurl);	
		                    	  }
		                      }
		                      coverpic.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {
		        					@Override
		        					public void onLoadingStarted(AsyncImageView imageView) {
		        					}
		        					@Override
		        					public void onLoadingEnded(AsyncImageView imageView ,Bitmap image) {
		        						// A successful network load stores the bitmap under the
		        						// same key that the cache lookups above and in
		        						// onLoadingFailed use.
		        						CacheService.getInstance(getApplicationContext())
												.imageCache(coverurl.replaceAll("\\/", "_"), image);
		        					}
		        					@Override
		        					public void onLoadingFailed(AsyncImageView imageView,Throwable throwable) {
		        						Bitmap resultImage = CacheService.getInstance(getApplicationContext())
												.getImageInCache(coverurl.replaceAll("\\/", "_"));
		        						if(resultImage!=null){
			                    		  imageView.setImageBitmap(resultImage);//设置为缓存的数据
			                    	  }
		        					}
		        				});
		                      // Called only here, after resultMagazine is set, because the
		                      // recent-read entry is built from it.
		                      updateReadArticleCache(); 
		                     } catch (JSONException e) { 
		                      throw new RuntimeException(e); 
		                     } 
		                   } 
		                 } 
		             }

		}); 
		// Shown before the list request and hidden in its callback whether or not a list was
		// parsed.
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		canShowCount = 0;
		netService.getArticlesOfMagazine(Integer.valueOf(magazineid),
				"999920", imei, new CallBackInterface(){
					@Override
					public void onSuccess(int responseType,
							JSONObject jsonResult, JSONArray jsonArray) {
						if(null != jsonResult){
							if(jsonResult.has("result")){
								// idList is cleared together with list so both are rebuilt from
								// the same response.
								idList.clear();
								list.clear();
								Gson gson = new GsonBuilder().disableHtmlEscaping().create();
								try {
									list.addAll((List<MagazineArticle>) gson.fromJson(jsonResult.getString("result"), 
											new TypeToken<List<MagazineArticle>>(){}.getType()));
									// GlobalBean.articleList points at the same object as list, so
									// later clears and refills here change it too.
									GlobalBean.articleList = (ArrayList<MagazineArticle>)list;
								} catch (JsonSyntaxException e) {
									// On a parse failure the list stays empty after the clear, and
									// the adapter shows no titles.
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								canShowCount = 0;
								// Articles whose purview is not "1" get their subject wrapped in a
								// grey font tag and are left out of idList; the rest are counted
								// and added. Purviews "0","1","1" give canShowCount 2 and idList
								// entries for list indices 1 and 2 at idList indices 0 and 1.
								for(int i=0;i<list.size();i++){
									if(!list.get(i).getPurview().equals("1")){
										list.get(i).setSubject("<font color=\"#A4A0A0\">"+list.get(i).getSubject()+"</font>");
									}else{
										canShowCount++;
										Map<String,String> map = new HashMap<String,String>();
										map.put("itemid", list.get(i).getItemid());//文章id
										// Uses whatever the header shows at this moment, which is
										// the issue name only if the details callback has already
										// run.
										map.put("title", book_name_view.getText().toString());
										map.put("picid", list.get(i).getPicid());
										map.put("magazineid", magazineid);
										map.put("article_title",list.get(i).getSubject());
										map.put("sourceHao", sourcenum);
										idList.add(map);
									}
								}
								adapter.notifyDataSetChanged();
								if(cacheService.hasDownloaded(magazineid,userinfo.getString("userid", ""))){
									downloading.setText("已下载");
								}else{
									downloading.setText("下载");
								}
							}
						}
						// hide keeps the dialog object for the next initData; onPause dismisses
						// it.
						progressDialog.hide();
					}
		});
		// Status is asked only when logged in; otherwise the subscribe and favorite labels keep
		// their laid-out text.
		if(GlobalUtil.isLogin(this)){
			netService.getStatusMagazine(userinfo.getString("userid", ""),magazineid,catalogid,new CallBackInterface(){
					@Override 
			         public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray){
				            if (null != jsonResult) { 
				              if (jsonResult.has("result")) { 
				                try { 
				                 Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				                 MagazineState magazineState = gson.fromJson(
											jsonResult.getString("result"), MagazineState.class);
				                 collectflag = magazineState.getIs_favorite();//是否收藏  
				                 subscribeFlag = magazineState.getIs_subcrite();//是否订阅  
				                 // A null flag in the status response would throw
				                 // NullPointerException here.
				                 if(!subscribeFlag.equals("0")){
					                  subscribe.setText("已订阅");
					                  }
					                  if(!collectflag.equals("0")){
					                  favorite.setText("已收藏");
					                  }
				                } catch (JSONException e) { 
				                 throw new RuntimeException(e);
				                } 
				              } 
				            } 
				          }
	      });
		}
		
	}

	//更新最近阅读缓存
	private void updateReadArticleCache(){
		// Needs a stored user id. Fetches the user's recently-read list, appends this issue unless
		// an entry with the same catalogid and item_id is already there, and writes the result to
		// CacheService.
		if(!userinfo.getString("userid", "").equals("")){
			netService.getReadedArticle(userinfo.getString("userid", ""), new CallBackInterface() {
					@Override
					public void onSuccess(int responseType,
							JSONObject jsonResult, JSONArray jsonArray) {
						try {
							if (null != jsonResult && jsonResult.has("result")
									&& !jsonResult.getString("result").equals("false")) {
								Gson gson = new GsonBuilder().disableHtmlEscaping().create();
								try {
									List<Magazine> readList = gson.fromJson(
										jsonResult.getString("result"), 
										new TypeToken<List<Magazine>>() {
									}.getType());
									//检测是否json结果集已存在缓存中
									Magazine info = new Magazine();
									// item_id is filled from magitemid, the field the duplicate
									// check below compares.
									info.setItem_id(resultMagazine.getMagitemid());
									info.setCatalogid(resultMagazine.getCatalogid());
									info.setImage(resultMagazine.getImage());
									info.setItem_name(resultMagazine.getMagazinename());
									info.setMagitemid(resultMagazine.getMagitemid());
									info.setMagazinename(resultMagazine.getMagazinename());
									boolean flag = false;
									for(int i=0; i<readList.size(); i++){
										// The match needs both catalogid and item_id; the loop
										// keeps going after a match, which does not change the
										// outcome.
										if(info.getCatalogid().equals(readList.get(i).getCatalogid()) && info.getItem_id().equals(readList.get(i).getItem_id())){
											flag = true;
										}
									}
									if(!flag){
										readList.add(info);
									}
									// The merged list is put back as a JSON string value, so
									// whoever reads this cache entry must parse "result" from a
									// string, as the callbacks in this class do with getString.
									jsonResult.put("result", gson.toJson(readList));
									Param param = new Param();
									param.setUser_id(userinfo.getString("userid", ""));
									param.setRecentlyread_type("1");
									String url = "http://service.reader.example/service/articleservice?act=get.item.readlog.list";
									// The entry can only be found by a lookup that builds exactly
									// this string: the request URL followed by the Gson JSON of a
									// Param holding the user id and type "1".
									String key = url + gson.toJson(param);
									CacheService.getInstance(getApplicationContext()).cache(key, jsonResult.toString());
									return;
								} catch (JsonSyntaxException e) {
									throw new RuntimeException(e);
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			});
		}
	}

	// 页面响应
	private void initHandler() {
		// 下载
		downloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("下载".equals(downloading.getText())){
					// Downloads need the "hasactivite" flag in the userinfo preferences; without
					// it only a toast is shown.
					if(userinfo.getBoolean("hasactivite", false)){
						cachIndex = 0;
						downloadFailed = false;
						// Walks the whole list and requests the canShowCount entries whose purview
						// is "1". cachIndex counts responses in arrival order, not by article. With
						// canShowCount 3, the dialog max is 3 and the third response (cachIndex 2
						// before the increment) marks the download finished.
						for(int i=0;i<list.size();i++){
							if(list.get(i).getPurview().equals("1")){
								// Set inside the loop, so when no article is readable the dialog
								// is never shown and no request is sent.
								dialog.setMax(canShowCount);
								dialog.show();
								netService.getArticleDetail(userinfo.getString("userid", ""),list.get(i).getItemid(),new CallBackInterface() { 
						          
							         @Override 
							         public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) { 
							          if (null != jsonResult && !downloadFailed) { 
													// Completion is judged by response count. The flag is
													// stored and the label becomes "已下载" only when the
													// last expected response arrives and none has failed.
													if(cachIndex==(canShowCount-1)||cachIndex==(list.size()-1)){
										                //已经全部下载完毕
													progressDialog.dismiss();
										                  //下载按钮设置成已下载
										                  downloading.setText("已下载");
										                  dialog.dismiss();
										                  // Records the download for this magazine, cover and
										                  // user; initData's hasDownloaded check reads this
										                  // flag to choose the label.
										                  cacheService.refreshDownloadFlag(magazineid,coverurl,userinfo.getString("userid", ""));
									           }				    
							          }else{
							        	  // After one failure every later response comes here too,
							        	  // so the failure toast appears when the last expected
							        	  // response arrives.
							        	  downloadFailed = true;
							        	  if(cachIndex==(canShowCount-1)){
											  	ToastUtil.showMessage(MagazineBookCoverActivity.this, "下载失败,网络异常，请检查网络连接!", 0);
						         	  		}
							        	  progressDialog.dismiss();
							        	  progressDialog.setMessage("数据加载中...");
							          } 
							          // Incremented after the checks, so the checks above see the
							          // number of earlier responses, counting from 0.
							          cachIndex++;
							          // With 3 readable articles the bar goes 1/3, 2/3, 3/3 as
							          // responses arrive, including failed ones.
							          dialog.setProgress(cachIndex);
							         } 
							         });
							}
						}
					}else{
						ToastUtil.showMessage(MagazineBookCoverActivity.this, "您还没有激活不能下载", 0);
					}
				}else{
					ToastUtil.showMessage(MagazineBookCoverActivity.this, "已经下载过了", Toast.LENGTH_SHORT);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 is the header and is ignored; position n maps to list index n-1, and
				// only articles with purview "1" open.
				if(arg2 > 0){
					if(list.get(arg2 - 1).getPurview().equals("1")){
						Intent intent = new Intent();
						intent.putExtra("itemid", list.get(arg2 - 1).getItemid());
						intent.putExtra("magazinename", book_name_view.getText().toString());
						intent.putExtra("magazineid", magazineid);
						intent.putExtra("sourceHao", sourcenum);
						intent.putExtra("article_title", list.get(arg2 - 1).getSubject());
						// idList goes as a Serializable ArrayList of maps, one per readable
						// article, built by the article-list callback.
						intent.putExtra("idList", idList);
						// This is the index in list, header excluded, not a position in idList.
						intent.putExtra("currentIndex", arg2 - 1);
						if(popupWindow!=null){
							popupWindow.dismiss();
						}
						intent.setClass(MagazineBookCoverActivity.this, ArticleActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When not logged in the tap does nothing.
				if(GlobalUtil.isLogin(MagazineBookCoverActivity.this)){
					showShareMenu(arg0);
				}
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				comment();
			}
		});
		subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				subscribe();
			}
		});
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				favorite();
			}
		});
		history_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "共1期" is the header text the details callback writes when the item count is 1;
				// that text or a true "tsflag" extra only shows a toast, otherwise
				// OldPeriodicalActivity opens with the catalog ids and issue name.
				if(period_count.getText().equals("共1期")||getIntent().getBooleanExtra("tsflag", false)){
					ToastUtil.showMessage(MagazineBookCoverActivity.this, "只有这一期", Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent();
					intent.putExtra("catalogid", catalogid);
					intent.putExtra("catid", catid);
					intent.putExtra("managzinename", book_name_view.getText().toString());
					intent.setClass(MagazineBookCoverActivity.this, OldPeriodicalActivity.class);
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * When not logged in, only the share menu, if any, is dismissed.
	 */
	private void subscribe() {
		if(GlobalUtil.isLogin(this)){
			//订阅杂志
			if(!subscribe.getText().toString().trim().startsWith("已")){
				netService.subscribeMagazine(userinfo.getString("userid", ""), magazineid,catalogid,new CallBackInterface() {
				@Override
		         public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) { 
		           try { 
		            if (null != jsonResult ) {  
		            	// Any result other than "0" counts as success; a reply without "result"
		            	// makes getString throw, rethrown as RuntimeException.
		            	if(!jsonResult.getString("result").equals("0")){
		                	subscribe.setText("已订阅");
		                	// Patches the cached subscribe list with this issue once the server
		                	// has accepted the subscription.
		                	updateFavoriteCache("subscribe");
		                }else{
		                	ToastUtil.showMessage(MagazineBookCoverActivity.this, "订阅失败", Toast.LENGTH_SHORT);
		                }
		             }
		            } catch (JSONException e) {
						throw new RuntimeException(e);
					}
		         } 
		     });
			       } else {
		    		ToastUtil.showMessage(MagazineBookCoverActivity.this, subscribe.getText().toString(), Toast.LENGTH_SHORT);
					}
		}
		else{
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * Logged in or not, the only effect is dismissing the share menu if it exists.
	 */
	private void comment() {
		if(GlobalUtil.isLogin(this)){
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
		}else{
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
		}
	}

	// 进行分享
			private void share(int type) {

				//开心网分享
				if(type==2){
					// Types 0 to 3, one per menu icon, each open a browser share page carrying
					// "＃掌上书刊＃", the issue name, the issue number and the site link; any other type
					// opens nothing but still runs the server calls below.
					Uri myBlogUri = Uri.parse("http://www.kaixin001.com/rest/records.php?style=11&content=＃掌上书刊＃ "+book_name_view.getText().toString()+" "+sourcenum_view.getText().toString()+" http://www.reader.example");
					startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));
				}
				if(type==3){
					Uri myBlogUri = Uri.parse("http://share.v.t.qq.com/index.php?c=share&a=index&title=＃掌上书刊＃ "+book_name_view.getText().toString()+" "+sourcenum_view.getText().toString()+" http://www.reader.example");
					startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));
				}
				if(type==1){
					Uri myBlogUri = Uri.parse("http://widget.renren.com/dialog/share?resourceUrl=http://www.reader.example&srcUrl=&pic=&description="+"＃掌上书刊＃ "+book_name_view.getText().toString()+" "+sourcenum_view.getText().toString()+" http://www.reader.example");
					startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));
				}
				if(type==0){
					Uri myBlogUri = Uri.parse("http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY&title=＃掌上书刊＃ "+book_name_view.getText().toString()+" "+sourcenum_view.getText().toString()+" http://www.reader.example");
					startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));
				}
				// The server is asked first; only when it answers the string "true" is
				// shareMagazine sent, and that reply is only logged.
				netService.shareMagazineDo(magazineid,userinfo.getString("userid", ""),new CallBackInterface(){
			         @Override
			         public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) {
			          if (null != jsonResult) {
			            if (jsonResult.has("result")) {
			            	try {
								if (jsonResult.getString("result").equals("true")) {
									
									netService.shareMagazine(userinfo.getString("userid", ""),magazineid,new CallBackInterface(){
								         @Override
								         public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) {
								          Log.v("WEBREAD", "分享");
								         }
								       });
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
			            }
			           }
			          } 
			         });
			}

	/**
	 * Mirrors subscribe(): logged-out users only get the menu dismissed, and a label starting with
	 * "已" is shown as a toast instead of sending.
	 */
	private void favorite() {
		if(GlobalUtil.isLogin(this)){
			//收藏到书架
			if(!favorite.getText().toString().trim().startsWith("已")){
				// Name and issue number come from the header views and coverurl is "" until the
				// details arrive, so a tap before then sends those values.
				netService.collectMagazine(userinfo.getString("userid", ""),magazineid,book_name_view.getText().toString(),sourcenum_view.getText().toString(),coverurl,catalogid,catid,new CallBackInterface() {
				@Override
		         public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) { 
		        	 try {
		            if (null != jsonResult ) {  
		            	// After a non-"0" result the label changes, the cached favorite list is
		            	// patched, and a second call is sent whose reply is only logged.
		            	if(!jsonResult.getString("result").equals("0")){
		                	favorite.setText("已收藏");
		                	updateFavoriteCache("favorite");//更新收藏缓存
		                	//新加入的走统计
		                	netService.addCollectMagazine(userinfo.getString("userid", ""),magazineid,new CallBackInterface(){
		      					 @Override
		      					 public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) {
		      					 Log.v("WEBREAD", "杂志收藏");
		      					 }
		      				});
		                	
		                }else{
		                	ToastUtil.showMessage(MagazineBookCoverActivity.this, "收藏失败", Toast.LENGTH_SHORT);
		                }
		             }
			} catch (JSONException e) {
					throw new RuntimeException(e);
				}
		         } 
		     });
			       } else {
		    		ToastUtil.showMessage(MagazineBookCoverActivity.this, favorite.getText().toString(), Toast.LENGTH_SHORT);
					}
		}else{
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
		}
		
	}

	//进行缓存更新
	public void updateFavoriteCache(final String type){
		//更新缓存
		// The merge needs the subject; without it (not yet answered or failed) the cache is left alone.
		if(!userinfo.getString("userid", "").equals("") && resultMagazine != null){
				// type selects "favorite" or "subscribe"; any other value does nothing. Each
				// branch fetches the server list, appends this issue unless an entry with the same
				// catalogid and item_id exists, and caches it under the URL plus Param JSON key.
				if(type.equals("favorite")){
				netService.getCollectMagazine(userinfo.getString("userid", ""), new CallBackInterface() {
						@Override
						public void onSuccess(int responseType,
								JSONObject jsonResult, JSONArray jsonArray) {
							if (null != jsonResult) { 
								if(jsonResult.has("result")) {
									Gson gson = new GsonBuilder().disableHtmlEscaping().create(); 
									try {
										List<Magazine> favoriteList = gson.fromJson(
											jsonResult.getString("result"), 
											new TypeToken<List<Magazine>>() {
										}.getType());
										//检测是否json结果集已存在缓存中
										Magazine info = new Magazine();
										info.setCatalogid(resultMagazine.getCatalogid());
										info.setCollectArticleflag(resultMagazine.getCollectArticleflag());//收藏标志
										info.setClass_id(resultMagazine.getClass_id());//板块id
										info.setVolume(resultMagazine.getSourcenum());//期号
										info.setImage(resultMagazine.getImage());//图片
										info.setItem_id(resultMagazine.getMagitemid());
										info.setCatalogid(resultMagazine.getCatalogid());
										info.setImage(resultMagazine.getImage());
										info.setItem_name(resultMagazine.getMagazinename());
										info.setMagitemid(resultMagazine.getMagitemid());
										info.setMagazinename(resultMagazine.getMagazinename());
										boolean flag = false;
										for(int i=0; i<favoriteList.size(); i++){
											if(info.getCatalogid().equals(favoriteList.get(i).getCatalogid()) && info.getItem_id().equals(favoriteList.get(i).getItem_id())){
												flag = true;
											}
										}
										if(!flag){
											favoriteList.add(info);
										}
										// Stored as a JSON string value, the same form
										// updateReadArticleCache writes.
										jsonResult.put("result", gson.toJson(favoriteList));
										Param param = new Param();
										param.setUser_id(userinfo.getString("userid", ""));
										// Favorite type "2" goes into the Param JSON, so the cache
										// key differs from the recent-read and subscribe keys.
										param.setFavorite_type("2");
										String url = "http://service.reader.example/service/articleservice?act=get.magazine.item.favorite.list";
										String key = url + gson.toJson(param);
										CacheService.getInstance(getApplicationContext()).cache(key, jsonResult.toString());
									} catch (JsonSyntaxException e) {
										throw new RuntimeException(e);
									} catch (JSONException e) {
										throw new RuntimeException(e);
									}
			 					
								}
							}
						}
				});
					
				}else if(type.equals("subscribe")){
				netService.getSubScribeMagazine(userinfo.getString("userid", ""),new CallBackInterface() {
						@Override
						public void onSuccess(int responseType,
								JSONObject jsonResult, JSONArray jsonArray) {
							if (null != jsonResult) { 
								if(jsonResult.has("result")) {
									Gson gson = new GsonBuilder().disableHtmlEscaping().create();
									try {
										List<Magazine> subscribeList = gson.fromJson(
											jsonResult.getString("result"), 
											new TypeToken<List<Magazine>>() {
										}.getType());
										//检测是否json结果集已存在缓存中
										Magazine info = new Magazine();
										// The subscribe entry carries subcribe_id, is_update and
										// magazine_name, which the favorite entry does not.
										info.setImage(resultMagazine.getImage());
										info.setSubcribe_id(resultMagazine.getSubcribe_id());
										info.setIs_update(resultMagazine.getIs_update());
										info.setItem_id(resultMagazine.getMagitemid());
										info.setCatalogid(resultMagazine.getCatalogid());
										info.setImage(resultMagazine.getImage());
										info.setMagazine_name(resultMagazine.getMagazinename());
										info.setMagitemid(resultMagazine.getMagitemid());
										info.setMagazinename(resultMagazine.getMagazinename());
										boolean flag = false;
										for(int i=0; i<subscribeList.size(); i++){
											if(info.getCatalogid().equals(subscribeList.get(i).getCatalogid()) && info.getItem_id().equals(subscribeList.get(i).getItem_id())){
												flag = true;
											}
										}
										if(!flag){
											subscribeList.add(info);
										}
										jsonResult.put("result", gson.toJson(subscribeList));
										Param param = new Param();
										param.setUser_id(userinfo.getString("userid", ""));
										// Subscribe type "1" with this URL forms the key for the
										// subscribe list cache.
										param.setSubcribe_type("1");
										String url = "http://service.reader.example/service/articleservice?act=get.magazine.subcribe.list";
										String key = url + gson.toJson(param);
										CacheService.getInstance(getApplicationContext()).cache(key, jsonResult.toString());
									} catch (JSONException e) {
										throw new RuntimeException(e);
									}
			
								}
							}
						}
				});
					
				}
		}
	}
	/**
	 * 显示分享菜单
	 * @param parent
	 */
	private  void showShareMenu(View parent) {
		// The menu is inflated once at 350 by 120 pixels and reused; its icon listeners are bound
		// again on each show, replacing the earlier ones.
		if(null==popupWindow){
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(R.layout.share_menu,null);
			popupWindow = new PopupWindow(layout,350,120, true);
		}
		ImageView share_sina = (ImageView) layout.findViewById(R.id.share_sina);
		ImageView share_kaixin = (ImageView) layout.findViewById(R.id.share_kaixin);
		ImageView share_renren = (ImageView) layout.findViewById(R.id.share_renren);
		ImageView share_qq = (ImageView) layout.findViewById(R.id.share_qq);
		//点击窗口外部区域  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);  
		popupWindow.setTouchable(true);  
		popupWindow.setFocusable(true);  
		popupWindow.showAsDropDown(parent, 0, 5);
		// Touches on the menu that no icon takes reach this listener, which closes the menu and
		// consumes the event.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {  
					popupWindow.setFocusable(false);  
					if (null != popupWindow) {  
						popupWindow.dismiss();
							}
					return true;
				}  
		});  
		//新浪微博
		share_sina.setOnClickListener(new View.OnClickListener() {
			// Each icon passes its own type to share, then clears focusable and closes the menu
			// the same way as the touch listener.
			@Override
			public void onClick(View arg0) {
				//分享
				share(0);
				popupWindow.setFocusable(false);  
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
			}
		});
		//开心网
		share_kaixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share(2);
				popupWindow.setFocusable(false);  
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
			}
		});
		//人人网分享
		share_renren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share(1);
				popupWindow.setFocusable(false);  
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
			}
		});
		//QQ微博
		share_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share(3);
				popupWindow.setFocusable(false);  
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * One map per readable article, in list order, holding the ids and titles ArticleActivity
	 * needs; cleared and rebuilt on each article-list response.
	 */
	private ArrayList<Map<String, String>> idList = new ArrayList<Map<String, String>>();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	

	@Override
	protected void onPause() {
		// The article-list callback only hides this dialog, so it is dismissed here when the
		// screen leaves the foreground.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The first initData also runs from here, after onCreate has built the views it writes to.
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 with a true "hasCommented" extra changes the comment label; other
		// results leave it as is.
		if(resultCode==1){
			if(data!=null){
				boolean value  =data.getBooleanExtra("hasCommented", false);
				if(value){
               comment.setText("已评论");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
