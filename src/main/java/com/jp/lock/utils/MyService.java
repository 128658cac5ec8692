/*
 * Runs as a foreground service showing a notification that opens Main when tapped. onCreate posts
 * the notification and enters the foreground; a start intent with isStop set true makes huifu drop
 * the foreground state and remove the notification, while the service keeps running. Binding
 * throws.
 */
package com.jp.lock.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jp.lock.Main;
import com.jp.lock.R;

public class MyService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,Main.class), 0);

		Notification notification = new Notification.Builder(this)
				.setAutoCancel(true)
				.setContentTitle("示例科技")
				.setContentText("请在设置中将程序设为后台运行，已避免无法接收新消息！")
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.build();

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		startForeground(1235, notification);

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system can deliver on restart, or a missing extra leaves the
		// foreground state as it is.
		if (intent != null && intent.getBooleanExtra("isStop", false)) {
			Log.e("Myservice", "huifu()");
			huifu();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	
	private void huifu() {
		stopForeground(true);
	}


	@Override
	public void onDestroy() {
		Log.e("Myservice", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		throw new UnsupportedOperationException("Not yet implemented");

	}

}
