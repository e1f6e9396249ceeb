/*
 * Handles admin requests that edit a tree of application nodes: adding a child, deleting, moving
 * under a new parent, updating, and preparing the detail and new-node pages. Each action reads
 * request parameters, calls a fresh ApplicationHelper, and writes results back as request
 * attributes. Each node carries a numeric level, a root reference and an isLastLevel flag ("1" for
 * a leaf, "0" otherwise); add, delete and move keep the parent's flag in line with whether it
 * still has children. Add, delete and update reload the Permission cache after changing data, and
 * every failure is logged and rethrown inside an ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.Application;
import com.ecommerce.helper.ApplicationHelper;
import com.ecommerce.permission.Permission;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ApplicationCommand extends ParentCommand {
    private static final Logger logger = Logger.getLogger(ApplicationCommand.class);

    public ApplicationCommand() {
        super();
    }

    public ApplicationCommand(ParentCommand command) {
        super(command);
    }

    /**
     * 新增子节点
     */
    public void addApp() throws IOException, ECException {
        try {
            String timeStamp = Utility.getTimeStamp();
            Application app = this.getAppInfo();
            // A newly created node has no children yet, so it always starts as a leaf.
            app.setIsLastLevel("1");
            app.setLastModifiedBy(this.getUser().getCurrentUserId());
            app.setLastModifiedDate(timeStamp);
            Application myParent = new ApplicationHelper().get(app.getParentId());
            // The level is the parent's level plus one, so a parent at "2" gives "3"; a
            // non-numeric parent level throws and ends up wrapped in ECException.
            app.setCurrentLevel(String.valueOf(Integer.parseInt(myParent.getCurrentLevel()) + 1));
            app.setRootRef(myParent.getRootRef());
            String appId = new ApplicationHelper().add(app);
            Permission.load(); // 映射表按应用关键字查应用ID，新应用的关键字须进入权限缓存

            // myOldOpen is echoed back unchanged only when the request supplied it; the other
            // actions handle it the same way.
            String myOldOpen = getRequest().getParameter("myOldOpen");
            getRequest().setAttribute("appId", appId);
            if (myOldOpen != null) {
                getRequest().setAttribute("myOldOpen", myOldOpen);
            }
            // Only a parent still flagged as a leaf needs changing; an existing branch parent is
            // already "0".
            if (!myParent.isLastLevel()) {
                return;
            }
            new ApplicationHelper().updateIsLastLevelStatus(myParent.getAppId(), "0");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 删除节点
     */
    public void deleteApp() throws ECException {
        try {
            String appId = getRequest().getParameter("appId");
            String myOldOpen = getRequest().getParameter("myOldOpen");
            // The parent id is captured before the delete, while the node can still be looked up.
            String parentId = new ApplicationHelper().getParent(appId).getAppId();
            new ApplicationHelper().delete(appId);
            Permission.load();
            // If the deleted node was the parent's only child, the parent becomes a leaf again.
            if (!new ApplicationHelper().hasChildren(parentId)) {
                new ApplicationHelper().updateIsLastLevelStatus(parentId, "1");
            }
            // After a delete the page is pointed at the parent, since the deleted id no longer
            // exists.
            getRequest().setAttribute("appId", parentId);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * Fields absent from the request stay null. addApp then overrides the flag, modifier, date,
     * level and root reference, while updateApp overrides only the modifier and date.
     */
    private Application getAppInfo() {
        Application app = new Application();
        app.setAppId(getRequest().getParameter("appId"));
        app.setParentId(getRequest().getParameter("parentId"));
        app.setRootRef(getRequest().getParameter("rootRef"));
        app.setCurrentLevel(getRequest().getParameter("currentLevel"));
        app.setIsLastLevel(getRequest().getParameter("isLastLevel"));
        app.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));
        app.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));
        app.setAppName(getRequest().getParameter("appName"));
        app.setDescription(getRequest().getParameter("description"));
        app.setAppKey(getRequest().getParameter("appKey"));
        app.setAllowIP(getRequest().getParameter("allowIP"));
        return app;
    }

    public void moveApp() throws ECException {
        try {
            // These defaults are what a rejected move returns; only a successful move sets url and
            // target.
            String url = "", target = "_self";
            String appId = getRequest().getParameter("appId");
            String moveTo = getRequest().getParameter("moveTo");
            Application app = new ApplicationHelper().get(appId);
            String oldPID = app.getParentId();
            Application newParent = new ApplicationHelper().get(moveTo);
            String msg = "";

            // A move is rejected when the target is the node itself, its current parent (nothing
            // would change), or one of the nodes returned by getAllChildren.
            if (appId.equals(moveTo)) {
                msg = "移动的目标节点和当前节点相同，请重新选择！";
            } else if (oldPID.equals(moveTo)) {
                msg = "移动的目标节点是当前节点的父节点，请重新选择！";
            } else {
                List children = new ApplicationHelper().getAllChildren(appId);
                List childIds = new ArrayList();
                for (int i = 0; i < children.size(); i++) {
                    childIds.add(((Application) children.get(i)).getAppId());
                }
                if (childIds.contains(moveTo)) {
                    msg = "移动的目标节点是当前节点的一个子节点，请重新选择！";
                } else {
                    app.setParentId(moveTo);
                    // For example, a new parent at level "1" puts the node at "2" under the
                    // parent's root; a result of "1" means the node is a top-level node and
                    // becomes its own root.
                    app.setCurrentLevel(String.valueOf(Integer.parseInt(newParent.getCurrentLevel()) + 1));
                    app.setRootRef(newParent.getRootRef());
                    if ("1".equals(app.getCurrentLevel())) {
                        app.setRootRef(appId);
                    }
                    new ApplicationHelper().update(app);
                    // The new parent gains a child, so it can no longer be a leaf.
                    if (newParent.isLastLevel()) {
                        new ApplicationHelper().updateIsLastLevelStatus(moveTo, "0");
                    }
                    // This check runs after the update, so the moved node is no longer counted
                    // under its old parent.
                    if (!new ApplicationHelper().hasChildren(oldPID)) {
                        new ApplicationHelper().updateIsLastLevelStatus(oldPID, "1");
                    }
                    // The node passed here already carries its new parent, level and root
                    // reference.
                    new ApplicationHelper().updateAllChildren(app);
                    msg = "当前节点“" + app.getAppName() + "”已经成功移动到“" + newParent.getAppName() + "”！";
                    // On success the management page is reloaded in the parent frame instead of
                    // the current one.
                    url = "/" + this.getAppMapName() + "/command/ecAdminAppManagement";
                    target = "_parent";
                }
            }

            getRequest().setAttribute("msg", msg);
            getRequest().setAttribute("url", url);
            getRequest().setAttribute("target", target);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 显示节点详细信息
     */
    public void showAppDetails() throws ECException {
        try {
            String appId = getRequest().getParameter("appId");
            String myOldOpen = getRequest().getParameter("myOldOpen");
            Application app = new ApplicationHelper().get(appId);
            // The path string for the node is shown alongside its details.
            String path = new ApplicationHelper().getPath(appId);
            getRequest().setAttribute("appInfo", app);
            getRequest().setAttribute("appPath", path);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 转向新增节点页
     */
    public void toNewAppPage() throws ECException {
        try {
            String parentId = getRequest().getParameter("parentId");
            String myOldOpen = getRequest().getParameter("myOldOpen");
            // The path is built from the parent, because the new node does not exist yet.
            String path = new ApplicationHelper().getPath(parentId);
            getRequest().setAttribute("appPath", path);
            getRequest().setAttribute("parentId", parentId);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 更新节点
     */
    public void updateApp() throws Exception {
        try {
            String timeStamp = Utility.getTimeStamp();
            Application app = this.getAppInfo();
            app.setLastModifiedBy(this.getUser().getCurrentUserId());
            app.setLastModifiedDate(timeStamp);
            new ApplicationHelper().update(app);
            Permission.load();

            String appId = getRequest().getParameter("appId");
            String myOldOpen = getRequest().getParameter("myOldOpen");
            getRequest().setAttribute("appId", appId);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

}
