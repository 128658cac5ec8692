/*
 * Lets the user pick one of four channels and type a 12-hex-digit name, then packs both into a
 * 15-byte frame with a checksum and writes it to a BLE characteristic through BluetoothLeService.
 * onCreate binds the service and takes the write characteristic from the shared MyApplication.
 * When a services-discovered broadcast reaches mGattUpdateReceiver, displayGattServices can
 * replace that characteristic with the one matching WRITE_KEY_DATA. On confirm, the checked radio
 * button gives the channel, hexStringToByteArray turns the text into bytes, and sendrenamekeyname
 * checks the length, computes the checksum and writes, but only once both the service binding and
 * the characteristic are present.
 */
package com.jp.lock;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.example.bluetooth.le.BluetoothLeService;
import com.example.bluetooth.le.SampleGattAttributes;
import com.example.checkableviewtest.CustomRadioButton;
import com.example.checkableviewtest.CustomRadioGroup;
import com.jp.lock.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReNameKey extends AbActivity{
	private LinearLayout layout;
	private Button sure_btn;
	private Intent gattServiceIntent;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattCharacteristic writeGattCharacteristic;
	private EditText keyname;
	private SharedPreferences sp;
	// 网络数据操作类
    private AbHttpUtil mAbHttpUtil = null;
	private String User;
	private ImageButton close_btn;
	private Context context;
	private String Pwd;
	private String urlString = "http://203.0.113.10:9984/changeplatpass?";
    private String url;
	private String username;
	private String userpwd;
	private int mCount;
	/**
	 * Holds the result of bindService so onDestroy unbinds only a connection that was actually
	 * made; unbinding an unregistered connection throws.
	 */
	private boolean isBound = false;
	private CustomRadioGroup group;
    /**
     * Running checksum kept as a field; sendrenamekeyname resets it to 0 before every frame, so
     * earlier sends do not leak into the next one.
     */
    private int check;
	private CustomRadioButton button1;
	private CustomRadioButton button2;
	private CustomRadioButton button3;
	private CustomRadioButton button4;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renamekeyname);
		context = this;
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		close_btn = (ImageButton) findViewById(R.id.close);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		
		// The device id is copied only when present, so mDeviceAddress otherwise stays null.
		if (application.getDevice_id() != null) {
			mDeviceAddress = application.getDevice_id();
		}
		gattServiceIntent = new Intent(ReNameKey.this, BluetoothLeService.class);
		// mBluetoothLeService is filled in asynchronously by mServiceConnection, so it is still
		// null right after this call and a send made before the connection arrives writes nothing.
		isBound = bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
		// If no characteristic is stored yet, writes are skipped until displayGattServices finds
		// one.
		if (application.getWriteGattCharacteristic() != null) {
			writeGattCharacteristic = application.getWriteGattCharacteristic();
		}
		
		
		group = (CustomRadioGroup) findViewById(R.id.radiogroup);
		button1 = (CustomRadioButton) findViewById(R.id.rb1);
		button2 = (CustomRadioButton) findViewById(R.id.rb2);
		button3 = (CustomRadioButton) findViewById(R.id.rb3);
		button4 = (CustomRadioButton) findViewById(R.id.rb4);
		// All four start unchecked, so pressing confirm before choosing a channel does nothing.
		button1.setChecked(false);
		button2.setChecked(false);
		button3.setChecked(false);
		button4.setChecked(false);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		keyname = (EditText) findViewById(R.id.keyname);
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buttons are tested in order rb1 to rb4, giving channels 0 to 3, and only the
				// first checked one is used; each branch also requires application.getValues() to
				// be non-null and non-empty, otherwise the click is ignored.
				if(button1.isChecked()){
					if (application.getValues() != null
							&& application.getValues().size() > 0) {
						sendrenamekeyname(hexStringToByteArray(keyname
								.getText().toString()), 0);
					
					}
				}else if(button2.isChecked()){
					if (application.getValues() != null
							&& application.getValues().size() > 0) {
						sendrenamekeyname(hexStringToByteArray(keyname
								.getText().toString()), 1);
					}
					
				}else if(button3.isChecked()){
					if (application.getValues() != null
							&& application.getValues().size() > 0) {
						sendrenamekeyname(hexStringToByteArray(keyname
								.getText().toString()), 2);
					}
					
				}else if(button4.isChecked()){
					if (application.getValues() != null
							&& application.getValues().size() > 0) {
						sendrenamekeyname(hexStringToByteArray(keyname
								.getText().toString()), 3);
					}
					
				}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (isBound) {
			unbindService(mServiceConnection);
		}
		super.onDestroy();
	}
	

    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";

	private String mDeviceAddress;
	
	private boolean mConnected = false;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private MyApplication application;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private String pwd;
	// 校验和的两个字节
	private byte[] check_bytes = { 0x00, 0x00 };

	private void sendrenamekeyname(byte[] name,int channel) {
		// Six bytes means twelve hex characters; shorter input shows the field hint as a toast,
		// and any bytes past the sixth are left out of the frame.
		if (name.length < 6) {// 名称不足12位十六进制
			Toast.makeText(context, keyname.getHint(), Toast.LENGTH_SHORT).show();
			return;
		}
		// 校验和
		check = 0;
		// Each name byte is masked to 0..255 before adding, so the six-byte sum is at most 1530
		// and never negative.
		for(int k = 0; k < 6; k++){
			check += (name[k] & 0xFF);
		}
		// Worked example: name bytes all 0x01 give a sum of 6; with channel 2, check = 2 + 11 + 6
		// + 6 = 25, so check_bytes becomes {0x19, 0x00}.
		check = (byte) (channel & 0xFF) + 11 + check + 6;
		
		// Splits the sum into its low and high bytes; anything above 16 bits is dropped.
		check_bytes[0] = (byte) (check & 0xFF);
		check_bytes[1] = (byte) (check >> 8 & 0xFF);
		try {
			// Fixed seven-byte header including the channel, then the six name bytes, then the
			// checksum with its high byte first, for 15 bytes in total.
			byte[] data = { (byte) 0xEF, 0x01, 0x06, 0x00, 0x0A, 0x01, (byte) (channel & 0xFF),name[0],name[1],name[2],name[3],name[4],name[5],check_bytes[1],
					check_bytes[0] };
			System.out.println("data = " + printHexString(data));
			Toast.makeText(context, printHexString(data), Toast.LENGTH_LONG).show();
			// Without a bound service or a known characteristic the frame is only shown and
			// logged, never written.
			if (writeGattCharacteristic != null && mBluetoothLeService != null) {
				writeGattCharacteristic.setValue(data);
				mBluetoothLeService.writeCharacteristic(writeGattCharacteristic);
			}
			System.out.println(data);
		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
 
    /**
     * 数据转换
     * 
     * @param s
     * @return
     */
    public static byte[] hexStringToByteArray(String s) {
        // Each pair of characters becomes one byte, for example "0A1B" gives {0x0A, 0x1B}; with an
        // odd length the last character is ignored, and Character.digit yields -1 for a non-hex
        // character.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }
    
    /**
     * Transparent 传输界面数据格式打印处理
     * 
     * @param b
     * @return
     */
    public String printHexString(byte[] b) {
        // Only arrays longer than 12 bytes are formatted, and null or shorter input gives ""; each
        // byte becomes two upper-case hex digits, for example 0x0A becomes "0A".
        String result = "";
        // 数据
        if (b != null && b.length > 12) {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                result += hex.toUpperCase();
            }
        } else {
            result = "";
        }
        return result;
    }
    // 服务初始化失败时结束本界面
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// If the service fails to initialize, the screen closes, because no write could
			// succeed.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the reference makes sendrenamekeyname skip writes instead of calling a
			// service that has gone away.
			mBluetoothLeService = null;
		}
	};
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the services-discovered and data-available actions do any work; the connection,
			// disconnection and sendCheckKey actions are accepted and ignored.
			final String action = intent.getAction();
			// 连接广播
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// 断开广播
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// 可获取GATT Service广播
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Uses mBluetoothLeService directly, so it relies on the binding having completed
				// before this broadcast arrives.
				displayGattServices(mBluetoothLeService.getSupportedGattServices());
				// 获取数据广播
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				displayData(intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			} else if (action.equals("sendCheckKey1")) {
			}
			
			else if (action.equals("sendCheckKey2")) {
			}
			else if (action.equals("sendCheckKey3")) {
			}
			else if (action.equals("sendCheckKey4")) {
			}
			else if (action.equals("sendCheckKey5")) {
			}
			else if (action.equals("sendCheckKey6")) {
			} else if (action.equals("sendCheckKey10")) {
			}
			
		}
	};
	/*
     * 显示GATT services
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // A null list returns at once and leaves the current characteristics untouched.
        if (gattServices == null) {
            return;
        }
        String uuid = null;
        // 获取UUID名称
        String unknownServiceString = getResources().getString(
                R.string.unknown_service);
        String unknownCharaString = getResources().getString(
                R.string.unknown_characteristic);
        // 获取BLE服务
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Rebuilt on every discovery, with one inner list per service in the order the services
        // are reported.
        mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            // 获取UUID
            uuid = gattService.getUuid().toString();
            // 获取GATT Services信息
            currentServiceData.put(LIST_NAME,
                    SampleGattAttributes.lookup(uuid, unknownServiceString));
            currentServiceData.put(LIST_UUID, uuid);
            gattServiceData.add(currentServiceData);
            ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
            // 遍历 GATT characteristics
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                HashMap<String, String> currentCharaData = new HashMap<String, String>();
                uuid = gattCharacteristic.getUuid().toString();
                // 获取characteristic信息
                currentCharaData.put(LIST_NAME, SampleGattAttributes.lookup(
                        uuid, unknownCharaString));
                currentCharaData.put(LIST_UUID, uuid);
                gattCharacteristicGroupData.add(currentCharaData);
                // 接收按键值的对应UUID，开启通知
                if (uuid.equals(SampleGattAttributes.LOCK_KEY_DATA)) {
                    mBluetoothLeService.setCharacteristicNotification(
                            gattCharacteristic, true);
                }
                // 获取写数据UUID对应的characteristic
                if (uuid.equals(SampleGattAttributes.WRITE_KEY_DATA)) {
                    // If more than one characteristic matches, the last one found is kept for
                    // writes.
                    writeGattCharacteristic = gattCharacteristic;
                }
            }
            mGattCharacteristics.add(charas);
            gattCharacteristicData.add(gattCharacteristicGroupData);
        }
    }
	private void displayData(String data) {
		
	}
}
