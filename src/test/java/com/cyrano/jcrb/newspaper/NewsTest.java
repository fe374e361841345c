/*
 * Exercises the newspaper screens (front page by month, date channel, issue, page, reader, back
 * issues) and the public-opinion tab, opening each from the screen that leads to it. home() waits
 * for the front page to finish loading before a test moves on. centre() polls the tab fragment's
 * child manager until a new fragment of the wanted type has its view. pick() drives the date
 * dialog, read() calls the page bridge through reflection, and get() reads private fields such as
 * popups and style buttons. One test holds the server object's monitor while destroying screens,
 * so their replies arrive only after the activity is gone.
 */
package com.cyrano.jcrb.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrano.jcrb.AppTest;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.ui.fragment.YuQingFragment;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalBean;
import com.cyrano.zgzyyb.R;

/** N1-N7: the newspaper and the public-opinion tab, from the screens that open them, against the stand-in. */
public class NewsTest extends AppTest {

	/**
	 * These statics are changed by the reader (the style and font) and by the screens (the show
	 * list), so each test resets them to one known starting state.
	 */
	@Before
	public void resetStatics() {
		Constants.currentApp = 0;
		Constants.STYLE = Constants.STYLE_1;
		Constants.FONT = Constants.FONT_2;
		GlobalBean.showList = null;
	}

	@Test
	public void n1FrontPageShowsDatesWithPagesAndAMonth() throws Exception {
		JcrbActivity home = home();
		home.findViewById(R.id.tabIndex).performClick();
		// The tab menu popup is a private field of the tab fragment; item 0 opens the newspaper
		// front page.
		GridView menu = (GridView) ((PopupWindow) get(tabs(home), "indexQA")).getContentView().findViewById(R.id.tracks);
		menu.performItemClick(null, 0, 0);
		View page = centre(home, NewsFrontPageFragment.class).getView();
		ListView list = (ListView) page.findViewById(R.id.listview);
		// The month's list is awaited with 7 rows before its first date and page label are
		// checked.
		waitCount(list, 7);
		waitText(list, R.id.channelName, "2013-08-30");
		waitText(list, R.id.pageNum, "第1版");
		list.findViewById(R.id.imageView).performClick();
		Intent issue = started(home);
		assertEquals("1014", issue.getStringExtra("item_id"));
		assertEquals("示例报第1014期", issue.getStringExtra("item_name"));
		// DatePicker months are zero-based, so month 6 is July, and the list reloads with the
		// 2013-07-30 row.
		pick(page, 2013, 6, 3);
		waitCount(list, 5);
		waitText(list, R.id.channelName, "2013-07-30");
		// Month 8 is September, which has no paper, so the toast appears and the list is cleared.
		pick(page, 2013, 8, 3);
		waitToast("没有该月的报纸了");
		assertEquals(0, list.getCount());
	}

	@Test
	public void n2DateChannelShowsThatDaysPagesAndADayWithoutPaperIsEmpty() throws Exception {
		JcrbActivity home = home();
		Bundle date = new Bundle();
		date.putString("year", "2013");
		date.putString("month", "8");
		date.putString("day", "30");
		// Broadcasting action "0" with date extras opens the date channel; the month in these
		// extras is one-based, "8" for August.
		home.sendBroadcast(new Intent("0").putExtras(date));
		Fragment channel = centre(home, NewsChannelFragment.class);
		GridView grid = (GridView) channel.getView().findViewById(R.id.gridView);
		waitCount(grid, 2);
		assertEquals("2013年8月", text(channel.getView(), R.id.channel_name));
		waitText(grid, R.id.pageNum, "第1版");
		grid.getChildAt(1).findViewById(R.id.imageView).performClick();
		Intent issue = started(home);
		assertEquals("1014", issue.getStringExtra("item_id"));
		assertEquals("2", issue.getStringExtra("page_number"));
		// Picking month 7 (August, zero-based) and day 31 broadcasts the name with one-based month
		// 8: "...2013-8-31".
		pick(channel.getView(), 2013, 7, 31);
		final Fragment empty = centre(home, NewsChannelFragment.class);
		String name = null;
		// The loop keeps the last broadcast that carries a name, which is the one sent by this
		// pick.
		for (Intent sent : shadowOf(home.getApplication()).getBroadcastIntents()) {
			name = sent.hasExtra("name") ? sent.getStringExtra("name") : name;
		}
		assertEquals("检察日报2013-8-31", name);
		assertTrue(empty != channel);
		// The grid is checked only after the latest dialog is no longer showing, once the load for
		// the empty day has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(0, ((GridView) empty.getView().findViewById(R.id.gridView)).getCount());
	}

	@Test
	public void n3IssueShowsPagesAndArticlesRefusesALockedOneAndDownloadsOnlyWhenActivated() throws Exception {
		// Opening the issue at page "2" puts the pager on its second page; the article tab then
		// lists 6 rows.
		NewsInfoActivity info = issue("2");
		info.findViewById(R.id.articleText).performClick();
		ListView list = (ListView) info.findViewById(R.id.listartcileview);
		waitCount(list, 6);
		assertEquals("要闻版短讯 2013-08-30", text(list.getChildAt(2), R.id.chapters_name));
		// Row 2 is a locked article and only shows the activation toast; row 1 opens article 5001.
		list.getChildAt(2).performClick();
		waitToast("激活绑定手机之后才能阅读报纸文章");
		list.getChildAt(1).performClick();
		assertEquals("5001", started(info).getStringExtra("article_id"));
		TextView download = (TextView) info.findViewById(R.id.downloadnews);
		// Before activation the download is refused. After the flag is committed, the same button
		// finishes and the issue is recorded in the cache under its id and name.
		download.performClick();
		waitToast("激活才能下载报纸");
		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		download.performClick();
		waitText(download, R.id.downloadnews, "已下载");
		assertTrue(CacheService.getInstance(context).hasDownloadedNews("1014", "示例报第1014期"));
		info.findViewById(R.id.gotoPass).performClick();
		assertEquals(NewsOldPeriodicalActivity.class.getName(), started(info).getComponent().getClassName());
	}

	@Test
	public void n3AnIssueLeftBeforeItsRepliesKeepsTheAppUp() throws Exception {
		context.getSharedPreferences("userinfo", 0).edit().putBoolean("hasactivite", true).commit();
		Intent open = new Intent(context, NewsInfoActivity.class).putExtra("item_id", "1014").putExtra("item_name", "示例报第1014期");
		synchronized (server) { // the stand-in answers once the screen is gone
			// The first screen is built and destroyed while the lock is held, so its replies can
			// only arrive after it has gone.
			Robolectric.buildActivity(NewsInfoActivity.class, open).setup().pause().stop().destroy();
		}
		// A second screen loads fully (its pages and 6 articles) before its download is started.
		final ActivityController<NewsInfoActivity> left = Robolectric.buildActivity(NewsInfoActivity.class, open).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager p = (ViewPager) left.get().findViewById(R.id.gridpicview);
				return p.getAdapter() != null && ((ListView) left.get().findViewById(R.id.listartcileview)).getCount() == 6;
			}
		});
		// The download is started and the screen destroyed under the lock, so the download's
		// replies reach a destroyed activity.
		synchronized (server) {
			left.get().findViewById(R.id.downloadnews).performClick();
			left.pause().stop().destroy();
		}
		// Opening the issue again only succeeds if the app survived those late replies, and the
		// download is then expected to have completed.
		issue("1");
		assertTrue(CacheService.getInstance(context).hasDownloadedNews("1014", "示例报第1014期"));
	}

	@Test
	public void n4TapOnAPageListsItsArticles() throws Exception {
		NewsBookCoverActivity cover = page();
		ListView list = (ListView) cover.findViewById(R.id.listview);
		// The page's first row is the section title; row 2 is locked and row 1 opens article 5003.
		assertEquals("综合", text(list.getChildAt(0), R.id.chapters_name));
		list.getChildAt(2).performClick();
		waitToast("激活绑定手机之后才能阅读报纸文章");
		list.getChildAt(1).performClick();
		assertEquals("5003", started(cover).getStringExtra("article_id"));
	}

	@Test
	public void n5ReaderShowsTheTextSwipesToTheNextAndSetsStyleAndFont() throws Exception {
		NewsBookCoverActivity cover = page();
		((ListView) cover.findViewById(R.id.listview)).getChildAt(1).performClick();
		NewsArticleActivity reader = next(cover, NewsArticleActivity.class);
		assertEquals("示例报第1014期", text(reader.getWindow().getDecorView(), R.id.chapter_name));
		WebView web = (WebView) reader.findViewById(R.id.webview);
		// The first article's text arrives through the bridge, and a leftward swipe loads the next
		// one, which is locked and shows only the activation text.
		read(web, "综合版头条 2013-08-30。");
		swipe(web);
		read(web, "激活之后才能阅读全文");
		swipe(web);
		// The second article is the last one, so another swipe only shows the last-page toast.
		waitToast("已经是最后一页了");
		reader.findViewById(R.id.read_state).performClick();
		((View) get(reader, "style4")).performClick();
		((View) get(reader, "font3")).performClick();
		assertEquals(Constants.STYLE_4, Constants.STYLE);
		assertEquals("javascript:changeFontSize(3)", shadowOf(web).getLastLoadedUrl());
		reader.findViewById(R.id.share).performClick();
		// Tapping share only shows the share popup, read from the reader's private field.
		assertTrue(((PopupWindow) get(reader, "sharePopupWindow")).isShowing());
		reader.findViewById(R.id.home).performClick();
		assertEquals(JcrbActivity.class.getName(), started(reader).getComponent().getClassName());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void n6BackIssuesPageOnAndPullDownReloadsTheFirstPage() throws Exception {
		NewsInfoActivity info = issue("1");
		info.findViewById(R.id.gotoPass).performClick();
		NewsOldPeriodicalActivity old = next(info, NewsOldPeriodicalActivity.class);
		GridView grid = (GridView) old.findViewById(R.id.gridview);
		View footer = old.findViewById(R.id.footer);
		// The first page of back issues has 12 entries. Preparing and running a footer refresh
		// loads 2 more, for 14, with the footer shown.
		waitCount(grid, 12);
		old.onFooterPreparRefresh();
		old.onFooterRefresh(null);
		waitCount(grid, 14);
		assertEquals(View.VISIBLE, footer.getVisibility());
		old.onFooterPreparRefresh();
		old.onFooterRefresh(null);
		// A header refresh reloads only the first page, so the grid returns to 12 and the footer
		// is hidden.
		old.onHeaderRefresh(null);
		waitCount(grid, 12);
		assertEquals(View.GONE, footer.getVisibility());
		grid.getChildAt(0).findViewById(R.id.imageView).performClick();
		NewsInfoActivity opened = next(old, NewsInfoActivity.class);
		assertEquals("1014", opened.getIntent().getStringExtra("item_id"));
		assertEquals("示例报第1014期", text(opened, R.id.book_name_view));
	}

	@Test
	public void n7PublicOpinionListsClassesOpensAClassItsTextAndTheQuestionnaire() throws Exception {
		JcrbActivity home = home();
		home.findViewById(R.id.tabYunQing).performClick();
		ListView list = (ListView) centre(home, YuQingFragment.class).getView().findViewById(R.id.listview);
		waitCount(list, 3);
		assertEquals("行业会议在京召开", text(list.getChildAt(0), R.id.title));
		// The class label on row 2 only shows the one-questionnaire toast; tapping the row itself
		// opens the questionnaire.
		list.getChildAt(2).findViewById(R.id.className).performClick();
		waitToast("调查问卷仅此一条");
		list.performItemClick(null, 2, 0);
		final YuQingInvestigateActivity poll = next(home, YuQingInvestigateActivity.class);
		// The questionnaire is shown through loadDataWithBaseURL, so the test polls until that
		// data contains the question text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				WebView web = (WebView) poll.findViewById(R.id.webView1);
				return shadowOf(web).getLastLoadDataWithBaseURL() != null
						&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("您每周读报几次");
			}
		});
		// Row 0's class label opens that class's news list, and its first item opens the reader
		// titled with the class name.
		list.getChildAt(0).findViewById(R.id.className).performClick();
		DynamicsActivity dynamics = next(home, DynamicsActivity.class);
		ListView items = (ListView) dynamics.findViewById(R.id.listview);
		waitCount(items, 2);
		assertEquals("行业动态", text(dynamics.getWindow().getDecorView(), R.id.channel_name));
		items.performItemClick(null, 0, 0);
		NewsArticleActivity reader = next(dynamics, NewsArticleActivity.class);
		assertEquals("动态-行业动态", text(reader.getWindow().getDecorView(), R.id.chapter_name));
		read((WebView) reader.findViewById(R.id.webview), "会议讨论了年度工作");
	}

	/** The home screen, once its front page has loaded (its late replies would find no activity). */
	private static JcrbActivity home() throws Exception {
		// The wait covers both the pager adapter and the article list, so neither load is still
		// pending when a test goes on.
		final JcrbActivity home = Robolectric.buildActivity(JcrbActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) home.findViewById(R.id.gridpicview)).getAdapter() != null
						&& ((ListView) home.findViewById(R.id.listartcileview)).getCount() > 0;
			}
		});
		return home;
	}

	private NewsInfoActivity issue(String pageNumber) throws Exception {
		final NewsInfoActivity info = Robolectric.buildActivity(NewsInfoActivity.class,
				new Intent(context, NewsInfoActivity.class).putExtra("item_id", "1014")
						.putExtra("item_name", "示例报第1014期").putExtra("page_number", pageNumber)).setup().get();
		assertEquals("示例报第1014期", text(info.getWindow().getDecorView(), R.id.book_name_view));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager p = (ViewPager) info.findViewById(R.id.gridpicview);
				// The issue is ready when its pager holds both pages.
				return p.getAdapter() != null && p.getAdapter().getCount() == 2;
			}
		});
		return info;
	}

	/** From the issue at its second page, a tap on the page opens the page's articles. */
	private NewsBookCoverActivity page() throws Exception {
		NewsInfoActivity info = issue("2");
		View pages = info.findViewById(R.id.gridpicview);
		// Page number "2" is the pager's item 1, because pager items are counted from 0.
		assertEquals(1, ((ViewPager) pages).getCurrentItem());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a tap rather than a swipe, and the
		// tap opens the page's article list.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		NewsBookCoverActivity cover = next(info, NewsBookCoverActivity.class);
		waitCount((ListView) cover.findViewById(R.id.listview), 3);
		return cover;
	}

	/** Calls the bridge as news.html does on load and waits for the text the reader hands the page. */
	private static void read(final WebView web, final String text) throws Exception {
		// The bridge object is reached through reflection, without naming its class. The check
		// that clickOnAndroid carries @JavascriptInterface matters because, from API 17 on,
		// WebView exposes only methods annotated that way.
		Object demo = shadowOf(web).getJavascriptInterface("demo");
		Method m = demo.getClass().getMethod("clickOnAndroid");
		assertNotNull(m.getAnnotation(JavascriptInterface.class));
		m.setAccessible(true);
		m.invoke(demo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(web).getLastLoadedUrl();
				return url.startsWith("javascript:loadData(") && url.contains(text);
			}
		});
	}

	private static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		// The drag goes 200 pixels to the left (x 300 to 100) with 10 pixels of vertical drift,
		// which the reader takes as a move to the next article.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 210, 0));
	}

	private static void pick(View screen, int year, int month, int day) throws Exception {
		screen.findViewById(R.id.showMenu).performClick();
		// The date button opens a DatePickerDialog. Setting the date and pressing the positive
		// button reports the chosen date to the screen.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Fragment tabs(JcrbActivity home) {
		// The home activity's center_frame holds the tab fragment, whose child manager holds the
		// current centre fragment.
		return home.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	/** Waits for the main tab's centre to hold a new fragment of the type, and returns it. */
	private static Fragment centre(final JcrbActivity home, final Class<?> type) throws Exception {
		final Fragment before = tabs(home).getChildFragmentManager().findFragmentById(R.id.container);
		// The one-element array lets the anonymous Callable hand the fragment it found back to
		// this method.
		final Fragment[] now = new Fragment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				now[0] = tabs(home).getChildFragmentManager().findFragmentById(R.id.container);
				return now[0] != before && type.isInstance(now[0]) && now[0].getView() != null;
			}
		});
		return now[0];
	}






	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared on that
	 * class and not inherited.
	 */
	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
