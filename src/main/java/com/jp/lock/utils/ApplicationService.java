/*
 * An Android started service that runs a Runnable on a Handler, and the Runnable reposts itself
 * every 2000 ms until the service is destroyed. onStart begins the loop, onDestroy ends it by
 * removing pending posts, and onBind returns null, so binding gives no interface. Separately,
 * printHexString turns bytes into uppercase hex.
 */
package com.jp.lock.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.jp.lock.MyTaskActivity;

public class ApplicationService extends Service {
    private static final String TAG = "MyService";
    private MyTaskActivity player;
    private long difftime;
    private Boolean x;
    private int id1 = -1;
    private MyApplication myapplication;
    private Boolean IsOpen = false;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        player = new MyTaskActivity();
        myapplication = (MyApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        handler.removeCallbacks(task);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
        // Every start request posts task again, so several starts run several chains of the loop
        // side by side, and removeCallbacks in onDestroy drops all of them.
        handler.post(task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler handler = new Handler();
    private Runnable task = new Runnable() {
        public void run() {
            handler.postDelayed(this, 2000);// 每2秒重复一次
        }
    };

    public String printHexString(byte[] bytes) {
        // Arrays of fewer than 6 bytes, and null, give "". Longer arrays give the first 12 hex
        // characters, which is the first 6 bytes.
        if (bytes == null || bytes.length < 6)
            return "";
        String hexString = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff" rather
            // than "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString = hexString + hex.toUpperCase();
        }
        return hexString.substring(0, 12);
    }
}
