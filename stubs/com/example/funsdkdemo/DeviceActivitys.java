/*
 * Stand-in for the camera SDK's demo screens: live view and playback. No video is rendered; each
 * shows a toast naming the screen that would open and the device it would open for.
 */
package com.example.funsdkdemo;

import android.content.Context;
import android.widget.Toast;

import com.lib.funsdk.support.models.FunDevice;

public class DeviceActivitys {

	/** Live view: toast "实时预览 ip:port user". */
	public static void startDeviceActivity(Context context, FunDevice device) {
		show(context, "实时预览 " + describe(device));
	}

	/** Playback: toast "录像回放 ip:port user". */
	public static void startDeviceActivity_Video(Context context, FunDevice device) {
		show(context, "录像回放 " + describe(device));
	}

	private static String describe(FunDevice device) {
		return device.devIp + ":" + device.tcpPort + " " + device.loginName;
	}

	private static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
