/*
 * A started background service polls every 10 seconds and, for each connected key value held by
 * the application object, runs a chain of three HTTP queries against the server URI stored in
 * preferences. Each step runs from the previous step's success callback (GetLogMes1, then
 * GetLogMes2, then GetLogMes3) and looks only at the first returned record that is not type 14,
 * going on only when that record's keycode starts with the key's hex. The steps hand results to
 * each other through shared fields: openTimeLen, then taskTime, then id and difftime. When the
 * record's time plus 30 minutes has not passed, the last step launches the OnTimeOpenLock screen.
 */
package com.jp.lock.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.jp.lock.MyTaskActivity;
import com.jp.lock.OnTimeOpenLock;
import com.jp.lock.globar.WsGetMyApply;
import com.jp.lock.globar.WsGetMyApplyMes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LongRunningService extends Service {

	public static final String ACTION = "MyService";

	/**
	 * Holds "Uri" and "USER_NAME", which are read again on every polling tick, so changes take
	 * effect at the next tick.
	 */
	private SharedPreferences sp;

	private MyTaskActivity taskActivity;

	private List<WsGetMyApplyMes> mList;

	private MyApplication myapplication;
	/**
	 * Set to the matched record id each time the lock screen is launched; stays -1 until then.
	 */
	private int lastOpenedId=-1;
	private Boolean IsOpen=false;
	/**
	 * A filtered copy of the server list without type-14 records, cleared and refilled by every
	 * response callback; queries for several keys all share and overwrite it.
	 */
	private List<WsGetMyApplyMes> mList_ontime=new ArrayList<WsGetMyApplyMes>();

	private String openTimeLen;

	private String taskTime;

	/**
	 * Milliseconds left before the deadline; it starts at 0 and keeps its previous value when
	 * parsing fails.
	 */
	private long difftime;

	private int id;

	private Context context;
	
	private String hex="";

	private AbHttpUtil mAbHttpUtil = null;

	private String urlString = "";
	
	private Boolean x;

	/**
	 * Posts its runnables to the looper of the thread that created the service, so task and its
	 * HTTP requests start there.
	 */
	private Handler handler = new Handler();

	private Runnable task = new Runnable() {
		public void run() {
			// Rescheduling before doing the work keeps the 10-second cycle going even if the work
			// below throws.
			handler.postDelayed(this, 10000);
			// When isType() is false, a single key from getvalue() is queried; otherwise each
			// non-null entry of getValues() starts its own chain.
			if (!myapplication.isType()) {
				if (myapplication.getvalue() != null
						&& myapplication.getIsConnect()) {
					GetLogMes1(myapplication.getvalue(),
							sp.getString("Uri", ""),
							sp.getString("USER_NAME", ""));
				}
			} else {
				if (myapplication.getValues() != null
						&& myapplication.getValues().size() > 0) {
					for (int i = 0; i < myapplication.getValues().size(); i++) {
						if (myapplication.getValues().get(i) != null
								&& myapplication.getIsConnect()) {
							GetLogMes1(myapplication.getValues().get(i),
									sp.getString("Uri", ""),
									sp.getString("USER_NAME", ""));
						}
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so binding returns no interface.
		return null;
	}

	@Override
	public void onCreate() {
		// Runs before onStart posts task, which needs myapplication and sp to be set already.
		taskActivity = new MyTaskActivity();
		myapplication = (MyApplication) getApplication();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		this.context=this;
	}

	@Override
	public void onDestroy() {
		// Removes every pending run of task, which stops the polling.
		handler.removeCallbacks(task);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start posts task again, and every posted run reschedules itself, so repeated starts
		// run more than one cycle.
		handler.post(task);
	}

	public String printHexString(byte[] bytes) {

		String result = "";
		// Returns "" unless the array has at least 6 bytes; otherwise only the first 12 hex
		// digits (6 bytes) are kept.
		if (bytes!=null&& bytes.length >= 6) {
			for (int i = 0; i < bytes.length; i++) {
				// Masking turns a negative byte such as -1 into 255, giving "ff"; a value such as
				// 0x0A gives "a", which is padded to "0a".
				String hex = Integer.toHexString(bytes[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				result += hex.toUpperCase();
			}

			result = result.substring(0, 12);
		}
		return result;
	}
	
	/**
	 * This is the form used for matching, and it has no guard: with fewer than 6 bytes substring
	 * throws. For example {01,AB,00,FF,10,2C,99} gives "01AB00FF102C".
	 */
	public String printHexString1(byte[] bytes) {

		String result = "";
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(bytes[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				result += hex.toUpperCase();
			}

			result = result.substring(0, 12);
	
		return result;
	}
	public void GetLogMes1(byte[] value, String uri, String username) {

		// Because 0xFF is an int, it is appended in decimal, so the query ends
		// "&Type=255&Openre=1"; User is left empty and only the username is encoded.
		urlString = uri + "/findalarm?User=" + "" + "&Apply=" + Uri.encode(username) + "&"
				+ "Key=&Start=&Stop=&Devid=&Chan=&Type=" + 0xFF + "&"
				+ "Openre=1";
		System.out.println();
		mAbHttpUtil = AbHttpUtil.getInstance(LongRunningService.this);
		// Uses the shared instance with a 10-second timeout and decodes responses as GBK.
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetMyApply mWsGetMyApply = (WsGetMyApply) JsonUtils
						.jsonToObject(content, WsGetMyApply.class);
				// mList is replaced by each response, including responses for other keys.
				mList = mWsGetMyApply.getInfo();
				if (mList_ontime != null) {
					if (mList_ontime.size() > 0)
						mList_ontime.clear();
				}
				if (mList.size() != 0) {
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getType() == 14)
							continue;
						mList_ontime.add(mList.get(i));

					}
				}
				if (mList_ontime.size() != 0) {
					// If the first record's keycode is shorter than 12 characters, nothing happens
					// and the chain stops for this tick.
					if (mList_ontime.get(0).getKeycode().length() >= 12) {
						if (mList_ontime.get(0).getKeycode()
								.substring(0, 12)
								.equals(printHexString1(value))
								&& mList_ontime.get(0).getType() != 14) {
							
							
							// openTimeLen is only updated on a match; on a mismatch it keeps any earlier
							// value, and the next step runs either way.
							openTimeLen = mList_ontime.get(0).getOpentimelen();
							GetLogMes2(value, uri, username);
						} else {
							GetLogMes2(value, uri, username);
						}
					}
				}else{
					// An empty filtered list still goes on to step two.
					GetLogMes2(value, uri, username);
				}

			}

			// Failures are ignored; the chain stops and the next tick tries again.
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

		});

	}

	/**
	 * Second step: on a match it records the entry's time in taskTime and goes on to GetLogMes3;
	 * otherwise it only logs.
	 */
	public void GetLogMes2(byte[] value, String uri, String username) {

		// Runs the same query as step one again, so the first record may have changed between the
		// two steps.
		urlString = uri + "/findalarm?User=" + "" + "&Apply=" + Uri.encode(username) + "&"
				+ "Key=&Start=&Stop=&Devid=&Chan=&Type=" + 0xFF + "&"
				+ "Openre=1";

		mAbHttpUtil = AbHttpUtil.getInstance(LongRunningService.this);
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetMyApply mWsGetMyApply = (WsGetMyApply) JsonUtils
						.jsonToObject(content, WsGetMyApply.class);
				mList = mWsGetMyApply.getInfo();
				if (mList_ontime != null) {
					if (mList_ontime.size() > 0)
						mList_ontime.clear();
				}
				if (mList.size() != 0) {
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getType() == 14)
							continue;
						mList_ontime.add(mList.get(i));

					}
				}
				if (mList_ontime.size() != 0) {
					// As in step one, a keycode shorter than 12 characters ends the chain
					// silently.
					if (mList_ontime.get(0).getKeycode().length() >= 12) {
						if (mList_ontime.get(0).getKeycode()
								.substring(0, 12)
								.equals(printHexString1(value))
								&& mList_ontime.get(0).getType() != 14) {
							
							
							// taskTime must be in "yyyy-MM-dd HH:mm:ss" form, or the parse in step
							// three fails.
							taskTime = mList_ontime.get(0).getTime();
							GetLogMes3(value, uri, username);
						} else {
							Log.i("test1", "fail");
						}
					}
				}else{
					Log.i("test1", "fail1111111111111111111111111");
				}

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

		});

	}

	public void GetLogMes3(byte[] value, String uri, String username) {

		// Unlike the first two steps, this query fixes Devid=0 and Chan=1.
		urlString = uri + "/findalarm?User=" + "" + "&Apply=" + Uri.encode(username) + "&"
				+ "Key=&Start=&Stop=&Devid=0&Chan=1&Type=" + 0xFF + "&"
				+ "Openre=1";

		mAbHttpUtil = AbHttpUtil.getInstance(LongRunningService.this);
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetMyApply mWsGetMyApply = (WsGetMyApply) JsonUtils
						.jsonToObject(content, WsGetMyApply.class);
				mList = mWsGetMyApply.getInfo();
				if (mList_ontime != null) {
					if (mList_ontime.size() > 0)
						mList_ontime.clear();
				}
				if (mList.size() != 0) {
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getType() == 14)
							continue;
						mList_ontime.add(mList.get(i));

					}
				}
				if (mList_ontime.size() != 0) {
					if (mList_ontime.get(0).getKeycode().length() >= 12) {
						if (mList_ontime.get(0).getKeycode()
								.substring(0, 12)
								.equals(printHexString1(value))
								&& mList_ontime.get(0).getType() != 14) {
							id=mList_ontime.get(0).getId();
							System.out.println("keyid = "+id);
							System.out.println("keycode = "+mList_ontime.get(0).getKeycode());
							// Stores the matched key in the application object for the lock
							// screen.
							myapplication.setOntimeopen_value(value);
							DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// the platform's times are UTC+8 whatever the phone's zone
							format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
							try {
								long nowMillis = System.currentTimeMillis();
								Date date = new Date(nowMillis);
							    String nowText = format.format(date);
							    // Parsing "1970-01-01 00:30:00" in UTC+8 yields 1,800,000 -
							    // 28,800,000 = -27,000,000 ms; adding 8 h gives 1,800,000 ms, making
							    // deadline taskTime plus 30 minutes.
							    long deadline = format.parse(taskTime).getTime()+format.parse("1970-01-01 00:30:00").getTime()+8*60*60*1000;
							    // The current time is formatted and parsed again, which drops
							    // milliseconds. If now is 10 minutes past taskTime, difftime is
							    // 1,200,000 ms and the screen opens; at 31 minutes it is -60,000
							    // and nothing opens.
							    difftime = deadline - (format.parse(nowText)).getTime();
							} catch (ParseException e) {
							    e.printStackTrace();
							}
							
							
							System.out.println("difftime = "+difftime+",time = "+openTimeLen);
							// The lock screen opens only when openTimeLen is non-empty and the 30-minute
							// window from taskTime has not passed.
							if(openTimeLen!=null&&!openTimeLen.equals("")&&difftime>0)
							{
								lastOpenedId=id;
								System.out.println("IsOpen = "+String.valueOf(IsOpen));
								 Intent intent = new Intent(LongRunningService.this, OnTimeOpenLock.class);
					                
					    			intent.putExtra("DEVICE_NAME", myapplication.getDevice_name());
					    			intent.putExtra("DEVICE_ADDRESS", myapplication.getDevice_id());
					    			// The open-time length is stored under an empty-string key.
					    			intent.putExtra("", openTimeLen);
					    			myapplication.setOpenId(id);
					    			// A new-task flag is needed because the activity is started
					    			// from a service context, not from an activity.
					    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					                startActivity(intent);
							}
						} else {
							Log.i("test1", "fail");
						}
					}
				}else{
					Log.i("test1", "fail1111111111111111111111111");
				}

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

		});

	}
	
	
}
