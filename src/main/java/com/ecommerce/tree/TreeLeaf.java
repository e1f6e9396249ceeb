package com.ecommerce.tree;

/**
 * A tree leaf: a name and its link.
 */
public class TreeLeaf extends TreeObject {

	private String m_strName;

	private String m_strLink;

	public TreeLeaf(String name, String link) {
		super(Tree.LEAF);
		m_strName = name;
		m_strLink = link;
	}

	public String getName() {
		return m_strName;
	}

	public String getLink() {
		return m_strLink;
	}
}
