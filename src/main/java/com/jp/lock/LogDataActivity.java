/*
 * Shows the details of one log entry taken from the launching intent's extras and downloads that
 * entry's picture into an ImageView. The picture path is changed to forward slashes and requested
 * from /downfile on the server URI stored in preferences; the file is then decoded at half size. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. It keeps the title
 * bar's Bluetooth button selected state in step with the application's connection flag.
 */
package com.jp.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.jp.lock.utils.MyApplication;

import java.io.File;

public class LogDataActivity extends AbActivity {
	private Context context;
	private AbTitleBar mAbTitleBar;
	private TextView tv_lockname, tv_lockid, tv_logtime, tv_logtype;
	private String keyname, keyid, keytime, keytype, picdir;
	private ImageView im1;
	private Button lockblue_Btn;
	/**
	 * Kept so it can be recycled before a new decode and again in onDestroy.
	 */
	private Bitmap bitmap;
	private AbHttpUtil mAbHttpUtil = null;
	private MyApplication application;
	private SharedPreferences sp;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.logdata);
		context = this;
		application = (MyApplication) this.getApplication();
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		application.addActivity(this);
		initTitle();
		tv_lockname = (TextView) this.findViewById(R.id.tv_lockname);
		tv_lockid = (TextView) this.findViewById(R.id.tv_lockid);
		tv_logtime = (TextView) this.findViewById(R.id.tv_logtime);
		tv_logtype = (TextView) this.findViewById(R.id.tv_logtype);
		im1 = (ImageView) this.findViewById(R.id.image);
		// The intent must carry extras, and "picdir" must be present, because image() calls
		// replace on it.
		Bundle extras = getIntent().getExtras();
		keyname = extras.getString("keyname");
		keyid = extras.getString("keyid");
		keytime = extras.getString("keytime");
		keytype = extras.getString("keytype");
		picdir = extras.getString("picdir");
		tv_lockname.setText("锁具位置：" + keyname);
		tv_lockid.setText("锁具ID：" + keyid);
		tv_logtime.setText("日志时间：" + keytime);
		tv_logtype.setText("日志类型：" + keytype);
		image();
		IntentFilter mIntentFilter;
		// Registered only after initTitle, because the receiver changes lockblue_Btn, which
		// initTitle assigns.
		mIntentFilter = new IntentFilter("jason.broadcast.actionlogdata");
		this.registerReceiver(mReceiver, mIntentFilter);
	}

	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackground(R.drawable.bar_title);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setTitleText("日志详情");
		mAbTitleBar.setLogo(R.drawable.icon_back);
		View rightViewBluetooth = mInflater.inflate(R.layout.bluetoothbtn, null);
		mAbTitleBar.addRightView(rightViewBluetooth);
		lockblue_Btn = (Button) rightViewBluetooth.findViewById(R.id.bluetooth_Btn);
		// Initial button state; afterwards the broadcast receiver updates it.
		if (application.getIsConnect()) {
			lockblue_Btn.setSelected(true);
		} else {
			lockblue_Btn.setSelected(false);
		}
		mAbTitleBar.setTitleTextSize(20);
	}

	private void image() {
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		// Backslashes are turned into slashes before encoding, and "/" is allowed through
		// Uri.encode, so "a\b c.jpg" becomes "a/b%20c.jpg". The second replace also fixes
		// backslashes in the stored base URI.
		picdir = picdir.replace("\\", "/");
		System.out.println(picdir);
		String url=sp.getString("Uri", "")+ "/downfile?FileName=" + Uri.encode(picdir, "/");
		url=url.replace("\\", "/");
		System.out.println(url);
		Log.i("test1",url);
		mAbHttpUtil.get(url,new AbFileHttpResponseListener(url) {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, File file) {
				try {
					// A bitmap from an earlier decode is freed first, so only one decoded picture
					// is held at a time.
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							// 回收并且置为null
							bitmap.recycle();
							bitmap = null;
						}
					}
					System.gc();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first decode reads only the dimensions and returns null. The size is
					// not used afterwards, because the sample size is fixed.
					options.inJustDecodeBounds = true;
					bitmap = null;
					bitmap = BitmapFactory.decodeFile(file.getPath(), options);
					// A sample size of 2 halves each side, so 2000x1500 decodes to 1000x750, about
					// a quarter of the pixels.
					options.inSampleSize = 2;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inJustDecodeBounds = false;
					try {
						// An OutOfMemoryError here is swallowed. The bitmap then stays null and
						// the ImageView keeps its previous content.
						bitmap = BitmapFactory.decodeFile(file.getPath(), options);
					} catch (OutOfMemoryError e) {
					}
					if (bitmap != null) {
						try {
							im1.setImageBitmap(bitmap);
						} catch (Exception e) {
							System.out.println("" + e);
						}
					}
				} catch (Exception e) {
					System.out.println("" + e);
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				System.out.println("失败");
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the decoded picture when the screen goes away.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		try {
			// mReceiver is final and never null, and any exception from unregistering is
			// swallowed, so onDestroy does not fail here.
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
		}
		System.gc();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Mirrors the application's connection flag onto the button each time the
			// "jason.broadcast.actionlogdata" broadcast arrives.
			if (application.getIsConnect()) {
				lockblue_Btn.setSelected(true);
			} else {
				lockblue_Btn.setSelected(false);
			}
		}
	};
}
