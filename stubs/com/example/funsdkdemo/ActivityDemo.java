/*
 * Stand-in for the camera SDK's demo screens: the base activity of a camera screen.
 */
package com.example.funsdkdemo;

import android.app.Activity;
import android.widget.Toast;

public class ActivityDemo extends Activity {

	/** A short toast of that string. */
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** Nothing is waiting here. */
	public void hideWaitDialog() {
	}
}
