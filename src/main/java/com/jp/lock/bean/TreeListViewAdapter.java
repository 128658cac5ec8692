/*
 * Turns a list of beans into a tree and gives a ListView only the visible rows. The constructor
 * reads each bean into a Node by reflection, links each node under the one whose id equals its
 * pId, expands nodes above defaultExpandLevel, fills mVisibleNodes and installs an item click
 * listener on the list. Clicking a node with children flips its expanded flag and rebuilds the
 * visible rows in depth-first order. Subclasses draw rows from mVisibleNodes in getView.
 */
package com.jp.lock.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表: 由带 TreeNode* 注解的 bean 建节点, 显示根节点和已展开节点的子节点.
 * 点击有子节点的行展开/收起, 然后通知 OnTreeNodeClickListener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	// 当前显示的节点, 下标即行号
	protected List<Node> mVisibleNodes = new ArrayList<Node>();
	/**
	 * Nodes with no parent found, kept in input order; the visible list is rebuilt from these.
	 */
	private List<Node> mRootNodes = new ArrayList<Node>();
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * Installs its own item click listener on tree, replacing any earlier one; the caller must
	 * still set this adapter on the list.
	 */
	public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		List<Node> nodes = new ArrayList<Node>();
		for (T data : datas) {
			nodes.add(toNode(data));
		}
		// 挂到 id 等于自己 pId 的节点下; 找不到上级的是根
		for (Node node : nodes) {
			// Quadratic search; when ids repeat, the first matching node in input order becomes
			// the parent.
			for (Node p : nodes) {
				if (p.getId() == node.getpId()) {
					node.setParent(p);
					p.getChildren().add(node);
					break;
				}
			}
			if (node.getParent() == null) {
				mRootNodes.add(node);
			}
		}
		// Runs after all links are set, because depth follows the parent links. Example: level 1
		// expands only roots, and 0 leaves everything collapsed.
		for (Node node : nodes) {
			if (node.getDepth() < defaultExpandLevel) {
				node.setExpand(true);
			}
		}
		refreshVisibleNodes();

		tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggling changes only the rows after this one, so position still points at the
				// same node when the listener is told.
				Node node = mVisibleNodes.get(position);
				if (!node.isLeaf()) {
					node.setExpand(!node.isExpand());
					refreshVisibleNodes();
					notifyDataSetChanged();
				}
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	// 按注解读出 bean 的 id, pid, 名字和通道
	private Node toNode(T data) throws IllegalAccessException {
		int id = 0;
		int pId = 0;
		String name = null;
		String chan = null;
		// Reads only fields declared on the bean's own class, not inherited ones. A missing
		// annotation leaves id or pId at 0 and name or chan null, and a field carrying several of
		// these annotations counts only for the first one checked.
		for (Field field : data.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			if (field.isAnnotationPresent(TreeNodeId.class)) {
				id = field.getInt(data);
			} else if (field.isAnnotationPresent(TreeNodePid.class)) {
				pId = field.getInt(data);
			} else if (field.isAnnotationPresent(TreeNodeLabel.class)) {
				name = (String) field.get(data);
			} else if (field.isAnnotationPresent(TreeNodeChan.class)) {
				chan = (String) field.get(data);
			}
		}
		return new Node(id, pId, name, chan);
	}

	// 根节点依次显示, 展开的节点后面跟着它的子节点
	private void refreshVisibleNodes() {
		mVisibleNodes.clear();
		for (Node root : mRootNodes) {
			addVisible(root);
		}
	}

	/**
	 * Preorder: a node, then, if it is expanded, each child's subtree in list order; a collapsed
	 * node hides all its descendants whatever their own flags.
	 */
	private void addVisible(Node node) {
		mVisibleNodes.add(node);
		if (node.isExpand()) {
			for (Node child : node.getChildren()) {
				addVisible(child);
			}
		}
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
