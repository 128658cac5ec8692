/*
 * Exercises applying to open a lock: a key is connected over the shadowed Bluetooth, its frames
 * are injected with keySends, operator codes and a photo are entered on Main, and the application
 * is then read back from the local platform server. Each step is checked by its toast and, where
 * the app answers the key, by the bytes it wrote.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Applying to open a lock from the Keys tab and the pre-authorisation request. */
public class ApplyTest extends AppTestBase {

	@Test
	public void applyWithTwoOperatorCodesAndAPhoto() throws Exception {
		Main main = keyA(login("admin", "123456"));
		type(main, R.id.userpwd1, "1011234");
		apply(main);
		waitForToast("请输入工号密码2");
		// A valid first code makes the app write a frame back to the key; the frame is compared
		// whole, as hex.
		assertEquals("EF010700020009", written());
		type(main, R.id.userpwd2, "1025678");
		apply(main);
		waitForToast("请拍照");
		assertEquals("EF01080002000A", written());
		takePhoto(main);
		// With both codes and the photo in, the button turns into the submit step.
		assertEquals("提交申请", text(main.getWindow().getDecorView(), R.id.btn_apply));
		apply(main);
		waitForToast("申请成功");
		JsonObject pending = pending();
		assertEquals("A1B2C3D4E5F6", pending.get("keycode").getAsString());
		assertEquals("101,102", pending.get("executor").getAsString());
		assertEquals("admin", pending.get("applyuser").getAsString());
		// the photo reached the platform under the application's picture path
		assertTrue(get("/downfile?FileName=" + pending.get("picdir").getAsString().replace('\\', '/')).length() > 0);
	}

	@Test
	public void operatorCodesFromTheKeysKeypad() throws Exception {
		Main main = keyA(login("admin", "123456"));
		// Command 0x03 carries a code typed on the key as the hex of its ASCII; the first code
		// fills userpwd1 and the next fills userpwd2.
		keySends(0x03, ascii("1011234"));
		assertEquals("1011234", text(main.getWindow().getDecorView(), R.id.userpwd1));
		keySends(0x03, ascii("1025678"));
		assertEquals("1025678", text(main.getWindow().getDecorView(), R.id.userpwd2));
		takePhoto(main);
		apply(main);
		waitForToast("申请成功");
		assertEquals("101,102", pending().get("executor").getAsString());
	}

	@Test
	public void anOperatorCodeShorterThanThreeSendsNoApplicationNorTheLastOneAgain() throws Exception {
		Main main = login("admin", "123456");
		connectKey(main);
		keySends(0x01, "B1B2B3B4B5B6" + "00112233445566"); // 西门, keylevel 1: a photo, codes if any
		takePhoto(main);
		apply(main);
		waitForToast("申请成功");
		keySends(0x01, "B1B2B3B4B5B6" + "00112233445566");
		// A two-character code on the same key must be refused with a reconnect prompt.
		type(main, R.id.userpwd1, "10");
		takePhoto(main);
		apply(main);
		waitForToast("重新连接钥匙");
		keySends(0x01, "A1B2C3D4E5F6" + "00112233445566");
		type(main, R.id.userpwd1, "1011234");
		apply(main);
		waitForToast("请输入工号密码2");
		type(main, R.id.userpwd2, "1025678");
		apply(main);
		waitForToast("请拍照");
		takePhoto(main);
		// Clearing code 2 after the photo is refused the same way.
		type(main, R.id.userpwd2, "");
		apply(main);
		waitForToast("重新连接钥匙");
		// Only the first application reached the platform, so the pending list holds exactly one.
		assertEquals(1, JsonParser.parseString(get("/getnewalarm?Mid=0&Openre=-1")).getAsJsonObject()
				.getAsJsonArray("info").size());
	}

	@Test
	public void wrongOperatorPasswordAndTheSameOperatorTwice() {
		Main main = keyA(login("admin", "123456"));
		type(main, R.id.userpwd1, "1019999");
		apply(main);
		waitForToast("工号密码1：密码错误");
		// A wrong password for operator 101 clears the first field.
		assertEquals("", text(main.getWindow().getDecorView(), R.id.userpwd1));
		type(main, R.id.userpwd1, "1011234");
		apply(main);
		waitForToast("请输入工号密码2");
		type(main, R.id.userpwd2, "1015678");
		apply(main);
		// 1015678 repeats operator 101 from code 1; the app refuses it at once, so the toast is
		// read without waiting.
		assertToast("两次工号不能相同");
		type(main, R.id.userpwd1, "");
		apply(main);
		// With code 1 emptied, code 2 is checked on its own and its password is refused.
		waitForToast("工号密码2:密码错误");
	}

	@Test
	public void preAuthorisationRequestFromTheLockTree() {
		Main main = login("admin", "123456");
		tab(main, "锁具");
		ListView tree = (ListView) main.findViewById(R.id.id_tree);
		List<View> rows = rows(tree);
		int row = 0;
		// The lock row is found by its text, so the test does not depend on the order of the
		// tree's rows.
		while (!rowText(rows.get(row)).contains("机房门2")) {
			row++;
		}
		shadowOf(tree).performItemClick(row);
		SelectPicPopupWindowMain popup = next(main, SelectPicPopupWindowMain.class);
		click(popup, R.id.btnapply);
		// The popup's apply button closes it; once resumed, Main must show the Keys form filled in
		// for that lock.
		assertTrue(popup.isFinishing());
		backTo(main);
		View keys = main.getWindow().getDecorView();
		assertTrue(keys.findViewById(R.id.btn_apply).isShown());
		assertEquals("C10000000002", text(keys, R.id.lock_id));
		assertEquals("机房门2", text(keys, R.id.lock_name));
		assertTrue(((android.widget.RadioButton) keys.findViewById(R.id.rb2)).isChecked());
	}

	/** Connects key A1B2C3D4E5F6 (东门, keylevel 0: two operator codes and a photo). */
	private Main keyA(Main main) {
		connectKey(main);
		keySends(0x01, "A1B2C3D4E5F6" + "00112233445566");
		return main;
	}

	/** Taps the apply button once it takes taps again (it is disabled for 2 s after a tap). */
	private static void apply(Main main) {
		// idleFor moves the main looper's clock forward, running tasks posted with delays of up to
		// 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(main.findViewById(R.id.btn_apply).isEnabled());
		click(main, R.id.btn_apply);
	}

	/** Plays the camera app: writes a JPEG where the app asked and returns RESULT_OK. */
	private static void takePhoto(Main main) throws IOException {
		new File("/sdcard").mkdirs();
		assertTrue(main.findViewById(R.id.imbtn).isEnabled());
		click(main, R.id.imbtn);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app names the output file in EXTRA_OUTPUT; the test writes a JPEG there and returns
		// RESULT_OK in place of a camera.
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(path, path.startsWith("/sdcard/K&cImage/"));
		new File(path).deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private JsonObject pending() throws IOException {
		// Only the first pending record is read, so callers expect a single application on the
		// platform.
		return JsonParser.parseString(get("/getnewalarm?Mid=0&Openre=-1")).getAsJsonObject()
				.getAsJsonArray("info").get(0).getAsJsonObject();
	}

	private static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Each char becomes two hex digits of its code: "10" gives "3130".
			sb.append(String.format("%02X", (int) c));
		}
		return sb.toString();
	}
}
