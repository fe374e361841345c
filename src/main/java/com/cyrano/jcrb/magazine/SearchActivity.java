/*
 * Search screen that sends the typed keyword to one of four backends and shows the parsed results
 * in a grid. The button's click handler picks magazine, news, novel or audio search from
 * Constants.currentApp. Each search method checks the keyword, shows a progress dialog and issues
 * an asynchronous request. Each callback deserializes the reply's "result" array with Gson into
 * the matching model list and stores it in the shared list field. It then switches between the
 * grid and a no-result message, passes the list to the adapter with a kind code and dismisses the
 * dialog. Because there is a single list field, each search replaces the results of the previous
 * one.
 */
package com.cyrano.jcrb.magazine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.adapter.BookShelfAdapter;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.ListenNetService;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.novel.model.NovelItem;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends GlobalActivity implements OnClickListener
{

	private EditText keywords;
	private ImageButton searchBtn;
	private GridView gridview;
	private TextView no_result;
	private SharedPreferences userinfo;
	private BookShelfAdapter adapter;
	private MagazineNetService magazineNetService;
	private NewsNetService newsNetService;
	private ListenNetService listenNetService;
	/**
	 * Holds the results of whichever search ran last. It is a raw List because the element type
	 * depends on the search kind, and a null reply leaves it unchanged.
	 */
	private List list = new ArrayList();
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		initView();
	}

	private void initView()
	{
		magazineNetService = new MagazineNetService(SearchActivity.this);
		newsNetService = new NewsNetService(SearchActivity.this);
		listenNetService = new ListenNetService(SearchActivity.this);
		keywords = (EditText) findViewById(R.id.keywords);
		searchBtn = (ImageButton) findViewById(R.id.searchBtn);
		gridview = (GridView) findViewById(R.id.gridView);
		no_result = (TextView) findViewById(R.id.no_result);
		// The no-result message stays hidden until a search returns nothing.
		no_result.setVisibility(View.INVISIBLE);
		adapter = new BookShelfAdapter(SearchActivity.this);
		gridview.setAdapter(adapter);
		searchBtn.setOnClickListener(this);
	}

	private void searchMagazine()
	{
		// A new dialog is built on every call before the keyword check, so one is created even
		// when the keyword turns out empty and the dialog is never shown.
		progressDialog = new ProgressDialog(SearchActivity.this);
		progressDialog.setMessage("数据加载中...");

		// Whitespace-only input is rejected with a toast, but a non-empty keyword is sent
		// untrimmed.
		if (keywords.getText().toString().trim().equals(""))
		{
			ToastUtil.showMessage(SearchActivity.this, "您搜索内容为空",
					Toast.LENGTH_SHORT);
		} else
		{
			if (!progressDialog.isShowing())
			{
				progressDialog.show();
			}
			magazineNetService.searchMagazine(keywords.getText().toString(),
					new CallBackInterface()
					{

						@Override
						public void onSuccess(int responseType,
								JSONObject jsonResult, JSONArray jsonArray)
						{

							// When the reply is null, visibility is left as it was, yet
							// refreshData below still runs with the previous list.
							if (jsonResult != null)
							{
								Gson gson = new GsonBuilder()
										.disableHtmlEscaping().create();
								try
								{
									list = gson
											.fromJson(
													jsonResult
															.getString("result"),
													new TypeToken<List<Magazine>>()
													{
													}.getType());
								} catch (JsonSyntaxException e)
								{
									// Parse failures are rethrown as unchecked exceptions, so the
									// adapter refresh and the dialog dismissal after this block do
									// not run.
									throw new RuntimeException(e);
								} catch (JSONException e)
								{
									throw new RuntimeException(e);
								}

								// An empty list hides the grid and puts the keyword into the
								// no-result text. Otherwise the grid is shown again and the
								// message is cleared.
								if (list.size() == 0)
								{
									gridview.setVisibility(View.GONE);
									no_result.setVisibility(View.VISIBLE);
									no_result
											.setText("未能找到关于 "
													+ keywords.getText()
															.toString()
													+ " 的内容");
									
								} else
								{
									gridview.setVisibility(View.VISIBLE);
									no_result.setVisibility(View.GONE);
									no_result.setText("");
								}
							}
							// "0" is the kind code passed with magazine results; the other
							// searches pass "1" for news, "9" for audio and "8" for novels.
							adapter.refreshData(list, "0");
							progressDialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * Follows the same flow as searchMagazine but uses the news service and the News model, with
	 * one extra no-result case.
	 */
	private void searchNews()
	{
		progressDialog = new ProgressDialog(SearchActivity.this);
		progressDialog.setMessage("数据加载中...");

		if (keywords.getText().toString().trim().equals(""))
		{
			ToastUtil.showMessage(SearchActivity.this, "您搜索内容为空",
					Toast.LENGTH_SHORT);
		} else
		{
			if (!progressDialog.isShowing())
			{
				progressDialog.show();
			}
			newsNetService.getSearchByTitle(keywords.getText().toString(),
					new NetCallBackInterface()
					{
						@Override
						public void onSuccess(JSONObject jsonResult)
						{

							if (jsonResult != null)
							{
								Gson gson = new GsonBuilder()
										.disableHtmlEscaping().create();
								try
								{
									// The reply is parsed into News objects, so the cast in the
									// check below holds for any element Gson produced.
									list= gson.fromJson(
											jsonResult.getString("result"),
											new TypeToken<List<News>>()
											{
											}.getType());
								} catch (JsonSyntaxException e)
								{
									throw new RuntimeException(e);
								} catch (JSONException e)
								{
									throw new RuntimeException(e);
								}
								
								// a single entry without a cover image counts as no result
								if (list.size() == 0||(list.size() == 1&&(((News) list.get(0)).getCover_img()) == null))
								{
									gridview.setVisibility(View.GONE);
									no_result.setVisibility(View.VISIBLE);
									no_result
											.setText("未能找到关于 "
													+ keywords.getText()
															.toString()
													+ " 的内容");
									
								} else
								{
									gridview.setVisibility(View.VISIBLE);
									no_result.setVisibility(View.GONE);
									no_result.setText("");
								}
							}
							// Kind code "1" goes with news results.
							adapter.refreshData(list, "1");
							progressDialog.dismiss();
						}
					});
		}
	}
	/**
	 * Follows the same flow with the listen service and the Storytelling model. Here the
	 * visibility switch sits inside the try block, right after parsing.
	 */
	private void searchListen()
	{
		progressDialog = new ProgressDialog(SearchActivity.this);
		progressDialog.setMessage("数据加载中...");

		if (keywords.getText().toString().trim().equals(""))
		{
			ToastUtil.showMessage(SearchActivity.this, "您搜索内容为空",
					Toast.LENGTH_SHORT);
		} else
		{
			if (!progressDialog.isShowing())
			{
				progressDialog.show();
			}
			listenNetService.getSearchAudio(keywords.getText().toString(),
					new NetCallBackInterface()
					{

						@Override
						public void onSuccess(JSONObject jsonResult)
						{

							if (jsonResult != null)
							{
								Gson gson = new GsonBuilder()
										.disableHtmlEscaping().create();
								try
								{
									list = gson
											.fromJson(
													jsonResult
															.getString("result"),
													new TypeToken<List<Storytelling>>()
													{
													}.getType());

									if (list.size() == 0)
									{
										gridview.setVisibility(View.GONE);
										no_result.setVisibility(View.VISIBLE);
										no_result
												.setText("未能找到关于 "
														+ keywords.getText()
																.toString()
														+ " 的内容");
										
									} else
									{
										gridview.setVisibility(View.VISIBLE);
										no_result.setVisibility(View.GONE);
										no_result.setText("");
									}
								} catch (JsonSyntaxException e)
								{
									throw new RuntimeException(e);
								} catch (JSONException e)
								{
									throw new RuntimeException(e);
								}
							}
							// Kind code "9" goes with audio results.
							adapter.refreshData(list, "9");
							progressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Unlike the other searches, the novel search trims the keyword before sending it. Results map
	 * to NovelItem and use kind code "8".
	 */
	private void searchNovel()
	{
		progressDialog = new ProgressDialog(SearchActivity.this);
		progressDialog.setMessage("数据加载中...");

		if (keywords.getText().toString().trim().equals(""))
		{
			ToastUtil.showMessage(SearchActivity.this, "您搜索内容为空",
					Toast.LENGTH_SHORT);
		} else
		{
			if (!progressDialog.isShowing())
			{
				progressDialog.show();
			}

			magazineNetService.searchNovel(keywords.getText().toString()
					.trim(), new CallBackInterface()
			{

				@Override
				public void onSuccess(int responseType, JSONObject jsonResult,
						JSONArray jsonArray)
				{

					if (jsonResult != null)
					{
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						
						try
						{
								list = gson
										.fromJson(
												jsonResult.getString("result"),
												new TypeToken<List<NovelItem>>()
												{
												}.getType());
							
					} catch (JsonSyntaxException e)
						{
							throw new RuntimeException(e);
						} catch (JSONException e)
						{
							throw new RuntimeException(e);
						}

						// An empty novel list shows the no-result text with the untrimmed keyword
						// as typed.
						if (list.size() == 0)
						{
							gridview.setVisibility(View.GONE);
							no_result.setVisibility(View.VISIBLE);
							no_result.setText("未能找到关于 "
									+ keywords.getText().toString() + " 的内容");
						} else
						{
							gridview.setVisibility(View.VISIBLE);
							no_result.setVisibility(View.GONE);
							no_result.setText("");
						}
					}
					adapter.refreshData(list, "8");
					progressDialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the search button is handled here, because this activity registers itself as the
		// click listener for that view alone.
		if (v.equals(searchBtn))
		{
			// Constants.currentApp selects the backend: 1 magazine, 2 news, 3 audio, 4 novel. Any
			// other value makes the click do nothing.
			if(Constants.currentApp == 1) 
			{
				searchMagazine();
			}else
			if(Constants.currentApp == 2)
			{
				searchNews();
			}else
			if(Constants.currentApp == 4)
			{
				searchNovel();
			}else
			if(Constants.currentApp == 3)
			{
				searchListen();
			}
		}
	}



}
