/*
 * Renders WsGetMyApplyMes records as rows whose times come from the handling time rather than the
 * apply time. For openre 1 it computes an expiry as handling time plus a window, 30 minutes or one
 * day for type 14. It shows that expiry and colours the status by whether it has passed. Openre
 * -1, 0, 2 and 3 map to fixed labels and colours.
 */
package com.jp.lock.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.jp.lock.R;
import com.jp.lock.globar.WsGetMyApplyMes;
import com.jp.lock.utils.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MyTaskAdapter extends BaseAdapter {
	private AbImageLoader mAbImageLoader = null;
	private Context context;
	private List<WsGetMyApplyMes> mList;
	private MyApplication application;

	public MyTaskAdapter(Context context, List<WsGetMyApplyMes> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		if (mList == null)
			return 0;
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		WsGetMyApplyMes mes;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myapplylist, parent, false);
			holder = new ViewHolder();
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.lock_id);
			holder.textview2 = (TextView) convertView
					.findViewById(R.id.log_time);
			holder.textview3 = (TextView) convertView
					.findViewById(R.id.lock_openre);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Needs a non-null list and an in-range index.
		mes = mList.get(index);
		holder.textview1.setText(mes.getChanname());
		int result = mes.getOpenre();
		int type = mes.getType();
		
		switch (result) {
		case -1:
			
			// Types 12 and 13 with openre -1 set nothing, keeping whatever a recycled view showed.
			if(type != 12 && type != 13){
				holder.textview3.setText("（待处理）");
				holder.textview3.setTextColor(0xFFF39801);
				holder.textview2.setText("申请时间:" + mes.getTimedeal());
			}
			
			break;

		case 0:
			holder.textview3.setText("（拒绝授权）");
			holder.textview3.setTextColor(0xFFFF0000);
			holder.textview2.setText("处理时间:" + mes.getTimedeal());
			break;
		case 1:
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 平台时间为北京时间（UTC+8），与手机所在时区无关
			df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			try {
				Date dealDate = df.parse(mes.getTimedeal());
				// Formatting and reparsing the current time in UTC+8 drops milliseconds, so it
				// compares on the same whole-second grid as the handling time.
				Date nowDate = df.parse(df.format(new Date(System
						.currentTimeMillis())));
				Date validFor;
				// For type 14 the one-day string yields 57600000 ms, plus 28800000 gives 86400000;
				// otherwise 00:30 yields -27000000, plus 28800000 gives 1800000.
				if(type == 14){
					//预授权一天
					 validFor = df.parse("1970-01-02 00:0:00");
				}else{
					//普通授权30分钟
					 validFor = df.parse("1970-01-01 00:30:00");
				}
				Date time = df.parse("1970-01-01 08:00:00");
				// validFor is parsed in UTC+8; adding 28800000 ms turns it into a duration
				long expiretime = dealDate.getTime() + validFor.getTime()
						+ 28800000;
				long nowtime = nowDate.getTime();
				// DateFormat.format(Object) treats a Number as epoch milliseconds, so the long
				// expiry is shown as UTC+8 wall time.
				holder.textview2.setText("权限失效时间:" + df.format(expiretime));

				// Example: handled at 10:00:00, normal type, checked at 10:30:00 gives zero and
				// still reads （未下载）; at 10:30:01 it flips to （已失效）.
				if (expiretime - nowtime >= 0) {

					holder.textview3.setText("（未下载）");
					holder.textview3.setTextColor(0xFF00FF00);
				} else {

					holder.textview3.setText("（已失效）");
					holder.textview3.setTextColor(0xFFF39801);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			break;
		case 2:
			holder.textview3.setText("（追加拒绝）");
			holder.textview3.setTextColor(0xFFFF0000);
			holder.textview2.setText("处理时间:" + mes.getTimedeal());
			break;
		case 3:
			holder.textview3.setText("（已下载）");
			holder.textview3.setTextColor(0xFFFF0000);
			holder.textview2.setText("处理时间:" + mes.getTimedeal());
			break;
		}

		return convertView;
	}

	static class ViewHolder {

		TextView textview1;
		TextView textview2;
		TextView textview3;
	}

}
