/*
 * Stand-in for the AndBase framework: an HTTP response listener that gets the body as text.
 */
package com.ab.http;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	/** A 2xx answer; content is the body decoded with the charset set on AbHttpUtil. */
	public abstract void onSuccess(int statusCode, String content);

	@Override
	Runnable readSuccess(final int statusCode, InputStream body, int length, Charset charset,
			Handler main) throws IOException {
		final String content = new String(readAll(body), charset);
		return new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, content);
			}
		};
	}
}
