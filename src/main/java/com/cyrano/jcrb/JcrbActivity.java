package com.cyrano.jcrb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.cyrano.jcrb.listen.PlayerService;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.jcrb.ui.fragment.GlobalPlayActivity;
import com.cyrano.jcrb.ui.fragment.MainTabFragment;
import com.cyrano.jcrb.ui.fragment.MenuFragment;
import com.cyrano.jcrb.ui.fragment.PersonalFragment;
import com.cyrano.jcrb.ui.fragment.SettingActivity;
import com.cyrano.jcrb.widget.slidemenu.SlidingMenu;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 首页
 * 
 */
public class JcrbActivity extends GlobalPlayActivity implements PersonalFragment.OnArticleSelectedListener{
	// 中间显示的fragment, MainTabFragment切换时设置
	public GlobalFragment currentFragment;

	private PersonalFragment rightFragment;
	private MenuFragment leftFragment;
	private SlidingMenu mSlidingMenu;
	private MainTabFragment mainTabFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jcrb);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame,
				null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame,
				null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		// All three frames are filled in one transaction. The sliding menu views must be inflated
		// first so that the frame ids exist.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		leftFragment = new MenuFragment();
		t.replace(R.id.left_frame, leftFragment);
		rightFragment = new PersonalFragment();
		t.replace(R.id.right_frame, rightFragment);
		mainTabFragment = new MainTabFragment();
		t.replace(R.id.center_frame,mainTabFragment);
        t.commit();
		
	}

	/**
	 * When the activity receives a new intent, only the center tab is rebuilt with a fresh
	 * MainTabFragment. The left and right fragments are kept. The extra "tab"="account" (after
	 * registering) opens the personal panel if it is not open.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mainTabFragment = new MainTabFragment();
		t.replace(R.id.center_frame,mainTabFragment);
        t.commit();
		if ("account".equals(intent.getStringExtra("tab")) && findViewById(R.id.right_frame).getVisibility() != View.VISIBLE) {
			showRight();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_jcrb, menu);
		return true;
	}

	/**
	 * The shown fragment adds its own items (the audio shelf's download and record items).
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.activity_jcrb, menu);
		if (currentFragment != null) {
			currentFragment.populateMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// 长按菜单交给fragment(书架)处理
		if (featureId == Window.FEATURE_CONTEXT_MENU) {
			return super.onMenuItemSelected(featureId, item);
		}
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (currentFragment != null) {
			currentFragment.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	/**
	 * A null list keeps the left menu's current data but still opens the menu.
	 */
	public void showLeft(List<com.cyrano.jcrb.model.Menu> categoryList){
		if(categoryList!=null){
			leftFragment.refreshData(categoryList);
		}
		mSlidingMenu.showLeftView();
	}
	public void showRight(){
		mSlidingMenu.showRightView();
	}
	
	/**
	 * super is never called: the shown fragment handles back (the sections ask to confirm exit),
	 * otherwise this asks for confirmation instead of closing the activity.
	 */
	@Override
	public void onBackPressed() {
			if (currentFragment != null) {
				currentFragment.onBackPressed();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认退出?");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// 回到桌面
					Intent exit = new Intent(Intent.ACTION_MAIN);
					exit.addCategory(Intent.CATEGORY_HOME);
					exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(exit);
					
					Intent intent  = new Intent();
					intent.setClass(JcrbActivity.this, PlayerService.class);
					stopService(intent);
					PlayerService.mMediaPlayer=null;
					System.exit(0);
				}
			});
		
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					builder.create().cancel();
				}
			});
			
			builder.create().show();
	}

	/**
	 * This does the same center reset as onNewIntent.
	 */
	@Override
	public void onArticleSelected() {
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mainTabFragment = new MainTabFragment();
		t.replace(R.id.center_frame,mainTabFragment);
        t.commit();
	}

	
}
