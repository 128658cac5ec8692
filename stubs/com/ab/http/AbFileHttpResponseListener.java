/*
 * Stand-in for the AndBase framework: an HTTP response listener that gets the body as a file.
 */
package com.ab.http;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The body is saved to a new temporary file (java.io.tmpdir is the app's cache dir on Android);
 * onProgress reports the download, then onSuccess hands over the file.
 */
public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	private final String mUrl;

	/** url: the address asked for; its file extension, if any, is kept on the saved file. */
	public AbFileHttpResponseListener(String url) {
		mUrl = url;
	}

	public abstract void onSuccess(int statusCode, File file);

	/** totalSize is -1 when the server does not say. */
	public abstract void onProgress(int bytesWritten, int totalSize);

	@Override
	Runnable readSuccess(final int statusCode, InputStream body, final int length, Charset charset,
			Handler main) throws IOException {
		final File file = File.createTempFile("download", suffix());
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[16384];
				int written = 0;
				int n;
				while ((n = body.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					written += n;
					final int progress = written;
					main.post(new Runnable() {
						@Override
						public void run() {
							onProgress(progress, length);
						}
					});
				}
			} finally {
				out.close();
				body.close();
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		}
		return new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, file);
			}
		};
	}

	/** ".jpg" for a URL ending in "a.jpg"; null (a ".tmp" file) otherwise. */
	private String suffix() {
		String name = mUrl == null ? "" : mUrl.substring(mUrl.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String suffix = dot < 0 ? "" : name.substring(dot);
		return suffix.matches("\\.[A-Za-z0-9]{1,5}") ? suffix : null;
	}
}
