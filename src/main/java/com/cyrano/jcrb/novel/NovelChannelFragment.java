/*
 * Shows one novel category as a paged grid with pull-to-refresh. The category id and name come
 * from the two-argument constructor or from a later refreshData call, and onActivityCreated loads
 * the first page only when both are set. A header pull resets to page 1 and sets flag, so the
 * response replaces the list; a footer pull advances the page and clears flag, so the response is
 * appended. Each response's "result" string is parsed into NovelList and added to the list the
 * adapter shares. The callback then dismisses the progress dialog and both refresh indicators.
 */
package com.cyrano.jcrb.novel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.novel.adapter.NovelChannelAdapter;
import com.cyrano.jcrb.novel.model.NovelItem;
import com.cyrano.jcrb.novel.model.NovelList;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.jcrb.widget.PullToRefreshView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelChannelFragment extends GlobalFragment implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private ImageView showMenu;
    private ImageView searchBtn;
    private ProgressDialog progressDialog;
    TextView channel_name;
    private NovelList novellist;
    List<NovelItem> list;
    private TextView footer;
    /**
     * Page size sent with every request; together with page_num it selects which slice of the
     * category the server returns.
     */
    private int perpage_count = 12;
    /**
     * One-based page index: header refresh resets it to 1, and footer refresh increments it before
     * the request is sent.
     */
    private int page_num = 1;
    /**
     * Read inside the callback: true replaces the list's contents (header refresh), false appends
     * to them and makes the footer text visible again.
     */
    private boolean flag = false;
    MagazineNetService netService;
    NovelChannelAdapter adapter;
    SharedPreferences userinfo;
    String class_id;
    String class_name;
    PullToRefreshView mPullToRefreshView;
    GridView gridview;

    public NovelChannelFragment() {
        super();
    }

    /**
     * Only stores the category; the views and network service don't exist yet, so the first load
     * happens in onActivityCreated.
     */
    public NovelChannelFragment(String class_id, String class_name) {
        super();
        this.class_id = class_id;
        this.class_name = class_name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.novel_oldperiodical, container,
                false);
        gridview = (GridView) mView.findViewById(R.id.gridview);
        footer = (TextView) mView.findViewById(R.id.footer);
        channel_name = (TextView) mView.findViewById(R.id.channel_name);
        showMenu = (ImageView) mView.findViewById(R.id.showMenu);
        searchBtn = (ImageView) mView.findViewById(R.id.searchBtn);
        mPullToRefreshView = (PullToRefreshView) mView
                .findViewById(R.id.main_pull_refresh_view);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        netService = new MagazineNetService(getActivity());
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        showMenu.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        list = new ArrayList<NovelItem>();
        // 初始化适配器
        adapter = new NovelChannelAdapter(getActivity(), list);
        gridview.setAdapter(adapter);
        userinfo = getActivity().getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        // Both values must be non-null to load; the no-argument constructor leaves the grid empty
        // until refreshData is called.
        if (class_id != null && class_name != null)
            refreshData(class_id, class_name);
    }

    /**
     * Loads one page of the category into the grid; header and footer refresh reuse the category
     * of the last call, so a fragment loaded from outside pages the category it shows.
     */
    public void refreshData(String categoryId, String name) {
        class_id = categoryId;
        class_name = name;
        // The dialog is created once and reused for every page, and the isShowing check avoids
        // calling show again while a load is already displaying it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("数据加载中...");
        if (!progressDialog.isShowing())
            progressDialog.show();
        channel_name.setText(name);
        // page_num is read at call time, so an outside call to refreshData requests whatever page
        // the last refresh left.
        netService.getNovelByPage(categoryId, perpage_count, page_num,
                new CallBackInterface() {
                    @Override
                    public void onSuccess(int responseType,
                                          JSONObject jsonResult, JSONArray jsonArray) {
                        Gson gson = new GsonBuilder().disableHtmlEscaping()
                                .create();
                        // getActivity() is null when the fragment was detached before the response
                        // arrived; the list is then left untouched, but the dialog and indicators
                        // below are still reset.
                        if (jsonResult != null && jsonResult.has("result")
                                && getActivity() != null) {
                            // Example: after a footer pull to page 2 with 12 items per page, the
                            // list grows from 12 to 24 entries; a header pull then clears it and
                            // leaves only the 12 items of page 1.
                            if (flag) {
                                list.clear();
                            } else
                                footer.setVisibility(View.VISIBLE);
                            try {
                                novellist = gson.fromJson(
                                        jsonResult.getString("result"),
                                        NovelList.class);
                                list.addAll(novellist.getNovel_list());
                                adapter.notifyDataSetChanged();
                            } catch (JsonSyntaxException e) {
                                throw new RuntimeException(e);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // Runs whether or not a result was present, so both pull indicators are
                        // reset on every call to onSuccess.
                        progressDialog.dismiss();
                        mPullToRefreshView.onHeaderRefreshComplete("");
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Opens the activity's left panel with null, whereas the front page passes its loaded
        // categories as menu entries.
        if (v.equals(showMenu)) {
            ((JcrbActivity) getActivity()).showLeft(null);
        } else if (v.equals(searchBtn)) {
            Intent intent = new Intent();
            // context is a field inherited from GlobalFragment.
            intent.setClass(context, SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced before loading so the request asks for the next slice, and flag is
        // cleared so the callback appends.
        page_num++;
        flag = false;
        refreshData(class_id, class_name);
    }

    @Override
    public void onFooterPreparRefresh() {
        // The footer text is hidden while a footer load is prepared; the callback shows it again
        // when an appended page arrives.
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Back to the first page with flag set, so the callback replaces rather than extends the
        // list.
        page_num = 1;
        flag = true;
        refreshData(class_id, class_name);
    }
}
