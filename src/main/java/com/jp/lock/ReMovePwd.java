/*
 * Lets the logged-in user change the account password using three fields: current, new and
 * confirm. Confirm checks that new and confirm match, then GetLogMes checks the current password
 * against the one held by the application. It then sends a GET to changeplatpass on the stored
 * "Uri" base. A reply code of "0" shows a success toast and closes the screen; any other code
 * shows the server's message. The close and remove buttons both just finish the activity.
 */
package com.jp.lock;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReMovePwd extends AbActivity
{
    private Context context;
    private LinearLayout layout;
    private EditText pwd_first;
    private EditText pwd_sure;
    private EditText pwd_second;
    private Button sure_btn;
    private Button rem_btn;
    private Button user_btn;
    private Button apply_btn;
    private ImageButton close_btn;
    private MyApplication application;
    private String username;
    private String userpwd;

    private SharedPreferences sp;

    private AbHttpUtil mAbHttpUtil = null;
    private String Pwd;
    private String User;

    private int mCount;

    private String pwd;

    private String urlString =  "http://203.0.113.10:9984/changeplatpass?";
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rempwd);
        context = this;
        layout = (LinearLayout) ReMovePwd.this.findViewById(R.id.pop_layout);
        pwd_first = (EditText) this.findViewById(R.id.first_pwd);
        pwd_second = (EditText) this.findViewById(R.id.second_pwd);
        pwd_sure = (EditText) this.findViewById(R.id.sure_pwd);
        rem_btn = (Button)ReMovePwd.this.findViewById(R.id.remove_btn);
        sure_btn = (Button)ReMovePwd.this.findViewById(R.id.sure_btn);
        close_btn = (ImageButton) this.findViewById(R.id.close);
        application = (MyApplication) getApplication();
        application.addActivity(this);

        sp = this.getSharedPreferences("userInfo", this.MODE_PRIVATE);
        // Login name from preferences; it becomes the User parameter of the change request.
        username = sp.getString("USER_NAME", "");
        userpwd = sp.getString("PASSWORD", "");

        close_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ReMovePwd.this.finish();
            }
        });

        sure_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Checks that new and confirm match before any request; on a mismatch only a toast
                // appears and nothing is sent.
                if (pwd_second.getText().toString().equals(pwd_sure.getText().toString()))
                {
                    GetLogMes();
                }
                else
                {
                    AbToastUtil.showToast(ReMovePwd.this, "两次密码不一致，请重新新密码");
                }
            }
        });

        rem_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ReMovePwd.this.finish();
            }
        });
    }

    /**
     * 修改密码
     */
    public void GetLogMes()
    {
        pwd = pwd_first.getText().toString();
        // The typed current password is checked against application.getLogin_pwd(), not the
        // PASSWORD preference. A mismatch shows a toast and returns before any request is made.
        if (pwd.equals(application.getLogin_pwd()))
        {
            // The new password comes from the second field, and both values are GBK-encoded so
            // non-ASCII input survives the query string.
            url = sp.getString("Uri", "")  +"/changeplatpass?User=" + encodeParam(username) + "&Pwd=" + encodeParam(pwd_second.getText().toString());


        }
        else
        {
            AbToastUtil.showToast(this, "密码错误");
            return;
        }

        // Same client settings as the rest of the app: a 10000 ms timeout and GBK response
        // decoding.
        mAbHttpUtil = AbHttpUtil.getInstance(context);
        mAbHttpUtil.setTimeout(10000);
        mAbHttpUtil.setEncode("GBK");
        mAbHttpUtil.get(url, new AbStringHttpResponseListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(int statusCode, String content)
            {
                final WsGetRemPwd result = (WsGetRemPwd) JsonUtils.jsonToObject(content,
                                                             WsGetRemPwd.class);

                // The server signals success with code "0". Any other code leaves the screen open
                // so the user can retry.
                if (result.getCode().equals("0"))
                {
                    System.out.println("密码修改成功");
                    AbToastUtil.showToast(ReMovePwd.this, "密码修改成功");
                    ReMovePwd.this.finish();
                }
                else
                {
                    AbToastUtil.showToast(ReMovePwd.this, result.getMsg());
                }
            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error)
            {
                // Transport failures use the application context for the toast and keep the screen
                // open.
                Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT)
                                                                         .show();
            }

            @Override
            public void onFinish()
            {
            }
        });
    }

    /**
     * GBK percent-encoding, with a fallback to the default-encoding URLEncoder.encode if GBK is
     * unsupported.
     */
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "GBK");
        }
        catch (UnsupportedEncodingException e)
        {
            return URLEncoder.encode(value);
        }
    }
}
