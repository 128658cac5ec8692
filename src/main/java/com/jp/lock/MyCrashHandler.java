/*
 * Appends each uncaught exception, with a timestamp and the thread name, to crash.log in the app's
 * files directory, then passes it to the handler that was installed before init.
 */
package com.jp.lock;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志: 未捕获的异常连同时间追加写到 files/crash.log, 再交给原来的处理器.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * One shared instance, so repeated init calls act on the same handler.
	 */
	private static final MyCrashHandler instance = new MyCrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private MyCrashHandler() {
	}

	public static MyCrashHandler getInstance() {
		return instance;
	}

	/**
	 * Must run before any crash, because uncaughtException reads mContext without checking it.
	 */
	public void init(Context context) {
		mContext = context;
		// Application 可能被多次创建, 不能把自己当成原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Append mode keeps earlier crashes; a failed write is printed and the exception is
			// still passed on.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// 没有原来的处理器 (如在 JVM 上) 时, 照默认做法打印
			ex.printStackTrace();
		}
	}
}
