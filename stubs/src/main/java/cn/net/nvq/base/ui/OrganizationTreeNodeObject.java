/* Stand-in for the organisation library's OrganizationTreeNodeObject (not available): written from
 * this project's callers. The source of an HtmlTree: which nodes of the organisation it shows. */
package cn.net.nvq.base.ui;

import cn.net.nvq.base.Organization;

import com.business.b2c.util.LongList;
import com.ecommerce.util.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The roots and children of a tree of Organization nodes: the default tree, or the relation tree
 * named by setDownName; children the checker refuses, and disabled ones unless all are shown, are
 * left out.
 */
public class OrganizationTreeNodeObject {

	private String m_strProvider = Configuration.get("base.db.providername", null);
	private LongList m_lstRootIds;
	private NodeChecker m_objChecker;
	private String m_strDownName;
	private boolean m_bIsShowAll;

	public OrganizationTreeNodeObject() {
		this(false);
	}

	/**
	 * @param bIsShowAll whether disabled nodes are shown too
	 */
	public OrganizationTreeNodeObject(boolean bIsShowAll) {
		m_bIsShowAll = bIsShowAll;
	}

	public void setChecker(NodeChecker objChecker) {
		m_objChecker = objChecker;
	}

	public void setDownName(String strDownName) {
		m_strDownName = strDownName;
	}

	public void setIsShowAll(boolean bIsShowAll) {
		m_bIsShowAll = bIsShowAll;
	}

	public void setRootIds(LongList lstRootIds) {
		m_lstRootIds = lstRootIds;
	}

	/**
	 * The roots: those set, else the top of the tree.
	 */
	public List<Organization> getRoots() {
		List<Organization> roots = new ArrayList<Organization>();
		if (m_lstRootIds == null || m_lstRootIds.size() == 0)
			return filter(new Organization(m_strProvider, -1L).getDown(m_strDownName, true), false);
		for (int i = 0; i < m_lstRootIds.size(); i++) {
			Organization org = new Organization(m_strProvider, m_lstRootIds.get(i));
			if (org.getID() >= 0)
				roots.add(org);
		}
		return roots;
	}

	public List<Organization> getDown(Organization objUp) {
		return filter(objUp.getDown(m_strDownName, true), m_objChecker != null);
	}

	private List<Organization> filter(Organization[] down, boolean bCheck) {
		LongList ids = new LongList();
		for (int i = 0; i < down.length; i++) {
			if (m_bIsShowAll || down[i].getStatus() == 1)
				ids.add(down[i].getID());
		}
		if (bCheck)
			ids = m_objChecker.checkDownNode(ids);
		List<Organization> shown = new ArrayList<Organization>();
		for (int i = 0; i < down.length; i++) {
			if (ids.contains(down[i].getID()))
				shown.add(down[i]);
		}
		return shown;
	}

	/**
	 * Whether the node may be picked: the checker decides when there is one.
	 */
	public boolean isCanSubmit(Organization objNode) {
		return m_objChecker == null || m_objChecker.isCanSubmit(String.valueOf(objNode.getID()));
	}
}
