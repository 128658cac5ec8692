/*
 * Stand-in for the camera SDK: where it keeps its files.
 */
package com.lib.funsdk.support;

import java.io.File;

public class FunPath {

	/** The folder for captures, under java.io.tmpdir (made if missing). */
	public static String getCapturePath() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "FunSDK/Capture");
		dir.mkdirs();
		return dir.getPath();
	}
}
