/*
 * Feeds WsGetAuthorizeMes records to a list view, one row per record, and reuses inflated rows
 * through a holder kept in the view's tag. Each row shows the channel name. A record with a start
 * time also shows that time, its memo and the second icon. Any other record shows its handled
 * time, a verdict text derived from openre, and hides the second icon.
 */
package com.jp.lock.adapt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.jp.lock.R;
import com.jp.lock.globar.WsGetAuthorizeMes;
import com.jp.lock.utils.MyApplication;

import java.util.List;

public class AuthorizeAdapter extends BaseAdapter {
	private AbImageLoader mAbImageLoader = null;
	private Context context;
	private List<WsGetAuthorizeMes> mList;
	private MyApplication application;
	public List<WsGetAuthorizeMes> getmList() {
		return mList;
	}

	public void setmList(List<WsGetAuthorizeMes> mList) {
		this.mList = mList;
	}

	public AuthorizeAdapter(Context context,List<WsGetAuthorizeMes> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data is set.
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
	@SuppressLint("ResourceAsColor") @Override
	public View getView(int index, View convertView, ViewGroup parent) {
		WsGetAuthorizeMes mes;
		ViewHolder holder = null;
		// Inflating against the parent with attachToRoot false keeps the layout's parameters; the
		// view lookups run once here, and later calls reuse the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_authorize, parent, false);
			holder = new ViewHolder();
			holder.textview1 = (TextView) convertView.findViewById(R.id.authorize_lock);
			holder.textview2 = (TextView) convertView.findViewById(R.id.authorize_time);
			holder.textview3 = (TextView) convertView.findViewById(R.id.authorize_mes);
			holder.im1 = (ImageView) convertView.findViewById(R.id.im1);
			holder.im2 = (ImageView) convertView.findViewById(R.id.im2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An index past the list's end returns the row unchanged, still showing whatever a
		// recycled view last held.
		if (index < mList.size()) {
			mes = mList.get(index);

			holder.textview1.setText(mes.getChanname());
			// A non-null, non-empty start time selects the start-time form; null or an empty
			// string falls to the handled-time branch.
			if(mes.getStarttime()!=null&&!mes.getStarttime().equals("")){
				holder.textview2.setText(mes.getStarttime());
				holder.textview3.setText(mes.getMemo());
				holder.im2.setVisibility(View.VISIBLE);
			}else{
				holder.textview2.setText(mes.getTimedeal());
				holder.im2.setVisibility(View.INVISIBLE);
				// Type 14 and other types map openre the same way: 1 or 3 shows 同意, 0 or 2 shows
				// 拒绝. Any other value leaves it empty.
				holder.textview3.setText("");
				if(mes.getType() == 14){	
					if(mes.getOpenre()==3||mes.getOpenre()==1){
						holder.textview3.setText("同意");
					}else if(mes.getOpenre()==2||mes.getOpenre()==0){
						holder.textview3.setText("拒绝");
					}
				}else{
					if(mes.getOpenre()==3||mes.getOpenre()==1){
						holder.textview3.setText("同意");
					}else if(mes.getOpenre()==2||mes.getOpenre()==0){
						holder.textview3.setText("拒绝");
					}
				}
				
			}
		}

		return convertView;
	}

	static class ViewHolder {

		TextView textview1;
		TextView textview2;
		TextView textview3;
		ImageView im1;
		ImageView im2;

	}

}
