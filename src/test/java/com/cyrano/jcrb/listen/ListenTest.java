/*
 * Robolectric tests for the audio books against the fake server inherited from AppTest: the front
 * page and channel fragments, the book page with its catalogue and comments, the player with
 * PlayerService, the shelf and catalogue adapters, and queued downloads. The tests share static
 * state in Constants and PlayerService, so resetListen clears it before each test and stopPlayer
 * halts playback after it. Most steps act through views and then poll with waitFor, because server
 * answers, image loads and downloads finish on other threads or later looper tasks. The section
 * and shown helpers reach fragments nested inside the home activity's frames, and views finds
 * views by id anywhere in a tree.
 */
package com.cyrano.jcrb.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrano.jcrb.AppTest;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.adapter.CatalogAdapter;
import com.cyrano.jcrb.listen.adapter.StorytellingDownloadAdapter;
import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.listen.widget.ListenShelfGridView;
import com.cyrano.jcrb.net.Downloader;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.zgzyyb.R;
import com.google.gson.JsonObject;

/** L1-L5: the audio books, from the front page to the player and the downloads. */
public class ListenTest extends AppTest {

	@Before
	public void resetListen() {
		// The fields are static, so values left by an earlier test in the same run would otherwise
		// change this test's playing or downloading.
		Constants.currentApp = 0;
		Constants.PLAY_MODE = 0;
		Constants.downloader = null;
		Constants.DOWNLOAD_STATE = 0;
		Constants.CURRENTDOWNLOADURL = "";
		PlayerService.playList.clear();
		PlayerService.CURRENTINDEX = 0;
		PlayerService.hasPauseByUser = false;
	}

	/** Stops the player first, so that the mini bars' timers post no more progress, then drops it. */
	@After
	public void stopPlayer() throws Exception {
		PlayerService.pausePlay();
		// The short sleep and idle run progress tasks that were already posted, while the media
		// player is still set.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		PlayerService.mMediaPlayer = null;
	}

	@Test
	public void l1FrontPageRowsOpenABook() throws Exception {
		JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		// Opens the listen front page, which is the third item of the index tab's popup.
		final View page = section(home, R.id.tabIndex, 2, ListenFrontPageFragment.class).getView();
		// Cover images appear only after the server answers, so the test waits for the first one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return views(page, R.id.image).size() > 0;
			}
		});
		// The front page list has three rows.
		assertEquals(3, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("评书", ((TextView) views(page, R.id.channelName).get(0)).getText().toString());
		// Clicking the first row's first image must open that book's page.
		views(page, R.id.image).get(0).performClick();
		StorytellingDispActivity book = next(home, StorytellingDispActivity.class);
		assertEquals("评书选段", text(book, R.id.belongsToName));
	}

	@Test
	public void l2MenuOpensACategoryChannel() throws Exception {
		final JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		final ListenFrontPageFragment front = section(home, R.id.tabIndex, 2, ListenFrontPageFragment.class);
		// The test waits until all three rows exist before opening the menu; otherwise the menu
		// may not be filled yet.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) front.getView().findViewById(R.id.listview)).getAdapter().getCount() == 3;
			}
		});
		front.getView().findViewById(R.id.showMenu).performClick();
		ListView menu = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.left_frame).getView().findViewById(R.id.listview);
		assertEquals(3, menu.getAdapter().getCount());
		// Picks the first category in the left menu; no row view is needed for the click.
		menu.performItemClick(null, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits both for the fragment to be swapped and for its two images from the
				// server.
				return shown(home) instanceof ListenChannelFragment && views(shown(home).getView(), R.id.imageView).size() == 2;
			}
		});
		assertEquals("评书", text(home, R.id.channel_name));
		// The second image opens a different book than the front page's first one.
		views(shown(home).getView(), R.id.imageView).get(1).performClick();
		assertEquals("古城传说", text(next(home, StorytellingDispActivity.class), R.id.belongsToName));
	}

	@Test
	public void l3BookShowsIntroductionCatalogueAndComments() throws Exception {
		final StorytellingDispActivity book = openBook("4001", "评书选段");
		// Waiting for the episode count makes sure the book's details have loaded before the other
		// fields are checked.
		waitText(book, R.id.thumbNum, "集数: 51");
		assertEquals("8分", text(book, R.id.ratingScore));
		assertEquals("评论: 1", text(book, R.id.commentCount));
		assertEquals("播讲: 主播甲", text(book, R.id.broadcaster));
		assertEquals("评书选段的简介。", text(book, R.id.remark));
		// With no user id stored, the favourite click does not reach the server, and the download
		// click only shows the activation toast.
		click(book, R.id.favorite);
		click(book, R.id.downloadAll);
		assertEquals("激活才能下载", ShadowToast.getTextOfLatestToast());
		// commit writes synchronously, so the next click already sees the user.
		context.getSharedPreferences("userinfo", 0).edit().putString("userid", "1").putString("username", "reader").commit();
		click(book, R.id.favorite);
		waitToast("操作成功");
		assertEquals(2, server.rows("favorites").size());
		assertEquals("4001", server.rows("favorites").get(0).getAsJsonObject().get("item_id").getAsString());
		click(book, R.id.share);
		// Sharing starts an ACTION_VIEW intent instead of another activity of the app.
		assertEquals(Intent.ACTION_VIEW, shadowOf(book).getNextStartedActivity().getAction());

		ListView catalog = openCatalog(book);
		// The catalogue shows 50 episodes a page: the 51 episodes give page one 1 to 50 and page
		// two only 51.
		assertEquals("下载[1集-50集]", text(book, R.id.downloadCurrentPage));
		assertEquals(50, catalog.getAdapter().getCount());
		click(book, R.id.page_next);
		assertEquals("下载[51集-51集]", text(book, R.id.downloadCurrentPage));
		click(book, R.id.page_pre);
		// Position 3 is a locked episode: without activation, the click gives a toast and starts
		// no activity.
		catalog.performItemClick(null, 3, 0);
		assertEquals("激活才能收听该听书", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(book).getNextStartedActivity());

		((ViewPager) book.findViewById(R.id.viewPager)).setCurrentItem(2);
		// The comments are on page index 2 of the pager and load asynchronously.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return views(book.getWindow().getDecorView(), R.id.content).size() > 0;
			}
		});
		assertEquals("讲得很好。", text(book, R.id.content));
		assertEquals(2, server.rows("shares").size());
	}

	@Test
	public void l4PlayerPlaysRefusesLockedAndKeepsProgress() throws Exception {
		List<Thread> stale = savers();
		// Registers episode ids 8001 to 8051, that is 51 audio urls, each 30000 ms long with a 100
		// ms preparation delay.
		for (int id = 8001; id <= 8051; id++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/files/audio.mp3?id=" + id), new ShadowMediaPlayer.MediaInfo(30000, 100));
		StorytellingDispActivity book = openBook("4001", "评书选段");
		openCatalog(book).performItemClick(null, 0, 0);
		final PlayerActivity player = next(book, PlayerActivity.class);
		// The service is built by hand from the intent the activity sent, with start id 1.
		PlayerService service = Robolectric.buildService(PlayerService.class, startedService(player)).create().startCommand(0, 1).get();
		waitPlaying(player, 0);
		assertEquals(51, player.storytelling.size());
		assertEquals("01/51", text(player, R.id.playerInfo));
		final Dao dao = new Dao(context);
		// The play record is written in the background, so the test polls the database for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.qryPlayRecords().size() > 0;
			}
		});
		PlayRecord record = dao.qryPlayRecords().get(0);
		// The record keeps the episode's index in the list, so the first episode is stored as 0.
		assertEquals("0", record.getCurrentNum());
		assertEquals(player.storytelling.get(0).getUrl(), record.getUrl());
		assertEquals("4001", record.getBelongsTo_id());
		assertEquals("4001", dao.getPlayerList().get(0).getBelongsTo_id());

		// The mode cycles through three values: two clicks give 2, and a third wraps back to 0.
		click(player, R.id.player_mode);
		click(player, R.id.player_mode);
		assertEquals(2, Constants.PLAY_MODE);
		click(player, R.id.player_mode);
		assertEquals(0, Constants.PLAY_MODE);
		SeekBar bar = (SeekBar) player.findViewById(R.id.skbProgress);
		long t = SystemClock.uptimeMillis();
		// A tap two pixels from the bar's right end seeks near the end, past 25000 of the 30000
		// ms, so the episode ends and play moves on to index 1.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, bar.getHeight() / 2, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() - 2, bar.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PlayerService.mMediaPlayer.getCurrentPosition() > 25000);
		waitPlaying(player, 1);
		// The play button pauses when the player is playing.
		click(player, R.id.player_play);
		assertTrue(!PlayerService.mMediaPlayer.isPlaying());
		click(player, R.id.player_next);
		// The next click sends a new intent, which must be delivered by hand with start id 2.
		service.onStartCommand(startedService(player), 0, 2);
		waitPlaying(player, 2);
		// The episode after index 2 is locked: the click only shows a toast and the index stays 2.
		click(player, R.id.player_next);
		assertEquals("您没有权限收听下一条听书", ShadowToast.getTextOfLatestToast());
		assertEquals(2, player.CURRENTINDEX);
		click(player, R.id.player_pre);
		assertEquals(1, player.CURRENTINDEX);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Starting from volume 5, one click of the sound button must give 6.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		click(player, R.id.player_sound);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// After more than a second, exactly one saver thread started during this test may still
		// exist; threads left from earlier tests are taken out first.
		Thread.sleep(1100);
		List<Thread> savers = savers();
		savers.removeAll(stale);
		assertEquals(1, savers.size());
	}

	@Test
	public void l4PlayerOpensEmptyOrMalformedLists() throws Exception {
		// A non-numeric read_flag makes the first episode row malformed.
		server.rows("episodes").get(0).getAsJsonObject().addProperty("read_flag", "x");
		// Neither the downloaded list (empty in this test) nor the catalogue answer yields any
		// episode, so the player must stay empty and start no service.
		for (String from : new String[] { "downloaded", "source_catalog" }) {
			Intent intent = new Intent(context, PlayerActivity.class).putExtra("from", from).putExtra("belongsTo_id", "4001");
			PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
			waitClosed();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, player.storytelling.size());
			assertNull(shadowOf(player).getNextStartedService());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void l1FrontPageSurvivesBadAnswers() throws Exception {
		// Replacing a name string with a JSON object makes the category answer malformed, so the
		// list must stay empty once the loading dialog closes.
		server.rows("audio_classes").get(0).getAsJsonObject().add("name", new JsonObject());
		View page = section(Robolectric.buildActivity(JcrbActivity.class).setup().get(), R.id.tabIndex, 2, ListenFrontPageFragment.class).getView();
		waitClosed();
		assertEquals(0, ((ListView) page.findViewById(R.id.listview)).getCount());
		// The server is reset to its rows before the second case.
		server.reset();
		server.rows("audios").get(0).getAsJsonObject().addProperty("read_flag", "x");
		// One audio has a bad read_flag and another an image url that points at audio, not a
		// picture.
		server.rows("audios").get(1).getAsJsonObject().addProperty("image", "/files/audio.mp3");
		final View again = section(Robolectric.buildActivity(JcrbActivity.class).setup().get(), R.id.tabIndex, 2, ListenFrontPageFragment.class).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return views(again, R.id.image).size() == 1;
			}
		});
		// Lets the failed image load finish; the list must still show its three rows.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ListView) again.findViewById(R.id.listview)).getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void l5ShelfAndCatalogueRowsKeepTheirState() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new ListenShelfGridView(a, null);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Attaches, draws and detaches the same grid twice, so drawing must work after it has been
		// detached and attached again.
		for (int i = 0; i < 2; i++) {
			a.setContentView(grid);
			shadowOf(Looper.getMainLooper()).idle();
			grid.draw(canvas);
			a.setContentView(new View(a));
		}
		List<DownloadInfo> items = new ArrayList<DownloadInfo>();
		// The images are audio data, a path with a dot segment, and no url at all.
		for (String image : new String[] { "/files/audio.mp3", "/files/./cover.png", null }) {
			Storytelling s = new Storytelling();
			s.setImage(image == null ? null : server.url() + image);
			items.add(new DownloadInfo(0, 0, 0, s));
		}
		StorytellingDownloadAdapter shelf = new StorytellingDownloadAdapter(a, items);
		shelf.getView(0, null, grid);
		View cell = shelf.getView(1, null, grid);
		Drawable placeholder = ((ImageView) cell.findViewById(R.id.image)).getDrawable();
		// The cell from position 1 is reused for position 2, whose image is null; the late load
		// for position 1 must not replace the placeholder.
		shelf.getView(2, cell, grid);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(placeholder, ((ImageView) cell.findViewById(R.id.image)).getDrawable());

		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		context.getSharedPreferences("SETTING_PREFERNAME", 0).edit().putBoolean("WIFI_FLAG", true).commit();
		// A downloader is already set, with state 2.
		Constants.downloader = new Downloader(new Storytelling(), a, null);
		Constants.DOWNLOAD_STATE = 2;
		new CatalogAdapter(a, Arrays.asList(new Storytelling())).getView(0, null, grid).findViewById(R.id.downloadIcon).performClick();
		// Declining the dialog leaves the download state unchanged at 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, Constants.DOWNLOAD_STATE);
	}

	@Test
	public void l5DownloadsPausedResumedAndListed() throws Exception {
		final Dao dao = new Dao(context);
		StorytellingDispActivity book = openBook("4001", "评书选段");
		waitText(book, R.id.thumbNum, "集数: 51");
		ListView catalog = openCatalog(book);
		// Without activation, the download icon only shows a toast.
		catalog.getChildAt(0).findViewById(R.id.downloadIcon).performClick();
		assertEquals("您还没有激活不能下载", ShadowToast.getTextOfLatestToast());
		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		catalog.getChildAt(0).findViewById(R.id.downloadIcon).performClick();
		waitToast("第1集已经下载完毕");

		final JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		// Opens the bookshelf, the third item of the bookshelf tab's popup.
		final View shelf = section(home, R.id.tabBookshelf, 2, BookShelf.class).getView();
		// Queues the first catalogue page for download; its first episode is already downloaded.
		click(book, R.id.downloadCurrentPage);
		// Each next download starts from a task on the main looper: run it a task at a time until three episodes are
		// done, then, the looper held, wait for the fourth's downloader to read its record. The rest stay queued on
		// any machine, and deleting a row races with no download.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		for (boolean threeDone; !(threeDone = dao.qryDownLoadedStorytellingItemsById("4001").size() > 2)
				|| Constants.downloader.getDownLoadInfo() == null
				|| Constants.downloader.getDownLoadInfo().getStorytelling().getUrl().equals(Constants.CURRENTDOWNLOADURL);) {
			// The loop gives up after 30 seconds. Once three episodes are done it only sleeps, so
			// no more looper tasks run.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			if (threeDone || main.isIdle()) Thread.sleep(1);
			else main.runOneTask();
		}
		// Shows the list of queued downloads.
		shelf.findViewById(R.id.downloadingBtn).performClick();
		ListView downloading = (ListView) shelf.findViewById(R.id.listView);
		downloading.setSelection(0);
		// The layout pass by hand, since the looper would start the fourth episode.
		View root = downloading.getRootView();
		root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		View row = downloading.getChildAt(0);
		// The row's text is the book name, a space and the episode name, which the check below
		// compares against.
		String name = text(row, R.id.nameAndNumRemark);
		int rows = downloading.getAdapter().getCount();
		row.performLongClick();
		// Dialog item 1 deletes the queued row, so the adapter loses exactly one row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(rows - 1, downloading.getAdapter().getCount());
		for (DownloadInfo d : dao.qryAllDownLoadingStorytellingItems())
			assertTrue(name, !name.equals(d.getStorytelling().getBelongTo_name() + " " + d.getStorytelling().getName()));
		int last = downloading.getAdapter().getCount() - 1;
		// Many rows must still be queued, which shows the looper was held while they waited.
		assertTrue(last > 10);
		// Clicking the last row lets the queue run to the end; state 3 with no downloading rows
		// means all are done.
		downloading.performItemClick(null, last, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.qryAllDownLoadingStorytellingItems().isEmpty() && Constants.DOWNLOAD_STATE == 3;
			}
		});
		List<DownloadInfo> done = dao.qryDownLoadedStorytellingItemsById("4001");
		// The page's 50 episodes less the one deleted row give 49 downloads.
		assertEquals(49, done.size());
		byte[] audio = Files.readAllBytes(Paths.get("stubs/audio.mp3"));
		// Every downloaded file must equal the stub audio byte for byte.
		for (DownloadInfo d : done) assertTrue(d.getStorytelling().getName(), Arrays.equals(audio, Files.readAllBytes(Paths.get(d.getStorytelling().getFilePath()))));

		// The downloaded tab shows one image, since all the episodes belong to a single book.
		shelf.findViewById(R.id.downloadBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return views(shelf, R.id.image).size() == 1;
			}
		});
		views(shelf, R.id.image).get(0).performClick();
		final DownLoadedActivity downloaded = next(home, DownLoadedActivity.class);
		ListView list = (ListView) downloaded.findViewById(R.id.listView);
		assertEquals(49, list.getAdapter().getCount());
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Deleting the first episode drops the list from 49 to 48 and removes its file.
		assertEquals(48, list.getAdapter().getCount());
		assertTrue(!new File(done.get(0).getStorytelling().getFilePath()).exists());
		list.performItemClick(null, 0, 0);
		PlayerActivity player = next(downloaded, PlayerActivity.class);
		assertEquals(48, player.storytelling.size());
		// With the first episode gone, the first row now plays the second episode.
		assertEquals("第2集", player.storytelling.get(player.CURRENTINDEX).getName());

		// A long click reveals the delete button, which removes the book's downloads and their
		// files.
		views(shelf, R.id.image).get(0).performLongClick();
		views(shelf, R.id.delBtn).get(0).performClick();
		assertEquals(0, dao.qryDownLoadedStorytellingItemsById("4001").size());
		assertTrue(!new File(done.get(1).getStorytelling().getFilePath()).exists());
	}

	@Test
	public void l5PartDownloadQueuedAgainIsWrittenWholeToItsNewFile() throws Exception {
		final Dao dao = new Dao(context);
		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		StorytellingDispActivity book = openBook("4001", "评书选段");
		waitText(book, R.id.thumbNum, "集数: 51");
		openCatalog(book).getChildAt(0).findViewById(R.id.downloadIcon).performClick();
		waitToast("第1集已经下载完毕");
		final String url = dao.qryDownLoadedStorytellingItemsById("4001").get(0).getStorytelling().getUrl();
		String old = dao.qryDownLoadedPathByUrl(url);
		// After updateInfos(100, url), queuing the page again must give this url a new path that
		// holds the whole stub audio.
		dao.updateInfos(100, url);
		click(book, R.id.downloadCurrentPage);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.qryAllDownLoadingStorytellingItems().isEmpty() && Constants.DOWNLOAD_STATE == 3;
			}
		});
		assertTrue(!old.equals(dao.qryDownLoadedPathByUrl(url)));
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/audio.mp3")), Files.readAllBytes(Paths.get(dao.qryDownLoadedPathByUrl(url)))));
	}

	/** Picks an item of a tab's popup menu and waits for the fragment it shows. */
	private static <T extends Fragment> T section(final JcrbActivity home, int tab, int item, final Class<T> type) throws Exception {
		// The popup is read from the application, the latest one shown, and item picks a cell of
		// its tracks grid.
		home.findViewById(tab).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) popup.getContentView().findViewById(R.id.tracks)).performItemClick(null, item, 0);
		// The fragment and its view appear after later looper tasks, so both are polled for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(shown(home)) && shown(home).getView() != null;
			}
		});
		return type.cast(shown(home));
	}

	private static Fragment shown(JcrbActivity home) {
		// The pages live in a child fragment manager inside the center frame's fragment, not in
		// the activity's own manager.
		return home.getSupportFragmentManager().findFragmentById(R.id.center_frame).getChildFragmentManager().findFragmentById(R.id.container);
	}

	/** The next intent the activity sent to the player service. */
	private static Intent startedService(final PlayerActivity player) throws Exception {
		// The one-element array lets the anonymous class hand its result out. Each poll takes the
		// next started service, so the intent is consumed.
		final Intent[] intent = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (intent[0] = shadowOf(player).getNextStartedService()) != null;
			}
		});
		return intent[0];
	}

	private static void waitPlaying(final PlayerActivity player, final int index) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The activity index, the service index, actual playback and the episode's loading
				// flag must all agree before the test goes on.
				return player.CURRENTINDEX == index && PlayerService.CURRENTINDEX == index && PlayerService.mMediaPlayer.isPlaying()
						&& !player.storytelling.get(index).isLoading();
			}
		});
	}

	private StorytellingDispActivity openBook(String id, String name) {
		Intent intent = new Intent(context, StorytellingDispActivity.class);
		intent.putExtra("belongsTo_id", id);
		intent.putExtra("belongsTo_name", name);
		return Robolectric.buildActivity(StorytellingDispActivity.class, intent).setup().get();
	}

	private ListView openCatalog(StorytellingDispActivity book) throws Exception {
		// The first menu view opens the catalogue page.
		views(book.getWindow().getDecorView(), R.id.menu).get(0).performClick();
		// The catalogue page is found as the grandparent of its download-page button, since the
		// ListView id is not unique in the window.
		View page = (View) views(book.getWindow().getDecorView(), R.id.downloadCurrentPage).get(0).getParent().getParent();
		final ListView list = (ListView) page.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Rows exist only after the episode list is loaded and laid out.
				return list.getChildCount() > 0;
			}
		});
		return list;
	}

	private static void waitClosed() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A dialog must already have been shown, since getLatestDialog is dereferenced
				// without a null check.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** The threads saving the player's progress. */
	private static List<Thread> savers() {
		List<Thread> out = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().equals(PlayerService.class.getName()) && e.getMethodName().equals("run")) out.add(t.getKey());
		return out;
	}

	private static void click(android.app.Activity a, int id) {
		// Clicks the first view with this id in tree order, wherever it sits in the window.
		views(a.getWindow().getDecorView(), id).get(0).performClick();
	}




	/** The views with this id under root, in the order of the tree. */
	private static List<View> views(View root, int id) {
		List<View> out = new ArrayList<View>();
		// The walk is depth-first, with the root checked before its children.
		if (root.getId() == id) out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
		return out;
	}
}
