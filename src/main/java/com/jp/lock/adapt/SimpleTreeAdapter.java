/*
 * Draws each visible tree node as one row from tree_item and reuses recycled rows through a
 * ViewHolder; the parent adapter builds the tree, handles expanding and keeps the visible list.
 */
package com.jp.lock.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.lock.R;
import com.jp.lock.bean.Node;
import com.jp.lock.bean.TreeListViewAdapter;

import java.util.List;

/**
 * 锁树的行: 区域前显示 +(收起) / -(展开), 按层级缩进.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mVisibleNodes.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tree_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (TextView) convertView.findViewById(R.id.id_treenode_icon);
			holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Leaves show an empty marker; other nodes show minus when expanded and plus when
		// collapsed.
		if (node.isLeaf()) {
			holder.icon.setText("");
		} else {
			holder.icon.setText(node.isExpand() ? "-" : "+");
		}
		holder.label.setText(node.getName());
		// 每层缩进 16dp
		int indent = (int) (16 * mContext.getResources().getDisplayMetrics().density) * (node.getDepth() + 1);
		// The indent is 16dp rounded to pixels, times depth + 1, so roots get one step. At density
		// 1.5 that is 24 px per step, or 48 px at depth 1. Only the left padding changes, and it
		// is set on every bind, so recycled rows lose their old indent.
		convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		return convertView;
	}

	static class ViewHolder {
		TextView icon;
		TextView label;
	}
}
