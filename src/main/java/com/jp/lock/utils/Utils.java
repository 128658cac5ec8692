package com.jp.lock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	//获取当前时间
	public static String getCurrentTime(String format){
		Date date=new Date();
		// A new SimpleDateFormat is built per call because instances are not thread-safe.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat(format,Locale.getDefault());
		return simpleDateFormat.format(date);
	}
	public static String getCurrentTime(){
		// Note the two spaces between the date and the time.
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	/**
	 * Shared by every data() call. Each call fetches the instance again and sets a 10000 ms (10 s)
	 * timeout and GBK decoding on it.
	 */
	private static AbHttpUtil mAbHttpUtil = null;
	private static String data = null;

	/**
	 * 获取网络数据
	 * @param url 网址信息
	 * @param context
	 * @param handler 传递Handler对象
	 * @param what 指定数据来源，尽量指定至相应的Activity
	 */
	public static void data(String url, Context context, final Handler handler, final int what){

		//获取AbHttpUtil对象
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		//设置响应超时时间
		mAbHttpUtil.setTimeout(10000);
		//设置编码
		mAbHttpUtil.setEncode("GBK");

		//访问Get请求
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {

			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// A successful response posts a message carrying the body in obj under the caller's
				// what. Failures and timeouts post the same what with no obj.
				Message message = new Message();
				message.what = what;
				message.obj = content;
				handler.sendMessage(message);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				handler.sendEmptyMessage(what);
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {

			}

		});
	}
}
