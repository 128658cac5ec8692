/*
 * Covers the user's own application list. Applications are made and handled over HTTP before
 * login, so the list shows each state: pending, rejected, approved but not downloaded, downloaded,
 * and expired for the backdated one. The day buttons step through days but not past today. A day
 * that fails to load leaves the list empty, and a destroyed screen must not react to a key
 * connecting later.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * My applications (MyApplyActivity from the 我的 tab).
 */
public class MyApplyTest extends AppTestBase {

	@Test
	public void myApplicationsShowTheirStatesAndStepThroughDays() throws Exception {
		// Left unhandled, so it lists as 待处理.
		apply("user", "A1B2C3D4E5F6");
		get("/keyopen?User=admin&id=" + apply("user", "B1B2B3B4B5B6") + "&Approved=0&OpenTime=");
		get("/keyopen?User=admin&id=" + apply("user", "C10000000001") + "&Approved=1&OpenTime=30&Type=0");
		// Approved and then marked by keydeal, so it lists as 已下载 instead of 未下载.
		int downloaded = apply("user", "C10000000002");
		get("/keyopen?User=admin&id=" + downloaded + "&Approved=1&OpenTime=30&Type=0");
		get("/keydeal?id=" + downloaded);
		// a pending application of yesterday is past its 30 minutes
		backdate(apply("user", "C10000000003"), LocalDate.now().minusDays(1).atTime(12, 0));

		Main main = login("user", "654321");
		tab(main, "我的");
		assertTrue(main.findViewById(R.id.rl_apply).isShown());
		click(main, R.id.rl_apply);
		MyApplyActivity mine = next(main, MyApplyActivity.class);
		ListView list = mine.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 4);
		// Newest first: the rows come in the reverse of the order the applications were made.
		assertEquals("[机房门2（已下载）, 机房门1（未下载）, 西门（拒绝）, 东门（待处理）]", shown(list));
		assertTrue(text(rows(list).get(3), R.id.log_time).startsWith("申请时间:" + LocalDate.now() + " "));

		click(mine, R.id.tv_before);
		assertEquals(day(LocalDate.now().minusDays(1)), text(mine.getWindow().getDecorView(), R.id.tv_now));
		waitFor(() -> list.getCount() == 1);
		assertEquals("[机房门3（过期）]", shown(list));
		click(mine, R.id.tv_after);
		waitFor(() -> list.getCount() == 4);
		click(mine, R.id.tv_after);
		assertEquals("no day after today", day(LocalDate.now()), text(mine.getWindow().getDecorView(), R.id.tv_now));
	}

	@Test
	public void aDayThatFailsToLoadShowsNoOtherDaysApplications() throws Exception {
		apply("user", "A1B2C3D4E5F6");
		Main main = login("user", "654321");
		tab(main, "我的");
		click(main, R.id.rl_apply);
		MyApplyActivity mine = next(main, MyApplyActivity.class);
		ListView list = mine.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		server.stop(); // the platform goes out of reach
		click(mine, R.id.tv_before);
		waitForToast("请检查网络");
		// Zero rows: today's applications are not left showing under the earlier day.
		assertEquals(0, list.getCount());
	}

	@Test
	public void aClosedMyApplicationsScreenNoLongerFollowsTheKey() {
		ActivityController<MyApplyActivity> c = Robolectric.buildActivity(MyApplyActivity.class).setup();
		View key = c.get().findViewById(R.id.bluetooth_Btn);
		c.pause().stop().destroy();
		app.setIsConnect(true); // a key connects after the user left the screen
		// Three seconds of main-looper time let any delayed work run; the destroyed screen's
		// button must stay unselected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(key.isSelected());
	}

	private static String shown(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (View row : rows(list)) {
			// Lock name and the state in brackets, with no space between.
			rows.add(text(row, R.id.lock_id) + text(row, R.id.lock_openre));
		}
		return rows.toString();
	}
}
