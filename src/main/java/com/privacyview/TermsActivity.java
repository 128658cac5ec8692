/*
 * Shows a fixed block of text under the app's title bar; the public constructor supplies the user
 * agreement, while subclasses pass their own title and text through the protected one. Both are
 * kept in final fields and only put on screen in onCreate, once the content view exists.
 */
package com.privacyview;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.jp.lock.R;

/**
 * @Description: 用户协议
 * @FileName: TermsActivity.java
 */
public class TermsActivity extends AbActivity {
	private static final String TEXT = "用户协议\n\n"
			+ "1. 本应用用于通过蓝牙钥匙开启电子锁。使用前请先以管理平台分配的账号登录。\n\n"
			+ "2. 开锁须经过申请与授权：您提交的申请(含操作员密码和现场照片)由平台上的授权人审核，"
			+ "审核通过后开锁权限才会写入钥匙，并在规定时间内有效。\n\n"
			+ "3. 请妥善保管您的账号、密码和钥匙，不得转借他人，不得用于未经授权的开锁。"
			+ "因账号或钥匙保管不当造成的后果由使用者承担。\n\n"
			+ "4. 您的每次申请、授权和开关锁都会记录在平台的日志中，以便管理和追查。\n\n"
			+ "5. 继续使用本应用即表示您同意本协议和隐私政策。";

	private AbTitleBar mAbTitleBar;
	private final String mTitle;
	private final String mText;

	public TermsActivity() {
		// Android creates activities through the no-argument constructor, so this is the one the
		// system uses for this screen.
		this("用户协议", TEXT);
	}

	/** 标题栏下显示一段文字的页面，隐私政策页也用它 */
	protected TermsActivity(String title, String text) {
		mTitle = title;
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_text);
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackground(R.drawable.bar_title);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setTitleText(mTitle);
		mAbTitleBar.setLogo(R.drawable.icon_back);
		mAbTitleBar.setTitleTextSize(20);
		((TextView) findViewById(R.id.tv_text)).setText(mText);
	}
}
