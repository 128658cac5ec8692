/*
 * Hosts the five tab pages and owns the link to the key. It binds BluetoothLeService, publishes
 * the service to MyApplication once it is initialized, and listens for the service's broadcasts.
 * After service discovery it enables notifications on the data characteristic and stores the write
 * characteristic. onKeyData decodes each notified frame into MyApplication fields and then sends
 * an in-app broadcast to the pages. Other activities send frames through the static sendFrame,
 * which works only while MyApplication holds the service and the write characteristic.
 */
package com.jp.lock;

import android.app.Fragment;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.view.sliding.AbSubSlidingTabView;
import com.ab.view.titlebar.AbTitleBar;
import com.example.bluetooth.le.BluetoothLeService;
import com.example.bluetooth.le.DeviceScanActivity;
import com.example.bluetooth.le.SampleGattAttributes;
import com.jp.lock.globar.ConnectEvent;
import com.jp.lock.utils.LongRunningService;
import com.jp.lock.utils.MyApplication;
import com.jp.lock.utils.MyService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主界面：钥匙、锁具、日志、授权、我的五个页面，并持有与钥匙的蓝牙连接。
 * 钥匙上报的数据在这里解析后存入MyApplication，再以广播通知各页面。
 */
public class Main extends AbActivity {
	private MyApplication application;
	private AbTitleBar mAbTitleBar;
	private Button lockblue_Btn;
	private AbSubSlidingTabView mAbSlidingTabView;
	private KeysFragment mKeysFragment = new KeysFragment();
	/**
	 * Set as soon as the service binds, even when initialize fails; MyApplication receives it only
	 * on success.
	 */
	private BluetoothLeService mBluetoothLeService;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		// Only an initialized service is published, so sendFrame finds null and refuses to send
		// when Bluetooth is unavailable.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (mBluetoothLeService.initialize()) {
				application.setmBluetoothLeService(mBluetoothLeService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			application.setmBluetoothLeService(null);
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				setConnected(true);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				setConnected(false);
			} else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Runs on every discovery, so each new connection replaces the stored write
				// characteristic.
				for (BluetoothGattService gattService : mBluetoothLeService.getSupportedGattServices()) {
					for (BluetoothGattCharacteristic c : gattService.getCharacteristics()) {
						String uuid = c.getUuid().toString();
						// 接收钥匙数据的特征值打开通知，写数据的特征值交给MyApplication
						if (uuid.equals(SampleGattAttributes.LOCK_KEY_DATA)) {
							mBluetoothLeService.setCharacteristicNotification(c, true);
						} else if (uuid.equals(SampleGattAttributes.WRITE_KEY_DATA)) {
							application.setWriteGattCharacteristic(c);
						}
					}
				}
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				// The service sent the bytes as hex, so they are turned back into a byte array
				// before decoding.
				onKeyData(ReNameKey.hexStringToByteArray(intent.getStringExtra(BluetoothLeService.EXTRA_DATA)));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.kesys_tab_top);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		initTitle();
		initTabs();

		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		// From Android 13 the receiver is registered as not exported, so only broadcasts from this
		// app reach it; the service also addresses its broadcasts to this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGattUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver, filter);
		}
		// Registering lets onConnectEvent receive the scan screen's ConnectEvent; onDestroy undoes
		// it.
		EventBus.getDefault().register(this);
		startService(new Intent(this, LongRunningService.class));
		startService(new Intent(this, MyService.class));
	}

	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackground(R.drawable.bar_title);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setTitleText(application.getCompanyName());
		mAbTitleBar.setTitleTextSize(20);
		View bluetoothView = mInflater.inflate(R.layout.bluetoothbtn, null);
		mAbTitleBar.addRightView(bluetoothView);
		lockblue_Btn = (Button) bluetoothView.findViewById(R.id.bluetooth_Btn);
		lockblue_Btn.setSelected(application.getIsConnect());
		lockblue_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, DeviceScanActivity.class));
			}
		});
	}

	private void initTabs() {
		mAbSlidingTabView = (AbSubSlidingTabView) findViewById(R.id.mAbSlidingTabView);
		mAbSlidingTabView.setManager(getFragmentManager());
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabSelectColor(Color.rgb(30, 168, 131));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
		// With five tabs, a limit of four keeps every page alive while switching.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(4);
		List<Fragment> fragments = new ArrayList<Fragment>(Arrays.asList(mKeysFragment,
				new ListViewFragment(), new OrderFragment(), new AuthorizeFragment(), new MySelfFragment()));
		mAbSlidingTabView.addItemViews(new ArrayList<String>(Arrays.asList("钥匙", "锁具", "日志", "授权", "我的")),
				fragments);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 锁具页"申请授权"留下的请求由钥匙页的onResume接手，它在本方法之后执行
		if (application.getIsWillAuthorize()) {
			keyapply();
		}
	}

	/** 切到钥匙页 */
	public void keyapply() {
		mAbSlidingTabView.getViewPager().setCurrentItem(0);
	}

	/** 工号密码1验证通过 */
	public void sendCheckpwd1() {
		// An empty body gives the seven-byte frame EF 01 07 00 02 00 09.
		sendFrame(application, 0x07, new byte[0]);
	}

	/** 工号密码2验证通过 */
	public void sendCheckpwd2() {
		sendFrame(application, 0x08, new byte[0]);
	}

	public void disconnect() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
	}

	/**
	 * Delivered on the main thread. Uses the address the scan screen stored; nothing happens if
	 * the service is not bound yet.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectEvent(ConnectEvent event) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.connect(application.getDevice_id());
		}
	}

	/**
	 * The button's selected state follows the connection, and the pages listening for the log-data
	 * broadcast are told of the change.
	 */
	private void setConnected(boolean connected) {
		application.setIsConnect(connected);
		lockblue_Btn.setSelected(connected);
		sendAppBroadcast("jason.broadcast.actionlogdata");
	}

	private void sendAppBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 钥匙上报的帧：EF 01 | 命令 | 长度(2字节，数据长度 + 2) | 数据 | 校验和(2字节)
	 */
	private void onKeyData(byte[] frame) {
		// A frame shorter than seven bytes, or one that does not start with EF 01, cannot be
		// complete, so it is dropped.
		if (frame.length < 7 || (frame[0] & 0xFF) != 0xEF || frame[1] != 0x01) {
			return;
		}
		// The length field counts the data plus two checksum bytes. Example: 00 08 gives six data
		// bytes, taken from index 5 through 10.
		int length = ((frame[3] & 0xFF) << 8 | (frame[4] & 0xFF)) - 2;
		byte[] body = Arrays.copyOfRange(frame, 5, 5 + length);
		// Commands other than these five are ignored.
		switch (frame[2]) {
		case 0x01: // 单钥匙：钥匙号在前6字节
			application.setType(false);
			application.setvalue(body);
			sendAppBroadcast("jason.broadcast.actionkeyblueboothapp");
			break;
		case 0x02: // 四通道钥匙：每通道 是否存在(1字节) + 钥匙号(6字节)
			List<Integer> exists = new ArrayList<Integer>();
			List<byte[]> values = new ArrayList<byte[]>();
			// Each channel takes seven bytes, 28 in all: channel 2 has its flag at body[14] and
			// its key number at body[15..20]. Absent channels get a null value, so the two lists
			// stay aligned by index.
			for (int i = 0; i < 4; i++) {
				exists.add((int) body[i * 7]);
				values.add(body[i * 7] == 1 ? Arrays.copyOfRange(body, i * 7 + 1, i * 7 + 7) : null);
			}
			application.setType(true);
			application.setExists(exists);
			application.setValues(values);
			sendAppBroadcast("jason.broadcast.actionkeyblueboothapp");
			break;
		case 0x03: // 键盘输入：3位工号 + 密码
			// Example: body "1234" gives account "123" and password "4".
			String code = new String(body);
			application.setOperator_account(code.substring(0, 3));
			application.setOperator_pwd(code.substring(3));
			sendAppBroadcast("jason.broadcast.actionkeyblueboothpwd");
			break;
		case 0x04: // 通道开启
			// Only the first data byte is used, as the channel number.
			application.setChannel(body[0]);
			sendAppBroadcast("jason.broadcast.actionkeyblueboothopen");
			break;
		case 0x05: // 通道关闭
			application.setChannel(body[0]);
			sendAppBroadcast("jason.broadcast.actionkeyblueboothclose");
			break;
		}
	}

	/**
	 * 通过Main持有的连接向钥匙写一帧：EF 01 | 命令 | 长度(数据长度 + 2) | 数据 | 校验和，
	 * 校验和为命令、长度和数据的字节和。钥匙未连接时返回false。
	 */
	public static boolean sendFrame(MyApplication application, int cmd, byte[] body) {
		// All three must be in place: the connected flag, the published service and the stored
		// write characteristic.
		BluetoothLeService service = application.getmBluetoothLeService();
		BluetoothGattCharacteristic characteristic = application.getWriteGattCharacteristic();
		if (!application.getIsConnect() || service == null || characteristic == null) {
			return false;
		}
		// Seven bytes of header, length and checksum surround the body.
		byte[] frame = new byte[body.length + 7];
		frame[0] = (byte) 0xEF;
		frame[1] = 0x01;
		frame[2] = (byte) cmd;
		frame[3] = (byte) ((body.length + 2) >> 8);
		frame[4] = (byte) (body.length + 2);
		System.arraycopy(body, 0, frame, 5, body.length);
		int sum = 0;
		// Adds bytes 2 through the last data byte as unsigned values. Example: command 0x09 with
		// an 8-byte body has length bytes 00 0A, so the sum is 0x09 + 0x0A plus the data bytes; it
		// is stored big-endian in the last two bytes.
		for (int i = 2; i < frame.length - 2; i++) {
			sum += frame[i] & 0xFF;
		}
		frame[frame.length - 2] = (byte) (sum >> 8);
		frame[frame.length - 1] = (byte) sum;
		// Returns true once the write is handed to the service, not when the key confirms it.
		characteristic.setValue(frame);
		service.writeCharacteristic(characteristic);
		return true;
	}

	@Override
	protected void onDestroy() {
		mKeysFragment.unRegisterReceiver();
		unregisterReceiver(mGattUpdateReceiver);
		// Unbinding does not call onServiceDisconnected, so the MyApplication reference is cleared
		// by hand below; if Main was the last client, the service closes its gatt.
		unbindService(mServiceConnection);
		EventBus.getDefault().unregister(this);
		application.setmBluetoothLeService(null);
		super.onDestroy();
	}
}
