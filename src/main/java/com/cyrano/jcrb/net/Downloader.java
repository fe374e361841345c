/*
 * Downloads one Storytelling's file over HTTP into a local file, resuming from progress stored
 * through Dao, and moves on to the next unfinished item when the file is complete. Callers
 * construct it, then call getDownloaderInfo, which probes or loads the record on a background task
 * and reports a LoadInfo, and only then call download(). download() starts a worker on a
 * single-thread executor that writes ranged chunks, saves progress after each chunk and broadcasts
 * start, progress and pause intents. Run state is shared through the static
 * Constants.DOWNLOAD_STATE (2 while running, 3 after pause, 1 after reset), and next() replaces
 * Constants.downloader with a Downloader for the following item.
 */
package com.cyrano.jcrb.net;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.LoadInfo;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.MemorySpaceCheck;
import com.cyrano.jcrb.util.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
	private Dao dao;
	/**
	 * Length reported by the server in init: 0 until probed, and -1 when the server gives no
	 * length.
	 */
	private int fileSize;
	private Storytelling storytelling;
	/**
	 * Persisted record for this URL, set by InitDownloaderTask; download() does nothing while it
	 * is null.
	 */
	private DownloadInfo downloadInfo;
	private Handler mHandler;
	private ExecutorService executorService;
	/**
	 * Bytes already written past startPos; download() reads it and the worker thread advances it,
	 * so the Range header resumes where writing stopped.
	 */
	long completeSize = 0;
	private String localfile;
	private Context context;

	public Downloader(Storytelling download, Context context,
			Handler uiHandler) {
		this.storytelling = download;
		this.mHandler = uiHandler;
		this.context = context;
		// Without a stored path, a new one is built under the fixed folder and saved back on the
		// Storytelling so later Downloaders reuse the same file; the millisecond stamp keeps items
		// with the same name apart, e.g. name "a/b" gives "a_b(<millis>).zy".
		if (download.getFilePath() == null) {
			File file = new File("/mnt/sdcard/zgzyyb");
			if (!file.exists()) {
				file.mkdirs();
			}
			localfile = "/mnt/sdcard/zgzyyb/" + fileNameOf(download.getName()) + "("
					+ new Date().getTime() + ").zy";
			download.setFilePath(localfile);
		} else {
			localfile = download.getFilePath();
		}
		dao = new Dao(context);
		// Submitted tasks run one after another on a single thread, so two workers of this
		// instance never write the file at the same time.
		executorService = Executors.newFixedThreadPool(1);
	}

	/**
	 * Slashes would otherwise be read as directories in the path, so both kinds become
	 * underscores.
	 */
	private static String fileNameOf(String name) {
		return String.valueOf(name).replace('/', '_').replace('\\', '_');
	}

	public DownloadInfo getDownLoadInfo() {
		return downloadInfo;
	}

	public String getDownLoadBelongsToId() {
		return storytelling.getBelongTo_id();
	}
	public String getDownLoadStorytellingId(){
		return storytelling.getId();
	}
	/**
	 * Returns the process-wide state shared by every Downloader, not a value kept per instance.
	 */
	public int getDownLoadState() {
		return Constants.DOWNLOAD_STATE;
	}

	public boolean isDownloading() {
		return Constants.DOWNLOAD_STATE == 2;
	}

	public void getDownloaderInfo(DownLoadCallBackInterface callBack) {

		new InitDownloaderTask(callBack).execute();

	}

	/**
	 * doInBackground runs off the UI thread and onPostExecute runs on it; loadInfo stays null when
	 * neither branch sets it, and the callback is still called with that null.
	 */
	public class InitDownloaderTask extends AsyncTask<Void, Void, Void> {
		DownLoadCallBackInterface callBack;
		LoadInfo loadInfo;

		public InitDownloaderTask(DownLoadCallBackInterface callBack) {
			this.callBack = callBack;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This branch runs when dao.hasNoInfos is true. It probes the size and stores a new
			// record, unless the probe failed or gave no length: then nothing is stored and
			// downloadInfo stays null.
			if (isFirst(storytelling.getUrl())) {
				Log.v("TAG", "isFirst");
				init();

				if (fileSize > 0) {
					// The end position is inclusive, e.g. a 10000-byte file is stored as 0..9999.
					downloadInfo = new DownloadInfo(0, fileSize - 1, 0,
							storytelling);
					dao.addToDownloading(downloadInfo);
					loadInfo = new LoadInfo(fileSize, 0, storytelling.getUrl());
				}
			} else {
				// For an unfinished record loadInfo stays null, but downloadInfo is still set, so
				// download() can resume it.
				downloadInfo = dao.getInfos(storytelling.getUrl());
				int size = (int) downloadInfo.getCompleteSize();
				// A finished download has its completed count at the stored end position.
				if (size == downloadInfo.getEndPos()) {
					loadInfo = new LoadInfo(size, size, storytelling.getUrl());

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			callBack.onSuccess(loadInfo);
			super.onPostExecute(result);
		}

	}

	/**
	 * Exceptions are only logged, so fileSize keeps its previous value on failure; an unknown length
	 * gives -1.
	 */
	private void init() {
		try {
			URL url = new URL(storytelling.getUrl());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			fileSize = connection.getContentLength();
			// 本地文件路径

			File file = new File(localfile);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Pre-sizing the file lets the worker seek to startPos + completeSize and write there
			// even on a fresh file.
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			accessFile.setLength(fileSize);
			accessFile.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isFirst(String urlstr) {
		return dao.hasNoInfos(urlstr);
	}

	/**
	 * Nothing happens until getDownloaderInfo has set downloadInfo.
	 */
	public void download() {
		if (downloadInfo != null) {
			// A second call while the state is 2 starts no extra worker, but it still resends the
			// start broadcast and saves this item as the current one.
			if (Constants.DOWNLOAD_STATE != 2) {
				Constants.DOWNLOAD_STATE = 2;
				// The resume point comes from the database, so progress made before a restart is
				// kept.
				completeSize = downloadInfo.getCompleteSize();
				downloadThread(downloadInfo.getStorytelling().getId(),
						downloadInfo.getStartPos(), downloadInfo.getEndPos(),
						downloadInfo.getStorytelling().getUrl());
			}
			Constants.CURRENTDOWNLOADURL = storytelling.getUrl();
			Intent intent_start = new Intent("ACTION_DOWNSTART");
			Bundle bundle_start = new Bundle();
			bundle_start.putString("id", storytelling.getId());
			bundle_start.putString("belongsTo_id",
					storytelling.getBelongTo_id());
			intent_start.putExtras(bundle_start);
			context.sendBroadcast(intent_start);
			GlobalUtil.saveCurrentDownload(storytelling);

		}

	}

	private void downloadThread(final String id, final long startPos,
			final long endPos, final String urlstr) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				RandomAccessFile output = null;
				HttpURLConnection connection = null;
				InputStream is = null;
				try {
					URL url = new URL(urlstr);
					connection = (HttpURLConnection) url.openConnection();

					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					// Asks only for the missing tail, e.g. start 0, completeSize 4096 and end 9999
					// give "bytes=4096-9999".
					connection.setRequestProperty("Range", "bytes="
							+ (startPos + completeSize) + "-" + endPos);
					Log.v("########", "bytes=" + (startPos + completeSize)
							+ "-" + endPos);
					output = new RandomAccessFile(localfile, "rwd");
					output.seek(startPos + completeSize);

					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
							|| connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							// The server ignored the range and sends the whole file, so it is
							// written again from the start.
							completeSize = 0;
							output.seek(startPos);
						}
						is = connection.getInputStream();
						byte[] buffer = new byte[4096];
						int length = 0;
						while ((length = is.read(buffer)) != -1) {
							// Storage is checked before every chunk; when it runs short, the
							// download is paused, the user is told, and the worker exits with
							// progress saved up to the previous chunk.
							if(MemorySpaceCheck.hasEnoughMemory(localfile)){
								output.write(buffer, 0, length);
							} else{
								pause();
								ToastUtil.showMessage(context, "对不起,您没有足够的存储空间", Toast.LENGTH_SHORT);
								return;
							}
							completeSize += length;
							// The count is clamped so it can equal endPos and trigger the
							// end-of-download steps below.
							if (completeSize > endPos) {
								completeSize = endPos;
							}
							// Progress is persisted after every chunk so that a restart can
							// resume, and before the next item is picked so the finished one is
							// not picked again.
							dao.updateInfos(completeSize, urlstr);
							if (completeSize == endPos) {
								Log.v("$$$$$$$$$$$", "over");
								getNextDownloadInfo();
							}
							Log.v("########", "bytes="
									+ (startPos + completeSize) + "-" + endPos);
							Intent intent = new Intent(
									"ACTION_DOWNPROCESS");
							Bundle bundle = new Bundle();
							bundle.putString("id", storytelling.getId());
							bundle.putString("url", urlstr);
							bundle.putString("belongsTo_id",storytelling.getBelongTo_id());
							// The percent is truncated, e.g. 5000 of end 9999 gives 50.
							bundle.putLong(
									"process",
									(long) ((double) completeSize / (endPos) * 100));
							Log.v("!!!!!!!!!!!!!!!",
									((long) ((double) completeSize
											/ (endPos) * 100)) + "");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
							// pause() sets state 3 from any thread, and this check stops the loop
							// after the current chunk has been saved and broadcast.
							if (Constants.DOWNLOAD_STATE == 3) {
								return;
							}
							if (completeSize == endPos) {
								next();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream, file and connection are closed whether the loop ended, returned
					// early or threw.
					try {

						if (is != null) {
							is.close();
						}
						if (output != null) {
							output.close();
						}
						if (connection != null) {
							connection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});
	}

	/**
	 * Set by getNextDownloadInfo on the worker thread and read by next().
	 */
	DownloadInfo nextDownloadInfo;

	/**
	 * This picks the entry after the one with the same URL. It falls back to index 0 when that
	 * entry is last or absent. With no unfinished entry left there is no next one.
	 */
	public void getNextDownloadInfo() {
		List<DownloadInfo> list = dao.qryAllDownLoadingStorytellingItems();
		int index = 0;
		if (list.size() > 0) {
			// The loop does not break, so with repeated URLs the last match decides; e.g. with
			// three items and the current one at index 1 the next is index 2, and at index 2 it is
			// index 0.
			for (int i = 0; i < list.size(); i++) {
				if (storytelling.getUrl().equals(
						list.get(i).getStorytelling().getUrl())) {
					if (i + 1 < list.size()) {// 当前为最后一项时不越界
						index = i + 1;
					}

				}
			}
		}
		nextDownloadInfo = list.size() > 0 ? list.get(index) : null;

	}

	/**
	 * Stops this item, then puts a fresh Downloader for the next one in Constants.downloader; that
	 * Downloader starts downloading only when its init task calls back.
	 */
	public void next() {
		pause();
		if (nextDownloadInfo != null) {
			Constants.downloader = new Downloader(
					nextDownloadInfo.getStorytelling(), context, null);
			Constants.downloader
					.getDownloaderInfo(new DownLoadCallBackInterface() {

						@Override
						public void onSuccess(LoadInfo loadInfo) {
							Constants.downloader.download();
						}
					});
		}
	}

	/**
	 * Only sets the shared state and broadcasts; the worker sees state 3 after its current chunk,
	 * and its connection closes then.
	 */
	public void pause() {
		Constants.DOWNLOAD_STATE = 3;
		Intent intent_pause = new Intent("ACTION_DOWNPAUSE");
		Bundle bundle_pause = new Bundle();
		bundle_pause.putString("id", storytelling.getId());
		bundle_pause.putString("belongsTo_id", storytelling.getBelongTo_id());
		intent_pause.putExtras(bundle_pause);
		context.sendBroadcast(intent_pause);
	}

	/**
	 * State 1 lets a later download() start a worker again, as any value other than 2 would.
	 */
	public void reset() {
		Constants.DOWNLOAD_STATE = 1;
	}

}
