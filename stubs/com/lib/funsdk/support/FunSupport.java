/*
 * Stand-in for the camera SDK: its entry point. No device is reached here.
 */
package com.lib.funsdk.support;

import android.content.Context;

import com.lib.funsdk.support.models.FunDevice;

public class FunSupport {

	private static final FunSupport sInstance = new FunSupport();

	public static FunSupport getInstance() {
		return sInstance;
	}

	/** Nothing to start here. */
	public void init(Context context) {
	}

	/** Nothing to stop here. */
	public void term() {
	}

	/** A new device description the caller fills in (address, port, login). */
	public FunDevice buildTempDeivce(String devSn, String devIp) {
		FunDevice device = new FunDevice();
		device.devSn = devSn;
		device.devIp = devIp;
		return device;
	}

	/** Nothing to remove: no listener is ever called here. */
	public void removeOnFunDeviceListener(OnFunDeviceListener listener) {
	}
}
