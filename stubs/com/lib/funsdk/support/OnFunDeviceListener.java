/*
 * Stand-in for the camera SDK: the device events a screen can listen to. The stand-in SDK sends
 * none.
 */
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceListener {

	void onDeviceListChanged();

	void onDeviceStatusChanged(FunDevice funDevice);

	void onDeviceAddedSuccess();

	void onDeviceAddedFailed(Integer errorId);

	void onDeviceRemovedSuccess();

	void onDeviceRemovedFailed(Integer errorId);

	void onAPDeviceListChanged();

	void onLanDeviceListChanged();
}
