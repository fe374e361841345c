/*
 * Drives the magazine screens under Robolectric, from the home page's magazine tab through the
 * cover screen, the reader and the back issues, against the `server` object inherited from
 * AppTest. Each test builds a real activity or adapter, clicks its views and then polls with the
 * inherited wait helpers until the background requests have landed. The tests read the server's
 * recorded acts and row stores to check what the app sent. Some tests replace
 * ShadowPausedAsyncTask's executor to hold or drop background tasks, which lets them choose the
 * order in which loads finish. The private helpers log in through preferences, open the magazine
 * tab, build a cover screen, fire the page's JavaScript bridge and fake a horizontal drag.
 */
package com.cyrano.jcrb.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.cyrano.jcrb.AppTest;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.adapter.ChannelListAdapter;
import com.cyrano.jcrb.magazine.adapter.GridAdapter;
import com.cyrano.jcrb.magazine.model.Category;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.magazine.widget.BookShelfGridView;
import com.cyrano.jcrb.model.Param;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.zgzyyb.R;

/** M1 to M5: magazines from the front page to the reader and the back issues. */
public class MagazineTest extends AppTest {

	/**
	 * Constants and GlobalBean hold static state that the app changes (the reader test sets
	 * STYLE_4), so each test starts from the same style, font, app index and article list instead
	 * of inheriting them from an earlier test.
	 */
	@Before
	public void resetStatics() {
		Constants.currentApp = 0;
		Constants.STYLE = Constants.STYLE_1;
		Constants.FONT = Constants.FONT_2;
		GlobalBean.articleList = null;
	}

	/** M1: rows for recommended, free and each category; a cover, 130dp tall, opens its magazine, with no read log for a guest. */
	@Test
	public void frontPageCoverOpensTheMagazine() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out and its first requests are already under way.
		JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		ListView rows = openMagazines(home);
		assertEquals("推荐", text(rows.getChildAt(0), R.id.channelName));
		assertEquals("免费", text(rows.getChildAt(1), R.id.channelName));
		ViewGroup pager = (ViewGroup) rows.getChildAt(0).findViewById(R.id.myViewPage);
		// The pager's first child is the first page of covers in the recommended row, and the cell
		// at index 1 is the cover that gets tapped.
		GridView covers = (GridView) waitChild(pager, 0);
		View image = waitChild(covers, 1).findViewById(R.id.imageView);
		// getHeight() is in pixels, so 130 equals 130dp only at density 1, which is what
		// Robolectric's default mdpi configuration gives.
		assertEquals(130, image.getHeight());
		image.performClick();
		MagazineBookCoverActivity cover = next(home, MagazineBookCoverActivity.class);
		waitText(cover, R.id.book_name_view, "文化月刊");
		// No user is logged in in this test, so opening a magazine must not send the recent-read
		// act to the server.
		assertTrue(!server.acts().contains("add.recentread.magazine"));
	}

	/** M2: a category of the side menu opens its grid under the magazine tab; a cover tapped as another loads counts the click and logs the read. */
	@Test
	public void channelFromSideMenuCountsAndLogsTheRead() throws Exception {
		// The login preferences are written before the home activity is built, so the screens
		// start as user 1 and the click below is logged against that user.
		login();
		JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		openMagazines(home);
		home.findViewById(R.id.container).findViewById(R.id.showMenu).performClick();
		ListView menu = (ListView) home.findViewById(R.id.left_frame).findViewById(R.id.listview);
		menu.performItemClick(null, 2, 0);
		waitText(home, R.id.channel_name, "时政");
		GridView grid = (GridView) home.findViewById(R.id.container).findViewById(R.id.gridView);
		waitCount(grid, 2);
		assertEquals("杂志", text(home.getWindow().getDecorView(), R.id.tabIndexTextView));
		// From here on, every AsyncTask execution is dropped without running. The load for the
		// second category therefore never completes, and the grid still shows the first category's
		// covers when it is tapped below.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
			}
		});
		menu.performItemClick(null, 3, 0);
		waitText(home, R.id.channel_name, "健康");
		// Passing null removes the override, so the click-count and read-log tasks started by the
		// tap below run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Item 1 of the grid still belongs to the first category's list, which is why the started
		// cover screen receives magazine 2010.
		grid.performItemClick(null, 1, 0);
		assertEquals("2010", next(home, MagazineBookCoverActivity.class).getIntent().getStringExtra("magazineid"));
		// The counting and logging requests run in the background after the cover screen starts,
		// so the test polls the server's rows until the click count and the read log reach the
		// expected values.
		waitField("magazines", "magitemid", "2010", "click_count", "11");
		waitField("readlogs", "item_id", "2010", "user_id", "1");
	}

	/** M3: details, locked titles refused, subscribe, favourite and share recorded, read log cached for the shelf, back issues. */
	@Test
	public void magazineSubscribesFavouritesSharesAndOpensBackIssues() throws Exception {
		login();
		// The cover helper returns only after the five titles and the book name have loaded.
		MagazineBookCoverActivity cover = cover("2007", "23", "1");
		assertEquals("共3期", text(cover, R.id.period_count));
		((ListView) cover.findViewById(R.id.listview)).performItemClick(null, 3, 0);
		// A null next activity shows that the tap on the locked title at position 3 was refused
		// instead of opening the reader.
		assertNull(shadowOf(cover).getNextStartedActivity());
		cover.findViewById(R.id.subscribe).performClick();
		waitText(cover, R.id.subscribe, "已订阅");
		waitField("subscriptions", "item_id", "2007", "user_id", "1");
		cover.findViewById(R.id.favorite).performClick();
		waitText(cover, R.id.favorite, "已收藏");
		waitField("favorites", "item_id", "2007", "user_id", "1");
		cover.findViewById(R.id.share).performClick();
		popup().getContentView().findViewById(R.id.share_sina).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(cover).getNextStartedActivity().getAction());
		waitField("magazines", "magitemid", "2007", "share_count", "3");
		// The key must match the cache key under which the app stored the read-log list: the
		// service URL with its act, followed by the Gson JSON of a Param carrying user 1 and type
		// 1. HTML escaping is off so that the characters come out as written; a different field
		// set or escaping would look up another key.
		Param param = new Param();
		param.setUser_id("1");
		param.setRecentlyread_type("1");
		final String key = "http://service.reader.example/service/articleservice?act=get.item.readlog.list"
				+ new GsonBuilder().disableHtmlEscaping().create().toJson(param);
		// The read-log list is fetched and cached in the background, so the test polls the cache
		// until the stored result mentions magazine 2007.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String cached = CacheService.getInstance(context).qryCache(key);
				return cached != null && new JSONObject(cached).getString("result").contains("\"magitemid\":\"2007\"");
			}
		});
		cover.findViewById(R.id.history_menu).performClick();
		// The cover screen passes its own catalog id, 23 from the helper's intent, on to the
		// back-issue screen.
		assertEquals("23", next(cover, OldPeriodicalActivity.class).getIntent().getStringExtra("catalogid"));
	}

	/** M3 download: refused before activation; then every readable article is fetched, also when a locked one comes first. */
	@Test
	public void downloadNeedsActivationAndFinishesPastALockedArticle() throws Exception {
		// These edits set the purview of two articles in the server's store so that, as the test
		// describes, a locked article comes before the readable ones and the download still has to
		// complete.
		row("mag_articles", "itemid", "6001").addProperty("purview", "0");
		row("mag_articles", "itemid", "6003").addProperty("purview", "1");
		MagazineBookCoverActivity cover = cover("2001", "21", "1");
		cover.findViewById(R.id.download).performClick();
		// The activation flag has not been set yet in this test, so the first tap only shows the
		// refusal toast.
		assertEquals("您还没有激活不能下载", ShadowToast.getTextOfLatestToast());
		// commit() writes the preference synchronously, so the second tap already sees the device
		// as activated.
		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		cover.findViewById(R.id.download).performClick();
		waitText(cover, R.id.download, "已下载");
		assertTrue(CacheService.getInstance(context).hasDownloaded("2001", ""));
	}

	/** M3: subscribe and favourite work without the details; a missing article leaves the download undone. */
	@Test
	public void subscribeWithoutDetailsAndDownloadWithAMissingArticle() throws Exception {
		login();
		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		// Removing the magazine's row means the details request finds nothing, while the titles
		// still load (five are awaited below).
		server.rows("magazines").remove(row("magazines", "magitemid", "2001"));
		Intent intent = new Intent(context, MagazineBookCoverActivity.class).putExtra("magazineid", "2001");
		// The intent carries only the magazine id, with no catalog, category or issue extras.
		MagazineBookCoverActivity cover = Robolectric.buildActivity(MagazineBookCoverActivity.class, intent).setup().get();
		waitCount((ListView) cover.findViewById(R.id.listview), 5);
		cover.findViewById(R.id.subscribe).performClick();
		waitText(cover, R.id.subscribe, "已订阅");
		cover.findViewById(R.id.favorite).performClick();
		waitText(cover, R.id.favorite, "已收藏");
		// Changing the item id in the store leaves the already-listed article 6001 unfetchable, so
		// the download meets a failed request.
		row("mag_articles", "itemid", "6001").addProperty("itemid", "6999");
		cover.findViewById(R.id.download).performClick();
		waitToast("下载失败,网络异常，请检查网络连接!");
		// After the failure the button shows its original label again, and the magazine is not
		// recorded as downloaded.
		assertEquals("下载", text(cover, R.id.download));
		assertTrue(!CacheService.getInstance(context).hasDownloaded("2001", "1"));
	}

	/** M1: a recycled row or cell shows only its last binding; a cover that does not decode keeps the placeholder. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recycledRowAndCellKeepTheirLastBinding() throws Exception {
		// The NATIVE graphics mode lets the cover bitmaps really decode. Every AsyncTask is held
		// in submission order, so index 0 is row 0's load and index 1 is row 1's load; each one
		// runs only when the test calls it.
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				held.add(r);
			}
		});
		List<Category> channels = new ArrayList<Category>();
		for (String id : new String[] { "-1", "-2" }) {
			channels.add(new Category());
			channels.get(channels.size() - 1).setCatid(id);
		}
		ChannelListAdapter rows = new ChannelListAdapter(context, channels);
		// Rebinding the row created for position 0 to position 1, as a ListView does when it
		// recycles a view, leaves two pending loads aimed at one view.
		View row = rows.getView(0, null, null);
		rows.getView(1, row, null);
		final ViewPager pager = (ViewPager) row.findViewById(R.id.myViewPage);
		// Row 1's load, the last binding, finishes first, and the test waits until its adapter has
		// been set on the pager.
		held.get(1).run();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		Object free = pager.getAdapter();
		// Row 0's stale load finishes afterwards. Idling the main looper delivers its result, and
		// the pager must still hold row 1's adapter.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(free, pager.getAdapter());

		List<Magazine> covers = new ArrayList<Magazine>();
		// The covers are four URLs on the test server. The third, under /service, is the one the
		// test expects not to decode as an image.
		for (String path : new String[] { "/files/cover.png", "/files/./cover.png", "/service/bad.png", "/files//cover.png" }) {
			covers.add(new Magazine());
			covers.get(covers.size() - 1).setImage(server.url() + path);
		}
		GridAdapter cells = new GridAdapter(context, covers);
		waitDrawn(cells.getView(0, null, null));
		// A cell bound to position 1 is rebound to position 0, so a late image for position 1
		// could arrive in a cell that now shows position 0.
		View cell = cells.getView(1, null, null);
		cells.getView(0, cell, null);
		Drawable shown = ((ImageView) cell.findViewById(R.id.imageView)).getDrawable();
		View bad = cells.getView(2, null, null);
		// By the time cell 3's cover has drawn, the earlier load started for position 1 has had
		// time to finish, and the recycled cell must still show position 0's drawable.
		waitDrawn(cells.getView(3, null, null));
		assertSame(shown, ((ImageView) cell.findViewById(R.id.imageView)).getDrawable());
		// The cell whose image does not decode must keep a drawable, the placeholder it was bound
		// with, instead of being left empty.
		assertNotNull(((ImageView) bad.findViewById(R.id.imageView)).getDrawable());
	}

	/** Shelf grid: put back on the window, it draws again. */
	@Test
	public void shelfGridDrawsAgainAfterADetach() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BookShelfGridView grid = new BookShelfGridView(activity, null);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Each pass attaches the grid, lays it out, draws it into an offscreen 480x800 bitmap and
		// then detaches it by replacing the content view. The second pass therefore draws a grid
		// that has been detached once, and the test passes if no draw throws.
		for (int i = 0; i < 2; i++) {
			activity.setContentView(grid, new ViewGroup.LayoutParams(480, 800));
			shadowOf(Looper.getMainLooper()).idle();
			grid.draw(canvas);
			activity.setContentView(new View(activity));
		}
	}

	/** M4: the text through the JS bridge, next refused on a locked article, previous, style, share, home. */
	@Test
	public void readerLoadsTextRefusesLockedNextAndGoesHome() throws Exception {
		login();
		MagazineBookCoverActivity cover = cover("2007", "23", "1");
		((ListView) cover.findViewById(R.id.listview)).performItemClick(null, 2, 0);
		// Position 2 in the cover's list opens the reader on article 2 of the issue.
		ArticleActivity reader = next(cover, ArticleActivity.class);
		WebView web = (WebView) reader.findViewById(R.id.webview);
		assertEquals("文化月刊", text(reader, R.id.chapter_name));
		bridge(web, "文化月刊第3期 文章2");
		// A drag of -50 moves to the next article, which is locked, so only the toast appears and
		// nothing new is loaded.
		swipe(web, -50);
		assertEquals("激活之后才能阅读下一篇文章", ShadowToast.getTextOfLatestToast());
		// A rightward drag goes to the previous article, which makes the reader reload the article
		// page before the bridge delivers article 1.
		swipe(web, 50);
		assertEquals("file:///android_asset/article.html", shadowOf(web).getLastLoadedUrl());
		bridge(web, "文化月刊第3期 文章1");
		swipe(web, 50);
		// Article 1 has no predecessor, so a further rightward drag only shows the first-page
		// toast.
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.read_state).performClick();
		popup().getContentView().findViewById(R.id.style4).performClick();
		assertEquals(Constants.STYLE_4, Constants.STYLE);
		// Picking style 4 also reapplies the font. Font size 2 comes from the FONT_2 set in the
		// @Before method.
		assertEquals("javascript:changeFontSize(2)", shadowOf(web).getLastLoadedUrl());
		reader.findViewById(R.id.share).performClick();
		popup().getContentView().findViewById(R.id.share_qq).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(reader).getNextStartedActivity().getAction());
		// Sharing to the chosen target starts an ACTION_VIEW intent and records a share of kind
		// magarticle for user 1 on the server.
		waitField("shares", "kind", "magarticle", "user_id", "1");
		reader.findViewById(R.id.home).performClick();
		next(reader, JcrbActivity.class);
		// Going home starts the home activity and finishes the reader.
		assertTrue(reader.isFinishing());
	}

	/** M5: back issues; one a trial device may not open says so; an open one counts the click and opens. */
	@Test
	public void backIssueRefusedOnTrialThenOneOpens() throws Exception {
		// The extra keys are written as the screen reads them; the magazine name shown on the
		// screen comes from the intent.
		Intent intent = new Intent(context, OldPeriodicalActivity.class).putExtra("catalogid", "21").putExtra("catid", "1")
				.putExtra("managzinename", "时事周刊");
		OldPeriodicalActivity old = Robolectric.buildActivity(OldPeriodicalActivity.class, intent).setup().get();
		GridView grid = (GridView) old.findViewById(R.id.gridView);
		waitCount(grid, 3);
		assertEquals("时事周刊", text(old, R.id.magazine_name));
		// Position 1 is an issue that a trial device may not open, so the toast appears and no
		// activity starts.
		grid.performItemClick(null, 1, 0);
		assertEquals("试用期不提供过刊", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(old).getNextStartedActivity());
		// Position 2 opens normally: its click is counted on the server, and the cover screen
		// receives magazine 2003.
		grid.performItemClick(null, 2, 0);
		assertEquals("2003", next(old, MagazineBookCoverActivity.class).getIntent().getStringExtra("magazineid"));
		waitField("magazines", "magitemid", "2003", "click_count", "11");
	}

	/**
	 * The login state lives only in the userinfo preferences, written synchronously with commit()
	 * so that screens built afterwards see user 1 as logged in.
	 */
	private void login() {
		context.getSharedPreferences("userinfo", 0).edit().putString("userid", "1").putString("username", "reader")
				.putBoolean("login_flag", true).commit();
	}

	/** Once the home page shows, the tab's menu, "杂志", then the category rows. */
	private static ListView openMagazines(final JcrbActivity home) throws Exception {
		// Waiting until the front page shows a book name means its first load has completed before
		// the tab switches, so that load's late replies do not arrive after the view has changed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.book_name_view).length() > 0;
			}
		});
		home.findViewById(R.id.tabIndex).performClick();
		((AdapterView<?>) popup().getContentView().findViewById(R.id.tracks)).performItemClick(null, 1, 0);
		final View page = home.findViewById(R.id.container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) page.findViewById(R.id.listview);
				// The count of 5 covers the recommended, free and category rows. Requiring more
				// than one laid-out child lets callers use getChildAt(0) and getChildAt(1) at
				// once.
				return rows != null && rows.getCount() == 5 && rows.getChildCount() > 1;
			}
		});
		return (ListView) page.findViewById(R.id.listview);
	}

	/** The cover screen as a cover tap starts it, once its titles are shown. */
	private MagazineBookCoverActivity cover(String id, String catalogid, String catid) throws Exception {
		// The intent carries the same extras a cover tap passes, including a fixed issue label.
		Intent intent = new Intent(context, MagazineBookCoverActivity.class).putExtra("magazineid", id)
				.putExtra("catalogid", catalogid).putExtra("sourcenum", "2013年第3期").putExtra("catid", catid);
		MagazineBookCoverActivity cover = Robolectric.buildActivity(MagazineBookCoverActivity.class, intent).setup().get();
		waitCount((ListView) cover.findViewById(R.id.listview), 5);
		// The book name to wait for depends on the magazine: 2001 belongs to the weekly title and
		// every other id the tests use belongs to the monthly one.
		waitText(cover, R.id.book_name_view, id.equals("2001") ? "时事周刊" : "文化月刊");
		return cover;
	}

	/** Waits until the cell's cover is no longer the one it showed when bound. */
	private static void waitDrawn(View cell) throws Exception {
		// The drawable bound at creation is kept, and the check compares by identity, so any new
		// drawable counts as drawn, even an equal-looking one.
		final ImageView image = (ImageView) cell.findViewById(R.id.imageView);
		final Drawable bound = image.getDrawable();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != bound;
			}
		});
	}

	/** Calls the page's demo.clickOnAndroid() as article.html does on load, and waits for loadData with the text. */
	private static void bridge(final WebView web, final String subject) throws Exception {
		((ArticleActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("demo")).clickOnAndroid();
		// The interface is called directly instead of through page script. The test then waits for
		// a loadData javascript: URL that contains the article's subject.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(web).getLastLoadedUrl();
				return url.startsWith("javascript:loadData(") && url.contains(subject);
			}
		});
	}

	/** A horizontal drag of dx pixels (negative: to the left, the next article). */
	private static void swipe(View v, float dx) {
		// Only a down and an up are sent, 100 ms apart at the same y. For example, with dx -50 the
		// finger lifts at x 150, 50 pixels left of where it started.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
	}
}
