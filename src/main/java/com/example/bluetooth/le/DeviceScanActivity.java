/*
 * Lists nearby BLE devices as they are found and hands the chosen one to Main. Scanning starts in
 * onCreate once Bluetooth is on. Each new device is added to mDevices, with a matching name and
 * address row in mRows, so a row's position is also its device's index. Picking a row stops the
 * scan, stores the device's name and address in MyApplication and posts a ConnectEvent, which Main
 * answers by connecting to that address.
 */
package com.example.bluetooth.le;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jp.lock.globar.ConnectEvent;
import com.jp.lock.utils.MyApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描附近的BLE钥匙，按名称和地址列出；选中一把后交给Main连接
 */
public class DeviceScanActivity extends ListActivity {
	private BluetoothLeScanner mScanner;
	/**
	 * Parallel to mRows: both grow together in onScanResult and are never reordered.
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// A device is reported many times during a scan; only its first result adds a row.
			if (mDevices.contains(device)) {
				return;
			}
			mDevices.add(device);
			Map<String, String> row = new HashMap<String, String>();
			// Devices that advertise no name are shown as unknown but keep their address.
			row.put("name", device.getName() == null ? "未知设备" : device.getName());
			row.put("address", device.getAddress());
			mRows.add(row);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(mAdapter);
		// 扫描BLE设备需要定位权限
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		// With no adapter, or with Bluetooth off, the system enable dialog starts and this screen
		// closes; the user must open it again after enabling.
		if (adapter == null || !adapter.isEnabled()) {
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			finish();
			return;
		}
		mScanner = adapter.getBluetoothLeScanner();
		// No filters and default settings, so every advertising BLE device is reported.
		mScanner.startScan(null, new ScanSettings.Builder().build(), mScanCallback);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BluetoothDevice device = mDevices.get(position);
		stopScan();
		MyApplication application = (MyApplication) getApplication();
		// Main reads the address back from MyApplication when it receives the ConnectEvent, so
		// both fields must be set before the event is posted.
		application.setDevice_name(device.getName());
		application.setDevice_id(device.getAddress());
		EventBus.getDefault().post(new ConnectEvent());
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Nulling the scanner turns a second call, such as from onDestroy after a click, into a no-op.
	 */
	private void stopScan() {
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
			mScanner = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopScan();
		super.onDestroy();
	}
}
