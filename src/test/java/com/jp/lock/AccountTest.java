/*
 * Drives the login screen end to end under Robolectric against the local platform server from
 * AppTestBase: the privacy dialog, login, remembered passwords and auto login, the saved-account
 * popup and the two-step password reset. Each test follows the intents the app starts. What the
 * app stores (the privacy choice, the account database and preferences) carries from one
 * startLogin to the next within a test, and that is how a later screen is checked against an
 * earlier choice.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.lock.dbhelp.DBManager;
import com.jp.lock.dbhelp.Person;
import com.privacyview.PrivacyPolicyActivity;
import com.privacyview.TermsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The login screen's own jobs: privacy dialog, remembered and saved accounts, finding a password. */
public class AccountTest extends AppTestBase {

	/**
	 * The password-reset test points HTTP at the local server as a proxy through these system
	 * properties; clearing them keeps later tests from being routed through it.
	 */
	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// ---- privacy dialog ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is laid out so that a tap hits a link
	public void privacyLinksOpenTheirScreensAndAgreeingIsNotAskedAgain() {
		LoginActivity login = startLogin();
		Dialog privacy = ShadowDialog.getLatestDialog();
		TextView tips = privacy.findViewById(R.id.tv_privacy_tips);
		// Taps the middle of the link text in the tips view; next then waits for the terms
		// screen's intent and starts it so that its text can be read.
		tap(tips, "《用户协议》");
		assertTrue(text(next(login, TermsActivity.class).getWindow().getDecorView(), R.id.tv_text).startsWith("用户协议"));
		tap(tips, "《隐私政策》");
		assertTrue(text(next(login, PrivacyPolicyActivity.class).getWindow().getDecorView(), R.id.tv_text).startsWith("隐私政策"));
		assertTrue(privacy.findViewById(R.id.btn_enter).performClick());
		assertFalse(privacy.isShowing());
		assertToast(app.getString(R.string.confirmed));
		// After agreeing, a fresh login screen must show no second dialog, so the count of dialogs
		// ever shown stays at 1.
		startLogin();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exitingThePrivacyDialogClosesTheLoginScreenAndAsksAgain() {
		LoginActivity login = startLogin();
		// Exit finishes the login screen without agreeing, so the next start shows the dialog
		// again and the count reaches 2.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick());
		assertTrue(login.isFinishing());
		startLogin();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- login ----

	@Test
	public void loginWithItsLogoStartsMainOnce() {
		LoginActivity login = fill(startLogin(), "admin", "123456");
		click(login, R.id.loginBtn);
		// Login finishes only after the logo bitmap has arrived; settle then leaves time for any
		// second start of Main before every started intent is counted.
		waitFor(() -> app.getBitmap_logo() != null && login.isFinishing());
		settle();
		int mains = 0;
		for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
			mains += Main.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, mains);
	}

	// ---- remember password / auto login ----

	@Test
	public void autoLoginLogsInByItselfOnTheNextStart() {
		LoginActivity login = fill(startLogin(), "admin", "123456");
		// Agreeing first means the next startLogin is not held by the dialog, as the privacy test
		// shows.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick()); // privacy agreed
		tick(login, R.id.autologin);
		assertTrue(checked(login, R.id.rememberpassword));
		click(login, R.id.loginBtn);
		next(login, Main.class);

		// The fresh screen refills all three fields from what was saved and starts Main with no
		// click.
		LoginActivity again = startLogin();
		assertFields(again, url, "admin", "123456");
		next(again, Main.class);
	}

	@Test
	public void rememberedPasswordFillsTheFieldsAndAForgottenOneOnlyTheName() {
		LoginActivity login = fill(startLogin(), "admin", "123456");
		tick(login, R.id.rememberpassword);
		click(login, R.id.loginBtn);
		next(login, Main.class);

		LoginActivity again = startLogin();
		assertFields(again, url, "admin", "123456");
		assertTrue(checked(again, R.id.rememberpassword));
		assertFalse(checked(again, R.id.autologin));
		// settle waits 1.5 s so that an auto login, had one fired, would have started an activity
		// by now.
		settle();
		assertEquals(null, shadowOf(again).getNextStartedActivity()); // no auto login

		fill(again, "user", "654321");
		// Unticking remember password before this login must make the app drop the stored password
		// for user.
		again.findViewById(R.id.rememberpassword).performClick();
		assertFalse(checked(again, R.id.rememberpassword));
		click(again, R.id.loginBtn);
		next(again, Main.class);
		LoginActivity third = startLogin();
		assertEquals("user", text(third.getWindow().getDecorView(), R.id.userName));
		assertEquals("", text(third.getWindow().getDecorView(), R.id.userPwd));
		assertFalse(checked(third, R.id.rememberpassword));
		// a password not remembered is not kept either
		assertEquals("", new DBManager(app).query2("user").password);
		// The same holds for the userInfo preferences, where an empty string is stored rather than
		// no value.
		assertEquals("", app.getSharedPreferences("userInfo", 0).getString("PASSWORD", null));
	}

	// ---- saved accounts ----

	@Test
	public void tappingASavedAccountFillsTheLoginScreen() {
		saveAccounts();
		LoginActivity login = startLogin();
		click(login, R.id.clearName);
		SelectPicPopupWindow pop = next(login, SelectPicPopupWindow.class);
		ListView list = pop.findViewById(R.id.lv1);
		// names adds a space after each text of each row, so the two rows read admin, then user.
		assertEquals("admin user ", names(list));
		shadowOf(list).performItemClick(0);
		assertTrue(pop.isFinishing());
		// backTo pauses and resumes the login screen before its fields are read.
		backTo(login);
		assertFields(login, url, "admin", "123456");
		assertTrue(checked(login, R.id.rememberpassword));
	}

	@Test
	public void longPressAndConfirmDeletesASavedAccount() {
		saveAccounts();
		LoginActivity login = startLogin();
		click(login, R.id.clearName);
		SelectPicPopupWindow pop = next(login, SelectPicPopupWindow.class);
		ListView list = pop.findViewById(R.id.lv1);
		// A long press shows the delete bar; cancel must keep both rows, and a second long press
		// followed by confirm removes admin.
		longPress(list, 0);
		assertTrue(pop.findViewById(R.id.ll_detele).isShown());
		click(pop, R.id.cancel_btn);
		assertEquals("admin user ", names(list));
		longPress(list, 0);
		click(pop, R.id.sure_btn);
		assertTrue(list.isShown());
		assertEquals("user ", names(list));
		// the rows left are the ones a tap picks
		shadowOf(list).performItemClick(0);
		backTo(login);
		assertEquals("user", text(login.getWindow().getDecorView(), R.id.userName));
	}

	// ---- find password ----

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() {
		LoginActivity login = startLogin();
		type(login, R.id.userUrl, url);
		assertTrue(login.findViewById(R.id.forgot_pwd).performClick());
		FindPwdFirstActivity first = next(login, FindPwdFirstActivity.class);
		type(first, R.id.username, "nobody");
		click(first, R.id.next_step);
		// An unknown user gets only a toast, and no next screen is started.
		waitForToast("用户不存在");
		assertEquals(null, shadowOf(first).getNextStartedActivity());
		type(first, R.id.username, "admin");
		// the SMS gateway is reached through the stand-in as the HTTP proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		click(first, R.id.next_step);
		FindPwdSecondsActivity second = next(first, FindPwdSecondsActivity.class);
		waitFor(() -> !server.sentSms().isEmpty());
		// The server records each SMS as number and text; the first run of four digits in the text
		// is taken as the code.
		assertEquals("13800000001", server.sentSms().get(0)[0]);
		Matcher code = Pattern.compile("\\d{4}").matcher(server.sentSms().get(0)[1]);
		assertTrue(code.find());
		type(second, R.id.checkcode, code.group());
		// A new password containing a space and an ampersand must come through intact, because the
		// login afterwards uses it.
		type(second, R.id.newpwd, "s3 c&t");
		type(second, R.id.surepwd, "s3 c&t");
		click(second, R.id.btn_sure);
		waitForToast("密码找回成功");
		LoginActivity back = next(second, LoginActivity.class);
		fill(back, "admin", "s3 c&t");
		click(back, R.id.loginBtn);
		next(back, Main.class);
	}

	@Test
	public void resetRefusesAWrongCodeAnEmptyPasswordAndAMismatch() {
		// Starts the second step directly, with the state the first step leaves on the app:
		// platform URL, user name and the expected code.
		app.setCompanyUrl(url);
		app.setFind_username("nobody");
		app.setCheck_code("1234");
		FindPwdSecondsActivity second = start(FindPwdSecondsActivity.class, new Intent(app, FindPwdSecondsActivity.class));
		// 1243 swaps two digits of the expected 1234.
		reset(second, "1243", "s3cret", "s3cret");
		assertToast("校验码不正确");
		reset(second, "1234", "", "");
		assertToast("密码不能为空");
		reset(second, "1234", "s3cret", "s3cre7");
		assertToast("两次密码不正确，请重新输入");
		assertEquals("", text(second.getWindow().getDecorView(), R.id.newpwd));
		assertEquals("", text(second.getWindow().getDecorView(), R.id.surepwd));
		reset(second, "1234", "s3cret", "s3cret");
		// Only input that passes every local check reaches the platform, which refuses the unknown
		// user.
		waitForToast("用户不存在"); // the platform's refusal is told
		settle();
		assertFalse(second.isFinishing());
	}

	// ---- helpers ----

	private LoginActivity fill(LoginActivity login, String user, String pwd) {
		type(login, R.id.userUrl, url);
		type(login, R.id.userName, user);
		type(login, R.id.userPwd, pwd);
		return login;
	}

	private static void assertFields(Activity login, String url, String user, String pwd) {
		View v = login.getWindow().getDecorView();
		assertEquals(Arrays.asList(url, user, pwd),
				Arrays.asList(text(v, R.id.userUrl), text(v, R.id.userName), text(v, R.id.userPwd)));
	}

	private static void tick(Activity a, int id) {
		a.findViewById(id).performClick();
		assertTrue(checked(a, id));
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static void reset(Activity second, String code, String pwd, String again) {
		type(second, R.id.checkcode, code);
		type(second, R.id.newpwd, pwd);
		type(second, R.id.surepwd, again);
		click(second, R.id.btn_sure);
	}

	/** Two accounts a user saved before: admin with remember password, user without (so no password). */
	private void saveAccounts() {
		DBManager db = new DBManager(app);
		db.add(Arrays.asList(new Person(url, "admin", "123456", 0, 1), new Person(url, "user", "", 0, 0)));
		db.closeDB();
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		rows(list).forEach(r -> sb.append(rowText(r)));
		return sb.toString();
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly with the row view, passing its position as both
		// position and id, and expects the listener to consume the press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, rows(list).get(position), position, position));
	}

	/** Gives the app time to do what it should not (an HTTP round trip). */
	private void settle() {
		// Waits on the wall clock through waitFor, which idles the main looper every 10 ms, so
		// posted work and HTTP replies are still handled; 1.5 s stays well under waitFor's limit
		// of about 10 s.
		long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** A finger's tap on the middle of a word of the text view. */
	private static void tap(TextView view, String word) {
		Layout layout = view.getLayout();
		// The offset sits mid-word: for 《用户协议》, which is six characters long, it is the word's
		// start plus 3.
		int at = view.getText().toString().indexOf(word) + word.length() / 2;
		int line = layout.getLineForOffset(at);
		// Converts that offset to view coordinates through the laid-out line and the padding, so
		// the down and up events land on the link span.
		float x = layout.getPrimaryHorizontal(at) + view.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));
	}
}
