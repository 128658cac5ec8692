package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 14: my applications (MyApplyActivity from the 我的 tab). A pending application older than 30
 * minutes (（过期）) cannot be made here: the server stamps each application with the time it gets it.
 */
public class MyApplyTest extends AppTestBase {

	@Test
	public void myApplicationsShowTheirStatesAndStepThroughDays() throws Exception {
		apply("A1B2C3D4E5F6");
		get("/keyopen?User=admin&id=" + apply("B1B2B3B4B5B6") + "&Approved=0&OpenTime=");
		get("/keyopen?User=admin&id=" + apply("C10000000001") + "&Approved=1&OpenTime=30&Type=0");
		String downloaded = apply("C10000000002");
		get("/keyopen?User=admin&id=" + downloaded + "&Approved=1&OpenTime=30&Type=0");
		get("/keydeal?id=" + downloaded);

		Main main = login("user", "654321");
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mAbSlidingTabView)).getChildAt(0);
		assertTrue(tabs.getChildAt(4).performClick());
		assertEquals("我的", ((TextView) tabs.getChildAt(4)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.rl_apply).isShown());
		click(main, R.id.rl_apply);
		MyApplyActivity mine = next(main, MyApplyActivity.class);
		ListView list = mine.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 4);
		assertEquals("[机房门2（已下载）, 机房门1（未下载）, 西门（拒绝）, 东门（待处理）]", shown(list));
		assertTrue(text(rows(list).get(3), R.id.log_time).startsWith("申请时间:" + LocalDate.now() + " "));

		click(mine, R.id.tv_before);
		assertEquals(day(LocalDate.now().minusDays(1)), text(mine.getWindow().getDecorView(), R.id.tv_now));
		waitFor(() -> list.getCount() == 0);
		click(mine, R.id.tv_after);
		waitFor(() -> list.getCount() == 4);
		click(mine, R.id.tv_after);
		assertEquals("no day after today", day(LocalDate.now()), text(mine.getWindow().getDecorView(), R.id.tv_now));
	}

	/** The user's application for that key (as the app's apply step sends it); returns its id. */
	private String apply(String key) throws Exception {
		get("/askkeyopen?PicDir=&Key=" + key + "&User=101,102&Apply=user&Devid=1&Chan=0");
		for (JsonElement e : JsonParser.parseString(get("/getnewalarm?Mid=0&Openre=-1")).getAsJsonObject()
				.getAsJsonArray("info")) {
			if (e.getAsJsonObject().get("keycode").getAsString().equals(key)) {
				return e.getAsJsonObject().get("id").getAsString();
			}
		}
		throw new AssertionError("no application for " + key);
	}

	private String get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(url + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), "GBK");
		}
	}

	private static String shown(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (View row : rows(list)) {
			rows.add(text(row, R.id.lock_id) + text(row, R.id.lock_openre));
		}
		return rows.toString();
	}

	private static String day(LocalDate date) {
		return date.format(DateTimeFormatter.BASIC_ISO_DATE);
	}
}
