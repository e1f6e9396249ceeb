/*
 * Request-handling command that creates, edits, moves, deletes, searches and lists users and
 * departments, and switches the signed-in user's role. Most methods read request parameters, some
 * through a multipart wrapper when the form was multipart. They write through UserHelper,
 * UserRoleHelper, UserVisibleDomainHelper and the Organization relation object. They report back
 * by setting request attributes such as msg, url, userId and myOldOpen, or by sending a redirect.
 * Adding goes through addUserInfo and updating through updateUserInfo, and each keeps the
 * Organization node and the User row in step. Moves keep levels, rootRef and last-level flags
 * consistent, and a msg parameter of "T" means the real message waits in the session.
 */
package com.ecommerce.command;

import cn.net.nvq.base.Organization;

import com.business.b2c.ui.tree.HtmlTree;
import com.business.b2c.util.PageInfo;
import com.business.b2c.util.StringList;
import com.business.util.ParamUtils;
import com.ecommerce.data.Role;
import com.ecommerce.data.Template;
import com.ecommerce.data.User;
import com.ecommerce.data.UserVisibleDomain;
import com.ecommerce.encryption.EncryptionManager;
import com.ecommerce.helper.ParentHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.helper.UserRoleHelper;
import com.ecommerce.helper.UserVisibleDomainHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;
import com.oreilly.servlet.MultipartRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * String methods return a result name such as "addFail", "exception" or "check", or null for the
 * default result. Most void methods report failure by logging and rethrowing the cause inside
 * ECException.
 */
public class UserCommand extends ParentCommand
{

    /**
     * Cache for this command's Class object. The logger initialiser below fills it on first use,
     * and getSwitchableRoles reads it again to build its own qualified method name.
     */
    static Class   userCommandClass = null;
    /**
     * Calls classForName only when the cache is still empty, so the logger is named after
     * com.ecommerce.command.UserCommand.
     */
    private static final Logger logger     = Logger.getLogger( ( userCommandClass != null ? userCommandClass : ( userCommandClass = classForName( "com.ecommerce.command.UserCommand" ) ) ) );

    public UserCommand()
    {

    }

    public UserCommand( ParentCommand command )
    {
        super( command );
    }

    /**
     * Creates a user from the department user pages and gives it a visible domain. When
     * addUserInfo yields null it redirects and returns "addFail". Any thrown error is logged and
     * gives "exception". On success it returns null, with msg and url set so the result page can
     * go back to the department list of the new user's parent.
     */
    public String addDeptUser() throws IOException, ECException
    {
        try
        {
            User user = addUserInfo();
            if ( user == null )
            {
                redirectUserPage();
                return "addFail";
            }
            // Read before the visible-domain work so the return url can list the department the
            // user was added to.
            String deptId = user.getParentId();

            //设置添加用户的可见范围
            UserVisibleDomain vd = new UserVisibleDomain();
            vd.setUserId( user.getUserId() );
            // The default visible domain is the root reference of the new user's tree.
            vd.setVisibleDomain( user.getRootRef() );//默认可见范围为根节点

            getRequest().setAttribute( "userId",user.getUserId() );

            // A first-level node that is not a department entity sees only its parent instead of
            // the whole root. For example, such a member created under parent 5 gets visible
            // domain "5".
            if ( user.isFirstLevel() && !user.isDept() )
            {//第一级且添加虚拟成员设置可见范围为上级
                vd.setVisibleDomain( user.getParentId() );
            }

            //添加用户可见范围
            new UserVisibleDomainHelper().add( vd );
            getRequest().setAttribute( "msg","用户被成功添加！" );//显示页面提示信息
            // The url carries the parent id as deptId, so the page returns to that department's
            // user list.
            getRequest().setAttribute( "url","/" + getAppMapName() + "/command/ecAdminDUMShowUsersOfDept?deptId=" + deptId );

            return null;
        } catch ( Exception e )
        {
            logger.error( "命令执行异常：" + e.getMessage(),e );
            return "exception";
        }

    }

    /**
     * Same creation and visible-domain rule as addDeptUser. Instead of a message and url, it
     * passes userId and myOldOpen back so the next page can reopen where it was. A thrown error is
     * logged and also triggers redirectUserPage before "exception" is returned.
     */
    public String addUser() throws IOException, ECException
    {
        try
        {
            User user = addUserInfo();
            if ( user == null )
            {
                redirectUserPage();
                return "addFail";
            }
            // The multipart wrapper is fetched only for multipart requests, and its fields are
            // read through ParamUtils rather than getRequest().
            MultipartRequest multi = isMultipartRequest() ? getMultipartRequest() : null;

            UserVisibleDomain vd = new UserVisibleDomain();
            vd.setUserId( user.getUserId() );
            vd.setVisibleDomain( user.getRootRef() );//设置可见范围为默认值

            if ( user.isFirstLevel() && !user.isDept() )
            {//第一级且为虚拟成员
                vd.setVisibleDomain( user.getParentId() );
            }

            //添加可见范围
            UserVisibleDomainHelper vdh = new UserVisibleDomainHelper();
            vdh.add( vd );

            // Read from whichever source the form used, and set on the request only when supplied.
            String myOldOpen = multi == null ? getRequest().getParameter( "myOldOpen" )
                    : ParamUtils.getParameter( multi,"myOldOpen",true );
            getRequest().setAttribute( "userId",user.getUserId() );
            if ( myOldOpen != null )
            {
                getRequest().setAttribute( "myOldOpen",myOldOpen );
            }
            return null;
        } catch ( Exception e )
        {
            logger.error( "添加用户失败：",e );
            redirectUserPage();
            return "exception";
        }
    }
    
	/**
	 * Creates many users in one request from two parallel lists typed as separated text: login
	 * names and user names. Validation stops at the first problem and returns null with msg set.
	 * For duplicate names it also echoes every input back so the form can be refilled. Users are
	 * then created one by one under the default parent and attached to the optional other
	 * relations, with visibility, roles and visible domains applied to each. The final msg lists
	 * the users added, and a thrown error appends its text to that list.
	 */
	public String addUserByBatch() throws Exception
	{
		// Used only as a lookup through getOrganization, for the default parent and for each
		// other-relation parent.
		Organization defOrganization = new Organization(getProviderName(), -2L);
		UserHelper uHelper = new UserHelper();
		UserRoleHelper urh = new UserRoleHelper();
		UserVisibleDomainHelper vdh = new UserVisibleDomainHelper();
		
		// Regular expression of accepted separators: full-width and ASCII commas, the pipe, the
		// ideographic comma, full-width and ASCII semicolons, and the full stop. For example,
		// "a,b；c|d" splits into a, b, c and d, and "li.wei" splits into li and wei.
		String separators = "，|,|\\||、|；|;|\\.";
		String[] rolesData = null, visibleDomains = null, loginNames=null, userNames=null;
		// When true, duplicate user names are accepted instead of stopping with "check".
		boolean isCoerce = ParamUtils.getBooleanParameter(getRequest(), "isCoerce", false);
		long defUpOrgId = ParamUtils.getLongParameter(getRequest(), "upOrgID", -1L);	//缺省关系上级ID
		String treeName = ParamUtils.getParameter(getRequest(), "treeName", true);	//其他关系名称，用于添加其他组关系的用户
		String treeUpOrgID = ParamUtils.getParameter(getRequest(), "treeUpOrgID", true);	//其他关系上级ID
		String roleID = ParamUtils.getParameter(getRequest(), "roleID", true);	//授权角色ID
		String domainID = ParamUtils.getParameter(getRequest(), "domainID", true);	//可见范围ID
		boolean isActive = ParamUtils.getBooleanParameter(getRequest(), "isActive", false);	//激活状态
		String isVisible = ParamUtils.getParameter(getRequest(), "isVisible", true); //显示状态
		boolean isDeptEntity = ParamUtils.getBooleanParameter(getRequest(), "isDeptEntity", false);	//虚拟机构成员状态
		String password = ParamUtils.getParameter(getRequest(), "password", true);	//密码
		boolean isJoin = ParamUtils.getBooleanParameter(getRequest(), "isJoin", false);	//密码是否附加在登录名后
		String loginNameText = ParamUtils.getParameter(getRequest(), "loginName", true);	//登录名

		String userNameText = ParamUtils.getParameter(getRequest(), "userName", true);	//用户姓名
		
		Organization org = null;
		Organization dOrg = null;
		List<Organization> orgs = new ArrayList<Organization>();	//其他关系选择的所有上级用户
		StringList downNames = new StringList();	//其他关系名称列表
		StringBuffer errorMsg = new StringBuffer();
		try
		{
			// These early returns set only msg and yield null, so the entered values are not
			// echoed back.
			if(loginNameText == null || loginNameText.length() <= 0)
			{
				getRequest().setAttribute("msg", "请输入登录名！");
				return null;
			}
			if(userNameText == null || userNameText.length() <= 0)
			{
				getRequest().setAttribute("msg", "请输入用户姓名！");
				return null;
			}
			
			// Text made only of separators, such as ",", splits into an empty array and is caught
			// below. A leading separator leaves an empty first item: ",a" gives "" and "a".
			loginNames = loginNameText.split(separators);//将多个登录名分隔开
			if(loginNames == null || loginNames.length <= 0)
			{
				getRequest().setAttribute("msg", "请输入登录名！");
				return null;
			}
			
			userNames = userNameText.split(separators);
			if(userNames == null || userNames.length <= 0)
			{
				getRequest().setAttribute("msg", "请输入用户姓名！");
				return null;
			}
			
			// Names pair by position, so the i-th login name belongs to the i-th user name. For
			// example, "a,b" with "Ann" fails here.
			if(loginNames.length != userNames.length)
			{
				getRequest().setAttribute("msg", "登录名与用户姓名数量不匹配！");
				return null;
			}
			
			// A password is required only when it is not joined to each login name.
			if(!isJoin && (password == null || password.length() <= 0))
			{
				getRequest().setAttribute("msg", "请输入密码！");
				return null;
			}
			
			// The default parent must resolve, otherwise nothing is created.
			org = defOrganization.getOrganization(defUpOrgId);	//缺省用户关系上级组织
			if(org == null)
			{
				getRequest().setAttribute("msg", "默认关系上级用户不存在！");
				return null;
			}
			// Other relations are used only when both the relation names and the parent ids are
			// filled. Names and ids pair by position and must have equal counts.
			if(treeName != null && treeName.length() > 0 && treeUpOrgID != null && treeUpOrgID.length() > 0)
			{//其他关系名称和其他关系上级用户不为空，则所有其他关系的上级用户下拉必选
				String[] otherTreeName = treeName.split(separators);	//其他关系名称列表
				String[] otherTreeUpOrgID = treeUpOrgID.split(separators);	//其他关系上级组织列表
				if(otherTreeName != null && otherTreeUpOrgID != null)
				{
					if(otherTreeName.length != otherTreeUpOrgID.length)
					{//其他关系名称和上级组织ID数量不匹配
						getRequest().setAttribute("msg", "其他关系名称和其他关系上级用户数量不匹配！");
						return null;
					}
					
					for(int i = 0; i < otherTreeName.length; i++)
					{
						String relationName = otherTreeName[i];	//其他关系名称
						if(relationName != null)
						{
							long uOrgID = -1;	//上级ID
							try
							{
								// A parent id that is not a number skips that pair instead of
								// failing the batch. For example, names "A,B" with ids "7,x" keep
								// only relation A under 7.
								uOrgID = Long.parseLong(otherTreeUpOrgID[i]);
							}catch(RuntimeException e){continue;}
							dOrg = defOrganization.getOrganization(uOrgID);
							if(dOrg == null)
							{
								getRequest().setAttribute("msg", new StringBuffer("其他关系名称：").append(relationName).append("上级用户不存在！").toString());
								return null;
							}
							// downNames and orgs stay index-aligned, and the creation loop reads
							// them with the same index.
							downNames.add(relationName);
							orgs.add(dOrg);
						}
					}
				}
			}

			// Role ids use the same separators. rolesData stays null when nothing is supplied,
			// which skips role granting for every user.
			if (roleID!=null && roleID.length()>0)
				rolesData = roleID.split(separators);
			
			if (domainID!=null && domainID.length()>0) {
				// A single id gives the same array either way. For example, "12" becomes {"12"}
				// and "12;13" becomes {"12","13"}.
				if (domainID.split(separators).length>1)
					visibleDomains = domainID.split(separators);
				else
					visibleDomains = new String[] {domainID};
			}
			
			// Pairwise scan for repeated login names. Each name is compared with every later one,
			// and a repeat is added to errorMsg unless the message text already contains it. For
			// example, "a,b,a,a" reports "a" once.
			for (int i=0; i<loginNames.length; i++) {
				String logName = loginNames[i];
				if ((userNames != null))
				{
					for (int j=i+1; j<loginNames.length; j++)
					{
						String otherLogName = loginNames[j];
						if ((otherLogName != null))
						{
							if(otherLogName.equals(logName))
							{
								if(errorMsg.length()>0)
								{
									if(errorMsg.toString().indexOf(otherLogName)>=0)
										continue;
									errorMsg.append(",");
								}
								errorMsg.append(otherLogName );
							}
						}
					}
				}
			}
			// Login-name duplicates block the batch whatever isCoerce says. Every input goes back
			// as a request attribute so the form can be refilled.
			if(errorMsg.length()>0)
			{
				errorMsg.insert(0, "登录名重复：");
				getRequest().setAttribute("msg", errorMsg.toString());
				
				getRequest().setAttribute("upOrgID",String.valueOf(defUpOrgId));
				getRequest().setAttribute("treeName",treeName);
				getRequest().setAttribute("treeUpOrgID",treeUpOrgID);
				getRequest().setAttribute("roleID", roleID);
				getRequest().setAttribute("domainID", domainID);
				getRequest().setAttribute("isActive",String.valueOf(isActive));
				getRequest().setAttribute("isVisible",isVisible);
				getRequest().setAttribute("isDeptEntity", String.valueOf(isDeptEntity));
				getRequest().setAttribute("password", password);
				getRequest().setAttribute("isJoin",String.valueOf(isJoin));
				getRequest().setAttribute("loginName",loginNameText);
				getRequest().setAttribute("userName",userNameText);
				return null;
			}
			// Same scan for repeated user names. errorMsg is empty here, because any login-name
			// duplicate has already returned.
			for (int i=0; i<userNames.length; i++) {
				String curUserName = userNames[i];
				if ((userNames != null))
				{
					for (int j=i+1; j<userNames.length; j++)
					{
						String otherUserName = userNames[j];
						if ((otherUserName != null))
						{
							if(otherUserName.equals(curUserName))
							{
								if(errorMsg.length()>0)
								{
									if(errorMsg.toString().indexOf(otherUserName)>=0)
										continue;
									errorMsg.append(",");
								}
								errorMsg.append(otherUserName );
							}
						}
					}
				}
			}
			// Duplicate user names block only when isCoerce is false. The method then returns
			// "check" with the inputs refilled, and resubmitting with isCoerce true passes this
			// point.
			if(errorMsg.length()>0 && !isCoerce)
			{
				errorMsg.insert(0, "用户姓名重复：");
				getRequest().setAttribute("msg", errorMsg.toString());
				getRequest().setAttribute("upOrgID",String.valueOf(defUpOrgId));
				getRequest().setAttribute("treeName",treeName);
				getRequest().setAttribute("treeUpOrgID",treeUpOrgID);
				getRequest().setAttribute("roleID", roleID);
				getRequest().setAttribute("domainID", domainID);
				getRequest().setAttribute("isActive",String.valueOf(isActive));
				getRequest().setAttribute("isVisible",isVisible);
				getRequest().setAttribute("isDeptEntity", String.valueOf(isDeptEntity));
				getRequest().setAttribute("password", password);
				getRequest().setAttribute("isJoin",String.valueOf(isJoin));
				getRequest().setAttribute("loginName",loginNameText);
				getRequest().setAttribute("userName",userNameText);
				return "check";
			}
			
			// errorMsg is cleared and reused to build the success summary.
			errorMsg.setLength(0);
			int userCount = 0;
			for (int m=0; m<loginNames.length; m++)
			{
				User user = new User();
				String userPassword = password;
				String logName = loginNames[m];
				String userName = userNames[m];
				if((logName != null) && (userName != null))
				{
					if(isJoin)
					{//密码附加在登录名后
						// For example, login "wang" with password "01" gives "wang01".
						userPassword = new StringBuffer(logName).append(password).toString();
					}
					
					// A null result stops the rest of the batch with the parent's error message,
					// and users created in earlier iterations are kept.
					dOrg = org.addDownUser(logName, userPassword, userName, isDeptEntity);
					
					if (dOrg==null) {
						getRequest().setAttribute("msg", org.getErrorMessage());
						return null;
					}

					// Status is 1 when isActive and 0 otherwise. It is saved before the relation
					// and user-row steps, which look the new user up by its id.
					if(isActive)
						dOrg.setStatus(1);
					else
						dOrg.setStatus(0);
					dOrg.save();
					
					// Adds the new user, by user name, under each other-relation parent with the
					// relation name at the same index.
					for (int n=0; n<downNames.size(); n++)
					{
						String downName = downNames.getString(n);
						Organization otherUpOrg = orgs.get(n);
						if(downName != null && otherUpOrg != null)
						{
							otherUpOrg.addDown(downName, userName);
						}
					}
					// The User row for the new id is loaded and its visibility is set separately,
					// because addDownUser takes no visibility argument.
					User user4Update=uHelper.get(String.valueOf(dOrg.getID()));
					user4Update.setIsVisible(isVisible);
					uHelper.update(user4Update);
					if (rolesData!=null && rolesData.length>0) {
						// Roles are granted with the signed-in user as grantor and the current
						// timestamp.
						urh.updateUserRoles(String.valueOf(dOrg.getID()), rolesData, getUser().getUserId(),Utility.getTimeStamp());
					}
					
					if (visibleDomains!=null && visibleDomains.length > 0)
					{
						//可见范围授权
						vdh.authorizeVisibleDomain(new String[]{user4Update.getUserId()},visibleDomains);
					}
					
					// Summary format: a heading, then name(login)(id) entries joined by commas,
					// then the count. For example, two users give
					// "…Ann(ann)(101),Bob(bob)(102)2…".
					if (errorMsg.length()<=0)
						errorMsg.append("添加成功用户列表：");
					else
						errorMsg.append(',');
					errorMsg.append(userName);
					errorMsg.append('(');
					errorMsg.append(logName);
					errorMsg.append(')');
					
					errorMsg.append('(');
					errorMsg.append(dOrg.getID());
					errorMsg.append(')');
					userCount++;
				}
			}
			errorMsg.append(userCount);
			errorMsg.append("个用户添加成功！");
		}catch(Exception e)
		{
			logger.error("批量添加用户异常",e);
			// The error text is appended after whatever summary was built, so msg shows both the
			// users added so far and the failure.
			errorMsg.append("批量添加用户异常：").append(e.getMessage());
		}
		
		getRequest().setAttribute("msg",errorMsg.toString());	
		return null;
	}
	
	/**
	 * Creates the organization node for a new user or plain node from the submitted form and fills
	 * the matching User row. It returns null with msg set when no user is signed in or the node
	 * cannot be created. Otherwise it returns the loaded User, or null if loading it threw.
	 * Callers take the user's id, parent id and root reference to set its visible domain.
	 */
	private User addUserInfo()
	{
		User user = null;
		String className = getProviderName();
		// Each following pair of reads uses the same parameter name for the multipart wrapper and
		// for the plain request.
		MultipartRequest multi = isMultipartRequest() ? getMultipartRequest() : null;
		// Clears a message left in the session by an earlier redirect.
		getSession().removeAttribute("msg");
		String loginName = multi == null ? ParamUtils.getParameter(getRequest(), "loginName", false)
				: ParamUtils.getParameter(multi,"loginName", false);
		String userName = multi == null ? ParamUtils.getParameter(getRequest(), "userName", false)
				: ParamUtils.getParameter(multi,"userName", false);
		// downName is an extra relation under the parent when a login name is given. Without a
		// login name, it is the relation the new node is added to.
		String upUserName = multi == null ? ParamUtils.getParameter(getRequest(), "downName", false)
				: ParamUtils.getParameter(multi,"downName", false);
		String password = multi == null ? ParamUtils.getParameter(getRequest(), "password", true)
				: ParamUtils.getParameter(multi, "password", true);
		boolean isActive = multi == null ? ParamUtils.getBooleanParameter(getRequest(), "isActive", false)
				: ParamUtils.getBooleanParameter(multi,"isActive", false);
		String isVisible = multi == null ? ParamUtils.getParameter(getRequest(), "isVisible", true)
				: ParamUtils.getParameter(multi,"isVisible", true);
		boolean isDeptEntity = multi == null ? ParamUtils.getBooleanParameter(getRequest(), "isDeptEntity", false)
				: ParamUtils.getBooleanParameter(multi, "isDeptEntity", false);
		// licenseNumber falls back to 1 and parentId to -1 through the ParamUtils default
		// argument.
		long licenseNumber = multi == null ? ParamUtils.getLongParameter(getRequest(), "licenseNumber", 1)
				: ParamUtils.getLongParameter(multi, "licenseNumber", 1);
		long parentId = multi == null ? ParamUtils.getLongParameter(getRequest(), "parentId", -1L)
				: ParamUtils.getLongParameter(multi,"parentId", -1L);
		String deptCode = multi == null ? ParamUtils.getParameter(getRequest(), "deptCode", true)
					: ParamUtils.getParameter(multi, "deptCode", true);
		String sortBy = multi == null ? ParamUtils.getParameter(getRequest(), "sortBy", true)
								: ParamUtils.getParameter(multi, "sortBy", true);
		// General 扩展
		String validFrom = multi == null ? getRequest().getParameter("validFrom")
				: ParamUtils.getParameter(multi, "validFrom", true);
		String validTo = multi == null ? getRequest().getParameter("validTo")
				: ParamUtils.getParameter(multi, "validTo", true);
		String byN1 = multi == null ? getRequest().getParameter("byN1") : ParamUtils.getParameter(multi, "byN1", true);
		String byN2 = multi == null ? getRequest().getParameter("byN2") : ParamUtils.getParameter(multi, "byN2", true);
		String byN3 = multi == null ? getRequest().getParameter("byN3") : ParamUtils.getParameter(multi, "byN3", true);
		String byN4 = multi == null ? getRequest().getParameter("byN4") : ParamUtils.getParameter(multi, "byN4", true);
		String byN5 = multi == null ? getRequest().getParameter("byN5") : ParamUtils.getParameter(multi, "byN5", true);
		String byC1 = multi == null ? getRequest().getParameter("byC1") : ParamUtils.getParameter(multi, "byC1", true);
		String byC2 = multi == null ? getRequest().getParameter("byC2") : ParamUtils.getParameter(multi, "byC2", true);
		String byC3 = multi == null ? getRequest().getParameter("byC3") : ParamUtils.getParameter(multi, "byC3", true);
		String byC4 = multi == null ? getRequest().getParameter("byC4") : ParamUtils.getParameter(multi, "byC4", true);
		String byC5 = multi == null ? getRequest().getParameter("byC5") : ParamUtils.getParameter(multi, "byC5", true);
		String byD1 = multi == null ? getRequest().getParameter("byD1") : ParamUtils.getParameter(multi, "byD1", true);
		String byD2 = multi == null ? getRequest().getParameter("byD2") : ParamUtils.getParameter(multi, "byD2", true);
		String byD3 = multi == null ? getRequest().getParameter("byD3") : ParamUtils.getParameter(multi, "byD3", true);
		String byD4 = multi == null ? getRequest().getParameter("byD4") : ParamUtils.getParameter(multi, "byD4", true);
		String byD5 = multi == null ? getRequest().getParameter("byD5") : ParamUtils.getParameter(multi, "byD5", true);

		Organization upOrg = null;
		Organization org = null;
		if (getUser() == null)
		{
			getRequest().setAttribute("msg","用户未登录，不能添加用户。");
			return null;
		}
		// Any negative parentId is passed on as -1.
		if (parentId >= 0)
		{
			upOrg = new Organization(className, parentId);
		} else
		{
			upOrg = new Organization(className, -1L);
		}
		// With a login name the node is created through addDownUser with a password. Without one
		// it is added through addDown under downName with the user name.
		if (loginName != null)
		{
			// 添加登录用户
			org = upOrg.addDownUser(loginName, password, userName,isDeptEntity);
			// If a relation name was also given, the new user is added to it by id. A failure
			// there only sets msg, and the created user is still returned.
			if ((upUserName != null) && (org != null))
			{
				if (!upOrg.addDown(upUserName,org.getID()))
				{
					// addDownUser 成功但 addDown 失败时记录错误信息
					getRequest().setAttribute("msg",upOrg.getErrorMessage());
				}
			}

		}else
		{
			org = upOrg.addDown(upUserName,userName,false);
			// The dept-entity flag is set here only when true. On the login path it is passed to
			// addDownUser instead.
			if (isDeptEntity&& org != null)
        {
          //如果设置为部门实体
          org.setIsDeptEntity(isDeptEntity);
        }
		}

		// Either creation path can yield null, and the parent's error message then becomes msg.
		if (org == null)
		{
			getRequest().setAttribute("msg",upOrg.getErrorMessage());
			return null;
		}

		// Audit fields, code, sort key, licence count and status are all set before the single
		// save call.
		org.setLastModifyedBy(Long.parseLong(getUser().getCurrentUserId()));
		org.setLastModifiedDate(Utility.getTimeStamp());
		
		org.setDeptCode(deptCode);
		org.setSortBy(sortBy);

		org.setLicenseNumber(licenseNumber);
		org.setStatus(isActive ? 1 : 0);
		org.save();
		
		try
		{
			UserHelper userHelper = new UserHelper();
			// The update goes through the ParentHelper type, and userHelper is the same object.
			ParentHelper parentHelper = userHelper;
			user = userHelper.get(String.valueOf(org.getID()));

			// 用户生效起止日期
			user.setValidFrom(validFrom);
			user.setValidTo(validTo);
			// 用户是否可见
			user.setIsVisible(isVisible);
			// General 用户扩展字段
			user.setByN1(byN1);
			user.setByN2(byN2);
			user.setByN3(byN3);
			user.setByN4(byN4);
			user.setByN5(byN5);

			user.setByC1(byC1);
			user.setByC2(byC2);
			user.setByC3(byC3);
			user.setByC4(byC4);
			user.setByC5(byC5);

			user.setByD1(byD1);
			user.setByD2(byD2);
			user.setByD3(byD3);
			user.setByD4(byD4);
			user.setByD5(byD5);
			parentHelper.update(user);
		} catch (Exception e)
		{
			// Only logged, because the node already exists. The method returns whatever user was
			// obtained, possibly null.
			logger.error("获取新创建的用户失败。",e);
		}
		return user;
	}
	
	/**
	 * Changes the signed-in user's password after checking the old one. Without a signed-in user
	 * it redirects to the configured timeout page. Any error is logged and rethrown as
	 * ECException.
	 */
	public void changeUserPassword() throws Exception
	{
		try
		{
			String oldPass = getRequest().getParameter("oldPassword");
			String newPass = getRequest().getParameter("password");
			if (getUser() == null)
			{
				setIsRedirect(true);
				getResponse().sendRedirect(
						Configuration.get("system.http.session.timeout.redirect.page"));
				return;
			}			
			Organization org = new Organization(getProviderName(), Long
					.parseLong(getUser().getUserId()));

			// The old password passes if Organization.checkPassword accepts it or if its encrypted
			// form equals the password stored on the User row.
			if (!org.checkPassword(oldPass)
					&& !(new UserHelper().get(getUser().getUserId())
							.getPassword().equals(EncryptionManager
									.encrypt(oldPass))))
			{
				getRequest().setAttribute("msg","输入的旧密码不正确！");
			} else if (org.getID() < 0)
			{

				// A negative node id stores the encrypted new password on the User row through
				// UserHelper instead of going through Organization.
				UserHelper uh = new UserHelper();
				uh.changePassword(getUser().getUserId(), EncryptionManager
						.encrypt(newPass));
				getRequest().setAttribute("msg","密码修改成功！");
			} else
			{
				// The success message appears only when setPassword returns true. Otherwise msg
				// stays unset.
				if (org.setPassword(newPass))
				{
					getRequest().setAttribute("msg","密码修改成功！");
				}
			}
			// The url back to the change-password page is set whatever the outcome.
			getRequest().setAttribute("url","/" + getAppMapName() + "/command/ecCommonChangeUserPasswordPage");
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}
	/**
	 * Looks a class up by name and turns ClassNotFoundException into the unchecked
	 * NoClassDefFoundError, so it can run inside the static logger initialiser.
	 */
	static Class classForName(String name) {
        try {
          return Class.forName(name);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
      }
	/**
	 * Deletes the selected user from the department list. Afterwards it marks the parent as
	 * last-level when hasChildren reports none left. msg is either the Organization error or a
	 * success text, and the url returns to the parent's department list. The last-level check runs
	 * whether or not the delete succeeded.
	 */
	public void deleteDeptUser() throws Exception
	{
		//删除当前选择的直接下级用户
		try
		{
			String userId = getRequest().getParameter("userId");
			// Fetched before the delete, so the parent is known for the last-level update and the
			// return url.
			String upUserId = new UserHelper().getParent(userId).getUserId();//上级用户的ID
			Organization organization = new Organization(getProviderName(),Long.parseLong(userId));
			String msg="";
			if(!organization.delete())
				msg =  organization.getErrorMessage();//返回删除的错误信息
			else
				msg = "用户被成功删除！";
			
			//如果上级用户不再有其他下级，说明该用户变成末级用户
			boolean isLast = new UserHelper().hasChildren(upUserId) ? false:true;
			if(isLast)
				new UserHelper().updateIsLastLevelStatus(upUserId,"1");
			
			getRequest().setAttribute("msg",msg);
			getRequest().setAttribute("url","/" + getAppMapName() + "/command/ecAdminDUMShowUsersOfDept?deptId=" + upUserId);
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
			
		}
	}
	
	
	/**
	 * Deletes a user by id and hands the parent's id back as userId, so the next page can show the
	 * parent. A negative id, including the default of -2 used when the parameter is absent, only
	 * logs an error and leaves userId empty. On success HtmlTree and the root user are reloaded.
	 * On failure msg comes from the Organization error.
	 */
	public void deleteUser() throws ECException
	{
		// 如果需要返回前一个界面则要把userId和myOldOpen传回去
		try
		{
			long userId = ParamUtils.getLongParameter(getRequest(), "userId",
					-2L);
			String myOldOpen = getRequest().getParameter("myOldOpen");
			Organization org = null;
			Organization upOrg = null;
			String upUserId = "";
			if (userId < 0)
			{
				logger.error("删除的用户为无效的ID：" + userId);
			} else
			{
				org = new Organization(getProviderName(),userId);
				// The parent is read before deletion, and read again when the delete fails.
				upOrg = org.getUpOrganization();
				if (upOrg != null)
					upUserId = String.valueOf(upOrg.getID());

				if (!org.delete())
				{
					upOrg=org.getUpOrganization();
					if(upOrg!=null)
					{
						upUserId=String.valueOf(upOrg.getID());
					}
					logger.error("删除用户" + userId + "失败：" + org.getErrorMessage());
					getRequest().setAttribute("msg",org.getErrorMessage());
				} else
				{
					// A new HtmlTree is built only to call reload, and the root user reload
					// follows.
					HtmlTree groupRoot = new HtmlTree();
					groupRoot.reload();
					org.reloadRootUser();
				}
			}

			getRequest().setAttribute("userId",upUserId);
			if (myOldOpen != null)
			{
				getRequest().setAttribute("myOldOpen",myOldOpen);
			}
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}
	/**
	 * Loads statistics for a department and its name, defaulting to id "0" when deptId is absent.
	 * Errors are logged and not rethrown.
	 */
	public void deptStatics() throws Exception
	{
		try
		{
			//未指定部门时默认为0
			String deptID = getRequest().getParameter("deptId");
			if (deptID==null)
				deptID="0";
			List items = new UserHelper().deptStatics(deptID);
			String rootName=new UserHelper().get(deptID).getUserName();
			getRequest().setAttribute("items",items);
			getRequest().setAttribute("deptName",rootName);

		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);

		}
	}

	/**
	 * Lists the roles the signed-in user may switch to, optionally filtered by roleId parameters.
	 * With more than one role left, the list is left for the page, and with none, all of the
	 * user's roles are listed instead. With exactly one, it redirects to the template address. It
	 * does not redirect when that address equals the request's CS.cu attribute or when the
	 * session's CS.lm names this method.
	 */
	public void getSwitchableRoles() throws ECException
	{
		if (getUser() == null)
		{
			// No signed-in user: redirect to the configured timeout page, ignoring any failure to
			// redirect.
			setIsRedirect(true);
			try
			{
				getResponse().sendRedirect(
						Configuration.get("system.http.session.timeout.redirect.page"));
			} catch (Exception e)
			{
			}
			return;
		}
		
		try
		{
			String userId = (getUser()).getUserId();
			String server = ParamUtils.getParameter(getRequest(), "server",true);
			List items = new RoleHelper().getRolesOfUser(userId);
			long[] roles = ParamUtils.getLongParameters(getRequest(), "roleId",-1);
						
			String tempUrl= getUser().getCurrentTemplate().getTempUrl();						
		
			setIsNoCache(true);
			
			// When roleId values are given, only roles whose id matches one of them are kept. For
			// example, roles 1, 2 and 3 with roleId=2&roleId=3 keep 2 and 3.
			if(roles != null && roles.length > 0)
			{//说明有配置切换角色页面中需要显示的角色
				Role role = null;
				for(int i = 0; i < items.size(); i++)
				{
					role = (Role) items.get(i);
					int j = 0;
					for(; j < roles.length; j++)
					{
						if(role.getRoleId().equals(String.valueOf(roles[j])))
						{//当当前角色为返回授权角色时
							break;
						}
					}
					// j reaches roles.length only when no id matched. Removing shifts the next
					// role into index i, so i is stepped back to examine it.
					if(j >= roles.length)
					{//当当前角色不为返回授权角色时，删除该角色
						items.remove(i);
						i--;
					}
				}
			}
			
			getRequest().setAttribute("items",items);

			// Without a current template address, the default template is tried. If it has an
			// address, the user switches to the default role and that template becomes current,
			// and tempUrl keeps that address for the redirect below.
			if (tempUrl==null || tempUrl.length()==0)			
			{
				tempUrl=getUser().getDefaultTemplate().getTempUrl();
				if(tempUrl==null || tempUrl.length()==0)
				{
					logger.fatal("用户:" + getUser().getUserName() + "没有设置有效的角色或页面模板。");
				} else
				{
					getUser().switchUserRole(getUser().getDefaultRole(),getRequest());
					
					getUser().setCurrentTemplate(getUser().getDefaultTemplate());
					
				}				
			}
			
			//没有切换角色或只有一个角色时
			if (items!=null && items.size()>1){
				return;
			}
			// No role passed the filter: show all of the user's roles instead.
			if(items.size() == 0)
			{//当没有可切换的角色时
				items = new RoleHelper().getRolesOfUser(userId);
				getRequest().setAttribute("items",items);
				return;
			}
			String newUrl = getRealUrl(tempUrl,getUser(),server);
			
			// A redirect to the page already being shown is refused and logged.
			if(ParamUtils.getAttribute(getRequest(),"CS.cu",true).equals(newUrl))
			{
				logger.fatal("角色首页不能使用角色切换！" + newUrl);
				return;
			}
			// The session's CS.lm value is compared with this method's qualified name, built from
			// the cached class. A match returns without redirecting.
			if(ParamUtils.getSessionAttribute(getRequest(),"CS.lm",true).equals((userCommandClass != null ? userCommandClass : (userCommandClass = classForName("com.ecommerce.command.UserCommand"))).getName() + "." + "getSwitchableRoles")){
				logger.debug("重复调用角色切换。");
				return;
			}else
			{
				// Otherwise a "no role to switch to" message is left in the session before the
				// redirect.
				getRequest().getSession().setAttribute("msg","没有可切换的角色。");
			}
			
			setIsRedirect(true);
			// The address is passed through addLoginInfoToUrl with the user before redirecting.
			newUrl = addLoginInfoToUrl(newUrl,getUser());
						
			logger.info("切换角色" + newUrl);
			getResponse().sendRedirect(newUrl);

		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	/**
	 * Moves one user, with its subtree, under another user. It refuses a target equal to the user,
	 * equal to its current parent, or inside its own subtree. Otherwise it updates the User rows,
	 * both parents' last-level flags and the descendants, then moves the Organization relation.
	 * Finally it warns about roles the user holds that the new parent lacks. msg, url and target
	 * are set for the result page.
	 */
	public void moveUser() throws ECException
	{
		try
		{
			String msg = "";
			// The url and frame target stay "" and "_self" unless the move happens.
			String[] urlInfo = new String[] {"","_self"};
			String userId = getRequest().getParameter("userId");
			String moveTo = getRequest().getParameter("moveTo");
			String moveType = getRequest().getParameter("moveType");
			User user = new UserHelper().get(userId);//需要移动的用户
			String parentId = user.getParentId();//需要移动的用户的上级用户ID
			User parent = new UserHelper().get(parentId);//需要移动的用户的上级用户
			User newUser = new UserHelper().get(moveTo);
			long userIdLong = -1;
			long oldParentIdLong = -1;
			String className = getProviderName();
			if(userId.equals(moveTo))
			{//当前节点和移动的目标节点相同
				msg = "移动的目标节点和当前节点相同，请重新选择！";
			}else if(parentId.equals(moveTo))
			{//当前节点和移动的目标节点为上下级关系
				msg = "移动的目标节点是当前节点的父节点，请重新选择！";
			}else
			{		
				List childrenList = new UserHelper().getAllChildren(userId);//当前用户的所有子节点
				List childrenIDList = new ArrayList();
				for(int i = 0; i < childrenList.size(); i++)
					childrenIDList.add(((User)childrenList.get(i)).getUserId());
				
				if(childrenIDList.contains(moveTo))
				{//当移动的目标节点是当前节点的子节点时
					msg = "移动的目标节点是当前节点的一个子节点，请重新选择！";
				}else
				{//正常
					user.setParentId(moveTo);//移动的用户的上级用户为移动目标用户
					// The new level is the target's level plus one. For example, a target at level
					// "2" puts the user at "3".
					user.setCurrentLevel(String.valueOf(Integer.parseInt(newUser.getCurrentLevel()) + 1));
					user.setRootRef(newUser.getRootRef());
					// At level "1" the user's own id becomes its rootRef instead of the target's.
					// This happens when the target is at level "0".
					if("1".equals(user.getCurrentLevel()))
						//如果移动的用户层级为1，则要将rootRef 设置为用户本身的userId
						user.setRootRef(userId);
					//更新到数据库
					new UserHelper().update(user);
					
					// The target gains a child, so it is no longer last-level. This runs after the
					// user row update, so the old parent's hasChildren check that follows no
					// longer counts the moved user.
					if(newUser.isLastLevel())
					{//目标节点原来是末级节点：更新为非末级节点
						new UserHelper().updateIsLastLevelStatus(moveTo,"0");
					}
					//如果移动的节点的父节点没有其他直接下级，则父节点为末级用户
					if(!new UserHelper().hasChildren(parentId))
						new UserHelper().updateIsLastLevelStatus(parentId,"1");	
					
					//更新当前用户下的所有子用户
					new UserHelper().updateAllChildren(user);
					
					// Relation changes come after the User rows. Their errors are logged and do
					// not undo the row updates or stop the method. relationChanged becomes true if
					// either the removal or the addition succeeds, which triggers the tree reload.
					try
					{//当机构或成员移动后更新关系
						long newUserID = Long.parseLong(moveTo);
						userIdLong = Long.parseLong(userId);
						oldParentIdLong = Long.parseLong(parent.getUserId());
						Organization newOrg = new Organization(className,newUserID);
		 
						Organization parOrg = new Organization(className,oldParentIdLong);
						boolean relationChanged = false;
						if(parOrg.removeDown(null,userIdLong))
							relationChanged = true;
						else
							logger.fatal(parOrg.getErrorMessage());
						if(newOrg.addDown(null,userIdLong))
							relationChanged = true;
						else
							logger.fatal(newOrg.getErrorMessage());

						if(relationChanged)
						{//更新HtmlTree
				          HtmlTree tree = new HtmlTree();
				          tree.reload();
						}
						
					}catch(Exception e){
						logger.fatal("移动用户异常。",e);
					}
					

					// roleDiff entries are String arrays whose index 1 is shown as the role name.
					// Names are joined with the ideographic comma and the count is stated. For
					// example, missing roles A and B give "…2…：A、B，…".
					List roleDiff = new UserRoleHelper().getRoleDiffirence(userId,moveTo);
					if (roleDiff.size()>0)
					{
						msg="当前节点“" + user.getUserName() + "”已经成功移动到“" + newUser.getUserName() + "”！";
						msg +="但是当前节点有如下" + roleDiff.size() + "个角色在父节点中不存在：";
						for(int i=0;i<roleDiff.size()-1;i++){
							String[] roleAttr = (String [])roleDiff.get(i);
							msg+=roleAttr[1] + "、";
						}
						msg+=((String [])roleDiff.get(roleDiff.size()-1))[1];
						msg+="，请检查并更正上下级间的权限关系，以保证数据的完整性！";
					}else
					{
						msg = "当前节点“" + user.getUserName() + "”已经成功移动到“" + newUser.getUserName() + "”！";						
					}
					String tag = "/" + getAppMapName() + "/command/";
					// moveType "user" returns to ecAdminDeptUserManagement. Otherwise the
					// system.dept.depart.from.user setting picks the department or the user
					// management page.
					if("user".equals(moveType))
					{//当从公用管理界面进入时
						urlInfo[0] = tag + "ecAdminDeptUserManagement";
					}else
					{//默认为从组织结构界面进入
						if("true".equals(Configuration.get("system.dept.depart.from.user")))
						//从组织结构进入，判断组织结构界面时从加载机构还是加载用户
							urlInfo[0] = tag + "ecAdminDeptManagement";
						else
							urlInfo[0] = tag + "ecAdminUserManagement";
					}
					// Once a move has happened, the result opens in the parent frame.
					urlInfo[1] = "_parent";
				}
			}	

			getRequest().setAttribute("msg",msg);
			getRequest().setAttribute("url",urlInfo[0]);
			getRequest().setAttribute("target",urlInfo[1]);

		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	/**
	 * Moves every direct child of the selected user under the target and leaves the selected user
	 * in place. It refuses a target inside the selected user's subtree or equal to it. Each child
	 * gets the same level, rootRef, flag and relation updates as in moveUser. The tree reload runs
	 * once after the loop, and the role warning is built only once.
	 */
	public void moveUserDown() throws ECException
	{
		try
		{
			//将当前用户下的所有子用户全部移动到目标用户下。
			String msg = "";
			String[] urlInfo = new String[] {"","_self"};
			String userId = getRequest().getParameter("userId");
			String moveTo = getRequest().getParameter("moveTo");
			String moveType = getRequest().getParameter("moveType");
			// The selected user is the old parent of every child moved.
			String parentId = userId;//子用户原来的上级用户ID
			User parent = null;
			User newUser = new UserHelper().get(moveTo);
			long userIdLong = -1;
			long oldParentIdLong = -1;
			String className = getProviderName();
			List userItems = new ArrayList();
			// Direct children and the selected user are loaded only when userId is non-empty.
			if(userId != null && userId.length() > 0)
			{
				userItems = new UserHelper().getChildren(userId);//当前用户的直接下级用户
				parent = new UserHelper().get(userId);//子用户原来的上级用户
			}
			List childrenList = new UserHelper().getAllChildren(userId);//当前用户的所有下级用户
			List childrenIDList = new ArrayList();//当前用户的所有下级ID列表
			for(int i = 0; i < childrenList.size(); i++)
			{
				childrenIDList.add(((User)childrenList.get(i)).getUserId());
			}
			
			if(childrenIDList.contains(moveTo))
			{//当移动到目标节点是当前节点的子节点
				msg = "移动的目标节点是当前节点的一个子节点，请重新选择！";
			}else if(userId.equals(moveTo))
			{//当移动的目标节点和当前节点相同
				msg = "移动的目标节点和当前节点相同，请重新选择！";
			}else if(userId.equals(moveTo))
			{//当前节点和移动的目标节点为上下级关系
				msg = "移动的目标节点是当前节点的父节点，请重新选择！";
			}else
			{
				if(userItems.size() > 0)
				{//当选中的用户有其下一级用户时
					boolean relationChanged = false;
					// The success text is set before the loop, and role warnings from the first
					// iteration are appended to it.
					msg = "当前节点“" + new UserHelper().get(userId).getUserName() + "”下的用户已经成功移动到“" + new UserHelper().get(moveTo).getUserName() + "”！";
					for(int i = 0; i < userItems.size(); i++)
					{//循环当前用户的子用户
						User user = (User)userItems.get(i);
						//newUser为移动到的目标用户
						int levelID = Integer.parseInt(newUser.getCurrentLevel()) + 1;
						user.setParentId(moveTo);//移动的用户的上级用户为移动目标用户
						user.setCurrentLevel(String.valueOf(levelID));
						user.setRootRef(newUser.getRootRef());
						
						if("1".equals(user.getCurrentLevel()))
							//如果移动的用户层级为1，则要将rootRef 设置为当前用户的userId
							user.setRootRef(user.getUserId());
						//更新到数据库
						new UserHelper().update(user);
						
						// newUser is not reloaded, so this reads the target's flag from before the
						// loop and rewrites "0" on each iteration if it was last-level.
						if(newUser.isLastLevel())
						{//目标节点原来是末级节点：更新为非末级节点
							new UserHelper().updateIsLastLevelStatus(moveTo,"0");
						}
						
						// The selected user is checked again after each child moves, and gets "1"
						// once hasChildren reports none.
						if(!new UserHelper().hasChildren(parentId))
							new UserHelper().updateIsLastLevelStatus(parentId,"1");
						//更新子用户的所有下级用户
						new UserHelper().updateAllChildren(user);
						try
						{//当机构或成员移动后更新关系
							long newUserID = Long.parseLong(moveTo);
							userIdLong = Long.parseLong(user.getUserId());
							oldParentIdLong = Long.parseLong(parent.getUserId());
							Organization newOrg = new Organization(className,newUserID);
			 
							Organization parOrg = new Organization(className,oldParentIdLong);
							if(parOrg.removeDown(null,userIdLong))
								relationChanged = true;
							else
								logger.fatal(parOrg.getErrorMessage());
							
							if(newOrg.addDown(null,userIdLong))
								relationChanged = true;
							else
								logger.fatal(newOrg.getErrorMessage());
							
						}catch(Exception e){
							logger.fatal("移动用户异常。",e);
						}
						
						// The role comparison runs only when i is 0 and compares the selected
						// user, not the child, with the target. Later iterations use an empty
						// list.
						List roleDiff = i == 0 ? new UserRoleHelper().getRoleDiffirence(userId,moveTo) : new ArrayList();
						if (roleDiff.size()>0)
						{
							msg+="但是当前节点有如下" + roleDiff.size() + "个角色在父节点中不存在：";
							for(int j = 0; j < roleDiff.size() - 1; j++)
							{
								String[] roleAttr = (String [])roleDiff.get(j);
								msg+= roleAttr[1] + "、";
							}
							msg += ((String [])roleDiff.get(roleDiff.size()-1))[1];
							msg += "，请检查并更正上下级间的权限关系，以保证数据的完整性！";
						}
						
						// url and target are rewritten on each iteration with the same values.
						String tag = "/" + getAppMapName() + "/command/";
						if("user".equals(moveType))
						{//当从公用管理界面进入时
							urlInfo[0] = tag + "ecAdminDeptUserManagement";
						}else
						{//默认为从组织结构界面进入
							if("true".equals(Configuration.get("system.dept.depart.from.user")))
									//从组织结构进入，判断组织结构界面时从加载机构还是加载用户
								urlInfo[0] = tag + "ecAdminDeptManagement";
							else
								urlInfo[0] = tag + "ecAdminUserManagement";
						}
						urlInfo[1] = "_parent";
					}
					
					// relationChanged gathers results from every child, so one reload covers them
					// all.
					if(relationChanged)
					{//更新HtmlTree
			          HtmlTree tree = new HtmlTree();
			          tree.reload();
					}
				}else
				{//当前选择用户没有下一级用户
					// No direct children: only a message is set, with url "" and target "_self".
					msg = "选择的用户没有下一级用户或机构";
				}
			}	
			getRequest().setAttribute("msg",msg);
			getRequest().setAttribute("url",urlInfo[0]);
			getRequest().setAttribute("target",urlInfo[1]);

		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}
	
	/**
	 * Redirects to the default page with no explicit message.
	 */
	private void redirectUserPage()
	{
		redirectUserPage(null, null);
	}

	/**
	 * Sends a redirect back to a user page after an add or update fails. With no page given, the
	 * system.dept.depart.from.user setting (default "false") picks the department or the user
	 * exist-redirect page. The message goes into the session, and the URL carries it encoded, or
	 * "T" when none was passed. showUserDetails treats "T" as a pointer to the session message.
	 * For example, no userId, parentId 9 and msg null give
	 * …/ecAdminUMUserExistRedirectPage?userId=9&msg=T.
	 */
	private void redirectUserPage(String redirectPage, String msg)
	{
		MultipartRequest multi = isMultipartRequest() ? getMultipartRequest() : null;
		setIsRedirect(true);
		String myOldOpen = multi == null ? getRequest().getParameter("myOldOpen")
				: ParamUtils.getParameter(multi, "myOldOpen",true);
		String org_id = multi == null ? getRequest().getParameter("userId") 
						: ParamUtils.getParameter(multi,"userId",true);
		String parentId = multi == null ? getRequest().getParameter("parentId") 
				: ParamUtils.getParameter(multi,"parentId",true);
		// With msg null, the request's msg attribute, such as the one addUserInfo sets, is copied
		// into the session.
		getSession().setAttribute("msg",msg == null ? getRequest().getAttribute("msg") : msg);
		try
		{
			String url = "/" + getAppMapName() + "/command/";
			if (redirectPage == null)
			{
				if("true".equals(Configuration.get("system.dept.depart.from.user", "false")))
				{
					//重定向至组织结构界面
					redirectPage = "ecAdminDMDeptUserExistRedirectPage";
				}else 
					redirectPage = "ecAdminUMUserExistRedirectPage";
				
			}
			// userId falls back to parentId when empty, so a failed add returns to the parent.
			url += redirectPage + "?userId=" + ((org_id == null || org_id.length()==0)? parentId:org_id)
					+ (myOldOpen == null ? "" : "&myOldOpen=" + myOldOpen) 
					+ "&msg=" + (msg == null ? "T" : URLEncoder.encode(msg,"utf-8"));
			getResponse().sendRedirect(url);
		} catch (Exception e)
		{
			// Redirect failures are logged at info level and ignored.
			logger.info("重定向出现异常，网络问题可以忽略。" + e.getMessage());
		}

	}

	/**
	 * Asks the Organization node for the given id to reload and sets msg on failure. A negative
	 * id, including the default -2, only logs. userId is echoed back as given, so it is "-2" when
	 * the parameter is absent.
	 */
	public void reloadUser() throws ECException
	{
		// 如果需要返回前一个界面则要把userId和myOldOpen传回去
		try
		{
			long userId = ParamUtils.getLongParameter(getRequest(), "userId",
					-2L);
			String myOldOpen = getRequest().getParameter("myOldOpen");
			Organization org = null;
			if (userId < 0)
			{
				logger.error("重新加载的用户为无效的ID：" + userId);
			} else
			{
				org = new Organization(getProviderName(),userId);
				if (!org.reload())
				{
					logger.fatal("重新加载用户" + userId + "失败：" + org.getErrorMessage());
					getRequest().setAttribute("msg",org.getErrorMessage());
				}
			}

			getRequest().setAttribute("userId",String.valueOf(userId));
			if (myOldOpen != null)
			{
				getRequest().setAttribute("myOldOpen",myOldOpen);
			}
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	/**
	 * Searches users by login name and/or name and filters them by the virtual, virtual-user and
	 * dept-entity flags. The result is paged through a PageInfo kept in the session. When the
	 * conditions match the stored PageInfo, only its page and page size change and no search runs.
	 * The conditions are also stored in the session.
	 */
	public void searchUser() throws ECException
	{
		try
		{
			String userId = getRequest().getParameter("userId");
			String myOldOpen = getRequest().getParameter("myOldOpen");

			if (userId != null)
			{
				getRequest().setAttribute("userId",userId);
			}
			if (myOldOpen != null)
			{
				getRequest().setAttribute("myOldOpen",myOldOpen);
			}

			// 使用分页
			int currentPage = ParamUtils.getIntParameter(getRequest(),"currentPage",1);
			int pageSize = ParamUtils.getIntParameter(getRequest(),"pageSize",15);

			String loginname = ParamUtils.getParameter(getRequest(),"loginname",true);
			boolean matchLoginname = ParamUtils.getBooleanParameter(getRequest(),"matchLoginname",false);
			boolean isVir= ParamUtils.getIntParameter(getRequest(),"isVirtual",0)==1;
			boolean isVirUser= ParamUtils.getIntParameter(getRequest(),"isVirtualUser",0)==1;
			boolean isOrg= ParamUtils.getIntParameter(getRequest(),"isOrg",0)==1;
			
			String name =null;
			// An exact login-name match ignores the key, so name is "" in that case.
			if(loginname.length()>0&&matchLoginname) name="";
			else name = ParamUtils.getParameter(getRequest(),"key",true);
			
			/*是否以前查过相同内容的记录*/
			PageInfo pageInfo=(PageInfo)getSession().getAttribute("searchUserPageInfo");
			if(pageInfo!=null){//有老数据
				// The condition key is built from all inputs. For example, loginname "li",
				// matchLoginname false, key "wei" and only isOrg set give
				// "li&m=false&key=wei&vir1".
				if(!pageInfo.isConditionChangedIgnoreCase(loginname+"&m="+matchLoginname+"&key="+name+
					"&vir"+(isVir?"1":"")+(isVirUser?"1":"")+(isOrg?"1":""))){ 
					  //不用重查,只要改变当前页就行了
					pageInfo.setCurrentPage(currentPage);
					pageInfo.setPageSize(pageSize);
					return;
				}
			}
		
			List items = new ArrayList();
			Organization org = new Organization(getProviderName(),-1L);
			// An exact match uses getOrganization by login name and yields at most one item. When
			// nothing is found, the session msg is set.
			if(loginname.length()>0&&matchLoginname){
				Organization matchedOrg=org.getOrganization(loginname);
				if (matchedOrg==null){
					getSession().setAttribute("msg",org.getErrorMessage());					
				}else items.add(matchedOrg);
			}
			else{
				Organization[] orgItems=null;
				// With a login name, searchUser uses both name and login name. Otherwise
				// searchByName searches by name alone.
				if(loginname.length()>0)
					orgItems = org.searchUser(name,loginname);
				else 
					orgItems = org.searchByName(name,true);
				
				// The error message is stored even when some items came back, and those items are
				// still kept.
				if (orgItems==null || (org.getErrorMessage()!=null&&org.getErrorMessage().length()>0)){
					getSession().setAttribute("msg",org.getErrorMessage());
				}
				if (orgItems!=null)
				for(int i=0;i<orgItems.length;i++){				
					// Each flag that is set must hold for the item, and unset flags do not filter.
					// For example, isVir and isOrg together keep only items that are both virtual
					// and dept entities.
					if((!isVir ||orgItems[i].isVirtual())&&(!isVirUser ||orgItems[i].isVirtualUser())&&(!isOrg ||orgItems[i].isDeptEntity())) 
						items.add(orgItems[i]);	
				}
			}
			pageInfo=new PageInfo(items,pageSize,currentPage); 
			
			getSession().setAttribute("searchUserPageInfo",pageInfo); //将查询结果放入SESSION			
			
			getSession().setAttribute("loginname",loginname);
			getSession().setAttribute("matchLoginname",String.valueOf(matchLoginname));
			getSession().setAttribute("key",name);
			
			// Flags are stored as "1" when set and as null otherwise.
			getSession().setAttribute("isVirtual",isVir?"1":null);
			getSession().setAttribute("isVirtualUser",isVirUser?"1":null);
			getSession().setAttribute("isOrg",isOrg?"1":null);
		} catch (Exception e)
		{
			logger.error("查找用户异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	/**
	 * Loads a user and its path for the details page. A msg of "T" is replaced by the session
	 * message when the session holds one, which redirectUserPage puts there. Any other msg is
	 * shown as given, and a missing msg leaves the attribute unset.
	 */
	public void showUserDetails() throws ECException
	{
		try
		{
			String userId = getRequest().getParameter("userId");
			String myOldOpen = getRequest().getParameter("myOldOpen");
			
			String msg = getRequest().getParameter("msg");
			User userInfo = new UserHelper().get(userId);
			String userPath = new UserHelper().getPath(userId);
			getRequest().setAttribute("userInfo",userInfo);
			getRequest().setAttribute("userPath",userPath);
			if (myOldOpen != null)
			{
				getRequest().setAttribute("myOldOpen",myOldOpen);
			}

			if (msg == null) 
				return;
		     String sessionMsg = (String)getSession().getAttribute("msg");
			 if ("T".equals(msg) && sessionMsg != null)
			 {
			    getRequest().setAttribute("msg", sessionMsg);
			 } else
			    getRequest().setAttribute("msg",msg);
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	public void showUsersOfDept() throws ECException
	{
		// 分页显示机构下面的用户
		try
		{
			String deptId = getRequest().getParameter("deptId");
			showUsersOfDept(deptId);
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	/**
	 * The total count is read first, because Paging is built from it, the requested page and
	 * getItemsPerPage. Paging is then passed to getUsersOfDept to fetch that page's users.
	 */
	private void showUsersOfDept(String deptId) throws ECException
	{
		try
		{
			String reqPage = getRequest().getParameter("reqPage");
			UserHelper userHelper = new UserHelper();
			int totalNum = userHelper.getUsersNumberOfDept(deptId);
			Paging paging = new Paging(reqPage,totalNum,getItemsPerPage());
			paging.setData(userHelper.getUsersOfDept(deptId,paging));

			getRequest().setAttribute("paging",paging);
			getRequest().setAttribute("deptId",deptId);
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	/**
	 * Switches the signed-in user to the requested role and redirects to the template page or to
	 * redirectUrl. The requested role is used only when its id is positive, the user may access it
	 * and the lookup returns a role with an id. Otherwise the current role is kept. The redirect
	 * carries homeUrl and logoutUrl unless the request already has them, plus every request
	 * parameter except roleId and server.
	 */
	public void switchUserRole() throws ECException
	{
		try
		{
			long roleId = ParamUtils.getLongParameter(getRequest(),"roleId",-1L);
			String server = ParamUtils.getParameter(getRequest(),"server",true);
			String redirectUrl = ParamUtils.getParameter(getRequest(),"redirectUrl",false);
						
			StringList paramNames = new StringList();
			
			// The text "null", in any letter case, is treated as no server.
			if (server!=null && "null".equals(server.toLowerCase())) 
				server=null;
	
			Role upRole = null;	
			if(roleId > 0 && getUser().isAccessableToRole(String.valueOf(roleId)))
			{//当合法的角色和可以访问的角色
				upRole=new RoleHelper().get(String.valueOf(roleId));
				if(upRole.getRoleId() == null || upRole.getRoleId().length() == 0)
				{//当用户没有访问指定角色的权限
					upRole = getUser().getCurrentRole();
				}
			}else
			{//用户角色不合法或没有目标角色访问权限，则用户切换角色为当前角色
				upRole = getUser().getCurrentRole();
			}
			
			
			
			setIsNoCache(true);
		
			getUser().switchUserRole(upRole,getRequest());

			Template currentTemplate= getUser().getCurrentTemplate();
			// The switched user object is stored back in the session under
			// SuccessfullyAuthenticatedUser.
			getSession().setAttribute("SuccessfullyAuthenticatedUser",getUser());			
			
			setIsRedirect(true);
            // Collects each parameter name once, leaving out roleId and server, which are used
            // here.
            for(Enumeration iter = getRequest().getParameterNames(); iter.hasMoreElements();)
            {
                String paramName = String.valueOf(iter.nextElement());
                if(paramName != null && !"roleId".equals(paramName) && !"server".equals(paramName)
                        && !paramNames.contains(paramName) )
                {
                    paramNames.add(paramName);
                }
            }
            
            StringBuffer newUrl;
            String pureUrl;
            pureUrl = redirectUrl;
            // Without redirectUrl, the current template's address is used. With one, a missing
            // server defaults to the template's server name.
            if (pureUrl==null || pureUrl.length()==0 || "null".equals(pureUrl.toLowerCase())) 
                newUrl = new StringBuffer(getRealUrl(currentTemplate.getTempUrl(),getUser(),server));
            else
            {
                if(server == null || server.length() == 0)
                	server = currentTemplate.getTempUrlServerName();
                newUrl = new StringBuffer(getRealUrl(redirectUrl,getUser(),server));
            }
            // indexOf("?") > 0 decides whether each appended part starts with "&" or "?".
            if(getUser().getHomeUrl() != null && getUser().getHomeUrl().length() > 0 
            		&& !paramNames.contains("homeUrl"))
            {
                if(newUrl.indexOf("?") > 0)
                    newUrl.append("&homeUrl=");
                else
                    newUrl.append("?homeUrl=");
                newUrl.append(URLEncoder.encode(getUser().getHomeUrl(),"UTF-8"));
            }
            if(getUser().getLogoutUrl() != null && getUser().getLogoutUrl().length() > 0 
            		&& !paramNames.contains("logoutUrl"))
            {
                if(newUrl.indexOf("?") > 0)
                    newUrl.append("&logoutUrl=");
                else
                    newUrl.append("?logoutUrl=");
                newUrl.append(URLEncoder.encode(getUser().getLogoutUrl(),"UTF-8"));
            }
            // For example, if getRealUrl returns "/p" and the names come as a then b, parameters
            // a=1 and b=2&b=3 give "/p?a=1&b=2&b=3". Values are URL-encoded as UTF-8.
            if(paramNames.size() > 0)
            {
                if(newUrl.indexOf("?") > 0)
                    newUrl.append('&');
                else
                    newUrl.append('?');
                for(int i = 0; i < paramNames.size(); i++)
                {
                    if(i > 0)
                        newUrl.append('&');
                    String paramName = paramNames.getString(i);
                    String values[] = getRequest().getParameterValues(paramName);
                    // A multi-valued parameter repeats its name for each value, and a single value
                    // comes from getParameter.
                    if(values != null && values.length > 1)
                    {
                        for(int j = 0; j < values.length; j++)
                        {
                            if(j > 0)
                                newUrl.append('&');
                            newUrl.append(paramName).append('=').append(URLEncoder.encode(values[j],"UTF-8"));
                        }

                    } else
                    {
                        newUrl.append(paramName).append('=').append(URLEncoder.encode(getRequest().getParameter(paramName),"UTF-8"));
                    }
                }
            }
            logger.info((new StringBuilder("切换角色到")).append(newUrl).toString());
            getResponse().sendRedirect(newUrl.toString());
        }
		catch(Exception e)
		{
            logger.error((new StringBuilder("命令执行异常：")).append(e.getMessage()).toString(),e);
            throw new ECException(e);
		}
	}

	/**
	 * Prepares the new-user form by echoing parentId and myOldOpen and adding the parent's path.
	 */
	public void toNewUserPage() throws ECException
	{
		try
		{
			String parentId = getRequest().getParameter("parentId");
			String myOldOpen = getRequest().getParameter("myOldOpen");
			String userPath = new UserHelper().getPath(parentId);

			getRequest().setAttribute("parentId",parentId);
			getRequest().setAttribute("userPath",userPath);
			if (myOldOpen != null)
			{
				getRequest().setAttribute("myOldOpen",myOldOpen);
			}

		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}

	/**
	 * Saves the user built by updateUserInfo from the department pages. On success it sets msg and
	 * a url back to the new parent's department list, and errors are rethrown as ECException.
	 */
	public void updateDeptUser() throws Exception
	{
		try
		{
			User newUser = updateUserInfo();
			new UserHelper().update(newUser);
			
			getRequest().setAttribute("msg","用户被成功更新！");//返回页面提示信息
			getRequest().setAttribute("url","/" + getAppMapName() + "/command/ecAdminDUMShowUsersOfDept?deptId=" + newUser.getParentId());
			
		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}
	
	
	/**
	 * Saves the user built by updateUserInfo and echoes userId and myOldOpen. On error the message
	 * is sent back through redirectUserPage instead of being rethrown.
	 */
	public void updateUser() throws Exception
	{
		// 如果需要返回前一个界面则要把userId和myOldOpen传回去

		try
		{
			User newUser = updateUserInfo();
			MultipartRequest multi = isMultipartRequest() ? getMultipartRequest() : null;
			new UserHelper().update(newUser);//用户信息更新入库
			
			String userId = multi == null ? getRequest().getParameter("userId") 
							: ParamUtils.getParameter(multi,"userId", true);
			String myOldOpen = multi == null ? getRequest().getParameter("myOldOpen")
							: ParamUtils.getParameter(multi,"myOldOpen", true);
			
			getRequest().setAttribute("userId",userId);
			if (myOldOpen != null)
				getRequest().setAttribute("myOldOpen",myOldOpen);

		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			redirectUserPage(null,e.getMessage());
		}
	}
	/**
	 * Builds the User to save from the edit form. For a non-negative userId, the Organization node
	 * is changed and saved first, then the User row for that id is loaded. The node changes cover
	 * names, audit fields, status, flags, passwords and an optional copy from another user. For a
	 * negative id, a new User is filled from the form alone. Both paths then set the tree fields,
	 * dates, visibility and extended fields, and errors are wrapped in RuntimeException.
	 */
	private User updateUserInfo()
	{
		User user = null;
		StringList pwdData = new StringList();
		String className = getProviderName();
		MultipartRequest multi = isMultipartRequest() ? getMultipartRequest() : null;
		getSession().removeAttribute("msg");
		
		String oldPwd = multi == null ? ParamUtils.getParameter(getRequest(), "oldPassword", true)
				: ParamUtils.getParameter(multi, "oldPassword", true);
		String password = multi == null ? ParamUtils.getParameter(getRequest(), "password", true)
				: ParamUtils.getParameter(multi,"password", true);
		boolean isActive = multi == null ? ParamUtils.getBooleanParameter(getRequest(), "isActive", false)
				: ParamUtils.getBooleanParameter(multi, "isActive", false);
		String isVisible = multi == null ? ParamUtils.getParameter(getRequest(), "isVisible", true)
				: ParamUtils.getParameter(multi, "isVisible", true);
		boolean isDeptEntity = multi == null ? ParamUtils.getBooleanParameter(getRequest(), "isDeptEntity", false)
				: ParamUtils.getBooleanParameter(multi, "isDeptEntity", false);
		long licenseNumber = multi == null ? ParamUtils.getLongParameter(getRequest(), "licenseNumber", 1)
				: ParamUtils.getLongParameter(multi, "licenseNumber", 1);
		long parentId = multi == null ? ParamUtils.getLongParameter(getRequest(), "parentId", -1L)
				: ParamUtils.getLongParameter(multi, "parentId", -1L);
		long userId = multi == null ? ParamUtils.getLongParameter(getRequest(), "userId", -1L)
				: ParamUtils.getLongParameter(multi, "userId", -1L);
		
		long copyUserId = multi == null ? ParamUtils.getLongParameter(getRequest(), "copyUserID", -1L)
				: ParamUtils.getLongParameter(multi, "copyUserID", -1L);
		boolean keepPWD =  multi == null ? ParamUtils.getBooleanParameter(getRequest(), "keepPass", false)
				: ParamUtils.getBooleanParameter(multi, "keepPass", false);
		
		// loginName is multi-valued. Index 0 is the main login, and each further login i takes its
		// password from parameter password<i>.
		String[] loginName = multi == null ? ParamUtils.getParameters(getRequest(), "loginName", false)
							: ParamUtils.getParameters(multi, "loginName", false);
		
		if(loginName != null)
		{
			// For example, three login names read password1 and password2 into pwdData, which is
			// indexed from 0, so loginName[i] pairs with pwdData[i-1].
			for(int i = 1; i < loginName.length; i++)
			{
				pwdData.add(multi == null ? ParamUtils.getParameter(getRequest(), "password"+i, true)
						: ParamUtils.getParameter(multi, "password"+i, true));
			}
		}

		String userName = multi == null ? getRequest().getParameter("userName") 
						: ParamUtils.getParameter(multi,"userName",true);
		
		String deptCode = multi == null ? ParamUtils.getParameter(getRequest(), "deptCode", true)
			: ParamUtils.getParameter(multi, "deptCode", true);
		String sortBy = multi == null ? ParamUtils.getParameter(getRequest(), "sortBy", true)
			: ParamUtils.getParameter(multi, "sortBy", true);
		// General 扩展
		String validFrom = multi == null ? getRequest().getParameter("validFrom")
				: ParamUtils.getParameter(multi, "validFrom", true);
		String validTo = multi == null ? getRequest().getParameter("validTo") 
				: ParamUtils.getParameter(multi, "validTo", true);
		String byN1 = multi == null ? getRequest().getParameter("byN1") 
				: ParamUtils.getParameter(multi, "byN1", true);
		String byN2 = multi == null ? getRequest().getParameter("byN2") 
				: ParamUtils.getParameter(multi, "byN2", true);
		String byN3 = multi == null ? getRequest().getParameter("byN3") 
				: ParamUtils.getParameter(multi, "byN3", true);
		String byN4 = multi == null ? getRequest().getParameter("byN4") 
				: ParamUtils.getParameter(multi, "byN4", true);
		String byN5 = multi == null ? getRequest().getParameter("byN5") 
				: ParamUtils.getParameter(multi, "byN5", true);
		String byC1 = multi == null ? getRequest().getParameter("byC1") 
				: ParamUtils.getParameter(multi, "byC1", true);
		String byC2 = multi == null ? getRequest().getParameter("byC2") 
				: ParamUtils.getParameter(multi, "byC2", true);
		String byC3 = multi == null ? getRequest().getParameter("byC3") 
				: ParamUtils.getParameter(multi, "byC3", true);
		String byC4 = multi == null ? getRequest().getParameter("byC4") 
				: ParamUtils.getParameter(multi, "byC4", true);
		String byC5 = multi == null ? getRequest().getParameter("byC5") 
				: ParamUtils.getParameter(multi, "byC5", true);
		String byD1 = multi == null ? getRequest().getParameter("byD1") 
				: ParamUtils.getParameter(multi, "byD1", true);
		String byD2 = multi == null ? getRequest().getParameter("byD2")
				: ParamUtils.getParameter(multi, "byD2", true);
		String byD3 = multi == null ? getRequest().getParameter("byD3")
				: ParamUtils.getParameter(multi, "byD3", true);
		String byD4 = multi == null ? getRequest().getParameter("byD4")
				: ParamUtils.getParameter(multi, "byD4", true);
		String byD5 = multi == null ? getRequest().getParameter("byD5")
				: ParamUtils.getParameter(multi, "byD5", true);
		String strUserId = multi == null ? getRequest().getParameter("userId")
				: ParamUtils.getParameter(multi, "userId", true);
		// user session info.
		String lastModifiedBy = multi == null ? getRequest().getParameter("lastModifiedBy")
				: ParamUtils.getParameter(multi, "lastModifiedBy", true);
		String lastModifiedDate = multi == null ? getRequest().getParameter("lastModifiedDate")
				: ParamUtils.getParameter(multi, "lastModifiedDate", true);
		
		String userNameOrNull = multi == null ? ParamUtils.getParameter(getRequest(), "userName", false)
				: ParamUtils.getParameter(multi, "userName", false);
		long newParentId = multi == null ? ParamUtils.getLongParameter(getRequest(), "parentId", -1L)
				: ParamUtils.getLongParameter(multi, "parentId", -1L);
		String rootRef = multi == null ? getRequest().getParameter("rootRef")
				: ParamUtils.getParameter(multi, "rootRef", true);
		String currentLevel = multi == null ? getRequest().getParameter("currentLevel")
				: ParamUtils.getParameter(multi, "currentLevel", true);
		String isLastLevel = multi == null ? getRequest().getParameter("isLastLevel")
				: ParamUtils.getParameter(multi, "isLastLevel", true);
		try
		{
			if (userId >= 0)
			{
				///////////////////////////////////////////修改organization///////////////////////////////////////////////////////
				Organization org = new Organization(className, userId);
				
				org.setLoginName(loginName);//loginName是String[]
				org.setName(userName);
				org.setLastModifyedBy(Long.parseLong(getUser().getCurrentUserId()));
				org.setLastModifiedDate(Utility.getTimeStamp());
				org.setDeptCode(deptCode);
				org.setSortBy(sortBy);
				
				org.setLicenseNumber(licenseNumber);
				org.setStatus(isActive ? 1 : 0);
				org.setIsDeptEntity(isDeptEntity);
				// Visible unless isVisible is missing or "0".
				org.setIsVisible(isVisible!=null && !"0".equals(isVisible));
				
				// The main password is changed only when it differs from the oldPassword field.
				if(!oldPwd.equals(password))
					org.setPassword(password);
				if(loginName != null)
				{
					for(int i = 1; i < loginName.length; i++)
					{
						if(i <= pwdData.size())
						{
							String loginPwd = pwdData.getString(i-1);
							// An empty extra password skips setPassword for that login.
							if(loginPwd.length() > 0)
							{
								org.setPassword(loginName[i], loginPwd);
							}
						}
					}
				}
				
				//从指定用户复制信息
				if(copyUserId >= 0 && userId!=copyUserId)
				{
					// The password data is saved before copy so that keepPass can restore it
					// afterwards. A failed copy only sets msg.
					String passwordData=org.getPasswordData();
					if (!org.copy(copyUserId)) {
						getRequest().setAttribute("msg", org.getErrorMessage());
					} else {
						if (keepPWD)
							org.setPasswordData(passwordData);
					}
				}
				
				// A failed save sets msg and logs, but the User row is still loaded and returned.
				if (!org.save()) {
					getRequest().setAttribute("msg", org.getErrorMessage());
					logger.fatal("保存用户信息失败："+org.getErrorMessage());
				}

				////////////////////////////////////////////修改user ///////////////////////////////////////////////////////////
				UserHelper userHelper = new UserHelper();
				user = userHelper.get(String.valueOf(org.getID()));
				
				user.setLoginName(loginName);
			} else
			{
				// Negative id: no Organization call is made. The row comes only from form values,
				// including lastModifiedBy and lastModifiedDate sent by the form, and the password
				// is encrypted only when it differs from oldPassword.
				user = new User(); // 虚拟机构用户
				user.setUserId(strUserId);
				
				if(!oldPwd.equals(password))
					password= EncryptionManager.encrypt(password);
				else if(password==null) password="";
				
				user.setLastModifiedBy(lastModifiedBy);
				user.setLastModifiedDate(lastModifiedDate);
				
				user.setLoginName(loginName);
				user.setIsActive(String.valueOf(isActive));
				user.setIsDeptEntity(String.valueOf(isDeptEntity));
				user.setLicenseNumber(String.valueOf(licenseNumber));
				user.setPassword(password);
				user.setUserName(userNameOrNull);
				user.setDeptCode(deptCode);
				user.setSortBy(sortBy);
			}
			// A negative parentId stores null as the parent.
			user.setParentId(newParentId >= 0 ? String.valueOf(newParentId) : null);
			user.setRootRef(rootRef);
			user.setCurrentLevel(currentLevel);
			user.setIsLastLevel(isLastLevel);
			// 用户生效起止日期
			user.setValidFrom(validFrom);
			user.setValidTo(validTo);
			// 用户是否可见
			user.setIsVisible(isVisible);
			// General 用户扩展字段
			user.setByN1(byN1);
			user.setByN2(byN2);
			user.setByN3(byN3);
			user.setByN4(byN4);
			user.setByN5(byN5);

			user.setByC1(byC1);
			user.setByC2(byC2);
			user.setByC3(byC3);
			user.setByC4(byC4);
			user.setByC5(byC5);

			user.setByD1(byD1);
			user.setByD2(byD2);
			user.setByD3(byD3);
			user.setByD4(byD4);
			user.setByD5(byD5);
		} catch (Exception e)
		{
			logger.error("获取要更新的用户失败。",e);
			throw new RuntimeException("获取要更新的用户失败。",e);
		}
		return user;
	}

	/**
	 * Echoes userId, myOldOpen and, when present, msg as request attributes. A msg of "T" is
	 * passed on unchanged.
	 */
	public void userExistRedirectPage() throws ECException
	{
		try
		{
			String userId = getRequest().getParameter("userId");
			String myOldOpen = getRequest().getParameter("myOldOpen");
			String msg = getRequest().getParameter("msg");
			
			getRequest().setAttribute("userId",userId);
			if (myOldOpen != null)
				getRequest().setAttribute("myOldOpen",myOldOpen);
			
			if (msg == null)
				return;
			getRequest().setAttribute("msg",msg);

		} catch (Exception e)
		{
			logger.error("命令执行异常：" + e.getMessage(),e);
			throw new ECException(e);
		}
	}
	
}
