/*
 * Tests each row of the 我的 tab by logging in, clicking the row, driving the screen it opens and
 * checking the toast it shows. It also queries the platform over HTTP through get, so a test can
 * see whether a change was stored or refused. open and passwords are shared by the tests: open
 * clicks a row and returns the next activity, and passwords fills the three password fields of
 * either change screen. The logout test logs in through the login screen itself, so that it can
 * tick autologin first.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.privacyview.PrivacyPolicyActivity;
import com.privacyview.TermsActivity;

import org.junit.Test;

/** The rows of the 我的 tab: passwords, phone, agreement screens and logout. */
public class MySelfTest extends AppTestBase {

	// ---- platform password ----

	@Test
	public void changedPlatformPasswordLogsIn() {
		// The change screen is reached by logging in with the platform's starting password for
		// admin and clicking the rl_rempwd row.
		ReMovePwd change = open(login("admin", "123456"), R.id.rl_rempwd, ReMovePwd.class);
		passwords(change, "123456", "n3wpass", "n3wpass");
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		// The change only counts as stored if logging in with the new password works.
		login("admin", "n3wpass");
	}

	@Test
	public void platformPasswordNeedsTheOldOneAndTheSameNewOneTwice() throws Exception {
		ReMovePwd change = open(login("admin", "123456"), R.id.rl_rempwd, ReMovePwd.class);
		// The old password given here is wrong, so the screen must refuse before it compares the
		// two new ones.
		passwords(change, "654321", "n3wpass", "n3wpass");
		assertToast("密码错误");
		// The confirmation differs from the new password by its last character.
		passwords(change, "123456", "n3wpass", "n3wpas");
		assertToast("两次密码不一致，请重新新密码");
		assertFalse(change.isFinishing());
		// Code "0" for the original password shows that neither refused attempt changed it on the
		// platform.
		assertTrue(get("/login?User=admin&Pwd=123456").contains("\"Code\":\"0\""));
	}

	// ---- key (operator) password ----

	@Test
	public void changedKeyPasswordIsAcceptedByThePlatform() throws Exception {
		Main main = login("admin", "123456");
		ReUserPwd change = open(main, R.id.rem_userpwd, ReUserPwd.class);
		type(change, R.id.username, "101");
		passwords(change, "1234", "4 3&1", "4 3&1");
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		// In the query, the space is sent as %20 and the '&' as %26, so "4 3&1" becomes 4%203%261.
		assertTrue(get("/keypass?User=101&Pwd=4%203%261").contains("\"Code\":\"0\""));
		// a password with a space or '&' reaches the platform whole, as the old one too
		ReUserPwd again = open(main, R.id.rem_userpwd, ReUserPwd.class);
		type(again, R.id.username, "101");
		passwords(again, "4 3&1", "4321", "4321");
		waitFor(again::isFinishing);
		assertTrue(get("/keypass?User=101&Pwd=4321").contains("\"Code\":\"0\""));
	}

	@Test
	public void keyPasswordRefusesUnknownOperatorsWrongPasswordsAndMismatches() throws Exception {
		ReUserPwd change = open(login("admin", "123456"), R.id.rem_userpwd, ReUserPwd.class);
		type(change, R.id.username, "999");
		passwords(change, "1234", "4321", "4321");
		waitForToast("工号不存在");
		// An unknown operator number empties the username field, so it is typed again before the
		// next attempt.
		assertEquals("", text(change.getWindow().getDecorView(), R.id.username));
		type(change, R.id.username, "101");
		passwords(change, "0000", "4321", "4321");
		waitForToast("密码错误");
		passwords(change, "1234", "4321", "432");
		assertToast("两次密码不一致，请重新新密码");
		assertFalse(change.isFinishing());
		// After the three refusals, operator 101 still has the password 1234.
		assertTrue(get("/keypass?User=101&Pwd=1234").contains("\"Code\":\"0\""));
	}

	// ---- bind phone ----

	@Test
	public void elevenCharactersBindThePhone() throws Exception {
		SelectPhone bind = open(login("admin", "123456"), R.id.rl_addautho, SelectPhone.class);
		// "1390000000" has only ten digits, so binding is refused and the screen stays open.
		type(bind, R.id.authorizetime, "1390000000");
		click(bind, R.id.sure_btn);
		assertToast("请输入正确的手机号");
		assertFalse(bind.isFinishing());
		type(bind, R.id.authorizetime, "13900000009");
		click(bind, R.id.sure_btn);
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());
		// The platform returns the bound number for admin, which shows that it was stored.
		assertTrue(get("/getphone?User=admin&Type=0").contains("\"Phone\":\"13900000009\""));
	}

	// ---- agreement and policy ----

	@Test
	public void agreementAndPolicyRowsOpenTheirScreens() {
		Main main = login("admin", "123456");
		Activity terms = open(main, R.id.rl_user, TermsActivity.class);
		// Each screen is identified by the heading its text starts with.
		assertTrue(text(terms.getWindow().getDecorView(), R.id.tv_text).startsWith("用户协议"));
		Activity policy = open(main, R.id.rl_policy, PrivacyPolicyActivity.class);
		assertTrue(text(policy.getWindow().getDecorView(), R.id.tv_text).startsWith("隐私政策"));
	}

	// ---- logout ----

	@Test
	public void logoutDropsTheKeyAndDoesNotLogInAgainByItself() {
		// Login goes through the screen itself rather than login() so that autologin can be ticked
		// before signing in.
		LoginActivity login = startLogin();
		type(login, R.id.userUrl, url);
		type(login, R.id.userName, "admin");
		type(login, R.id.userPwd, "123456");
		login.findViewById(R.id.autologin).performClick();
		click(login, R.id.loginBtn);
		Main main = next(login, Main.class);
		// connectKey needs the Bluetooth LE service, so the test waits until the app holds it.
		waitFor(() -> app.getmBluetoothLeService() != null);
		connectKey(main);

		// The rl_back row logs out. It must finish Main, drop the key connection and the GATT
		// link, and still leave autologin ticked.
		LoginActivity again = open(main, R.id.rl_back, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(app.getIsConnect());
		assertFalse(shadowOf(gatt).isConnected());
		assertTrue(((CheckBox) again.findViewById(R.id.autologin)).isChecked());
		// The test waits 1.5 s with autologin ticked; if no activity was started in that time, the
		// login screen did not sign in by itself.
		long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	// ---- helpers ----

	/** Clicks a row of the 我的 tab and returns the screen it opens. */
	private <T extends Activity> T open(Main main, int row, Class<T> cls) {
		// performClick returns true only when the row has a click listener, so a row that does
		// nothing fails here.
		assertTrue(main.findViewById(row).performClick());
		return next(main, cls);
	}

	/**
	 * The fields are filled in order (old password, new password, confirmation) and then sure_btn
	 * is pressed; both change screens use these ids.
	 */
	private static void passwords(Activity a, String old, String pwd, String again) {
		type(a, R.id.first_pwd, old);
		type(a, R.id.second_pwd, pwd);
		type(a, R.id.sure_pwd, again);
		click(a, R.id.sure_btn);
	}
}
