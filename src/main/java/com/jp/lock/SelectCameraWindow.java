/*
 * Shows a small dialog with the name and chan passed in the launching intent, offering a close
 * button and a button that opens SelectPicPopupWindowMain for the same name and chan.
 */
package com.jp.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.jp.lock.utils.MyApplication;

public class SelectCameraWindow extends AbActivity
{
	private String name;
	private String chan;
	private String time;
	private TextView tv_name;
	private TextView tv_chan;
	private ImageButton btn_close;
	private Button btn_camera;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lock_watch_dialog);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		// getExtras must not be null, so the screen has to be started with extras; a missing name
		// or chan key only leaves its label empty.
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");
		chan = bundle.getString("chan");
		time = bundle.getString("time");
		btn_close = (ImageButton) findViewById(R.id.btn_close);

		btn_camera = (Button) findViewById(R.id.btn_watch_camera);

		tv_name = (TextView) findViewById(R.id.id_treenode_label);
		tv_chan = (TextView) findViewById(R.id.id_treenode_chan);

		tv_name.setText(name);
		tv_chan.setText(chan);

		btn_close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				SelectCameraWindow.this.finish();

			}
		});

		btn_camera.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only name and chan are forwarded, and this dialog stays on the back stack under
				// the new screen.
				Intent it = new Intent(SelectCameraWindow.this, SelectPicPopupWindowMain.class);
				it.putExtra("name", name);
				it.putExtra("chan", chan);
				startActivity(it);
			}

		});

	}

}
