/*
 * Lets the user act on one named lock: open its camera's live view, open recorded playback,
 * request authorization, or use navigation. onCreate finds the lock's NVR host, port, login,
 * password and channel in parallel lists held by the application object, matching the "name" extra
 * against the key names. The play and playback buttons record the channel on the application
 * object. They then build a temporary FunSDK device from those values and start the matching
 * device screen before closing. The authorization button only leaves a flag, the channel and the
 * key name on the application object. Device status callbacks update the held device and report
 * whether it is online.
 */
package com.jp.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ab.util.AbToastUtil;
import com.example.funsdkdemo.ActivityDemo;
import com.example.funsdkdemo.DeviceActivitys;
import com.jp.lock.utils.MyApplication;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

public class SelectPicPopupWindowMain extends ActivityDemo implements
		View.OnClickListener, OnFunDeviceListener, AdapterView.OnItemSelectedListener {

	private Button btn_play;
	private Button btn_video;
	private Button btn_willapply;
	private Button btn_navi;
	private String nvrdns;
	private int nvrport;
	private String nvruser;
	private String nvrpwd;
	private int nvrchan;
	private FunDevice mFunDevice = null;
	private String chan;

	private String name;
	private String lng;
	private String lat;
	private MyApplication myapplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpicpup);
		myapplication = (MyApplication) getApplication();
		// Field initializers run before onCreate, so the supported-types array already exists
		// here; index 0 is EE_DEV_NORMAL_MONITOR, the type given to each device this screen
		// builds.
		mCurrDevIpType = mSupportDevTypes[0];
		Intent intent = getIntent();
		chan = intent.getStringExtra("chan");
		name = intent.getStringExtra("name");

		if (myapplication.getKeynames().size() > 0
				&& myapplication.getKeynames() != null) {
			// The lists are read by the same index, so they must stay aligned. The loop has no
			// break, so if several key names equal name, the last one's values win. With no match
			// the fields keep their defaults (null host, port 0).
			for (int i = 0; i < myapplication.getKeynames().size(); i++) {
				String keyname = myapplication.getKeynames().get(i);

				if (keyname.equals(name)) {
					nvrdns = myapplication.getNvrdnss().get(i);
					nvrport = myapplication.getNvrports().get(i);
					nvruser = myapplication.getNvrusers().get(i);
					nvrpwd = myapplication.getNvrpasss().get(i);
					nvrchan = myapplication.getChans().get(i);
					lng = myapplication.getLng().get(i);
					lat = myapplication.getLat().get(i);
				}

			}

		}

		btn_play = (Button) findViewById(R.id.play_or_stop);
		btn_video = (Button) findViewById(R.id.playback);
		btn_willapply = (Button) findViewById(R.id.btnapply);
		btn_navi=(Button)findViewById(R.id.btnnavi);

		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myapplication.setCurrchan(nvrchan);
				requestDeviceIpStatus_Ok(nvrdns, nvrport + "", nvruser,
						nvrpwd);
			}
		});

		btn_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myapplication.setCurrchan(nvrchan);
				requestDeviceIpStatus_video(nvrdns, nvrport + "", nvruser,
						nvrpwd);
			}
		});

		//申请授权
		btn_willapply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only stores state on the application object and closes; no device is opened from
				// this button.
				myapplication.setIsWillAuthorize(true);
				myapplication.setChan(chan);
				myapplication.setKeyname(name);
				finish();

			}
		});


		btn_navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Navigation is not started: it shows a map key error toast and closes.
				AbToastUtil.showToast(SelectPicPopupWindowMain.this,"地图密钥出错");
				finish();
			}
		});

	}

	/**
	 * Builds a temporary device addressed as host:port and opens live view. A missing host (no lock
	 * of that name) or an empty one shows an error and stays on this screen. An empty port becomes
	 * 34567, and an empty login becomes "admin". For example, host d with port 8000 gives devSn
	 * "d:8000".
	 */
	private void requestDeviceIpStatus_Ok(String dns, String port,
			String user, String pass) {
		String edit_dns = dns;
		if (edit_dns == null || edit_dns.length() == 0) {
			showToast(R.string.device_login_error_sn);
			return;
		}
		String edit_port = port;
		if (edit_port.length() == 0) {
			edit_port = "34567";
		}

		String edit_sn = edit_dns + ":" + edit_port;
		// 使用临时SN处理
		mFunDevice = FunSupport.getInstance().buildTempDeivce(null, null);
		// Only the host, not host:port, is kept as the serial that onDeviceStatusChanged compares
		// against.
		mCurrDevSn = edit_dns;
		mFunDevice.devType = mCurrDevIpType;
		mFunDevice.devIp = edit_dns;
		// parseInt throws on non-digit text; both callers pass an int's text, for example 8000 as
		// "8000", so this parses.
		mFunDevice.tcpPort = Integer.parseInt(edit_port);
		mFunDevice.devSn = edit_sn;
		mFunDevice.loginName = user;
		if (mFunDevice.loginName.length() == 0) {
			mFunDevice.loginName = "admin";
		}
		mFunDevice.loginPsw = pass;
		DeviceActivitys.startDeviceActivity(this, mFunDevice);
		finish();
	}

	/**
	 * Same steps as requestDeviceIpStatus_Ok, but it opens the playback screen instead of live
	 * view.
	 */
	private void requestDeviceIpStatus_video(String dns, String port,
			String user, String pass) {
		String edit_dns = dns;
		if (edit_dns == null || edit_dns.length() == 0) {
			showToast(R.string.device_login_error_sn);
			return;
		}
		String edit_port = port;
		if (edit_port.length() == 0) {
			edit_port = "34567";
		}

		String edit_sn = edit_dns + ":" + edit_port;
		// 使用临时SN处理
		mFunDevice = FunSupport.getInstance().buildTempDeivce(null, null);
		mCurrDevSn = edit_dns;
		mFunDevice.devType = mCurrDevIpType;
		mFunDevice.devIp = edit_dns;
		mFunDevice.tcpPort = Integer.parseInt(edit_port);
		mFunDevice.devSn = edit_sn;
		mFunDevice.loginName = user;
		if (mFunDevice.loginName.length() == 0) {
			mFunDevice.loginName = "admin";
		}
		mFunDevice.loginPsw = pass;
		DeviceActivitys.startDeviceActivity_Video(this, mFunDevice);
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Unregister so FunSupport sends this finished activity no more device callbacks.
		FunSupport.getInstance().removeOnFunDeviceListener(this);
		super.onDestroy();
	}

	private String mCurrDevSn = null;
	private FunDevType mCurrDevType = null;
	private FunDevType mCurrDevIpType = null;

	@Override
	public void onDeviceAddedSuccess() {

	}

	@Override
	public void onDeviceAddedFailed(Integer errorId) {

	}

	@Override
	public void onDeviceRemovedSuccess() {

	}

	@Override
	public void onDeviceRemovedFailed(Integer errorId) {

	}

	@Override
	public void onDeviceStatusChanged(FunDevice funDevice) {
		// Callbacks can arrive for any device. Only one whose serial equals mCurrDevSn is taken
		// up, and nothing happens before a device has been built here.
		if (mCurrDevSn != null) {
			if (mCurrDevSn.equals(funDevice.getDevSn())) {
				mFunDevice = funDevice;
				showToast(R.string.device_get_status_success);
				hideWaitDialog();
				if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
					// An online device reporting no type or an unknown type gets mCurrDevType
					// instead.
					if (funDevice.devType == null
							|| funDevice.devType == FunDevType.EE_DEV_UNKNOWN) {
						funDevice.devType = mCurrDevType;
					}
				} else {
					showToast(R.string.device_stauts_offline);
				}
			}
		}
	}

	@Override
	public void onDeviceListChanged() {

	}

	@Override
	public void onLanDeviceListChanged() {

	}

	@Override
	public void onAPDeviceListChanged() {

	}

	// 配置支持的设备类型
	private final FunDevType[] mSupportDevTypes = new FunDevType[] {
			FunDevType.EE_DEV_NORMAL_MONITOR, FunDevType.EE_DEV_INTELLIGENTSOCKET, FunDevType.EE_DEV_SMALLEYE };

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		if (position >= 0 && position < mSupportDevTypes.length) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
