/*
 * Reads the installed package's version code, returning 0 when the package manager cannot find
 * this app.
 */
package com.privacyview;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	// 当前安装包的版本号
	public static long getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
