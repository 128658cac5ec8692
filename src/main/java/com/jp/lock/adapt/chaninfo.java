/*
 * Data holder for one lock channel, filled by Gson from field names: its key code, name, area id,
 * coordinates as strings, key level, channel number and the nvr connection fields. It offers only
 * getters.
 */
package com.jp.lock.adapt;

/*锁(通道)信息, /getchan 的 info 元素*/
public class chaninfo {
	// Gson 按字段名绑定, 名字须与 JSON 一致
	private String keycode;
	private String name;
	private int earaid;
	private String lat;
	private String lng;
	private int keylevel;
	private String nvrdns;
	private int nvrport;
	private String nvruser;
	private String nvrpass;
	private int chan;
	private int nvrid;

	public String getkeycode() {
		return keycode;
	}

	public String getname() {
		return name;
	}

	// 所属区域的 id
	public int getearaid() {
		return earaid;
	}

	public String getlat() {
		return lat;
	}

	public String getlng() {
		return lng;
	}

	public int getKeylevel() {
		return keylevel;
	}

	public String getNvrdns() {
		return nvrdns;
	}

	public int getNvrport() {
		return nvrport;
	}

	public String getNvruser() {
		return nvruser;
	}

	public String getNvrpass() {
		return nvrpass;
	}

	public int getchan() {
		return chan;
	}

	public int getnvrid() {
		return nvrid;
	}
}
