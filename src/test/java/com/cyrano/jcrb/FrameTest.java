/*
 * Drives the app's screens end to end under Robolectric against AppTest's StubServer. Each test
 * builds an activity, clicks views and then waits with AppTest's helpers for a toast, a text, a
 * list count or a started intent. It then checks the "userinfo" preferences, the local database
 * through Dao or CacheService, or the rows and actions the server recorded. Private helpers reach
 * private fields by reflection: pick clicks a row of a tab-bar popup, centre waits for the
 * fragment shown inside the tab host, and drain waits on an adapter's executor.
 */
package com.cyrano.jcrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrano.jcrb.adapter.BookShelfAdapter;
import com.cyrano.jcrb.adapter.ChannelListAdapter;
import com.cyrano.jcrb.adapter.GridAdapter;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.BookShelf;
import com.cyrano.jcrb.listen.PlayerActivity;
import com.cyrano.jcrb.listen.PlayerService;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.magazine.MagazineBookCoverActivity;
import com.cyrano.jcrb.magazine.MagazineChannelFragment;
import com.cyrano.jcrb.magazine.MagazineFrontPageFragment;
import com.cyrano.jcrb.magazine.RegistActivity;
import com.cyrano.jcrb.magazine.RegistTextActivity;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.Category;
import com.cyrano.jcrb.model.DownloadMagazine;
import com.cyrano.jcrb.newspaper.NewsBookCoverActivity;
import com.cyrano.jcrb.newspaper.NewsFrontPageFragment;
import com.cyrano.jcrb.novel.NovelCoverActivity;
import com.cyrano.jcrb.ui.fragment.AccountActivity;
import com.cyrano.jcrb.ui.fragment.ActiviteZyCardActivity;
import com.cyrano.jcrb.ui.fragment.BookShelfFragment;
import com.cyrano.jcrb.ui.fragment.BookShelfFragmentNovel;
import com.cyrano.jcrb.ui.fragment.FrontPageFragment;
import com.cyrano.jcrb.ui.fragment.ResetPasswordActivity;
import com.cyrano.jcrb.ui.fragment.ResetPhoneActivity;
import com.cyrano.jcrb.ui.fragment.SettingActivity;
import com.cyrano.jcrb.ui.fragment.YuQingFragment;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.zgzyyb.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** F3-F11: the home frame, the personal panel, account, register, search and the shelves, from the app's start. */
public class FrameTest extends AppTest {

	/**
	 * Runs both before and after every test because these statics outlive any activity, so no test
	 * starts with the section, player or play list that the previous test left.
	 */
	@Before
	@After
	public void resetStatics() {
		Constants.currentApp = 0;
		PlayerService.mMediaPlayer = null;
		PlayerService.playList.clear();
		PlayerService.CURRENTINDEX = 0;
	}

	@Test
	public void f3TabBarSwitchesSectionShelfOpinionAndPanelAndBackAsksToExit() throws Exception {
		JcrbActivity home = home();
		// Clicking the tab opens its popup. Picking row 1 of indexQA is what brings in the
		// magazine front page and sets Constants.currentApp to 1.
		home.findViewById(R.id.tabIndex).performClick();
		pick(home, "indexQA", 1);
		centre(home, MagazineFrontPageFragment.class);
		assertEquals("杂志", text(home, R.id.tabIndexTextView));
		assertEquals(1, Constants.currentApp);
		home.findViewById(R.id.tabBookshelf).performClick();
		// Row 3 of the bookQA popup selects the novel shelf. f11 uses rows 1 and 2 for the
		// magazine and audio shelves.
		pick(home, "bookQA", 3);
		centre(home, BookShelfFragmentNovel.class);
		assertTrue(home.findViewById(R.id.tabBookshelf).isSelected());
		home.findViewById(R.id.tabYunQing).performClick();
		centre(home, YuQingFragment.class);
		home.findViewById(R.id.tabPersonal).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.right_frame).getVisibility());
		// On the home screen, back is expected to raise a confirmation dialog with that title
		// rather than finish the activity.
		home.onBackPressed();
		assertEquals("确认退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void f4SideMenuPickOpensThatChannel() throws Exception {
		JcrbActivity home = home();
		home.findViewById(R.id.tabIndex).performClick();
		pick(home, "indexQA", 1);
		View front = centre(home, MagazineFrontPageFragment.class).getView();
		// The list must have its 5 rows before the menu opens, so that the channel data has
		// arrived from the server.
		waitCount((ListView) front.findViewById(R.id.listview), 5);
		front.findViewById(R.id.showMenu).performClick();
		View left = home.findViewById(R.id.left_frame);
		assertEquals(View.VISIBLE, left.getVisibility());
		ListView menu = (ListView) left.findViewById(R.id.listview);
		waitCount(menu, 5);
		// Position 3 is the fourth channel. Picking it hides the left panel at once, and then the
		// centre switches to that channel's fragment.
		menu.performItemClick(null, 3, 3);
		assertEquals(View.INVISIBLE, left.getVisibility());
		waitText(centre(home, MagazineChannelFragment.class).getView(), R.id.channel_name, "健康");
	}

	@Test
	public void f5HomeShowsTheIssueItsPagesAndArticlesAndTheMonthPickerOpensTheNewspaper() throws Exception {
		JcrbActivity home = home();
		View front = centre(home, FrontPageFragment.class).getView();
		waitText(front, R.id.book_name_view, "示例报第1014期");
		// firstPage waits until the pager has a page. Clicking its image starts the page reader
		// with the issue id and the page number as string extras.
		firstPage(front).findViewById(R.id.image_frontpage).performClick();
		Intent page = started(home);
		assertEquals(NewsBookCoverActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1014", page.getStringExtra("item_id"));
		assertEquals("1", page.getStringExtra("page_number"));
		front.findViewById(R.id.articleText).performClick();
		waitCount((ListView) front.findViewById(R.id.listartcileview), 6);
		front.findViewById(R.id.gotoPass).performClick();
		// gotoPass shows a DatePickerDialog. DatePicker months are zero-based, and confirming the
		// chosen date switches the centre to the newspaper front page.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2013, 6, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		centre(home, NewsFrontPageFragment.class);
		assertEquals("报纸", text(home, R.id.tabIndexTextView));
	}

	@Test
	public void f5DownloadIsRefusedWithoutActivationAndKeepsTheIssueWhenActivated() throws Exception {
		JcrbActivity home = home();
		View front = centre(home, FrontPageFragment.class).getView();
		// Waiting for the first page makes sure the issue has loaded before download is clicked.
		firstPage(front);
		TextView download = (TextView) front.findViewById(R.id.downloadnews);
		download.performClick();
		waitToast("激活才能下载报纸");
		// The first click is refused because "hasactivite" is unset. Setting it in the userinfo
		// preferences lets the second click store the issue in the cache.
		prefs().edit().putBoolean("hasactivite", true).commit();
		download.performClick();
		waitText(front, R.id.downloadnews, "已下载");
		assertTrue(CacheService.getInstance(context).hasDownloadedNews("1014", "示例报第1014期"));
	}

	@Test
	public void f6MiniPlayerShowsTheStoredListMovesPlaysOpensThePlayerAndItsTimeRuns() throws Exception {
		// Seeds the stored play list with two records. The mini player is expected to title itself
		// with the second one, whose state is "0".
		new Dao(context).refreshPlayerList(Arrays.asList(record("1", "第1集", "1"), record("2", "第2集", "0")));
		JcrbActivity home = home();
		centre(home, FrontPageFragment.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.player).getVisibility());
		assertEquals("评书选段 第2集", text(home, R.id.playerInfoTitle));
		// The previous button moves to the first record. Play then starts the service with index 0
		// and RESUMEFLAG 1.
		home.findViewById(R.id.player_pre).performClick();
		assertEquals("评书选段 第1集", text(home, R.id.playerInfoTitle));
		home.findViewById(R.id.player_play).performClick();
		Intent play = shadowOf(home).getNextStartedService();
		assertEquals(0, play.getIntExtra("CURRENTINDEX", -1));
		assertEquals(1, play.getIntExtra("RESUMEFLAG", 0));
		home.findViewById(R.id.playGoImageView).performClick();
		assertEquals(PlayerActivity.class.getName(), started(home).getComponent().getClassName());
		// Registers a 65000 ms duration for the data source so that prepare succeeds; 65000 ms is
		// what the label shows as 01:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("b.mp3"), new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("b.mp3");
		player.prepare();
		player.start();
		// The home screen reads time and duration from this static player. The pattern accepts any
		// elapsed time under ten seconds, because waitFor moves the looper clock on only 50 ms a
		// turn.
		PlayerService.mMediaPlayer = player;
		final TextView time = (TextView) home.findViewById(R.id.playerInfoTime);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return time.getText().toString().matches("00:0\\d/01:05");
			}
		});
		player.pause();
	}

	@Test
	public void f7PanelShowsTheVersionRefusesTheCodeClearsChecksForUpdateAndOffersRegistering() throws Exception {
		JcrbActivity home = home();
		home.findViewById(R.id.tabPersonal).performClick();
		View panel = home.findViewById(R.id.right_frame);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The expected text keeps the two leading spaces that the panel writes before the version.
		assertEquals("  当前版本V1.0", text(panel, R.id.version_code));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.re_active).getVisibility());
		// An empty code is refused locally. The code typed next reaches the server, is rejected,
		// and leaves "hasactivite" false.
		panel.findViewById(R.id.active).performClick();
		waitToast("请输入激活码");
		EditText code = (EditText) panel.findViewById(R.id.active_input);
		code.setText("A1B2C3");
		panel.findViewById(R.id.active).performClick();
		waitToast("激活码不存在");
		assertFalse(prefs().getBoolean("hasactivite", false));
		panel.findViewById(R.id.cancle).performClick();
		assertEquals("", code.getText().toString());
		panel.findViewById(R.id.clear_cache).performClick();
		waitToast("清除成功");
		panel.findViewById(R.id.update).performClick();
		waitToast("已是最新的版本");
		// With no login stored in the preferences, this item opens registration. In f8 and f9 the
		// same item opens the account screen.
		panel.findViewById(R.id.login_menu_layout).performClick();
		assertEquals(RegistActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void f8AccountShowsTheUserChangesPasswordAndPhoneAndTheCardIsRefused() throws Exception {
		// Storing userid, the other user fields and login_flag makes the app treat the user as
		// logged in, so the panel's login item opens AccountActivity.
		prefs().edit().putString("userid", "1").putString("username", "reader").putString("email", "reader@example.com")
				.putString("pass", "123456").putBoolean("login_flag", true).commit();
		JcrbActivity home = home();
		home.findViewById(R.id.tabPersonal).performClick();
		home.findViewById(R.id.login_menu_layout).performClick();
		AccountActivity account = next(home, AccountActivity.class);
		// Waiting on blance_count shows that the account data has come back from the server. The
		// name and share count are read after it.
		waitText(account, R.id.blance_count, "13000000000");
		assertEquals("reader", text(account, R.id.username));
		assertEquals("1", text(account, R.id.share_count));
		account.findViewById(R.id.change_password_layout).performClick();
		ResetPasswordActivity password = next(account, ResetPasswordActivity.class);
		// type fills each EditText from consecutive id/text pairs.
		type(password, R.id.oldpassword_edit, "123456", R.id.newpassword_edit, "654321", R.id.repassword_edit, "654321");
		password.findViewById(R.id.changePassword).performClick();
		waitToast("修改成功");
		// A successful password change shows its toast and finishes the screen.
		assertTrue(password.isFinishing());
		account.findViewById(R.id.change_phone_layout).performClick();
		ResetPhoneActivity phone = next(account, ResetPhoneActivity.class);
		type(phone, R.id.password_edit, "654321", R.id.phone_edit, "13100000000", R.id.rePhone_edit, "13100000000");
		phone.findViewById(R.id.changePhone).performClick();
		// A successful phone change starts a new AccountActivity, which loads and shows the new
		// number. The first account screen is still used below.
		AccountActivity again = next(phone, AccountActivity.class);
		waitText(again, R.id.blance_count, "13100000000");
		account.findViewById(R.id.relative_active).performClick();
		ActiviteZyCardActivity card = next(account, ActiviteZyCardActivity.class);
		type(card, R.id.zycard_edit, "8800001", R.id.zycard_password_edit, "1234");
		card.findViewById(R.id.changePhone).performClick();
		waitToast("阅读卡号或密码错误");
		// A refused card leaves the activation screen open.
		assertFalse(card.isFinishing());
	}

	@Test
	public void f8SettingsFromTheOptionsMenuKeepTheWifiChoiceWhereDownloadsReadItAndClearTheCache() throws Exception {
		JcrbActivity home = home();
		// The options menu's settings item opens SettingActivity. Ticking the box writes WIFI_FLAG
		// into the SETTING_PREFERNAME preferences.
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		SettingActivity setting = next(home, SettingActivity.class);
		CheckBox wifi = (CheckBox) setting.findViewById(R.id.wifisetting);
		assertFalse(wifi.isChecked());
		wifi.performClick();
		assertTrue(context.getSharedPreferences("SETTING_PREFERNAME", 0).getBoolean("WIFI_FLAG", false));
		setting.findViewById(R.id.clearCach).performClick();
		waitToast("清除成功");
	}

	@Test
	public void f9RegisterLogsInAndOpensThePanelWhereTheAccountIsNowOffered() throws Exception {
		// The controller is kept so that the intent the register screen starts can be handed back
		// to this same home activity with newIntent.
		ActivityController<JcrbActivity> controller = Robolectric.buildActivity(JcrbActivity.class).setup();
		JcrbActivity home = controller.get();
		home.findViewById(R.id.tabPersonal).performClick();
		home.findViewById(R.id.login_menu_layout).performClick();
		RegistActivity regist = next(home, RegistActivity.class);
		// The agreement link opens RegistTextActivity. next only builds that screen, and the form
		// below is filled on regist, which stays in use.
		regist.findViewById(R.id.redirect_text).performClick();
		next(regist, RegistTextActivity.class);
		type(regist, R.id.username_edit, "newreader", R.id.email_edit, "new@example.com", R.id.password_edit, "secret1",
				R.id.repassword_edit, "secret1");
		regist.findViewById(R.id.regist).performClick();
		// Registering starts an intent carrying tab "account". It also stores the new user id "2"
		// locally and adds a second row to the server's users array.
		Intent back = started(regist);
		assertEquals("account", back.getStringExtra("tab"));
		assertEquals("2", prefs().getString("userid", ""));
		assertEquals("newreader", server.rows("users").get(1).getAsJsonObject().get("user_name").getAsString());
		home.findViewById(R.id.tabPersonal).performClick();
		// Delivering the intent to the home activity while its personal panel is open keeps
		// right_frame visible. The login item now leads to the account screen.
		controller.newIntent(back);
		assertEquals(View.VISIBLE, home.findViewById(R.id.right_frame).getVisibility());
		home.findViewById(R.id.login_menu_layout).performClick();
		assertEquals(AccountActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void registerRefusesAnEmptyFieldMismatchedPasswordsAndAnUncheckedAgreement() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The refusals come one per click: first the empty username, then the different repeated
		// password, and then, once the checkbox is toggled, the agreement, even though the
		// passwords still differ.
		regist.findViewById(R.id.regist).performClick();
		waitToast("请输入用户名");
		type(regist, R.id.username_edit, "newreader", R.id.email_edit, "new@example.com", R.id.password_edit, "secret1",
				R.id.repassword_edit, "secret2");
		regist.findViewById(R.id.regist).performClick();
		waitToast("重复密码错误");
		regist.findViewById(R.id.registinfo_check).performClick();
		regist.findViewById(R.id.regist).performClick();
		waitToast("您没有同意用户注册协议");
		// None of the refused attempts may have sent the register request to the server.
		assertFalse(server.acts().contains("register.user"));
	}

	@Test
	public void f10SearchAsksEachSectionSaysBlankAndNoResultAndOpensAResult() throws Exception {
		JcrbActivity home = home();
		home.findViewById(R.id.tabIndex).performClick();
		pick(home, "indexQA", 1);
		centre(home, MagazineFrontPageFragment.class).getView().findViewById(R.id.searchBtn).performClick();
		SearchActivity search = next(home, SearchActivity.class);
		View button = search.findViewById(R.id.searchBtn);
		EditText keywords = (EditText) search.findViewById(R.id.keywords);
		final GridView grid = (GridView) search.findViewById(R.id.gridView);
		// A click with empty keywords is refused locally. An unknown title reaches the server and
		// produces the no_result text with the keywords inside it.
		button.performClick();
		waitToast("您搜索内容为空");
		keywords.setText("无此刊");
		button.performClick();
		waitText(search, R.id.no_result, "未能找到关于 无此刊 的内容");
		keywords.setText("周刊");
		button.performClick();
		waitCount(grid, 1);
		grid.getChildAt(0).findViewById(R.id.imageView).performClick();
		Intent open = started(search);
		assertEquals(MagazineBookCoverActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2001", open.getStringExtra("magazineid"));
		// type is a private field of the grid adapter, read by reflection to check which kind of
		// result it is showing.
		final Field shown = grid.getAdapter().getClass().getDeclaredField("type");
		shown.setAccessible(true);
		// Each entry holds the section number for Constants.currentApp, the keywords, the server
		// action that must be recorded last, and the value that type must then hold.
		String[][] others = { { "2", "示例报", "search.newspaper.byatitle", "1" }, { "3", "评书", "get.search.audio", "9" },
				{ "4", "城市", "search.novel.bytitle", "8" } };
		for (final String[] other : others) {
			Constants.currentApp = Integer.parseInt(other[0]);
			keywords.setText(other[1]);
			button.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Requiring the last recorded action to be this section's search, along with
					// filled cells, makes sure the grid shows this request's results and not the
					// previous section's.
					List<String> acts = server.acts();
					return acts.get(acts.size() - 1).equals(other[2]) && other[3].equals(shown.get(grid.getAdapter()))
							&& grid.getCount() > 0 && grid.getChildCount() > 0;
				}
			});
		}
		// The loop ends on section 4, so the first cell is a novel and opens NovelCoverActivity.
		grid.getChildAt(0).findViewById(R.id.imageView).performClick();
		assertEquals(NovelCoverActivity.class.getName(), started(search).getComponent().getClassName());
	}

	@Test
	public void f11ShelvesShowDownloadsDeleteOnLongPressAndOpenRecentReads() throws Exception {
		prefs().edit().putString("userid", "1").putBoolean("login_flag", true).commit();
		// Two downloaded magazines are flagged in the cache with a cover URL on the server, so the
		// shelf should show 2 cells.
		CacheService.getInstance(context).refreshDownloadFlag("2001", server.url() + "/files/cover.png", "1");
		CacheService.getInstance(context).refreshDownloadFlag("2004", server.url() + "/files/cover.png", "1");
		JcrbActivity home = home();
		home.findViewById(R.id.tabBookshelf).performClick();
		pick(home, "bookQA", 1);
		View shelf = centre(home, BookShelfFragment.class).getView();
		final GridView grid = (GridView) shelf.findViewById(R.id.gridView);
		waitCount(grid, 2);
		// A long press turns on the delete buttons. The wait watches the second cell, which checks
		// that every cell switches and not only the one pressed.
		grid.getChildAt(0).findViewById(R.id.imageView).performLongClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildAt(1).findViewById(R.id.delBtn).getVisibility() == View.VISIBLE;
			}
		});
		// Deleting the first cell leaves only 2004 in the downloaded-magazine table.
		grid.getChildAt(0).findViewById(R.id.delBtn).performClick();
		waitCount(grid, 1);
		assertEquals("2004", new Dao(context).qryDownLoadedMagazine().get(0).getMagazineid());
		shelf.findViewById(R.id.RecentlyRead).performClick();
		// With no read history, the magazine shelf's recent list gives a toast. The novel shelf's
		// list below comes from the server and opens item 3001.
		waitToast("您还没有阅读过任何期刊");
		home.findViewById(R.id.tabBookshelf).performClick();
		pick(home, "bookQA", 3);
		View novels = centre(home, BookShelfFragmentNovel.class).getView();
		novels.findViewById(R.id.RecentlyRead).performClick();
		GridView read = (GridView) novels.findViewById(R.id.gridView);
		waitCount(read, 1);
		read.getChildAt(0).findViewById(R.id.imageView).performClick();
		assertEquals("3001", started(home).getStringExtra("item_id"));
	}

	@Test
	public void f11AudioShelfOptionsMenuReachesTheShelfAndClearsThePlayRecords() throws Exception {
		// One play record fills the audio shelf's record list. onPrepareOptionsMenu with that
		// shelf shown is expected to add item id 4 next to the settings item.
		new Dao(context).addPlayRecord(record("1", "第1集", "1"));
		JcrbActivity home = home();
		home.findViewById(R.id.tabBookshelf).performClick();
		pick(home, "bookQA", 2);
		View shelf = centre(home, BookShelf.class).getView();
		shelf.findViewById(R.id.playRecordBtn).performClick();
		ListView records = (ListView) shelf.findViewById(R.id.playListview);
		waitCount(records, 1);
		RoboMenu menu = new RoboMenu(home);
		home.onPrepareOptionsMenu(menu);
		assertEquals("清空播放纪录", menu.findItem(4).getTitle().toString());
		assertEquals("设置", menu.findItem(R.id.menu_settings).getTitle().toString());
		shadowOf(home).clickMenuItem(4);
		// Confirming the dialog must empty both the on-screen list and the play-record table.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitCount(records, 0);
		assertEquals(0, new Dao(context).qryPlayRecords().size());
	}

	@Test
	public void shelfTabIsReselectedBackFromThePanelAndSurvivesRecreation() throws Exception {
		ActivityController<JcrbActivity> controller = Robolectric.buildActivity(JcrbActivity.class).setup();
		final JcrbActivity home = controller.get();
		home.findViewById(R.id.tabBookshelf).performClick();
		pick(home, "bookQA", 3);
		centre(home, BookShelfFragmentNovel.class);
		home.findViewById(R.id.tabPersonal).performClick();
		// This broadcast returns from the personal panel, and the tab that was selected before,
		// the bookshelf, must be selected again.
		context.sendBroadcast(new Intent("ACTION_BACK_FROM_RIGHT"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.tabBookshelf).isSelected();
			}
		});
		// The test passes only if recreating the activity with the novel shelf shown does not
		// throw.
		controller.recreate();
	}

	@Test
	public void noIssueLeavesHomeAsItIsAndAnUnreadableReadLogLeavesTheNovelShelfEmpty() throws Exception {
		prefs().edit().putString("userid", "1").putBoolean("login_flag", true).commit();
		// With no newspaper issues, home must still start. Putting an object under novel 3001's
		// image leaves the recent-read shelf empty with its toast.
		server.rows("np_issues").asList().clear();
		row("novels", "item_id", "3001").add("image", new JsonObject());
		JcrbActivity home = home();
		home.findViewById(R.id.tabBookshelf).performClick();
		pick(home, "bookQA", 3);
		View shelf = centre(home, BookShelfFragmentNovel.class).getView();
		shelf.findViewById(R.id.RecentlyRead).performClick();
		waitToast("您还没有阅读过任何小说");
		assertEquals(0, ((GridView) shelf.findViewById(R.id.gridView)).getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void coversKeepOffRecycledCellsUndecodableOnesAreSkippedAndAMagazineWithoutImageOpens() throws Exception {
		// A plain Activity is enough as a context for the adapters under test.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String[] covers = { server.url().replace("127.0.0.1", "localhost") + "/files/cover.png",
				server.url() + "/files/cover.png", server.url() + "/files/audio.mp3" };
		List<DownloadMagazine> downloads = new ArrayList<DownloadMagazine>();
		List<Magazine> magazines = new ArrayList<Magazine>();
		for (String cover : covers) {
			downloads.add(new DownloadMagazine());
			downloads.get(downloads.size() - 1).setImage(cover);
			magazines.add(new Magazine());
			magazines.get(magazines.size() - 1).setImage(cover);
		}
		BookShelfAdapter shelf = new BookShelfAdapter(screen);
		shelf.refreshData(downloads, "2");
		rebound(shelf);
		rebound(new GridAdapter(screen, magazines, "magazine"));
		// A magazine whose image is null must still open its cover screen when its cell is
		// clicked.
		magazines.get(0).setImage(null);
		new GridAdapter(screen, magazines, "magazine").getView(0, null, null).findViewById(R.id.imageView).performClick();
		assertEquals(MagazineBookCoverActivity.class.getName(), started(screen).getComponent().getClassName());
	}

	/** One cover a page: the novel and audio rows keep the right arrow while pages remain; the newspaper row shows its issue's month. */
	@Test
	@Config(qualifiers = "w100dp")
	public void frontPageRowsKeepTheirRightArrowAndTheNewspaperRowItsIssuesMonth() throws Exception {
		// Marking audio items of 4002 as recommended gives the audio row content. The year and
		// month given to the first issue are what the newspaper row's title must show.
		row("audios", "belongTo_id", "4002").addProperty("recommend", "1");
		JsonObject issue = server.rows("np_issues").get(0).getAsJsonObject();
		issue.addProperty("item_year", "2013");
		issue.addProperty("item_month", "08");
		ChannelListAdapter rows = new ChannelListAdapter(null, Robolectric.buildActivity(Activity.class).setup().get());
		// The ids -4, -3 and -2 select the book, audio and newspaper rows of the adapter.
		rows.refreshList(Arrays.asList(new Category("图书", "-4", "", 0), new Category("听书", "-3", "", 0),
				new Category("报纸", "-2", "", 0)));
		// At w100dp each page holds one cover. After the pager has an adapter, one click on the
		// right arrow still leaves it visible because more pages remain.
		for (int i = 0; i < 2; i++) {
			final View row = rows.getView(i, null, null);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ((ViewPager) row.findViewById(R.id.viewPager)).getAdapter() != null;
				}
			});
			row.findViewById(R.id.rightArrow).performClick();
			assertEquals(View.VISIBLE, row.findViewById(R.id.rightArrow).getVisibility());
		}
		waitText(rows.getView(2, null, null), R.id.channelName, "报纸 2013-08");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUndecodablePageImageLeavesTheHomePageBlank() throws Exception {
		// Every page image points at the audio file. The test passes if draining the pager
		// adapter's downloads throws nothing.
		for (JsonElement page : server.rows("np_pages")) {
			page.getAsJsonObject().addProperty("image", "/files/audio.mp3");
		}
		Fragment front = centre(home(), FrontPageFragment.class);
		firstPage(front.getView());
		Field f = FrontPageFragment.class.getDeclaredField("mPagerAdapter");
		f.setAccessible(true);
		drain(f.get(front));
	}

	/**
	 * Shows the second item (its cover then kept in memory), binds a new cell to the first and at
	 * once to the second, then shows the third, whose cover does not decode.
	 */
	private static void rebound(BaseAdapter adapter) throws Exception {
		// Showing item 1 first and draining puts its cover into memory.
		adapter.getView(1, null, null);
		drain(adapter);
		View cell = adapter.getView(0, null, null);
		// Rebinding the cell to item 1 while item 0's download may still be running: once that
		// download is drained, the cell must still hold the same drawable as before.
		adapter.getView(1, cell, null);
		ImageView image = (ImageView) cell.findViewById(R.id.imageView);
		Drawable shown = image.getDrawable();
		drain(adapter);
		assertSame(shown, image.getDrawable());
		// Item 2's cover is not an image. Draining checks that its failure does not throw.
		adapter.getView(2, null, null);
		drain(adapter);
	}

	/** Waits for the adapter's cover downloads, then runs what they posted. */
	private static void drain(Object adapter) throws Exception {
		// executorService is the adapter's private download executor.
		Field f = adapter.getClass().getDeclaredField("executorService");
		f.setAccessible(true);
		((ExecutorService) f.get(adapter)).submit(new Runnable() {
			public void run() {
			}
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JcrbActivity home() {
		return Robolectric.buildActivity(JcrbActivity.class).setup().get();
	}

	private SharedPreferences prefs() {
		// The app keeps login, user and activation values in these preferences. Mode 0 is private
		// mode.
		return context.getSharedPreferences("userinfo", 0);
	}

	private static PlayRecord record(String id, String name, String state) {
		PlayRecord r = new PlayRecord();
		r.setId(id);
		r.setBelongsTo_id("4001");
		r.setBelongsTo_name("评书选段");
		r.setName(name);
		// The query string makes each record's URL unique while all of them still point at the
		// same file.
		r.setUrl("/files/audio.mp3?" + id);
		r.setCurrentTime("0");
		r.setState(state);
		return r;
	}

	/** Picks a row of the tab bar's popup (QuickActionView field of MainTabFragment). */
	private static void pick(JcrbActivity home, String popup, int row) throws Exception {
		// The popup field is read by its name from the tab fragment. Its content holds the grid
		// R.id.tracks, whose item click picks a row.
		Field f = tabs(home).getClass().getDeclaredField(popup);
		f.setAccessible(true);
		((GridView) ((PopupWindow) f.get(tabs(home))).getContentView().findViewById(R.id.tracks)).performItemClick(null, row, row);
	}

	private static Fragment tabs(JcrbActivity home) {
		// The tab host fragment sits in center_frame, and the sections are child fragments inside
		// its R.id.container.
		return home.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	/** Waits for the centre to show a fragment of the type, with its view. */
	private static Fragment centre(final JcrbActivity home, final Class<?> type) throws Exception {
		final Fragment[] now = new Fragment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				now[0] = tabs(home).getChildFragmentManager().findFragmentById(R.id.container);
				// Requiring the fragment to have a view and to be home.currentFragment makes sure
				// the switch has finished, not just been queued.
				return type.isInstance(now[0]) && now[0].getView() != null && home.currentFragment == now[0];
			}
		});
		return now[0];
	}





	private static void type(Activity screen, Object... idAndText) {
		// The arguments are taken as id/text pairs; an odd count makes the last id index past the
		// end of the array.
		for (int k = 0; k < idAndText.length; k += 2) {
			((EditText) screen.findViewById((Integer) idAndText[k])).setText((String) idAndText[k + 1]);
		}
	}


	/** The first page the home page's image pager shows. */
	private static View firstPage(View front) throws Exception {
		// gridpicview is the home page's image pager, and it fills only after the issue's pages
		// have loaded.
		final ViewGroup pager = (ViewGroup) front.findViewById(R.id.gridpicview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() > 0;
			}
		});
		return pager.getChildAt(0);
	}
}
