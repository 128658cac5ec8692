/*
 * Holds the key's GATT service, characteristic and descriptor UUIDs as lower-case strings that
 * Main compares with UUID.toString(), plus a table of readable names for lookup.
 */
package com.example.bluetooth.le;

import java.util.HashMap;

/**
 * 钥匙的GATT服务与特征值UUID
 */
public class SampleGattAttributes {
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	public static final String LOCK_KEY_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	// 钥匙上报数据（通知）
	public static final String LOCK_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
	// 写入钥匙
	public static final String WRITE_KEY_DATA = "0000ffe2-0000-1000-8000-00805f9b34fb";
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	static {
		attributes.put(LOCK_KEY_SERVICE, "Lock Key Service");
		attributes.put(LOCK_KEY_DATA, "Lock Key Data");
		attributes.put(WRITE_KEY_DATA, "Write Key Data");
	}

	/**
	 * Returns defaultName for any UUID not in the table, including the descriptor UUID, which is
	 * never added.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
