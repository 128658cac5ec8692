/*
 * Stand-in for the camera SDK's download manager: only keeps its settings.
 */
package com.example.download;

public class XDownloadFileManager {

	private static String sPath;
	private static long sMaxBytes;

	/** Where downloads go and how many bytes they may take; kept only. */
	public static void setFileManager(String path, long maxBytes) {
		sPath = path;
		sMaxBytes = maxBytes;
	}
}
