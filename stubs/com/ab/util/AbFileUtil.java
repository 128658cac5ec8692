/*
 * Stand-in for the AndBase framework: file helpers.
 */
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AbFileUtil {

	/** The picture in the file, or null when there is no file or it does not decode. */
	public static Bitmap getBitmapFromSD(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
