/*
 * Holds a message string together with a list of chaninfo entries, set and read through plain
 * accessors.
 */
package com.jp.lock.adapt;

import java.util.List;

public class ChanList {
	private String Msg;
	private List<chaninfo> info;
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public List<chaninfo> getInfo() {
		return info;
	}
	public void setInfo(List<chaninfo> info) {
		this.info = info;
	}
	
	
}
