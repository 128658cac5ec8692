/*
 * Builds the privacy dialog's window from the dialog_privacy layout, with no title bar.
 */
package com.privacyview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.jp.lock.R;

/**
 * 隐私政策弹窗: 内容为 dialog_privacy (tv_privacy_tips, btn_exit, btn_enter),
 * 返回键和点外面都不关闭, 用户必须选择.
 */
public class PrivacyDialog extends Dialog {

	public PrivacyDialog(Context context) {
		super(context);
		// Must run before setContentView; Android refuses a window feature once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_privacy);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
