/*
 * Maintains a tree of event categories from request parameters, where each node carries a
 * parentId, a numeric currentLevel held as a string, a rootRef naming its top node and an
 * isLastLevel flag of "1" for a leaf or "0" for a node with children. Adding, deleting and moving
 * a node each write the node through EventCategoryHelper and then repair the isLastLevel flag of
 * each parent affected, so the flag keeps following the child count. Results go back to the view
 * as request attributes, and most actions copy the myOldOpen parameter through unchanged. Every
 * public action logs a failure and rethrows it wrapped in ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.EventCategory;
import com.ecommerce.helper.EventCategoryHelper;
import com.ecommerce.helper.RequestEventHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class EventCategoryCommand extends ParentCommand {
    private final static Logger logger = Logger.getLogger(EventCategoryCommand.class);

    public EventCategoryCommand() {
    }

    public EventCategoryCommand(ParentCommand parentCommand) {
        //调用ParentCommand的构造函数
        super(parentCommand);
    }

    //添加事件分类信息
    public void addCategory() throws IOException, ECException {
        // Builds the new node from the form, then replaces its level and root with values taken
        // from the stored parent. A parent at currentLevel "2" gives the child "3", and the child
        // inherits the parent's rootRef. A new node always starts as a leaf. A non-numeric parent
        // level makes parseInt throw NumberFormatException, which the catch below wraps.
        try {
            //当前的时间
            String lastModifiedDate = Utility.getTimeStamp();
            //获得事件分类信息
            EventCategory info = getCategoryInfo();
            //设置新分类是最后一级
            info.setIsLastLevel("1");
            //设置最后修改人
            info.setLastModifiedBy(getUser().getCurrentUserId());
            //设置最后修改时间
            info.setLastModifiedDate(lastModifiedDate);
            //获得父分类信息
            EventCategory parent = new EventCategoryHelper().get(info.getParentId());
            //设置当前分支深度
            info.setCurrentLevel(String.valueOf(Integer.parseInt(parent.getCurrentLevel()) + 1));
            //设置当前分支父节点rootRef
            info.setRootRef(parent.getRootRef());
            //添加事件分类
            String categoryId = new EventCategoryHelper().add(info);
            // myOldOpen is optional and is copied to the request only when present, so a missing
            // parameter leaves the attribute unset.
            String myOldOpen = getRequest().getParameter("myOldOpen");

            // The view receives the id returned by the helper's add, not the categoryId request
            // parameter.
            getRequest().setAttribute("categoryId", categoryId);

            //标记展开树节点
            if (myOldOpen != null) {
                //设置标记到请求中，如果标记不为空的话。
                getRequest().setAttribute("myOldOpen", myOldOpen);
            }
            //父节点isLastlevel如果原来是1，则此时需要将父节点的isLastlevel更新为0。
            if (!parent.isLastLevel()) {
                // The parent was read before the insert, so its flag still shows the state from
                // before the new child existed. A parent that already had children keeps "0" and
                // the method stops here; only a former leaf is switched to "0".
                return;
            }
            //更新父节点的isLastlevel为0。
            new EventCategoryHelper().updateIsLastLevelStatus(parent.getCategoryId(), "0");
        } catch (Exception ex) {
            // Any failure, including an ECException from a helper, is logged with its stack trace
            // and wrapped in a new ECException.
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }

    //删除事件分类信息
    public void deleteCategory() throws ECException {
        // The parent id is looked up before the delete, while categoryId still names a stored
        // node. After the delete, the parent is flagged as a leaf again only when hasChildren
        // reports none left. For example, a parent with two children keeps "0" after one is
        // deleted and gets "1" once the second goes. The view is then pointed at the parent
        // through the categoryId attribute.
        try {
            //获得需要删除的分类标识
            String categoryId = getRequest().getParameter("categoryId");
            String myOldOpen = getRequest().getParameter("myOldOpen");

            //获得父节点信息
            String parentId = new EventCategoryHelper().getParent(
                    categoryId).getCategoryId();
            //删除事件分类
            new EventCategoryHelper().delete(categoryId);

            //父节点当前是否还有子分类，如果有，不修改isLastLevel标记。
            if (!new EventCategoryHelper().hasChildren(parentId)) {
                //更新父节点的isLastlevel为1。
                new EventCategoryHelper().updateIsLastLevelStatus(parentId, "1");
            }

            //设置删除事件分类后的信息
            getRequest().setAttribute("categoryId", parentId);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }

    /**
     * Copies each category field straight from the request parameter of the same name, so an
     * absent parameter becomes null in the bean. addCategory then overwrites isLastLevel, level,
     * root and the audit fields, while updateCategory overwrites only the audit fields.
     */
    private EventCategory getCategoryInfo() {
        EventCategory item = new EventCategory();
        //设置分类标识
        item.setCategoryId(getRequest().getParameter("categoryId"));
        //设置父类分类标识
        item.setParentId(getRequest().getParameter("parentId"));
        //设置分类根节点标识
        item.setRootRef(getRequest().getParameter("rootRef"));
        //设置事件分类当前深度
        item.setCurrentLevel(getRequest().getParameter("currentLevel"));
        //设置当前分支是否已是最后一个节点
        item.setIsLastLevel(getRequest().getParameter("isLastLevel"));
        //设置事件最后信息维护人
        item.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));
        //设置最后信息维护时间
        item.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));
        //设置事件分类名称
        item.setCategoryName(getRequest().getParameter("categoryName"));
        //设置事件分类备注信息
        item.setDescription(getRequest().getParameter("description"));
        return item;
    }

    //移动事件分类树节点
    public void moveCategory() throws ECException {
        // Refuses the move with a message and no write, testing in this order: the target is the
        // node itself, the target is already its parent, the target is in the list returned by
        // getAllChildren for the node, or RequestEventHelper reports events under the target. The
        // third test keeps a node from being moved beneath its own branch. The node is re-parented
        // only when all four tests pass.
        try {
            //消息页面返回的最后页面
            String url = "";
            //消息页面最后显示的target
            String target = "_self";

            //获得需要移动的分类的标识
            String categoryId = getRequest().getParameter("categoryId");
            //移动到目标节点的标识
            String moveTo = getRequest().getParameter("moveTo");
            //获得当前事件分类信息
            EventCategory current = new EventCategoryHelper().get(categoryId);
            //当前事件分类的父节点标识
            String parentId = current.getParentId();
            //获得要移动到新节点信息
            EventCategory parent = new EventCategoryHelper().get(moveTo);
            //设置移动的结果
            String msg = "";

            //判断移动的目的节点和移动的节点是否一致,如果移动的节点和要移动的目标节点一致，则不需要移动。
            if (categoryId.equals(moveTo)) {
                //返回移到的元素和当前元素相同的消息
                msg = "移动的目标节点和当前节点相同，请重新选择！";
            }
            //判断移动的目的节点和当前节点信息
            else {
                //判断移动的目的节点如果是源节点的父节点，则不需要移动。
                if (parentId.equals(moveTo)) {
                    //返回移到的元素是当前元素父节点的消息
                    msg = "移动的目标节点是当前节点的父节点，请重新选择！";
                }
                //判断移到的元素是否是当前元素的子元素。
                else {
                    //获得当前事件分类的所有子节点
                    List children = new EventCategoryHelper().getAllChildren(
                            categoryId);
                    //所有的子节点的标识列表
                    List names = new ArrayList();
                    //遍历子节点
                    for (int i = 0; i < children.size(); i++) {
                        //获得其中一个子节点类型信息
                        EventCategory item = (EventCategory) children.get(i);
                        //获得其中子节点的标识
                        names.add(item.getCategoryId());
                    }
                    //判断标识列表，是否包含将要移动的目标节点，如果包含，则目标节点是当前节点的子节点。
                    if (names.contains(moveTo)) {
                        //返回移动到子节点的消息
                        msg = "移动的目标节点是当前节点的一个子节点，请重新选择！";
                    }
                    //如果目标节点不是自己和父节点，同时不属于当前节点的子节点，则可以移动。
                    else {
                        //获得指定节点分类下是否有有访问页面的信息
                        if (new RequestEventHelper(null).isCategoryHasEvents(moveTo)) {
                            //返回移动后的结果消息
                            msg = "移动的目标节点下已经有访问页面信息，请重新选择或删除、移动该目标节点下的所有访问页面后重试！";
                        }
                        else {
                            //将当前节点移动到当前新节点的子节点
                            current.setParentId(moveTo);
                            //将当前节点深度设置为目标节点深度加一
                            current.setCurrentLevel(String.valueOf(
                                    Integer.parseInt(parent.getCurrentLevel()) +
                                    1));

                            //将当前节点的根分类设置为目标节点的根分类
                            current.setRootRef(parent.getRootRef());

                            //判断当前是否是在第一级节点，如果是第一级节点，则指定根节点为当前元素的id
                            if ("1".equals(current.getCurrentLevel())) {
                                //指定当前元素的根分类为当前元素
                                current.setRootRef(categoryId);
                            }

                            //更新移动的事件分类的状态
                            new EventCategoryHelper().update(current);

                            //判断移动的目标节点是否有子节点，如果没有，则需要更新父节点。
                            if (parent.isLastLevel()) {
                                //更新新节点为非最后一个节点；
                                new EventCategoryHelper().updateIsLastLevelStatus(
                                        moveTo, "0");
                            }

                            //判断当前元素移动后，旧节点是否还有子元素，如果不包含，则更新旧节点是最后一个。
                            if (!new EventCategoryHelper().hasChildren(parentId)) {
                                //移动后，旧节点当前是最后一个节点。
                                new EventCategoryHelper().updateIsLastLevelStatus(
                                        parentId, "1");
                            }

                            //更新当前移动节点下所有子节点的rootRef、parentId、currentLevel属性值。
                            new EventCategoryHelper().updateAllChildren(current);

                            //获得移动后的结果消息
                            msg = "当前节点“" + current.getCategoryName() + "”已经成功移动到“" +
                                    parent.getCategoryName() + "”！";
                            // Reached only after a successful move. The node's level becomes the
                            // target's level plus one and its rootRef becomes the target's, except
                            // when that level is "1", where the node becomes its own root; for
                            // example, a target at level "0" gives level "1" and rootRef =
                            // categoryId. The old parent is tested for children only after
                            // update(current) has been called with the new parentId, and
                            // updateAllChildren runs last so that descendants are recomputed from
                            // the node's new values. Only this path sets a url and switches target
                            // to _parent.
                            url = "/" + getAppMapName() +
                                    "/command/ecAdminEventCategoryManagement";
                            target = "_parent";
                        }
                    }
                }
            }
            //设置移动操作后的结果
            getRequest().setAttribute("msg", msg);
            // msg, url and target are set on every path, so a refusal reaches the page with url
            // empty and target _self.
            getRequest().setAttribute("url", url);
            getRequest().setAttribute("target", target);

        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }

    //显示事件分类信息的详细信息
    public void showCategoryDetails() throws ECException {
        // Loads the category and its path text from getPath for the same id, for the detail page.
        try {
            //获得分类标识
            String categoryId = getRequest().getParameter("categoryId");
            String myOldOpen = getRequest().getParameter("myOldOpen");

            //获得分类信息
            EventCategory item = new EventCategoryHelper().get(categoryId);
            //获得当前分类节点的路径信息
            String categoryPath = new EventCategoryHelper().getPath(
                    categoryId);

            //设置事件分类信息到页面
            getRequest().setAttribute("item", item);
            //设置分类路径信息到页面
            getRequest().setAttribute("categoryPath", categoryPath);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }

    //跳转到事件新建的页面
    public void toNewCategoryPage() throws ECException {
        // Prepares the new-category form under parentId: the path shown is the parent's own, and
        // parentId is echoed to the page; addCategory later reads a parentId parameter to find the
        // parent.
        try {
            //获得父节点标识
            String parentId = getRequest().getParameter("parentId");
            String myOldOpen = getRequest().getParameter("myOldOpen");

            //获得当前分类节点的路径信息
            String categoryPath = new EventCategoryHelper().getPath(
                    parentId);

            //设置分类路径信息到页面
            getRequest().setAttribute("categoryPath", categoryPath);

            //设置父节点标识
            getRequest().setAttribute("parentId", parentId);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }

    //修改事件分类信息
    public void updateCategory() throws Exception {
        // Saves the form as submitted, stamping only lastModifiedBy and lastModifiedDate. Unlike
        // addCategory, it takes parentId, currentLevel, rootRef and isLastLevel from the request
        // unchanged, so the form has to carry their current values.
        try {
            //当前的时间
            String lastModifiedDate = Utility.getTimeStamp();
            //获得事件分类信息
            EventCategory info = getCategoryInfo();
            //设置最后修改人
            info.setLastModifiedBy(getUser().getCurrentUserId());
            //设置最后修改时间
            info.setLastModifiedDate(lastModifiedDate);
            //修改事件分类
            new EventCategoryHelper().update(info);

            // categoryId is read again so that the view reopens the node just saved.
            String categoryId = getRequest().getParameter("categoryId");
            String myOldOpen = getRequest().getParameter("myOldOpen");

            //设置事件分类标识
            getRequest().setAttribute("categoryId", categoryId);
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }
}
