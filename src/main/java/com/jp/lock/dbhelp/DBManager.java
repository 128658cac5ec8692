/*
 * Gives read and write access to the person table through one writable database, opened in the
 * constructor and shared by every method. add inserts a batch in one transaction. query, query1
 * and query2 each open a fresh full-table cursor from queryTheCursor, map its rows to Person
 * objects and close it. closeDB ends use of the shared handle, so call it after the other calls.
 */
package com.jp.lock.dbhelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * add persons
	 * 
	 * @param persons
	 */
	public void add(List<Person> persons) {
		// One transaction covers the whole list, so if any insert throws, none of its rows are
		// kept.
		db.beginTransaction(); // 开始事务
		try {
			for (Person person : persons) {
				// The null first value lets the table assign _id, and the five values fill the
				// remaining columns by position, not by name.
				db.execSQL(
						"INSERT INTO person VALUES(null, ?, ?, ?, ?, ?)",
						new Object[] { person.url, person.username,
								person.password, person.isautologin,
								person.isrempassword });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * does not update anything
	 * 
	 * @param person
	 */
	public void updateAge(Person person) {
		ContentValues cv = new ContentValues();
	}

	/**
	 * delete old person
	 * 
	 * @param person
	 */
	public void deleteOldPerson(Person person) {
		// Deletes every row with that username, and String.valueOf turns a null username into the
		// text "null".
		db.delete("person", "username = ?",
				new String[] { String.valueOf(person.username) });
	}

	/**
	 * query the person with the given username, return the last match
	 * 
	 * @return Person
	 */
	public Person query2(String name) {
		// Each matching row overwrites the same Person, so the last match wins: rows alice, bob,
		// alice give the third row. With no match the caller gets an empty Person, not null.
		Person person = new Person();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			String username = c.getString(c.getColumnIndex("username"));
			if (name.equals(username)) {
				person._id = c.getInt(c.getColumnIndex("_id"));
				person.url = c.getString(c.getColumnIndex("url"));
				person.username = c.getString(c.getColumnIndex("username"));
				person.password = c.getString(c.getColumnIndex("password"));
				person.isautologin = c.getInt(c.getColumnIndex("isautologin"));
				person.isrempassword = c.getInt(c
						.getColumnIndex("isrempassword"));

			}
		}
		c.close();
		return person;
	}


	/**
	 * query all persons, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> query() {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.url = c.getString(c.getColumnIndex("url"));
			person.username = c.getString(c.getColumnIndex("username"));
			person.password = c.getString(c.getColumnIndex("password"));
			person.isautologin = c.getInt(c.getColumnIndex("isautologin"));
			person.isrempassword = c.getInt(c.getColumnIndex("isrempassword"));
			persons.add(person);
		}
		c.close();
		return persons;
	}

	/**
	 * query the last person, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> query1() {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheCursor();
		// On an empty table moveToLast is false and the list stays empty; otherwise the list holds
		// only the final row.
		if (c.moveToLast()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.url = c.getString(c.getColumnIndex("url"));
			person.username = c.getString(c.getColumnIndex("username"));
			person.password = c.getString(c.getColumnIndex("password"));
			person.isautologin = c.getInt(c.getColumnIndex("isautologin"));
			person.isrempassword = c.getInt(c.getColumnIndex("isrempassword"));
			persons.add(person);
		}
		c.close();
		return persons;
	}


	/**
	 * query all persons, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM person", null);
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
