/*
 * Shows a launch ad: it reads the ad list passed in the "ad" extra and loads the first entry's
 * image. After that entry's stay time it opens JcrbActivity without animation and finishes itself,
 * so Back does not return to the ad.
 */
package com.cyrano.jcrb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyrano.jcrb.model.AdResult;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 开机广告页面
 *
 */
public class AdActivity extends Activity {

	private AsyncImageView imageView;
	private List<AdResult> list_ad;

	private String ad_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		imageView = (AsyncImageView) findViewById(R.id.imageView1);
		list_ad = (List<AdResult>) getIntent().getSerializableExtra("ad");
		imageView.setUrl(list_ad.get(0).getAd_url());


		// stay_time is in seconds, so a value of "3" gives a delay of 3000 ms.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				Intent intent = new Intent();
				intent.setClass(AdActivity.this, JcrbActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}, Integer.parseInt(list_ad.get(0).getStay_time())*1000);
		
	}

}
