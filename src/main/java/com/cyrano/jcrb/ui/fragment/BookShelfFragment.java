/*
 * Bookshelf tab for magazines with two sources: downloaded magazines read through the DAO, and
 * recently read magazines fetched from the server for the stored userid. onCreateView binds the
 * grid and the two tab labels; onActivityCreated then builds the adapter, DAO, dialog and services
 * and shows the downloaded list first. Clicking a tab marks it selected, reloads its source and
 * hands the result to the shared adapter with a mode string: "0" for the server list and "2" for
 * downloads.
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
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.DownloadMagazine;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.jcrb.magazine.widget.BookShelfGridView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfFragment extends GlobalFragment implements View.OnClickListener {
	private BookShelfGridView gridView;
	private TextView RecentlyRead;
	private TextView AlreadyDownload;
	private BookShelfAdapter bookShelfAdapter;
	private ProgressDialog progressDialog;
	MagazineNetService magazineNetService;
	SharedPreferences userinfo;
	/**
	 * 下载历史相关变量
	 */
	private List<DownloadMagazine> downloadList;
	private Dao dao;
	NewsNetService newsNetService;
	/**
	 * 封装期刊情况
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
		downloadList = new ArrayList<DownloadMagazine>();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("数据加载中...");
		newsNetService =new NewsNetService(context);
		magazineNetService = new MagazineNetService(context);
		// Downloads are loaded before the first refresh, so the grid opens on the downloaded list
		// in mode "2".
		getDownLoaded();
		bookShelfAdapter.refreshData(downloadList, "2");
		bookShelfAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 功能描述：此方法用来获取最近阅读的期刊
	 */
	private void getMagazines() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Reset before the request, so a failed parse leaves an empty list rather than the
		// previous items.
		list = new ArrayList();
		magazineNetService.getReadedArticle(userinfo.getString("userid", ""), new CallBackInterface() {
			@Override
			public void onSuccess(int responseType, JSONObject jsonResult,
					JSONArray jsonArray) {
				// If context is gone by the time the reply arrives, all UI work is skipped, but
				// the dialog is still cancelled.
				if (context != null) {
					if (jsonResult != null && jsonResult.has("result") && context != null) {
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						// Parse errors are only printed; the list then stays empty and the
						// no-history message below shows.
						try {
							list = gson.fromJson(
									jsonResult.getString("result"),
									new TypeToken<List<Magazine>>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The no-history message needs a result key; a null reply just shows an empty
					// grid.
					if (jsonResult != null && jsonResult.has("result")
							&& list.size() == 0) {
						ToastUtil.showMessage(context, "您还没有阅读过任何期刊",
								Toast.LENGTH_SHORT);
					}
					bookShelfAdapter.refreshData(list,"0");
					bookShelfAdapter.notifyDataSetChanged();
				}
				progressDialog.cancel();
			}
		});
	}

	/**
	 * 
	 * 功能描述：此方法用来获取本地已下载的期刊
	 */
	private void getDownLoaded() {
		// The dialog is shown and cancelled within this one call, because the DAO query returns
		// its list directly on this thread.
		progressDialog.show();
		// Cleared and refilled in place, so the same list object is passed to refreshData on every
		// reload.
		downloadList.clear();
		downloadList.addAll(dao.qryDownLoadedMagazine());
		progressDialog.cancel();
		if (downloadList.size() == 0) {
			ToastUtil
					.showMessage(getActivity(), "下载记录为空", Toast.LENGTH_SHORT);
		}
	}
	public void onClick(View v) {
		// Selection is set on both labels so that only one tab appears active.
		if (v.equals(RecentlyRead)) {
			RecentlyRead.setSelected(true);
			AlreadyDownload.setSelected(false);
			getMagazines();
		}else if (v.equals(AlreadyDownload)) {
			RecentlyRead.setSelected(false);
			AlreadyDownload.setSelected(true);
			getDownLoaded();
			bookShelfAdapter.refreshData(downloadList, "2");
			bookShelfAdapter.notifyDataSetChanged();
		}
	}
	
}
