/*
 * Shows a numbered list of story entries with their size and download state, and starts a download
 * when a row's download icon is tapped. setDownloadInfo supplies the album name, total count and
 * image that an entry receives before its download starts, so it must be called before a tap. A
 * tap checks the entry's state, the "hasactivite" flag in userinfo preferences and the WIFI_FLAG
 * setting; with that setting on and no Wi-Fi, a confirm dialog comes first. download pauses the
 * single shared downloader in Constants, replaces it with one for the tapped entry, and starts it
 * once its info callback succeeds.
 */
package com.cyrano.jcrb.listen.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.jcrb.listen.model.LoadInfo;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.net.DownLoadCallBackInterface;
import com.cyrano.jcrb.net.Downloader;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.jcrb.view.RoundProgressBar;
import com.cyrano.zgzyyb.R;

import java.util.List;

public class CatalogAdapter extends BaseAdapter {
	private LayoutInflater listContainer;// 视图容器
	private List<Storytelling> listItems;// 列表
	private Context context;
	private String belongTo_name;
	private String total_num;
	private SharedPreferences settingInfo;
	private SharedPreferences userinfo;

	public void setDownloadInfo(String belongsTo_id,
								String belongTo_name, String total_num,
								String imageUrl) {
		this.belongTo_name = belongTo_name;
		this.total_num = total_num;
		this.imageUrl = imageUrl;
	}

	private String imageUrl;// 稿件图片

	public CatalogAdapter(Context context, List<Storytelling> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		// Preferences are read at tap time, so a changed setting applies without rebuilding the
		// adapter.
		settingInfo = context.getSharedPreferences(
				"SETTING_PREFERNAME", Context.MODE_PRIVATE);
		userinfo = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new view looks up its children once and caches them in a ViewHolder
		// tag, and a recycled view reuses them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.list_item_catalog,
					null);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.nameAndNumRemark = (TextView) convertView
					.findViewById(R.id.nameAndNumRemark);
			holder.downloadIcon = (ImageView) convertView
					.findViewById(R.id.downloadIcon);
			holder.progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.downRe = (RelativeLayout) convertView
					.findViewById(R.id.downRe);
			holder.catalogLayout=(RelativeLayout) convertView
					.findViewById(R.id.catalogLayout);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The click listener captures this copy, so each listener reads its own row's entry at
		// click time.
		final int location=position;
		Storytelling storytelling = listItems.get(position);

		// Alternating backgrounds: position 0, shown as number 1, gets the second selector.
		if(position%2!=0){
			holder.catalogLayout.setBackgroundResource(R.drawable.itemlist_selector1);
		}else{
			holder.catalogLayout.setBackgroundResource(R.drawable.itemlist_selector2);
		}

		holder.nameAndNumRemark.setText(storytelling.getName());
		holder.number.setText((position + 1) + "");
		// Size is a numeric string passed to GlobalUtil.changeFileSize as a long; null or empty
		// shows a fixed label, and text that is not a number throws.
		if (storytelling.getSize() == null|| storytelling.getSize().equals("")) {
			holder.size.setText("\u672a\u77e5");
		} else {
			holder.size
					.setText(GlobalUtil.changeFileSize(Long.parseLong(storytelling.getSize())));
		}
		// State 2 shows the ring progress, 4 shows the finished icon, any other shows the download
		// icon; each branch sets both visibilities because a recycled row keeps the last row's.
		if (storytelling.getDownload_state() == 2) {
			// 如果正在下载就显示进度条
			holder.downloadIcon.setVisibility(View.GONE);
			holder.progressBar.setProgress((int) storytelling.getDownloadProcess());
			holder.downRe.setVisibility(View.VISIBLE);
		} else if (storytelling.getDownload_state() == 4) {
			// 下载完成
			holder.downRe.setVisibility(View.GONE);
			holder.downloadIcon.setImageResource(R.drawable.download_over);
			holder.downloadIcon.setVisibility(View.VISIBLE);
		} else {
			holder.downRe.setVisibility(View.GONE);
			holder.downloadIcon.setImageResource(R.drawable.download_icon);
			holder.downloadIcon.setVisibility(View.VISIBLE);
		}
		// A new listener on each bind replaces the one left on a recycled row.
		holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The state is read again at click time, not at bind time, so a download started
				// since the bind is noticed.
				if (listItems.get(location).getDownload_state() == 4) {
					ToastUtil.showMessage(context, "\u5df2\u4e0b\u8f7d", Toast.LENGTH_SHORT);
				} else if (listItems.get(location).getDownload_state() == 2) {//正在下载中
					ToastUtil.showMessage(context, "\u5df2\u52a0\u5165\u4e0b\u8f7d\u5217\u8868",Toast.LENGTH_SHORT);
				} else {
					if(userinfo.getBoolean("hasactivite", false)){//是否激活过
						ToastUtil.showMessage(context, "\u5df2\u52a0\u5165\u4e0b\u8f7d\u5217\u8868",Toast.LENGTH_SHORT);
						// The album details from setDownloadInfo are copied onto the entry before
						// it is handed to the downloader.
						listItems.get(location).setBelongTo_name(belongTo_name);
						listItems.get(location).setTotal_num(total_num);
						listItems.get(location).setImage(imageUrl);
						// 不在下载中时才开始下载
						if (listItems.get(location).getDownload_state() != 2) {
							if(settingInfo.getBoolean("WIFI_FLAG", false)){
								if (!GlobalUtil.isWifi(context)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setTitle("\u60a8\u5f53\u524d\u6ca1\u6709\u5f00\u542fwifi,\u786e\u5b9a\u4e0b\u8f7d?");
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											download(location);
										}
									});
									builder.setNegativeButton("\u53d6\u6d88",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													builder.create().cancel();
												}
											});
									builder.create().show();
								} else {
									download(location);
								}
							}else {
								download(location);
							}
						}
					}else{
						ToastUtil.showMessage(context, "\u60a8\u8fd8\u6ca1\u6709\u6fc0\u6d3b\u4e0d\u80fd\u4e0b\u8f7d", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		return convertView;

	}

	/**
	 * Only one download runs at a time: the previous downloader is paused before
	 * Constants.downloader is replaced.
	 */
	private void download(int position) {
		if(Constants.downloader!=null){
			Constants.downloader.pause();
		}
		// 创建下载器
		Constants.downloader = new Downloader(listItems.get(position),
				context, null);
		Constants.downloader
				.getDownloaderInfo(new DownLoadCallBackInterface() {

					@Override
					public void onSuccess(LoadInfo loadInfo) {
						// The field is read when the callback fires, so if another tap has
						// replaced it meanwhile, the newer downloader is started.
						Constants.downloader.download();
					}
				});
	}

	class ViewHolder {
		TextView number;
		TextView nameAndNumRemark;
		ImageView downloadIcon;
		RoundProgressBar progressBar;
		RelativeLayout downRe;
		RelativeLayout catalogLayout;
		TextView duration;
		TextView size;

	}

	private int currentDownLoadingIndex = -1;

}
