/*
 * Maps the privacy code's generic get and put onto the shared settings store, choosing the store
 * call by the runtime type of the value.
 */
package com.privacyview;

import android.content.Context;

/**
 * 隐私同意状态 (Boolean) 和版本号 (Long) 的存取, 交给 com.example.utils.SPUtil.
 * 取 Long 时没有存过的值为 -1, 不是 defaultValue.
 */
public class SPUtil {

	public static Object get(Context context, String key, Object defaultValue) {
		com.example.utils.SPUtil sp = com.example.utils.SPUtil.getInstance(context);
		if (defaultValue instanceof Boolean) {
			return sp.getSettingParam(key, (Boolean) defaultValue);
		}
		return sp.getSettingParam(key);
	}

	public static void put(Context context, String key, Object value) {
		com.example.utils.SPUtil sp = com.example.utils.SPUtil.getInstance(context);
		if (value instanceof Boolean) {
			sp.setSettingParam(key, (Boolean) value);
		} else {
			// A value that is neither Boolean nor Long fails this cast with ClassCastException.
			sp.setLongParam(key, (Long) value);
		}
	}
}
