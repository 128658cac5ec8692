/*
 * Simulates a Bluetooth key against Main: connectKey attaches it, keySends delivers a frame of a
 * command byte and a hex body, and written reads back what the app wrote to the GATT. An 01 frame
 * fills the key id and lock name, or is refused for a key the admin lacks. An 02 frame lays out
 * the four channel buttons. Frames 04 and 05 with body 01 turn the second button on and off.
 * Renaming writes a framed command only for a 12-digit name.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;

public class KeyTest extends AppTestBase {
	/** Frame 02 body: channels 1..3 exist (C10000000001..3), channel 4 does not. */
	static final String FOUR_CHANNELS = "01C10000000001" + "01C10000000002" + "01C10000000003" + "00000000000000";

	@Test
	public void connectedKeyShowsItsIdAndLockName() {
		Main main = login("admin", "123456");
		connectKey(main);
		keySends(0x01, "A1B2C3D4E5F6" + "00112233445566");
		assertEquals("A1B2C3D4E5F6", text(main.getWindow().getDecorView(), R.id.lock_id));
		assertEquals("东门", text(main.getWindow().getDecorView(), R.id.lock_name));
	}

	@Test
	public void unknownKeyIsRefusedAndFourChannelKeyShowsItsChannels() {
		Main main = login("admin", "123456");
		connectKey(main);
		keySends(0x01, "0A0B0C0D0E0F" + "00112233445566");
		assertToast("无此钥匙权限");
		// The refused key leaves the id field empty.
		assertEquals("", text(main.getWindow().getDecorView(), R.id.lock_id));

		keySends(0x02, FOUR_CHANNELS);
		View tab = main.getWindow().getDecorView();
		assertTrue(tab.findViewById(R.id.radiogroup).isShown());
		assertEquals("通道1关闭", text(tab, R.id.rb1));
		assertEquals("通道3关闭", text(tab, R.id.rb3));
		// Present channels can be tapped; the absent fourth cannot.
		assertTrue(tab.findViewById(R.id.rb3).isClickable());
		assertEquals("通道4不存在", text(tab, R.id.rb4));
		assertFalse(tab.findViewById(R.id.rb4).isClickable());
		keySends(0x04, "01");
		assertEquals("通道2开启", text(tab, R.id.rb2));
		assertEquals("通道1关闭", text(tab, R.id.rb1));
		keySends(0x05, "01");
		assertEquals("通道2关闭", text(tab, R.id.rb2));
	}

	@Test
	public void renameAChannelOfAFourChannelKey() {
		Main main = login("admin", "123456");
		connectKey(main);
		tab(main, "我的");
		keySends(0x01, "A1B2C3D4E5F6" + "00112233445566");
		// Cleared so the null check below sees only what the rl_key click starts.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.rl_key);
		assertNull("a single key has no channels to rename", shadowOf(main).getNextStartedActivity());
		keySends(0x02, FOUR_CHANNELS);
		click(main, R.id.rl_key);
		ReNameKey rename = next(main, ReNameKey.class);
		RadioButton rb2 = (RadioButton) rename.findViewById(R.id.rb2);
		rb2.performClick();
		assertTrue(rb2.isChecked());
		// An empty and an 11-digit name are refused before anything is written.
		for (String shortOrOdd : new String[] {"", "11223344556"}) {
			type(rename, R.id.keyname, shortOrOdd);
			click(rename, R.id.sure_btn);
			assertNull("nothing written for " + shortOrOdd, shadowOf(gatt).getLatestWrittenBytes());
		}
		type(rename, R.id.keyname, "112233445566");
		click(rename, R.id.sure_btn);
		// EF 01 | 06 | 000A | 01, channel 1 (rb2), name | sum 0177
		assertEquals("EF0106000A0101112233445566" + "0177", written());
	}
}
