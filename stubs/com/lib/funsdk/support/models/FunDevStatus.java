/*
 * Stand-in for the camera SDK: whether a device is reachable.
 */
package com.lib.funsdk.support.models;

public enum FunDevStatus {
	STATUS_ONLINE,
	STATUS_OFFLINE
}
