/*
 * Changes a key password on the server in two HTTP GET steps. GetLogMes checks the user name and
 * current password against /keypass, and only when the reply code is "0" does GetLogMes1 send the
 * new password to /changekeypass. The confirm button starts this chain only when the new password
 * and its repeat match. Both requests build on the base address saved under "Uri" in the
 * "userInfo" preferences, time out after 10 seconds and parse the GBK-decoded reply into
 * WsGetRemPwd.
 */
package com.jp.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.jp.lock.globar.WsGetRemPwd;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

/**
 * 
 * 修改钥匙密码
 *
 */
public class ReUserPwd extends AbActivity {
	private LinearLayout layout;
	private Button sure_btn;
	private SharedPreferences sp;
	// 网络数据操作类
    private AbHttpUtil mAbHttpUtil = null;
	private EditText et_username;
	private String User;
	private ImageButton close_btn;
	private Context context;
	private String Pwd;
	private String pwd;
	private MyApplication application;
	private String urlString = "http://203.0.113.10:9984/keypass?";
    private String url = "";
    private EditText pwd_first;
    private EditText pwd_second;
    private Button rem_btn;
    private EditText pwd_sure;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rempwd1);
		context = this;
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		et_username = (EditText) findViewById(R.id.username);
		pwd_first = (EditText) findViewById(R.id.first_pwd);
		pwd_second = (EditText) findViewById(R.id.second_pwd);
		pwd_sure = (EditText) findViewById(R.id.sure_pwd);
		rem_btn = (Button) findViewById(R.id.remove_btn);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		close_btn = (ImageButton) findViewById(R.id.close);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		// Both request methods read the server base address from these preferences.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the new password and its confirmation are compared; a mismatch shows a
				// toast and sends nothing.
				if(pwd_second.getText().toString().equals(pwd_sure.getText().toString())){
					GetLogMes();
				}
				else
					AbToastUtil.showToast(ReUserPwd.this, "两次密码不一致，请重新新密码");
			}
		});
		
		// The remove button only closes the screen, just like the close icon.
		rem_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	}
	public void GetLogMes() {
		// The current password goes into /keypass; Uri.encode escapes the user name and password
		// so characters such as & or = cannot break the query, and a missing "Uri" preference
		// leaves only the path.
		pwd = pwd_first.getText().toString();
		// 获取指定url数据
		url = sp.getString("Uri", "") + "/keypass?User=" + Uri.encode(et_username.getText().toString()) + "&Pwd="
				+Uri.encode(pwd)  ;
		// The shared AbHttpUtil instance is configured again on each call, so the timeout and
		// encoding hold for this request.
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		// 设置http超时时间
		mAbHttpUtil.setTimeout(10000);
		// 设置网络请求返回数据编码，否则会乱码
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetRemPwd pojo = (WsGetRemPwd) JsonUtils.jsonToObject(content,
						WsGetRemPwd.class);
				// Code "0" means the old password was accepted and the second step runs; "1" shows
				// the server message and clears the user name; "2" reports a wrong password; any
				// other code gives no feedback.
				if (pojo.getCode().equals("0")) {
					GetLogMes1();	
					
				} else if (pojo.getCode().equals("1")) {
					AbToastUtil.showToast(ReUserPwd.this, pojo.getMsg());
					et_username.setHint("请输入需要找回的用户名");
					et_username.setText("");
				} else if (pojo.getCode().equals("2")) {
					AbToastUtil.showToast(ReUserPwd.this, "密码错误");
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
				// Any request failure, whatever the status, is reported only as a network problem.
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Sends pwd_second as the new password for the same user name and is meant to run only after
	 * GetLogMes has had code "0".
	 */
	public void GetLogMes1() {
		// 获取指定url数据
		String url = sp.getString("Uri", "") + "/changekeypass?User=" +Uri.encode(et_username.getText().toString()) + "&Pwd="
				+ Uri.encode(pwd_second.getText().toString());
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		// 设置http超时时间
		mAbHttpUtil.setTimeout(10000);
		// 设置网络请求返回数据编码，否则会乱码
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WsGetRemPwd pojo = (WsGetRemPwd) JsonUtils.jsonToObject(content,
						WsGetRemPwd.class);
				// On success the screen closes; any other code shows the server's message and
				// leaves the form as it is.
				if (pojo.getCode().equals("0")) {
					System.out.println("密码修改成功");
					AbToastUtil.showToast(ReUserPwd.this, "密码修改成功");
					finish();
					
				} else
					AbToastUtil.showToast(ReUserPwd.this, pojo.getMsg());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
