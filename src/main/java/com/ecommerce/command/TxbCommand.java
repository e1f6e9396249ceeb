/*
 * Maintains a per-user address book stored as a tree of Txb nodes (groups and contacts), and
 * prepares request attributes for the pages that show it. Each public handler reads request
 * parameters, reads or writes nodes through TxbHelper (and UserHelper when contacts come from
 * users), then writes msg, url, itemId, paging or similar attributes back onto the request. Adding
 * a child puts it one level below its parent, copies the parent's rootRef and flags a leaf parent
 * as non-leaf with "0". Removing or moving away a node's last child flags the parent back to leaf
 * with "1". Each public handler logs any exception and rethrows it as ECException.
 */
package com.ecommerce.command;

import com.business.util.ParamUtils;
import com.ecommerce.data.Txb;
import com.ecommerce.data.User;
import com.ecommerce.helper.TxbHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 类:TxbCommand
 * 描述:通讯簿服务
 *  (1)根据群组Id获取群组下的所有联系人信息；根据群组Id列出当前登录用户所有最近联系过的群组
 */
public class TxbCommand extends ParentCommand {

	private static final Logger logger = Logger.getLogger(TxbCommand.class);

	/**
	 * 默认构建器
	 *
	 */
	public TxbCommand() {
	}

	/**
	 * 构建器，传入ParentCommand型参数
	 * @param command ParentCommand型参数
	 */
	public TxbCommand(ParentCommand command) {
		super(command);
	}

	/***************************************************************************
	 * 添加外部联系人
	 *
	 * @throws ECException ECException
	 */
	public void addExternal() throws ECException {
		try {
			// Builds a leaf contact from the request fields, stamps who changed it and when, and
			// inserts it under parentId. It then sets a result message and a return URL pointing
			// at the parent's item listing.
			String timeStamp = Utility.getTimeStamp();
			
			Txb txb = getInfo();
			// A new node always starts as a leaf, whatever isLastLevel value the request carried.
			txb.setIsLastLevel("1");
			txb.setLastModifiedBy(super.getUser().getCurrentUserId());
			txb.setLastModifiedDate(timeStamp);
			
			
			String parentId = txb.getParentId();
			Txb parentTxb = new TxbHelper().get(parentId);
			// The level is derived from the parent's stored level, e.g. a parent at level "2"
			// gives "3". A level that is not numeric makes Integer.parseInt throw, and the catch
			// turns that into ECException.
			txb.setCurrentLevel(String.valueOf(Integer.parseInt(parentTxb.getCurrentLevel()) + 1));
			// The rootRef sent in the request is replaced by the parent's, so every node under one
			// root shares the same root reference.
			txb.setRootRef(parentTxb.getRootRef());
			
			
			String primaryKey = new TxbHelper().add(txb);
			String msg = "通讯簿外部联系人添加成功！";
			// A null or empty key from add counts as a failed insert; only the message changes,
			// and the return URL is still set.
			if (primaryKey == null || primaryKey.length() == 0) {
				logger.info("添加通讯簿失败。");
				msg = "通讯簿外部联系人添加失败！";
			} else if(parentTxb.isLastLevel()){
				new TxbHelper().updateIsLastLevelStatus(parentId, "0");
			}
			
			
			super.getRequest().setAttribute("msg", msg);
			super.getRequest().setAttribute("url", "/" + super.getAppMapName()
					+ "/command/ecTxbShowItemsOfGroup?itemId=" + parentId);
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/***************************************************************************
	 * 添加分组
	 *
	 * @throws ECException ECException
	 */
	public void addGroup() throws ECException {
		try {
			// Same insert as addExternal, but the returned key is passed back as itemId for the
			// next page instead of a message and URL.
			String timeStamp = Utility.getTimeStamp();
			
			Txb txb = getInfo();
			txb.setIsLastLevel("1");
			txb.setLastModifiedBy(super.getUser().getCurrentUserId());
			txb.setLastModifiedDate(timeStamp);
			
			
			String parentId = txb.getParentId();
			Txb parentTxb = new TxbHelper().get(parentId);
			txb.setCurrentLevel(String.valueOf(Integer.parseInt(parentTxb.getCurrentLevel()) + 1));
			txb.setRootRef(parentTxb.getRootRef());
			
			String primaryKey = new TxbHelper().add(txb);
			
			// Unlike the other add handlers, the parent is flagged non-leaf without first checking
			// the key returned by add.
			if(parentTxb.isLastLevel()){
				new TxbHelper().updateIsLastLevelStatus(parentId, "0");
			}
			
			super.getRequest().setAttribute("itemId", primaryKey);
			// myOldOpen is echoed back only when the request has it; the early return is the last
			// step, so nothing else is skipped.
			String myOldOpen = super.getRequest().getParameter("myOldOpen");
			if (myOldOpen == null) {
				return;
			} else {
				super.getRequest().setAttribute("myOldOpen", myOldOpen);
			}
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/***************************************************************************
	 * 添加内部联系人
	 *
	 * @throws ECException ECException
	 */
	public void addInternal() throws ECException {
		try {
			// Adds each selected user as a contact under parentId and skips users already in that
			// group. One Txb instance is reused: level, rootRef, userId and name are overwritten
			// before each insert.
			String timeStamp = Utility.getTimeStamp();
			
			Txb txb = getInfo();
			txb.setIsLastLevel("1");
			txb.setLastModifiedBy(super.getUser().getCurrentUserId());
			txb.setLastModifiedDate(timeStamp);
			
			
			String parentId = txb.getParentId();
			String msg = "通讯簿内部联系人自定义添加成功！";
			String url = "/" + super.getAppMapName()
					+ "/command/ecTxbShowItemsOfGroup?itemId=" + parentId;
			// The itemId values here are user ids, looked up through UserHelper, not address book
			// node ids.
			String[] ids = super.getRequest().getParameterValues("itemId");
			for (int i = 0; i < ids.length; i++) {
				User user = new UserHelper().get(ids[i]);
				String userId = user.getUserId();
				// msg starts as the success text and gains one "<br>" line per skipped or failed
				// user. For example, with two users where the second is already in the group, the
				// message is the success text followed by one "already added" line.
				if(!new TxbHelper().hasBeenAdded(parentId, userId)){// 验证联系人是否已经被添加到当前通讯组，如果没有，就添加
					// The parent is fetched anew on each pass rather than once before the loop.
					Txb parentTxb = new TxbHelper().get(parentId);
					txb.setCurrentLevel(String.valueOf(Integer.parseInt(parentTxb.getCurrentLevel()) + 1));
					txb.setRootRef(parentTxb.getRootRef());
					txb.setUserId(userId);
					txb.setName(user.getUserName());
					
					String primaryKey = new TxbHelper().add(txb);
					if (primaryKey == null || primaryKey.length() == 0) {
						logger.info("添加通讯簿失败。");
						msg += "<br>联系人" + user.getUserName() + "添加失败！";
					} else if(parentTxb.isLastLevel()){
						new TxbHelper().updateIsLastLevelStatus(parentId, "0");
					}
				}else{
					msg += "<br>联系人" + user.getUserName() + "已经被添加到当前通讯组！";
				}
			}
			
			super.getRequest().setAttribute("msg", msg);
			super.getRequest().setAttribute("url", url);
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/***************************************************************************
	 * 添加自定义联系人
	 * @throws ECException ECException
	 */
	public void addSelfDefine() throws ECException {
		try {
			// Adds a single contact, found by the login name the user typed, under parentId.
			String timeStamp = Utility.getTimeStamp();
			
			Txb txb = getInfo();
			txb.setIsLastLevel("1");
			txb.setLastModifiedBy(super.getUser().getCurrentUserId());
			txb.setLastModifiedDate(timeStamp);
			
			
			String parentId = txb.getParentId();
			String msg = "通讯簿内部联系人自定义添加成功！";
			String url = "/" + super.getAppMapName()
					+ "/command/ecTxbShowItemsOfGroup?itemId=" + parentId;
			String loginName = super.getRequest().getParameter("loginName");
			User user = new UserHelper().getUserByLoginName(loginName);
			String userId = user.getUserId();
			// An empty or null user id means no account matched the login name. Each failure path
			// replaces msg and clears url, so only a successful insert keeps the redirect to the
			// group listing.
			if (userId == null || userId.length() == 0) {//判断用户登录帐号是否存在
				msg = "您输入的联系人的登录帐号不正确，请重试！";
				url = "";
			} else {
				if (new TxbHelper().hasBeenAdded(parentId, userId)) {// 验证联系人是否已经被添加到当前通讯组
					msg = "您输入的联系人已经被添加到当前通讯组，请重试！";
					url = "";
				} else {
					Txb parentTxb = new TxbHelper().get(parentId);
					txb.setCurrentLevel(String.valueOf(Integer.parseInt(parentTxb.getCurrentLevel()) + 1));
					txb.setRootRef(parentTxb.getRootRef());
					txb.setUserId(userId);
					txb.setName(user.getUserName());
					
					String primaryKey = new TxbHelper().add(txb);
					if (primaryKey == null || primaryKey.length() == 0) {
						logger.info("添加通讯簿失败。");
						// A failed insert is reported with the message that one cannot add oneself
						// to the address book.
						msg = "联系人添加失败，不能把自己添加到通讯簿！";
						url = "";
					} else if (parentTxb.isLastLevel()) {
						new TxbHelper().updateIsLastLevelStatus(parentId, "0");
					}
				}
			}
			super.getRequest().setAttribute("msg", msg);
			super.getRequest().setAttribute("url", url);
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/***************************************************************************
	 * 删除联系人
	 * @throws ECException ECException
	 */
	public void delete() throws ECException {
		// Removes every node listed in itemId, then returns to the listing of groupId.
		try {
			String groupId = super.getRequest().getParameter("groupId");
			String msg = "联系人从通讯簿中成功删除！";
			String url = "/" + super.getAppMapName()
					+ "/command/ecTxbShowItemsOfGroup?itemId=" + groupId;
			String[] itemId = super.getRequest().getParameterValues("itemId");
			// With no itemId values nothing is removed, but the success message and URL are still
			// set.
			if (itemId != null) {
				for (int i = 0; i < itemId.length; i++) {
					// The parent id is read before the delete, while the node still exists to be
					// looked up.
					String parentTxbId = new TxbHelper().getParent(itemId[i]).getTxbId();
					new TxbHelper().delete(itemId[i]);
					// If this removal left the parent without children, the parent becomes a leaf
					// again. This mirrors the "0" update done by the add handlers.
					if(!new TxbHelper().hasChildren(parentTxbId)){
						new TxbHelper().updateIsLastLevelStatus(parentTxbId, "1");
					}
				}
			}
			super.getRequest().setAttribute("msg", msg);
			super.getRequest().setAttribute("url", url);
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/***************************************************************************
	 * 删除分组
	 * @throws ECException ECException
	 */
	public void deleteGroup() throws ECException {
		try {
			// Removes one group node and passes its parent back as itemId, so the next page shows
			// the parent. myOldOpen is echoed only when present.
			String txbId = super.getRequest().getParameter("txbId");
			String myOldOpen = super.getRequest().getParameter("myOldOpen");
			String parentTxbId = new TxbHelper().getParent(txbId).getTxbId();
			new TxbHelper().delete(txbId);
			if (!new TxbHelper().hasChildren(parentTxbId)) {
				new TxbHelper().updateIsLastLevelStatus(parentTxbId, "1");
			}
			super.getRequest().setAttribute("itemId", parentTxbId);
			if (myOldOpen == null) {
				return;
			} else {
				super.getRequest().setAttribute("myOldOpen", myOldOpen);
			}
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/**
	 * 获取通讯簿信息
	 * @return Txb
	 */
	private Txb getInfo() {
		// Copies every known request parameter into a new Txb; absent parameters become null.
		// Callers then override fields the client must not decide: isLastLevel and the modifier
		// fields, plus currentLevel and rootRef for adds.
		Txb txb = new Txb();
		txb.setTxbId(super.getRequest().getParameter("txbId"));
		txb.setOwner(super.getRequest().getParameter("owner"));
		txb.setParentId(super.getRequest().getParameter("parentId"));
		txb.setRootRef(super.getRequest().getParameter("rootRef"));
		txb.setCurrentLevel(super.getRequest().getParameter("currentLevel"));
		txb.setIsLastLevel(super.getRequest().getParameter("isLastLevel"));
		txb.setName(super.getRequest().getParameter("name"));
		txb.setIsGroup(super.getRequest().getParameter("isGroup"));
		txb.setTxbType(super.getRequest().getParameter("txbType"));
		txb.setUserId(super.getRequest().getParameter("userId"));
		txb.setEmail(super.getRequest().getParameter("email"));
		txb.setLastModifiedBy(super.getRequest().getParameter("lastModifiedBy"));
		txb.setLastModifiedDate(super.getRequest().getParameter("lastModifiedDate"));
		txb.setSortBy(super.getRequest().getParameter("sortBy"));
		txb.setByN1(super.getRequest().getParameter("byN1"));
		txb.setByN2(super.getRequest().getParameter("byN2"));
		txb.setByN3(super.getRequest().getParameter("byN3"));
		txb.setByN4(super.getRequest().getParameter("byN4"));
		txb.setByN5(super.getRequest().getParameter("byN5"));
		txb.setByC1(super.getRequest().getParameter("byC1"));
		txb.setByC2(super.getRequest().getParameter("byC2"));
		txb.setByC3(super.getRequest().getParameter("byC3"));
		txb.setByC4(super.getRequest().getParameter("byC4"));
		txb.setByC5(super.getRequest().getParameter("byC5"));
		txb.setByD1(super.getRequest().getParameter("byD1"));
		txb.setByD2(super.getRequest().getParameter("byD2"));
		txb.setByD3(super.getRequest().getParameter("byD3"));
		txb.setByD4(super.getRequest().getParameter("byD4"));
		txb.setByD5(super.getRequest().getParameter("byD5"));
		
		return txb;
	}

	/***************************************************************************
	 * 移动
	 * @throws ECException ECException
	 */
	public void move() throws ECException {
		// Moves node txbId under moveTo. msg, url and target start as "", "" and "_self", and only
		// a completed move sets a management URL and "_parent".
		try {
			String msg = "";
			String url = "";
			String target = "_self";
			String txbId = super.getRequest().getParameter("txbId");
			String moveTo = super.getRequest().getParameter("moveTo");
			String moveType = super.getRequest().getParameter("moveType");

			Txb txb = new TxbHelper().get(txbId);
			String parentId = txb.getParentId();
			
			Txb parentTxb = new TxbHelper().get(parentId);
			Txb aimTxb = new TxbHelper().get(moveTo);

			// Checks in order: a non-group item may not go to the root "0", a node cannot move
			// onto itself, and moving to its current parent is refused. The fourth check, a target
			// inside the node's own subtree, follows in the else branch.
			if(!"group".equals(moveType) && "0".equals(moveTo)){
				msg = "联系人不可以移动到通讯簿的根，请重新选择！";
			} else if(txbId.equals(moveTo)) {
				msg = "移动的目标节点和当前节点相同，请重新选择！";
			}else if(parentId.equals(moveTo)) {
				msg = "移动的目标节点是当前节点的父节点，请重新选择！";
			}else{
				List trees = new TxbHelper().getAllChildren(txbId);
				List treeIds = new ArrayList();
				for (int i = 0; i < trees.size(); i++) {
					Txb tree = (Txb) trees.get(i);
					treeIds.add(tree.getPrimaryKey());
				}
				// The subtree's primary keys are collected so that moving a group into one of its
				// own descendants, which would make a cycle, is refused.
				if (treeIds.contains(moveTo)) {// 判断当前节点是否包含了移动的目标节点。
					msg = "移动的目标节点是当前节点的一个子节点，请重新选择！";
				} else {
					txb.setParentId(moveTo);
					// The new level is the target's level plus one. When the result is "1" the
					// node becomes a root, so its rootRef is set to its own id rather than the
					// target's.
					txb.setCurrentLevel(String.valueOf(Integer.parseInt(aimTxb.getCurrentLevel()) + 1));
					txb.setRootRef(aimTxb.getRootRef());
					if("1".equals(txb.getCurrentLevel())){
						txb.setRootRef(txbId);
					}
					// The node is saved before the leaf checks below, so hasChildren(parentId) no
					// longer counts the moved node under its old parent.
					new TxbHelper().update(txb);
					
					// The target becomes non-leaf, and the old parent becomes a leaf if the move
					// emptied it.
					if(aimTxb.isLastLevel()){
						new TxbHelper().updateIsLastLevelStatus(moveTo, "0");
					}
					if(!new TxbHelper().hasChildren(parentId)){
						new TxbHelper().updateIsLastLevelStatus(parentId, "1");
					}
					
					// Called with the node after its parentId, level and rootRef have been changed
					// and saved.
					new TxbHelper().updateAllChildren(txb);
					msg = "当前节点“" + txb.getName() + "”已经成功移动到“" + aimTxb.getName() + "”！";
					String startPath = "/" + super.getAppMapName() + "/command/";
					// moveType "group" returns to group management; any other value returns to
					// contact management.
					if ("group".equals(moveType)) {
						url = startPath + "ecTxbGroupMgt";
					} else {
						url = startPath + "ecTxbMgt";
					}
					target = "_parent";
				}

			}
			
			super.getRequest().setAttribute("msg", msg);
			super.getRequest().setAttribute("url", url);
			super.getRequest().setAttribute("target", target);
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	/***************************************************************************
	 * 显示联系人的详细信息
	 * @throws ECException ECException
	 */
	public void showDetails() throws ECException {
		try {
			// Loads the node and its path text for the details page; myOldOpen is echoed only when
			// present.
			String itemId = super.getRequest().getParameter("itemId");
			Txb item = new TxbHelper().get(itemId);
			String itemPath = new TxbHelper().getPath(itemId);

			super.getRequest().setAttribute("item", item);
			super.getRequest().setAttribute("itemPath", itemPath);
			String myOldOpen = super.getRequest().getParameter("myOldOpen");
			if (myOldOpen == null) {
				return;
			} else {
				super.getRequest().setAttribute("myOldOpen", myOldOpen);
			}
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	/***************************************************************************
	 * 根据txbId获取组内的内容（分组，联系人） 并且分页
	 * @throws ECException ECException
	 */
	public void showItemsOfGroup() throws ECException {
		try {
			// Lists one page of the items of group itemId, or, when itemId is null, empty or "0",
			// the current user's recent contacts. Paging is built from reqPage, the item count and
			// the configured items per page, and the fetched items are attached to it.
			String itemId = super.getRequest().getParameter("itemId");
			String reqPage = super.getRequest().getParameter("reqPage");

			Paging paging = null;
			List items = null;
			int total = 0;
			// "0".equals is written first, so a null itemId does not throw there; groupId is set
			// to the raw value, which may be null.
			if (!"0".equals(itemId) && itemId != null && itemId.length() != 0) {
				total = new TxbHelper().getItemsNumberOfGroup(itemId);
				paging = new Paging(reqPage, total,super.getItemsPerPage());
				items = new TxbHelper().getItemsOfGroup(itemId, paging);
			} else {
				total = new TxbHelper().getItemsNumberOfRecent(super.getUser().getUserId());
				paging = new Paging(reqPage, total,super.getItemsPerPage());
				items = new TxbHelper().getItemsOfRecent(super.getUser().getUserId(), paging);
			}
			
			paging.setData(items);
			
			super.getRequest().setAttribute("paging", paging);
			super.getRequest().setAttribute("groupId", itemId);
			super.setIsNoCache(false);
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	/***************************************************************************
	 * 根据userId获取最近联系人 并且分页
	 * @throws ECException ECException
	 */
	public void showItemsOfRecent() throws ECException {
		try {
			// Variant of showItemsOfGroup with a caller-chosen page size (default 50), a sort
			// parameter and a showAll flag (default false).
			String itemId = super.getRequest().getParameter("itemId");
			String reqPage = super.getRequest().getParameter("reqPage");
			int pageSizeInt = ParamUtils.getIntParameter(super.getRequest(), "pageSize", 50);
			String sort = ParamUtils.getParameter(super.getRequest(), "sort", true);
			boolean isNeedAll = ParamUtils.getBooleanParameter(super.getRequest(), "showAll", false);

			Paging paging = null;
			List items = null;
			int total = 0;
			if (!"0".equals(itemId) && itemId != null && itemId.length() != 0) {
				// When showAll is true, 0 is passed to the count and query in place of the page
				// size; otherwise the page size is passed, e.g. 50 when pageSize is absent.
				total = new TxbHelper().getItemsNumberOfGroup(itemId, isNeedAll ? 0 : pageSizeInt);
				paging = new Paging(reqPage, total,pageSizeInt);
				items = new TxbHelper().getItemsOfGroup(itemId, paging);
			} else {
				total = new TxbHelper().getItemsNumberOfRecent(super.getUser().getUserId(), isNeedAll ? 0 : pageSizeInt);
				paging = new Paging(reqPage, total,pageSizeInt);
				// sort is passed only to the recent-contacts query, not to the group query.
				items = new TxbHelper().getItemsOfRecent(super.getUser().getUserId(), paging, sort, isNeedAll ? 0 : pageSizeInt);
			}
			
			paging.setData(items);
			
			super.getRequest().setAttribute("paging", paging);
			super.getRequest().setAttribute("groupId", itemId);
			super.setIsNoCache(false);
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/***************************************************************************
	 * 跳转到新页
	 * @throws ECException ECException
	 */
	public void toNewPage() throws ECException{
		try{
			// Passes parentId and its path text to the page that adds a new child under that
			// parent; myOldOpen is echoed only when present.
			String parentId = super.getRequest().getParameter("parentId");
			String myOldOpen = super.getRequest().getParameter("myOldOpen");
			
			String itemPath = new TxbHelper().getPath(parentId);
			super.getRequest().setAttribute("parentId", parentId);
			super.getRequest().setAttribute("itemPath", itemPath);
			if(myOldOpen == null){
				return;
			}else{
				super.getRequest().setAttribute("myOldOpen", myOldOpen);
			}
		}catch(Exception e){
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	/***************************************************************************
	 * 更新外部联系人
	 * @throws ECException ECException
	 */
	public void updateExternal() throws Exception {
		try {
			// Writes the request's values over the stored contact. Unlike the add handlers, the
			// level, rootRef and isLastLevel sent by the client are kept, and only the modifier
			// and time are replaced.
			String timeStamp = Utility.getTimeStamp();
			Txb txb = getInfo();
			txb.setLastModifiedBy(super.getUser().getCurrentUserId());
			txb.setLastModifiedDate(timeStamp);
			new TxbHelper().update(txb);
			
			super.getRequest().setAttribute("msg", "通讯簿外部联系人更新成功！");
			// The return URL uses the parentId sent in the request, not one read from the stored
			// node.
			super.getRequest().setAttribute("url", "/" + super.getAppMapName()
					+ "/command/ecTxbShowItemsOfGroup?itemId=" + txb.getParentId());
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/***************************************************************************
	 * 更新分组
	 * 
	 * @throws ECException ECException
	 */
	public void updateGroup() throws Exception {
		try {
			// Same overwrite as updateExternal for a group; the node's primary key is passed back
			// as itemId, and myOldOpen is echoed only when present.
			String timeStamp = Utility.getTimeStamp();
			Txb txb = getInfo();
			txb.setLastModifiedBy(super.getUser().getCurrentUserId());
			txb.setLastModifiedDate(timeStamp);
			new TxbHelper().update(txb);
			
			super.getRequest().setAttribute("itemId", txb.getPrimaryKey());
			String myOldOpen = super.getRequest().getParameter("myOldOpen");
			if (myOldOpen == null) {
				return;
			} else {
				super.getRequest().setAttribute("myOldOpen", myOldOpen);
			}
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
	}
}
