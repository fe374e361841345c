/*
 * Builds the novel front page: a list of novel categories fetched once the activity is created.
 * onActivityCreated runs initView before initData because initData immediately shows the progress
 * dialog and fills menuList, both created in initView. The category callback clears menuList,
 * refills it from the parsed "result" array and notifies the adapter that shares that list. The
 * menu button converts the loaded categories into Menu entries for the activity's left panel, so
 * that panel receives entries only after the request has succeeded.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.adapter.IndexListAdapter;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.model.Menu;
import com.cyrano.jcrb.model.NovelTop;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.novel.adapter.NovelListAdapter;
import com.cyrano.jcrb.novel.model.CategoryNovel;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelFrontPageFragment extends GlobalFragment implements View.OnClickListener {
    private ImageView showMenu,searchBtn;
    private ListView listview;
    private List<NovelTop> list;
    /**
     * Backs novelListAdapter; the same instance is cleared and refilled so the adapter keeps
     * seeing current data.
     */
    private List<CategoryNovel> menuList;
    private IndexListAdapter indexListAdapter;
    private MagazineNetService netService;
    private ProgressDialog progressDialog;
    private NovelListAdapter novelListAdapter;
    SharedPreferences userinfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.magazine_frontpage, container, false);
        listview = (ListView) mView.findViewById(R.id.listview);
        showMenu = (ImageView) mView.findViewById(R.id.showMenu);
        searchBtn = (ImageView) mView.findViewById(R.id.searchBtn);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userinfo = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        netService = new MagazineNetService(context.getApplicationContext());
        // Order matters: initView creates the dialog and menuList that initData uses straight
        // away, and initHandler wires the two buttons.
        initView();
        initHandler();
        initData();
    }

    private void initData() {
        progressDialog.show();
        netService.getNovelCategory(new CallBackInterface() {
            @Override
            public void onSuccess(int responseType, JSONObject jsonResult, JSONArray jsonArray) {
                // When the response lacks "result", the previous categories stay in place and the
                // dialog is still cancelled below.
                if (jsonResult != null && jsonResult.has("result")) {
                    menuList.clear();
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    try {
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<CategoryNovel>, so Gson builds CategoryNovel objects instead of
                        // generic maps.
                        menuList.addAll(gson.fromJson(jsonResult.getString("result"), new TypeToken<List<CategoryNovel>>() {
                        }.getType()));
                        novelListAdapter.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        // The rethrown exception carries no cause, so the parsing error's details
                        // are not attached.
                        throw new RuntimeException();
                    } catch (JSONException e) {
                        throw new RuntimeException();
                    }
                }
                progressDialog.cancel();
            }
        });
    }

    private void initView() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("数据加载中...");
        list = new ArrayList<NovelTop>();
        menuList = new ArrayList<CategoryNovel>();
        // 初始化适配器
        novelListAdapter = new NovelListAdapter(getActivity(), menuList);
        listview.setAdapter(novelListAdapter);
    }

    private void initHandler() {
        showMenu.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        GlobalUtil.back(getActivity());
    }

    @Override
    public void onDestroy() {
        System.gc();
        // progressDialog is created in initView during onActivityCreated, which this cancel relies
        // on.
        progressDialog.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(showMenu)) {
            // Each category becomes a Menu carrying only its class id and name, with the other
            // constructor arguments null or empty; with no categories loaded the panel gets an
            // empty list.
            List<Menu> list = new ArrayList<Menu>();
            for (int i = 0; i < menuList.size(); i++) {
                Menu menu = new Menu(null, null, "", null, null, null, menuList.get(i).getClass_id(), menuList.get(i).getClass_name(), null, null);
                list.add(menu);
            }
            ((JcrbActivity) getActivity()).showLeft(list);
        } else if (v.equals(searchBtn)) {
            Intent intent =new Intent();
            // this.context is the field inherited from GlobalFragment, used as the launch context
            // for the search screen.
            intent.setClass(this.context,SearchActivity.class);
            startActivity(intent);
        }
    }
}
