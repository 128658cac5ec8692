/*
 * Shows the signed-in user's requests for one day at a time, fetched from a server as JSON and
 * listed through MyApplyAdapter. The activity holds the shown day in now and steps it back or
 * forward with the shared Calendar. Each step calls GetLogMes, which builds the query URL from the
 * stored server address and user name and rebinds the list on the response. A self-rescheduling
 * Runnable separately mirrors the application's connection flag onto the title-bar Bluetooth
 * button every 2 seconds, from onCreate until onDestroy.
 */
package com.jp.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.example.bluetooth.le.DeviceScanActivity;
import com.jp.lock.adapt.MyApplyAdapter;
import com.jp.lock.globar.WsGetMyApply;
import com.jp.lock.globar.WsGetMyApplyMes;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 我的申请界面
 */
public class MyApplyActivity extends AbActivity {
	private Context context;
	private MyApplication application;

	private Button lockblue_Btn;
	private ListView listview;
	private MyApplyAdapter mmyapplyadapter;

	private TextView tv_before, tv_now, tv_after;

	/**
	 * Reused for each day step; every click reloads it from now first, so no earlier state carries
	 * over.
	 */
	private Calendar ca;

	// 标题栏
	private AbTitleBar mAbTitleBar;
	private AbHttpUtil mAbHttpUtil = null;
	private String urlString = "";
	private SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Day currently shown and queried; only the day buttons change it.
	 */
	private Date now = new Date();
	/**
	 * Captured once at creation and never updated, so it fixes the latest day the user may move
	 * to.
	 */
	private Date today = new Date();

	private SharedPreferences sp;

	/**
	 * One list shared by the adapter and both HTTP callbacks; it is refilled in place on each
	 * response.
	 */
	private ArrayList<WsGetMyApplyMes> mlist = new ArrayList<WsGetMyApplyMes>();

	private Handler handler = new Handler();

	/** 每隔2秒执行一次 */

	private Runnable task = new Runnable() {

		public void run() {
			// Reschedules itself before doing any work, so the button state keeps being refreshed
			// every 2000 ms until onDestroy removes it.
			handler.postDelayed(this, 2000);
			// Selected state styles the button as connected, so the user sees the link state
			// without opening the scan screen.
			if (application.getIsConnect()) {
				lockblue_Btn.setSelected(true);
			} else {
				lockblue_Btn.setSelected(false);
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.myapply);
		initTitle();

		listview = (ListView) findViewById(R.id.list);

		context = this;
		application = (MyApplication) getApplication();
		// Same "userInfo" preferences that supply the server address and user name for the query
		// URL.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		application.addActivity(this);

		tv_before = (TextView) findViewById(R.id.tv_before);
		tv_now = (TextView) findViewById(R.id.tv_now);
		tv_after = (TextView) findViewById(R.id.tv_after);
		ca = Calendar.getInstance();
		ca.setTime(now);

		tv_now.setText(sf.format(now));

		// Runs the first refresh at once; the Runnable then schedules the following ones itself.
		handler.post(task);

		Log.i("test1", urlString);

		GetLogMes();
		// 前一天
		tv_before.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reloads the Calendar from now before adding, because a previous click may have
				// left it elsewhere.
				ca.setTime(now);
				ca.add(Calendar.DAY_OF_MONTH, -1);
				now = ca.getTime();
				tv_now.setText(sf.format(now));
				GetLogMes();
			}
		});
		// 后一天
		tv_after.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Days are compared as yyyyMMdd strings, so times of day are ignored and forward
				// steps stop at today.
				if (!sf.format(today).equals(sf.format(now))) {
					System.out.println(sf.format(today));
					System.out.println(sf.format(now));
					ca.setTime(now);
					ca.add(Calendar.DAY_OF_MONTH, 1);
					now = ca.getTime();
					tv_now.setText(sf.format(now));

					GetLogMes();

				}
			}
		});

	}

	/**
	 * 功能：初始化相关数据
	 */

	private void initTitle() {

		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackground(R.drawable.bar_title);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setTitleText("我的申请");

		mAbTitleBar.setLogo(R.drawable.icon_back);

		mAbTitleBar.setTitleTextSize(20);

		View buletooth_btn = mInflater.inflate(R.layout.bluetoothbtn, null);

		mAbTitleBar.addRightView(buletooth_btn);

		lockblue_Btn = (Button) buletooth_btn.findViewById(R.id.bluetooth_Btn);

		lockblue_Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DeviceScanActivity.class);
				startActivity(intent);
			}

		});

	}

	public void GetLogMes() {
		String atype = "255";
		// Bounds the query to the whole shown day: the formatted day followed by 000000 as start
		// and the same day followed by 235959 as stop.
		urlString = sp.getString("Uri", "") + "/findalarm?User=&Apply=" + Uri.encode(sp.getString("USER_NAME", "")) + "&Key=&Start=" + sf.format(now) + "000000&Stop="
				+ sf.format(now) + "235959&Devid=&Chan=&Type=" + atype;

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				WsGetMyApply result = (WsGetMyApply) JsonUtils.jsonToObject(content, WsGetMyApply.class);
				if (null != mlist && mlist.size() > 0) {
					mlist.clear();
				}
				// A null result leaves the list empty, so the fresh adapter below shows no rows.
				if (null != result && result.getInfo().size() > 0) {
					for (int i = 0; i < result.getInfo().size(); i++) {
						// 过滤类型 12 和 13
						if (!(result.getInfo().get(i).getType() == 12 || result.getInfo().get(i).getType() == 13)) {
							mlist.add(result.getInfo().get(i));
						}
					}

				}

				// A fresh adapter is bound on every response. On failure the list is emptied, so no
				// other day's entries stay under the shown day.
				mmyapplyadapter = new MyApplyAdapter(context, mlist);
				listview.setAdapter(mmyapplyadapter);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Cleared in place and the existing adapter notified, so rows from the previously
				// shown day disappear even though no new adapter is bound.
				mlist.clear();
				if (mmyapplyadapter != null) {
					mmyapplyadapter.notifyDataSetChanged();
				}
				AbToastUtil.showToast(MyApplyActivity.this, "请检查网络");
			}

			@Override
			public void onFinish() {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the Runnable would keep rescheduling itself and touching the button after
		// the activity is gone.
		handler.removeCallbacks(task);
	}

}
