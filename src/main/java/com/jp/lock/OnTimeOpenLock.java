/*
 * Follows the same flow as DeviceControlActivity, but keyValue returns the key number held in
 * MyApplication's on-time field.
 */
package com.jp.lock;

import com.example.bluetooth.le.DeviceControlActivity;

/**
 * LongRunningService为连接的钥匙找到已批准的任务后启动：与DeviceControlActivity相同，
 * 写入的是服务找到的钥匙号。
 */
public class OnTimeOpenLock extends DeviceControlActivity {
	@Override
	protected byte[] keyValue() {
		return application.getOntimeopen_value();
	}
}
