/*
 * Shows the bitmap held on the application object inside a popup-style activity, and closes on any
 * touch that reaches the activity itself. A touch inside the layout is taken by its click
 * listener, so only touches outside it close the window. The picture comes from
 * application.getBitmap() and not from the intent, so the bitmap must be set there before this
 * activity starts.
 */
package com.jp.lock;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.jp.lock.utils.MyApplication;

import java.util.List;
import java.util.Map;

public class ImagePicPopupWindow extends AbActivity {
	private LinearLayout layout;
	private MyApplication application;
	private List<Map<String, Object>> list = null;
	private ImageView im1;
	private boolean updatadata;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.image_dialog);
		im1 = (ImageView) this.findViewById(R.id.im1);
		layout = (LinearLayout) this.findViewById(R.id.pop_layout);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		// Clicking inside the popup only shows a hint
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
		im1.setImageBitmap(application.getBitmap());
	}

	// Touching outside the popup closes it
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
