/*
 * Stand-in for the AndBase framework: what the two HTTP response listeners share.
 */
package com.ab.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * AbHttpUtil calls these on the main thread: onStart, then onSuccess (in the subclass) or
 * onFailure, then onFinish.
 */
public abstract class AbHttpResponseListener {

	public abstract void onStart();

	/** Any answer that is not 2xx, or an I/O error (statusCode 0); error is never null. */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	public abstract void onFinish();

	/**
	 * Reads a 2xx body on the request thread and returns the onSuccess call for the main thread.
	 * main is the main-thread handler, for calls made while reading.
	 */
	abstract Runnable readSuccess(int statusCode, InputStream body, int length, Charset charset,
			Handler main) throws IOException;

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
