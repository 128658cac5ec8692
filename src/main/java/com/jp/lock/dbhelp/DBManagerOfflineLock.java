/*
 * Stores and reads offline lock records in the lock table created by DBLockOpenCloseHelper, using
 * one writable database opened in the constructor and shared by every method. add writes a batch
 * in one transaction. The three query methods each take a fresh full-table cursor from
 * queryTheCursor, copy columns by name into OfflineLock objects and close the cursor. closeDB
 * releases the shared handle, so call it after the other calls.
 */
package com.jp.lock.dbhelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManagerOfflineLock {
	private DBLockOpenCloseHelper helper;
	private SQLiteDatabase db;

	public DBManagerOfflineLock(Context context) {
		helper = new DBLockOpenCloseHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * add offline locks
	 * 
	 * @param lockopenclose
	 */
	public void add(List<OfflineLock> lockopenclose) {
		// The whole list commits together: if an insert throws, none of the batch is stored, and
		// an empty list stores nothing.
		db.beginTransaction(); // 开始事务
		try {
			for (OfflineLock lock : lockopenclose) {
				// The null first value lets AUTOINCREMENT assign _id. The seven values bind by
				// position, so they must stay in the order url, type, keycode, nvrid, chan,
				// username, time, as in the CREATE TABLE.
				db.execSQL("INSERT INTO lock VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { lock.url, lock.type, lock.keycode,
								lock.nvrid, lock.chan, lock.username, lock.time
								 });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * does not update anything
	 * 
	 * @param lock
	 */
	public void updateAge(OfflineLock lock) {
		ContentValues cv = new ContentValues();
	}

	/**
	 * delete offline lock by time
	 * 
	 * @param lock
	 */
	public void deleteOldOfflineLock(OfflineLock lock) {
		// Matches on the time text, so every row that shares that exact time string is deleted.
		db.delete("lock", "time = ?", new String[] { String.valueOf(lock.time) });
	}

	/**
	 * query the offline lock with the given username, return the last match
	 * 
	 * @return OfflineLock
	 */
	public OfflineLock query2(String name) {
		// Each row whose username equals name overwrites this object, so the last match in cursor
		// order is returned. With no match the caller gets an OfflineLock with null fields and _id
		// 0.
		OfflineLock lock = new OfflineLock();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			String username = c.getString(c.getColumnIndex("username"));
			// A null name throws here once the table has any row, and rows with a null username
			// never match.
			if (name.equals(username)) {
				lock._id = c.getInt(c.getColumnIndex("_id"));
				lock.url = c.getString(c.getColumnIndex("url"));
				lock.type = c.getString(c.getColumnIndex("type"));
				lock.keycode = c.getString(c.getColumnIndex("keycode"));
				lock.nvrid = c.getString(c.getColumnIndex("nvrid"));
				lock.chan = c.getString(c.getColumnIndex("chan"));
				lock.username = c.getString(c.getColumnIndex("username"));
				lock.time = c.getString(c.getColumnIndex("time"));
			}
		}
		c.close();
		return lock;
	}


	/**
	 * query all offline locks, return list
	 * 
	 * @return List<OfflineLock>
	 */
	public List<OfflineLock> query() {
		ArrayList<OfflineLock> lockopenclose = new ArrayList<OfflineLock>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			OfflineLock lock = new OfflineLock();
			lock._id = c.getInt(c.getColumnIndex("_id"));
			lock.url = c.getString(c.getColumnIndex("url"));
			lock.type = c.getString(c.getColumnIndex("type"));
			lock.keycode = c.getString(c.getColumnIndex("keycode"));
			lock.nvrid = c.getString(c.getColumnIndex("nvrid"));
			lock.chan = c.getString(c.getColumnIndex("chan"));
			lock.username = c.getString(c.getColumnIndex("username"));
			lock.time = c.getString(c.getColumnIndex("time"));
			lockopenclose.add(lock);
		}
		c.close();
		return lockopenclose;
	}

	/**
	 * query the last offline lock, return list
	 * 
	 * @return List<OfflineLock>
	 */
	public List<OfflineLock> query1() {
		ArrayList<OfflineLock> lockopenclose = new ArrayList<OfflineLock>();
		Cursor c = queryTheCursor();
		if (c.moveToLast()) {
			OfflineLock lock = new OfflineLock();
			lock._id = c.getInt(c.getColumnIndex("_id"));
			lock.url = c.getString(c.getColumnIndex("url"));
			lock.type = c.getString(c.getColumnIndex("type"));
			lock.keycode = c.getString(c.getColumnIndex("keycode"));
			lock.nvrid = c.getString(c.getColumnIndex("nvrid"));
			lock.chan = c.getString(c.getColumnIndex("chan"));
			lock.username = c.getString(c.getColumnIndex("username"));
			lock.time = c.getString(c.getColumnIndex("time"));
			lockopenclose.add(lock);
		}
		c.close();
		return lockopenclose;
	}


	/**
	 * query all offline locks, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM lock", null);
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
