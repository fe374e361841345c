package com.cyrano.jcrb.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrano.jcrb.AppTest;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.zgzyyb.R;

/** V1 to V4: novels from the front page to the reader. */
public class NovelTest extends AppTest {

	@Before
	public void resetStatics() {
		Constants.currentApp = 0;
		Constants.STYLE = Constants.STYLE_1;
		Constants.FONT = Constants.FONT_2;
		GlobalBean.chapterList = null;
	}

	/** V1: a row per category with its shelf; a shelf cover opens the novel; a recycled row shows its new category; search finds a novel by title. */
	@Test
	public void frontPageShelfCoverOpensTheNovelAndSearchFindsOne() throws Exception {
		JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		ListView rows = openNovels(home);
		assertEquals("都市", text(rows.getChildAt(0), R.id.channelName));
		assertEquals("历史", text(rows.getChildAt(1), R.id.channelName));
		GridView shelf = (GridView) waitChild((ViewGroup) rows.getChildAt(0).findViewById(R.id.myViewPage), 0);
		waitChild(shelf, 1).findViewById(R.id.imageView).performClick();
		assertEquals("3002", next(home, NovelCoverActivity.class).getIntent().getStringExtra("item_id"));
		// the row bound again to 都市 (cached, then refreshed) and recycled for 科幻 before the refresh lands
		View row = rows.getChildAt(0);
		ViewGroup pager = (ViewGroup) row.findViewById(R.id.myViewPage);
		rows.getAdapter().getView(0, row, rows);
		rows.getAdapter().getView(2, row, rows);
		Thread.sleep(1500);
		waitChild(pager, 0);
		Thread.sleep(1500);
		shelf = (GridView) waitChild(pager, 0);
		waitChild(shelf, 0).findViewById(R.id.imageView).performClick();
		assertEquals("3018", next(home, NovelCoverActivity.class).getIntent().getStringExtra("item_id"));
		home.findViewById(R.id.container).findViewById(R.id.searchBtn).performClick();
		SearchActivity search = next(home, SearchActivity.class);
		((EditText) search.findViewById(R.id.keywords)).setText("星海");
		search.findViewById(R.id.searchBtn).performClick();
		waitChild((GridView) search.findViewById(R.id.gridView), 0).findViewById(R.id.imageView).performClick();
		assertEquals("3003", next(search, NovelCoverActivity.class).getIntent().getStringExtra("item_id"));
	}

	/** V1: on a shelf, bytes that are not an image keep the placeholder; a cell recycled for a novel with no cover drops the old one. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shelfCellKeepsThePlaceholderForABadOrMissingCover() throws Exception {
		row("novels", "item_id", "3001").addProperty("cover_image", "/files/store.json");
		row("novels", "item_id", "3002").remove("cover_image");
		ListView rows = openNovels(Robolectric.buildActivity(JcrbActivity.class).setup().get());
		GridView shelf = (GridView) waitChild((ViewGroup) rows.getChildAt(0).findViewById(R.id.myViewPage), 0);
		final ImageView cell = (ImageView) waitChild(shelf, 2).findViewById(R.id.imageView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight() == 80;
			}
		});
		shelf.getAdapter().getView(1, shelf.getChildAt(2), shelf);
		assertEquals(16, ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight());
	}

	/** V2: a category of the side menu opens its grid; pull up appends the next page, pull down reloads the first, the loading dialogs are dismissed; a cover opens. */
	@Test
	public void channelPagesOnPullAndCoverOpensTheNovel() throws Exception {
		JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		openNovels(home);
		int shown = ShadowDialog.getShownDialogs().size();
		home.findViewById(R.id.container).findViewById(R.id.showMenu).performClick();
		ListView menu = (ListView) home.findViewById(R.id.left_frame).findViewById(R.id.listview);
		assertEquals(3, menu.getCount());
		menu.performItemClick(null, 0, 0);
		waitText(home, R.id.channel_name, "都市");
		GridView grid = (GridView) home.findViewById(R.id.container).findViewById(R.id.gridview);
		waitCount(grid, 12);
		pull(grid, false);
		waitCount(grid, 14);
		pull(grid, true);
		waitCount(grid, 12);
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
			assertTrue(shadowOf(d).hasBeenDismissed());
		// a channel built without arguments and loaded from outside pages the category it shows
		NovelChannelFragment f = new NovelChannelFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		f.refreshData("1", "都市");
		waitCount(f.gridview, 12);
		pull(f.gridview, false);
		waitCount(f.gridview, 14);
		waitChild(grid, 2).findViewById(R.id.imageView).performClick();
		assertEquals("3003", next(home, NovelCoverActivity.class).getIntent().getStringExtra("item_id"));
	}

	/** V3: details; a locked chapter and a download before activation refused; subscribe, favourite, share; a download missing a chapter fails, then one downloads. */
	@Test
	public void coverRefusesLockedChapterThenSubscribesFavouritesSharesAndDownloads() throws Exception {
		context.getSharedPreferences("userinfo", 0).edit().putString("userid", "1").putString("username", "reader")
				.putBoolean("login_flag", true).commit();
		NovelCoverActivity cover = cover("3001");
		assertEquals("作者1", text(cover, R.id.sourcenum_view));
		assertEquals("2次", text(cover, R.id.favorite_count_view));
		assertEquals("1次", text(cover, R.id.share_count_view));
		((ListView) cover.findViewById(R.id.listview)).performItemClick(null, 4, 0);
		assertEquals("您没有权限阅读该文章", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cover).getNextStartedActivity());
		cover.findViewById(R.id.download).performClick();
		assertEquals("激活后才能下载", ShadowToast.getTextOfLatestToast());
		cover.findViewById(R.id.subscribe).performClick();
		waitText(cover, R.id.subscribe, "已订阅");
		cover.findViewById(R.id.favorite).performClick();
		waitText(cover, R.id.favorite, "已收藏");
		waitField("novels", "item_id", "3001", "favorite_count", "3");
		cover.findViewById(R.id.share).performClick();
		popup().getContentView().findViewById(R.id.share_qq).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(cover).getNextStartedActivity().getAction());
		waitField("novels", "item_id", "3001", "share_count", "2");
		assertEquals("1", row("subscriptions", "item_id", "3001").get("user_id").getAsString());
		assertEquals("1", row("favorites", "item_id", "3001").get("user_id").getAsString());
		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		row("chapters", "nc_id", "7001").addProperty("nc_id", "gone");
		cover.findViewById(R.id.download).performClick();
		waitToast("下载失败,网络异常，请检查网络连接!");
		assertEquals("下载", text(cover, R.id.download));
		row("chapters", "nc_id", "gone").addProperty("nc_id", "7001");
		cover.findViewById(R.id.download).performClick();
		waitText(cover, R.id.download, "已下载");
		assertTrue(CacheService.getInstance(context).hasDownloadedNovel("3001", "1"));
	}

	/** V4: the chapter through the JS bridge; no previous before the first; next; style; a drag up hides the top bar, down shows it; home. */
	@Test
	public void readerRefusesPreviousOfFirstTurnsToNextAndGoesHome() throws Exception {
		NovelCoverActivity cover = cover("3001");
		((ListView) cover.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		NovelReadActivity reader = next(cover, NovelReadActivity.class);
		WebView web = (WebView) reader.findViewById(R.id.webview);
		assertEquals("城市之光", text(reader, R.id.chapter_name));
		bridge(web, "城市之光 第1章正文。<br/>第二段。");
		swipe(web, 50);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		swipe(web, -50);
		assertEquals("file:///android_asset/novelread.html", shadowOf(web).getLastLoadedUrl());
		bridge(web, "城市之光 第2章正文。");
		reader.findViewById(R.id.read_state).performClick();
		popup().getContentView().findViewById(R.id.style4).performClick();
		assertEquals(Constants.STYLE_4, Constants.STYLE);
		assertEquals("javascript:changeFontSize(2)", shadowOf(web).getLastLoadedUrl());
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 150, 0));
		assertEquals(View.GONE, reader.findViewById(R.id.topbar).getVisibility());
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 450, 0));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.topbar).getVisibility());
		reader.findViewById(R.id.home).performClick();
		next(reader, JcrbActivity.class);
		assertTrue(reader.isFinishing());
	}

	/** Once the home page shows, the tab's menu, "图书", then the category rows. */
	private static ListView openNovels(final JcrbActivity home) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.book_name_view).length() > 0;
			}
		});
		home.findViewById(R.id.tabIndex).performClick();
		((AdapterView<?>) popup().getContentView().findViewById(R.id.tracks)).performItemClick(null, 3, 0);
		final View page = home.findViewById(R.id.container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) page.findViewById(R.id.listview);
				return rows != null && rows.getCount() == 3 && rows.getChildCount() > 1;
			}
		});
		return (ListView) page.findViewById(R.id.listview);
	}

	/** The cover screen as a cover tap starts it, once its chapters are shown. */
	private NovelCoverActivity cover(String id) throws Exception {
		Intent intent = new Intent(context, NovelCoverActivity.class).putExtra("item_id", id);
		NovelCoverActivity cover = Robolectric.buildActivity(NovelCoverActivity.class, intent).setup().get();
		waitCount((ListView) cover.findViewById(R.id.listview), 8);
		waitText(cover, R.id.book_name_view, "城市之光");
		return cover;
	}

	/** Calls the page's demo.clickOnAndroid() as novelread.html does on load, and waits for loadData with the text. */
	private static void bridge(final WebView web, final String text) throws Exception {
		((NovelReadActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("demo")).clickOnAndroid();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(web).getLastLoadedUrl();
				return url.startsWith("javascript:loadData(") && url.contains(text);
			}
		});
	}

	/** A horizontal drag of dx pixels (positive: to the right, the previous chapter). */
	private static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
	}

	/** Scrolls the grid to its top (down) or its end, then pulls its PullToRefreshView 600 px down, or up. */
	private static void pull(final GridView grid, final boolean down) throws Exception {
		grid.setSelection(down ? 0 : grid.getCount() - 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return down ? grid.getFirstVisiblePosition() == 0 : grid.getLastVisiblePosition() == grid.getCount() - 1;
			}
		});
		View v = (View) grid.getParent();
		float y = v.getHeight() * (down ? 0.25f : 0.75f), dy = down ? 600 : -600;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}
}
