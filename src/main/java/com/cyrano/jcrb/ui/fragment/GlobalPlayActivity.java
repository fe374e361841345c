/*
 * FragmentActivity carrying the same mini-player bar logic as GlobalFragment, against the same
 * static PlayerService state. onCreate creates database access and starts a one-second timer;
 * while audio plays, its task has progressHandler refresh the track name and elapsed/total time.
 * Unlike the fragment, the bar is wired in onResume, so views are found again and listeners
 * reattached each time the activity returns to the foreground. The title and play icon then
 * reflect any playback changes made meanwhile. startMedia sends start commands to PlayerService
 * for the play, previous and next buttons.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.PlayerActivity;
import com.cyrano.jcrb.listen.PlayerService;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalPlayActivity extends FragmentActivity
{

	private ImageView playGoImageView;
	private TextView playerInfoTitle;
	private TextView playerInfoTime;
	private Dao dao;
	private ImageView player_pre;
	private ImageView player_play;
	private ImageView player_next;
	/**
	 * Runs the per-second progress task on its own thread; onDestroy cancels it.
	 */
	private Timer mTimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Created before super.onCreate; onResume reads the saved playlist through it.
		dao = new Dao(this);
		super.onCreate(savedInstanceState);
		// 每秒刷新播放时间
		mTimer.schedule(mTimerTask, 0, 1000);
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		// The go-to-player view is looked up and given its listener only while the field is still
		// null, normally on the first resume.
		if (playGoImageView == null)
		{
			playGoImageView = (ImageView) findViewById(R.id.playGoImageView);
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
						intent.setClass(GlobalPlayActivity.this, PlayerActivity.class);
						startActivity(intent);
						GlobalPlayActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});

			}
		}
		// The other views are looked up on every resume; setOnClickListener replaces any earlier
		// listener, so repeated resumes do not stack handlers.
		playerInfoTitle = (TextView) findViewById(R.id.playerInfoTitle);
		playerInfoTime = (TextView) findViewById(R.id.playerInfoTime);
		player_pre = (ImageView) findViewById(R.id.player_pre);
		player_play = (ImageView) findViewById(R.id.player_play);
		player_next = (ImageView) findViewById(R.id.player_next);

		RelativeLayout player = (RelativeLayout) findViewById(R.id.player);

		if (player != null)
		{
			// With a live player and tracks, the bar is made visible and shows the collection name
			// and track name for the current index.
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
				// Without a live player, the playlist is rebuilt from the database on each resume,
				// replacing whatever PlayerService.playList held; an empty result hides the bar.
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
						// The last record in state "0" becomes current, because later matches
						// overwrite earlier ones; if none match, the earlier index is kept.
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

					// Clamped at 0 here and at size() - 1 on next, so the index stays inside the
					// playlist.
					if (PlayerService.CURRENTINDEX > 0)
					{
						PlayerService.CURRENTINDEX--;
					}
					// Only a playing player is restarted at the new index; when paused, only the
					// title moves.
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
			// Set again on each resume, so the icon matches any playback change made while the
			// activity was in the background.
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
						// Play with no player yet starts the service with resume flag 1; previous
						// and next pass 0.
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

					// With four tracks, pressing next at index 3 leaves the index at 3.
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
		// super.onResume is called last, after all the bar wiring is done.
		super.onResume();
	}

	/**
	 * Same command as GlobalFragment.startMedia, built with this activity as the Context.
	 */
	private void startMedia(int currentIndex, int resumeflag)
	{

		// 播放
		Intent intent = new Intent();
		intent.putExtra("MSG", 0);
		intent.setClass(GlobalPlayActivity.this, PlayerService.class);
		intent.putExtra("CURRENTINDEX", currentIndex);
		intent.putExtra("RESUMEFLAG", resumeflag);
		PlayerService.hasPauseByUser = false;
		startService(intent);

	}

	TimerTask mTimerTask = new TimerTask()
	{

		@Override
		public void run()
		{
			// Posts only while playing, because progressHandler dereferences mMediaPlayer directly.
			if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying())
			{
				progressHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Bound to the looper of the thread that creates the activity, so view updates run there while
	 * the timer thread only posts messages.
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
