/*
 * Newspaper version of the bookshelf tab, built the same way as the magazine one: downloads come
 * from the DAO's downloaded-news query, and the recent list comes from the news service.
 * onActivityCreated sets everything up and shows downloads first in adapter mode "4". The recent
 * tab uses mode "1" and sets the shared Constants.SHELF_STATE to 3 each time it refreshes the
 * grid. Only recent items whose resource id equals "31996" are kept, so other items in the
 * server's reply never reach the grid.
 */
package com.cyrano.jcrb.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.adapter.BookShelfAdapter;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.model.DownloadNews;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.jcrb.magazine.widget.BookShelfGridView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfFragmentNews extends GlobalFragment implements View.OnClickListener {
	private BookShelfGridView gridView;
	private TextView RecentlyRead;
	private TextView AlreadyDownload;
	private BookShelfAdapter bookShelfAdapter;
	private ProgressDialog progressDialog;
	MagazineNetService magazineNetService;
	SharedPreferences userinfo;
	/**
	 * 下载报纸相关变量
	 */
	private List<DownloadNews> downloadList;
	private Dao dao;
	NewsNetService newsNetService;

	/**
	 * 封装报纸情况
	 */
	private List list = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tab_bookshelf_fragment, null);
		gridView = (BookShelfGridView)mView.findViewById(R.id.gridView);
		RecentlyRead = (TextView)mView.findViewById(R.id.RecentlyRead);
		AlreadyDownload = (TextView)mView.findViewById(R.id.AlreadyDownload);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userinfo = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		bookShelfAdapter = new BookShelfAdapter(context);
		gridView.setAdapter(bookShelfAdapter);
		dao = new Dao(getActivity());
		RecentlyRead.setOnClickListener(this);
		AlreadyDownload.setOnClickListener(this);
		downloadList = new ArrayList<DownloadNews>();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("数据加载中...");
		newsNetService =new NewsNetService(context);
		magazineNetService = new MagazineNetService(context);
		getDownLoaded();
		bookShelfAdapter.refreshData(downloadList, "4");
		bookShelfAdapter.notifyDataSetChanged();
	}

	/**
	 *
	 * 功能描述：此方法用来获取最近阅读的报纸
	 */
	public void getNews() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// A fresh list on each call; the callback clears and refills it, so a parse failure leaves
		// it empty.
		list = new ArrayList();
		progressDialog.cancel();
		newsNetService.getReadedArticle(userinfo.getString("userid", ""), new NetCallBackInterface() {
			@Override
			public void onSuccess(JSONObject jsonResult) {
				System.out.println("最近阅读为："+ jsonResult);
				// Holds the whole parsed reply before filtering; kept items stay in server order.
				List<News> myList = new ArrayList();
				if (getActivity() != null) {
					try {
						// 结果中含有 status_code 时表示没有阅读记录，不予解析
						if (jsonResult != null
								&& jsonResult.has("result")
								&& !jsonResult.getJSONArray("result")
								.getJSONObject(0).has("status_code")) {
							if (getActivity() != null) {
								Gson gson = new GsonBuilder()
										.disableHtmlEscaping().create();
								try {
									myList = gson.fromJson(
											jsonResult.getString("result"),
											new TypeToken<List<News>>() {
											}.getType());
									list.clear();
									// Example: a reply of three items with resource ids 31996, 100
									// and 31996 leaves two items in list.
									for (int i = 0; i < myList.size(); i++) {
										if ("31996".equals(myList.get(i).getResource_id())) {
											list.add(myList.get(i));
										}
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						} else if (jsonResult != null
								&& jsonResult.has("result")
								&& list.size() == 0) {
							ToastUtil.showMessage(getActivity(), "您还没有阅读过任何报纸",
									Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}



					// Runs even after errors whenever the fragment is attached, so the grid is
					// always replaced with the filtered list, possibly an empty one.
					bookShelfAdapter.refreshData(list, "1");
					// SHELF_STATE is static, so the value 3 stays in place for any code that reads
					// it after this fragment is gone.
					Constants.SHELF_STATE = 3;
					bookShelfAdapter.notifyDataSetChanged();

				}
				progressDialog.cancel();
			}
		});
	}

	/**
	 *
	 * 功能描述：此方法用来获取本地已下载的报纸
	 */
	private void getDownLoaded() {
		// Same direct load as the magazine tab, but using the downloaded-news query.
		progressDialog.show();
		downloadList.clear();
		downloadList.addAll(dao.qryDownLoadedNews());
		progressDialog.cancel();
		if (downloadList.size() == 0) {
			ToastUtil.showMessage(getActivity(), "下载记录为空", Toast.LENGTH_SHORT);
		}
	}
	public void onClick(View v) {
		if (v.equals(RecentlyRead)) {
			RecentlyRead.setSelected(true);
			AlreadyDownload.setSelected(false);
			getNews();
		} else if (v.equals(AlreadyDownload)) {
			RecentlyRead.setSelected(false);
			AlreadyDownload.setSelected(true);
			getDownLoaded();
			bookShelfAdapter.refreshData(downloadList, "4");
			bookShelfAdapter.notifyDataSetChanged();
		}
	}

}
