/*
 * Stand-in for the AndBase framework: toasts.
 */
package com.ab.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

	/** A short toast; nothing when there is no context (e.g. a fragment already detached). */
	public static void showToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
