/*
 * Stand-in for the AndBase framework: HTTP GET requests with callbacks on the main thread.
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One shared instance. A get captures the timeout and charset set at that moment, runs the
 * request on a small pool of daemon threads with HttpURLConnection, and calls the listener on
 * the main thread: onStart, then onSuccess (2xx) or onFailure, then onFinish.
 */
public class AbHttpUtil {

	private static final AbHttpUtil sInstance = new AbHttpUtil();

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AbHttpUtil");
			thread.setDaemon(true);
			return thread;
		}
	});

	private volatile int mTimeout = 10000;
	private volatile String mEncode = "UTF-8";

	private AbHttpUtil() {
	}

	/** The shared instance. The context is not used: callers may pass one that is not attached. */
	public static AbHttpUtil getInstance(Context context) {
		return sInstance;
	}

	/** Connect and read timeout, in milliseconds. */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/** The charset text bodies are decoded with (default UTF-8). */
	public void setEncode(String encode) {
		mEncode = encode;
	}

	public void get(String url, AbStringHttpResponseListener listener) {
		request(url, listener);
	}

	public void get(String url, AbFileHttpResponseListener listener) {
		request(url, listener);
	}

	private void request(final String url, final AbHttpResponseListener listener) {
		final int timeout = mTimeout;
		final String encode = mEncode;
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				main.post(fetch(url, timeout, encode, listener, main));
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish();
					}
				});
			}
		});
	}

	/** Makes the request; returns the onSuccess or onFailure call for the main thread. */
	private static Runnable fetch(String url, int timeout, String encode,
			AbHttpResponseListener listener, Handler main) {
		int status = 0;
		HttpURLConnection connection = null;
		try {
			Charset charset = Charset.forName(encode);
			connection = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			status = connection.getResponseCode();
			if (status >= 200 && status < 300) {
				return listener.readSuccess(status, connection.getInputStream(),
						connection.getContentLength(), charset, main);
			}
			InputStream error = connection.getErrorStream();
			String content = error == null ? null
					: new String(AbHttpResponseListener.readAll(error), charset);
			return failure(listener, status, content, new IOException("HTTP " + status));
		} catch (Exception e) {
			Throwable error = e.getMessage() != null ? e : new IOException(e.toString(), e);
			return failure(listener, status, null, error);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Runnable failure(final AbHttpResponseListener listener, final int statusCode,
			final String content, final Throwable error) {
		return new Runnable() {
			@Override
			public void run() {
				listener.onFailure(statusCode, content, error);
			}
		};
	}

	/**
	 * The URL as the app built it, except that each non-ASCII character is percent-encoded as
	 * UTF-8 (as Android's HTTP stack does), so the request line stays ASCII.
	 */
	private static String asciiUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); ) {
			int codePoint = url.codePointAt(i);
			i += Character.charCount(codePoint);
			if (codePoint < 0x80) {
				sb.append((char) codePoint);
			} else {
				String character = new String(Character.toChars(codePoint));
				for (byte b : character.getBytes(StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xFF));
				}
			}
		}
		return sb.toString();
	}
}
