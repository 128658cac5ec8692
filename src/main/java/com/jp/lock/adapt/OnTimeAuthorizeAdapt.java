/*
 * Lists WsGetLog entries in the loglist layout, filling each row with the channel name, the log
 * time and a fixed real-time authorization label. Rows reuse a holder kept in the view's tag, so
 * view lookups run only when a row is first inflated.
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
import com.jp.lock.globar.WsGetLog;
import com.jp.lock.utils.MyApplication;

import java.util.List;

public class OnTimeAuthorizeAdapt extends BaseAdapter {
	private AbImageLoader mAbImageLoader = null;
	private Context context;
	private List<WsGetLog> mList;
	private MyApplication application;

	public OnTimeAuthorizeAdapt(Context context, List<WsGetLog> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the adapter can exist before data is set.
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
		WsGetLog mes;
		ViewHolder holder = null;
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
		
		// An index past the list's end returns the row unchanged, keeping any texts from a
		// recycled view.
		if (index < mList.size()) {
			mes = mList.get(index);

			holder.textview1.setText(mes.getChanname());
			holder.textview2.setText(mes.getTime());
			// The label is constant; nothing in the entry, such as its type, changes it.
			holder.textview3.setText("实时授权");
			
		}

		return convertView;
	}

	static class ViewHolder {

		TextView textview1;
		TextView textview2;
		TextView textview3;

	}

}
