/*
 * Shows a bookshelf grid that switches between two sources: novels recorded as downloaded in the
 * local database, and novels the user has recently read, fetched from the server by the stored
 * user id. onActivityCreated builds the adapter, database access, progress dialog and network
 * services, then loads the downloaded list and shows it under adapter tag "3". Each label click
 * marks that label selected, clears the other and reloads its source. Server records are parsed
 * with Gson into NovelRecord objects and shown under tag "5". Both paths share the adapter, the
 * two lists and the dialog.
 */
package com.cyrano.jcrb.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.cyrano.jcrb.model.DownloadNovel;
import com.cyrano.jcrb.model.NovelRecord;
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

public class BookShelfFragmentNovel extends GlobalFragment implements View.OnClickListener
{
	private TextView RecentlyRead;
	private TextView AlreadyDownload;
	private BookShelfGridView gridView;
	private BookShelfAdapter bookShelfAdapter;
	private List<DownloadNovel> downloadList;
	private ProgressDialog progressDialog;
	/**
	 * Raw list of server records; it is replaced by a fresh empty list before each request and by
	 * the Gson result on success.
	 */
	private List list = new ArrayList();
	private Dao dao;
	MagazineNetService magazineNetService;
	NewsNetService newsNetService;
	SharedPreferences userinfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.tab_bookshelf_fragment, null);
		gridView = (BookShelfGridView) mView.findViewById(R.id.gridView);
		RecentlyRead = (TextView) mView.findViewById(R.id.RecentlyRead);//最近阅读
		AlreadyDownload = (TextView) mView.findViewById(R.id.AlreadyDownload);//已下载
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Must run first: the parent assigns context here, and the adapter, the network services
		// and the request callback all use it.
		super.onActivityCreated(savedInstanceState);

		// Only "userid" is read from these preferences; if it is absent, an empty string is sent
		// as the id.
		userinfo = getActivity().getSharedPreferences("userinfo", Activity.MODE_PRIVATE);

		bookShelfAdapter = new BookShelfAdapter(context);

		gridView.setAdapter(bookShelfAdapter);

		dao = new Dao(getActivity());

		RecentlyRead.setOnClickListener(this);
		AlreadyDownload.setOnClickListener(this);

		downloadList = new ArrayList<DownloadNovel>();

		progressDialog = new ProgressDialog(getActivity());

		progressDialog.setMessage("数据加载中...");

		newsNetService = new NewsNetService(context);
		magazineNetService = new MagazineNetService(context);

		// 获取数据库中已下载的列表
		getDownLoaded();
		// The downloaded list is shown on open, so it is the starting content even though neither
		// label is marked selected yet.
		bookShelfAdapter.refreshData(downloadList, "3");
		bookShelfAdapter.notifyDataSetChanged();
	}

	// 查询最近阅读过的小说
	private void getNovel()
	{
		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
		// Starting from a new empty list means a failed parse leaves zero records rather than the
		// previous request's data.
		list = new ArrayList();

		magazineNetService.getReadedNovel(userinfo.getString("userid", ""), new CallBackInterface()
		{

			@Override
			public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray)
			{
				// UI updates are skipped when context is null, but the dialog below is cancelled
				// in either case.
				if(context!=null)
				{
					if (jsonResult != null && jsonResult.has("result") && context != null)
					{


						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						try
						{
							list = gson.fromJson(jsonResult.getString("result"), new TypeToken<List<NovelRecord>>()
							{
							}.getType());
						}
						catch (JsonSyntaxException e)
						{
							e.printStackTrace();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					// The toast appears only when the server answered with a result that gave no
					// records: an empty list, or one that did not parse.
					if (jsonResult != null && jsonResult.has("result") && list != null && list.size() == 0)
					{
						ToastUtil.showMessage(context, "您还没有阅读过任何小说", Toast.LENGTH_SHORT);
					}
					bookShelfAdapter.refreshData(list, "5");
					bookShelfAdapter.notifyDataSetChanged();

				}
				progressDialog.cancel();

			}
		});
	}

	// 从数据库读取已下载的小说
	private void getDownLoaded()
	{
		// The database query runs synchronously on this thread, so the dialog is shown and
		// cancelled within this one call.
		progressDialog.show();
		// Clearing and refilling keeps the same list object that was passed to refreshData in
		// onActivityCreated.
		downloadList.clear();
		downloadList.addAll(dao.qryDownLoadedNovel());
		progressDialog.cancel();
		if (downloadList.size() == 0)
		{
			ToastUtil.showMessage(getActivity(), "下载记录为空", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(RecentlyRead))
		{
			RecentlyRead.setSelected(true);
			AlreadyDownload.setSelected(false);
			// Unlike the download branch, the grid is refreshed later, inside the network
			// callback, not here.
			getNovel();
		}
		else if (v.equals(AlreadyDownload))
		{
			RecentlyRead.setSelected(false);
			AlreadyDownload.setSelected(true);
			getDownLoaded();
			bookShelfAdapter.refreshData(downloadList, "3");
			bookShelfAdapter.notifyDataSetChanged();
		}
	}

}
