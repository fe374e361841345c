/*
 * Base fragment that drives a mini-player bar found in the host activity's layout by reading and
 * changing static playback state in PlayerService: the media player, the playlist and the current
 * index. onCreate schedules a one-second timer. While audio plays, its task posts to
 * progressHandler, which writes the track name and elapsed/total time into the bar.
 * onActivityCreated stores the activity as context, looks up each bar view, refills the playlist
 * from the database when there is no player, and attaches previous, play/pause and next listeners
 * that move the index and start PlayerService through startMedia. Back presses ask for
 * confirmation before leaving the app.
 */
package com.cyrano.jcrb.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.FragmentInterface;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.PlayerActivity;
import com.cyrano.jcrb.listen.PlayerService;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalFragment extends Fragment implements FragmentInterface
{

	/**
	 * The host activity; it is set in onActivityCreated and is null until then, so subclasses use
	 * it only after calling super.onActivityCreated.
	 */
	protected Activity context;
	private ImageView playGoImageView;
	private TextView playerInfoTitle;
	private TextView playerInfoTime;
	private Dao dao;
	private ImageView player_pre;
	private ImageView player_play;
	private ImageView player_next;
	/**
	 * One timer per fragment instance; its task runs on the timer's own thread until onDestroy
	 * cancels it.
	 */
	private Timer mTimer = new Timer();
	private ImageView search;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		dao = new Dao(getActivity());
		super.onCreate(savedInstanceState);
		// 每秒刷新播放时间
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	@Override
	public void onDestroy()
	{
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{

		super.onResume();

	}

	@Override
	public void onBackPressed()
	{
		back(getActivity());
	}

	public void populateMenu(Menu menu)
	{
	}

	public void onMenuItemSelected(int featureId, MenuItem item)
	{
	}

	private void back(final Context context)
	{
		// Confirmation dialog in which only the positive button leaves the app.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);// 退出确认对话框
		builder.setTitle("确认退出?");// 设置对话框标题
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()// 确定按键响应函数
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Sends the user to the launcher first, then stops the playback service,
						// clears the static player reference and ends the process.
						Intent exit = new Intent(Intent.ACTION_MAIN);
						exit.addCategory(Intent.CATEGORY_HOME);
						exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(exit);
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(getActivity(), PlayerService.class);
						context.stopService(serviceIntent);
						PlayerService.mMediaPlayer = null;
						System.exit(0);

					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				builder.create().cancel();
			}
		});
		builder.create().show();// 创建并显示
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity();
		// Views are looked up in the activity rather than in this fragment's layout, so they exist
		// only when the activity's layout holds the player bar; each one is null-checked before
		// use.
		playGoImageView = (ImageView) getActivity().findViewById(R.id.playGoImageView);
		/*
		 * 有播放器
		 */
		if (playGoImageView != null)
		{
			playGoImageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), PlayerActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});

		}
		playerInfoTitle = (TextView) getActivity().findViewById(R.id.playerInfoTitle);
		playerInfoTime = (TextView) getActivity().findViewById(R.id.playerInfoTime);
		player_pre = (ImageView) getActivity().findViewById(R.id.player_pre);
		player_play = (ImageView) getActivity().findViewById(R.id.player_play);
		player_next = (ImageView) getActivity().findViewById(R.id.player_next);

		RelativeLayout player = (RelativeLayout) getActivity().findViewById(R.id.player);
		
		if(search!=null)
		{
			search.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), SearchActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

				}
			});
		}

		if (player != null)
		{
			// A live player with a non-empty playlist: show the bar and the current track as
			// collection name, a space, then track name.
			if (PlayerService.mMediaPlayer != null && PlayerService.playList.size() > 0)
			{
				player.setVisibility(View.VISIBLE);
				if (playerInfoTitle != null)
				{
					playerInfoTitle.setSelected(true);
					playerInfoTitle.setText(PlayerService.playList.get(PlayerService.CURRENTINDEX).getBelongsTo_name() + " "
							+ PlayerService.playList.get(PlayerService.CURRENTINDEX).getName());
				}
			}
			else
			{
				// No live player: restore the saved playlist from the database; an empty result
				// hides the bar instead.
				List<PlayRecord> list = dao.getPlayerList();
				if(list.size()>0){
					PlayerService.playList.clear();
					PlayerService.playList.addAll(list);
					if (playerInfoTitle != null)
					{
						playerInfoTitle.setSelected(true);
					}
					// 关闭时就是播放状态
					for (int i = 0; i < list.size(); i++)
					{
						// Later matches overwrite earlier ones, so the last record in state "0"
						// becomes current: for states "1","0","0" the index ends at 2. With no "0"
						// record, the index keeps its previous value.
						if (list.get(i).getState().equals("0"))
						{
							PlayerService.CURRENTINDEX = i;
						}
					}
					if (playerInfoTitle != null)
					{
						playerInfoTitle.setText(PlayerService.playList.get(PlayerService.CURRENTINDEX).getBelongsTo_name() + " "
								+ PlayerService.playList.get(PlayerService.CURRENTINDEX).getName());
					}
				}
				else{
					player.setVisibility(View.GONE);
				}
				
			}
		}
		if (player_pre != null)
		{
			player_pre.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Clamped at the first track: pressing previous at index 0 leaves the index at
					// 0.
					if (PlayerService.CURRENTINDEX > 0)
					{
						PlayerService.CURRENTINDEX--;
					}
					// Playback restarts at the new index only if audio is playing; when paused or
					// stopped, only the index and the title change.
					if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying())
					{
						startMedia(PlayerService.CURRENTINDEX, 0);
					}
					if (playerInfoTitle != null)
					{
						playerInfoTitle.setText(PlayerService.playList.get(PlayerService.CURRENTINDEX).getBelongsTo_name() + " "
								+ PlayerService.playList.get(PlayerService.CURRENTINDEX).getName());
					}

				}
			});
		}
		if (player_play != null)
		{
			// The icon mirrors the current state; with no player, the layout's default icon is
			// left as it is.
			if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying())
			{
				player_play.setImageResource(R.drawable.player_play_stop);
			}
			else if (PlayerService.mMediaPlayer != null)
			{
				player_play.setImageResource(R.drawable.player_play);
			}
			player_play.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying())
					{
						// 播放状态－－〉暂停状态
						PlayerService.pausePlay();
						player_play.setImageResource(R.drawable.player_play);

					}
					else if (PlayerService.mMediaPlayer != null)
					{
						// 暂停状态－－〉播放状态
						PlayerService.startPlay();
						player_play.setImageResource(R.drawable.player_play_stop);
					}
					else
					{
						// No player yet: start the service at the current index with resume flag
						// 1, where previous and next pass 0.
						startMedia(PlayerService.CURRENTINDEX, 1);
						player_play.setImageResource(R.drawable.player_play_stop);
					}

				}
			});
		}
		if (player_next != null)
		{
			player_next.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Clamped at the last track: with three tracks the index stops at 2; on an
					// empty list size() - 1 is -1, so the index is left unchanged.
					if (PlayerService.CURRENTINDEX < PlayerService.playList.size() - 1)
					{
						PlayerService.CURRENTINDEX++;
					}
					if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying())
					{
						startMedia(PlayerService.CURRENTINDEX, 0);
					}
					if (playerInfoTitle != null)
					{
						playerInfoTitle.setText(PlayerService.playList.get(PlayerService.CURRENTINDEX).getBelongsTo_name() + " "
								+ PlayerService.playList.get(PlayerService.CURRENTINDEX).getName());
					}

				}
			});
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sends PlayerService a start command carrying MSG 0, the track index and the resume flag,
	 * clearing hasPauseByUser just before the service is started.
	 */
	private void startMedia(int currentIndex, int resumeflag)
	{

		// 播放
		Intent intent = new Intent();
		intent.putExtra("MSG", 0);
		intent.setClass(getActivity(), PlayerService.class);
		intent.putExtra("CURRENTINDEX", currentIndex);
		intent.putExtra("RESUMEFLAG", resumeflag);
		PlayerService.hasPauseByUser = false;
		getActivity().startService(intent);

	}

	/**
	 * Runs on the timer thread, which must not touch views, so it only posts a message for the
	 * handler to act on.
	 */
	TimerTask mTimerTask = new TimerTask()
	{

		@Override
		public void run()
		{
			if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying())
			{
				progressHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * fragment. Each tick reads position and duration in milliseconds and shows the track name
	 * alone, without the collection name that the buttons show.
	 */
	Handler progressHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			int position = PlayerService.mMediaPlayer.getCurrentPosition();
			int duration = PlayerService.mMediaPlayer.getDuration();
			if (playerInfoTitle != null)
			{
				playerInfoTitle.setText(PlayerService.playList.get(PlayerService.CURRENTINDEX).getName());
			}
			if (playerInfoTime != null)
			{
				playerInfoTime.setText(GlobalUtil.changeDuration(position) + "/" + GlobalUtil.changeDuration(duration));
			}
		};
	};
}
