/*
 * Static helpers that show a string resource as an Android toast, one with the short display
 * duration and one with the long, created and shown at once.
 */
package com.quaritra.compliance.android.gui.utils;

import android.content.Context;
import android.widget.Toast;

public class Toasts {

	/**
	 * Shows a toast message.
	 */
	public static void showToastShort(Context context, int message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Shows a toast message.
	 */
	public static void showToastLong(Context context, int message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
}
