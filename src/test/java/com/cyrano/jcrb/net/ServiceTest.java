/*
 * Calls the news, listen and magazine network services directly and compares what reaches their
 * callbacks with rows in the server's store. The callbacks are dynamic proxies that append each
 * JSON argument, or null, to one shared list in arrival order, so each test waits for a count and
 * then reads answers by call order. Error cases check for a null answer, a toast and no caching;
 * another test reads a cached answer and then a refreshed one. The last test invokes each public
 * service method by reflection with dummy arguments and collects methods that send no act, fail to
 * connect, or send an act the server does not serve.
 */
package com.cyrano.jcrb.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.cyrano.jcrb.AppTest;
import com.cyrano.jcrb.check.bean.CheckResult;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.util.GlobalUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** S1: the service calls against the stand-in: reads, writes, errors, the cache, the licence refusal. */
public class ServiceTest extends AppTest {
	/**
	 * JUnit creates a new instance for each test, so this list starts empty in every test and is
	 * shared by all proxies created within it.
	 */
	private final List<JSONObject> answers = new ArrayList<JSONObject>();

	@Test
	public void readsReachTheCallbackWithTheStoresRows() throws Exception {
		new NewsNetService(context).getAllImages("1014", callback(NetCallBackInterface.class));
		waitAnswers(1);
		new MagazineNetService(context).getPassMagazine("1", "21", "1", callback(CallBackInterface.class));
		waitAnswers(2);
		// Both sides pass through rows(), so the comparison includes the /files/ URLs rewritten to
		// the server's address.
		assertEquals(rows("np_pages", "item_id", "1014"), answers.get(0).getJSONArray("result").toString());
		assertEquals(rows("magazines", "catalogid", "21"), answers.get(1).getJSONArray("result").toString());
	}

	@Test
	public void broadcastersAreThoseOfTheCategoryAsked() throws Exception {
		new ListenNetService(context).getArtistByCategoryId("2", callback(NetCallBackInterface.class));
		waitAnswers(1);
		new NewsNetService(context).getArtistByCategoryId("1", callback(NetCallBackInterface.class));
		waitAnswers(2);
		assertEquals(rows("broadcasters", "catid", "2"), answers.get(0).getJSONArray("result").toString());
		assertEquals(rows("broadcasters", "catid", "1"), answers.get(1).getJSONArray("result").toString());
	}

	@Test
	public void favouriteMagazineThenItIsListedAndMarked() throws Exception {
		MagazineNetService service = new MagazineNetService(context);
		CallBackInterface cb = callback(CallBackInterface.class);
		// The favourite request is awaited before the list and status requests, so the list
		// already contains the new favourite.
		service.collectMagazine("1", "2002", "时事周刊", "2013年第2期", "", "21", "1", cb);
		waitAnswers(1);
		service.getCollectMagazine("1", cb);
		waitAnswers(2);
		service.getStatusMagazine("1", "2002", "21", cb);
		waitAnswers(3);
		JSONArray listed = answers.get(1).getJSONArray("result");
		assertEquals(2, listed.length());
		assertEquals("2002", listed.getJSONObject(0).getString("magitemid"));
		// The status answer for the magazine just favourited reports is_favorite as "1".
		assertEquals("1", answers.get(2).getJSONObject("result").getString("is_favorite"));
	}

	@Test
	public void errorReachesTheToastAndANullAnswerAndIsNotCached() throws Exception {
		// Subject 9999 has no content, so the callback receives null and the not-found toast is
		// shown.
		new MagazineNetService(context).getMagazineSubject(9999, callback(CallBackInterface.class));
		waitAnswers(1);
		assertNull(answers.get(0));
		assertEquals("没有找到该内容", ShadowToast.getTextOfLatestToast());
		String url = System.getProperty("jcrb.server");
		// Binding to port 0 gets a free port from the OS, and closing it at once leaves a port
		// with no listener, so requests there are refused. The test relies on the services reading
		// the jcrb.server property when they send a request.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("jcrb.server", "http://127.0.0.1:" + closed.getLocalPort());
		try {
			new NewsNetService(context).getAllImages("1014", callback(NetCallBackInterface.class));
			waitAnswers(2);
		} finally {
			System.setProperty("jcrb.server", url);
		}
		assertNull(answers.get(1));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// The same request made again returns the real rows, which shows that the failed attempt
		// left no cached answer in their place.
		new NewsNetService(context).getAllImages("1014", callback(NetCallBackInterface.class));
		waitAnswers(3);
		assertEquals(rows("np_pages", "item_id", "1014"), answers.get(2).getJSONArray("result").toString());
	}

	@Test
	public void cachedAnswerComesFirstThenTheRefreshedOne() throws Exception {
		ListenNetService service = new ListenNetService(context);
		NetCallBackInterface cb = callback(NetCallBackInterface.class);
		service.getChannel(cb);
		waitAnswers(1);
		// Changing the first class's name in the store after the first call makes the refreshed
		// answer differ from the one the app cached.
		server.rows("audio_classes").get(0).getAsJsonObject().addProperty("name", "曲艺");
		service.getChannel(cb);
		// The second call produces two answers: the cached copy (index 1, equal to index 0) and
		// then the fresh rows (index 2).
		waitAnswers(3);
		assertEquals(answers.get(0).toString(), answers.get(1).toString());
		assertEquals(rows("audio_classes", null, null), answers.get(2).getJSONArray("result").toString());
	}

	@Test
	public void activationIsRefused() throws Exception {
		MagazineNetService service = new MagazineNetService(context);
		CallBackInterface cb = callback(CallBackInterface.class);
		service.searchPhoneLimit(GlobalUtil.getImei(context), cb);
		waitAnswers(1);
		service.activitePhone(GlobalUtil.getImei(context), "12345678", cb);
		waitAnswers(2);
		// The limit check answers with status code 0, and the activation attempt with status code
		// 1, in the first CheckResult of each result array.
		assertEquals(0, new Gson().fromJson(answers.get(0).getString("result"), CheckResult[].class)[0].getStatus_code());
		assertEquals(1, new Gson().fromJson(answers.get(1).getString("result"), CheckResult[].class)[0].getStatus_code());
	}

	@Test
	public void globalUtilRules() throws Exception {
		String[] ymd = GlobalUtil.getYearMonthDay("2013-08-30");
		// The date string is split into year, month and day with the leading zeros kept, and those
		// parts feed the pages-by-date request.
		assertArrayEquals(new String[] { "2013", "08", "30" }, ymd);
		new NewsNetService(context).getPagesByDate(ymd[0], ymd[1], ymd[2], callback(NetCallBackInterface.class));
		waitAnswers(1);
		assertEquals("1014", answers.get(0).getJSONArray("result").getJSONObject(0).getString("item_id"));
		// 125000 ms is 2 minutes and 5 seconds, shown as "02:05".
		assertEquals("02:05", GlobalUtil.changeDuration(125000));
		assertEquals("003", GlobalUtil.changeNumberLength(3, 120));
		assertEquals("512B", GlobalUtil.changeFileSize(512));
		// 8064 / 1024 = 7.875, shown with one decimal as "7.9K". Below that, 512 stays in bytes,
		// and 1572864 / 1048576 = 1.5 gives "1.5M".
		assertEquals("7.9K", GlobalUtil.changeFileSize(8064));
		assertEquals("1.5M", GlobalUtil.changeFileSize(1572864));
		// No userinfo preferences exist yet, so the user counts as not logged in until both the
		// user id and the login flag are written.
		assertFalse(GlobalUtil.isLogin(context));
		context.getSharedPreferences("userinfo", 0).edit().putString("userid", "1").putBoolean("login_flag", true).commit();
		assertTrue(GlobalUtil.isLogin(context));
	}

	@Test
	public void everyPublicServiceMethodSendsAnActTheStandInServes() throws Exception {
		List<String> faults = new ArrayList<String>();
		for (Object service : new Object[] { new NewsNetService(context), new ListenNetService(context), new MagazineNetService(context) }) {
			for (Method m : service.getClass().getDeclaredMethods()) {
				// Only public methods are invoked. isNetworkAvailable is skipped because it sends
				// no request.
				if (!Modifier.isPublic(m.getModifiers()) || m.getName().equals("isNetworkAvailable")) continue;
				Class<?>[] types = m.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++)
					args[i] = types[i] == String.class ? "1" : types[i] == int.class ? (Object) 1 : types[i] == float.class ? (Object) 1f : callback(types[i]);
				// Clearing the cache before each call makes the method reach the network instead
				// of answering from an earlier call's cached result.
				CacheService.getInstance(context).deleteCache();
				// Resetting the toasts ensures that the network-failure check below sees only a
				// toast raised by this call.
				ShadowToast.reset();
				int sent = server.acts().size();
				m.invoke(service, args);
				waitAnswers(answers.size() + 1);
				// The acts recorded since this call began are the ones this method sent.
				List<String> acts = server.acts().subList(sent, server.acts().size());
				String name = service.getClass().getSimpleName() + "." + m.getName();
				if (acts.isEmpty() || "网络连接失败".equals(ShadowToast.getTextOfLatestToast())) faults.add(name + " " + acts);
				for (String act : acts)
					if (!server.serves(act)) faults.add(name + " " + act);
			}
		}
		// Comparing the text with "[]" makes a failure print every offending method with its acts.
		assertEquals("[]", faults.toString());
	}

	/** A callback of the given interface that records the JSON answer (or null) it gets. */
	private <T> T callback(Class<T> type) {
		// Every interface method is routed to this handler. The last JSONObject argument becomes
		// the answer, null is recorded if there is none, and the handler returns null to the
		// service.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				JSONObject answer = null;
				for (Object a : args)
					if (a instanceof JSONObject) answer = (JSONObject) a;
				answers.add(answer);
				return null;
			}
		}));
	}

	/**
	 * The wait is on "at least n", because a cached call can add more than one answer.
	 */
	private void waitAnswers(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answers.size() >= n;
			}
		});
	}

	/** The store's rows (those whose field has the value), as the server sends them, in the app's JSON. */
	private static String rows(String name, String field, String value) throws Exception {
		JSONArray out = new JSONArray();
		for (JsonElement r : server.rows(name))
			if (field == null || value.equals(r.getAsJsonObject().get(field).getAsString()))
				out.put(new JSONObject(r.toString().replace("\"/files/", "\"" + server.url() + "/files/")));
		return out.toString();
	}
}
