/*
 * Plain data holder for one item of an authorization reply. Its fifteen private fields each have a
 * getter and a setter that store and return the value unchanged. Field declarations are mixed in
 * with the accessors, so their order carries no meaning. Unset numbers read as 0 and unset strings
 * as null, so a type or chan of 0 cannot be told apart from a missing value.
 */
package com.jp.lock.globar;

public class WsGetAuthorizeMes {

	// ID”：1，“申请用户”：“需”，“处理用户”：“我”，
	// “处理时间”：“12: 22 :18”，“Keycode”： “ 值” “类型”：1，“状态”：1，“输入”： '有关留言“，”开门时间“：'时间',
	// “图片目录”：'日志目录', '开门事由'：'开门相关留言', '开门时长'：'设置开门时长'}

	
	private int opentimelen;

	public int getOpentimelen() {
		return opentimelen;
	}

	public void setOpentimelen(int opentimelen) {
		this.opentimelen = opentimelen;
	}

	public String getNvrid() {
		return nvrid;
	}

	public void setNvrid(String nvrid) {
		this.nvrid = nvrid;
	}

	/**
	 * nvrid is text here, as in the lock table's nvrid column.
	 */
	private String nvrid;
	private String applyuser;
	public String getApplyuser() {
		return applyuser;
	}

	public void setApplyuser(String applyuser) {
		this.applyuser = applyuser;
	}

	public String getDealuser() {
		return dealuser;
	}

	public void setDealuser(String dealuser) {
		this.dealuser = dealuser;
	}

	private String dealuser;

	public String getDealtime() {
		return dealtime;
	}

	public void setDealtime(String dealtime) {
		this.dealtime = dealtime;
	}

	public String getKeycode() {
		return keycode;
	}

	public void setKeycode(String keycode) {
		this.keycode = keycode;
	}

	private String dealtime;

	private String keycode;

	
	
	/**
	 * 本次申请记录ID
	 */
	private int id;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 申请结果解释，可选
	 */
	private int openre;

	public int getOpenre() {
		return openre;
	}

	public void setOpenre(int openre) {
		this.openre = openre;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 申请附带说明，可选
	 */
	private String memo;
	/**
	 * 申请类型，0=临时码，1=授权码，可选
	 */
	private int type;

	/**
	 * 本次申请通道 通道号
	 */
	private int chan;

	/**
	 * 	图片目录
	 */
	private String picdir;

	public String getPicdir() {
		return picdir;
	}

	public void setPicdir(String picdir) {
		this.picdir = picdir;
	}

	/**
	 * 事件开始时间，可选
	 */
	private String starttime;

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getChanname() {
		return channame;
	}

	public void setChanname(String channame) {
		this.channame = channame;
	}

	private String channame;

	private String timedeal;

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * chan is an int here, while OfflineLock keeps chan as a String, so copying a value between
	 * them needs a conversion.
	 */
	public int getChan() {
		return chan;
	}

	public void setChan(int chan) {
		this.chan = chan;
	}

	/**
	 * timedeal and dealtime are separate fields, and each setter changes only its own field.
	 */
	public String getTimedeal() {
		return timedeal;
	}

	public void setTimedeal(String timedeal) {
		this.timedeal = timedeal;
	}

}
