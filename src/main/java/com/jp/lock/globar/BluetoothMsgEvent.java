/*
 * Carries one text message, set when the event is constructed.
 */
package com.jp.lock.globar;

public class BluetoothMsgEvent {

	public String msg;

	public BluetoothMsgEvent(String msg) {
		super();
		this.msg = msg;
	}
	
	
	
}
