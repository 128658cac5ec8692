/*
 * Holds a reply's code and message text, both null until their setters run.
 */
package com.jp.lock.globar;

public class WsAuthorizeMes {

	private String Code;
	private String Msg;

	//{ 'Code': 'ok', 'Msg': '我' }
	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

}
