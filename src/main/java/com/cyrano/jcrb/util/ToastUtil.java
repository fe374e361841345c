/*
 * Creates and shows a toast in one static call with a caller-given duration.
 */
package com.cyrano.jcrb.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showMessage(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
