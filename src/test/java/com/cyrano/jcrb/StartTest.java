/*
 * Robolectric tests that launch the welcome activity and follow each activity it starts, using the
 * inherited server rows, next and waitFor helpers. Before launch, ad rows are removed or the
 * server version is changed to steer the route to home. printHome waits for the book name, then
 * prints every visible text that texts finds in the window.
 */
package com.cyrano.jcrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.zgzyyb.R;

/** F1, F2: the start from the launcher to the home screen (the README's start command prints the home screen). */
public class StartTest extends AppTest {

	@Test
	public void startShowsTheAdThenHome() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AdActivity ad = next(welcome, AdActivity.class);
		// The welcome activity must already be finishing once it has handed over to the ad.
		assertTrue(welcome.isFinishing());
		printHome(next(ad, JcrbActivity.class));
	}

	@Test
	public void startWithoutAnAdGoesHome() throws Exception {
		server.rows("ads").remove(0);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(welcome, JcrbActivity.class);
		// The default passed here is true, so reading false proves the activity stored false
		// rather than leaving the key unset.
		assertEquals(false, context.getSharedPreferences("userinfo", 0).getBoolean("hasactivite", true));
	}

	@Test
	public void anotherVersionAsksToUpdateAndCancelGoesHome() throws Exception {
		server.rows("ads").remove(0);
		server.setVersion("2.0", 0);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The version check answers asynchronously, so the test polls for the dialog instead of
		// reading it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否升级？", shadowOf(dialog).getTitle().toString());
		// The negative button declines the update, and the start must still reach the home
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(welcome, JcrbActivity.class);
	}

	private void printHome(final JcrbActivity home) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The book name is filled in later from the server; printing before then would
				// miss the loaded texts.
				return ((TextView) home.findViewById(R.id.book_name_view)).getText().length() > 0;
			}
		});
		StringBuilder shown = new StringBuilder();
		texts(home.getWindow().getDecorView(), shown);
		System.out.println("Home screen shows:" + shown);
	}

	private static void texts(View v, StringBuilder out) {
		// A hidden view's whole subtree is skipped, even its visible children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
}
