/*
 * Drives the authorisation tab against the lock platform server held in the base's server field.
 * Applications are made over HTTP with apply before login, so the admin's first list load already
 * has them. Each test opens a sub-tab list through authorizeList, taps a row, and fills the
 * approve or reject dialog. It then checks the toast, the platform's records through get, and the
 * rows read by shown. The lists empty before each load and fill after it, so whenCleared and
 * settle time a server stop or a forward click against those loads.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lockplatform.LockPlatformServer;

/** The authorisation tab, its 实时授权 / 预授权 lists and their approve / reject dialogs. */
public class AuthorizeTest extends AppTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog's picture is drawn
	public void adminApprovesAnApplicationWithMinutesAndItsRowTurnsAgreed() throws Exception {
		// Made before login, so the 实时授权 list holds the application on its first load.
		apply("user", "A1B2C3D4E5F6");
		Main main = login("admin", "123456");
		ListView list = authorizeList(main, "实时授权", OnTimeAuthorizeFragment.class);
		waitFor(() -> list.getCount() == 1);
		View row = rows(list).get(0);
		assertEquals("东门", text(row, R.id.authorize_lock));
		assertEquals("手机申请开锁", text(row, R.id.authorize_mes));
		// The row's time must equal the starttime the platform gives for the pending application,
		// so the list shows the platform's value unchanged.
		assertTrue(get("/getnewalarm?Mid=0&Openre=-1").contains("\"starttime\":\"" + text(row, R.id.authorize_time) + "\""));

		shadowOf(list).performItemClick(0);
		SelectAuthorizeTime dialog = next(main, SelectAuthorizeTime.class);
		// Waiting until the picture is set lets its load finish before the dialog is used.
		waitFor(() -> ((ImageView) dialog.findViewById(R.id.im1)).getDrawable() != null);
		type(dialog, R.id.authorizetime, "30");
		click(dialog, R.id.sure_btn);
		waitForToast("授权成功");
		assertTrue(dialog.isFinishing());
		View shown = dialog.getWindow().getDecorView(); // drawn once more while it closes
		shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
		// The approved record lists under Type 11 and must carry the key code and the 30 minutes
		// typed; the message prints the whole answer on failure.
		String approved = get("/findalarm?User=admin&Type=11&Openre=1");
		assertTrue(approved, approved.contains("\"keycode\":\"A1B2C3D4E5F6\"") && approved.contains("\"opentimelen\":30"));

		backTo(main);
		// Back on Main, the list reloads and the row's state reads 同意 instead of the application
		// text.
		waitFor(() -> "[东门 同意]".equals(shown(list)));
	}

	@Test
	public void rejectedAndPreAuthorisedApplicationsShowAsHandledInTheirLists() throws Exception {
		apply("user", "B1B2B3B4B5B6");
		apply("user", "A1B2C3D4E5F6");
		apply("user", "FFFFFFFFFFFF"); // not one of the admin's keys
		Main main = login("admin", "123456");
		ListView onTime = authorizeList(main, "实时授权", OnTimeAuthorizeFragment.class);
		// Two rows, not three: the application for the key outside the admin's keys never reaches
		// this list.
		waitFor(() -> onTime.getCount() == 2);
		assertEquals("[东门 手机申请开锁, 西门 手机申请开锁]", shown(onTime));
		// Row 1 is 西门, the B1B2B3B4B5B6 application; rejecting it leaves 东门 pending.
		shadowOf(onTime).performItemClick(1);
		SelectAuthorizeTime reject = next(main, SelectAuthorizeTime.class);
		click(reject, R.id.remove_btn);
		waitForToast("已拒绝");
		assertTrue(reject.isFinishing());
		backTo(main);
		waitFor(() -> "[东门 手机申请开锁, 西门 拒绝]".equals(shown(onTime)));

		ListView will = authorizeList(main, "预授权", WillAuthorizeFragment.class);
		// The pre-authorisation list holds only the still pending 东门 application, not the rejected
		// 西门 one.
		waitFor(() -> "[东门 手机申请开锁]".equals(shown(will)));
		shadowOf(will).performItemClick(0);
		SelectAuthorizeWill approve = next(main, SelectAuthorizeWill.class);
		type(approve, R.id.authorizetime, "60");
		click(approve, R.id.sure_btn);
		waitForToast("授权成功");
		assertTrue(approve.isFinishing());
		// Pre-authorisations list under Type 14 and carry the 60 minutes typed.
		String pre = get("/findalarm?User=admin&Type=14&Openre=1");
		assertTrue(pre, pre.contains("\"keycode\":\"A1B2C3D4E5F6\"") && pre.contains("\"opentimelen\":60"));
		backTo(main);
		waitFor(() -> "[东门 同意]".equals(shown(will)));
		// The rejection stays in the on-time list after the pre-authorisation is approved.
		waitFor(() -> "[西门 拒绝]".equals(shown(onTime)));
	}

	@Test
	public void userWithoutAuthoritySeesTheNoAuthorityView() {
		Main main = login("user", "654321");
		View view = fragment(main.getFragmentManager(), AuthorizeFragment.class).getView();
		tab(main, "授权");
		assertTrue(view.isShown());
		assertEquals("您没有授权管理权限", rowText(view).trim());
		assertNull(view.findViewById(R.id.mAbSlidingTabView));
	}

	@Test
	public void aDayStepWhileAListLoadsEndsWithTheShownDaysRecords() throws Exception {
		// apply returns the platform record id, which keyopen takes to approve that record.
		int platform = apply("user", "C10000000001"); // today: an application handled on the platform
		get("/keyopen?User=admin&id=" + platform + "&Approved=1&OpenTime=30&Type=0");
		record(platform, "type", 10);
		get("/keyopen?User=admin&id=" + apply("user", "A1B2C3D4E5F6") + "&Approved=1&OpenTime=60&Type=1");
		Main main = login("admin", "123456");
		// Each list must end on today's single row after a back-and-forward step made while it
		// loads; Type=0 approvals show under 实时授权 and Type=1 under 预授权.
		stepBackAndForth(authorizeList(main, "实时授权", OnTimeAuthorizeFragment.class), "[机房门1 同意]");
		stepBackAndForth(authorizeList(main, "预授权", WillAuthorizeFragment.class), "[东门 同意]");
	}

	@Test
	public void preAuthorisationsLoadAgainAfterALoadFailed() throws Exception {
		get("/keyopen?User=admin&id=" + apply("user", "A1B2C3D4E5F6") + "&Approved=1&OpenTime=60&Type=1");
		Main main = login("admin", "123456");
		ListView will = authorizeList(main, "预授权", WillAuthorizeFragment.class);
		View days = days(will);
		waitFor(() -> "[东门 同意]".equals(shown(will)));
		// The port is kept so the restarted server listens where the app already sends its
		// requests.
		int port = server.port();
		server.stop(); // the platform is out of reach as the pending applications load
		// Stepping back with the server gone makes that day's load fail.
		assertTrue(days.findViewById(R.id.tv_before).performClick());
		// The failed request must end before the server comes back, or it could succeed late.
		settle();
		server = LockPlatformServer.start(port);
		get("/keyopen?User=admin&id=" + apply("user", "B1B2B3B4B5B6") + "&Approved=1&OpenTime=60&Type=1");
		// The restarted server holds only records made after it starts, so today now lists 西门
		// alone; a failed load must not stop later loads.
		assertTrue(days.findViewById(R.id.tv_after).performClick());
		waitFor(() -> "[西门 同意]".equals(shown(will)));

		// whenCleared stops the server just after the list empties, so the failure hits the load's
		// second step instead of its first.
		whenCleared(will, server::stop); // and then as the day's records load
		assertTrue(days.findViewById(R.id.tv_before).performClick());
		settle();
		server = LockPlatformServer.start(port);
		get("/keyopen?User=admin&id=" + apply("user", "C10000000001") + "&Approved=1&OpenTime=60&Type=1");
		assertTrue(days.findViewById(R.id.tv_after).performClick());
		waitFor(() -> "[机房门1 同意]".equals(shown(will)));
	}

	@Test
	public void recordsHandledInTheSameSecondsListNewestFirst() throws Exception {
		for (int i = 0; i < 66; i++) { // half of them pre-authorised, the first two without a handled time
			int id = apply("user", "A1B2C3D4E5F6");
			get("/keyopen?User=admin&id=" + id + "&Approved=1&OpenTime=30&Type=" + i % 2);
			// i / 2 % 3 gives the seconds: i = 2 and 3 give second 1, 4 and 5 give 2, 6 and 7 give
			// 0, and so on.
			record(id, "timedeal", i < 2 ? "" : LocalDate.now() + " 10:00:0" + i / 2 % 3);
		}
		Main main = login("admin", "123456");
		for (ListView list : new ListView[] {authorizeList(main, "实时授权", OnTimeAuthorizeFragment.class),
				authorizeList(main, "预授权", WillAuthorizeFragment.class)}) {
			waitFor(() -> list.getCount() == 33);
			List<View> rows = rows(list);
			// Newest first: the 10:00:02 records lead, the 10:00:00 ones end at row 31, and the
			// record without a handled time sorts last at row 32.
			assertEquals(LocalDate.now() + " 10:00:02", text(rows.get(0), R.id.authorize_time));
			assertEquals(LocalDate.now() + " 10:00:00", text(rows.get(31), R.id.authorize_time));
			assertEquals("", text(rows.get(32), R.id.authorize_time));
		}
	}

	/** Steps back a day and, as that day starts to load, forward again; the day's records come back. */
	private void stepBackAndForth(ListView list, String today) {
		View days = days(list);
		waitFor(() -> today.equals(shown(list)));
		// The forward click is posted, not run inside the observer, so it happens after the
		// clearing notification returns and before the load fills the list.
		whenCleared(list, () -> new Handler(Looper.getMainLooper()).post(() -> days.findViewById(R.id.tv_after).performClick()));
		assertTrue(days.findViewById(R.id.tv_before).performClick());
		// Ends only when the label is back at today and the list shows today's rows again, not
		// those of the load under way when it stepped.
		waitFor(() -> day(LocalDate.now()).equals(text(days, R.id.tv_now)) && today.equals(shown(list)));
	}

	/** Runs that once the list empties for its next load, between that load's steps. */
	private static void whenCleared(ListView list, Runnable then) {
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The observer sees every change; it acts only on an empty adapter, and only once,
				// since it unregisters itself before running the action.
				if (list.getAdapter().getCount() == 0) {
					list.getAdapter().unregisterDataSetObserver(this);
					then.run();
				}
			}
		});
	}

	/** The tab around the list: its day buttons and the day shown. */
	private static View days(ListView list) {
		View v = list;
		// Climbs from the list through its parents until one contains the day label.
		while (v.findViewById(R.id.tv_now) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Lets requests under way end: a refused connection fails at once. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of running queued main-looper work and sleeping 10 ms give background
		// requests about 300 ms to fail and post their results.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Sets a field of a platform record in the stand-in's memory, as the base's backdate does. */
	private void record(int id, String field, Object value) {
		// Reads the server's alarms list by reflection; every record with that id gets the value,
		// and an unknown id changes nothing.
		for (Object a : (List<?>) ReflectionHelpers.getField(server, "alarms")) {
			if ((int) ReflectionHelpers.getField(a, "id") == id) {
				ReflectionHelpers.setField(a, field, value);
			}
		}
	}

	/** Opens the 授权 tab and its sub-tab; returns that sub-tab's list. */
	private static ListView authorizeList(Main main, String subTab, Class<? extends Fragment> cls) {
		tab(main, "授权");
		Fragment authorize = fragment(main.getFragmentManager(), AuthorizeFragment.class);
		// The sub-tab is chosen inside the authorize fragment's view, and its list is found
		// through that fragment's child fragment manager.
		tab(authorize.getView(), subTab);
		View view = fragment(authorize.getChildFragmentManager(), cls).getView();
		assertTrue(view.isShown());
		return view.findViewById(R.id.list);
	}

	/** Each row as its lock and its state. */
	private static String shown(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (View row : rows(list)) {
			// Lock and state joined by a space, in the list's order.
			rows.add(text(row, R.id.authorize_lock) + " " + text(row, R.id.authorize_mes));
		}
		return rows.toString();
	}
}
