/*
 * Builds a form of checkboxes laid out as the tree of applications, ticking those already granted
 * to a role. populateJdbc loads the role's application ids through RoleApplicationHelper and the
 * application hierarchy from application "0" through ApplicationHelper, then caches the tree per
 * treeName. renderHTML(request) tracks open-node ids in the session the same way as the news tree,
 * but always renders every node's children, so the whole hierarchy is shown. Every checkbox is
 * named appId, and the form posts the checked ones with a hidden roleId to the role update
 * command.
 */
package com.ecommerce.tree;

import com.ecommerce.data.Application;
import com.ecommerce.helper.ApplicationHelper;
import com.ecommerce.helper.RoleApplicationHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**角色功能管理树
 *
 */
public class RoleApplicationTreeBean {
    private static final Logger logger = Logger.getLogger(com.ecommerce.tree.RoleApplicationTreeBean.class);
    /**
     * Cache of built trees by treeName, reused until reload is set.
     */
    private Hashtable m_mapTrees;//tree map
    private int m_nNodeID;//node id
    private Hashtable m_mapOpenNodes;//open node map
    private String treeName;//tree name
    private String roleId;//role id
    /**
     * Application ids granted to roleId; a checkbox is ticked when its id is in this list. It is
     * refreshed only when the tree is rebuilt, so it reflects the roleId that was set at the last
     * rebuild.
     */
    private List m_lstRoleAppID;//roleid apps
    private String treePage;//page url
    private String leafPage;//page url
    private String leafTarget;//target
    private String treeStyle;//style class
    private int open;
    private String oldopen;
    private boolean reload;

    public RoleApplicationTreeBean() {
        m_mapTrees = new Hashtable();
        m_nNodeID = 1;
        m_mapOpenNodes = new Hashtable();
        treeName = "";
        roleId = "";
        m_lstRoleAppID = null;
        treePage = "";
        leafPage = "";
        leafTarget = "";
        treeStyle = "";
        open = 0;
        oldopen = "";
        reload = false;
    }

    private TreeObject _addLeaf(Application application) {
        // The leaf keeps the application id as its link, and renderLeafHTML uses that as the
        // checkbox value.
        TreeObject leaf = new TreeLeaf(application.getAppName(), application.getAppId());
        return leaf;
    }

    /**
     * Nodes take ids in preorder and keep the primary key as their link, which renderNodeHTML uses
     * as the checkbox value, with "0" marking the root. Children come from
     * ApplicationHelper.getChildren, and an ECException at any level aborts the build.
     */
    private TreeObject _addNode(Application application) throws ECException {
        String id = application.getPrimaryKey();
        TreeNode node =  new TreeNode(m_nNodeID++, application.getAppName(), id);
        ApplicationHelper helper = new ApplicationHelper();
        List children = helper.getChildren(id);
        for(Iterator it = children.iterator();it.hasNext();) {
            Application thapp = (Application)it.next();
            if(thapp.isLastLevel()) {
                TreeObject tl = _addLeaf(thapp);
                node.addChild(tl);
            } else {
                TreeObject tn = _addNode(thapp);
                node.addChild(tn);
            }
        }
        return node;
    }

    /**
     * Returns a script that jumps to the anchor named A and then scrolls 20 pixels up.
     */
    public String adjustScrollPosition() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>");
        return buffer.toString();
    }

    /** Get the leafPage */
    public String getLeafPage() {
        return leafPage;
    }

    /** Get the leafTarget */
    public String getLeafTarget() {
        return leafTarget;
    }

    /** Get the oldopen */
    public String getOldopen() {
        return oldopen;
    }

    /** Get the open */
    public int getOpen() {
        return open;
    }

    /** Get the reload */
    public boolean getReload() {
        return reload;
    }

    /** Get the roleId */
    public String getRoleId() {
        return roleId;
    }

    /** Get the treeName */
    public String getTreeName() {
        return treeName;
    }

    /** Get the treePage */
    public String getTreePage() {
        return treePage;
    }

    /** Get the treeStyle */
    public String getTreeStyle() {
        return treeStyle;
    }

    /**
     * Synchronized per bean. A null or empty treeName becomes "default". A cached tree is kept,
     * and the role list is not reloaded, unless reload is set.
     */
    public synchronized boolean populateJdbc() {
        boolean bProblem = false;
        if(treeName == null || treeName.length() == 0)
            treeName = "default";
        Tree tree = (Tree)m_mapTrees.get(treeName);
        if(tree != null && !reload)
            return true;
        tree = new Tree("root");
        m_nNodeID = 1;
        try {
            RoleApplicationHelper rah = new RoleApplicationHelper();
            // The role's ids are loaded before the tree, so a failure here skips building
            // altogether.
            m_lstRoleAppID = rah.getAppIdsOfRole(roleId);
            ApplicationHelper helper = new ApplicationHelper();
            Application m_Application = (Application) helper.get("0");
            tree.addChild(_addNode((Application)m_Application));
        } catch(Exception e) {
            // On any exception the cache is left as it was and the method returns false.
            logger.fatal("添加下级节点异常。", e);
            bProblem=true;
        }
        if(!bProblem)
            m_mapTrees.put(treeName, tree);
        return !bProblem;
    }

    /**
     * Without a request the session is neither read nor written.
     */
    public final String renderHTML() throws Exception {
        return renderHTML(((HttpServletRequest) (null)));
    }

    /**
     * This renderer makes no open check: every node row is followed by a nested table of its
     * children, so the full hierarchy is always rendered.
     */
    private final String renderHTML(Tree tree) throws Exception {
        StringBuffer html = new StringBuffer();
        html.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");
        if(treeStyle != null && treeStyle.length() > 0)
            html.append(" class=\"").append(escapeHtml(treeStyle)).append("\"");
        html.append(">\n");
        for(int i = 0; i < tree.size(); i++) {
            TreeObject child = tree.getChild(i);
            if(child.getType() == Tree.NODE) {
                TreeNode node = (TreeNode) child;
                html.append(renderNodeHTML(node));
                html.append("<tr><td>&nbsp;</td><td>").append(renderHTML(node.getChildren())).append("</td></tr>");
            } else {
                html.append(renderLeafHTML((TreeLeaf)child));
            }
        }
        html.append("\n</TABLE>");
        return html.toString();
    }

    public final String renderHTML(HttpServletRequest request) throws Exception {
        if(!populateJdbc())
            return "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>";
        // The session key is treeName plus ".oldopen"; a non-empty stored value replaces oldopen,
        // and getSession(false) never creates a session.
        if(request != null) {
            HttpSession session = request.getSession(false);
            String oldopenFromSession = null;
            if(session != null)
                oldopenFromSession = (String)session.getAttribute(new StringBuffer(String.valueOf(treeName)).append(".oldopen").toString());
            if(oldopenFromSession != null && oldopenFromSession.length() > 0)
                oldopen = oldopenFromSession;
        }
        // Non-integer tokens are skipped with a console warning.
        StringTokenizer st = new StringTokenizer(oldopen, ":");
        do {
            if(!st.hasMoreElements())
                break;
            try {
                String head = st.nextToken();
                m_mapOpenNodes.put(Integer.valueOf(head), head);
            } catch(NumberFormatException nfe) {
               System.out.println("Warning: TreeBean was passed dodgy parameters!");
            }
        } while(true);
        // A positive open adds that id and a negative one removes its absolute value; for example,
        // open -5 turns {3,5} into {3}.
        if(open >= 0)
            m_mapOpenNodes.put(new Integer(open), String.valueOf(open));
        else
            m_mapOpenNodes.remove(new Integer(-open));
        StringBuffer sb = new StringBuffer();
        Enumeration elements = m_mapOpenNodes.elements();
        do {
            if(!elements.hasMoreElements())
                break;
            sb.append(elements.nextElement()).append(":");
        } while(true);
        // The merged set is written back as ids followed by colons, in Hashtable order.
        oldopen = sb.toString();
        if(request != null) {
            HttpSession session = request.getSession(false);
            if(session != null)
                session.setAttribute(new StringBuffer(String.valueOf(treeName)).append(".oldopen").toString(), oldopen);
        }
        sb = new StringBuffer();
        // The form posts to the role-application update command; only ticked appId boxes are
        // submitted, together with the hidden roleId.
        sb.append(new StringBuffer("\n<Form method=\"post\" action=\"/").append(Configuration.get("system.app.map.name")).append("/command/ecAdminRMUpdateRoleAppsMethod0\" name=\"menu\">").toString());
        sb.append(renderHTML((Tree)m_mapTrees.get(treeName)));
        sb.append("\n<table border=\"0\"><tr><td>\n");
        sb.append(new StringBuffer("<input type=\"hidden\" name=\"roleId\" value=\"").append(escapeHtml(roleId)).append("\" >\n").toString());
        sb.append("</td></tr></table>");
        sb.append("\n</Form>\n");
        return sb.toString();
    }

    /**
     * Ticks the box when the role list contains the id; for example, a list of "12" and "15" with
     * leaf id "15" gives checked. contains compares with equals, so the new String copy matches by
     * content.
     */
    private final String renderLeafHTML(TreeLeaf leaf) throws Exception {
        String sAppID = leaf.getLink();
        StringBuffer sb = new StringBuffer();
        sb.append("<tr><td>");
        sb.append(new StringBuffer("<input type=\"checkbox\" name=\"appId\" value=\"").append(sAppID).append("\" ").append(m_lstRoleAppID.contains(new String(sAppID)) ? "checked" : "").append(">").toString());
        sb.append("</td><td>");
        sb.append(leaf.getName());
        sb.append("</td></tr>");
        return sb.toString();
    }

    /**
     * A node whose link, its primary key, equals "0" gets a slash instead of a checkbox; every
     * other node gets a checkbox ticked the same way as a leaf.
     */
    private final String renderNodeHTML(TreeNode node) throws Exception {
        String sAppID = node.getLink();
        StringBuffer sb = new StringBuffer();
        sb.append("<tr><td>");
        if(sAppID.equals("0"))
            sb.append("/");
        else
            sb.append(new StringBuffer("<input type=\"checkbox\" name=\"appId\" value=\"").append(sAppID).append("\" ").append(m_lstRoleAppID.contains(new String(sAppID)) ? "checked" : "").append(">").toString());
        sb.append("</td><td>");
        sb.append(node.getName());
        sb.append("</td></tr>");
        return sb.toString();
    }

    /**
     * Replaces the five HTML special characters with entities; a null input returns null.
     */
    private static String escapeHtml(String s) {
        if(s == null)
            return null;
        StringBuffer out = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Set the leafPage
     * @param leafPage The leafPage to set */
    public void setLeafPage(String leafPage) {
        this.leafPage = leafPage;
    }

    /** Set the leafTarget
     * @param leafTarget The leafTarget to set */
    public void setLeafTarget(String leafTarget) {
        this.leafTarget = leafTarget;
    }

    /** Set the oldopen
     * @param oldopen The oldopen to set */
    public void setOldopen(String oldopen) {
        this.oldopen = oldopen;
    }

    /** Set the reload
     * @param reload The reload to set */
    public void setReload(boolean reload) {
        this.reload = reload;
    }

    /** Set the roleId
     * @param roleId The roleId to set */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /** Set the treeName
     * @param treeName The treeName to set */
    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    /** Set the treePage
     * @param treePage The treePage to set */
    public void setTreePage(String treePage) {
        this.treePage = treePage;
    }

    /** Set the treeStyle
     * @param treeStyle The treeStyle to set */
    public void setTreeStyle(String treeStyle) {
        this.treeStyle = treeStyle;
    }

}
