/*
 * Shows, for one selected day, a list that combines new alarm entries whose keycode matches the
 * application's stored keycodes with that day's findalarm records of several types, newest first.
 * Loading runs as a chain of HTTP GETs, each started from the previous step's success callback.
 * The steps write into shared list fields and finally into mListOk, which the adapter displays.
 * IsFirstFinish marks a running chain: row taps are ignored while it is set, and new loads from
 * the broadcast, onResume or the date buttons are dropped, with the buttons setting IsReload
 * instead. The selected day lives in now and moves one day per button press, never past the day
 * the fragment was created.
 */
package com.jp.lock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.fragment.AbFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.jp.lock.adapt.AuthorizeAdapter;
import com.jp.lock.globar.WsGetAuthorize;
import com.jp.lock.globar.WsGetAuthorizeMes;
import com.jp.lock.utils.DateUtil;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** 
 * 实时授权信息
 */
public class OnTimeAuthorizeFragment extends AbFragment{
	private Main mActivity = null;
	private ListView listView = null;
	private View view;
	private SharedPreferences sp ;
	private AuthorizeAdapter mAuthorizeAdapter ;
	 private AbLoadDialogFragment mDialogFragment = null;
	 private TextView tv_before,tv_now,tv_after;
	 private Calendar ca;
	 /**
	  * One yyyyMMdd format serves the date label, the comparison with today and the Start/Stop
	  * query parameters, so changing it changes all three.
	  */
	 private SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
	 /**
	  * now is the selected day and moves in one-day steps; today stays at the fragment's creation
	  * time and caps forward moves.
	  */
	 private Date now = new Date();
	 private Date today = new Date();
	 /**
	  * Makes the first onResume load even when the application flag is not set.
	  */
	 private boolean IsFirst = true;
	 /**
	  * Entries from getnewalarm; only those whose keycode prefix matches a stored keycode reach
	  * mListOk.
	  */
	 private List<WsGetAuthorizeMes> mList = new ArrayList<WsGetAuthorizeMes>();
	 /**
	  * Gathers the day's findalarm records across the chain: replaced by the Type=10 reply,
	  * extended by the Type=14 and Type=11 replies, then sorted and appended to mListOk.
	  */
	 private List<WsGetAuthorizeMes> mList_log = new ArrayList<WsGetAuthorizeMes>();
	 private List<WsGetAuthorizeMes> mList_log1 = new ArrayList<WsGetAuthorizeMes>();
	 private List<WsGetAuthorizeMes> mList_log2 = new ArrayList<WsGetAuthorizeMes>();
	 private List<WsGetAuthorizeMes> mList_log3 = new ArrayList<WsGetAuthorizeMes>();
	 /**
	  * The list the adapter shows; emptied at the start of each successful getnewalarm step and
	  * refilled by that step and the last one.
	  */
	 private List<WsGetAuthorizeMes> mListOk = new ArrayList<WsGetAuthorizeMes>();
	 /**
	  * Set after opening SelectAuthorizeTime so repeated taps don't open it again; onResume clears
	  * it.
	  */
	 private boolean IsFirstSelect = false;
	 private AbHttpUtil mAbHttpUtil = null;
	 /**
	  * True unless the Type=11 step has been started and not yet answered; GetLogMes3 only starts
	  * that step while it is true.
	  */
	 private boolean IsFinish = true;
	 private boolean IsFirstFinish = false;
	 /**
	  * Set by a date button when its refresh was dropped because a chain was running.
	  */
	 private boolean IsReload = false;
	 private String url="";
	 private String username = "";
	 private MyApplication myapplication;	
	 /**
	  * Keycodes from the application, compared with the first 12 characters of each new alarm's
	  * keycode.
	  */
	 private List<String> mLogList;
	 /**
		 * Description: [广播接收者]
		 */
		private final BroadcastReceiver mReceiver_authorize = new BroadcastReceiver(){
			// Each authorize broadcast asks for a full refresh, which is dropped if one is
			// running.
			public void onReceive(Context context, Intent intent) {
				GetAuthorizeMes();
			}
		};
	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		setUserVisibleHint(true); 
		mActivity = (Main)getActivity();
		myapplication = (MyApplication) mActivity.getApplication();
		mAuthorizeAdapter = new AuthorizeAdapter(getActivity(), null);
		// The server base URL and user name are read once here; later changes to these preferences
		// take effect only when the view is created again.
		sp  = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		url = sp.getString("Uri", "");
		// Encoded because it is placed directly into the findalarm query strings.
		username = Uri.encode(sp.getString("USER_NAME", ""));
		view=inflater.inflate(R.layout.listview_log, null);
		tv_before = (TextView)view.findViewById(R.id.tv_before);
		tv_now = (TextView)view.findViewById(R.id.tv_now);
		tv_after = (TextView)view.findViewById(R.id.tv_after);
		ca = Calendar.getInstance(); 
        ca.setTime(now);
		IntentFilter mIntentFilter = new IntentFilter(
				"jason.broadcast.actionauthorize");
		// Registered for the fragment's lifetime and unregistered in onDestroy.
		getActivity().registerReceiver(mReceiver_authorize, mIntentFilter);
		tv_now.setText(sf.format(now));
		listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(mAuthorizeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are ignored while a refresh runs, since mListOk is being cleared and
				// refilled then.
				if(!IsFirstFinish){
					// Rows with a non-empty start time open SelectAuthorizeTime; all others open
					// LogDataActivity with the record's fields as extras.
					if(mListOk.get(position).getStarttime() != null && !mListOk.get(position).getStarttime().equals("")){
						// Any exception from the list lookup or the launch is caught, and the tap
						// then does nothing.
						try{
							if(!IsFirstSelect){
								Intent mIntent = new Intent(getActivity(), SelectAuthorizeTime.class);
								// The row id goes through the application object, not the intent.
								myapplication.setId(""+mListOk.get(position).getId());
								System.out.println(mListOk.get(position).getKeycode());
								Toast.makeText(getActivity(), mListOk.get(position).getKeycode(), Toast.LENGTH_SHORT).show();
								mIntent.putExtra("EXTRAS_PATH", mListOk.get(position).getPicdir());
								mIntent.putExtra("EXTRAS_Name", mListOk.get(position).getChanname());
								System.gc();
								startActivity(mIntent);
								IsFirstSelect = true;
							}
						}catch(Exception e){
							
						}
					}else{
						try{
							Intent mIntent = new Intent(getActivity(), LogDataActivity.class);
							mIntent.putExtra("keyname", mListOk.get(position).getChanname());
							mIntent.putExtra("keyid", mListOk.get(position).getKeycode());
							mIntent.putExtra("keytime", mListOk.get(position).getTimedeal());
							mIntent.putExtra("keytype", mListOk.get(position).getMemo());
							mIntent.putExtra("picdir", mListOk.get(position).getPicdir());
							startActivity(mIntent);
						}catch(Exception e){
							
						}
					}
					
				}
			}
		});
		tv_before.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The shared Calendar is reset to now before each step, so the result is always
				// one day from the selected day.
				ca.setTime(now); 
				ca.add(Calendar.DATE, -1);//日期减1
				now=ca.getTime();
				tv_now.setText(sf.format(now));
				// 正在加载时，本次加载结束后再按新日期加载
				IsReload = IsFirstFinish;
		        try{
		  		  // If a chain is running this call does nothing, and the IsReload flag set above
		  		  // makes GetLogMes1's onFinish load the new day instead.
		  		  GetAuthorizeMes();
		  		}catch(Exception e){}
			
			}
			
		});
		tv_after.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// today is fixed when the fragment is created, so the selected day can move forward
				// up to that day but never past it.
				if(!sf.format(today).equals(sf.format(now))){
					//手机日期与用户选择的日期不相等时才能加1
					System.out.println(sf.format(today));
					System.out.println(sf.format(now));
					ca.setTime(now); 
					ca.add(Calendar.DATE, 1);//日期加1
					now=ca.getTime();
					tv_now.setText(sf.format(now));
					IsReload = IsFirstFinish;
					try{
					  GetAuthorizeMes();
					}catch(Exception e){}

				}
			}
			
		});
		// The first load starts as soon as the view is built; the first onResume also tries, and
		// that call is dropped if this chain is still running.
		GetAuthorizeMes();
		setAbFragmentOnLoadListener(new AbFragmentOnLoadListener(){

			@Override
			public void onLoad() {
				showContentView();
				
			}
			
		});
		return view;
	}
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	getActivity().unregisterReceiver(mReceiver_authorize);
    }
	/**
	 * Starts the refresh chain getnewalarm, findalarm Type=10, Type=14 Openre=0, Type=14 Openre=2,
	 * Type=11, each step started only from the previous step's onSuccess. IsFirstFinish stays true
	 * while the chain runs, so a second call from the broadcast or onResume is dropped rather than
	 * queued; a date button's call is made once more when the chain ends. Any failure clears it.
	 */
	public void GetAuthorizeMes(){
		if(!IsFirstFinish){
			IsFirstFinish = true;
			String requestUrl = url+"/getnewalarm?Mid=0&Openre=-1";
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
			mAbHttpUtil.setTimeout(10 * 1000);
			// Each step sets the same 10-second timeout and GBK decoding on the instance returned
			// by getInstance before its request.
			mAbHttpUtil.setEncode("GBK");
			mAbHttpUtil.get(requestUrl, new AbStringHttpResponseListener() {
	
				@Override
				public void onStart() {	
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					WsGetAuthorize reply = (WsGetAuthorize) JsonUtils.jsonToObject(
							content, WsGetAuthorize.class);
					// Keycodes are read on each success, so changes in the application show on the
					// next refresh.
					mLogList = myapplication.getKeycodes();
				    mList =  reply.getInfo();
				    // The displayed list is emptied before refilling so entries from the previous
				    // day or refresh are not kept.
				    if(mListOk != null && mListOk.size() > 0){
				    	mListOk.clear();
				    	mAuthorizeAdapter.notifyDataSetChanged();
				    }
					  if(mList != null && mList.size() > 0){
						  if(mLogList != null && mLogList.size() > 0){
							  for(int i = 0; i < mList.size(); i++){
								  for(int j = 0; j < mLogList.size(); j++){
									  // Keycodes shorter than 12 characters are skipped. An item
									  // is added once per matching stored keycode, so a keycode
									  // stored twice adds it twice; e.g. a 14-character keycode is
									  // added when its first 12 characters equal an entry of
									  // mLogList.
									  if(!TextUtils.isEmpty(mList.get(i).getKeycode()) && mList.get(i).getKeycode().length() >=12 ){
											if(mList.get(i).getKeycode().substring(0,12).equals(mLogList.get(j))){
												mListOk.add(mList.get(i));
												mAuthorizeAdapter.notifyDataSetChanged();
											}
											  
									  }
									
								  }
								}
						  }
						

					  }
					  // The chain goes on even when nothing matched.
					  GetLogMes();
				}
				
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// Releasing the guard lets the next broadcast, button press or onResume start
					// a new chain.
					IsFirstFinish = false;
				}
	
				@Override
				public void onFinish() {
					
				}
	
			});
		}
	}
	public void GetLogMes(){
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10 * 1000);
		mAbHttpUtil.setEncode("GBK");
		// Start and Stop bracket the whole selected day: the yyyyMMdd string followed by 000000
		// and by 235959.
		String requestUrl = url+"/findalarm?User="+username+"&Apply=&Key=&Start="+sf.format(now)+"000000&Stop="+sf.format(now)+"235959&Devid=&Chan=&Type=10";
	    System.out.println(requestUrl);
		mAbHttpUtil.get(requestUrl, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {	

			}
			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetAuthorize reply = (WsGetAuthorize) JsonUtils.jsonToObject(
						content, WsGetAuthorize.class);
				// Replacing mList_log drops the records gathered by the previous chain before the
				// later steps append to it.
				mList_log =  reply.getInfo();
				GetLogMes2();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				IsFirstFinish = false;
			}

			@Override
			public void onFinish() {
				
			}

		});
			
	}
	public void GetLogMes2(){
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10 * 1000);
		mAbHttpUtil.setEncode("GBK");
		// Same day range as GetLogMes, asking for Type=14 with Openre=0.
		String requestUrl = url+"/findalarm?User="+username+"&Apply=&Key=&Start="+sf.format(now)+"000000&Stop="+sf.format(now)+"235959&Devid=&Chan=&Type=14&Openre=0";
	    System.out.println(requestUrl);
		mAbHttpUtil.get(requestUrl, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {	

			}
			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetAuthorize reply = (WsGetAuthorize) JsonUtils.jsonToObject(
						content, WsGetAuthorize.class);
				mList_log2 =  reply.getInfo();
				if(mList_log2.size() > 0){
					for(int i = 0; i < mList_log2.size(); i++){
						
						   // Appended after the Type=10 records; their final order comes from the
						   // sort in GetLogMes1.
						   mList_log.add(mList_log2.get(i));
						   mAuthorizeAdapter.notifyDataSetChanged();
					}
			    }
				GetLogMes3();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				IsFirstFinish = false;
			}

			@Override
			public void onFinish() {
				
			}

		});
			
	}
	public void GetLogMes3(){
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10 * 1000);
		mAbHttpUtil.setEncode("GBK");
		String requestUrl = url+"/findalarm?User="+username+"&Apply=&Key=&Start="+sf.format(now)+"000000&Stop="+sf.format(now)+"235959&Devid=&Chan=&Type=14&Openre=2";
		System.out.println(requestUrl);
		mAbHttpUtil.get(requestUrl, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {	

			}
			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetAuthorize reply = (WsGetAuthorize) JsonUtils.jsonToObject(
						content, WsGetAuthorize.class);
				mList_log3 =  reply.getInfo();
				if(mList_log3.size() > 0){
					for(int i = 0; i < mList_log3.size(); i++){
						
						   mList_log.add(mList_log3.get(i));
						   mAuthorizeAdapter.notifyDataSetChanged();
					}
				}
			   // Only starts the last step if it is not already waiting; IsFinish is set true
			   // again by that step's success or failure.
			   if(IsFinish){
				   IsFinish = false;
			   		GetLogMes1();
			   }
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				IsFirstFinish = false;
			}

			@Override
			public void onFinish() {
				
			}

		});
			
	}
	public void GetLogMes1(){
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10 * 1000);
		mAbHttpUtil.setEncode("GBK");
		String requestUrl = url+"/findalarm?User="+username+"&Apply=&Key=&Start="+sf.format(now)+"000000&Stop="+sf.format(now)+"235959&Devid=&Chan=&Type=11";
		mAbHttpUtil.get(requestUrl, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {	

			}
			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetAuthorize reply = (WsGetAuthorize) JsonUtils.jsonToObject(
						content, WsGetAuthorize.class);
				// Type=11 records are appended last, after which mList_log holds all four
				// findalarm replies for the day.
				mList_log1 =  reply.getInfo();
				
				if(mList_log1.size() > 0){
					for(int i = 0; i < mList_log1.size(); i++){
						
						   mList_log.add(mList_log1.get(i));
						   mAuthorizeAdapter.notifyDataSetChanged();
						   Log.i("time", "" + mList_log1.get(i).getTimedeal());
					}
				}
				if(mList_log.size() > 0){
				   // 按处理时间从新到旧排序，时间相同的相等，缺失或无法解析的排在最后
				   Collections.sort(mList_log, new Comparator<WsGetAuthorizeMes>(){
					   @Override  
				        public int compare(WsGetAuthorizeMes left, WsGetAuthorizeMes right) {  
						   Date dateLeft = DateUtil.stringToDate(left.getTimedeal()); 
						   Date dateRight = DateUtil.stringToDate(right.getTimedeal()); 
						   if (dateLeft == null || dateRight == null) {
							   // Boolean.compare puts a null date after a non-null one and treats
							   // two nulls as equal: left null and right set gives compare(true,
							   // false) = 1.
							   return Boolean.compare(dateLeft == null, dateRight == null);
						   }
						   // Returning 1 when the right date is later puts later records first;
						   // e.g. left at 10:00 and right at 11:00 gives 1, so right comes first.
						   boolean rightIsLater = dateRight.after(dateLeft);
				          
				            if (rightIsLater) {  
				                return 1;  
				            } else {  
				                return dateLeft.equals(dateRight) ? 0 : -1;  
				            }  
				        }  
					   
				   });
				}
				// Records go after the keycode matches already in mListOk, so the new alarm
				// entries stay at the top.
				if(mList_log.size() > 0){
					for(int i = 0; i < mList_log.size(); i++){
						
						   mListOk.add(mList_log.get(i));
						   mAuthorizeAdapter.notifyDataSetChanged();
					}
				}
			   if(mAuthorizeAdapter != null){

					mAuthorizeAdapter.setmList(mListOk);
					mAuthorizeAdapter.notifyDataSetChanged();
				}
			   // These application flags report that the authorize load completed; a failure sets
			   // only the finish flag, not the on-time one.
			   myapplication.setIsontimeauthorize(true);
			   myapplication.setIsFinishAuthorize(true);
			   IsFinish=true;
			   IsFirstFinish = false;
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				IsFirstFinish = false;
				IsFinish = true;
				myapplication.setIsFinishAuthorize(true);
			}

			@Override
			public void onFinish() {
				// onFinish also clears the guard, so a later refresh can still start after this
				// step ends, and starts the one a date button asked for meanwhile.
				IsFirstFinish = false;
				if (IsReload) {
					IsReload = false;
					GetAuthorizeMes();
				}
			}

		});
			
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clearing this lets a row open SelectAuthorizeTime again after returning from it.
		IsFirstSelect = false;
		Log.i("time", "which1");
		// Reloads on the first resume or whenever the application flag asks for it; a running
		// chain drops the call.
		if((myapplication.getIsStartOntimeAuthorize()) || IsFirst){
			IsFirst = false;
			GetAuthorizeMes();
		}
	}

}
