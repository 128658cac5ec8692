/*
 * Checks two app-wide pieces. Logging in starts MyService, whose foreground notification text and
 * content intent lead back to Main. The crash handler installed by MyApplication writes an
 * uncaught exception to crash.log in the files directory and passes it to the earlier default
 * handler exactly once. The crash test replaces the default handler with a recorder, and its
 * finally block puts the handler's saved mDefaultHandler back so later tests see it unchanged.
 */
package com.jp.lock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.jp.lock.utils.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The keep-alive notification (MyService) and the crash log (MyCrashHandler). */
public class KeepAliveAndCrashTest extends AppTestBase {

	@Test
	public void mainStartsTheKeepAliveServiceWhoseNotificationOpensMain() {
		login("admin", "123456");
		Intent started = null;
		// The last matching started intent is kept, and the service is built from that intent.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(MyService.class.getName())) {
				started = i;
			}
		}
		assertNotNull("Main starts MyService", started);
		MyService service = Robolectric.buildService(MyService.class, started).create().get();
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("请在设置中将程序设为后台运行，已避免无法接收新消息！", shadowOf(n).getContentText());
		// Tapping the notification must start an activity, and that activity is Main.
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLogAndHandedOnOnce() throws Exception {
		MyCrashHandler handler = MyCrashHandler.getInstance();
		assertSame("installed by MyApplication", handler, Thread.getDefaultUncaughtExceptionHandler());
		Thread.UncaughtExceptionHandler before = ReflectionHelpers.getField(handler, "mDefaultHandler");
		List<Throwable> handedOn = new ArrayList<Throwable>();
		try {
			// the handler it hands on to only records; a second MyApplication installs it again
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
			handler.init(app);
			// A second init must not make the handler pass the crash on twice; handedOn must end
			// with the one crash.
			handler.init(app);
			Throwable crash = new IllegalStateException("made-up crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), UTF_8);
			assertTrue(log, log.contains("java.lang.IllegalStateException: made-up crash"));
			// The trace names this test method, whose name begins with uncaughtException, so the
			// log holds the stack as well as the message.
			assertTrue(log, log.contains("at " + getClass().getName() + ".uncaughtException"));
			assertEquals(List.of(crash), handedOn);
		} finally {
			// Undoes what the two init calls stored, whatever an assertion did.
			ReflectionHelpers.setField(handler, "mDefaultHandler", before);
		}
	}
}
