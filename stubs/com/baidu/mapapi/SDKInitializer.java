/*
 * Stand-in for the map SDK: there is no map engine here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Lets the app's Application start; does nothing else. */
	public static void initialize(Context context) {
	}
}
