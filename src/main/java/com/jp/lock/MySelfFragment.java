/*
 * Builds the "my account" menu page shown inside the Main activity, where one click listener
 * routes every menu row by view id. Most rows open a screen, such as requests, tasks, password
 * changes, authorisation, terms or privacy policy. The key row opens its screen only when the
 * application reports isType as true. The logout row clears session state in the application and
 * preferences, opens the login screen and then disconnects and closes the hosting Main activity.
 */
package com.jp.lock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ab.fragment.AbFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.jp.lock.utils.MyApplication;
import com.privacyview.PrivacyPolicyActivity;
import com.privacyview.TermsActivity;

public class MySelfFragment extends AbFragment implements OnClickListener {

	private SharedPreferences sp;
	private Editor editor;
	// fragment中的
	private View view;
	private MyApplication myapplication;

	private LinearLayout rl_apply;
	private LinearLayout rl_task;
	private LinearLayout rl_key;
	private LinearLayout rl_rempwd;
	private LinearLayout rl_remuserpwd;
	private LinearLayout rlUser, rlPolicy;

	private LinearLayout rl_back;
	private LinearLayout rl_addautho;
	private Main mActivity = null;

	private AbLoadDialogFragment mDialogFragment = null;

	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		this.setUserVisibleHint(true);

		// The cast means this fragment can only be hosted by Main; any other host throws
		// ClassCastException here.
		mActivity = (Main) getActivity();

		myapplication = (MyApplication) mActivity.getApplication();

		sp = getActivity().getSharedPreferences("userInfo", Main.MODE_PRIVATE);

		// init reads its rows from this view, so it must be inflated before init runs.
		view = inflater.inflate(R.layout.myself, null);

		init();

		setAbFragmentOnLoadListener(new AbFragment.AbFragmentOnLoadListener() {

			@Override
			public void onLoad() {
				// Without this load callback the fragment would not switch to its content view.
				showContentView();
			}
		});

		return view;

	}

	/**
	 * 功能：初始化相关数据
	 */
	private void init() {

		rl_apply = (LinearLayout) view.findViewById(R.id.rl_apply);
		rl_task = (LinearLayout) view.findViewById(R.id.rl_task);
		rl_key = (LinearLayout) view.findViewById(R.id.rl_key);
		rl_rempwd = (LinearLayout) view.findViewById(R.id.rl_rempwd);
		rl_back = (LinearLayout) view.findViewById(R.id.rl_back);
		rl_addautho = (LinearLayout) view.findViewById(R.id.rl_addautho);
		rl_remuserpwd = (LinearLayout) view.findViewById(R.id.rem_userpwd);
		rlUser = (LinearLayout) view.findViewById(R.id.rl_user);
		rlPolicy = (LinearLayout) view.findViewById(R.id.rl_policy);

		// All rows share this fragment as listener, so a new row needs both a registration here
		// and a case in onClick.
		rl_apply.setOnClickListener(this);
		rl_task.setOnClickListener(this);
		rl_key.setOnClickListener(this);
		rl_rempwd.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		rl_addautho.setOnClickListener(this);
		rl_remuserpwd.setOnClickListener(this);
		rlUser.setOnClickListener(this);
		rlPolicy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_apply:

			Intent intent = new Intent();
			intent.setClass(getActivity(), MyApplyActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_task:

			Intent taskintent = new Intent();
			taskintent.setClass(getActivity(), MyTaskActivity.class);
			startActivity(taskintent);

			break;

		case R.id.rl_key:

			// When isType returns false the click is ignored and nothing opens.
			if (myapplication.isType()) {
				Intent keyintent = new Intent();
				keyintent.setClass(getActivity(), ReNameKey.class);
				startActivity(keyintent);
			}
			break;

		case R.id.rl_rempwd:

			Intent pwdintent = new Intent();
			pwdintent.setClass(getActivity(), ReMovePwd.class);
			startActivity(pwdintent);
			break;

		case R.id.rl_back:
			// Clears the selected device and marks the session as left before the login screen
			// starts.
			myapplication.setDevice_id("");
			editor = sp.edit();
			editor.putBoolean("IsBack", true);
			// commit writes synchronously, so IsBack is already stored when the login screen reads
			// the preferences.
			editor.commit();
			// Resetting both flags also makes MyApplyActivity's polling show the Bluetooth button
			// as disconnected.
			myapplication.setIsLoginSuc(false);
			myapplication.setIsConnect(false);

			Intent loginintent = new Intent();
			loginintent.setClass(getActivity(), LoginActivity.class);
			startActivity(loginintent);
			// The login screen is started before the host disconnects and finishes, so the task
			// keeps a screen to show after Main closes.
			mActivity.disconnect();
			mActivity.finish();

			break;

		case R.id.rl_addautho:

			Intent authointent = new Intent();
			authointent.setClass(getActivity(), SelectPhone.class);
			startActivity(authointent);

			break;

		case R.id.rem_userpwd:
			Intent remintent = new Intent(getActivity(), ReUserPwd.class);
			remintent.setClass(getActivity(), ReUserPwd.class);
			startActivity(remintent);
			break;
		case R.id.rl_user:
			// 用户协议
			startActivity(new Intent(getActivity(), TermsActivity.class));
			break;
		case R.id.rl_policy:
			startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
			// 隐私政策
			break;

		}

	}

}
