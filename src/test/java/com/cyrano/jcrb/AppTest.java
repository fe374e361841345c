package com.cyrano.jcrb;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrano.jcrb.db.DatabaseHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.StubServer;

/** Base of the app's tests: the stand-in server on loopback, the app pointed at it, and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;
	protected Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("jcrb.server", server.url());
		}
	}

	@Before
	public void resetApp() throws Exception {
		server.reset();
		// A test in another graphics mode runs in another sandbox, with its own server.
		System.setProperty("jcrb.server", server.url());
		context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Requests the last test left queued finish first, and late work gets this test's database, not the last one's.
		final CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				drained.countDown();
			}
		});
		drained.await(30, TimeUnit.SECONDS);
		Field f = DatabaseHelper.class.getDeclaredField("databaseHelper");
		f.setAccessible(true);
		if (f.get(null) != null) ((DatabaseHelper) f.get(null)).close();
		Constructor<DatabaseHelper> helper = DatabaseHelper.class.getDeclaredConstructor(Context.class);
		helper.setAccessible(true);
		f.set(null, helper.newInstance(context));
	}

	/** Runs the main looper, its clock going on 50 ms a turn, and lets background tasks finish, until the condition holds (30 s at most). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one, and starts it as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = started(from);
		if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("started " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start another one and gives its intent. */
	protected static Intent started(final Activity from) throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (i[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return i[0];
	}

	/** The text of the view with the id under root (an Activity or a View), or null. */
	protected static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
		v = v.getId() == id ? v : v.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	protected static void waitText(final Object root, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(root, id));
			}
		});
	}

	protected static void waitCount(final AdapterView<?> v, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter() != null && v.getCount() == n && (n == 0 || v.getChildCount() > 0);
			}
		});
	}

	protected static View waitChild(final ViewGroup group, final int index) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return group.getChildCount() > index;
			}
		});
		return group.getChildAt(index);
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The stand-in's row of the store array whose field has the value, or null. */
	protected static JsonObject row(String rows, String field, String value) {
		for (JsonElement e : server.rows(rows)) {
			JsonElement f = e.getAsJsonObject().get(field);
			if (f != null && value.equals(f.getAsString())) return e.getAsJsonObject();
		}
		return null;
	}

	/** Waits until the store's row whose field is value has the other field at want. */
	protected static void waitField(final String rows, final String field, final String value, final String other,
			final String want) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JsonObject r = row(rows, field, value);
				return r != null && r.get(other) != null && want.equals(r.get(other).getAsString());
			}
		});
	}
}
