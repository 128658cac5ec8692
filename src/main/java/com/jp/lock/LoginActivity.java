/*
 * Runs the login screen: it restores the last saved account from the local database and the
 * "userInfo" preferences, asks for privacy consent when the stored consent is missing or belongs
 * to another app version, and signs in with an HTTP GET built from the server, user and password
 * fields. On a "0" result code it records the session in MyApplication and the preferences,
 * rewrites the saved account row, starts a company logo download and fetches channel keycodes, and
 * on that last success opens Main and finishes. The "IsBack" preference flag is shared between
 * init, onResume and onDestroy and decides whether auto login fires and whether the form is
 * rebuilt on resume. init must run before any listener is attached, because it assigns the views
 * and may itself start a login.
 */
package com.jp.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.jp.lock.adapt.ChanList;
import com.jp.lock.adapt.UserOrPwd;
import com.jp.lock.dbhelp.DBManager;
import com.jp.lock.dbhelp.Person;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;
import com.privacyview.AppUtil;
import com.privacyview.PrivacyDialog;
import com.privacyview.PrivacyPolicyActivity;
import com.privacyview.SPUtil;
import com.privacyview.TermsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AbActivity {
    /**
     * Version code stored when the privacy dialog was last answered; onCreate compares it with
     * currentVersionCode to decide whether to ask again.
     */
    private long versionCode;
    private long currentVersionCode;
    private AbTitleBar mAbTitleBar;

    private EditText mUserName;
    private EditText mPassword;
    private EditText mUserUrl;
    private Button mLoginButton;
    private TextView tv_forgot;
    private CheckBox mCheckRemPwd;
    private CheckBox mCheckAutoLogin;
    private ImageButton mUserClear;
    private Context context;
    private MyApplication application;
    private DBManager mgr;
    /**
     * One list instance, refilled by GetAreaMes on each successful channel fetch and handed to the
     * application by reference.
     */
    private List<String> list_keycode = new ArrayList<>();
    private AbLoadDialogFragment mDialogFragment = null;
    private int mCount = 0;
    private String urlString = "/login?";
    private AbHttpUtil mAbHttpUtil = null;

    /**
     * These three hold either the values restored in init or the field text read when the login
     * button is clicked, and they are the values written into the saved Person rows, not the
     * current field text.
     */
    private String strUserName = "";
    private String strUserPwd = "";
    private String strUserUrl = "";
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    private boolean isCheckPrivacy = false;

    /**
     * 1 means the saved row asked for the password and server URL to be restored; 0, the default,
     * means only the user name is restored.
     */
    private int choseRemember;// 记住密码
    private int choseAutoLogin;// 自动登录

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since initTitle and init look up views in it.
        setAbContentView(R.layout.login);

        initTitle();
        // init assigns mLoginButton and mUserClear, so it must come before the listeners below; it
        // can also start an auto login before the privacy check that follows.
        init();

        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copying the fields at click time keeps the Person row written after a successful
                // login equal to what was submitted.
                strUserName = mUserName.getText().toString();
                strUserPwd = mPassword.getText().toString();
                strUserUrl = mUserUrl.getText().toString();
                Isloginsuc();
            }
        });
        // This button opens SelectPicPopupWindow rather than editing the user name field.
        mUserClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, SelectPicPopupWindow.class);
                startActivity(intent);
            }
        });
        // The dialog is skipped only when consent is true and was given for this exact version;
        // for example, a stored 3 with a current 4 shows the dialog again even after acceptance.
        currentVersionCode = AppUtil.getAppVersionCode(this);// 获取当前版本号
        versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0L);// 获取当前保护用户隐私版本号，默认为0
        isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);// 隐私政策状态，默认为false
        if (isCheckPrivacy && versionCode == currentVersionCode) {
            Toast.makeText(this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
        } else {
            showPrivacy();
        }
    }

    private void initTitle() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleBarBackground(R.drawable.bar_title);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        mAbTitleBar.setTitleText("用户登录");
        this.mAbTitleBar.setTitleTextSize(20);
    }

    public void init() {
        // Registers this screen in the application's activity list before anything else uses the
        // application object.
        application = (MyApplication) getApplication();
        application.addActivity(this);
        mgr = new DBManager(this);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        context = this;
        tv_forgot = (TextView) findViewById(R.id.forgot_pwd);
        mUserUrl = (EditText) findViewById(R.id.userUrl);
        mUserName = (EditText) findViewById(R.id.userName);
        mPassword = (EditText) findViewById(R.id.userPwd);
        mLoginButton = (Button) findViewById(R.id.loginBtn);
        mCheckRemPwd = (CheckBox) findViewById(R.id.rememberpassword);

        mCheckAutoLogin = (CheckBox) findViewById(R.id.autologin);
        // Checking auto login forces remember password on; unchecking it leaves remember password
        // as it is.
        mCheckAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton boxView, boolean isChecked) {
                if (isChecked) {
                    mCheckRemPwd.setChecked(isChecked);
                }
            }
        });
        tv_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, FindPwdFirstActivity.class);
                // The current URL text is handed over through the application, so the next screen
                // sees whatever is typed, even an unsaved value.
                application.setCompanyUrl(mUserUrl.getText().toString());
                startActivity(intent);
            }
        });

        mUserClear = (ImageButton) findViewById(R.id.clearName);
        // Default server text, kept only when the saved row does not have remember password set.
        mUserUrl.setText("http://203.0.113.1:9984");
        // Only the first row returned is used; with an empty list the fields keep their empty
        // defaults and both flags stay 0.
        List<Person> persons = query();
        if (persons.size() > 0) {
            strUserName = persons.get(0).username;
            strUserPwd = persons.get(0).password;
            strUserUrl = persons.get(0).url;
            choseRemember = persons.get(0).isrempassword;
            choseAutoLogin = persons.get(0).isautologin;
        }

        // The user name is restored even when remember password is off; password and URL are
        // restored only when it is on.
        mUserName.setText(strUserName);
        if (choseRemember == 1) {
            mUserName.setText(strUserName);
            mPassword.setText(strUserPwd);
            mUserUrl.setText(strUserUrl);
            mCheckRemPwd.setChecked(true);
        }

        if (choseAutoLogin == 1) {
            mCheckAutoLogin.setChecked(true);
            // Auto login needs IsBack to be false and consent to be stored, but it does not check
            // the consent version the way onCreate does.
            if (!sp.getBoolean("IsBack", false) && (boolean) SPUtil.get(this, SP_PRIVACY, false)){
                mCheckAutoLogin.setChecked(true);
                Isloginsuc();
            }

        }
    }

    /**
     * 隐私政策弹窗
     */
    private void showPrivacy() {
        // The dialog is shown first and its text is filled in afterwards, while it is already
        // visible.
        final PrivacyDialog privacyDialog = new PrivacyDialog(this);
        TextView tv_privacy_tips = privacyDialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = privacyDialog.findViewById(R.id.btn_exit);
        TextView btn_enter = privacyDialog.findViewById(R.id.btn_enter);
        privacyDialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both keys must occur in the tips string: indexOf returns -1 for a missing key, and
        // setSpan rejects a negative start.
        int index1 = tips.indexOf(key1);
        int index2 = tips.indexOf(key2);

        SpannableString spannableString = new SpannableString(tips);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        // Colour and 18 dip size mark the two key phrases; the same ranges receive the clickable
        // spans below.
        spannableString.setSpan(colorSpan1, index1, index1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan2, index2, index2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置字体大小 true表示单位为dip
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), index1, index1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), index2, index2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The first key phrase opens the terms screen and the second opens the privacy policy; the
        // default link underline is switched off.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, index1, index1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, index2, index2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpans, and the transparent
        // highlight hides the pressed background.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);

        // 获取屏幕宽，根据需求定对话框的宽,
        Display display = getWindowManager().getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = privacyDialog.getWindow().getAttributes();
        // Dialog width is 80% of the display width; for example, a 1080 px display gives
        // (int)(864.0) = 864 px.
        params.width = (int) (display.getWidth() * 0.8);
        privacyDialog.getWindow().setAttributes(params);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // Declining still stores the current version, but with consent false, so the
                // dialog returns at the next launch and the screen closes now.
                SPUtil.put(LoginActivity.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(LoginActivity.this, SP_PRIVACY, false);
                finish();
            }
        });

        // Accepting stores consent for the current version, so the next launch skips the dialog as
        // long as the version code is unchanged.
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                SPUtil.put(LoginActivity.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(LoginActivity.this, SP_PRIVACY, true);
                Toast.makeText(LoginActivity.this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
            }
        });


    }

    //登录判断
    public void Isloginsuc() {
        mCount++;

        mAbHttpUtil = AbHttpUtil.getInstance(context);
        // 60000 ms timeout; GBK is the encoding set for the request and response text.
        mAbHttpUtil.setTimeout(60000);
        mAbHttpUtil.setEncode("GBK");
        // The editor is taken once here and committed inside onSuccess.
        editor = sp.edit();

        String url = mUserUrl.getText().toString() + urlString + "User=" + Uri.encode(mUserName.getText().toString()) + "&Pwd=" + Uri.encode(mPassword.getText().toString());
        // Logs the request without the password part.
        System.out.println(mUserUrl.getText().toString() + urlString + "User=" + mUserName.getText().toString());
        try {
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

                @Override
                public void onStart() {
                    // The load dialog shown here is removed by endLoad in onFailure and onFinish.
                    mDialogFragment = AbDialogUtil.showLoadDialog(LoginActivity.this,
                            R.drawable.ic_load,
                            getResources().getString(R.string.check_user));

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // A null body does nothing here; the dialog is still removed in onFinish.
                    if (content != null) {
                        UserOrPwd loginResult = (UserOrPwd) JsonUtils.jsonToObject(content, UserOrPwd.class);
                        if (loginResult.getCode().equals("0")) {
                            application.setIsLoginSuc(true); //登录成功标记
                            application.setLogin_pwd(mPassword.getText().toString());
                            AbToastUtil.showToast(LoginActivity.this, "登录中");
                            application.setIsAuthority(loginResult.getAuthority());
                            application.setCompanyName(loginResult.getCompanyName());
                            editor.putString("Uri", mUserUrl.getText().toString());
                            editor.putString("Url", mUserUrl.getText().toString());
                            editor.putString("USER_NAME", mUserName.getText().toString());
                            editor.putString("UserName", mUserName.getText().toString());
                            // PASSWORD is saved only when remember password is checked; otherwise
                            // it is stored as an empty string.
                            editor.putString("PASSWORD", mCheckRemPwd.isChecked() ? mPassword.getText().toString() : "");
                            editor.putInt("authority", loginResult.getAuthority());
                            editor.putBoolean("IsBack", false);
                            editor.commit();


                            // Each branch deletes the rows for strUserName and adds one new row,
                            // so at most one row per user is left after each write; the password
                            // is stored only when remember is checked.
                            if (mCheckRemPwd.isChecked()) {
                                mCount++;
                                application.setIsRemPwd(true);
                                delete();
                                ArrayList<Person> listper = new ArrayList<>();
                                listper.add(new Person(strUserUrl, strUserName, strUserPwd, 0, 1));
                                mgr.add(listper);
                            } else {
                                application.setIsRemPwd(false);
                                delete();
                                ArrayList<Person> listper = new ArrayList<>();
                                listper.add(new Person(strUserUrl, strUserName, "", 0, 0));
                                mgr.add(listper);
                            }
                            // When auto login is checked, this row replaces the one added just
                            // above and has both trailing flag values set to 1.
                            if (mCheckAutoLogin.isChecked()) {
                                application.setIsAutoLogin(true);
                                delete();
                                ArrayList<Person> listper = new ArrayList<>();
                                listper.add(new Person(strUserUrl, strUserName, strUserPwd, 1, 1));
                                mgr.add(listper);
                            }
                            // The logo download and the channel fetch run independently, so Main
                            // may open before the logo bitmap has been stored.
                            image(loginResult.getCompanyLogo());
                            GetAreaMes(mUserUrl.getText().toString(),mUserName.getText().toString());
                        } else {
                            // Any code other than "0" clears both credential fields and shows the
                            // server's message.
                            mUserName.setText("");
                            mPassword.setText("");
                            AbToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                            endLoad();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String content,
                                      Throwable error) {
                    AbToastUtil.showToast(LoginActivity.this, "请重新登录");
                    endLoad();
                }

                @Override
                public void onFinish() {
                    endLoad();
                }

            });
        } catch (Exception e) {
            // Exceptions thrown while the request is being started show the same retry message as
            // an HTTP failure.
            AbToastUtil.showToast(LoginActivity.this, "请重新登录");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing IsBack on destroy lets the next launch try auto login again.
        editor = sp.edit();
        editor.putBoolean("IsBack", false);
        editor.commit();

    }

    @Override
    protected void onResume() {
        System.out.println("first");
        // Only acts while no login has succeeded. When IsBack is true, init re-reads the saved row
        // with IsBack still set, so auto login is skipped, and the flag is cleared afterwards.
        if (!application.getIsLoginSuc()) {
            if (sp.getBoolean("IsBack", false)) {
                init();
                editor = sp.edit();
                editor.putBoolean("IsBack", false);
                editor.commit();
                System.out.println("seconds");
            } else {
                if (sp.getString("USER_NAME", "") != null) {
                    // The selection flag is used once: the form is filled from the preferences and
                    // the flag is reset below.
                    if (application.getIsSelection()) {
                        strUserName = sp.getString("USER_NAME", "");
                        strUserPwd = sp.getString("PASSWORD", "");
                        strUserUrl = sp.getString("Uri", "");
                        if (application.getIsRemPwd()) {
                            mCheckRemPwd.setChecked(true);
                        } else {
                            mCheckRemPwd.setChecked(false);
                        }
                        if (application.getIsAutoLogin()) {
                            mCheckAutoLogin.setChecked(true);
                        } else {
                            mCheckAutoLogin.setChecked(false);
                        }
                        mUserName.setText(strUserName);
                        mPassword.setText(strUserPwd);
                        mUserUrl.setText(strUserUrl);
                        application.setIsSelection(false);
                    }
                }
            }
        } else {
            System.out.println("hahahaha");
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("退出成功");
            // Back ends the whole process, so the return below is reached only for other keys.
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches base + "/getchan?User=<encoded user>", collects each entry's keycode in order,
     * stores them in the application, then replaces this screen with Main.
     */
    public void GetAreaMes(final String url, final String user) {
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(60000);
        mAbHttpUtil.setEncode("GBK");
        System.out.println(url + "/getchan?User=" + user+"1111111111111111111");
        mAbHttpUtil.get(url + "/getchan?User=" + Uri.encode(user), new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ChanList chanList = (ChanList) JsonUtils.jsonToObject(content, ChanList.class);

                // Clearing first keeps repeated logins from appending the same keycodes again.
                if (list_keycode != null && list_keycode.size() > 0){
                    list_keycode.clear();
                }
                for (int i = 0; i < chanList.getInfo().size(); i++) {
                    list_keycode.add(chanList.getInfo().get(i).getkeycode());
                }

                application.setKeycodes(list_keycode);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, Main.class);
                startActivity(intent);
                // Finishing means that pressing back in Main does not come back to this login
                // screen.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                endLoad();
            }

            @Override
            public void onFinish() {
                endLoad();
            }
        });
    }

    /**
     * Backslashes in the server-supplied logo path become forward slashes, for example
     * "logo\a.png" becomes "logo/a.png", and the path is appended unencoded after
     * "/downfile?FileName=".
     */
    private void image(String url) {

        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(60000);
        String fileName = null;
        //获取文件名
        fileName = url.replace("\\", "/");
        String fileUrl = mUserUrl.getText().toString() + "/downfile?FileName=" + fileName;
        // A second replace also converts any backslashes in the typed base URL.
        fileUrl = fileUrl.replace("\\", "/");
        //执行下载
        mAbHttpUtil.get(fileUrl, new AbFileHttpResponseListener(fileUrl) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, File file) {
                // The downloaded file is decoded and kept in the application for other screens.
                Bitmap bitmap = AbFileUtil.getBitmapFromSD(file);
                application.setBitmap_logo(bitmap);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable e) {
                // A failed download only shows the exception's message, and login continues.
                AbToastUtil.showToast(LoginActivity.this.context, e.getMessage());

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(int currentBytes, int totalBytes) {

            }

        });
    }

    private void endLoad() {
        // Removes the load dialog attached to this activity. It is called from several callbacks,
        // so it may run more than once per login.
        AbDialogUtil.removeDialog(this);
    }

    public List<Person> query() {
        // Returns the saved account rows; init reads only the first one.
        return mgr.query1();
    }

    public void delete() {
        // Only the user name is set on this Person, so the user name is all the database manager
        // receives for choosing the rows to remove.
        Person person = new Person();
        person.username = strUserName;
        mgr.deleteOldPerson(person);
    }

}
