/*
 * Shows the signed-in user's tasks for one chosen day and lets the user open a task on the
 * connected Bluetooth key. Two chained GET requests to /findalarm fetch the day's tasks: first
 * those with Openre=1, then those with Openre=3. The second request's results are appended to the
 * first before the list is bound. The previous-day and next-day labels move the shared date `now`
 * and fetch again, while a repeating handler task mirrors the application's connection state on
 * the title-bar button. A tap checks the task's state, time window and key code before starting
 * DeviceControlActivity, and a DealTaskSuccessEvent later marks that task as downloaded.
 */
package com.jp.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.titlebar.AbTitleBar;
import com.example.bluetooth.le.DeviceControlActivity;
import com.example.bluetooth.le.DeviceScanActivity;
import com.jp.lock.adapt.MyTaskAdapter;
import com.jp.lock.dbhelp.DBManagerOfflineLock;
import com.jp.lock.globar.ConnectEvent;
import com.jp.lock.globar.DealTaskSuccessEvent;
import com.jp.lock.globar.WsGetMyApply;
import com.jp.lock.globar.WsGetMyApplyMes;
import com.jp.lock.globar.WsGetRemPwd;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTaskActivity extends AbActivity {
	/** 标题栏对象 */
	private AbTitleBar mAbTitleBar;
	/**
	 * Tasks shown by the adapter: the Openre=1 results from GetLogMes with the Openre=3 results
	 * from GetLogMes5 appended. Item positions index this list.
	 */
	private List<WsGetMyApplyMes> mList;
	private List<WsGetMyApplyMes> mList_down;
	private ListView listview;
	private AbHttpUtil mAbHttpUtil = null;
	private String urlString = "";
	private Context context;
	private MyTaskAdapter mmytaskadapter;
	private SharedPreferences sp;
	private TextView tv_before;
	private TextView tv_now;
	private TextView tv_after;
	/**
	 * Date-only pattern used both for the date label and for the Start/Stop query bounds, so the
	 * label always names the day being fetched.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
	private Calendar ca;
	
	/**
	 * Day currently displayed and queried; moved one day at a time by the two labels. `today`
	 * stays at the creation time and caps forward movement.
	 */
	private Date now = new Date();
	private Date today = new Date();
	
	private byte[] value1;
	private Button lockblue_Btn;
	private DBManagerOfflineLock mgr;
	private MyApplication application;
	private List<WsGetMyApplyMes> mList_ontime = new ArrayList<WsGetMyApplyMes>();
	//开锁
	private DeviceControlActivity openlock = new DeviceControlActivity();
	
	private Boolean IsOpen = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitle must run before handler.post(task) below, because the task reads lockblue_Btn,
		// which initTitle assigns.
		setAbContentView(R.layout.myapply);
		initTitle();
		EventBus.getDefault().register(this);
		mgr = new DBManagerOfflineLock(this);
		listview = (ListView) findViewById(R.id.list);
		context = this;
		application = (MyApplication) getApplication();
		application.addActivity(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		tv_before = (TextView) findViewById(R.id.tv_before);
		tv_now = (TextView) findViewById(R.id.tv_now);
		tv_after = (TextView) findViewById(R.id.tv_after);
		
		ca = Calendar.getInstance();
		ca.setTime(now);
		tv_now.setText(sf.format(now));
		// Starts the repeating button refresh immediately; onDestroy removes it. GetLogMes then
		// loads the initial day.
		handler.post(task);
		GetLogMes();

		tv_before.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ca.setTime(now);//把当前时间赋给日历
				// No lower bound: the user can step back any number of days.
				ca.add(Calendar.DATE, -1);//日期减1 
				now = ca.getTime();
				tv_now.setText(sf.format(now));
				// Clears the old day's rows at once so they don't stay visible while the new
				// requests run.
				if (mList != null && mList.size()>0) {
					mList.clear();
					if (mmytaskadapter != null) {
						mmytaskadapter.notifyDataSetChanged();
					}
				}
				GetLogMes();
			}
		});
		
		
		tv_after.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only moves forward while the displayed day differs from today, so the view can
				// never go past the creation day.
				if (!sf.format(today).equals(sf.format(now))) {
					System.out.println(sf.format(today));
					System.out.println(sf.format(now));
					ca.setTime(now);//把当前时间赋给日历
					ca.add(Calendar.DAY_OF_MONTH, +1);//日期加1
					now = ca.getTime();
					tv_now.setText(sf.format(now));
					if (mList != null && mList.size()>0) {
						mList.clear();
						if (mmytaskadapter != null) {
							mmytaskadapter.notifyDataSetChanged();
						}
					}
					GetLogMes();
				}
			}
		});
		
		
		
		
	}
	
private Handler handler = new Handler();
	
	// 每2秒刷新蓝牙按钮的连接状态
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			// Reschedules before touching the button, so the 2-second loop keeps going until
			// onDestroy removes it.
			handler.postDelayed(this, 2000);
			if (application.getIsConnect()) {
				lockblue_Btn.setSelected(true);
			}else {
				lockblue_Btn.setSelected(false);
			}
		
		}
	};

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackground(R.drawable.bar_title);
		mAbTitleBar.setTitleText("我的任务");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setLogo(R.drawable.icon_back);
		mAbTitleBar.setTitleTextSize(20);
		
		//添加右边的按钮
		View oneView =  mInflater.inflate(R.layout.bluetoothbtn, null);
		//右一
		mAbTitleBar.addRightView(oneView);
		// Assigned here and read by the handler task every cycle.
		lockblue_Btn = (Button) oneView.findViewById(R.id.bluetooth_Btn);
		lockblue_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DeviceScanActivity.class);
				// Request code 101 is matched in onActivityResult to detect a successful
				// connection.
				startActivityForResult(intent, 101);
			}
		});
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the scan screen started with code 101 posts a ConnectEvent to
		// subscribers; cancelled or other results are ignored.
		if (requestCode==101&&resultCode == Activity.RESULT_OK) {
			EventBus.getDefault().post(new ConnectEvent());
		}
	}
	
	
	public void GetLogMes() {
		// Builds a whole-day query for the displayed day D, from D000000 to D235959. The user name
		// from preferences is URL-encoded, and Openre=1 asks for one task state.
		urlString = sp.getString("Uri", "")
				+ "/findalarm?User="
				+ ""
				+ "&Apply="
				+ Uri.encode(sp.getString("USER_NAME", ""))
				+ "&Key=&Start="
				+ sf.format(now)
				+ "000000&Stop="
				+ sf.format(now)
				+ "235959&Devid=" + "&Chan=" + "&Type=255" + "&Openre=1";
		
	    mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间（10秒）
		mAbHttpUtil.setTimeout(10*1000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetMyApply mWsGetMyApply = (WsGetMyApply) JsonUtils.jsonToObject(content,
						WsGetMyApply.class);
				// Replaces mList with a new list, so rows cleared earlier belong to the old list.
				// The Openre=3 request is only chained after this success.
				mList = mWsGetMyApply.getInfo();
				GetLogMes5();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// On failure the chain stops: GetLogMes5 isn't called and the list isn't rebound.
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 
	* @Title: GetLogMes5 
	* @Description: 查询已下载的任务，合并后显示任务列表
	* @return void    返回类型 
	 */
	public void GetLogMes5() {
		// Same query as GetLogMes except Openre=3, so the two calls together cover both task
		// states for the day.
		urlString = sp.getString("Uri", "")
				+ "/findalarm?User="
				+ ""
				+ "&Apply="
				+ Uri.encode(sp.getString("USER_NAME", ""))
				+ "&Key=&Start="
				+ sf.format(now)
				+ "000000&Stop="
				+ sf.format(now)
				+ "235959&Devid=" + "&Chan=" + "&Type=255" + "&Openre=3";

	    mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间（10秒）
		mAbHttpUtil.setTimeout(10*1000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetMyApply mWsGetMyApply = (WsGetMyApply) JsonUtils.jsonToObject(content,
						WsGetMyApply.class);
				mList_down = mWsGetMyApply.getInfo();
				// Appends after the Openre=1 items, so those come first in the list and in the
				// positions used below.
				for (int i = 0; i < mList_down.size(); i++) {
					mList.add(mList_down.get(i));
				}
				// A new adapter and click listener are bound each time a day is loaded.
				mmytaskadapter = new MyTaskAdapter(context, mList);
				listview.setAdapter(mmytaskadapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						DateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// 平台时间为北京时间（UTC+8），与手机所在时区无关
						sf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
						boolean IsOntime = false;
						try {
							// Task times are read as Beijing time. If any parse fails, IsOntime
							// stays false, and a connected Openre=1 task is reported as expired.
							Date taskTime = sf.parse(mList.get(position).getTime());
							
							// Round-trips the current time through the formatter, dropping
							// milliseconds so it matches the task time's precision.
							String nowText = sf.format(new Date(System.currentTimeMillis()));
							Date nowTime = sf.parse(nowText);
							
							Date validFor = new Date();
							// Type 14 tasks get a 24-hour window; every other type gets 30
							// minutes.
							if (mList.get(position).getType() != 14) {
								//可用时长半小时
								validFor = sf.parse("1970-01-01 00:30:00");
							}else {
								//可用时长24小时
								 validFor = sf.parse("1970-01-02 00:0:00");
							}
							
							
							long nowMillis = nowTime.getTime();
							
							//任务时间加上可用时长（含8小时时区偏移）即为截止时间
							long deadlineMillis = validFor.getTime() + taskTime.getTime() + 28800000;
							
							long remainingMillis = deadlineMillis - nowMillis;
							
							if (remainingMillis > 0) {
								IsOntime = true;
							} else {
								IsOntime = false;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						final Intent intent = new Intent(MyTaskActivity.this, DeviceControlActivity.class);
						// The task's key code is kept as device id 1: the device id stays the chosen
						// key's address, which the not-connected check below reads.
						intent.putExtra("DEVICE_NAME", application.getDevice_name());
						intent.putExtra("DEVICE_ADDRESS", application.getDevice_id());
						// Stores the tapped task's key code and record id on the application
						// before any check, so they are set even when the tap is rejected.
						application.setDevice_id1(mList.get(position).getKeycode());
						intent.putExtra("", mList.get(position)
								.getOpentimelen());
						intent.putExtra("open_position", position);
						application.setOpenId(mList.get(position).getId());
						
						
						
						// Branch order matters. A connected, in-time Openre=1 task goes on to the
						// key check. Any Openre=3 task is reported as downloaded. A connected,
						// expired Openre=1 task is reported as expired. Everything else, including
						// a missing device id, falls to "key not connected".
						if (application.getDevice_id() != null
								&& mList.get(position).getOpenre() == 1
								&& IsOntime != false) {
							
							// The task's key code must have at least 12 characters, and its first
							// 12 must equal the hex form of the connected key's value. Only then
							// does DeviceControlActivity start.
							if (mList.get(position).getKeycode().length() >= 12) {
								if (mList.get(position).getKeycode()
										.substring(0, 12)
										.equals(printHexString(application.getvalue()))) {
									startActivity(intent);
								} else {
									Context appContext = getApplicationContext();
									CharSequence text = "钥匙id与任务不匹配，请重新选择";
									int duration = Toast.LENGTH_SHORT;
									Toast toast = Toast.makeText(appContext,
											text, duration);
									toast.show();
								}
							
							}else {
								Context appContext = getApplicationContext();
								CharSequence text = "钥匙id与任务不匹配，请重新选择";
								int duration = Toast.LENGTH_SHORT;
								Toast toast = Toast.makeText(appContext, text,
										duration);
								toast.show();
							}
							
						} else if (mList.get(position).getOpenre() == 3) {
							Context appContext = getApplicationContext();
							CharSequence text = "该任务已下载";
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(appContext, text,
									duration);
							toast.show();
							
						} else if (
								application.getDevice_id() != null
								&& mList.get(position).getOpenre() == 1 
								&& IsOntime == false) {
							Context appContext = getApplicationContext();
							CharSequence text = "该任务已过期";
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(appContext, text,
									duration);
							toast.show();
						}else {
							Context appContext = getApplicationContext();
							CharSequence text = "钥匙未连接";
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(appContext, text,
									duration);
							toast.show();
						}
					}
				});
				
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 任务处理成功后，将对应任务标记为已下载并刷新列表
	 * @param dealTaskSuccessEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlerConnect(DealTaskSuccessEvent dealTaskSuccessEvent) {
		// The event's position is read as an index into mList, the same index space as the
		// open_position extra. Setting Openre to 3 makes later taps on that item take the "already
		// downloaded" branch.
		mList.get(dealTaskSuccessEvent.position).setOpenre(3);
		mmytaskadapter.notifyDataSetChanged();
	}
	
	
	
	
	
	
	public void GetOpenOk(String id,String uri) {

		// Reports a handled task to /keydeal, using the id and base URI the caller passes in.
		urlString = uri + "/keydeal?id=" + id;

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 设置超时时间（10秒）
		mAbHttpUtil.setTimeout(10 * 1000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				WsGetRemPwd mWsGetRemPwd = (WsGetRemPwd) JsonUtils.jsonToObject(content,
						WsGetRemPwd.class);
				// Only a response code of "0" changes state, clearing IsOpen. Failures and other
				// codes leave it as it was.
				if (mWsGetRemPwd.getCode().equals("0")) {
					IsOpen = false;
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
			}

			@Override
			public void onFinish() {
			}
		});
	}
	
	
	/**
	 * 
	 * @Title: printHexString 
	 * @description  字节转十六进制，取前12位
	 * @return String
	 */
	public String printHexString( byte[] bytes) {
		// Turns each byte into two uppercase hex digits and keeps the first 12 characters, which
		// are the first 6 bytes. For example, the bytes 0x0A and 0xFF give "0AFF". Masking with
		// 0xFF stops negative bytes from sign-extending. A null or empty array gives "".
		String result = "";
		if (bytes != null && bytes.length != 0) {
			for (int i = 0; i < bytes.length; i++) {
		   String hex = Integer.toHexString(bytes[i] & 0xFF);
		   if (hex.length() == 1) {
		    hex = '0' + hex;
		   }
		   result +=hex.toUpperCase();
		  }
			
			result = result.substring(0,12);
		}else {
			result = "";
		}
		
		return result;
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 2-second loop and undoes the EventBus registration made in onCreate, so
		// neither keeps reaching this activity after it is destroyed.
		handler.removeCallbacks(task);
		EventBus.getDefault().unregister(this);
	}
	

}
