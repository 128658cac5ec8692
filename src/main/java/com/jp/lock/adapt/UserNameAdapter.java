/*
 * Adapts a list of account maps for a ListView, showing each map's "UserName" value in a one-line
 * row; the adapter keeps the list by reference, so changes to it show after notifyDataSetChanged.
 */
package com.jp.lock.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Lists saved accounts: each row shows the map's "UserName".
 */
public class UserNameAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;

	public UserNameAdapter(Context context, List<Map<String, Object>> data) {
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole map, not just the name.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, so both new and recycled rows are used
		// directly as that TextView below; a missing "UserName" shows as empty text.
		if (convertView == null) {
			convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) data.get(position).get("UserName"));
		return convertView;
	}
}
