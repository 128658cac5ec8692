/*
 * Mutable row object for the lock table; DBManagerOfflineLock reads and writes its public fields
 * directly.
 */
package com.jp.lock.dbhelp;

public class OfflineLock {

	public String chan;
	public int _id;
	public String time;
	public String url;
	public String type;
	public String keycode;
	public String nvrid;
	public String username;

	public OfflineLock(){
		
	}

	public OfflineLock(String url, String type, String keycode, String nvrid, String chan, String username, String time) {
		super();
		this.url = url;
		this.type = type;
		this.keycode = keycode;
		this.nvrid = nvrid;
		this.chan = chan;
		this.username = username;
		this.time = time;
	}

	/**
	 * Sets only url and type, so every other field stays null and _id stays 0.
	 */
	public OfflineLock(String url, String type) {
		super();
		this.type = type;
		this.url = url;
	}

}
