/*
 * Opens the 日志 tab and checks today's four log rows from the server, newest first, then a row's
 * record screen with its lock, time, type and picture. The day buttons reload the list for the
 * shown day but never step past today. A pull-down drag reloads it, picking up a record made on
 * the server meanwhile. logs reduces each row to its lock and the first line of its type text.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The logs tab (OrderFragment) and a log's record (LogDataActivity). */
public class LogsTest extends AppTestBase {
	/**
	 * Taken once when the test object is built, and compared with the dates the screens show.
	 */
	private final LocalDate today = LocalDate.now();

	@Test
	public void logsTabShowsTodaysLogsAndARowOpensItsRecordWithItsPicture() {
		Main main = login("admin", "123456");
		ListView list = openLogTab(main).findViewById(R.id.list);
		waitFor(() -> list.getCount() == 4);
		assertEquals("[机房门2 日志类型：巡更(正常), 东门 日志类型：关闭(正常), 东门 日志类型：打开(正常), 东门 日志类型：上线(正常)]",
				logs(list).toString());
		View opened = rows(list).get(2);
		assertEquals("日志时间：" + today + " 00:01:20", text(opened, R.id.log_time));
		// The type text has three lines: type, authoriser, and the executors 101,102.
		assertEquals("日志类型：打开(正常)\n授权人:\n执行人:101,102", text(opened, R.id.log_type));

		shadowOf(list).performItemClick(2);
		LogDataActivity data = next(main, LogDataActivity.class);
		View root = data.getWindow().getDecorView();
		assertEquals("锁具位置：东门", text(root, R.id.tv_lockname));
		assertEquals("锁具ID：A1B2C3D4E5F6", text(root, R.id.tv_lockid));
		assertEquals("日志时间：" + today + " 00:01:20", text(root, R.id.tv_logtime));
		// The record screen shows the type without its (正常) suffix.
		assertEquals("日志类型：打开", text(root, R.id.tv_logtype));
		ImageView picture = data.findViewById(R.id.image);
		waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void daysStepBackAndForwardButNotPastTodayAndPullingDownReloads() throws Exception {
		Main main = login("admin", "123456");
		View tab = openLogTab(main);
		ListView list = tab.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 4);

		assertTrue(tab.findViewById(R.id.tv_before).performClick());
		assertEquals(day(today.minusDays(1)), text(tab, R.id.tv_now));
		// The list empties at the click, before the earlier day's load ends.
		assertEquals("the list is told that today's rows went", 0, list.getCount());
		waitFor(() -> list.getCount() == 3);
		assertEquals("[机房门1 日志类型：关闭(正常), 机房门1 日志类型：打开(正常), 西门 日志类型：上线(正常)]", logs(list).toString());
		assertTrue(tab.findViewById(R.id.tv_after).performClick());
		assertEquals(day(today), text(tab, R.id.tv_now));
		waitFor(() -> list.getCount() == 4);
		assertTrue(tab.findViewById(R.id.tv_after).performClick());
		assertEquals("no day after today", day(today), text(tab, R.id.tv_now));

		// a new record on the server, then a downward drag from the top of the list
		try (InputStream in = new URL(url + "/askkeyopen?PicDir=&Key=A1B2C3D4E5F6&User=101,102&Apply=user&Devid=1&Chan=0")
				.openStream()) {
			// The answer is read to its end so the request completes before the drag.
			in.readAllBytes();
		}
		AbPullToRefreshView pull = tab.findViewById(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		// A 200-pixel downward drag over 100 ms, starting near the top, pulls the header out and
		// starts a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 240, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 240, 0));
		assertTrue("refreshing", pull.getHeaderView().isShown());
		waitFor(() -> list.getCount() == 5);
		assertEquals("东门 日志类型：手机申请开锁", logs(list).get(0));
		// The header hides again once the reload has filled the list.
		assertFalse("refresh finished", pull.getHeaderView().isShown());
	}

	private static View openLogTab(Main main) {
		tab(main, "日志");
		View view = fragment(main.getFragmentManager(), OrderFragment.class).getView();
		assertTrue(view.isShown());
		return view;
	}

	/** Each row as its lock and the first line of its type. */
	private static List<String> logs(ListView list) {
		List<String> logs = new ArrayList<String>();
		for (View row : rows(list)) {
			// split keeps just the type line, dropping authoriser and executors.
			logs.add(text(row, R.id.lock_id) + " " + text(row, R.id.log_type).split("\n")[0]);
		}
		return logs;
	}
}
