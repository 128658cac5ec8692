/*
 * Shows the privacy policy by passing its own title and text to TermsActivity's one-text screen.
 */
package com.privacyview;

/**
 * @Description: 隐私政策
 * @FileName: PrivacyPolicyActivity.java
 */
public class PrivacyPolicyActivity extends TermsActivity {
	/**
	 * Shown as is in tv_text; the login test recognises this screen by the heading it starts with.
	 */
	private static final String TEXT = "隐私政策\n\n"
			+ "本应用用于通过蓝牙钥匙开启电子锁，只收集开锁业务需要的信息：\n\n"
			+ "1. 账号信息：平台地址、用户名和密码，用于登录和向平台证明您的身份。"
			+ "勾选记住密码或自动登录时，它们只保存在本机。\n\n"
			+ "2. 钥匙编号：连接钥匙时读取钥匙的编号和通道，用于确认您有这把钥匙的权限，"
			+ "并随开锁申请发给平台。\n\n"
			+ "3. 照片：申请开锁时拍摄的现场照片会上传到平台，供授权人审核，并保存在开锁日志中。\n\n"
			+ "4. 蓝牙：用于搜索和连接钥匙、写入开锁权限，不用于其他用途。\n\n"
			+ "以上信息只发送给您登录的管理平台，不提供给其他第三方。"
			+ "您可以随时退出登录，或在系统设置中关闭相机和蓝牙权限。";

	public PrivacyPolicyActivity() {
		super("隐私政策", TEXT);
	}
}
