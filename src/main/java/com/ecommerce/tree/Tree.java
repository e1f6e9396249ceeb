package com.ecommerce.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered children of a tree root or of a tree node, as the tree beans build and render them.
 */
public class Tree implements TreeInterface {

	/** Type of a TreeNode, which holds children */
	public static final int NODE = 1;

	/** Type of a TreeLeaf */
	public static final int LEAF = 2;

	private String m_strName;

	private List<TreeObject> m_lstChild = new ArrayList<TreeObject>();

	public Tree(String name) {
		m_strName = name;
	}

	public String getName() {
		return m_strName;
	}

	public void addChild(TreeObject treeobject) {
		m_lstChild.add(treeobject);
	}

	public int size() {
		return m_lstChild.size();
	}

	public TreeObject getChild(int i) {
		return m_lstChild.get(i);
	}
}
