/*
 * Builds a tree list of areas and lock channels from two chained GET requests to the server URI
 * kept in the "userInfo" preferences. Areas are loaded first and become tree nodes. Only after
 * that request succeeds is the channel request sent; its entries become nodes under their areas,
 * and their fields are also copied into parallel lists stored on the application. Clicking a
 * channel leaf opens SelectPicPopupWindowMain once, behind a flag that onResume clears. Failures
 * of either request are ignored, so the list then gets no adapter.
 */
package com.jp.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.fragment.AbFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.jp.lock.adapt.AreaList;
import com.jp.lock.adapt.ChanList;
import com.jp.lock.adapt.SimpleTreeAdapter;
import com.jp.lock.adapt.chaninfo;
import com.jp.lock.bean.Node;
import com.jp.lock.bean.TreeListViewAdapter;
import com.jp.lock.utils.FileBean;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ListViewFragment extends AbFragment {
	private Main mActivity = null;
	private ListView listView = null;
	private ListView mTree;
	private View view;
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Tree rows: area nodes from /getarea followed by channel nodes from /getchan. Both callbacks
	 * write here, and only the area callback clears it.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	private SimpleTreeAdapter<FileBean> mAdapter;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * These eleven lists are parallel: index i of each describes the i-th channel of the last
	 * /getchan response. They are cleared in the /getarea callback, not in the /getchan one.
	 */
	private List<String> list_keycode = new ArrayList<String>();
	private List<String> list_keyname = new ArrayList<String>();
	private List<String> list_lng = new ArrayList<String>();
	private List<String> list_lat = new ArrayList<String>();
	private List<Integer> list_keylevel = new ArrayList<Integer>();
	private List<String> list_nvrdns = new ArrayList<String>();
	private List<Integer> list_nvrport = new ArrayList<Integer>();
	private List<String> list_nvruser = new ArrayList<String>();
	private List<String> list_nvrpass = new ArrayList<String>();
	private List<Integer> list_chan = new ArrayList<Integer>();
	private List<Integer> list_nvrid = new ArrayList<Integer>();
	/**
	 * Set by the first leaf click so that more clicks cannot start the popup again until onResume
	 * resets it.
	 */
	private boolean IsFirstCheck = false;
	private MyApplication myapplication;
	private SharedPreferences sp;

	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		setUserVisibleHint(true);
		mActivity = (Main) getActivity();
		myapplication = (MyApplication) this.mActivity.getApplication();
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		view = inflater.inflate(R.layout.listview_lock, null);
		// The URL and user name default to "" when missing. The view is returned before any
		// response arrives, and the adapter is attached later in the /getchan callback.
		GetAreaName(sp.getString("Uri", ""), sp.getString("USER_NAME", ""));
		setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
			public void onLoad() {
				showContentView();
			}
		});
		return view;
	}

	public void GetAreaName(final String url, final String username) {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(url + "/getarea", new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				AreaList areaList = (AreaList) JsonUtils.jsonToObject(content, AreaList.class);
				mDatas.clear();
				list_keycode.clear();
				list_keyname.clear();
				list_lng.clear();
				list_lat.clear();
				list_keylevel.clear();
				list_nvrdns.clear();
				list_nvrport.clear();
				list_nvruser.clear();
				list_nvrpass.clear();
				list_chan.clear();
				list_nvrid.clear();
				// Each area node keeps its own id and parent id and carries the marker "IsNoIcon"
				// in the fourth argument. The click handler compares node.getChan() with that same
				// marker to ignore area nodes.
				for (int i = 0; i < areaList.getInfo().size(); i++) {
					mDatas.add(new FileBean(areaList.getInfo().get(i).getid(),
							areaList.getInfo().get(i).getpid(),
							areaList.getInfo().get(i).getname(), "IsNoIcon", 9999999));
				}
				// The channel request is chained here so that channel nodes are appended after
				// every area node and all lists are already cleared. If /getarea fails, channels
				// are never requested.
				GetAreaMes(url, username);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
	}

	public void GetAreaMes(String url, String username) {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		// The user name is URL-encoded, so names with spaces or non-ASCII characters still form a
		// valid query.
		mAbHttpUtil.get(url + "/getchan?User=" + Uri.encode(username), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ChanList chanList = (ChanList) JsonUtils.jsonToObject(content, ChanList.class);
				for (int i = 0; i < chanList.getInfo().size(); i++) {
					chaninfo info = chanList.getInfo().get(i);
					// Every channel node uses the id 99999999 and takes its area id as parent, so
					// it hangs under that area; the keycode goes in the slot that node.getChan()
					// is compared against.
					mDatas.add(new FileBean(99999999, info.getearaid(), info.getname(),
							info.getkeycode(), info.getKeylevel()));
					list_lat.add(info.getlat());
					list_lng.add(info.getlng());
					list_keycode.add(info.getkeycode());
					list_keyname.add(info.getname());
					list_keylevel.add(info.getKeylevel());
					list_nvrdns.add(info.getNvrdns());
					list_nvrport.add(info.getNvrport());
					list_nvruser.add(info.getNvruser());
					list_nvrpass.add(info.getNvrpass());
					list_chan.add(info.getchan());
					list_nvrid.add(info.getnvrid());
				}
				// Hands each parallel list to the application; index i in each refers to the same
				// channel.
				myapplication.setKeycodes(list_keycode);
				myapplication.setKeynames(list_keyname);
				myapplication.setKeylevels(list_keylevel);
				myapplication.setNvrdnss(list_nvrdns);
				myapplication.setNvrports(list_nvrport);
				myapplication.setNvrusers(list_nvruser);
				myapplication.setNvrpasss(list_nvrpass);
				myapplication.setChans(list_chan);
				myapplication.setNvrid(list_nvrid);
				myapplication.setLat(list_lat);
				myapplication.setLng(list_lng);
				mTree = (ListView) view.findViewById(R.id.id_tree);
				try {
					// If building the adapter throws IllegalAccessException, the exception is only
					// printed and the list is left without an adapter.
					mAdapter = new SimpleTreeAdapter<FileBean>(mTree, mActivity, mDatas, 10);
					mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
						@Override
						public void onClick(Node node, int position) {
							// Only leaves whose chan is not the area marker open the popup. An
							// area with no channels is also a leaf, but it is skipped.
							if (node.isLeaf() && !node.getChan().equals("IsNoIcon")) {
								try {
									if (!IsFirstCheck) {
										IsFirstCheck = true;
										// Raises the application's camera flag before launch and
										// passes the node's name and its chan (the keycode) as
										// extras.
										myapplication.setIsOpenCamera(true);
										Intent intent = new Intent();
										intent.putExtra("name", node.getName());
										intent.putExtra("chan", node.getChan());
										intent.setClass(getActivity(), SelectPicPopupWindowMain.class);
										startActivity(intent);
									}
								} catch (Exception e) {
								}
							}
						}
					});
					mTree.setAdapter(mAdapter);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this fragment allows another leaf click. If the application has an
		// authorization pending, Main.keyapply() runs it.
		IsFirstCheck = false;
		if (myapplication.getIsWillAuthorize()) {
			mActivity.keyapply();
		}
	}
}
