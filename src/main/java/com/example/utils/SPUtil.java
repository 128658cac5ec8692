/*
 * Stores settings in one private SharedPreferences file, reached through a single instance that is
 * created on first use. The setters write one typed key and commit at once, and the getters read
 * it back with a default supplied by the caller.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	/**
	 * Created by the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static SPUtil instance;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	public static final String PREFS_NAME = "MyPrefsFile";
	private SPUtil(Context context){
		super();
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// One editor is reused by every setter, and each setter commits right after its put, so
		// the value is written before the setter returns.
		editor = sp.edit();
	}
	
	public static SPUtil getInstance(Context context){
		if(instance == null){
			instance = new SPUtil(context);
		}
		return instance;
	}
	
	
	
	
	public void setSettingParam(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setSettingParam(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	public void setLongParam(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void setSettingParam(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}
	public void setSettingParam(String key, float value){
		editor.putFloat(key, value);
		editor.commit();
	}

	public boolean getSettingParam(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public String getSettingParam(String key, String defValue) {
		return sp.getString(key, defValue);
	}
	
	public float getSettingParam(String key, float defValue){
		return sp.getFloat(key, defValue);
	}
	
	public int getSettingParam(String key, int defValue){
		return sp.getInt(key, defValue);
	}


	/**
	 * There is no caller default for longs: a missing key reads as -1, so a stored -1 cannot be
	 * told apart from a missing one.
	 */
	public long getSettingParam(String key) {
		return sp.getLong(key, -1);
	}
	
	
}
