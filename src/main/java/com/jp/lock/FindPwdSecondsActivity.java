/*
 * Completes password recovery: the user types the code received by SMS and a new password twice,
 * the input is checked on the device, and the new password is sent to the company server for the
 * account named in the first step. The code is compared with the one the first step stored in the
 * application, and the username is read from there too, so this screen depends on that step having
 * run in the same process. A server code of "0" returns the user to the login screen.
 */
package com.jp.lock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.jp.lock.globar.WsGetRemPwd;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

/**
 * @Description: 找回密码第二页
 * @FileName: FindPwdSecondsActivity.java 
 */

public class FindPwdSecondsActivity extends AbActivity{
	private MyApplication application;
	private AbHttpUtil mAbHttpUtil = null;
	private AbTitleBar mAbTitleBar;
	private String urlString = "http://203.0.113.10:9984/changeplatpass?User=";
	private String username,checkcode,newpwd,surepwd;
	private EditText et_checkcode,et_newpwd,et_surepwd;
	private Button btn_sure;
	private Context context;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.findsecondpwd);
		context = this;
		application = (MyApplication) getApplication();
		application.addActivity(this);
		et_checkcode = (EditText) findViewById(R.id.checkcode);
		et_newpwd = (EditText) findViewById(R.id.newpwd);
		et_surepwd = (EditText) findViewById(R.id.surepwd);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		initTitle();
		// Read once at creation; it holds whatever username the first step stored.
		username = application.getFind_username();
		
		btn_sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                checkcode = et_checkcode.getText().toString();
			    newpwd = et_newpwd.getText().toString();
                surepwd = et_surepwd.getText().toString();
                // This branch is taken only when both entries match and are non-empty; the code is
                // checked only after that, so a wrong code is reported only once the passwords are
                // valid.
                if( newpwd.equals(surepwd)  & !(newpwd.equals("")) ){
                	if(checkcode.equals(application.getCheck_code()))
                	  WsGetFindPwd();
                	else
                	  AbToastUtil.showToast(FindPwdSecondsActivity.this, "校验码不正确");
                }
                else if(newpwd.equals("")){
            	      AbToastUtil.showToast(FindPwdSecondsActivity.this, "密码不能为空");
                	  et_newpwd.setText("");
                	  et_surepwd.setText("");
                }
                else{
                	  AbToastUtil.showToast(FindPwdSecondsActivity.this, "两次密码不正确，请重新输入");
                	  et_newpwd.setText("");
                	  et_surepwd.setText("");
                }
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
	
	//WsGetFindPwdSecond--------------------------------------------->
	private void WsGetFindPwd(){
	    mAbHttpUtil = AbHttpUtil.getInstance(this);
	    mAbHttpUtil.setTimeout(10000);
	    mAbHttpUtil.setEncode("GBK");
	    // surepwd is sent, and it equals newpwd because the click handler calls this only after
	    // they match; username and password are both URI-encoded for the query string.
	    mAbHttpUtil.get(application.getCompanyUrl() + "/changeplatpass?User=" + Uri.encode(username) + "&Pwd=" + Uri.encode(surepwd), new AbStringHttpResponseListener() {
	        @Override
	        public void onSuccess(int statusCode, String content) {
	        	   WsGetRemPwd FindPwdSecond = (WsGetRemPwd) JsonUtils.jsonToObject(content,WsGetRemPwd.class);
	        	   // Only code "0" leads to the login screen; otherwise the server's message is
	        	   // shown and the user can try again.
	        	   if(FindPwdSecond.getCode().equals("0")){
	       			  AbToastUtil.showToast(FindPwdSecondsActivity.this, "密码找回成功");
	                  Intent intent = new Intent();
	                  intent.setClass(FindPwdSecondsActivity.this,  LoginActivity.class);
	                  startActivity(intent);
	                  FindPwdSecondsActivity.this.finish();
	        	   }
	        	   else
	        		  AbToastUtil.showToast(FindPwdSecondsActivity.this, FindPwdSecond.getMsg());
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
	        	   AbToastUtil.showToast(FindPwdSecondsActivity.this, "请检查网络！");
	        }
	    });
	}
	
}
