/*
 * Shows the in-progress downloads list. Each row shows a DownloadInfo's owner and story names, its
 * percent as text and on a progress bar, and a background that alternates by row parity. The row
 * icon depends on both the item's download state and the shared Constants.downloader, so it
 * changes with the global download. download(int) replaces that global downloader with one for the
 * chosen item.
 */
package com.cyrano.jcrb.listen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.LoadInfo;
import com.cyrano.jcrb.net.DownLoadCallBackInterface;
import com.cyrano.jcrb.net.Downloader;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 下载中列表适配器<br>
 */
public class DownLoadingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<DownloadInfo> listItems;
	private SharedPreferences settingInfo;

	static class ViewHolder {
		TextView nameAndNumRemark;
		TextView downloadPercent;
		ProgressBar downloadSeekBar;
		ImageView delBtn;
		RelativeLayout mainLayout;
		ImageView downloadIcon;
	}

	public DownLoadingAdapter(Context context, List<DownloadInfo> listItems) {
		super();
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		settingInfo = context.getSharedPreferences(
				"SETTING_PREFERNAME", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg) {
		return null;
	}

	@Override
	public long getItemId(int arg) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflates the row once and looks up the five views used below, caching them in the tag
		// for recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = listContainer.inflate(
					R.layout.list_item_downloading, null);

			holder.nameAndNumRemark = (TextView) convertView
					.findViewById(R.id.nameAndNumRemark);
			holder.downloadPercent = (TextView) convertView
					.findViewById(R.id.downloadPersent);
			holder.downloadSeekBar = (ProgressBar) convertView
					.findViewById(R.id.downloadSeekBar);

			holder.mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.mainLayout);
			holder.downloadIcon = (ImageView) convertView
					.findViewById(R.id.downloadIcon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownloadInfo downloadInfo = listItems.get(position);
		// Even positions get selector1 and odd ones selector2, so rows 0, 2, 4 share a look. It is
		// set on every bind because a recycled row may come from the other parity.
		if (position % 2 == 0) {
			holder.mainLayout
					.setBackgroundResource(R.drawable.itemlist_selector1);
		} else {
			holder.mainLayout
					.setBackgroundResource(R.drawable.itemlist_selector2);
		}
		// The null check must come before isDownloading; && stops early when there is no
		// downloader. Every row in state 2 gets the downloading icon while the global downloader
		// is running.
		if (downloadInfo.getStorytelling().getDownload_state() == 2
				&& Constants.downloader != null
				&& Constants.downloader.isDownloading()) {
			holder.downloadIcon.setImageResource(R.drawable.downloading_btn);
		} else {
			holder.downloadIcon.setImageResource(R.drawable.download_icon);
		}

		// The label is the owner name, one space, then the story name.
		holder.nameAndNumRemark.setText(downloadInfo.getStorytelling()
				.getBelongTo_name()
				+ " " + downloadInfo.getStorytelling().getName());
		// The percent text and the bar read the same process value; setProgress takes an int,
		// hence the cast.
		holder.downloadPercent.setText(downloadInfo.getDownloadProcess() + "%");
		holder.downloadSeekBar.setProgress((int) downloadInfo
				.getDownloadProcess());
		return convertView;
	}

	/**
	 * This replaces the global Constants.downloader with one for this item. The download starts
	 * only after getDownloaderInfo reports success through its callback.
	 */
	private void download(int location) {

		// Every row's icon check in getView reads this same global, so replacing it changes which
		// rows show as downloading.
		Constants.downloader = new Downloader(listItems.get(location)
				.getStorytelling(), context, null);

		// 获取下载文件信息
		Constants.downloader
				.getDownloaderInfo(new DownLoadCallBackInterface() {
					@Override
					public void onSuccess(LoadInfo loadInfo) {

						// The callback reads Constants.downloader when it runs, not the instance
						// built above. If another call replaced the global in between, the newer
						// downloader is the one started.
						Constants.downloader.download();
					}
				});
	}
}
