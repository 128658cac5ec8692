/*
 * Runs one GATT connection to a key and turns its callbacks into broadcasts addressed to this app.
 * A bound client calls initialize once to get the adapter, then calls connect with an address. The
 * callback broadcasts the connection and starts service discovery; a successful discovery is
 * announced so the client can enable notifications with setCharacteristicNotification and send
 * data with writeCharacteristic. Each notified value is passed on as an upper-case hex string in
 * EXTRA_DATA. The adapter, the open gatt and its address are shared state; close drops the gatt
 * and also runs when the last client unbinds.
 */
package com.example.bluetooth.le;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * 管理与钥匙的BLE连接，连接状态与钥匙上报的数据以广播通知本应用
 */
public class BluetoothLeService extends Service {
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	// 钥匙上报的数据，十六进制字符串
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/**
	 * Set only by initialize; connect refuses to run while it is null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address of the open gatt; together with mBluetoothGatt it decides whether connect reuses the
	 * connection. close clears it.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Each event is passed on as a broadcast; nothing here touches UI state directly.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED, null);
				// Discovery starts after every connect, and the status argument is not checked;
				// the discovered broadcast follows from onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends nothing, so the client never enables notifications for that
			// connection.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
		}
	};

	/**
	 * Example: data {0xEF, 0x01} becomes "EF01"; masking with 0xFF makes a negative byte such as
	 * -17 print as EF. With null data the intent carries no EXTRA_DATA, and setPackage keeps the
	 * broadcast inside this app.
	 */
	private void broadcastUpdate(String action, byte[] data) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		if (data != null) {
			StringBuilder hex = new StringBuilder();
			for (byte b : data) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			intent.putExtra(EXTRA_DATA, hex.toString());
		}
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Must succeed before connect; returns false when the system has no Bluetooth manager or
	 * adapter.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mBluetoothAdapter = manager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	/**
	 * Returns true once a new connection attempt starts, not once the key is connected; the
	 * connected state arrives later by broadcast. Any other open gatt is closed first, so at most
	 * one is held.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// 同一把钥匙重连时沿用已有的连接
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			// Asks the existing gatt to reconnect and returns its result.
			return mBluetoothGatt.connect();
		}
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false makes this a direct connection attempt; its results arrive in
		// mGattCallback.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Leaves the gatt open, so a later connect to the same address can reuse it; the disconnected
	 * broadcast comes from the callback.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Releases the gatt and forgets the address, so the next connect builds a new connection even
	 * to the same key.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mBluetoothDeviceAddress = null;
		}
	}

	/**
	 * Sends whatever value the caller set on the characteristic beforehand; does nothing when no
	 * gatt is open.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// 钥匙只在其客户端配置描述符打开后才发送通知
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
				UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		// Without this descriptor only the local notification flag changes.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Null when no gatt is open.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}
}
