/*
 * Handles the web requests for binding users to other users and for switching the logged-in
 * session to one of those bound users. Each public method reads request parameters, calls
 * BindUserHelper or UserHelper, and leaves results as request attributes ("items", "userInfo",
 * "paging", "tree") for the view, or sends a redirect. switchUser is the one that changes session
 * state: it replaces the "SuccessfullyAuthenticatedUser" session attribute and then opens a login
 * session through the B2C Login object. Every handler except showUserTree logs failures and wraps
 * them in ECException, while switchUser instead redirects to a message page.
 */
package com.ecommerce.command;

import com.business.b2c.B2CFactory;
import com.business.b2c.dl.Login;
import com.business.util.ParamUtils;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.User;
import com.ecommerce.helper.BindUserHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.tree.BindUserTreeBean;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Platform;

import java.util.List;

public class BindUserCommand extends ParentCommand {
    static Class bindUserCommandClass;
    /**
     * The logger is built when the class loads, looking the class up once through classForName and
     * caching it in bindUserCommandClass.
     */
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(bindUserCommandClass != null ? bindUserCommandClass : (bindUserCommandClass = classForName("com.ecommerce.command.BindUserCommand")));

    public BindUserCommand() {
    }

    public BindUserCommand(ParentCommand parentcommand) {
        super(parentcommand);
    }

    /**
     * Saves the binding list only when changeFlag is non-empty, replacing the user's bindings with
     * every posted bindId value. It then renders the same view as showBindUsers, so the page
     * reflects the saved state.
     */
    public void bindUsers()
        throws Exception {
        try {
            String userId = getRequest().getParameter("userId");
            String changeFlag = getRequest().getParameter("changeFlag");
            boolean changed = changeFlag.length() > 0;
            if (changed) {
                String bindIds[] = getRequest().getParameterValues("bindId");
                new BindUserHelper().updateBindUsers(userId, bindIds);
            }
            showBindUsers(userId);
            return;
        } catch (Exception exception) {
            logger.error((new StringBuffer()).append("\u547D\u4EE4\u6267\u884C\u5F02\u5E38\uff1A").append(exception.getMessage()).toString(), exception);
            throw new ECException(exception);
        }
    }

    // Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * The total count is read first so Paging can turn reqPage into a valid page before a second
     * helper call fetches just that page's rows.
     */
    public void getAll()
        throws ECException {
        try {
            String reqPage = getRequest().getParameter("reqPage");
            int totalNumber = (new BindUserHelper()).getTotalNumber();
            Paging paging = new Paging(reqPage, totalNumber, getItemsPerPage());
            paging.setData((new BindUserHelper()).getAll(paging));
            getRequest().setAttribute("paging", paging);
            return;
        } catch (Exception exception) {
            logger.error((new StringBuffer()).append("\u547D\u4EE4\u6267\u884C\u5F02\u5E38\uff1A").append(exception.getMessage()).toString(), exception);
            throw new ECException(exception);
        }
    }

    /**
     * Lists the users the current user may switch to, so the switch list can be rendered.
     */
    public void getSwitchableUsers()
        throws ECException {
        try {
            if (getUser() != null) {
                String currentUserId = getUser().getCurrentUserId();
                List list = (new BindUserHelper()).getDistinctBindedUsers(currentUserId);
                // Appends the current user to its own bound users so the list also offers
                // switching back to itself.
                list.add(currentUserId);
                getRequest().setAttribute("items", list);
            } else {
                // With no logged-in user, the flag tells the caller a redirect was already sent
                // and the request is sent to the configured session-timeout page.
                setIsRedirect(true);
                getResponse().sendRedirect(Configuration.get("system.http.session.timeout.redirect.page"));
            }
            return;
        } catch (Exception exception) {
            logger.error((new StringBuffer()).append("\u547D\u4EE4\u6267\u884C\u5F02\u5E38\uff1A").append(exception.getMessage()).toString(), exception);
            throw new ECException(exception);
        }
    }

    public void showBindUsers()
        throws ECException {
        try {
            String userId = getRequest().getParameter("userId");
            showBindUsers(userId);
            return;
        } catch (Exception exception) {
            logger.error((new StringBuffer()).append("\u547D\u4EE4\u6267\u884C\u5F02\u5E38\uff1A").append(exception.getMessage()).toString(), exception);
            throw new ECException(exception);
        }
    }

    /**
     * Shared by bindUsers and the public showBindUsers, and sets the user record and that user's
     * bound users as request attributes.
     */
    private void showBindUsers(String userId)
        throws ECException {
        try {
            String myOldOpen = getRequest().getParameter("myOldOpen");
            User user = (new UserHelper()).get(userId);
            List list = (new BindUserHelper()).getBindedUsers(userId);
            getRequest().setAttribute("items", list);
            getRequest().setAttribute("userInfo", user);
            // myOldOpen is copied to a request attribute only when the request carried it.
            if (myOldOpen == null) {
                return;
            } else {
                getRequest().setAttribute("myOldOpen", myOldOpen);
                return;
            }
        } catch (Exception exception) {
            logger.error((new StringBuffer()).append("\u547D\u4EE4\u6267\u884C\u5F02\u5E38\uff1A").append(exception.getMessage()).toString(), exception);
            throw new ECException(exception);
        }
    }

    /**
     * Reuses a tree bean already stored in the request, or else builds one rooted at dept "0". It
     * then applies the open, oldopen, myoldopen and reload parameters and stores it back under
     * "tree". Returns null in all cases.
     */
    public String showUserTree() {
        BindUserTreeBean bindUserTreeBean = (BindUserTreeBean) getRequest().getAttribute("tree");
        int open = ParamUtils.getIntParameter(getRequest(), "open", -1);
        // The tree splits oldopen on colons, so it must not be null (a node link first sends it empty).
        String oldOpen = ParamUtils.getParameter(getRequest(), "oldopen", true);
        String myOldOpen = ParamUtils.getParameter(getRequest(), "myoldopen", false);
        boolean reload = ParamUtils.getBooleanParameter(getRequest(), "reload", false);
        if (bindUserTreeBean == null) {
            bindUserTreeBean = new BindUserTreeBean();
            bindUserTreeBean.setLeafTarget("workFrame");
            bindUserTreeBean.setLeafImage((new StringBuffer()).append("/").append(getAppMapName()).append("/images/zh_CN/tree_leaf_user.gif").toString());
            bindUserTreeBean.setTreeName("userTrees");
            bindUserTreeBean.setDeptId("0");
            bindUserTreeBean.setTreeStyle("ldh-12-20");
        }
        // A negative open (the default -1 when absent) means no node was clicked, so the open
        // state is left unchanged.
        if (open >= 0) {
            bindUserTreeBean.setOpen(open);
            bindUserTreeBean.setOldopen(oldOpen);
        }
        // Runs after the open branch, so a supplied myoldopen overrides oldopen and also forces a
        // reload. For example, open=3&oldopen=1:2&myoldopen=1 leaves oldopen as "1".
        if (myOldOpen != null) {
            bindUserTreeBean.setReload(true);
            bindUserTreeBean.setOldopen(myOldOpen);
        }
        if (reload) {
            bindUserTreeBean.setReload(true);
        }
        getRequest().setAttribute("tree", bindUserTreeBean);
        return null;
    }

    public void switchUser()
        throws Exception {
        try {
            String userId = getRequest().getParameter("userId");
            String server = ParamUtils.getParameter(getRequest(), "server", true);
            long roleId = ParamUtils.getLongParameter(getRequest(), "roleId", -1L);
            String redirectUrl = null;
            if (getUser() != null) {
                String currentUserId = getUser().getCurrentUserId();
                List bindedUsers = (new BindUserHelper()).getDistinctBindedUsers(currentUserId);
                // The target must be the current user or one of the users bound to it. Any other
                // id, or a missing one, is rejected before the session is touched, and the catch
                // block turns the error into the message-page redirect.
                if (userId == null || (!userId.equals(currentUserId) && !bindedUsers.contains(userId))) {
                    throw new IllegalArgumentException("该用户没有绑定给当前用户：" + userId);
                }
                SessionUser sessionuser = Platform.getSessionUser(userId, getRequest());
                // Carries the original logged-in user onto the new session user, so later switches
                // still check bindings against that user.
                sessionuser.setCurrentUser(getUser().getCurrentUser());
                getSession().setAttribute("SuccessfullyAuthenticatedUser", sessionuser);
                String providerName = getProviderName();
                Login login = B2CFactory.getLogin(providerName, B2CFactory.getCoreUserMgr(providerName));
                // One-element array that login fills with the new session id. A value of zero or
                // less in it is treated as a failed login.
                long sessionIds[] = new long[1];
                if (login != null) {
                    String loginResult = login.login(Long.parseLong(userId), getRequest().getRemoteAddr(), login.getDefaultTimeOut(), -1, sessionIds, null);
                    // A failed login is only logged. The method still falls through to the
                    // redirect with the switched session user already in place.
                    if (sessionIds[0] <= 0L) {
                        logger.fatal((new StringBuffer()).append("\u7528\u6237\u767B\u5F55\u5931\u8D25\uFF1A").append(login.getErrorMessage()).append("\u8FD4\u56DE\u503C\uFF1A").append(loginResult == null ? "" : loginResult).toString());
                    } else {
                        sessionuser.setUserSessionId(sessionIds[0]);
                        // A positive roleId also switches role through a UserCommand that shares
                        // this command's request context.
                        if (roleId > 0L) {
                            UserCommand usercommand = new UserCommand(this);
                            logger.info((new StringBuffer()).append("\u81EA\u52A8\u5207\u6362\u5230\u89D2\u8272\uFF1A").append(roleId).toString());
                            usercommand.switchUserRole();
                            // If the role switch already redirected, this method returns at once
                            // so a second redirect is not sent.
                            if (usercommand.getIsRedirect()) {
                                setIsRedirect(true);
                                return;
                            }
                        }
                    }
                } else {
                    logger.fatal((new StringBuffer()).append("\u65E0\u6CD5\u83B7\u53D6\u201C").append(getProviderName()).append("\u201D\u7684\u767B\u5F55\u5BF9\u8C61\u3002").toString());
                }
                // The redirect target comes from the switched user's current template URL,
                // resolved for the requested server.
                redirectUrl = getRealUrl(sessionuser.getCurrentTemplate().getTempUrl(), sessionuser, server);
                logger.info((new StringBuffer()).append("\u5207\u6362\u7528\u6237\u5230").append(redirectUrl).toString());
            } else {
                redirectUrl = Configuration.get("system.http.session.timeout.redirect.page");
            }
            setIsRedirect(true);
            getResponse().sendRedirect(redirectUrl);
            return;
        } catch (Exception exception) {
            logger.error((new StringBuffer()).append("\u547D\u4EE4\u6267\u884C\u5F02\u5E38\uff1A").append(exception.getMessage()).toString(), exception);
            setIsRedirect(true);
            getSession().setAttribute("msg", exception.getMessage());
            String messageUrl = (new StringBuffer()).append(getRequestURIPath()).append("ecMsg").toString();
            getResponse().sendRedirect(messageUrl);
            return;
        }
    }

}
