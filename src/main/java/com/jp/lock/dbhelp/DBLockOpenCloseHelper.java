/*
 * Creates and versions the local SQLite file that holds offline lock records. Android calls
 * onCreate on the first open, and calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION.
 */
package com.jp.lock.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBLockOpenCloseHelper extends SQLiteOpenHelper {

	// 数据库名

	private static final String DATABASE_NAME = "offlinelock.db";
	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	public DBLockOpenCloseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here must match the positional insert in DBManagerOfflineLock.add,
		// which passes a null id followed by seven values.
		String sql = "CREATE TABLE IF NOT EXISTS lock"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "url VARCHAR, type VARCHAR, keycode VARCHAR, nvrid VARCHAR, chan VARCHAR, "
				+ "username VARCHAR, time VARCHAR)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "ALTER TABLE lock ADD COLUMN other STRING";
		db.execSQL(sql);
	}
}
