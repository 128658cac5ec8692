package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher opens the login screen with the privacy dialog on first run; the URL field
 * points at the stand-in server (-Dlock.url, else the one this test starts) and the screen is saved
 * to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	@Test
	public void loginScreenOpensWithPrivacyDialog() throws Exception {
		LoginActivity login = startLogin();
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertTrue(privacy.isShowing());
		assertTrue(text(privacy.getWindow().getDecorView(), R.id.tv_privacy_tips).contains("《隐私政策》"));
		type(login, R.id.userUrl, System.getProperty("lock.url", url));
		assertEquals("用户登录", ((android.widget.TextView) login.getTitleBar().getChildAt(1)).getText().toString());

		// the login screen with the privacy dialog drawn over its middle
		View screen = login.getWindow().getDecorView();
		View dialog = privacy.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		dialog.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 4 / 5, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
		dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
		canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
		dialog.draw(canvas);
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		assertTrue(out.length() > 0);
	}
}
