/*
 * Shows WsGetLog entries in the loglist layout with the channel name, a prefixed log time and a
 * multi-line detail text. The detail joins a label chosen from the numeric type with the key
 * state, the authorizing user and the executor.
 */
package com.jp.lock.adapt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.jp.lock.R;
import com.jp.lock.globar.WsGetLog;
import com.jp.lock.utils.MyApplication;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private AbImageLoader mAbImageLoader = null;
	private Context context;
	private List<WsGetLog> mList;
	private MyApplication application;

	public OrderAdapter(Context context, List<WsGetLog> mList) {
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

	@SuppressLint("SetTextI18n") @Override
	public View getView(int index, View convertView, ViewGroup parent) {
		WsGetLog mes;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.loglist, parent, false);
			holder = new ViewHolder();
			holder.textview1 = (TextView) convertView.findViewById(R.id.lock_id);
			holder.textview2 = (TextView) convertView.findViewById(R.id.log_time);
			holder.textview3 = (TextView) convertView
					.findViewById(R.id.log_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			// Needs a non-null list and an in-range index.
			mes = mList.get(index);

			holder.textview1.setText(mes.getChanname());
			holder.textview2.setText("日志时间：" + mes.getTime());
			String types = "";
			// Types 0 to 3 and 10 to 15 have labels; any other value, say 5, leaves types empty,
			// so the prefix is followed directly by the key state.
			switch (mes.getType()){
				case 0:
					types="上线";
					break;
				case 1:
					types="打开";
					break;
				case 2:
					types="关闭";
					break;
				case 3:
					types="巡更";
					break;
				case 10:
					types="平台申请开锁";
					break;
				case 11:
					types="手机申请开锁";
					break;
				case 12:
					types="手机已经开锁";
					break;
				case 13:
					types="手机已经关锁";
					break;
				case 14:
					types="预授权";
					break;
				case 15:
					types="万能授权";
					break;
				default:
					break;
			}
			// Concatenation prints a null key state, user or executor as the text null; the two
			// newlines put authorizer and executor on their own lines.
			holder.textview3.setText("日志类型："+types+mes.getKeystate()+"\n"+"授权人:"+mes.getDealuser()+"\n"+"执行人:"+mes.getExecutor());

		return convertView;
	}

	static class ViewHolder {

		TextView textview1;
		TextView textview2;
		TextView textview3;

	}

}
