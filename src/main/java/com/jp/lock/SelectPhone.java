/*
 * Lets the user bind a mobile number to the stored user. The confirm button checks the typed
 * number's length, builds url_phone from preferences and calls GetAreaMes, which sends it and
 * reports the server's answer. The dialog closes on any parsed reply and stays open on a network
 * failure.
 */
package com.jp.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.jp.lock.globar.WsAuthorizeMes;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

public class SelectPhone extends AbActivity
{
	private Context context;
	private Button sure_btn;
	private ImageButton close_btn;
	private EditText et_phone;
	private AbHttpUtil mAbHttpUtil = null;
	private String url_phone = "";
	private MyApplication application;
	private SharedPreferences sp;
	public static final String EXTRAS_ID = "";
	public static final String EXTRAS_PATH = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		et_phone = (EditText) findViewById(R.id.authorizetime);
		close_btn = (ImageButton) findViewById(R.id.close);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		close_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SelectPhone.this.finish();
			}
		});

		sure_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				String phone = et_phone.getText().toString();
				// Only the length decides: exactly 11 characters sends the request, while 10 or 12
				// show the toast and send nothing.
				if (phone.length() == 11)
				{
					// Both the user name and the number are URL-encoded; Type=0 is fixed.
					url_phone = sp.getString("Uri", "") + "/setphone?User=" + Uri.encode(sp.getString("USER_NAME", "")) + "&Type=0&Phone=" + Uri.encode(phone);
					GetAreaMes();
				}
				else
				{
					AbToastUtil.showToast(SelectPhone.this, "请输入正确的手机号");
				}
			}
		});
	}

	public void GetAreaMes()
	{
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		// The reply is decoded as GBK and times out after 10 s. On failure the dialog stays open
		// and tells the user to check the network.
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(url_phone, new AbStringHttpResponseListener()
		{

			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				// 将返回的json转换成对象
				WsAuthorizeMes reply = (WsAuthorizeMes) JsonUtils.jsonToObject(content, WsAuthorizeMes.class);
				// An empty code counts as success and shows a bind-success toast; otherwise the
				// server's message is shown if it has one.
				if (reply.getCode().equals(""))
				{
					AbToastUtil.showToast(SelectPhone.this, "绑定成功");
				}
				else
				{
					if (reply.getMsg() != null)
						AbToastUtil.showToast(SelectPhone.this, reply.getMsg());
				}
				// Any parsed reply closes the dialog, success or not.
				finish();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				AbToastUtil.showToast(SelectPhone.this, "请检查网络");
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	// 点击其他的地方不能使得对话框消失
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true reports each touch reaching the activity as handled.
		return true;
	}
}
