/*
 * Opens with the extra detail_id, requests that item through NewsNetService, and when the reply
 * has "result" renders its subject as a heading followed by its message HTML in the WebView. A
 * null reply or a missing key leaves the page blank; the JSONException is only logged.
 */
package com.cyrano.jcrb.newspaper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.zgzyyb.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 舆情调查问卷. Started with extra detail_id; shows the item's details (subject and the html
 * message) in the web view.
 */
public class YuQingInvestigateActivity extends Activity {
	private WebView webView;
	private NewsNetService newsNetService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zynews_yuqing_investigate);
		webView = (WebView) findViewById(R.id.webView1);
		newsNetService = new NewsNetService(this);
		// getStringExtra returns null when the extra is absent, and that null is passed on to the
		// request unchanged.
		initData(getIntent().getStringExtra("detail_id"));
	}

	private void initData(String detail_id) {
		newsNetService.getPublicopinionInfo(detail_id, new NetCallBackInterface() {
			@Override
			public void onSuccess(JSONObject jsonResult) {
				if (jsonResult != null && jsonResult.has("result")) {
					try {
						JSONObject result = jsonResult.getJSONObject("result");
						// With a null base URL, relative links or images in message have no base
						// to resolve against.
						webView.loadDataWithBaseURL(null, "<h3>" + result.getString("subject") + "</h3>"
								+ result.getString("message"), "text/html", "utf-8", null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
