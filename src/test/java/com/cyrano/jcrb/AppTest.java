package com.cyrano.jcrb;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyrano.jcrb.db.DatabaseHelper;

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
		context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Field f = DatabaseHelper.class.getDeclaredField("databaseHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper, its clock going on 50 ms a turn, and lets background tasks finish, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one, and starts it as the system would. */
	protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!type.getName().equals(started[0].getComponent().getClassName())) throw new AssertionError("started " + started[0]);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
