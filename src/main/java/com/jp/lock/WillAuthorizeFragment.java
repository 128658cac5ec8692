/*
 * Shows, for one chosen day, the pending authorization entries that match the application's known
 * key codes, followed by that day's log entries, and lets the user step the day back and forward.
 * GetAuthorizeMes fetches pending entries and filters them into mListOk, then chains to
 * GetLogMes1, which appends the day's log entries and hands mListOk to the adapter. The flags
 * IsFirstFinish, IsFinish and IsReload are shared by click handlers and HTTP callbacks to keep one
 * load chain at a time and to replay a day change made mid-load. Loads also start on view
 * creation, on a broadcast, and on resume.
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

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.jp.lock.adapt.WillAuthorizeAdapt;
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

public class WillAuthorizeFragment extends AbFragment {

	private View view;
	/**
	 * True from the start of a load chain until a failure or GetLogMes1's callbacks clear it.
	 */
	private boolean IsFirstFinish = false;
	private Main mActivity = null;
	private ListView listView = null;
	private TextView tv_before, tv_now, tv_after;
	private Calendar ca;
	private WillAuthorizeAdapt mAuthorizeAdapter;
	private List<WsGetAuthorizeMes> mList_log = new ArrayList<WsGetAuthorizeMes>();
	private SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
	private boolean IsFirst = true;
	private List<WsGetAuthorizeMes> mList = new ArrayList<WsGetAuthorizeMes>();
	/**
	 * Rows shown in the list; click positions index into this list.
	 */
	private List<WsGetAuthorizeMes> mListOk = new ArrayList<WsGetAuthorizeMes>();
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * The day being shown; it moves one calendar day per arrow click.
	 */
	private Date now = new Date();
	/**
	 * Set once when the fragment object is created and used as the upper limit for stepping
	 * forward.
	 */
	private Date today = new Date();
	private List<String> mLogList;
	private boolean IsFirstSelect = false;
	private MyApplication myapplication;
	private SharedPreferences sp;
	private boolean IsFinish=true;
	/**
	 * Set by a day step made while a chain runs, so GetLogMes1's onFinish starts one more load.
	 */
	private boolean IsReload = false;
	private String url="";
	private String username="";

	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		setUserVisibleHint(true);

		mActivity = (Main) getActivity();
		myapplication = (MyApplication) mActivity.getApplication();
		mAuthorizeAdapter = new WillAuthorizeAdapt(getActivity(), null);		
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		url=sp.getString("Uri", "");
		username=Uri.encode(sp.getString("USER_NAME", ""));
		view = inflater.inflate(R.layout.listview_log, null);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(mAuthorizeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				// While a chain runs, mListOk may be cleared or only partly filled, so clicks are
				// ignored until it finishes.
				if (IsFirstFinish) {
					return;
				}
				// Rows with a non-empty start time open SelectAuthorizeWill, and all other rows
				// open LogDataActivity with the row's fields as extras.
				if (mListOk.get(position).getStarttime() != null
						&& !mListOk.get(position).getStarttime().equals("")) {
					try {

						// The row id is stored on the application as a string before the next
						// screen starts.
						myapplication.setId(mListOk.get(position).getId() + "");
						// Only one SelectAuthorizeWill start is allowed until onResume clears
						// IsFirstSelect, so a quick double tap does not open it twice.
						if (!IsFirstSelect) {
							IsFirstSelect = true;
							Intent intent = new Intent(getActivity(),SelectAuthorizeWill.class);
							intent.putExtra("EXTRAS_PATH", mListOk.get(position).getPicdir());
							intent.putExtra("EXTRAS_Name", mListOk.get(position).getChanname());
							System.gc();
							startActivity(intent);
						}
					} catch (Exception e) {

					}
				} else {
					try {

						Intent intent = new Intent(getActivity(),LogDataActivity.class);
						intent.putExtra("keyname", mListOk.get(position).getChanname());
						intent.putExtra("keyid", mListOk.get(position).getKeycode());
						intent.putExtra("keytime", mListOk.get(position).getTimedeal());
						intent.putExtra("keytype", mListOk.get(position).getMemo());
						intent.putExtra("picdir", mListOk.get(position).getPicdir());
						startActivity(intent);

					} catch (Exception e) {

					}
				}

			}
		});
		tv_before = (TextView) view.findViewById(R.id.tv_before);
		tv_now = (TextView) view.findViewById(R.id.tv_now);
		tv_after = (TextView) view.findViewById(R.id.tv_after);
		ca = Calendar.getInstance();
		ca.setTime(now);
		IntentFilter filter = new IntentFilter("jason.broadcast.actionauthorize");
		getActivity().registerReceiver(mReceiver_authorize, filter);
		tv_now.setText(sf.format(now));
		tv_before.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ca is reset to now before each step, so the result depends only on the shown
				// day.
				ca.setTime(now);
				ca.add(Calendar.DATE, -1);
				now = ca.getTime();
				tv_now.setText(sf.format(now));
				// 正在加载时，本次加载结束后再按新日期加载
				IsReload = IsFirstFinish;
				// While a chain runs, this call returns at once because of the guard in
				// GetAuthorizeMes, and the new day is loaded from GetLogMes1's onFinish instead.
				GetAuthorizeMes();
			}
		});
		tv_after.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only step forward while the shown day is before today
				if (!sf.format(today).equals(sf.format(now))) {
					System.out.println(sf.format(today));
					System.out.println(sf.format(now));
					ca.setTime(now);
					ca.add(Calendar.DATE, +1);
					now = ca.getTime();
					tv_now.setText(sf.format(now));
					IsReload = IsFirstFinish;
					GetAuthorizeMes();
				}

			}
		});
		// First load for the current day; later loads come from the arrows, the broadcast and
		// onResume.
		GetAuthorizeMes();
		this.setAbFragmentOnLoadListener(new AbFragment.AbFragmentOnLoadListener() {
			public void onLoad() {
				showContentView();
			}
		});
		return view;
	}

	/**
	 * Loads run as a chain: this request fills mListOk with matching pending entries, then
	 * GetLogMes1 appends the shown day's log entries. IsFirstFinish blocks a new chain until a
	 * failure or GetLogMes1's callbacks clear it; a day step made meanwhile loads once more then.
	 */
	public void GetAuthorizeMes() {
		if (!IsFirstFinish) {
			IsFirstFinish = true;
		 final String requestUrl = url+"/getnewalarm?Mid=0&Openre=-1";
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
			mAbHttpUtil.setTimeout(10000);
			mAbHttpUtil.setEncode("GBK");
			mAbHttpUtil.get(requestUrl, new AbStringHttpResponseListener() {

				public void onSuccess(int statusCode, String content) {

					WsGetAuthorize ws = (WsGetAuthorize) JsonUtils
							.jsonToObject(content, WsGetAuthorize.class);
				    // Key codes are read again on each response, so a change on the application
				    // applies from the next load.
				    mLogList = myapplication.getKeycodes();
					mList = ws.getInfo();
					if (mListOk != null && mListOk.size() > 0) {
						// Old rows are dropped before refilling, so each load replaces the rows
						// rather than adding to them.
						mListOk.clear();
						mAuthorizeAdapter.notifyDataSetChanged();
					}
					// Keep only entries whose first 12 key code characters match a known key
					if (mList != null && mList.size() > 0
							&& mLogList != null && mLogList.size() > 0) {
						for (int i = 0; i < mList.size(); i++) {
							for (int m = 0; m < mLogList.size(); m++) {
								if (!TextUtils.isEmpty(mList.get(i).getKeycode())) {
									if (mList.get(i).getKeycode().length() >= 12) {

										// For example, a key code ABCDEF123456XY is kept when a
										// known key equals ABCDEF123456, while key codes shorter
										// than 12 characters are skipped. An entry is added once
										// for each equal known key, so a duplicated known key adds
										// it twice.
										if (TextUtils.equals(mList.get(i).getKeycode().substring(0, 12), mLogList.get(m))) {
											mListOk.add(mList.get(i));
										}
									}
								}
							}
						}
					}
					// IsFinish lets only one GetLogMes1 request be chained at a time; it is set
					// back to true when GetLogMes1 succeeds or fails.
					if (IsFinish) {
						IsFinish = false;
						GetLogMes1();
					}
				
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					IsFirstFinish = false;
				}

				public void onStart() {
				}

				public void onFinish() {

				}

			});
		}

	}

	public void GetLogMes1() {

		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		// For a shown day D the request asks for the whole day, from D000000 to D235959, with the
		// user name already URI-encoded in onCreateContentView.
		final String requestUrl = url+"/findalarm?User="
				+username
				+"&Apply=&Key=&Start="
				+ sf.format(now)
				+ "000000&Stop="+ sf.format(now)+"235959&Devid=&Chan=&Type=14&Openre=1";
		System.out.println(requestUrl);

		mAbHttpUtil.get(requestUrl, new AbStringHttpResponseListener() {

			public void onSuccess(int statusCode, String content) {

				WsGetAuthorize ws = (WsGetAuthorize) JsonUtils.jsonToObject(
						content, WsGetAuthorize.class);
				mList_log = ws.getInfo();
				if (mList_log.size() > 0) {
					// Newest entries first
					Collections.sort(mList_log, new Comparator<WsGetAuthorizeMes>() {
						// This returns 1 when o2 is later, so later timedeal values sort first; equal
						// times compare as 0, and a missing or unparsable time sorts last.
						public int compare(WsGetAuthorizeMes o1,WsGetAuthorizeMes o2) {
							Date date1 = DateUtil.stringToDate(o1.getTimedeal());
							Date date2 = DateUtil.stringToDate(o2.getTimedeal());
							if (date1 == null || date2 == null) {
								return Boolean.compare(date1 == null, date2 == null);
							}
							if (date2.after(date1)) {
								return 1;
							}
							return date1.equals(date2) ? 0 : -1;
						}
					});
				}
				// Log entries go after the filtered pending entries, so pending rows stay at the
				// top of the list.
				if (mList_log.size() > 0) {
					for (int m = 0; m < mList_log.size(); m++) {
						mListOk.add(mList_log.get(m));
						mAuthorizeAdapter.notifyDataSetChanged();
					}
				}
				if (mAuthorizeAdapter != null) {
					// The adapter starts with no list and only gets mListOk here, after both
					// requests of a chain have returned.
					mAuthorizeAdapter.setmList(mListOk);
					mAuthorizeAdapter.notifyDataSetChanged();
					IsFinish = true;
				}
				myapplication.setIsontimeauthorize(true);
				myapplication.setIsFinishAuthorize(false);
				// Clearing this also ends the click block set at the start of the chain.
				IsFirstFinish = false;
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				// A failure clears both flags, so the next arrow click, broadcast or resume can
				// start a new chain.
				IsFirstFinish = false;
				IsFinish = true;
				myapplication.setIsFinishAuthorize(false);
			}

			public void onStart() {
			}

			// onFinish also clears IsFirstFinish, so another load can start after this request
			// ends, and starts the one a day step asked for meanwhile.
			public void onFinish() {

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
		IsFirstSelect = false;
		Log.i("id", "hahahahahahaha");
		Log.i("id",  ""
				+ myapplication
						.getIsStartOntimeAuthorize());
		// Loads on the first resume, or when the application flag asks for a refresh; the flag is
		// cleared so it triggers only one load.
		if (myapplication.getIsStartOntimeAuthorize()
				|| IsFirst) {
			IsFirst = false;
			myapplication.setIsStartOntimeAuthorize(false);
			// If the load from view creation is still running, the IsFirstFinish guard makes this
			// call do nothing.
			GetAuthorizeMes();

		}
	}
	/**
	 * Each broadcast with the registered action asks for a reload, subject to the same one-chain
	 * guard.
	 */
	private final BroadcastReceiver mReceiver_authorize = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			GetAuthorizeMes();
		}
	};

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Matches the registration in onCreateContentView, so each created view registers the
		// receiver once and releases it here.
		getActivity().unregisterReceiver(mReceiver_authorize);
	}
}
