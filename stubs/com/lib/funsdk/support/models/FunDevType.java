/*
 * Stand-in for the camera SDK: device kinds.
 */
package com.lib.funsdk.support.models;

public enum FunDevType {
	EE_DEV_NORMAL_MONITOR,
	EE_DEV_INTELLIGENTSOCKET,
	EE_DEV_SMALLEYE,
	EE_DEV_UNKNOWN
}
