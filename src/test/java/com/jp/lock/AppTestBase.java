package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bluetooth.le.BluetoothLeService;
import com.example.bluetooth.le.DeviceScanActivity;
import com.example.bluetooth.le.SampleGattAttributes;
import com.example.utils.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jp.lock.utils.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import lockplatform.LockPlatformServer;

/**
 * Runs the app as a user would: the stand-in platform server on 127.0.0.1, screens started from
 * the intents the app sends, and a key played by Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String KEY_ADDRESS = "00:11:22:33:44:55";

	protected LockPlatformServer server;
	protected String url;
	protected MyApplication app;
	protected BluetoothLeService bleService;
	protected BluetoothGatt gatt;
	protected BluetoothGattCharacteristic keyData;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startPlatform() throws Exception {
		server = LockPlatformServer.start(0);
		url = "http://127.0.0.1:" + server.port();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// process-wide singletons of the app and its libraries start anew with each test's process
		ReflectionHelpers.setStaticField(SPUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// the host runs the Bluetooth service that Main binds
		bleService = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), bleService.onBind(null));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void stopPlatform() {
		for (ActivityController<?> c : controllers) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds; HTTP answers arrive from worker threads. */
	protected void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Waits until {@code from} starts an activity of {@code cls} and starts it. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				started[0] = i;
			}
			return started[0] != null;
		});
		return start(cls, started[0]);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected LoginActivity startLogin() {
		return start(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	/** Logs in from the login screen and returns Main once the lock tree has loaded. */
	protected Main login(String user, String pwd) {
		LoginActivity login = startLogin();
		type(login, R.id.userUrl, url);
		type(login, R.id.userName, user);
		type(login, R.id.userPwd, pwd);
		click(login, R.id.loginBtn);
		Main main = next(login, Main.class);
		waitFor(() -> app.getKeynames() != null && app.getmBluetoothLeService() != null);
		return main;
	}

	/** The rows a ListView shows, laid out so that they can be read and clicked. */
	protected static List<View> rows(ListView list) {
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	protected static String rowText(View row) {
		StringBuilder sb = new StringBuilder();
		collectText(row, sb);
		return sb.toString();
	}

	private static void collectText(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The platform's answer to a request made beside the app (to set up or check its state). */
	protected String get(String pathAndQuery) throws IOException {
		try (InputStream in = new URL(url + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), "GBK");
		}
	}

	/** An application of that user for that key, as the app's apply step sends it; returns its id. */
	protected int apply(String user, String key) throws IOException {
		get("/askkeyopen?PicDir=AlarmPic%5Cdoor.png&Key=" + key + "&User=101,102&Apply=" + user + "&Devid=1&Chan=0");
		for (JsonElement e : JsonParser.parseString(get("/getnewalarm?Mid=0&Openre=-1")).getAsJsonObject()
				.getAsJsonArray("info")) {
			if (e.getAsJsonObject().get("keycode").getAsString().equals(key)) {
				return e.getAsJsonObject().get("id").getAsInt();
			}
		}
		throw new AssertionError("no application for " + key);
	}

	/** The platform has no call that back-dates a record: its time is set in the stand-in's memory. */
	protected void backdate(int id, LocalDateTime time) {
		for (Object a : (List<?>) ReflectionHelpers.getField(server, "alarms")) {
			if ((int) ReflectionHelpers.getField(a, "id") == id) {
				ReflectionHelpers.setField(a, "time", time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			}
		}
	}

	/** A day as the app's day steps show it. */
	protected static String day(LocalDate date) {
		return date.format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Taps the tab with that title in the sliding tab view under root (Main's tabs or a tab's own). */
	protected static void tab(View root, String title) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.mAbSlidingTabView)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
				assertTrue(tabs.getChildAt(i).performClick());
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tab(Activity a, String title) {
		tab(a.getWindow().getDecorView(), title);
	}

	/** The activity comes back to the front: paused while another screen showed, then resumed. */
	protected void backTo(Activity activity) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == activity) {
				c.pause().resume();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment of that class the manager holds. */
	protected static <T extends Fragment> T fragment(FragmentManager manager, Class<T> cls) {
		for (Fragment f : manager.getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/**
	 * Connects the key as a user does: the Bluetooth button in Main's title bar, the scan list,
	 * a tap on the key; then the key answers the connection and offers its two characteristics.
	 */
	protected void connectKey(Main main) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KEY_ADDRESS);
		shadowOf(device).setName("KEY-1");
		BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
		shadowOf(manager.getAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device,
				ScanRecord.parseFromBytes(new byte[0]), -50, SystemClock.elapsedRealtimeNanos()));
		click(main, R.id.bluetooth_Btn);
		DeviceScanActivity scan = next(main, DeviceScanActivity.class);
		ListView list = scan.getListView();
		assertTrue(rowText(rows(list).get(0)).contains(KEY_ADDRESS));
		shadowOf(list).performItemClick(0);
		waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(
				UUID.fromString(SampleGattAttributes.LOCK_KEY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		keyData = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.LOCK_KEY_DATA),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
				UUID.fromString(SampleGattAttributes.WRITE_KEY_DATA),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(keyData);
		service.addCharacteristic(write);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(keyData);
		shadowOf(gatt).notifyConnection(KEY_ADDRESS);
		waitFor(() -> app.getIsConnect() && app.getWriteGattCharacteristic() != null);
	}

	/** The key sends a frame: EF 01 | cmd | len (body + 2) | body | byte sum of cmd, len and body. */
	protected void keySends(int cmd, String hexBody) {
		byte[] body = hex(hexBody);
		byte[] f = new byte[body.length + 7];
		f[0] = (byte) 0xEF;
		f[1] = 0x01;
		f[2] = (byte) cmd;
		f[4] = (byte) (body.length + 2);
		System.arraycopy(body, 0, f, 5, body.length);
		int sum = 0;
		for (int i = 2; i < f.length - 2; i++) {
			sum += f[i] & 0xFF;
		}
		f[f.length - 2] = (byte) (sum >> 8);
		f[f.length - 1] = (byte) sum;
		keyData.setValue(f);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, keyData, f);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the app last wrote to the key, as hex. */
	protected String written() {
		byte[] b = shadowOf(gatt).getLatestWrittenBytes();
		assertNotNull("nothing written to the key", b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	protected static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	protected static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
