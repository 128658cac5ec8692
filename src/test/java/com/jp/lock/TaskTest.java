/*
 * Tests how approved unlock tasks reach the key. Each task is applied for on the platform and
 * approved there for 30 minutes. The test then logs in, connects a key that reports the id
 * A1B2C3D4E5F6, and either taps the task in My tasks or runs LongRunningService by hand. Each test
 * checks the frame the key received and the task's openre value on the platform, which is 1 while
 * the task is not yet written and 3 once it is.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.bluetooth.le.DeviceControlActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jp.lock.utils.LongRunningService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;

/** Approved tasks written to the key: from My tasks and by LongRunningService. */
public class TaskTest extends AppTestBase {
	/** Frame 09 for key A1B2C3D4E5F6 and 30 minutes (001E). */
	static final String OPEN_A_30 = "EF0109000AA1B2C3D4E5F6001E04F6";

	@Test
	public void tappingAValidTaskWritesItToTheKey() throws Exception {
		// A task that has not been written shows （未下载） in its row.
		int id = approvedTask("A1B2C3D4E5F6");
		Main main = keyA();
		MyTaskActivity tasks = openTasks(main);
		ListView list = (ListView) tasks.findViewById(R.id.list);
		assertTrue(rowText(rows(list).get(0)).contains("（未下载）"));
		shadowOf(list).performItemClick(0);
		DeviceControlActivity control = next(tasks, DeviceControlActivity.class);
		assertEquals(OPEN_A_30, written());
		assertTrue(control.isFinishing());
		// The platform records the download asynchronously, so the test waits for openre 3 before
		// checking that the row says （已下载）.
		waitFor(() -> openre(id) == 3);
		assertTrue(rowText(rows(list).get(0)).contains("（已下载）"));
	}

	@Test
	public void expiredOtherKeysAndUnconnectedTasksAreRefused() throws Exception {
		// A task for another key gives the 西门 row; tapping it must be refused because the ids do
		// not match.
		approvedTask("B1B2B3B4B5B6");
		int a = approvedTask("A1B2C3D4E5F6");
		int expired = approvedTask("A1B2C3D4E5F6");
		// the platform stamps an application with the time it arrives: this one was asked for a day ago
		backdate(expired, LocalDateTime.now().minusDays(1));
		Main main = keyA();
		MyTaskActivity tasks = openTasks(main);
		ListView list = (ListView) tasks.findViewById(R.id.list);
		tap(list, "西门");
		assertToast("钥匙id与任务不匹配，请重新选择");

		shadowOf(gatt).notifyDisconnection(KEY_ADDRESS);
		// Running the main looper lets the app handle the disconnection before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		tap(list, "东门");
		DeviceControlActivity control = next(tasks, DeviceControlActivity.class);
		assertToast("钥匙未连接");
		assertTrue(control.isFinishing());
		// A write refused because the key is not connected leaves openre at 1.
		assertEquals(1, openre(a));

		click(tasks, R.id.tv_before);
		// The previous day lists only the backdated task, once its list has loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		tap(list, "东门");
		assertToast("该任务已过期");
	}

	@Test
	public void aDayStepTellsTheListThatTheShownTasksWent() throws Exception {
		approvedTask("A1B2C3D4E5F6");
		MyTaskActivity tasks = openTasks(login("admin", "123456"));
		ListView list = (ListView) tasks.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		click(tasks, R.id.tv_before);
		// After the day step the list must drop today's task at once, so the count is checked
		// without waiting.
		assertEquals(0, list.getCount());
	}

	@Test
	public void serviceWritesAnApprovedTaskToTheConnectedKey() throws Exception {
		int id = approvedTask("A1B2C3D4E5F6");
		Main main = keyA();
		Intent started;
		// Started services are skipped until the intent for LongRunningService is found.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(LongRunningService.class.getName()));
		// Robolectric only records started services, so the service is built from that intent and
		// its start command is run here.
		Robolectric.buildService(LongRunningService.class, started).create().startCommand(0, 1);
		OnTimeOpenLock open = next(main, OnTimeOpenLock.class);
		assertEquals(OPEN_A_30, written());
		assertTrue(open.isFinishing());
		waitFor(() -> openre(id) == 3);
	}

	private Main keyA() {
		Main main = login("admin", "123456");
		connectKey(main);
		// The key sends a message of type 0x01 that starts with A1B2C3D4E5F6, the key id these
		// tasks are approved for.
		keySends(0x01, "A1B2C3D4E5F6" + "00112233445566");
		return main;
	}

	private MyTaskActivity openTasks(Main main) {
		tab(main, "我的");
		click(main, R.id.rl_task);
		MyTaskActivity tasks = next(main, MyTaskActivity.class);
		ListView list = (ListView) tasks.findViewById(R.id.list);
		// The task list loads asynchronously, so callers get the screen only after its adapter is
		// set.
		waitFor(() -> list.getAdapter() != null);
		return tasks;
	}

	/**
	 * Clicks the first row whose text contains the lock name. If no row matches, it throws, and
	 * the failure names the missing lock.
	 */
	private static void tap(ListView list, String lock) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rowText(rows.get(i)).contains(lock)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + lock);
	}

	/** An application by admin for that key, approved by admin for 30 minutes; returns its id. */
	private int approvedTask(String key) throws IOException {
		// The application id returned here is the id the approval query and openre look for.
		int id = apply("admin", key);
		get("/keyopen?User=admin&id=" + id + "&Approved=1&OpenTime=30&Type=0");
		return id;
	}

	/**
	 * Finds the record with this id among admin's records from /findalarm and returns its openre.
	 * A failed query or a missing record fails the test.
	 */
	private int openre(int id) {
		try {
			for (JsonElement e : JsonParser.parseString(get("/findalarm?Apply=admin")).getAsJsonObject()
					.getAsJsonArray("info")) {
				if (e.getAsJsonObject().get("id").getAsInt() == id) {
					return e.getAsJsonObject().get("openre").getAsInt();
				}
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no record " + id);
	}
}
