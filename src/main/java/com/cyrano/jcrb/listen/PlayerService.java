/*
 * Plays a list of audio tracks from a started service, keeping one MediaPlayer, the play list, the
 * current index and a user-pause flag in static fields that other code reads and changes.
 * onStartCommand reads the command and index from the intent and calls playMusic. playMusic loads
 * the list from the database on first use, uses a downloaded file when one is recorded for the
 * track's URL and otherwise streams the URL, then prepares asynchronously. onPrepared seeks to the
 * saved position when resuming, starts playback, broadcasts the index and starts run on a thread
 * that saves progress every second. onCompletion picks the next track by play mode and calls
 * playMusic again.
 */
package com.cyrano.jcrb.listen;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.util.Constants;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service implements Runnable, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	/**
	 * Shared by every instance; onCreate releases any player left from before, so only one exists
	 * at a time.
	 */
	public static MediaPlayer mMediaPlayer = null;
	public static int CURRENTINDEX = 0;
	public static List<PlayRecord> playList = new ArrayList<PlayRecord>();
	/**
	 * Set by pausePlay and cleared by startPlay; while it is true a MSG 0 command does not start a
	 * track.
	 */
	public static boolean hasPauseByUser = false;// 是否被用户点击过暂停。
	private int CurrentPosition;
	/**
	 * Command from the last intent: 0 plays the current track and 1 toggles pause; a null intent
	 * leaves the previous value.
	 */
	private int MSG;
	RandomAccessFile accessFile;
	private Dao dao;
	private NanoHTTPD httpServer;
	EchoWorker worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dao = new Dao(this);
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The listeners are this service, so preparation, buffering and completion all come back
		// into the methods below.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);// 设置缓冲监听
		mMediaPlayer.setOnPreparedListener(this);// 设置加载完毕的监听
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpServer != null) {
			httpServer.stop();
		}
		// Setting the static player to null also ends the loop in run, which checks for null
		// before each tick.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		try {
			if (accessFile != null) {
				accessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static void pausePlay(){ 
		// Pauses only while playing, so the user-pause flag is set only when a pause really
		// happened.
		if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
			hasPauseByUser=true;

		}
	}

	public static void startPlay(){ 
		if(mMediaPlayer!=null){
			mMediaPlayer.start();
			// Clearing the flag lets later MSG 0 commands start tracks again.
			hasPauseByUser=false;
		}
	}

	private boolean isLoop = false;
	/**
	 * When 1, onPrepared seeks to the entry's saved time; playMusic sets it when reloading the
	 * list and onCompletion clears it so following tracks start at zero.
	 */
	private int RESUMEFLAG = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When an extra is missing, CURRENTINDEX and RESUMEFLAG keep their current values.
		if (intent != null) {
			MSG = intent.getIntExtra("MSG", 0);
			CURRENTINDEX = intent.getIntExtra("CURRENTINDEX", CURRENTINDEX);
			RESUMEFLAG = intent.getIntExtra("RESUMEFLAG", RESUMEFLAG);
		}
		if (MSG == 0&&!hasPauseByUser) {
			playMusic();
		}
		if (MSG == 1) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				mMediaPlayer.start();
			}
		}
		// START_STICKY asks the system to recreate the service after killing it, passing a null
		// intent, which is handled above.
		return START_STICKY;
	}

	Thread recordThread = null;

	@Override
	public void run() {
		// Polls once a second until the position reaches the duration, the player is released or
		// a newer track's thread interrupts this one. Each tick stores a PlayRecord with state "0",
		// which playMusic uses on the next launch to find the last played entry.
		int currentPosition = 0;
		// The loop runs only if the track is already playing, and total is read once, so it ends
		// when the position reaches that duration.
		if (mMediaPlayer.isPlaying()) {
			int total = mMediaPlayer.getDuration();
			while (mMediaPlayer != null && (currentPosition<total)) {
				try {
					Thread.sleep(1000);
					MediaPlayer player = mMediaPlayer;
					if (player != null && playList != null
							&& playList.size() > 0) {
						currentPosition = player.getCurrentPosition();
						PlayRecord playRecord = new PlayRecord();
						// Each tick builds the record from whatever entry CURRENTINDEX points at
						// then.
						playRecord.setCurrentNum(playList
								.get(CURRENTINDEX).getCurrentNum());
						playRecord.setCurrentTime(currentPosition + "");
						playRecord.setId(playList.get(CURRENTINDEX).getId());
						playRecord.setName(playList.get(CURRENTINDEX)
								.getName());
						playRecord.setUrl(playList.get(CURRENTINDEX).getUrl());
						playRecord.setDuration(total + "");
						playRecord.setBelongsTo_id(playList
								.get(CURRENTINDEX).getBelongsTo_id());
						playRecord.setBelongsTo_name(playList.get(
								CURRENTINDEX).getBelongsTo_name());
						playRecord.setState("0");
						dao.refreshPlayRecord(playRecord);
						dao.updateRecord(playRecord);
					}

				} catch (InterruptedException e) {
					return;
				} catch (IllegalStateException e) {// onDestroy 已释放播放器
					return;
				}
			}
		}
	}

	public void playMusic() {
		try {
			if (playList.size() == 0) {// 如果是重新启动APP，就读取上次播放的状态
				RESUMEFLAG = 1;
				List<PlayRecord> list = dao.getPlayerList();
				if (list.size() > 0) {
					playList.clear();
					playList.addAll(list);
					// The loop keeps the last entry with state "0"; for states "1", "0", "0" the
					// index becomes 2.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getState().equals("0")){
							CURRENTINDEX = i;
						}
					}
				}
			}
			if (playList.size() > 0 && playList.get(CURRENTINDEX) != null) {
				// reset returns the player to the idle state so a new data source can be set.
				mMediaPlayer.reset();


				// A non-null path means a downloaded copy of this URL exists; it is opened and
				// handed to the player as a file descriptor.
				String path = dao.qryDownLoadedPathByUrl(playList.get(CURRENTINDEX).getUrl());
				System.out.println("\u64ad\u653e\u5730\u5740\u4e3a\uff1a" + path);
				if (path != null) {
					// The file stays open in accessFile until the track completes, an I/O error
					// occurs or the service is destroyed.
					accessFile = new RandomAccessFile(new File(path), "rwd");
					try {// 没有播放错误，就继续播放
						mMediaPlayer.setDataSource(accessFile.getFD());
						prepare();
					} catch (IllegalStateException e1) {// 如果停止播放，又播放
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(accessFile.getFD());
						prepare();
					}
				} else {

					try {// 没有播放错误，就继续播放
						mMediaPlayer.setDataSource(playList.get(CURRENTINDEX).getUrl());
						prepare();
					} catch (IllegalStateException e1) {// 如果停止播放，又播放
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(playList.get(CURRENTINDEX).getUrl());
						prepare();
					}
				}

			}
		} catch (IOException e1) {
			try {
				if (accessFile != null) {
					accessFile.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * prepareAsync returns at once; playback starts later in onPrepared.
	 */
	public synchronized void prepare() {
		mMediaPlayer.prepareAsync();
	}

	public int getCurrentPosition() {
		return this.CurrentPosition;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		Intent intent = new Intent();
		intent.setAction("ACTION_PLAYER_ONBUFFERINGUPDATE");
		Bundle bundle = new Bundle();
		bundle.putInt("bufferingProgress", bufferingProgress);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			if(accessFile!=null){
				accessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The next track starts from its beginning rather than a saved time.
		RESUMEFLAG = 0;
		changeMode(); // 根据播放模式做相应处理

	}

	/**
	 * Mode 0 advances and wraps, 1 replays the same index, 2 picks a random index; any other mode
	 * plays nothing further.
	 */
	private void changeMode() {
		if (Constants.PLAY_MODE == 0) {
			// With three tracks, index 2 becomes 3, which is not below the size, so it wraps to 0.
			if (playList != null && ++CURRENTINDEX >= playList.size()) {
				CURRENTINDEX = 0;
				playMusic();
			} else {
				playMusic();
			}

		} else if (Constants.PLAY_MODE == 1) {
			if (playList != null && playList.size() > 0) {
				playMusic();
			}
		} else if (Constants.PLAY_MODE == 2) {
			if (playList != null && playList.size() > 0) {
				// Math.random is in [0,1), so the truncated product lies in 0 to size-1; with size
				// 5 and 0.93 the index is 4.
				CURRENTINDEX = (int) (playList.size() * Math.random());
				playMusic();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The saved time is the millisecond position string written by run; parseInt throws on
		// text that is not a number.
		if (playList.get(CURRENTINDEX).getCurrentTime() != null && RESUMEFLAG == 1) {
			mMediaPlayer.seekTo(Integer.parseInt(playList.get(
					CURRENTINDEX).getCurrentTime()));
		}
		mMediaPlayer.start();
		mMediaPlayer.setLooping(this.isLoop);// 循环播放
		// Each prepared track starts its own progress-saving thread and ends the previous one.
		if (recordThread != null) {
			recordThread.interrupt();
		}
		recordThread = new Thread(this);
		recordThread.start();
		Intent intent = new Intent();
		intent.setAction("ACTION_PLAYER_PLAY");
		Bundle bundle = new Bundle();
		// Receivers of ACTION_PLAYER_PLAY learn which entry is now playing.
		bundle.putInt("CURRENTINDEX", CURRENTINDEX);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

}
