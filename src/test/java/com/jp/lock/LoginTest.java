package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensMainOnTheKeysTab() {
		Main main = login("admin", "123456");
		assertEquals("示例锁业", ((android.widget.TextView) main.getTitleBar().getChildAt(1)).getText().toString());
		assertTrue(main.findViewById(R.id.btn_apply).isShown());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndClearsTheFields() {
		LoginActivity login = startLogin();
		type(login, R.id.userUrl, url);
		type(login, R.id.userName, "admin");
		type(login, R.id.userPwd, "bad");
		click(login, R.id.loginBtn);
		waitForToast("用户名或密码错误");
		assertEquals("", text(login.getWindow().getDecorView(), R.id.userName));
		assertEquals("", text(login.getWindow().getDecorView(), R.id.userPwd));
	}
}
