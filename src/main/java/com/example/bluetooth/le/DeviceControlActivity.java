/*
 * Runs without a screen of its own. In onCreate it builds the open permission from keyValue and
 * the intent's minute count, sends it as command 0x09 through Main.sendFrame, reports the
 * download, posts a task event when a list position was passed, and then finishes. Subclasses
 * change only which key number is written, by overriding keyValue.
 */
package com.example.bluetooth.le;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.jp.lock.Main;
import com.jp.lock.MyTaskActivity;
import com.jp.lock.globar.DealTaskSuccessEvent;
import com.jp.lock.utils.MyApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

/**
 * 把已批准任务的开锁权限（钥匙号 + 开锁分钟数）通过Main持有的连接写入钥匙，
 * 向平台报告已下载后关闭。
 */
public class DeviceControlActivity extends Activity {
	public static final String EXTRAS_OPEN_TIME = "";
	public static final String EXTRAS_OPEN_POSITION = "open_position";

	protected MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		byte[] key = keyValue();
		// A null key or an unconnected key ends the activity with a toast before anything is
		// reported.
		if (key == null || !Main.sendFrame(application, 0x09, openPermission(key))) {
			Toast.makeText(this, "钥匙未连接", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int id = application.getOpenId();
		// MyTaskActivity.GetOpenOk报告下载结果，无需界面
		new MyTaskActivity().GetOpenOk(String.valueOf(id),
				getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("Uri", ""));
		// The event is posted only when the caller passed a list position.
		if (getIntent().hasExtra(EXTRAS_OPEN_POSITION)) {
			EventBus.getDefault().post(new DealTaskSuccessEvent(id,
					getIntent().getIntExtra(EXTRAS_OPEN_POSITION, 0)));
		}
		Toast.makeText(this, "开锁权限已写入钥匙", Toast.LENGTH_SHORT).show();
		finish();
	}

	/** 开锁权限：钥匙号6字节 + 开锁分钟数2字节 */
	private byte[] openPermission(byte[] key) {
		// Example: 300 minutes is 0x012C, so body[6] is 0x01 and body[7] is 0x2C. Arrays.copyOf
		// keeps the first six key bytes and pads with zeros if the key is shorter.
		int minutes = Integer.parseInt(getIntent().getStringExtra(EXTRAS_OPEN_TIME));
		byte[] body = Arrays.copyOf(key, 8);
		body[6] = (byte) (minutes >> 8);
		body[7] = (byte) minutes;
		return body;
	}

	/** 要写入权限的钥匙：当前连接的钥匙 */
	protected byte[] keyValue() {
		return application.getvalue();
	}
}
