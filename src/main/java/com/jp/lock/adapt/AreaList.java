/*
 * Carries a message string and a list of areainfo entries, each read and written through plain
 * accessors.
 */
package com.jp.lock.adapt;

import java.util.List;

public class AreaList {
	private String Msg;
	private List<areainfo> info;
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public List<areainfo> getInfo() {
		return info;
	}
	public void setInfo(List<areainfo> info) {
		this.info = info;
	}
	
}
