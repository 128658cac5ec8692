/*
 * Shows saved user accounts from the local database as a list, so the user can pick one to log in
 * with or delete one. query turns each stored Person into a one-entry map under the key
 * "UserName", which the list adapter and both item listeners read by position. A tap copies that
 * account's name, password and Uri into the "userInfo" preferences. It also sets the
 * remember-password, auto-login and selection flags on the shared application object, then closes.
 * A long press swaps the list panel for a delete confirmation panel: confirm deletes the account
 * and reloads the list, and cancel just swaps back.
 */
package com.jp.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.jp.lock.adapt.UserNameAdapter;
import com.jp.lock.dbhelp.DBManager;
import com.jp.lock.dbhelp.Person;
import com.jp.lock.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPicPopupWindow extends AbActivity {

	private Button decbtn_sure;
	// 确定和取消按钮
	private Button decbtn_cancel;
	private LinearLayout layout_delete;
	private LinearLayout layout_pop;
	/**
	 * Name chosen by the last long press; the confirm button deletes the account with this name,
	 * so it must be set before the delete panel is shown.
	 */
	private String username;
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	private ImageButton btn_close;
	private MyApplication application;
	private ListView mlistview;
	private List<Person> persons;
	private DBManager mgr;
	/**
	 * Backing rows of the current adapter; it is reassigned after a delete so that positions
	 * passed to the item listeners index the refreshed rows.
	 */
	private List<Map<String, Object>> list = null;
	private boolean updatadata;
    private Handler handler;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);

		layout_delete = (LinearLayout)findViewById(R.id.ll_detele);
		layout_pop = (LinearLayout)findViewById(R.id.pop_layout);

		mgr = new DBManager(this);
		mlistview = (ListView) this.findViewById(R.id.lv1);
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		decbtn_sure = (Button) this.findViewById(R.id.sure_btn);

		decbtn_cancel = (Button) this.findViewById(R.id.cancel_btn);

		application = (MyApplication) getApplication();
		application.addActivity(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		list = query();
		mlistview.setAdapter(new UserNameAdapter(this, list));

		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String name = list.get(position).get("UserName").toString();
				editor.putString("USER_NAME", name);
				Person person = mgr.query2(name);
				String password = person.password;
				editor.putString("PASSWORD", password);
				String uri = person.url;
				editor.putString("Uri", uri);
				// Stored flags are ints: only 1 turns the option on, and any other value turns it
				// off.
				if (person.isrempassword == 1) {
					application.setIsRemPwd(true);
				} else {
					application.setIsRemPwd(false);
				}
				if (person.isautologin == 1) {
					application.setIsAutoLogin(true);
				} else {
					application.setIsAutoLogin(false);
				}
				application.setIsSelection(true);
				application.setIsLoginSuc(false);
				// The puts above are only staged in the editor; commit writes all three keys
				// together before the screen closes.
				editor.commit();
				finish();
			}
		});
		mlistview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						username = list.get(position).get("UserName").toString();
						// Hiding the list panel while the delete panel shows keeps one panel
						// visible at a time; confirm and cancel restore the list.
						layout_pop.setVisibility(View.GONE);
						layout_delete.setVisibility(View.VISIBLE);
						return true;
					}

				});
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		decbtn_sure.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// 删除数据库中用户名对应的所有信息
				Person person = new Person();
				person.username = username;
				mgr.deleteOldPerson(person);
				// Reload and replace the adapter so the deleted name disappears and later taps
				// resolve against the new rows.
				list = query();
				mlistview
						.setAdapter(new UserNameAdapter(SelectPicPopupWindow.this, list));
				layout_pop.setVisibility(View.VISIBLE);
				layout_delete.setVisibility(View.GONE);
			}
		});
		decbtn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_pop.setVisibility(View.VISIBLE);
				layout_delete.setVisibility(View.GONE);
			}
		});
	}

	// 3.查询操作
	public List<Map<String, Object>> query() {
		List<Person> persons = mgr.query();
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		for (Person person : persons) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("UserName", person.username);
			listmap.add(map);
		}
		return listmap;
	}

}
