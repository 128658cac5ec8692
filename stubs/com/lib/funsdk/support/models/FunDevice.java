/*
 * Stand-in for the camera SDK: a camera device (NVR) as the app describes it.
 */
package com.lib.funsdk.support.models;

public class FunDevice {

	public FunDevType devType = FunDevType.EE_DEV_UNKNOWN;
	public String devIp;
	public int tcpPort;
	public String devSn;
	public String loginName;
	public String loginPsw;
	public FunDevStatus devStatus = FunDevStatus.STATUS_OFFLINE;

	public String getDevSn() {
		return devSn;
	}
}
