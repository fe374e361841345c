/*
 * Lists the articles of one newspaper page. It fetches page info for the intent's item_id and
 * page_number together with the device IMEI, parses the "result" array with Gson into NewsArticle
 * objects and shows them through ArticleTitleAllAdapter. Entries with is_page 0 are copied into
 * showList and published as GlobalBean.showList, which NewsArticleActivity uses to swipe between
 * articles. initData runs from both onCreate and onResume, so the first start issues two requests.
 */
package com.cyrano.jcrb.newspaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.model.NewsArticle;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书章节目录与封面
 */
public class NewsBookCoverActivity extends Activity {

	private TextView book_name_view;
	private ListView listview;
	private String item_name, item_id, imei;
	/**
	 * Parsed from the "page_number" string extra and sent to getPageInfo as a float.
	 */
	private float page_number;
	SharedPreferences userinfo;
    private News magazine;
    private NewsNetService netService;
    /**
     * The same instance is handed to the adapter, so it must be refilled in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    List<NewsArticle> list;
	ArticleTitleAllAdapter adapter;
    private ProgressDialog progressDialog;
    String coverurl = "";
	int cachIndex = 0;
    /**
     * Published as GlobalBean.showList by reference, so a later clear here also empties the shared
     * list.
     */
    private ArrayList<NewsArticle> showList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.zynews_bookcover);
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initView();
		initHandler();
		initData();
	}

	private void initView() {
		item_name = getIntent().getStringExtra("item_name");
		magazine = new News();
        list = new ArrayList<NewsArticle>();
        showList = new ArrayList<NewsArticle>();
        netService = new NewsNetService(getApplicationContext());
		book_name_view = (TextView) findViewById(R.id.book_name_view);
		listview = (ListView) findViewById(R.id.listview);
		book_name_view.setText(item_name);
		adapter = new ArticleTitleAllAdapter(this, list, item_name);
		listview.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("数据加载中...");
	}
	
	@Override
	protected void onResume() {
		initData();
		super.onResume();
	}

	private void initData() {
		item_id = getIntent().getStringExtra("item_id");
		String page_numbers = getIntent().getStringExtra("page_number");
		// The extra must be a numeric string; a missing extra throws NullPointerException and text
		// such as "3a" throws NumberFormatException.
		page_number = Float.parseFloat(page_numbers);
        imei = GlobalUtil.getImei(this);
        NewsNetService ns =  new NewsNetService(this);
        ns.getPageInfo(imei,item_id,page_number,new NetCallBackInterface() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {
                    // A first element carrying status_code marks an error reply. An empty array
                    // makes getJSONObject(0) throw, which ends in a RuntimeException below.
                    if(jsonResult != null
                            && jsonResult.has("result")
                            && !jsonResult.getJSONArray("result").getJSONObject(0).has("status_code")
                    ){
                        // Cleared before refilling so repeated loads from onResume do not
                        // duplicate entries.
                        list.clear();
                        showList.clear();
                        if (jsonResult.getJSONArray("result") != null ) {
                            try {
                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                // Gson parses the raw text of the result array into NewsArticle
                                // objects; HTML escaping is disabled.
                                list.addAll((List<? extends NewsArticle>) gson.fromJson(jsonResult.getString("result"), new TypeToken<List<NewsArticle>>(){}.getType()));
                                for(int i = 0;i<list.size();i++){
                                    // Only entries with is_page equal to 0 become swipeable
                                    // articles.
                                    if(list.get(i).getIs_page() == 0){
                                        showList.add(list.get(i));
                                    }
                                }
                                GlobalBean.showList = showList;
                            } catch (JSONException e) {
                                throw new RuntimeException();
                            }
                        }else{
                            ToastUtil.showMessage(NewsBookCoverActivity.this, "该版下不包含文章", 5000);
                        }
                    }else{
                        ToastUtil.showMessage(NewsBookCoverActivity.this, "该版下不包含文章", 5000);
                    }
                } catch (JsonSyntaxException e) {
                    throw new RuntimeException();
                } catch (JSONException e) {
                    throw new RuntimeException();
                }
                // Runs after both the success and the toast branches, so the list reflects
                // whatever was loaded.
                adapter.notifyDataSetChanged();
                progressDialog.cancel();
            }
        });
		canShowCount = 0;
	}

	private void initHandler() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	int canShowCount = 0;


	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from outliving the activity window.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	
}
