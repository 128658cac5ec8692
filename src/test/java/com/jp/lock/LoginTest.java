/*
 * Logs in through LoginActivity with the base's server URL. A correct login reaches Main on the
 * keys tab under the company title. A wrong password clears both fields with a toast. A stopped
 * server gives a re-login toast, closes the loading dialog and starts nothing.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensMainOnTheKeysTab() {
		Main main = login("admin", "123456");
		// The title bar's second child holds the title text.
		assertEquals("示例锁业", ((android.widget.TextView) main.getTitleBar().getChildAt(1)).getText().toString());
		assertTrue(main.findViewById(R.id.btn_apply).isShown());
	}

	@Test
	public void wrongPasswordAndAnUnreachablePlatformAreTold() {
		LoginActivity login = startLogin();
		type(login, R.id.userUrl, url);
		type(login, R.id.userName, "admin");
		type(login, R.id.userPwd, "bad");
		click(login, R.id.loginBtn);
		waitForToast("用户名或密码错误");
		// Both fields are emptied after a failure, so they are typed again below.
		assertEquals("", text(login.getWindow().getDecorView(), R.id.userName));
		assertEquals("", text(login.getWindow().getDecorView(), R.id.userPwd));

		// no platform answers: the failure is told and the load dialog goes away when the request ends
		server.stop();
		type(login, R.id.userName, "admin");
		type(login, R.id.userPwd, "123456");
		click(login, R.id.loginBtn);
		waitForToast("请重新登录");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
