/*
 * Builds the event category hierarchy as a tree of TreeNode and TreeLeaf objects and renders it as
 * nested HTML tables inside a POST form, with expand and collapse links. populateJdbc builds the
 * tree from the category fetched with key "0", recursing through EventCategoryHelper.getChildren.
 * It caches the result under treeName unless reload is set. renderHTML(HttpServletRequest)
 * combines the open list from the session or oldopen with the toggle in open, saves the result,
 * then walks the cached tree. Display settings come through setters that must run before
 * rendering.
 */
package com.ecommerce.tree;

import com.ecommerce.data.EventCategory;
import com.ecommerce.helper.EventCategoryHelper;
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

public class EventCategoryTreeBean {
    private static final Logger logger = Logger.getLogger(EventCategoryTreeBean.class);
    /**
     * Keyed by tree name and filled by populateJdbc. The renderer reads the entry for the current
     * treeName.
     */
    private Hashtable trees = new Hashtable(); // tree cache.
    /**
     * Counter for node ids, restarted at 1 on each build and consumed in depth-first pre-order, so
     * the root is node 1. Leaves take no id.
     */
    private int nodeId = 1;
    /**
     * Integer id of each expanded node mapped to the same id as text. The values are joined to
     * rebuild oldopen, and entries persist between renders of this instance.
     */
    private Hashtable openNodes = new Hashtable(); // table of Integers
    private String treeName = "";

    private String treePage = ""; // action or page to submit for open/close

                                        // events.
    private String leafPage = "";

    private String leafTarget = "";

    private String openImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/fldo.gif").toString();
    private String closedImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/fldc.gif").toString();
    private String leafImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/rgn.gif").toString();
    private String treeStyle = "";
    /**
     * Toggle request: a value of zero or more opens that node, a negative value closes the node
     * with its absolute value, e.g. -7 closes node 7.
     */
    private int open = 0;
    private int absopen; // positive value of "open"
    /**
     * Open node ids joined by colons, e.g. "2:5:".
     */
    private String oldopen = "";
    private boolean reload = false;

    private TreeObject _addLeaf(EventCategory category) {
        TreeLeaf leaf;

        // Leaf link with the category key, e.g. key 9 gives javascript:doSubmit('9').
        leaf = new TreeLeaf(category.getCategoryName(), new StringBuffer("javascript:doSubmit('").append(category.getPrimaryKey()).append("')").toString());

        return leaf;
    }

    /**
     * Every child becomes a leaf when isLastLevel is true and a subtree otherwise; no child is
     * skipped. Exceptions from the helper reach populateJdbc, which then stores nothing.
     */
    private TreeObject _addNode(EventCategory category) throws ECException {
        // generate a new node. call this with root node, if all the branch's
        // nodes are required.

        String categoryId = category.getPrimaryKey();

        // The post-increment assigns this node's id before its children are built, so descendants
        // always get larger ids.
        TreeNode node = new TreeNode(nodeId++, category.getCategoryName(), new StringBuffer("javascript:doSubmit('").append(categoryId).append("')").toString());

        List ct = (List) new EventCategoryHelper().getChildren(categoryId);

        for (Iterator cti = ct.iterator(); cti.hasNext();) {
            EventCategory child = (EventCategory) cti.next();
            if(child.isLastLevel()){
            	node.addChild(_addLeaf(child));
            }else{
            	node.addChild(_addNode(child));
            }
            
        }
        return node;
    }

    /**
     * Moves to anchor A, placed by renderNodeHTML on the node equal to absopen, then scrolls back
     * 20 pixels to leave room above that row.
     */
    public String adjustScrollPosition() {
       return "<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>" ;

    }

    public String getLeafPage() {
        return leafPage;
    }

    public String getLeafTarget() {
        return leafTarget;
    }

    public String getOldopen() {
        return oldopen;
    }

    public int getOpen() {
        return open;
    }

    // getters & setters for the odd piece of info we need.

    public boolean getReload() {
        return reload;
    }

    public String getTreeName() {
        return treeName;
    }

    public String getTreePage() {
        return treePage;
    }

    public String getTreeStyle() {
        return treeStyle;
    }

    /**
     * Membership in openNodes means expanded, which makes renderHTML(Tree) emit the children.
     */
    private boolean isVisible(TreeNode node) {
        if (openNodes.containsKey(new Integer(node.getId())))
            return true;

        return false;
    }

    /**
     * Encodes &, <, >, " and ' as entities and leaves all else unchanged, e.g. Tom & Jerry becomes
     * Tom &amp; Jerry. Null is returned as null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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

    /**
     * Synchronized so two builds on this instance cannot interleave on nodeId. An empty or null
     * treeName falls back to "default", and an existing cache entry is reused unless reload is
     * true.
     */
    public synchronized boolean populateJdbc() {
        boolean error = false;

        // check treeName
        if (treeName == null || treeName.length() == 0)
            treeName = "default";

        if (trees.get(treeName) != null && !reload)
            return true;

        Tree tree = new Tree("root");

        // Restarting the counter gives the same numbering on every rebuild.
        nodeId = 1;
        try {
            // The root is always the category with key "0"; the Tree holds that single node.
            tree.addChild(_addNode(new EventCategoryHelper().get("0")));
        } catch (Exception e) {
            logger.fatal("添加下级节点异常。",e);
            error = true;
        }

        // Stored only when building did not throw. After a failure this call reports false and the
        // next call builds the tree again.
        if (!error)
            trees.put(treeName, tree);
        return !error;
    }

    /**
     * No request means no session access, so only the oldopen and open fields decide which nodes
     * are expanded.
     */
    public final String renderHTML() {
        return renderHTML((HttpServletRequest) null);
    }

    /**
     * Recursion builds one table per level. An expanded node adds a row whose right cell contains
     * its children's table, which indents them; leaves add one row each.
     */
    private final String renderHTML(Tree tree) {
        StringBuffer result = new StringBuffer();

        result.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");
        if (treeStyle != null && treeStyle.length() > 0)
            result.append(" class=\"").append(escapeHtml(treeStyle)).append("\"");
        result.append(">\n");

        for (int i = 0; i < tree.size(); i++) {
            TreeObject obj = tree.getChild(i);

            if (obj.getType() == Tree.NODE) {
                TreeNode node = (TreeNode) obj;
                result.append(renderNodeHTML(node));

                if (isVisible(node)) {
                    // indent.
                    result.append("<tr><td>&nbsp;</td><td>").append(renderHTML(node.getChildren())).append("</td></tr>");
                }
            } else {

                result.append(renderLeafHTML((TreeLeaf) obj));

            }
        }

        result.append("\n</TABLE>");

        return result.toString();
    }

    /**
     * Order matters: the tree is built or fetched, the open list is loaded, the toggle is applied,
     * the list is saved, and then the HTML is produced. If the build fails, only an error
     * paragraph is returned.
     */
    public final String renderHTML(HttpServletRequest req) {
        if (populateJdbc() == false)
            return "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>";

        //
        // Fill out our open nodes table.
        //
        String tmp = null;

        // Bit messy, but oh well.
        if (req != null) {
            // No session is created here. When none exists, the current oldopen field is used.
            HttpSession s = req.getSession(false);
            // Stored per tree name, e.g. "default.oldopen". An empty stored string leaves oldopen
            // unchanged.
            tmp = (s != null) ? (String) s.getAttribute(treeName + ".oldopen") : null;
            if (tmp != null && tmp.length() > 0)
                oldopen = tmp;
        }

        // fill in our openNodes hashtable.
        StringTokenizer tk = new StringTokenizer(oldopen, ":");
        // Tokens that do not parse as integers are skipped with a warning, and duplicates merge
        // into one key, e.g. "2:2:y" opens only node 2.
        while (tk.hasMoreElements()) {
            try {
                String ids = tk.nextToken();
                openNodes.put(Integer.valueOf(ids), ids);
            } catch (NumberFormatException nfe) {
                System.out.println("Warning: TreeBean was passed dodgy parameters!");
            }
        }

        // open a node
        if (open >= 0)
            openNodes.put(new Integer(open), String.valueOf(open));
        // close a node
        else
            openNodes.remove(new Integer(-open));

        // build oldopen string. Have to do this because if a dodgy value was
        // set for the oldopen from a request parameter, we don't want
        // to perpetuate this dodginess :)

        StringBuffer buff = new StringBuffer();
        // Joins the table values with a trailing colon each, in Hashtable enumeration order. No
        // open nodes gives "".
        Enumeration e = openNodes.elements();

        while (e.hasMoreElements())
            buff.append(e.nextElement()).append(":");

        oldopen = buff.toString();

        // store the new oldopen in the session.
        if (req != null) {
            HttpSession s = req.getSession(false);
            if (s != null)
                s.setAttribute(treeName + ".oldopen", oldopen);
        }

        // finally, get the food from the tree and render the tree!
        StringBuffer result = new StringBuffer();
        // Posts to the category-details command under the configured application name, with the
        // response shown in leafTarget.
        result.append(new StringBuffer("\n<Form method=\"post\" action=\"/").append(Configuration.get("system.app.map.name")).append("/command/ecAdminECMShowCategoryDetails\" name=\"menu\" target=\"").append(escapeHtml(leafTarget)).append("\">").toString());
        result.append(renderHTML((Tree) trees.get(treeName)));
        result.append("\n<table border=\"0\"><tr><td>\n");

        // The categoryId field is written empty next to the open list.
        result.append("<input type=\"hidden\" name=\"categoryId\" value=\"\" >\n");
        // Carries the updated open list with the form.
        result.append(new StringBuffer("<input type=\"hidden\" name=\"myOldOpen\" value=\"").append(oldopen).append("\" >\n").toString());
       
        result.append("</td></tr></table>");

        result.append("\n</Form>\n");

        return result.toString();
    }

    /**
     * The link target is the escaped leafPage, if any, prefixed to the leaf's javascript link, and
     * the shown name is escaped.
     */
    private final String renderLeafHTML(TreeLeaf leaf) {
        StringBuffer result = new StringBuffer();

        result.append("<tr><td>");
        result.append("<img src='").append(leafImage).append("' border='0'>");
        result.append("</td><td class=tree-item>");
        result.append("<a href=\"");

        if (leafPage != null && leafPage.length() > 0)
            result.append(escapeHtml(leafPage));

        result.append(leaf.getLink()).append("\" ");
        result.append(">").append(escapeHtml(leaf.getName())).append("</a></td></tr>");

        return result.toString();

    }

    /**
     * The image link reloads treePage with the current oldopen and a toggle id: negative for an
     * expanded node so the click closes it, positive otherwise, e.g. collapsed node 4 gives
     * open=4.
     */
    private final String renderNodeHTML(TreeNode node) {
        StringBuffer result = new StringBuffer();

        boolean visible = isVisible(node);
        String link = null;

        result.append("<tr><td><a ");

        // Gives the just-toggled node the anchor that adjustScrollPosition scrolls to.
        if (absopen == node.getId())
            result.append("name='A' ");

        result.append("href='").append(escapeHtml(treePage)).append("?");
        result.append("oldopen=").append(oldopen).append("&open=").append((visible ? -node.getId() : node.getId())).append("' target=\"_self\">");

        if (visible) {
            result.append("<img src='").append(openImage).append("' border='0'>");
        } else {
            result.append("<img src='").append(closedImage).append("' border='0'>");
        }

        result.append("</a>");

        result.append("</td><td class=tree-item>");
        // When the node has a link, its name becomes an anchor whose double-click performs the
        // same toggle as the image. Otherwise the plain escaped name is shown.
        if ((link = node.getLink()) != null) {
            result.append("<a href=\"");

            if (leafPage != null && leafPage.length() > 0)
                result.append(escapeHtml(leafPage));

            result.append(link).append("\" ");
            result.append(" ondblclick='window.location=\"").append(escapeHtml(treePage)).append("?").append("oldopen=").append(oldopen).append("&open=").append((visible ? -node.getId() : node.getId())).append("\";'");
            result.append(">").append(escapeHtml(node.getName())).append("</a>");
        } else {
            result.append(escapeHtml(node.getName()));
        }

        result.append("</td></tr>");

        return result.toString();

    }

    public void setClosedImage(String closedImage) {
        this.closedImage = closedImage;
    }

    public void setLeafImage(String leafImage) {
        this.leafImage = leafImage;
    }

    public void setLeafPage(String leafPage) {
        this.leafPage = leafPage;
    }

    public void setLeafTarget(String leafTarget) {
        this.leafTarget = leafTarget;
    }

    public void setOldopen(String oldopen) {
        this.oldopen = oldopen;
    }

    /**
     * Keeps the magnitude for the anchor check, e.g. setOpen(-2) gives absopen 2.
     */
    public void setOpen(int open) {
        this.open = open;
        absopen = (open < 0) ? -open : open;
    }

    public void setOpenImage(String openImage) {
        this.openImage = openImage;
    }

    /**
     * True forces populateJdbc to rebuild on every call instead of reusing the cached tree.
     */
    public void setReload(boolean reload) {
        this.reload = reload;
    }

    /**
     * A new name selects a different cache entry and session key; an unseen name is built on the
     * next render.
     */
    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    public void setTreePage(String treePage) {
        this.treePage = treePage;
    }

    public void setTreeStyle(String treeStyle) {
        this.treeStyle = treeStyle;
    }
}
