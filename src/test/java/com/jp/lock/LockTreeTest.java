/*
 * Exercises the lock tab's tree list and the popups it leads to. Tapping an area row folds or
 * unfolds it, and tapping a lock row starts SelectPicPopupWindowMain with the lock's name and
 * channel as extras. That popup's camera and navigation buttons toast what they open, closing on
 * success and staying open when the lock has no NVR address. SelectCameraWindow and
 * ImagePicPopupWindow are started directly; the latter shows the bitmap held on the application
 * object.
 */
package com.jp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The lock tree, its lock popup with the camera buttons, the watch dialog. */
public class LockTreeTest extends AppTestBase {

	@Test
	public void treeShowsAreasWithTheirLocksAndATappedLockOpensItsPopup() {
		Main main = login("admin", "123456");
		ListView tree = openLockTab(main);
		// A leading "-" marks an open area; the labels do not show nesting.
		assertEquals("[- 总部, - 一号楼, 东门, 西门, 机房门1, 机房门2, 机房门3]", labels(tree));
		// Row 1 is 一号楼; folding it hides 东门 and 西门 and turns its mark to "+".
		shadowOf(tree).performItemClick(1);
		assertEquals("[- 总部, + 一号楼, 机房门1, 机房门2, 机房门3]", labels(tree));
		shadowOf(tree).performItemClick(1);
		assertEquals("[- 总部, - 一号楼, 东门, 西门, 机房门1, 机房门2, 机房门3]", labels(tree));
		// Tapping an area starts no activity.
		assertNull("an area opens nothing", shadowOf(main).getNextStartedActivity());

		shadowOf(tree).performItemClick(2);
		SelectPicPopupWindowMain popup = next(main, SelectPicPopupWindowMain.class);
		assertEquals("东门", popup.getIntent().getStringExtra("name"));
		assertEquals("A1B2C3D4E5F6", popup.getIntent().getStringExtra("chan"));
		shadowOf(tree).performItemClick(3);
		assertNull("a second tap before coming back opens nothing", shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cameraButtonsOpenTheLocksNvrAndAnEmptyOrMissingNvrAddressKeepsThePopupOpen() {
		Main main = login("admin", "123456");
		ListView tree = openLockTab(main);
		SelectPicPopupWindowMain popup = tapLock(main, tree, 2);
		click(popup, R.id.play_or_stop);
		// The toast carries the lock's NVR address and login name.
		assertToast("实时预览 nvr-a.lan:34567 admin");
		assertTrue(popup.isFinishing());

		backTo(main);
		// Row 6 is 机房门2, whose NVR differs from that of 东门.
		popup = tapLock(main, tree, 6);
		click(popup, R.id.playback);
		assertToast("录像回放 nvr-b.lan:34567 admin");
		assertTrue(popup.isFinishing());

		backTo(main);
		SelectPicPopupWindowMain noAddress = tapLock(main, tree, 3); // 西门: no NVR address
		SelectPicPopupWindowMain noLock = start(SelectPicPopupWindowMain.class, // a name with no stored lock
				new Intent(app, SelectPicPopupWindowMain.class).putExtra("name", "北门").putExtra("chan", "D1"));
		for (SelectPicPopupWindowMain shown : new SelectPicPopupWindowMain[] {noAddress, noLock}) {
			click(shown, R.id.play_or_stop);
			// Both the lock without an address and the unknown name show the same error for either
			// button, and the popup stays open.
			assertToast(shown.getString(R.string.device_login_error_sn));
			click(shown, R.id.playback);
			assertToast(shown.getString(R.string.device_login_error_sn));
			assertFalse(shown.isFinishing());
		}
	}

	@Test
	public void navigationButtonReportsTheMapKeyErrorAndCloses() {
		Main main = login("admin", "123456");
		SelectPicPopupWindowMain popup = tapLock(main, openLockTab(main), 2);
		click(popup, R.id.btnnavi);
		// The map key is not accepted, so navigation only reports it and closes.
		assertToast("地图密钥出错");
		assertTrue(popup.isFinishing());
	}

	@Test
	public void watchDialogOpensTheLockPopupAndImagePopupShowsTheHeldBitmap() {
		login("admin", "123456");
		Intent intent = new Intent(app, SelectCameraWindow.class).putExtra("name", "东门")
				.putExtra("chan", "A1B2C3D4E5F6").putExtra("time", "2026-12-17 08:00:00");
		SelectCameraWindow window = start(SelectCameraWindow.class, intent);
		View root = window.getWindow().getDecorView();
		assertEquals("东门", text(root, R.id.id_treenode_label));
		assertEquals("A1B2C3D4E5F6", text(root, R.id.id_treenode_chan));
		click(window, R.id.btn_watch_camera);
		// The watch button opens the same lock popup with the window's name and channel.
		SelectPicPopupWindowMain popup = next(window, SelectPicPopupWindowMain.class);
		assertEquals("东门", popup.getIntent().getStringExtra("name"));
		assertEquals("A1B2C3D4E5F6", popup.getIntent().getStringExtra("chan"));
		click(popup, R.id.play_or_stop);
		assertToast("实时预览 nvr-a.lan:34567 admin");
		click(window, R.id.btn_close);
		assertTrue(window.isFinishing());

		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		app.setBitmap(bitmap);
		ImagePicPopupWindow image = start(ImagePicPopupWindow.class, new Intent(app, ImagePicPopupWindow.class));
		// The popup must show the very bitmap object set on the application, not a copy.
		assertSame(bitmap, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.im1)).getDrawable()).getBitmap());
		// One touch-down anywhere closes the image popup.
		image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(image.isFinishing());
	}

	private ListView openLockTab(Main main) {
		tab(main, "锁具");
		ListView tree = main.findViewById(R.id.id_tree);
		assertTrue(tree.isShown());
		return tree;
	}

	private SelectPicPopupWindowMain tapLock(Main main, ListView tree, int row) {
		// The row is an index into the tree as labels lists it, so 2 is 东门 while both areas are
		// open.
		shadowOf(tree).performItemClick(row);
		return next(main, SelectPicPopupWindowMain.class);
	}

	private static String labels(ListView tree) {
		List<String> labels = new ArrayList<String>();
		for (View row : rows(tree)) {
			// Trimmed, since the row text carries padding around the label.
			labels.add(rowText(row).trim());
		}
		return labels.toString();
	}
}
