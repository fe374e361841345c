/*
 * Lists the news entries of one category. The category arrives as a serialized YuQing under the
 * intent extra "yuQing"; its name becomes the header. NewsNetService then fetches every entry for
 * its class_id. The JSON "result" array is parsed with Gson, published in GlobalBean.yuqingList,
 * copied into mlist and given to DynamicsAdapter. All of this starts from onResume, so each return
 * to the screen re-reads the intent, builds a new adapter and fetches again. Tapping an entry
 * opens YuQingInvestigateActivity for class id "155", and NewsArticleActivity for any other class.
 */
package com.cyrano.jcrb.newspaper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.model.YuQing;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.adapter.DynamicsAdapter;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicsActivity extends GlobalActivity {
	private TextView channel_name;// 标题文字
	private ListView listView;
	protected ArrayList<YuQing> mlist;
	private List<YuQing> yuQings;
	private DynamicsAdapter dynamicsAdapter;
	private String class_nametxt;
	private NewsNetService newsNetService;
	/**
	 * Static, so after any successful parse it stays true for every instance in the process;
	 * nothing here sets it back to false.
	 */
	public static boolean success=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dynamics);
		channel_name = (TextView) findViewById(R.id.channel_name);
		listView = (ListView) findViewById(R.id.listview);
		super.onCreate(savedInstanceState);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		// mlist is reset to empty while the new adapter is also empty. Both are refilled together
		// in onSuccess, which keeps click positions in step with the rows shown.
		mlist = new ArrayList<YuQing>();
		dynamicsAdapter = new DynamicsAdapter(this);
		listView.setAdapter(dynamicsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 绑定监听器

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						YuQing yuqing = mlist.get(position);

						// refreshData sets each copy's latest to the copy itself, so the
						// "detail_id" passed here is the entry's own public_opinion_id.
						if (yuqing.getClass_id().equals("155")) {
							Intent intent = new Intent();
							intent.putExtra("detail_id", yuqing.getLatest()
									.getPublic_opinion_id());
							intent.setClass(DynamicsActivity.this,
									YuQingInvestigateActivity.class);
							startActivity(intent);

						} else {

							Intent intent = new Intent();
							intent.putExtra("article_id",
									yuqing.getPublic_opinion_id());
							intent.putExtra("atricle_type", 1);
							// Example: for a category named X, the article screen gets the title
							// "动态-X".
							intent.putExtra("title", "动态-"+class_nametxt);
							intent.setClass(DynamicsActivity.this,
									NewsArticleActivity.class);
							startActivity(intent);

						}

					}
				});
	}

	public void init() {

		// Requires the "yuQing" extra; without it getClass_id throws a NullPointerException and
		// the screen fails in onResume.
		YuQing yuQing = (YuQing) getIntent().getSerializableExtra("yuQing");
		String class_id = yuQing.getClass_id();
		class_nametxt = yuQing.getClass_name();
		Log.d("TAG", class_nametxt);
		channel_name.setText(class_nametxt);
		newsNetService = new NewsNetService(this);
		refreshData(class_id);
	}

	private void refreshData(String class_id) {
		newsNetService.getAllnewsList(class_id,
				new NetCallBackInterface() {

					@Override
					public void onSuccess(JSONObject jsonResult) {
						// Only a non-null reply that contains "result" is used. If parsing fails,
						// the error is printed and yuQings keeps its value from an earlier fetch,
						// which is then copied again.
						if (jsonResult != null) {
							if (jsonResult.has("result")) {
								try {
									yuQings = new Gson()
											.fromJson(
													jsonResult
															.getString("result"),
													new TypeToken<List<YuQing>>() {
													}.getType());
									// Gson builds an ArrayList for a List type, so this cast
									// holds. GlobalBean then shares this same list object.
									GlobalBean.yuqingList = (ArrayList<YuQing>) yuQings;
									success=true;
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (yuQings != null) {
									// Each copy keeps only the id, title, description, class id
									// and class name, plus a latest that points back to the copy;
									// other fields of the parsed entries are dropped.
									mlist = new ArrayList<YuQing>();
									for (int i = 0; i < yuQings.size(); i++) {
										YuQing yuqing = new YuQing();
										yuqing.setPublic_opinion_id(yuQings
												.get(i).getPublic_opinion_id());
										yuqing.setTitle(yuQings.get(i)
												.getTitle());
										yuqing.setDescription(yuQings.get(i)
												.getDescription());
										yuqing.setLatest(yuqing);
										yuqing.setClass_id(yuQings.get(i)
												.getClass_id());
										yuqing.setClass_name(yuQings.get(i)
												.getClass_name());
										Log.v("TAG", yuqing.getTitle());
										mlist.add(yuqing);
									}

									// The adapter receives the same mlist that the click listener
									// indexes, so row positions and list positions match.
									dynamicsAdapter.refreshData(mlist);

								}
							}
						}
					}

				});

	}

}
