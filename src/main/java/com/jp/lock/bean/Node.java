/*
 * Node of the tree built by TreeListViewAdapter, holding its id, parent id, label and channel,
 * links to its parent and children, and an expanded flag. Depth and leaf status are worked out
 * from the links each time they are asked for.
 */
package com.jp.lock.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点: id, pId, name, chan 取自 bean 的注解字段.
 */
public class Node {
	private int id;
	// 上级节点的 id
	private int pId;
	private String name;
	private String chan;
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, String chan) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.chan = chan;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getChan() {
		return chan;
	}

	// 在树中的深度, 根为 0
	public int getDepth() {
		// Walks up the parent links: a child of a child of a root returns 2.
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		// Returns the live list; TreeListViewAdapter adds children to it directly.
		return children;
	}

	public boolean isLeaf() {
		// Depends only on children, so an expanded flag on a leaf has no effect on display.
		return children.isEmpty();
	}
}
