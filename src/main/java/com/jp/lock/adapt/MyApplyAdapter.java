/*
 * Renders WsGetMyApplyMes records as rows with channel name, apply time and a coloured status
 * chosen by openre. For openre -1 and 1 the status depends on the clock. The apply time plus a
 * validity window is compared with the current time, both read as UTC+8 wall time. Openre 0, 2 and
 * 3 get fixed labels.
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

public class MyApplyAdapter extends BaseAdapter {
	private AbImageLoader mAbImageLoader = null;
	private Context context;
	private List<WsGetMyApplyMes> mList;
	private MyApplication application;

	public MyApplyAdapter(Context context, List<WsGetMyApplyMes> mList) {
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
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 平台时间为北京时间（UTC+8），与手机所在时区无关
		df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		switch (result) {
		case -1:
			
			// Types 12 and 13 with openre -1 write neither time nor status, so the row keeps what
			// its view held before.
			if(type != 12 && type != 13){
				
				holder.textview3.setTextColor(0xFFF39801);
				DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				try {
					Date applyDate = df2.parse(mes.getTime());
					
					// Formatting the current time and parsing it back drops milliseconds, so both
					// sides compare on whole seconds in the same zone.
					Date now = df2.parse(df.format(new Date(System
							.currentTimeMillis())));
					// Parsed in UTC+8, 00:30 on the epoch day gives 1800000 - 28800000 = -27000000
					// ms; adding 28800000 restores 1800000 ms, a 30-minute window.
					Date window = df2.parse("1970-01-01 00:30:00");
					Date time = df2.parse("1970-01-01 08:00:00");
					// window is parsed in UTC+8; adding 28800000 ms turns it into a duration
					if (applyDate.getTime() + window.getTime() + 28800000 - now.getTime()>= 0) {

						holder.textview3.setText("（待处理）");
					} else {

						holder.textview3.setText("（过期）");
					}
					System.out.println(applyDate.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.textview2.setText("申请时间:" + mes.getTime());
			}
			
			break;

		case 0:
			holder.textview3.setText("（拒绝）");
			holder.textview3.setTextColor(0xFFFF0000);
			holder.textview2.setText("申请时间:" + mes.getTime());
			break;
		case 1:
			holder.textview3.setTextColor(0xFF00FF00);
			holder.textview2.setText("申请时间:" + mes.getTime());
			
			
			DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			try {
				Date applyDate = df2.parse(mes.getTime());
				Date now = df2.parse(df.format(new Date(System
						.currentTimeMillis())));
			
				Date window;
				// For type 14 the one-day string, whose single-digit minute still parses as zero,
				// yields 57600000 ms, and with the offset 86400000, a full day.
				if(type == 14){
					//预授权一天
					 window = df2.parse("1970-01-02 00:0:00");
				}else{
					//普通授权30分钟
					 window = df2.parse("1970-01-01 00:30:00");
				}
				Date time = df2.parse("1970-01-01 08:00:00");
				// Equality still counts as valid: at exactly apply time plus window the row reads
				// （未下载）.
				if (applyDate.getTime() + window.getTime() + 28800000 - now.getTime()>= 0) {

					holder.textview3.setText("（未下载）");
				} else {

					holder.textview3.setText("（已失效）");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			break;
		case 2:
			holder.textview3.setText("（拒绝）");
			holder.textview3.setTextColor(0xFFFF0000);
			holder.textview2.setText("申请时间:" + mes.getTime());
			break;
		// Any openre outside -1 to 3 matches no case and leaves texts and colour as the view held
		// them.
		case 3:
			holder.textview3.setText("（已下载）");
			holder.textview3.setTextColor(0xFFFF0000);
			holder.textview2.setText("申请时间:" + mes.getTime());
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
