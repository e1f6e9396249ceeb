package com.ecommerce.tree;

/**
 * A tree node that can be opened and closed: it has an id, a name, an optional link and children.
 */
public class TreeNode extends TreeObject implements TreeInterface {

	private int m_nId;

	private String m_strName;

	private String m_strLink;

	private Tree m_objChildren;

	public TreeNode(int id, String name, String link) {
		super(Tree.NODE);
		m_nId = id;
		m_strName = name;
		m_strLink = link;
		m_objChildren = new Tree(name);
	}

	public int getId() {
		return m_nId;
	}

	public String getName() {
		return m_strName;
	}

	public String getLink() {
		return m_strLink;
	}

	public void addChild(TreeObject treeobject) {
		m_objChildren.addChild(treeobject);
	}

	public Tree getChildren() {
		return m_objChildren;
	}
}
