/*
 * Runs the first step of password recovery: the user enters an account name, and the company
 * server is asked for that account's phone number. On success a four-digit code is generated,
 * stored in the application and texted to that phone through an SMS gateway, and then the second
 * step opens. The username is also stored in the application, so the next screen resets the same
 * account. The SMS request is started without waiting for its result, so the second screen opens
 * whether or not the text arrives.
 */
package com.jp.lock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.jp.lock.globar.WsGetFindPwdFirst;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.security.SecureRandom;

/**
 * @Description: 找回密码第一页
 * @FileName: FindPwdFirstActivity.java 
 */

public class FindPwdFirstActivity extends AbActivity{
	private AbHttpUtil mAbHttpUtil = null;
	private String urlString = "";
	private EditText et_username;
	private Button btn_next;
	private AbTitleBar mAbTitleBar;
	private MyApplication application;	
	private String username,phone;
	private String typeString = "&Type=0";
	private Context context;
	/**
	 * Base of the SMS gateway request; SentMes appends the phone number, then the message
	 * parameter and its text.
	 */
	private String mesurlString = "http://api.smsbao.com/sms?u=YOUR_SMS_USER&p=YOUR_SMS_PASSWORD&m=";	
	private String mes = "&c=";
	private String Check_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.findfirstpwd);
		context = this;
		application = (MyApplication) getApplication();
		application.addActivity(this);
		initTitle();
		et_username = (EditText) findViewById(R.id.username);
		btn_next = (Button) findViewById(R.id.next_step);
		
		btn_next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				GetFindPwdFirst();
				
			}
		});
	}
    
	//初始化标题bar
	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackground(R.drawable.bar_title);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setTitleText("找回密码");
		mAbTitleBar.setLogo(R.drawable.icon_back);
		mAbTitleBar.setTitleTextSize(20);	
	}
	
	//FindPwdFirst-------------------------------->
	public void GetFindPwdFirst(){
		username = et_username.getText().toString();
	    mAbHttpUtil = AbHttpUtil.getInstance(this);
	    mAbHttpUtil.setTimeout(10000);
	    mAbHttpUtil.setEncode("GBK");
	    // The username is URI-encoded so spaces or symbols in it do not break the query string.
	    mAbHttpUtil.get(application.getCompanyUrl() + "/getphone?User="+ Uri.encode(username) + typeString , new AbStringHttpResponseListener() {
	        @Override
	        public void onSuccess(int statusCode, String content) {
	        	   WsGetFindPwdFirst FindPwdFirst = (WsGetFindPwdFirst) JsonUtils.jsonToObject(content,WsGetFindPwdFirst.class);
	        	   // A code of "0" means the lookup succeeded; any other code shows the server's
	        	   // message and stays on this screen.
	        	   if(FindPwdFirst.getCode().equals("0")){
	        		   phone = FindPwdFirst.getPhone();  
	        	   }
	        	   else {
	        		   AbToastUtil.showToast(FindPwdFirstActivity.this, FindPwdFirst.getMsg());
	        		   return;
	        	   }
	        	   // Must run after phone is set above, because SentMes builds its URL from that
	        	   // field.
	        	   SentMes();
	        	   application.setFind_username(username);
	        	   Intent intent = new Intent();
	        	   intent.setClass(FindPwdFirstActivity.this, FindPwdSecondsActivity.class);
	        	   startActivity(intent);
	        	   // Finished so that going back from the second step does not return to this
	        	   // screen.
	        	   FindPwdFirstActivity.this.finish();
	        	   
	        }
	        @Override
	        public void onStart() {
	        }
	        // 完成后调用，失败，成功
	        @Override
	        public void onFinish() {
	        }
	        // 失败，调用
	        @Override
	        public void onFailure(int statusCode, String content, Throwable error) {
	        	   AbToastUtil.showToast(FindPwdFirstActivity.this, "请检查网络！");
	        }
	    });
	}
	
	public  void SentMes(){
	    // Generates the code first, so Check_code holds the full message text before the URL is
	    // built.
	    makeCheckCode();
	    mAbHttpUtil = AbHttpUtil.getInstance(this);
	    mAbHttpUtil.setTimeout(10000);
	    mAbHttpUtil.setEncode("GBK");
	    mAbHttpUtil.get(mesurlString + phone + mes + Check_code , new AbStringHttpResponseListener() {
	        @Override
	        public void onSuccess(int statusCode, String content) {  	   
	        	   Log.i("111111111111111" ,"SMS sent, status " + statusCode );	        	   
	        }
	        @Override
	        public void onStart() {
	        }
	        // 完成后调用，失败，成功
	        @Override
	        public void onFinish() {
	        }
	        // 失败，调用
	        @Override
	        public void onFailure(int statusCode, String content, Throwable error) {
	        }
	    });
	}
	
	
	/**
	 * Builds a four-digit string by appending four draws from 0 to 9, so leading zeros are kept;
	 * for example, draws 0, 7, 3, 9 give "0739". Only the digits go to the application for the
	 * later comparison, while Check_code wraps them in the text sent by SMS.
	 */
	private void makeCheckCode(){  
	    SecureRandom rand = new SecureRandom(); 
	    String randNum =""; 
	    for(int i=0; i<4 ; i++) 
	        randNum = randNum + rand.nextInt(10);

	    application.setCheck_code(randNum);
	    Check_code = "【示例应用】手机校验码：" + randNum + "，感谢您的支持！如非本人操作，请忽略本短信。";
	    
	} 
	
}
