/*
 * Opens the app's SQLite database of saved login accounts: the person table is built on first
 * open, and onUpgrade changes it when the stored version is older than DATABASE_VERSION.
 */
package com.jp.lock.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// 数据库名

	private static final String DATABASE_NAME = "person.db";
	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 列的顺序与 DBManager 的 INSERT 一致
		String sql = "CREATE TABLE IF NOT EXISTS person"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "url VARCHAR, username VARCHAR, password VARCHAR, "
				+ "isautologin INTEGER, isrempassword INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only after DATABASE_VERSION is raised above 1; rows already saved stay and gain the
		// new column.
		String sql = "ALTER TABLE person ADD COLUMN other STRING";
		db.execSQL(sql);
	}
}
