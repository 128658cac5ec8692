package com.jp.lock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyTest extends AppTestBase {

	@Test
	public void connectedKeyShowsItsIdAndLockName() {
		Main main = login("admin", "123456");
		connectKey(main);
		keySends(0x01, "A1B2C3D4E5F6" + "00112233445566");
		assertEquals("A1B2C3D4E5F6", text(main.getWindow().getDecorView(), R.id.lock_id));
		assertEquals("东门", text(main.getWindow().getDecorView(), R.id.lock_name));
	}
}
