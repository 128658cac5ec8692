/*
 * Pairs a list of loginfo entries with a message string, both set and read through accessors.
 */
package com.jp.lock.adapt;

import java.util.List;

public class LogList {

	private List<loginfo> info;
	private String Msg;
	public List<loginfo> getInfo() {
		return info;
	}
	public void setInfo(List<loginfo> info) {
		this.info = info;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}

}
