/*
 * Adapts a list of maps to rows of the log_list layout, copying each map's num and choice strings
 * into two text views. Rows are reused through a Controls holder kept in the view's tag, so
 * lookups run only on first inflation.
 */
package com.jp.lock.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jp.lock.R;

import java.util.List;
import java.util.Map;

public class LogAdspter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;
	private Context context;

	public LogAdspter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// The data list must be non-null from construction on, since its size is read directly.
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertview, ViewGroup parent) {
		Controls control=null;
		if (convertview ==null) {
			 control=new Controls();
			 convertview =layoutInflater.inflate(R.layout.log_list, null);
			
			 control.num=(TextView) convertview.findViewById(R.id.tv_num);

			 control.choice=(TextView) convertview.findViewById(R.id.tv_choice);
			 convertview.setTag(control);
		} else {
			control=(Controls) convertview.getTag();
		}
		
		// Both entries must be Strings or null; any other value type in the map throws
		// ClassCastException on these casts.
		control.num.setText((String)data.get(position).get("num"));
		control.choice.setText((String)data.get(position).get("choice"));
	return convertview;
	}
	
	/**
	 * Holds the two text views found once per inflated row.
	 */
	public final class Controls{
		public TextView num;
		public TextView choice;
	}

}
