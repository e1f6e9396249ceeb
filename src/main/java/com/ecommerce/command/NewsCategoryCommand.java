/*
 * Handles the admin pages for a tree of news categories: add, delete, move, update and show
 * details. Each public method reads request parameters, reads and writes categories through
 * NewsCategoryHelper (and NewsHelper for the news check on moves), then puts its results on the
 * request as attributes for the next page. The tree is kept consistent through each node's level,
 * rootRef and isLastLevel flag. A parent's flag goes to "0" when it gains a child and back to "1"
 * when it loses its last one. Any exception is logged and rethrown wrapped in ECException. The
 * myOldOpen parameter is handed back so the page can reopen the branch that was expanded.
 */
package com.ecommerce.command;

import com.ecommerce.data.NewsCategory;
import com.ecommerce.data.User;
import com.ecommerce.helper.NewsCategoryHelper;
import com.ecommerce.helper.NewsHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NewsCategoryCommand extends ParentCommand {

    public NewsCategoryCommand() {
        super();
    }

    public NewsCategoryCommand(ParentCommand command) {
		super(command);
	}

	private static final Logger logger = Logger.getLogger(NewsCategoryCommand.class);

	public void addCategory() throws IOException, ECException {
        try {
            String myTime = Utility.getTimeStamp();

            // The form fields are loaded first; the modifier, date, leaf flag, level and rootRef
            // read from the request are then overwritten below.
            NewsCategory newCategory = getCategoryInfo();

            // A category that has just been created has no children, so it always starts as a
            // leaf.
            newCategory.setIsLastLevel("1");

            /** 设置当前修改的用户 */

            newCategory.setLastModifiedBy(getUser().getCurrentUserId());

            //** 设置当前修改的时间*/

            newCategory.setLastModifiedDate(myTime);

            NewsCategory parentCategory = new NewsCategoryHelper().get(newCategory.getParentId());

            // The level is one more than the parent's: a parent at level "2" gives "3". A parent
            // level that is not an integer string makes parseInt throw, which ends in ECException.
            newCategory.setCurrentLevel(String.valueOf(Integer.parseInt(parentCategory.getCurrentLevel()) + 1));

            // The new node inherits the parent's rootRef, so a node carries the same root
            // reference as its parent.
            newCategory.setRootRef(parentCategory.getRootRef());

            /** Save to database */

            String newCategoryId = new NewsCategoryHelper().add(newCategory);

            /** 防止页面刷新时又一次去生成树的树形结构 ，其中　myOldOpen 是上一个分支打开的路径　 */

            String myOldOpen = getRequest().getParameter("myOldOpen");

            // The id returned by add is exposed so the page can select the new node.
            getRequest().setAttribute("categoryId", newCategoryId);

            if (myOldOpen != null) {
                getRequest().setAttribute("myOldOpen", myOldOpen);
            }

            // Runs after the insert. The parent now has a child, so a leaf parent is switched to
            // "0". A parent that already has children needs no write.
            if (parentCategory.isLastLevel()) {
                new NewsCategoryHelper().updateIsLastLevelStatus(parentCategory.getCateId(), "0");
            }
        } catch (Exception e) {
        	
			// Every failure is logged with its stack trace and reaches the caller as ECException.
			logger.error("命令执行异常：" + e.getMessage(),e);
        	
			throw new ECException(e);
        }
    }

    public void deleteCategory() throws ECException {
        try {

            String categoryId = getRequest().getParameter("categoryId");

            String myOldOpen = getRequest().getParameter("myOldOpen");

            // The parent is looked up before the delete, while the category can still be found.
            NewsCategory parentCategory = new NewsCategoryHelper().getParent(categoryId);

            /** Delete from database */

            new NewsCategoryHelper().delete(categoryId);

            // Checked after the delete, so the removed node no longer counts. A parent left
            // without children becomes a leaf again.
            if (!new NewsCategoryHelper().hasChildren(parentCategory.getCateId())) {
                new NewsCategoryHelper().updateIsLastLevelStatus(parentCategory.getCateId(), "1");
            }

            // The parent becomes the selected node, because the deleted id no longer exists.
            getRequest().setAttribute("categoryId", parentCategory.getCateId());

            if (myOldOpen != null) {
                getRequest().setAttribute("myOldOpen", myOldOpen);
            }

        } catch (Exception e) {
        	
			logger.error("命令执行异常：" + e.getMessage(),e);
        	
			throw new ECException(e);
        }

    }

    /**
     *
     * 从请求中载入新闻类目信息
     */

    private NewsCategory getCategoryInfo() {

        // parType is only a scratch variable, reused for each of the later parameters in turn.
        String parType = "";

        NewsCategory currentCategory = new NewsCategory();

        // Every value is copied as a raw string, and getParameter yields null for any field the
        // form did not post.
        currentCategory.setCateId(getRequest().getParameter("categoryId"));

        currentCategory.setParentId(getRequest().getParameter("parentId"));

        currentCategory.setRootRef(getRequest().getParameter("rootRef"));

        currentCategory.setCurrentLevel(getRequest().getParameter("currentLevel"));

        currentCategory.setIsLastLevel(getRequest().getParameter("isLastLevel"));

        currentCategory.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));

        currentCategory.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));

        currentCategory.setCateName(getRequest().getParameter(("categoryName")));

        currentCategory.setDescription(getRequest().getParameter("description"));

        // The department comes from the logged-in user, not from the request. This needs getUser()
        // to return a User.
        currentCategory.setDeptId(((User) getUser()).getDeptId());

        currentCategory.setPosition(getRequest().getParameter("position"));

        parType = getRequest().getParameter("url");

        currentCategory.setUrl(parType);

        parType = getRequest().getParameter("isActive");

        currentCategory.setIsActive(parType);

        parType = getRequest().getParameter("isRollNews");

        currentCategory.setIsRollNews(parType);

        parType = getRequest().getParameter("isPicNews");

        currentCategory.setIsPicNews(parType);

        parType = getRequest().getParameter("sortBy");

        currentCategory.setSortBy(parType);

        parType = getRequest().getParameter("validNumber");

        currentCategory.setValidNumber(parType);

        parType = getRequest().getParameter("urlTarget");

        currentCategory.setUrlTarget(parType);
        
        return currentCategory;

    }

    public void moveCategory() throws ECException {
    	try{
        // These defaults describe a rejected move: a message only, no redirect url, and a "_self"
        // target. Only a successful move replaces them.
        String categoryId = "";
        String moveTo = "";
        String msg = "";
        String url = "";
        String target = "_self";
        categoryId = getRequest().getParameter("categoryId");
        moveTo = getRequest().getParameter("moveTo");

//      只有当目标栏目下没有新闻时，才能移动到该栏目。

        NewsCategory currentCategory = new NewsCategoryHelper().get(categoryId);
        String parentId = currentCategory.getParentId();
        NewsCategory parentCategory  = new NewsCategoryHelper().get(parentId);
        NewsCategory  newCategory = new NewsCategoryHelper().get(moveTo);
        // Checks run in this order: the target is the node itself, its current parent (nothing
        // would change), a descendant (the tree would get a cycle), or a node that already holds
        // news. The move happens only if all four checks pass.
        if(categoryId.equals(moveTo)){
        	msg = "移动的目标节点和当前节点相同，请重新选择！";
        }else if(parentId.equals(moveTo)){
            msg = "移动的目标节点是当前节点的父节点，请重新选择！";
        }else{
//      判断指定的新目录是不是当前的一个子目录
	        List rs = new NewsCategoryHelper().getAllChildren(categoryId);
	        // The descendants are reduced to their ids, so the String moveTo can be checked with
	        // contains.
	        List children_list = new ArrayList();
	        for(int i = 0; i < rs.size(); i++){
	        	NewsCategory tempCategory = (NewsCategory)rs.get(i);
	        	children_list.add(tempCategory.getCateId() );
	        }
	        if(children_list.contains(moveTo)){        	
	        	msg = "移动的目标节点是当前节点的一个子节点，请重新选择！";
	        }else{
	//      判断目标节点是否已经有新闻
	        	if(new NewsHelper().isCategoryHasNews(moveTo)){
	        		msg = "移动的目标节点下已经有新闻信息，请重新选择或删除、移动该目标节点下的所有新闻后重试！";
	        	}else {
	                /** 设置新的父节点编号 */

		            currentCategory.setParentId(moveTo);
	                /** 设置新的当前层级 */
		            currentCategory.setCurrentLevel(String.valueOf(Integer.parseInt(newCategory.getCurrentLevel()) + 1));
	                /** 设置新的根目录编号，取新父节点的rootRef */
		            currentCategory.setRootRef(newCategory.getRootRef());
	                /** 1级目录的根目录编号等于当前的categoryId */
		            if("1".equals(currentCategory.getCurrentLevel())){
		            	// Example: moving under a level-0 node gives level 0 + 1 = 1, so the
		            	// inherited rootRef is replaced by the node's own id.
		            	currentCategory.setRootRef(categoryId);
		            }

		            // Saved before the flag updates and before updateAllChildren, which is given
		            // this already-changed node.
		            new NewsCategoryHelper().update(currentCategory);

		            // The target gains a child, so a target that was a leaf stops being one.
		            if(newCategory.isLastLevel()){
		            	new NewsCategoryHelper().updateIsLastLevelStatus(moveTo , "0");
		            }
		            // Runs after the update, so the moved node no longer counts as a child of its
		            // old parent.
		            if(!new NewsCategoryHelper().hasChildren(parentId)){
		            	new NewsCategoryHelper().updateIsLastLevelStatus(parentId , "1");
		            }
//      更新当前要移动的列表中所有下级的节点树信息
		            new NewsCategoryHelper().updateAllChildren(currentCategory);
		            msg = "当前节点“" + currentCategory.getCateName() + "”已经成功移动到“" + newCategory.getCateName() + "”！";
	                // Only on success is the page sent back to the category management command
	                // under the application mapping, shown in the parent frame.
	                url = "/" + this.getAppMapName() + "/command/ecIDPNewsCategoryManagement";
	                target = "_parent";
//              end判断是否已经有新闻
	        	}
	        }
//        END判断指定的新目录是不是当前的一个子目录
        }

		// These attributes are set on every path, so a rejected move still shows its message.
		getRequest().setAttribute("msg", msg);
        getRequest().setAttribute("url", url);
        getRequest().setAttribute("target", target);
	}catch (Exception e) {
		
		logger.error("命令执行异常：" + e.getMessage(),e);
		
		throw new ECException(e);
}
    }
    
    /**
     * 获取指定栏目Id的栏目信息
     * 在设置栏目信息时使用
     */
    public void showCategoryDetails()throws ECException {
        try {
            String categoryId = getRequest().getParameter("categoryId");
            String myOldOpen = getRequest().getParameter("myOldOpen");
            NewsCategory category = new NewsCategoryHelper().get(categoryId);
            // The category is shown together with its path string for the settings page.
            String categoryPath = new NewsCategoryHelper().getPath(categoryId);
            getRequest().setAttribute("item", category);
            getRequest().setAttribute("categoryPath", categoryPath);
            if (myOldOpen != null)
                getRequest().setAttribute("myOldOpen", myOldOpen);
            } catch (Exception e) {
            	
    			logger.error("命令执行异常：" + e.getMessage(),e);
            	
    			throw new ECException(e);
            }
    }

    /**
     * 准备新建栏目页面所需的父栏目路径信息
     */
    public void toNewCategoryPage() throws ECException {
        try{
            String parentId = getRequest().getParameter("parentId");
            String myOldOpen = getRequest().getParameter("myOldOpen");
            // The path shown belongs to the parent, because the new category does not exist yet.
            // The parentId is passed on for the form that feeds addCategory.
            String categoryPath = new NewsCategoryHelper().getPath(parentId);
            getRequest().setAttribute("categoryPath", categoryPath);
            getRequest().setAttribute("parentId", parentId);
            if (myOldOpen != null) {
                getRequest().setAttribute("myOldOpen", myOldOpen);
            }
        } catch (Exception e) {
        	
			logger.error("命令执行异常：" + e.getMessage(),e);
        	
			throw new ECException(e);
        }
    }

/**
 * 修改栏目信息
 */
    public void updateCategory()throws Exception {
        try {
             String myTime = Utility.getTimeStamp();

             // Unlike addCategory, level, rootRef and isLastLevel are saved as posted rather than
             // recomputed. Only the modifier and date are replaced.
             NewsCategory newCategory = getCategoryInfo();

             /** 设置当前修改的用户 */

             newCategory.setLastModifiedBy(getUser().getCurrentUserId());

             //** 设置当前修改的时间*/

             newCategory.setLastModifiedDate(myTime);

             /** Save to database */

             new NewsCategoryHelper().update(newCategory);

             // The edited id is handed back so the page can keep that node selected.
             String categoryId = getRequest().getParameter("categoryId");

             String myOldOpen = getRequest().getParameter("myOldOpen");

             getRequest().setAttribute("categoryId", categoryId);

             if (myOldOpen != null) {
                 getRequest().setAttribute("myOldOpen", myOldOpen);
             }

           } catch (Exception e) {
        	
			// Although the method declares Exception, failures here are still wrapped in
			// ECException, as in the other commands.
			logger.error("命令执行异常：" + e.getMessage(),e);
        	
			throw new ECException(e);
           }
    }

}
