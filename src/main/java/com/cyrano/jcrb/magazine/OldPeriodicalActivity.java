/*
 * Shows past issues of one magazine in a grid and opens a tapped issue when its read flag allows.
 * onCreate binds the views and builds a single list shared by the adapter and the tap handler.
 * onResume reloads that list every time the screen returns, through getPassMagazine with the
 * device IMEI and the catalog and category ids from the launching intent. The response's "result"
 * is parsed with Gson and copied into the list in place, followed by a notify. A tap on a readable
 * issue reports a click and a reading record, then starts the cover activity.
 */
package com.cyrano.jcrb.magazine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.adapter.IndexListAdapter;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldPeriodicalActivity extends GlobalActivity {

	private ProgressDialog progressDialog;
	private MagazineNetService netService;
	private IndexListAdapter indexListAdapter;
	private GridView gridview;
	private List<Magazine> list;
	private String imei;
	private TextView magazine_name;
	SharedPreferences userinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oldperiodical);
		initView();
		initHandler();
	}

	private void initView() {
		userinfo = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);// 实例化SharedPreferences对象
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据加载中...");
		netService = new MagazineNetService(getApplicationContext());
		// This list instance lasts for the activity's life, and initData clears and refills it so
		// the adapter built on it stays current.
		list = new ArrayList<Magazine>();
		gridview = (GridView) findViewById(R.id.gridView);
		indexListAdapter = new IndexListAdapter(this, list);
		gridview.setAdapter(indexListAdapter);
		magazine_name = (TextView) findViewById(R.id.magazine_name);
	}

	private void initData() {
		// A reload starts on every resume, and this check avoids calling show on a dialog that is
		// already visible.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// getStringExtra returns null for an absent extra, so a launch without these extras sends
		// null ids.
		String catalogid = getIntent().getStringExtra("catalogid");
		String catid = getIntent().getStringExtra("catid");
		String magazinename = getIntent().getStringExtra("managzinename");
		magazine_name.setText(magazinename);
		imei = GlobalUtil.getImei(this);
		netService.getPassMagazine(imei, catalogid, catid,
				new CallBackInterface() {

					@Override
					public void onSuccess(int responseType,
							JSONObject jsonObject, JSONArray jsonArray) {
						if (jsonObject != null && jsonObject.has("result")) {
							list.clear();
							Gson gson = new GsonBuilder().disableHtmlEscaping()
									.create();
							try {
								System.out
										.println("jsonObject.getString(result)            "
												+ jsonObject
														.getString("result"));
								// Only JSONException is caught here, so a JsonSyntaxException from
								// Gson, which is unchecked, leaves the callback before notify and
								// hide.
								list.addAll((List<Magazine>) gson.fromJson(
										jsonObject.getString("result"),
										new TypeToken<List<Magazine>>() {
										}.getType()));
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}

							// The adapter holds the same list object, so a notify is enough to
							// redraw it.
							indexListAdapter.notifyDataSetChanged();
						}
						// This also runs when the result is missing, leaving the previous issues
						// on screen.
						progressDialog.hide();
					}

				});
	}

	@Override
	protected void onPause() {
		if (progressDialog != null) {
			// The dialog is removed whenever the activity pauses, and onResume shows it again for
			// the reload.
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Loading here instead of in onCreate means the first load happens on the first resume and
		// is repeated after every return to this screen.
		initData();
		super.onResume();
	}

	private void initHandler() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a read_flag of "1" opens the issue, and any other value shows a toast. A
				// null flag throws NullPointerException.
				if (!list.get(position).getRead_flag().equals("1")) {
					ToastUtil.showMessage(OldPeriodicalActivity.this,
							"试用期不提供过刊", Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent();
					intent.putExtra("magazineid", list.get(position)
							.getMagitemid());
					intent.putExtra("catalogid", list.get(position)
							.getCatalogid());
					intent.putExtra("sourcenum", list.get(position)
							.getSourcenum());
					intent.putExtra("magazinename", list.get(position)
							.getMagazinename());
					// The category extra is the same fixed label for every issue opened from this
					// screen.
					intent.putExtra("category", "历史期刊");
					intent.putExtra("catid", list.get(position).getCatid());
					intent.setClass(OldPeriodicalActivity.this,
							MagazineBookCoverActivity.class);
					// A non-numeric magitemid throws NumberFormatException before the reading
					// record is sent and before startActivity.
					netService.addMagazineClick(Integer.parseInt(list.get(position)
							.getMagitemid()), new CallBackInterface() {
						
						@Override
						public void onSuccess(int responseType, JSONObject jsonResult,
								JSONArray jsonArray) {
							Log.v("WEBREAD", "杂志点击");
						}
					});
					// Unlike the channel grid, this sends the reading record even when no user id
					// is stored, passing "" as the id.
					netService.readedArticle(userinfo.getString("userid", ""),
							list.get(position).getMagitemid(), list.get(
									position).getMagazinename(), list.get(
									position).getSourcenum(), list.get(
									position).getImage(), list.get(
									position).getCatalogid(), list.get(
									position).getCatid(),new CallBackInterface() {
										
										@Override
										public void onSuccess(int responseType, JSONObject jsonResult,
												JSONArray jsonArray) {
											Log.v("WEBREAD", "杂志到最新阅读");
										}
									});
					startActivity(intent);
				}
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
