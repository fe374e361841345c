/*
 * Drives a playback screen over a list of audio items. On creation it builds the list from the
 * stored player list, from downloaded or downloading items in the database, or from a catalog
 * fetched over the network, then copies it into PlayerService.playList and saves it with the Dao.
 * Playback lives in PlayerService's static player: this activity starts the service with an index
 * and a resume flag through refreshPlayer, and a once-a-second timer posts to a UI handler that
 * pulls position and duration back. Service broadcasts update buffering and the highlighted row.
 * CURRENTINDEX is shared by the list, buttons, timer handler and receiver, and each of them uses
 * it as an index into storytelling.
 */
package com.cyrano.jcrb.listen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.adapter.PlayerAdapter;
import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.net.ListenNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with list, seek bar and transport buttons. It keeps no player of its own and reads
 * PlayerService's static fields directly.
 */
public class PlayerActivity extends Activity {

	/**
	 * Single worker thread used only by refreshPlayer, so submitted refreshes are queued in order.
	 */
	private ExecutorService executorService;

	/**
	 * The same list instance is handed to PlayerAdapter, so it is changed in place with clear and
	 * addAll and then the adapter is notified, never reassigned.
	 */
	public  List<PlayRecord> storytelling;

	private ListView listView;

	private PlayerAdapter playerAdapter;

	/**
	 * Position of the current item in storytelling. It is set from PlayerService.CURRENTINDEX,
	 * from URL matches in initData, from button and row clicks, and from ACTION_PLAYER_PLAY
	 * broadcasts.
	 */
	public int CURRENTINDEX;

	private TextView goBack;
	
	private ImageView  goFrontPage;

	private TextView playerInfo;

	private TextView belongsToName;

	public SeekBar skbProgress;

	private ImageView player_pre, player_play, player_next, player_sound,
			playerMode;

	private Dao dao;

	private ProgressDialog progressDialog;

	private String imei;

	private TextView durationText, lastTime;

	private Timer mTimer = new Timer();

	Gson gson = new Gson();

	/**
	 * Set once a catalog response carrying "result" has arrived; later responses then leave the
	 * list alone.
	 */
	private boolean catalogHasLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		this.dao = new Dao(this);
		executorService = Executors.newFixedThreadPool(1);

		// 获取设备id
		TelephonyManager telephonyManager = (TelephonyManager) PlayerActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Sent with the catalog request in initData.
		imei = telephonyManager.getDeviceId();

		// initView must run first because initHandler attaches listeners to the views it looks up.
		this.initView();
		this.initHandler();
	}

	private void initView() {
		if (storytelling == null) {
			storytelling = new ArrayList<PlayRecord>();
		}
		this.goBack = (TextView) this.findViewById(R.id.goBack);
		this.goFrontPage=(ImageView)this.findViewById(R.id.goFrontPage);
		this.playerInfo = (TextView) this.findViewById(R.id.playerInfo);
		this.listView = (ListView) this.findViewById(R.id.listView);
		
		// Adapter shares storytelling by reference, so later list edits show after a notify call.
		this.playerAdapter = new PlayerAdapter(this, storytelling);
		this.durationText = (TextView) findViewById(R.id.duration);
		this.lastTime = (TextView) findViewById(R.id.lastTime);
		this.belongsToName = (TextView) findViewById(R.id.belongsToName);
		this.playerMode = (ImageView) findViewById(R.id.player_mode);
		this.listView.setAdapter(playerAdapter);
		
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);

		this.skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		
		// Starts ticking at once, every 1000 ms; the task reads skbProgress, so it is scheduled
		// only after the seek bar is found.
		this.mTimer.schedule(mTimerTask, 0, 1000);

		player_pre = (ImageView) this.findViewById(R.id.player_pre);
		player_play = (ImageView) this.findViewById(R.id.player_play);
		player_next = (ImageView) this.findViewById(R.id.player_next);
		player_sound = (ImageView) this.findViewById(R.id.player_sound);
		this.progressDialog = new ProgressDialog(this);

		Bundle bundle = this.getIntent().getExtras();
		// No "from" extra: rebuild from the stored list at the service's index and only redraw the
		// bar, without starting playback.
		if (bundle == null || bundle.getString("from") == null) {
			storytelling.addAll(dao.getPlayerList());
			CURRENTINDEX = PlayerService.CURRENTINDEX;
			// The service's list is cleared and refilled rather than replaced, so both hold the
			// same items in the same order.
			PlayerService.playList.clear();
			PlayerService.playList.addAll(storytelling);
			this.refreshPlayerBar();
			listView.setSelectionFromTop(this.CURRENTINDEX, 0);
		} else {
			belongsToName.setText(bundle.getString("belongsTo_name"));
			// Any "from" value goes through initData, which decides where the list comes from.
			initData(bundle.getString("belongsTo_id"),
					bundle.getString("currentUrl"), bundle.getString("from"));
		}
		// Play icon reflects whatever the service player is doing right now.
		if (PlayerService.mMediaPlayer != null
				&& PlayerService.mMediaPlayer.isPlaying()) {
			player_play.setImageResource(R.drawable.player_play_stop);
		} else {
			player_play.setImageResource(R.drawable.player_play);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so no more progress messages are posted after the activity is
		// gone.
		mTimerTask.cancel();
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the progress dialog, clears the list and fills it from one of four sources. The local
	 * branches finish and cancel the dialog synchronously; the catalog branch cancels it later
	 * from its network callback.
	 */
	private void initData(String belongsTo_id, String url, String from) {
		this.progressDialog.setMessage("数据加载中...");
		this.progressDialog.show();
		storytelling.clear();
		// Each downloaded item becomes a PlayRecord numbered by its position, starting at time "0"
		// and with read_flag 1, so every local item is playable.
		if (from != null && from.equals("downloaded")) {
			List<DownloadInfo> list = dao
					.qryDownLoadedStorytellingItemsById(belongsTo_id);
			
			List<PlayRecord> playerRecords=dao.qryPlayRecords();
			for (int i = 0; i < list.size(); i++) {
				PlayRecord p = new PlayRecord();
				p.setBelongsTo_id(list.get(i).getStorytelling()
						.getBelongTo_id());
				p.setBelongsTo_name(list.get(i).getStorytelling()
						.getBelongTo_name());
				p.setCurrentNum(String.valueOf(i));
				p.setCurrentTime("0");
				p.setId(list.get(i).getStorytelling().getId());
				p.setName(list.get(i).getStorytelling().getName());
				p.setState("1");
				p.setDuration("");
				p.setUrl(list.get(i)
						.getStorytelling().getUrl());
				p.setRead_flag(1);
				//判断播放记录中是否有此条音频
				for(int k=0;k<playerRecords.size();k++){
					if(playerRecords.get(k).getUrl().equals(p.getUrl())){
						p.setCurrentTime(playerRecords.get(k).getCurrentTime());
					}
				}
				storytelling.add(p);
				// CURRENTINDEX ends as the last index whose URL equals url; with no match it keeps
				// its previous value, which is 0 on a fresh activity.
				if (list.get(i).getStorytelling().getUrl().equals(url)) {
					CURRENTINDEX = i;
				}
			}
			// The built list is saved before it is handed to the service.
			dao.refreshPlayerList(storytelling);
			playerAdapter.notifyDataSetChanged();
			listView.setSelectionFromTop(
					this.CURRENTINDEX, 0);

			PlayerService.playList.clear();
			PlayerService.playList.addAll(storytelling);
			// Local sources start with resume flag 0, while the catalog branch passes 1.
			this.refreshPlayer(this, 0);
			this.progressDialog.cancel();
		} else if (from != null && from.equals("downloading")) {
			List<DownloadInfo> list = dao
					.qryDownLoadingStorytellingItemsById(belongsTo_id);
			List<PlayRecord> playerRecords=dao.qryPlayRecords();
			for (int i = 0; i < list.size(); i++) {
				PlayRecord p = new PlayRecord();
				p.setBelongsTo_id(list.get(i).getStorytelling()
						.getBelongTo_id());
				p.setBelongsTo_name(list.get(i).getStorytelling()
						.getBelongTo_name());
				p.setCurrentNum(String.valueOf(i));
				p.setCurrentTime("0");
				p.setId(list.get(i).getStorytelling().getId());
				p.setName(list.get(i).getStorytelling().getName());
				p.setState("1");
				p.setDuration("");
				p.setUrl(list.get(i)
						.getStorytelling().getUrl());
				p.setRead_flag(1);
				for(int k=0;k<playerRecords.size();k++){
					if(playerRecords.get(k).getUrl().equals(p.getUrl())){
						p.setCurrentTime(playerRecords.get(k).getCurrentTime());
					}
				}
				storytelling.add(p);
				if (list.get(i).getStorytelling().getUrl().equals(url)) {
					CURRENTINDEX = i;
				}
			}
			dao.refreshPlayerList(storytelling);
			playerAdapter.notifyDataSetChanged();
			listView.setSelectionFromTop(
					this.CURRENTINDEX, 0);

			PlayerService.playList.clear();
			PlayerService.playList.addAll(storytelling);
			this.refreshPlayer(this, 0);
			this.progressDialog.cancel();
		} else if (from != null
				&& (from.equals("source_catalog") || from
						.equals("source_playerlist"))) {

			// Remote catalog: the list is filled only when the callback arrives, and only
			// onSuccess is handled here.
			new ListenNetService(this).getStorytellingCatalog(belongsTo_id,
					imei, new NetCallBackInterface() {

						@Override
						public void onSuccess(JSONObject jsonResult) {
							Log.v("getStorytellingCatalog",
									String.valueOf(jsonResult));
							List<Storytelling> tempslist=new ArrayList<Storytelling>();
							// A null response or one without "result" leaves the list and
							// catalogHasLoad untouched but still closes the dialog.
							if (jsonResult != null	&& jsonResult.has("result")) {
								if (!catalogHasLoad) {
									storytelling.clear();
									try {
										// "result" holds a JSON array string, parsed through a
										// TypeToken into Storytelling objects.
										tempslist.addAll((List<Storytelling>) gson
														.fromJson(
																jsonResult.getString("result"),
																new TypeToken<List<Storytelling>>() {
																}.getType()));
									} catch (JsonSyntaxException e) {
										// On a parse failure the dialog closes and the method
										// returns before catalogHasLoad is set, leaving the list
										// empty.
										e.printStackTrace();
										progressDialog.cancel();
										return;
									} catch (JSONException e) {
										e.printStackTrace();
										progressDialog.cancel();
										return;
									}
									
									List<PlayRecord> playerRecords=dao.qryPlayRecords();
									
									for (int i = 0; i < tempslist.size(); i++) {
										PlayRecord p = new PlayRecord();
										p.setBelongsTo_id(tempslist
												.get(i).getBelongTo_id());
										p.setBelongsTo_name(tempslist
												.get(i)
												.getBelongTo_name());
										p.setCurrentNum(String.valueOf(i));
										p.setCurrentTime("0");
										p.setId(tempslist.get(i).getId());
										p.setName(tempslist.get(i).getName());
										p.setState("1");
										p.setDuration("");
										p.setUrl(tempslist.get(i)
												.getUrl());
										// Unlike the local branches, read_flag comes from the
										// server, so some rows can be locked; the next button and
										// row clicks check it.
										p.setRead_flag(tempslist.get(i).getRead_flag());
										
										for(int k=0;k<playerRecords.size();k++){
											if(playerRecords.get(k).getUrl().equals(p.getUrl())){
												p.setCurrentTime(playerRecords.get(k).getCurrentTime());
											}
										}
										storytelling.add(p);
										// Since the list was cleared just above, get(i) is the
										// record p just added.
										if (storytelling.get(i).getUrl()
												.equals(url)) {
											CURRENTINDEX = i;
										}
									}

									dao.refreshPlayerList(storytelling);
									playerAdapter.notifyDataSetChanged();
									listView.setSelectionFromTop(
											CURRENTINDEX, 0);

									PlayerService.playList.clear();
									PlayerService.playList.addAll(storytelling);
									// Starts playback at the matched index with resume flag 1.
									refreshPlayer(PlayerActivity.this, 1);
									Log.v("执行到这一句了。。。", "播放");
								}
								catalogHasLoad = true;
							}
							progressDialog.cancel();
						}
					});
		} else {
			// Fallback for any other "from" value: reuse the stored player list and locate url in
			// it.
			List<PlayRecord> list = dao.getPlayerList();
			if (list.size() > 0) {
				storytelling.addAll(list);
				for (int i = 0; i < storytelling.size(); i++) {
					// The last matching item wins and also supplies the header name.
					if (storytelling.get(i).getUrl().equals(url)) {
						CURRENTINDEX = i;
						belongsToName.setText(storytelling.get(i)
								.getBelongsTo_name());
					}
				}
				playerAdapter.notifyDataSetChanged();
				listView.setSelectionFromTop(
						this.CURRENTINDEX, 0);
				PlayerService.playList.clear();
				PlayerService.playList.addAll(storytelling);
				// Only starts the service when no player exists; otherwise it just redraws the bar
				// for what is already playing.
				if (PlayerService.mMediaPlayer == null) {// 播放器尚未创建
					this.refreshPlayer(this, 0);
				} else {
					this.refreshPlayerBar();
				}
			}
			// Closed even when the stored list is empty and nothing was shown.
			this.progressDialog.cancel();
		}
	}

	// 初始化时间管理器
	TimerTask mTimerTask = new TimerTask() {
		// Runs on the timer thread, which cannot touch views, so it only posts message 0 to
		// handleProgress. Ticks are skipped while the seek bar is pressed so a drag is not
		// overwritten.
		@Override
		public void run() {

			// 不影响拖动中的seekbar
			if (PlayerService.mMediaPlayer == null)
				return;

			if (!skbProgress.isPressed()) {
				handleProgress.sendEmptyMessage(0);
			}

		}
	};

	/**
	 * Built during field initialization on the main thread, so its messages run on the UI thread.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {

			if (PlayerService.mMediaPlayer != null
					&& PlayerService.mMediaPlayer.isPlaying()) {

				int position = PlayerService.mMediaPlayer.getCurrentPosition();
				int duration = PlayerService.mMediaPlayer.getDuration();
				// During the first 5 seconds of playback the current row's duration is refreshed
				// every tick so the list can show it.
				if (position > 0 && position < 5000
						&& storytelling.size() > 0) {
					storytelling.get(CURRENTINDEX).setDuration(
							String.valueOf(duration));
					playerAdapter.notifyDataSetChanged();
				}
				Log.v("#########", "更新seekBar" + duration);
				if (duration > 0) {

					// 计算进度（获取进度条最大刻度*当前音频位置 / 当前音频长度）
					long pos = skbProgress.getMax() * position / duration;
					skbProgress.setProgress((int) pos);
					durationText.setText(GlobalUtil.changeDuration(duration));

					// Remaining time, for example 120000 - 30000 = 90000 ms, formatted by
					// GlobalUtil.changeDuration with a leading minus.
					lastTime.setText("-"
							+ GlobalUtil.changeDuration(duration - position));

					Log.v("#####skbProgress####", "更新seekBar" + (int) pos);
				}
			}
		}
	};

	private void initHandler() {

		// Previous stops at index 0 and restarts that item; it does not check read_flag, unlike
		// next.
		this.player_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CURRENTINDEX > 0) {
					CURRENTINDEX--;
				}
				playerAdapter.setSelectItem(CURRENTINDEX);
				playerAdapter.notifyDataSetInvalidated();
				refreshPlayer(PlayerActivity.this, 0);
			}
		});

		this.player_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three cases: playing pauses, a paused player resumes, and with no player yet the
				// service's index is started with resume flag 1.
				if (PlayerService.mMediaPlayer != null
						&& PlayerService.mMediaPlayer.isPlaying()) {
					PlayerService.pausePlay();
					player_play.setImageResource(R.drawable.player_play);
				} else if (PlayerService.mMediaPlayer != null) {
					PlayerService.startPlay();
					player_play.setImageResource(R.drawable.player_play_stop);
				} else {
					// 播放器尚未创建时，从服务记录的索引开始播放
					CURRENTINDEX = PlayerService.CURRENTINDEX;
					refreshPlayer(PlayerActivity.this, 1);
				}
			}
		});

		this.player_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next moves only when a following item exists and its read_flag is 1; there is no
				// wrap to the start.
				if (CURRENTINDEX < storytelling.size() - 1) {
					if(storytelling.get(CURRENTINDEX + 1).getRead_flag() == 1)
					{
						CURRENTINDEX++;
						playerAdapter.setSelectItem(CURRENTINDEX);
						playerAdapter.notifyDataSetInvalidated();
						refreshPlayer(PlayerActivity.this, 0);
					}
					else
					{
						ToastUtil.showMessage(getApplicationContext(), "您没有权限收听下一条听书", 0);
					}
				} else {
					ToastUtil.showMessage(getApplicationContext(), "已经是最后一条了",
							Toast.LENGTH_SHORT);
				}
			}
		});

		this.playerMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMode();
			}

		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row with read_flag 1 becomes current and starts from resume flag 0; the
				// counter shows its 1-based position over the total.
				if (storytelling.get(position).getRead_flag() == 1) {
					CURRENTINDEX = position;
					playerAdapter.setSelectItem(position);
					refreshPlayer(PlayerActivity.this, 0);
					playerAdapter.notifyDataSetInvalidated();
					playerInfo.setText(GlobalUtil.changeNumberLength(
							position + 1, storytelling.size())
							+ "/" + storytelling.size());
				} else {
					ToastUtil.showMessage(getApplicationContext(), "没有权限收听该条目",
							0);
				}
			}

		});
		this.goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backEvent();
			}
		});

		this.goFrontPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens JcrbActivity and finishes this one; playback stays with PlayerService.
				Intent intent = new Intent();
				intent.setClass(PlayerActivity.this, JcrbActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				PlayerActivity.this.finish();
			}
		});

		this.player_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioManager audioManager = (AudioManager) PlayerActivity.this
						.getSystemService(Context.AUDIO_SERVICE);
				// Raises the music stream by one step; flag 1 is AudioManager.FLAG_SHOW_UI, so the
				// system volume bar appears.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, 1);
			}
		});

	}

	/**
	 * 切换播放模式
	 */
	private void changeMode() {
		// Cycles 0 to 1 to 2 and back to 0, changing the icon each time; any other value is left
		// as it is.
		if (Constants.PLAY_MODE == 0) {
			Constants.PLAY_MODE = 1;
			playerMode.setImageResource(R.drawable.playmode_one_loop);
		} else if (Constants.PLAY_MODE == 1) {
			Constants.PLAY_MODE = 2;
			playerMode.setImageResource(R.drawable.playmode_random);
		} else if (Constants.PLAY_MODE == 2) {
			Constants.PLAY_MODE = 0;
			playerMode.setImageResource(R.drawable.playmode_all_loop);
		}
	}

	// refresh player displayer
	public void refreshPlayerBar() {
		// Fills the header only when it is empty, so a name set from the intent is kept.
		if (this.storytelling.size() > 0
				&& this.belongsToName.getText().toString().equals("")) {
			this.belongsToName.setText(this.storytelling.get(
					this.CURRENTINDEX).getBelongsTo_name());
		}
		this.playerAdapter.setSelectItem(this.CURRENTINDEX);
		this.playerAdapter.notifyDataSetInvalidated();
		// Counter reads as the 1-based index, formatted by GlobalUtil.changeNumberLength against
		// the total, then "/" and the total.
		this.playerInfo.setText(GlobalUtil.changeNumberLength(
				CURRENTINDEX + 1, storytelling.size())
				+ "/" + this.storytelling.size());
		if (PlayerService.mMediaPlayer != null
				&& PlayerService.mMediaPlayer.isPlaying()) {
			player_play.setImageResource(R.drawable.player_play_stop);
		}
	}

	// 当播放列表更新时更新主界面的列表UI
	public void changeSelected(int index) {
		// The highlight uses index but the counter uses CURRENTINDEX; the broadcast receiver sets
		// CURRENTINDEX first so the two agree.
		if (playerAdapter != null) {
			playerAdapter.setSelectItem(index);
			playerInfo.setText(GlobalUtil.changeNumberLength(
					this.CURRENTINDEX + 1, storytelling.size())
					+ "/" + this.storytelling.size());
			if (PlayerService.mMediaPlayer != null
					&& PlayerService.mMediaPlayer.isPlaying()) {
				storytelling.get(index).setDuration(
						String.valueOf(PlayerService.mMediaPlayer.getDuration()));
			}
			playerAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * The task on the single-thread executor only posts back to a handler made on the calling
	 * thread, so all UI and service work runs there in submission order. CURRENTINDEX is read when
	 * the posted runnable runs, not when this is called, and it must then be a valid index into
	 * storytelling; an empty list starts nothing.
	 */
	public void refreshPlayer(final Activity activity, final int resumeflag) {
		final Handler handler = new Handler();
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 列表为空时不启动播放
						if (storytelling.size() == 0) {
							return;
						}
						// 标记当前条目为加载中
						storytelling.get(CURRENTINDEX).setLoading(true);
						playerAdapter.notifyDataSetInvalidated();
						player_play.setImageResource(R.drawable.player_play_stop);
						refreshPlayerBar();
						// 启动播放服务
						Intent intent = new Intent();
						// MSG, CURRENTINDEX and RESUMEFLAG are the extras read by PlayerService;
						// the index is the one current when this runnable runs.
						intent.putExtra("MSG", 0);
						intent.setClass(activity, PlayerService.class);
						intent.putExtra("CURRENTINDEX", CURRENTINDEX);
						intent.putExtra("RESUMEFLAG", resumeflag);
						// Cleared before the service starts so a new track is not treated as
						// paused by the user.
						PlayerService.hasPauseByUser = false;
						activity.startService(intent);
					}
				});
			}
		});
	}

	private void backEvent() {
		// Only finishes the screen with a fade; playback is left running in the service.
		PlayerActivity.this.finish();
		overridePendingTransition(R.anim.action_fade_in,
				R.anim.side_fade_out_right);
	}

	BroadcastRec receiver;

	@Override
	public void onStart() {
		super.onStart();
		// One receiver is registered for three actions, and unregistering it in onStop removes all
		// three, so broadcasts are handled only while the screen is visible.
		receiver = new BroadcastRec();

		IntentFilter filter = new IntentFilter(
				"ACTION_PLAYER_VIDEOSIZECHANGED");
		registerReceiver(receiver, filter);

		IntentFilter filter2 = new IntentFilter(
				"ACTION_PLAYER_ONBUFFERINGUPDATE");
		registerReceiver(receiver, filter2);

		IntentFilter filter3 = new IntentFilter(
				"ACTION_PLAYER_PLAY");
		registerReceiver(receiver, filter3);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	/**
	 * Gets playback events from PlayerService on the UI thread and mirrors them into the seek bar
	 * and list.
	 */
	public class BroadcastRec extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if ("ACTION_PLAYER_VIDEOSIZECHANGED".equals(action)) {
				// 视频尺寸变化不做处理
			} else if ("ACTION_PLAYER_ONBUFFERINGUPDATE"
					.equals(action)) {
				// Applied directly as secondary progress, so it is taken to be on the same scale
				// as the bar's max.
				int bufferingProgress = bundle.getInt("bufferingProgress");
				skbProgress.setSecondaryProgress(bufferingProgress);
			} else if ("ACTION_PLAYER_PLAY".equals(action)) {
				// The service reports the index it actually started; CURRENTINDEX is updated
				// before changeSelected because the counter reads it.
				int currentindex = bundle.getInt("CURRENTINDEX");
				player_play.setImageResource(R.drawable.player_play_stop);
				CURRENTINDEX = currentindex;
				changeSelected(currentindex);
				durationText.setVisibility(View.VISIBLE);

				// Clears the loading flag that refreshPlayer set on this row.
				storytelling.get(CURRENTINDEX).setLoading(false);
				playerAdapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Converts bar progress to milliseconds while the user drags and seeks once on release.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
										boolean fromUser) {
			if (PlayerService.mMediaPlayer != null
					&& PlayerService.mMediaPlayer.isPlaying()) {
				// For example, progress 50 of max 100 with a 200000 ms track gives 100000 ms. When
				// nothing is playing the old value stays.
				this.progress = progress * PlayerService.mMediaPlayer.getDuration()
						/ seekBar.getMax();
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
			if (PlayerService.mMediaPlayer != null
					&& PlayerService.mMediaPlayer.isPlaying()) {
				// Seeks only while playing, to the last value worked out in onProgressChanged.
				PlayerService.mMediaPlayer.seekTo(progress);
			}
		}
	}

}
