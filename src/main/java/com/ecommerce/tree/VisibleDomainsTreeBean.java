/*
 * Builds a tree of visible domains under one root user id through UserHelper, caches it per tree
 * name and renders it as nested HTML tables with expand and collapse links inside a form.
 * renderHTML(HttpServletRequest) first calls populateJdbc, then merges the colon-separated oldopen
 * list from the session or setOldopen with the signed clicked id in open into openNodes, saves the
 * result back to the session and walks the cached tree. Ids from the nodeId counter connect
 * openNodes, the toggle links and the scroll anchor chosen by absopen. Fields are read directly,
 * so setters must run before the first render of a tree name.
 */
package com.ecommerce.tree;

import com.ecommerce.data.User;
import com.ecommerce.helper.UserHelper;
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

/**
 * 用户可见域树显示bean
 */
public class VisibleDomainsTreeBean {

    private static final Logger logger = Logger.getLogger(VisibleDomainsTreeBean.class);

    /* ====================================================================
        属性定义开始
       ================================================================= */

    private String deptId = "0";

    // 保存各个树的 Tree 对象
    private Hashtable trees = new Hashtable();

    // 用于树中各个节点的唯一 ID
    private int nodeId = 1;

    // 当前打开的节点
    private Hashtable openNodes = new Hashtable();
    //树名称
    private String treeName = "";
    //树入口页面
    private String treePage = "";
    //叶子节点
    private String leafPage = "";
    //树显示结果对应的窗口目标
    private String leafTarget = "";
    //是否打开的树节点图标
    private String openImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/fldo.gif").toString();
    //是否关闭的树节点图标
    private String closedImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/fldc.gif").toString();
    //叶子节点图标
    private String leafImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/rgn.gif").toString();

    //树风格
    private String treeStyle = "";
    // 当前单击的 ID
    private int open = 0;
    // 当前单击 ID 的绝对值，用于定位锚点
    private int absopen;
    // 此前打开的节点列表
    private String oldopen = "";
    // 是否允许重置Tree
    private boolean reload = false;

    // 从数据库构造 Tree
    private TreeObject _addNode(User dept) throws ECException {

        // Ids are taken from nodeId before the children are visited, so numbering is pre-order
        // starting at 1, and leaves consume none.
        String deptId = dept.getPrimaryKey();
        // doSubmit receives two single-quoted arguments, the primary key and the user name, each
        // escaped for JavaScript on its own; the name O'Neil becomes O\'Neil here and O\&#39;Neil
        // once the href is HTML-escaped at render time.
        TreeNode node = new TreeNode(nodeId++, dept.getUserName(),
                "javascript:doSubmit('" + escapeJs(String.valueOf(deptId)) + "', '" + escapeJs(dept.getUserName()) + "')");

        UserHelper deptHelper = new UserHelper();

        // getVisibleChildDepts supplies the children, so each node holds only what that lookup
        // returns for its key.
        List children = deptHelper.getVisibleChildDepts(deptId);
        User childDept;

        for (Iterator it = children.iterator(); it.hasNext();) {
            childDept = (User) it.next();
            // The leaf test is a separate UserHelper lookup by user id for every child, so each
            // child costs one extra call, and non-leaf children recurse even if they have no
            // visible children.
            if (new UserHelper().isLastLevelDept(childDept.getUserId())) {
                node.addChild(_addLeaf(childDept));
            }else {
                node.addChild(_addNode(childDept));
            }

        }

        return node;

    }

    /**
     * Leaves use the same two-argument doSubmit link but get no id, so they can never be expanded
     * or carry the scroll anchor.
     */
    private TreeObject _addLeaf(User dept) {
        return new TreeLeaf(dept.getUserName(),
                "javascript:doSubmit('" + escapeJs(String.valueOf(dept.getPrimaryKey())) + "', '" + escapeJs(dept.getUserName()) + "')");
    }

    /*
       获得一个经过格式化处理后的包含HTML表格行元素的字符串，
       包含指向滚动条位置的脚本。 调用这个方法的JSP将向浏览器返回上述信息。
     */
    public String adjustScrollPosition() {
        // Jumps to anchor A, placed by renderNodeHTML on the row whose id equals absopen, then
        // scrolls up 20 pixels; the anchor must already be in the page when this script runs.
        return "<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>";
    }

    /**
     * Turns & < > " and ' into entities so a value can sit in element text or in either kind of
     * quoted attribute; a<b becomes a&lt;b, and null stays null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Backslashes and both quote kinds get a backslash, CR and LF become \r and \n, and % & < >
     * become \x escapes, so the result fits in a JavaScript string literal; null stays null.
     */
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '%': sb.append("\\x25"); break;
                case '&': sb.append("\\x26"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError carrying
     * the same message.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public String getDeptId() {
        return deptId;
    }

    // 返回 leafPage
    public String getLeafPage() {
        return leafPage;
    }

    // 返回 leafTarget
    public String getLeafTarget() {
        return leafTarget;
    }

    // 获取上次单击的单元
    public String getOldopen() {
        return oldopen;
    }

    // 最近单击的单元
    public int getOpen() {
        return open;
    }

    public boolean getReload() {
        return this.reload;
    }

    // 返回 treeName
    public String getTreeName() {
        return treeName;
    }

    // 返回 treePage
    public String getTreePage() {
        return treePage;
    }

    public String getTreeStyle() {
        return treeStyle;
    }

    /*
       返回一个指定结点是否被打开的布尔值。
       参数:结点-要检查的 TreeNode.
     */
    private boolean isVisible(TreeNode node) {
        // Visibility depends only on whether the node id is a key in openNodes.
        if (openNodes.containsKey(new Integer(node.getId()))) {
            return true;
        } else {
            return false;
        }
    }

    /*
       为这个 TreeBean 装载数据并填充这个 Tree 成为一个可用的可显示的 Tree
       返回:
       一个 TRUE 或 FALSE 值。 FALSE 的时候，装载失败。
     */
    public synchronized boolean populateJdbc() {

        boolean isSuccessful = true;
        // The chosen name also keys the cache and the session attribute, so beans using the same
        // name share both.
        if (treeName == null || treeName.length() == 0)
            treeName = "default";

        // The cached tree is returned as is unless reload is true; a later setDeptId has no effect
        // until a reload, and reload is not cleared here.
        if( trees.get(treeName) != null && reload == false )
            return true;
        Tree tree = new Tree("root");
        // Restarting at 1 keeps ids stable across rebuilds of the same data, so saved oldopen
        // lists still refer to the same nodes.
        nodeId = 1;

        try {
                UserHelper deptHelper = new UserHelper();
                // The only root is whatever deptId holds, "0" unless setDeptId changed it.
                tree.addChild(_addNode(deptHelper.get(this.deptId)));

        } catch (Exception e) {
            // Any failure is logged. The partial tree is not stored, so a later call builds it
            // again, and this call returns false.
            logger.fatal("添加下级节点异常。",e);
            isSuccessful = false;
        }
        // A failed build leaves any earlier cached tree for this name in place.
        if (isSuccessful) {
            trees.put(treeName, tree);
        }

        return isSuccessful;
    }

    /*
       以HTML表格构成一个字符串来表现当前树。
       因为使用javascript锚点实现滚动，所以必须用表格来实现缩代替。
       返回:
       在树中传送全部节点和叶子的 <tr> 元素的 HTML表格。
     */
    public final String renderHTML() {
        // Without a request no session is used, so open state comes only from setOldopen, setOpen
        // and earlier contents of openNodes.
        return renderHTML((HttpServletRequest) null);
    }

    /*
          以HTML表格构成一个字符串来表现当前树。
          传送树结点以 <tr> 元素展现，而且在这里展开和关闭。
          参数:tree -要显示的 Tree 对象.
          返回:包含树中所有结点和叶子的<tr>构造元素的HTML表格.
        */
    private final String renderHTML(Tree tree) {

        TreeObject child;
        StringBuffer table;
        TreeNode node;

        table = new StringBuffer();
        table.append("\n<TABLE border=\"0\"");
        if(treeStyle != null && treeStyle.length() >0){
            table.append(" class=\"").append(escapeHtml(treeStyle)).append("\"");
        }
        table.append(">\n");

        for (int i = 0; i < tree.size(); i++) {
            child = tree.getChild(i);
            if (child.getType() == Tree.NODE) {
                node = (TreeNode) child;
                table.append(renderNodeHTML(node));
                // Only open nodes show their subtree, nested in the second cell of an extra row;
                // the blank first cell indents it one level.
                if (isVisible(node)) {
                    table.append("<tr><td>&nbsp;</td><td>");
                    table.append(renderHTML(node.getChildren()));
                    table.append("</td></tr>");
                }
            } else {
                table.append(renderLeafHTML((TreeLeaf) child));
            }
        }
        table.append("\n</TABLE>");
        return table.toString();
    }

    /*
      根据程序员的选择 ( open and oldopen )，以HTML表格结合和数据确定显示哪些树结点。
      注意 open 和 oldopen 的目的是进行跟踪。 如果打开的树的一段不能适应页面的话，
      HTML在表格中使浏览器的页面向下滚动到树一直到显示区域为止。
      参数: request -即当前 HttpServletRequest.
      返回: 包含所有可见树结点的 <tr>元素的完整的 HTML 表格。
    */
    public final String renderHTML(HttpServletRequest request) {
        StringBuffer returnValue;
        StringTokenizer st;

        // On failure only the message paragraph is returned, and neither openNodes nor the session
        // is changed.
        if (!populateJdbc()) {
            returnValue = new StringBuffer();
            returnValue.append(
                    "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>");
        } else {

            /* 假设没有从这个函数的上一个运行中返回oldopen字符串...。 */
            String tmpOldopen = null;
            if (request != null) {
                /* ... 尝试从会话中恢复旧的字符串 */
                HttpSession session = request.getSession(false);
                if (session != null) {
                    tmpOldopen = (String) session.getAttribute(treeName + ".oldopen");
                }
            }

            // A non-empty session value replaces the bean's oldopen; otherwise the value from
            // setOldopen is kept.
            if(tmpOldopen != null && tmpOldopen.length() > 0){
                oldopen = tmpOldopen;
            }

            st = new StringTokenizer(oldopen, ":");
            while (st.hasMoreElements()) {
                try {
                    String newOldopen = "" + st.nextToken();
                    // Non-numeric tokens are skipped with a console warning, so 2:abc:9 opens 2
                    // and 9; openNodes also keeps whatever earlier calls on this bean put there.
                    Integer value = Integer.valueOf(newOldopen);
                    openNodes.put(value, newOldopen);
                } catch (NumberFormatException nfe) {
                    System.out.println(
                            "Warning: TreeBean was passed dodgy parameters!");
                }
            }
            // A negative open closes the node with the absolute id and a positive one opens it:
            // oldopen 2:9: with open -9 leaves 2 open. The default 0 adds key 0, which matches no
            // node because ids start at 1.
            if (open >= 0) {
                openNodes.put(new Integer(open), String.valueOf(open));
            } else {
                openNodes.remove(new Integer(-open));
            }


            /* 运用MYOLDOPEN格式化 VALUE COLON DELIMITED LIST */
            StringBuffer sb = new StringBuffer();

            // The rebuilt list puts a colon after each id, such as 2:5:, in Hashtable order, which
            // is unspecified.
            Enumeration choose = openNodes.elements();
            while (choose.hasMoreElements()) {
                sb.append(choose.nextElement()).append(":");
            }
            // Every toggle link rendered below embeds this new value, so each click sends back the
            // full open set.
            oldopen = sb.toString();
            /*当退出这个会话时将oldopen作为一个会话属性返回*/

            if (request != null) {
                    /* 更新存储的oldopen的值 */
                HttpSession session = request.getSession(false);
                // getSession(false) never creates a session; without one, nothing is saved between
                // requests except through the links.
                if (session != null) {
                    session.setAttribute(treeName + ".oldopen", oldopen);
                }
            }

            returnValue = new StringBuffer();
            // The form action is a fixed command path under the configured application name, and
            // its target is leafTarget.
            returnValue.append(new StringBuffer("\n<Form method=\"post\" action=\"/").append(Configuration.get("system.app.map.name")).append("/command/ecAdminUMShowUserDetails")
                    .append("\" name=\"menu\" target=\"").append(escapeHtml(leafTarget)).append("\">").toString());
            // 将tree的结构和结点/叶子加载到HTML表格中
            Tree targetTree = (Tree)trees.get(treeName);
            /* 现在生成当前树的表现形式. */
            returnValue.append(renderHTML( targetTree ));

            returnValue.append("\n<table border=\"0\"><tr><td>\n");
            // userId is written empty, and myOldOpen sends the current open list with the form.
            returnValue.append("<input type=\"hidden\" name=\"userId\" value=\"\" >\n");
            returnValue.append(new StringBuffer("<input type=\"hidden\" name=\"myOldOpen\" value=\"").append(escapeHtml(oldopen)).append("\" >\n").toString());
            returnValue.append("</td></tr></table>");
            returnValue.append("\n</Form>\n");

        }

        return returnValue.toString();
    }

    // 以HTML构造一个Leaf,通常在应该本函数内完成
    private final String renderLeafHTML(TreeLeaf leaf) {
        StringBuffer string = new StringBuffer();

        string.append("<tr><td>")
                .append("<img src='")
                .append(escapeHtml(leafImage))
                .append("' border='0'>")
                .append("</td><td class=tree-item>")
                .append("<a href=\"");
        // A non-empty leafPage is prefixed to the leaf link in the same href with no separator.
        if (leafPage != null && leafPage.length() > 0) {
            string.append(escapeHtml(leafPage));
        }
        string.append(escapeHtml(leaf.getLink())).append("\" ")
                .append(">")
                .append(escapeHtml(leaf.getName()))
                .append("</a></td></tr>");

        return string.toString();
    }

    /*
        以HTML构造一个结点．结点带有打开或关闭状态的图标。
        无论当前结点为打开或关闭状态，都自动进行切换．结点标题或超联接可选。
    */
    private final String renderNodeHTML(TreeNode node) {
        StringBuffer string = new StringBuffer();

        /* 检查一下当前结点是否可见。 */
        boolean isVisible = isVisible(node);
        string.append("<tr><td><a ");

        // Only the row of the last clicked node gets anchor A, and because absopen ignores the
        // sign this holds for both opening and closing clicks.
        if (absopen == node.getId()) {
            string.append("name='A' ");
        }

        string.append("href='")
                .append(escapeHtml(treePage))
                .append("?");

        // The signed id makes the link a toggle: an open node 6 links with open=-6, a closed one
        // with open=6; only HTML escaping is applied because the value sits inside a single-quoted
        // href.
        string.append("oldopen=")
                .append(escapeHtml(oldopen))
                .append("&open=")
                .append(isVisible ? -node.getId() : node.getId())
                .append("' target=\"_self\">")
                .append(isVisible ? "<img src='" + escapeHtml(openImage) + "' border='0'>" : "<img src='" + escapeHtml(closedImage) + "' border='0'>")
                .append("</a>");

        string.append("</td><td class=tree-item>");
        String strLink = node.getLink();
        // With a null link the node name is shown as escaped plain text.
        if (strLink != null) {
            string.append("<a href=\"");
            if (leafPage != null && leafPage.length() > 0) {
                string.append(escapeHtml(leafPage));
            }

            // The ondblclick value is JavaScript inside a single-quoted HTML attribute, so
            // escapeJs runs first and escapeHtml second, because the browser decodes the HTML
            // layer before the script runs. A quote in oldopen or treePage becomes \' and then
            // \&#39;, which the script reads as \'.
            string.append(escapeHtml(strLink)).append("\" ")
                    .append(" ondblclick='window.location=\"")
                    .append(escapeHtml(escapeJs(treePage)))
                    .append("?")
                    .append("oldopen=")
                    .append(escapeHtml(escapeJs(oldopen)))
                    .append("&open=")
                    .append(isVisible ? -node.getId() : node.getId())
                    .append("\";'")
                    .append(">")
                    .append(escapeHtml(node.getName()))
                    .append("</a>");
        } else {
            string.append(escapeHtml(node.getName()));
        }

        string.append("</td></tr>");

        return string.toString();
    }

    // 设置 closedImage
    public void setClosedImage(String image) {
        this.closedImage = image;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    //设置leafImage
    public void setLeafImage(String image) {
        this.leafImage = image;
    }

    // 设置 leafPage
    public void setLeafPage(String newLeafPage) {
        this.leafPage = newLeafPage;
    }

    // 设置 leafTarget
    public void setLeafTarget(String newLeafTarget) {
        this.leafTarget = newLeafTarget;
    }

    // 设置 oldopen
    public void setOldopen(String newOldopen) {
        this.oldopen = newOldopen;
    }

    //设置当前单击的节点 ID
    public void setOpen(int newOpen) {
        this.open = newOpen;
        // open keeps the sign that decides expand or collapse, and absopen the magnitude for the
        // anchor: setOpen(-6) gives open -6 and absopen 6.
        this.absopen = newOpen < 0 ? -newOpen : newOpen;
    }

    // 设置 openImage
    public void setOpenImage(String image) {
        this.openImage = image;
    }

    public void setReload(boolean reload){
        // While true, every populateJdbc call rebuilds the tree.
        this.reload = reload;
    }

    // 设置树的名称
    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    // 设置 treePage
    public void setTreePage(String treePage) {
        this.treePage = treePage;
    }

    public void setTreeStyle(String style) {
        this.treeStyle = style;
    }

}
