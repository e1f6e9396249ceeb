/*
 * Handles the role-administration commands: creating, updating, deleting, listing and showing
 * roles, serving a role's picture, and granting applications to roles. Each public method reads
 * its input from the servlet request (multipart for add and update), calls RoleHelper,
 * ApplicationHelper or RoleApplicationHelper, and puts its results in request attributes such as
 * "msg", "url", "paging", "item", "showApp" and "showAppMap". A returned null stands for the
 * normal outcome; strings such as "errorupload" or "haserror" name other outcomes. Role pictures
 * live both in the database and as files named images/role/<roleId>.<type> under the application
 * root. A rolehash.xml file in the data directory records the hash of the picture each file holds,
 * so getRolePicture can tell whether the file on disk still matches the role's stored hash.
 */
package com.ecommerce.command;

import com.business.b2c.util.LongHashMap;
import com.business.b2c.util.LongList;
import com.business.b2c.util.StringList;
import com.business.b2c.util.XMLProperties;
import com.business.util.FileOperation;
import com.business.util.MD5;
import com.business.util.ParamUtils;
import com.ecommerce.data.Application;
import com.ecommerce.data.Role;
import com.ecommerce.data.RoleApplication;
import com.ecommerce.data.User;
import com.ecommerce.helper.ApplicationHelper;
import com.ecommerce.helper.RoleApplicationHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.servlets.CentralServlet;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

public class RoleCommand extends ParentCommand
{
    /**
     * Shared by all instances; it logs both failures and the fatal entries written for rejected
     * uploads.
     */
    private static final Logger logger =
            Logger.getLogger(RoleCommand.class);

    /**
        * Class constructor
        */
    public RoleCommand()
    {
    }

    /**
     * Passes the given parent command to the ParentCommand constructor.
     */
    public RoleCommand( ParentCommand parent )
    {
        super(parent);
    }

    /**
     * Creates a role from a multipart form and optionally stores its picture; returns null on
     * success, "haserror" if the role could not be added, or "errorupload" if the upload could not
     * be parsed or was not a picture.
     */
    public String add() throws ECException
    {
        try
        {
            // Taken once so the role row and the later picture update carry the same modification
            // time.
            String strTimeStamp = Utility.getTimeStamp();
            MultipartRequest req = this.getMultipartRequest();
            StringBuffer sb = new StringBuffer();
            if( req == null )
            {
                // The Role built here is discarded; only the "errorupload" outcome matters on this
                // path.
                this.getInfo();
                return "errorupload";
            }
            else
            {
                Role i = this.getInfo(req);
                // The submitted lastModifiedBy and lastModifiedDate read by getInfo are
                // overwritten with the current user and timestamp.
                i.setLastModifiedBy(this.getUser().getCurrentUserId());
                i.setLastModifiedDate(strTimeStamp);

                RoleHelper helper = new RoleHelper();
                String itemId;
                boolean hasError;
                // The helper returns the new role id; a null or empty id counts as failure, and
                // then the picture step is skipped and "haserror" is returned.
                if( ( itemId = helper.add(i) ) != null
                        && itemId.length() > 0 )
                {
                    hasError = false;
                    // This message is sent only when the add succeeds; on failure sb stays empty
                    // unless the picture branch adds text, which it cannot since it requires
                    // !hasError.
                    sb.append("角色添加成功！");
                }
                else
                {
                    hasError = true;
                }

                // A null or empty system name means no file came with the "pic" field, so the role
                // is saved without a picture.
                String strFile = req.getFilesystemName("pic");
                if( !hasError && strFile != null && strFile.length() > 0 )
                {
                    File f1 = req.getFile("pic");
                    String strPicType;
                    // The check is on the file name only, so a file is accepted or rejected by its
                    // name.
                    if( Utility.isPictureFileName(f1.getName()) )
                    {

                        long lFileSize = f1.length();
                        // 500 * 1024 is 512000 bytes; a file of exactly 512000 bytes is rejected
                        // and only a message is added, while the role itself stays created.
                        if( lFileSize < 500 * 1024 )
                        {
                            strFile = f1.getAbsolutePath();

                            // The picture bytes go into the database first; the hash file, role
                            // row and image file are only written after this succeeds.
                            if( helper.setPicData(itemId, strFile) )
                            {
                                // do hash .......
                                String hashedFile = MD5.hashFile(strFile);
                                // The type is the text after the last dot of the absolute path,
                                // e.g. "/tmp/upload/face.png" gives "png"; with no dot after
                                // position 0 it is empty.
                                if( strFile.indexOf('.') > 0 )
                                {
                                    strPicType = strFile.substring(strFile
                                            .lastIndexOf('.') + 1);
                                }
                                else
                                {
                                    strPicType = "";
                                }

                                String dataPath =
                                        this.getDataPath(); // 未配置时同 update 退回应用根目录，不写到文件系统根目录
                                String rootPath =
                                        this.getRootPath();
                                // The new id has to be set on the Role before helper.update(i) so
                                // the update targets the row just added.
                                i.setRoleId(itemId);
                                // Long.parseLong normalises the id in the file name, e.g. "007"
                                // becomes "7"; a non-numeric id throws and ends in the ECException
                                // below.
                                String targetFile =
                                        rootPath
                                                + File.separatorChar
                                                + "images"
                                                + File.separatorChar
                                                + "role"
                                                + File.separatorChar
                                                + Long.parseLong(itemId)
                                                + "."
                                                + strPicType;
                                XMLProperties xml =
                                        new XMLProperties(
                                                dataPath
                                                        + File.separatorChar
                                                        + "rolehash.xml");
                                // The key has the form "hash@id=<roleId>", the same one
                                // getRolePicture reads, so it can see that the file moved below
                                // already matches the stored hash.
                                xml
                                        .setProperty(
                                                "hash@"
                                                        + "id=" + itemId,
                                                hashedFile);
                                xml.save();
                                i.setPicHash(hashedFile);
                                i.setPicType(strPicType);
                                // A second update writes the hash and type that only became known
                                // after the add.
                                helper.update(i);

                                FileOperation fo = new FileOperation();
                                // The uploaded file is moved rather than copied, so the temporary
                                // upload no longer exists at its old path afterwards.
                                fo.moveFile(strFile, targetFile);
                            }
                            else
                            {
                                sb.append("保持图片数据失败！");
                            }
                        }
                        else
                        {
                            sb.append("设置图片失败，图片必须小于500KB。");
                        }
                    }
                    else
                    {
                        // The entry records the user's name, id and remote address before the
                        // rejected file is removed.
                        logger
                                .fatal("用户"
                                        + ( (User) this.getUser() ).getUserName()
                                        + "(ID:"
                                        + ( (User) this.getUser() ).getUserId()
                                        + ")从"
                                        + this.getRequest().getRemoteAddr()
                                        + "上传了非法文件！");

                        // The rejected upload is deleted so it does not stay in the upload
                        // directory.
                        f1.delete();
                        return "errorupload";
                    }
                }
                // "msg" carries any success or picture message and "url" points back to the
                // role-management command.
                this.getRequest().setAttribute("msg",
                        sb.toString());
                this.getRequest().setAttribute(
                        "url",
                        "/" + this.getAppMapName()
                                + "/command/ecAdminRoleManagement");
                if( !hasError )
                {
                    return null;
                }
                else
                {
                    return "haserror";
                }
            }
        }
        catch(Exception e)
        {

            logger.error(( "命令执行异常：" + e.getMessage() ), e);
            throw new ECException(e);
        }
    }

    /**
     * Deletes the role whose id comes in the "itemId" parameter and sets the confirmation message
     * and return url; any failure is logged and rethrown as ECException.
     */
    public void delete() throws ECException
    {
        try
        {
            String id =
                    this.getRequest().getParameter("itemId");
            RoleHelper helper = new RoleHelper();
            helper.delete(id);

            this.getRequest().setAttribute("msg",
                    "角色删除成功！");
            this.getRequest()
                    .setAttribute(
                            "url",
                            "/" + this.getAppMapName()
                                    + "/command/ecAdminRoleManagement");
        }
        catch(Exception e)
        {

            logger.error(( "命令执行异常：" + e.getMessage() ), e);
            throw new ECException(e);
        }
    }

    /**
     * Puts a Paging of roles in the "paging" request attribute, either the requested page of all
     * roles or the roles named by one or more "roleId" parameters.
     */
    public void getAll() throws ECException
    {
        try
        {
            String reqPage =
                    this.getRequest().getParameter("reqPage");
            // Values that are missing or not numbers come back as -1, which the loop below skips
            // because it only takes ids greater than 0.
            long[] roleId =
                    ParamUtils.getLongParameters(this.getRequest(), "roleId",
                            -1);
            RoleHelper helper = new RoleHelper();
            // The total count feeds Paging in both branches, including when only selected roles
            // are listed.
            int nCount = helper.getTotalNumber();
            Paging paging = new Paging(reqPage, nCount, this.getItemsPerPage());
            List list = null;
            // When role ids are given, paging is ignored and each role is loaded one by one; e.g.
            // roleId=3&roleId=x&roleId=5 loads roles 3 and 5.
            if( roleId != null && roleId.length != 0 )
            {
                helper = new RoleHelper();
                list =  new ArrayList();
                for (int i = 0; i < roleId.length; i++) {
					if(roleId[i] > 0){
						try {
							Role role = new Role();
							role.setRoleId(String.valueOf(roleId[i]));
							list.add(helper.get(role));
						} catch (ECException e) {
							// A role that fails to load is logged and left out, so the rest of the
							// list is still shown.
							logger.fatal("获取角色：" + roleId[i] + "失败", e);
						}
					}
				}
            }
            else
            {
                list = helper.getAll(paging);
            }
            paging.setData(list);

            this.getRequest().setAttribute("paging", paging);
        }
        catch(Exception e)
        {

            logger.error(( "命令执行异常：" + e.getMessage() ), e);
            throw new ECException(e);
        }
    }

    /**
     * 显示所有角色，也得带着应用的名字
     */
    public String getAllWithApp() throws ECException
    {
        // The array is changed below: matched entries are set to null so each request key is used
        // at most once.
        String[] appKeys = ParamUtils.getParameters(this.getRequest(), "appKey", false);
        ApplicationHelper appHelper = new ApplicationHelper();

        // 先获取所有的角色
        this.getAll();

        //StringList 中存储了config.properties中配置的所有应用的列表。
        StringList showAppList = new StringList();
        String strAppConfig;
        String appKey;
        boolean configured = false;
        // Reads system.role.show.app1, system.role.show.app2 and so on, stopping at the first
        // missing or blank value; e.g. with app1 and app2 set and app3 absent, two keys are read.
        for( int i = 1; ( strAppConfig =
                Configuration.get("system.role.show.app" + i,
                        null) ) != null
                && ( appKey = strAppConfig.trim() ).length() != 0; i++ )
        {
            configured = true;
            // When the request names keys, a configured key is kept only if it matches one of them
            // ignoring case; with no request keys every configured key is kept.
            if( appKeys != null && appKeys.length > 0 ) {
                // 是不是在已需要显示的列表中
                int j;
                for( j = 0; j < appKeys.length; j++ ) {
                    if( appKeys[j] != null && appKey.equalsIgnoreCase(appKeys[j]) ) {
                        appKeys[j] = null;
                        break;
                    }
                }
                if( j >= appKeys.length ) {
                    // 不在，则不显示
                    continue;
                }
            }
            showAppList.add(appKey);
        }
        // This runs only when no key is configured at all; if keys are configured but the request
        // filtered all of them out, the list stays empty and no application is shown.
        if( showAppList.size() == 0 && !configured ){
            // 未配置时改用请求中的appKey
            showAppList = new StringList(appKeys); // appKeys 可能为 null
            logger.warn("config.properties没有设置system.role.show.app，会造成安全隐患。");
        }


        List apps;
        LongHashMap appMap;
        // Three cases: named keys are loaded by key, configured-but-filtered-out gives an empty
        // list, and no configuration and no request keys loads every application.
        if( showAppList.size() > 0 ) {
            appMap = new LongHashMap(showAppList.size());
            apps = appHelper.getByKey(showAppList.toStringArray());
        } else if( configured ) {
            apps = new ArrayList();
            appMap = new LongHashMap();
        } else {
            apps = appHelper.getAll();
            appMap = new LongHashMap(apps.size());
        }

        // 将所有显示的App放到Map中
        List showApps = new ArrayList( apps.size() );
        for( int i = 0; i < apps.size(); i++ )
        {
            Application app = (Application) apps.get(i);
            // The map is keyed by the numeric application id so the view can look up an
            // application from a role's app ids; a non-numeric id throws NumberFormatException.
            appMap.put(Long.parseLong(app.getAppId()), app);
            showApps.add(app);
        }

        // 尝试获取角色的所有appId，避免下面用到appId时，Role类中的appIds的值还未初始化而获取不到角色应用
        Paging paging =
                (Paging) this.getRequest().getAttribute(
                        "paging");
        // The "paging" attribute was set by the getAll call above; reading every role's app ids
        // now means they are loaded before the view uses them.
        if( paging != null )
        {
            List roleList = paging.getItems();
            for( int i = 0; i < roleList.size(); i++ )
            {
                ( (Role) roleList.get(i) ).getAllAppIDs();
            }
        }

        this.getRequest().setAttribute("showApp", showApps);
        this.getRequest()
                .setAttribute("showAppMap", appMap);

        return null;
    }

    /**
      * get information from http request
      */
    private Role getInfo()
    {
        Role i;
        long lroleId =
                ParamUtils.getLongParameter(this.getRequest(), "roleId", -1);
        if( lroleId > 0 )
        {
            RoleHelper helper = new RoleHelper();
            try
            {
                // If the lookup throws, a blank Role with the raw "roleId" text is used instead,
                // so the form fields below are still applied.
                i = helper.get(String.valueOf(lroleId));
            }
            catch(Exception e)
            {
                i = new Role();
                i
                        .setRoleId(this.getRequest().getParameter(
                                "roleId"));
            }
        }
        else
        {
            i = new Role();
            i
                    .setRoleId(this.getRequest().getParameter(
                            "roleId"));
        }
        // These setters always run, so a parameter absent from the request sets the field to
        // whatever getParameter returns for it.
        i
                .setRoleName(this.getRequest().getParameter(
                        "roleName"));
        i.setTemplateId(this.getRequest().getParameter(
                "templateId"));
        i
                .setDescription(this.getRequest().getParameter(
                        "description"));
        i.setLastModifiedBy(this.getRequest().getParameter(
                "lastModifiedBy"));
        i.setLastModifiedDate(this.getRequest().getParameter(
                "lastModifiedDate"));
        return i;
    }

    /**
     * Does the same as getInfo() but reads the fields from the multipart request, since a
     * multipart body's fields are not read through the plain request here.
     */
    private Role getInfo( MultipartRequest req )
    {
        Role i;
        // A missing or non-numeric roleId gives -1, which leads to a new Role instead of a
        // database lookup.
        long lroleId = ParamUtils.getLongParameter(req, "roleId", -1);
        if( lroleId > 0 )
        {
            RoleHelper helper = new RoleHelper();
            try
            {
                i = helper.get(String.valueOf(lroleId));
            }
            catch(Exception e)
            {
                i = new Role();
                i.setRoleId(ParamUtils.getParameter(req, "roleId", true));
            }
        }
        else
        {
            i = new Role();
            i.setRoleId(ParamUtils.getParameter(req, "roleId", true));
        }
        i.setRoleName(ParamUtils.getParameter(req, "roleName", true));
        i.setTemplateId(ParamUtils.getParameter(req, "templateId", true));
        i.setDescription(ParamUtils.getParameter(req, "description", true));
        i.setLastModifiedBy(ParamUtils.getParameter(req, "lastModifiedBy", true));
        i.setLastModifiedDate(ParamUtils.getParameter(req, "lastModifiedDate",
                true));
        return i;
    }

    /**
     * Redirects to the URL of a role's picture, first rewriting the image file from the database
     * when the file is missing or its recorded hash differs from the role's; with no picture,
     * redirects to the default image.
     */
    public String getRolePicture() throws ECException, IOException
    {
        String strPicUrl = null;
        long lRoleId =
                ParamUtils.getLongParameter(this.getRequest(),
                        "itemId", -1);
        // An itemId that is missing, non-numeric or not positive skips straight to the default
        // picture.
        if( lRoleId > 0 )
        {
            RoleHelper helper = new RoleHelper();
            Role role = helper.get(String.valueOf(lRoleId));
            // An empty stored hash means the role has no picture, which also leads to the default
            // image.
            if( role.getPicHash().length() > 0 )
            {
                String dataPath =
                        Configuration.get("system.runtime.data.dir");
                String rootPath =
                        Configuration.get("system.app.root.dir");
                // If system.app.root.dir is unset, the servlet's real path is used; if
                // system.runtime.data.dir is unset, the data directory becomes <root>/data.
                if( rootPath == null || rootPath.length() == 0 )
                {
                    logger.fatal("未配置参数system.app.root.dir！");
                    rootPath = CentralServlet.m_strRealPath;
                }
                if( dataPath == null || dataPath.length() == 0 )
                {
                    logger
                            .fatal("未配置参数system.runtime.data.dir！");
                    dataPath = rootPath + File.separatorChar + "data";
                }
                String targetFile =
                        rootPath + File.separatorChar + "images"
                                + File.separatorChar + "role"
                                + File.separatorChar + role.getRoleId() + "."
                                + role.getPicType();
                XMLProperties xml =
                        new XMLProperties(dataPath + File.separatorChar
                                + "rolehash.xml");

                File image = new File(targetFile);

                String strRoleId = role.getRoleId();
                String hashString = null;
                // When the file is missing, hashString stays null, so the comparison below fails
                // and the picture is rewritten from the database.
                if( image.exists() )
                {
                    hashString = xml
                            .getProperty("hash@" + "id="
                                    + strRoleId);
                }

                if( !role.getPicHash().equals(hashString) )
                // not a proper picture
                {
                    // The hash entry is updated only after the data was written to targetFile, so
                    // rolehash.xml describes the file actually on disk.
                    if( helper.getPicData(strRoleId, targetFile) )
                    // get picture data!!!
                    {
                        xml.setProperty("hash@" + "id="
                                + strRoleId, role.getPicHash());
                        xml.save();
                    }
                }
                // fetch ok, we get it anyway, return it
                strPicUrl =
                        "/" + this.getAppMapName() + "/images/"
                                + "role" + "/"
                                + strRoleId + "." + role.getPicType();
            }
        }
        if( strPicUrl == null )
        {
            // The configured system.default.role.picture wins; otherwise the path
            // /<appMapName>/images/role/default.png is used.
            strPicUrl =
                    Configuration.get(
                            "system.default.role.picture",
                            ( "/" + this.getAppMapName()
                                    + "/images/role/default.png" ));
        }
        this.getResponse().sendRedirect(strPicUrl);
        // Marks the command as having redirected, since the response has already been committed by
        // sendRedirect.
        this.setIsRedirect(true);
        return null;
    }

    /**
     * Loads the role named by "itemId" and puts it in the "item" request attribute for the details
     * page.
     */
    public void showDetails() throws ECException
    {
        try
        {
            String id =
                    this.getRequest().getParameter("itemId");
            RoleHelper helper = new RoleHelper();
            Role i = helper.get(id);
            this.getRequest().setAttribute("item", i);
        }
        catch(Exception e)
        {

            logger.error(( "命令执行异常：" + e.getMessage() ), e);
            throw new ECException(e);
        }
    }

    /**
     * Updates a role from a multipart form and replaces its picture when a different picture is
     * uploaded; returns null on success, "haserror" if the picture was too large, and
     * "errorupload" if the upload could not be parsed or was not a picture.
     */
    public String update() throws ECException
    {
        try
        {
            String strTimeStamp = Utility.getTimeStamp();
            MultipartRequest req = this.getMultipartRequest();
            if( req == null )
            {
                this.getRequest().setAttribute("msg",
                        "上传图片失败！");
                return "errorupload";
            }
            else
            {
                StringBuffer sb = new StringBuffer();

                Role i = this.getInfo(req);
                i.setLastModifiedBy(this.getUser().getCurrentUserId());
                i.setLastModifiedDate(strTimeStamp);

                RoleHelper helper = new RoleHelper();
                // The role's text fields are saved before the picture is looked at, so they stay
                // updated even if the picture is then rejected.
                helper.update(i);

                String strFile = req.getFilesystemName("pic");
                if( strFile != null && strFile.length() > 0 )
                {
                    File f1 = req.getFile("pic");
                    String strPicType;
                    if( Utility.isPictureFileName(f1.getName()) )
                    {
                        long lFileSize = f1.length();
                        // As in add, the file must be under 512000 bytes; a larger file only adds
                        // a message and makes the result "haserror".
                        if( lFileSize < 500 * 1024 )
                        {
                            strFile = f1.getAbsolutePath();

                            // do hash .......
                            String hashedFile = MD5.hashFile(strFile);

                            // The picture is stored again only when its MD5 differs from the
                            // role's stored hash; an identical upload changes neither the database
                            // nor the image file.
                            if( !i.getPicHash().equals(hashedFile) ) // if
                                                                     // different
                            {
                                // If the database write fails, the uploaded file is deleted and no
                                // message is added, so the update still reports success.
                                if( helper.setPicData(i.getRoleId(), strFile) ) // if
                                                                                // set
                                                                                // successful
                                {
                                    if( strFile.indexOf('.') > 0 )
                                    {
                                        strPicType =
                                                strFile.substring(strFile
                                                        .lastIndexOf('.') + 1);
                                    }
                                    else
                                    {
                                        strPicType = "";
                                    }
                                    // The same directory fallbacks as in getRolePicture apply
                                    // here: the servlet real path for the root and <root>/data for
                                    // the data directory.
                                    String dataPath =
                                            Configuration.get("system.runtime.data.dir");
                                    String rootPath =
                                            Configuration.get("system.app.root.dir");
                                    if( rootPath == null
                                            || rootPath.length() == 0 )
                                    {
                                        logger
                                                .fatal("未配置参数system.app.root.dir！");
                                        rootPath = CentralServlet.m_strRealPath;
                                    }
                                    if( dataPath == null
                                            || dataPath.length() == 0 )
                                    {
                                        logger
                                                .fatal("未配置参数system.runtime.data.dir！");
                                        dataPath =
                                                rootPath + File.separatorChar
                                                        + "data";
                                    }
                                    // The extension may differ from the old picture's, e.g.
                                    // replacing 12.jpg with a PNG writes 12.png and stores "png"
                                    // as the type.
                                    String targetFile =
                                            rootPath + File.separatorChar
                                                    + "images"
                                                    + File.separatorChar
                                                    + "role"
                                                    + File.separatorChar
                                                    + Long.parseLong(i.getRoleId())
                                                    + "."
                                                    + strPicType;

                                    XMLProperties xml =
                                            new XMLProperties(dataPath
                                                    + File.separatorChar
                                                    + "rolehash.xml");
                                    // Writing the new hash under "hash@id=<roleId>" before moving
                                    // the file lets getRolePicture serve the new file without
                                    // rewriting it from the database.
                                    xml.setProperty("hash@"
                                            + "id=" + i.getRoleId(),
                                            hashedFile);
                                    xml.save();
                                    i.setPicHash(hashedFile);
                                    i.setPicType(strPicType);
                                    helper.update(i);

                                    FileOperation fo = new FileOperation();
                                    fo.moveFile(strFile, targetFile);
                                }
                                else
                                {
                                    FileOperation fo = new FileOperation();
                                    fo.delete(strFile);
                                }
                            }
                        }
                        else
                        {
                            sb.append("图片不能大于500KB！");
                        }
                    }
                    else
                    {
                        logger
                                .fatal("用户"
                                        + ( (User) this.getUser() ).getUserName()
                                        + "(ID:"
                                        + ( (User) this.getUser() ).getUserId()
                                        + ")从"
                                        + this.getRequest().getRemoteAddr()
                                        + "上传了非法文件！");
                        // The rejected file is deleted and the role fields saved above stay saved.
                        f1.delete();
                        this.getRequest().setAttribute(
                                "msg", "图片文件非法！");
                        return "errorupload";
                    }
                }
                // Any text in sb at this point is an error message, so the result stays "haserror"
                // and no success message is added.
                String frw = "haserror";
                if( sb.length() == 0 )
                {
                    sb.append("角色更新成功！");
                    frw = null;
                }
                this.getRequest().setAttribute("msg",
                        sb.toString());
                this.getRequest().setAttribute(
                        "url",
                        "/" + this.getAppMapName()
                                + "/command/ecAdminRoleManagement");
                return frw;
            }
        }
        catch(Exception e)
        {
            logger.error(( "更新角色异常：" + e.getMessage() ), e);
            throw new ECException(e);
        }
    }

    /**
     * Applies the checkbox changes from the role-application grid: for each role in the form it
     * compares the applications that were checked when the page was drawn with those checked now,
     * removes unchecked grants and adds new ones, limited to the configured applications.
     */
    public String updateRoleApps() throws Exception
    {
        String strTimeStamp = Utility.getTimeStamp();

        LongList roleList = new LongList(); // 按顺序存放要改变的角色ID
        StringList showAppsIDs = new StringList(); // 按config.properties中顺序存放要显示的应用ID
        RoleApplicationHelper roleAppHelper = new RoleApplicationHelper();// 应用角色关联数据库辅助类

        String appID; // 临时存放在config.properties中获取ID
        int k;
        // Reads the same system.role.show.app<k> sequence as getAllWithApp, stopping at the first
        // missing or blank value.
        for( k = 1; ( appID =
                Configuration.get("system.role.show.app" + k,
                        null) ) != null
                && ( appID = appID.trim() ).length() != 0; k++ )
        {
            showAppsIDs.add(appID); // 根据应用ID，查询name，然后用name在数据库中取ID
        }
        LongList showAppsList = null;// 将应用存储ID的StringList转换成LongList，提高查询性能。
        if( showAppsIDs.size() != 0 )
        {
            ApplicationHelper appHelper = new ApplicationHelper();
            showAppsList = new LongList(showAppsIDs.size());
            for( int i = 0; i < showAppsIDs.size(); i++ )
            {
                // Each configured key is turned into a numeric application id once, so the checks
                // below compare numbers.
                Application app =
                        appHelper.getByKey(showAppsIDs.getString(i));
                showAppsList.add(app.getID());
            }
        }
        else
        {
            // With showAppsList null, the filters below let every application through, both when
            // removing and when adding grants.
            showAppsList = null;
            LongList missingList = showAppsList;
            // 这里有安全隐患，如果config.properties中忘记配置了。那么这里就会把所有应用都分配给新建立的role，而且现在同样也显示所有应用
            logger
                    .warn("config.properties没有设置system.role.show.app，会造成安全隐患。");
        }

        // Both maps have the role id as key and a LongList of application ids as value; one holds
        // the states when the page was drawn and the other the states now submitted.
        LongHashMap tempCurAppsMap = new LongHashMap(); // 存放要改变的角色当前应用，key为roleID
                                                        // value 为LongList为应用列表
        LongHashMap tempNewAppsMap = new LongHashMap(); // 存放要改变的角色新的应用，key为roleID
                                                        // value 为LongList为应用列表

        Enumeration paramNames = this.getRequest().getParameterNames();
        while( paramNames.hasMoreElements() )
        {
            // <input type="hidden" name="CurRole#appID" value="1">
            // <input type="checkbox" name="Role#appID" id="appID" value="1"/>
            String paramName =
                    String.valueOf(paramNames.nextElement());
            if( paramName != null )
            {
                LongHashMap tempMap = null; // curApps or newApps
                long roleId = -1;
                long appId = -1;
                // A name of the form Role<roleId>App<appId> is a box checked now; e.g.
                // "Role12App5" gives roleId 12 (characters 4 up to "App") and appId 5 (after
                // "App").
                if( paramName.startsWith("Role") )
                {
                    int appIdStartIndex =
                            paramName.indexOf("App");
                    if( appIdStartIndex > 0 )
                    {
                        // A name whose parts are not numbers leaves tempMap null, so the parameter
                        // is ignored.
                        try
                        {
                            roleId =
                                    Long.parseLong(paramName.substring(4,
                                            appIdStartIndex));
                            appId =
                                    Long.parseLong(paramName
                                            .substring(appIdStartIndex + 3));
                            tempMap = tempNewAppsMap; // 应用的选中状态
                        }
                        catch(NumberFormatException e)
                        {
                        }
                    }
                }
                else if( paramName.startsWith("CurRole") )
                {
                    int appIdStartIndex =
                            paramName.indexOf("App");
                    if( appIdStartIndex > 0 )
                    {
                        try
                        {
                            roleId =
                                    Long.parseLong(paramName.substring(7,
                                            appIdStartIndex));
                            appId =
                                    Long.parseLong(paramName
                                            .substring(appIdStartIndex + 3));
                            tempMap = tempCurAppsMap; // 应用的原状态
                        }
                        catch(NumberFormatException e)
                        {
                        }
                    }
                }
                // roleList keeps each role once, in the order its first parameter was seen, so
                // every role that appears in either map is processed once.
                if( tempMap != null && !roleList.contains(roleId) )
                {
                    roleList.add(roleId);
                }
                if( tempMap != null )
                {
                    if( tempMap.containsKey(roleId) )
                    {
                        LongList appList = (LongList) tempMap.get(roleId);
                        appList.add(appId);
                    }
                    else
                    {
                        LongList appList = new LongList();
                        appList.add(appId);
                        tempMap.put(roleId, appList);
                    }
                }
            }
        }

        int changes = 0;
        for( int i = 0; i < roleList.size(); i++ )
        {
            long roleID = roleList.get(i);
            LongList curAppList = (LongList) tempCurAppsMap.get(roleID);
            LongList newAppList = (LongList) tempNewAppsMap.get(roleID);
            // When both lists exist, ids present in both are dropped from each since their state
            // did not change; newAppList.remove(k) is followed by k-- so the same index is checked
            // again.
            if( curAppList != null || newAppList != null )
            {
                if( newAppList != null && curAppList != null )
                {
                    for( k = 0; k < newAppList.size(); k++ )
                    {
                        if( curAppList.contains(newAppList.get(k)) )
                        { // new 与 map 中有
                            curAppList.remove(newAppList.get(k));
                            newAppList.remove(k);
                            k--;
                        }
                    }
                }
                else
                {
                    // A role with only one list gets an empty list for the other, so the checks
                    // below need no null tests.
                    if( curAppList == null )
                    {
                        curAppList = new LongList();
                    }
                    if( newAppList == null )
                    {
                        newAppList = new LongList();
                    }
                }
                // The database's current grants decide what can be removed, so an application is
                // only removed if the role holds it.
                List dbApps = roleAppHelper.getAppIdsOfRole(String
                        .valueOf(roleID));
                for( k = 0; k < dbApps.size(); k++ )
                {
                    long dbAppID = Long.parseLong(( (String) dbApps.get(k) ));
                    if( curAppList.contains(dbAppID)
                            || newAppList.contains(dbAppID) )
                    {
                        // An id left in curAppList but not in newAppList was unchecked; e.g. cur
                        // [1,2] and new [2,3] leave cur [1] and new [3], so grant 1 is removed
                        // here and 3 is added below.
                        if( curAppList.contains(dbAppID)
                                && !newAppList.contains(dbAppID) )
                        {
                            //当前应用被blur了，未选中状态。
                            //被显示，从数据库中移除
                            if( showAppsList == null
                                    || showAppsList.contains(dbAppID) ) {
                                // 在要显示的主列表里
                                roleAppHelper.deleteRoleApp(String.valueOf(roleID),
                                        String.valueOf(dbAppID));
                                changes++;
                            }
                        }
                    }
                }
                // Every id left in newAppList was newly checked and is added if it is among the
                // configured applications or none are configured; each add counts as one change.
                for( k = 0; k < newAppList.size(); k++ )
                {
                    long newAppID = newAppList.get(k);
                    if( showAppsList == null
                            || showAppsList.contains(newAppID) ) {
                        RoleApplication ra = new RoleApplication();
                        ra.setRoleId(String.valueOf(roleID));
                        ra.setAppId(String.valueOf(newAppID));
                        ra.setLastModifiedBy(this.getUser()
                                .getCurrentUserId());
                        ra.setLastModifiedDate(strTimeStamp);
                        roleAppHelper.add(ra);
                        changes++;
                    }
                }
            }
        }
        // The message reports how many roles were processed and the total of removals plus
        // additions.
        this.getRequest()
                .setAttribute( "msg", "完成"
                        + roleList.size() + "个角色共计" + changes
                        + "项修改。" );
        return null;
    }

    /**
     * Replaces all application grants of one role with the "appId" values of the request: every
     * existing grant is deleted first, then one grant per value is added.
     */
    public void updateRoleAppsMethod0() throws Exception
    {
        try
        {
            String strTimeStamp = Utility.getTimeStamp();
            String roleId =
                    this.getRequest().getParameter("roleId");
            String[] appIds = this.getRequest().getParameterValues("appId");
            // delete all roleApps firstly
            RoleApplicationHelper helper = new RoleApplicationHelper();
            helper.deleteRoleApps(roleId);

            // With no "appId" values the role ends up with no applications, since the deletion
            // above already ran.
            if( appIds != null )
            {
                for( int i = 0; i < appIds.length; i++ )
                {
                    RoleApplication ra = new RoleApplication();
                    ra.setRoleId(roleId);
                    ra.setAppId(appIds[i]);
                    ra.setLastModifiedBy(this.getUser().getCurrentUserId());
                    ra.setLastModifiedDate(strTimeStamp);
                    new RoleApplicationHelper().add(ra);
                }
            }
            this.getRequest().setAttribute("msg",
                    "角色授权成功！");
            this.getRequest()
                    .setAttribute(
                            "url",
                            "/" + this.getAppMapName()
                                    + "/command/ecAdminRoleManagement");
        }
        catch(Exception e)
        {

            logger.error(( "命令执行异常：" + e.getMessage() ), e);
            throw new ECException(e);
        }
    }

    /**
     * Replaces all application grants of one role by checking, for every application, a parameter
     * named appId<id>; e.g. appId5=1 grants application 5, while appId5=0 or no such parameter
     * leaves it ungranted.
     */
    public void updateRoleAppsMethod1() throws Exception
    {
        try
        {
            String strTimeStamp = Utility.getTimeStamp();
            String roleId =
                    this.getRequest().getParameter("roleId");

            ApplicationHelper appHelper = new ApplicationHelper();
            // The applications are loaded before the grants are deleted, so a failure in getAll
            // leaves the existing grants in place.
            List apps = appHelper.getAll();

            RoleApplicationHelper helper = new RoleApplicationHelper();
            helper.deleteRoleApps(roleId);

            for( int i = 0; i < apps.size(); i++ )
            {
                Application app = (Application) apps.get(i);
                String appId = app.getAppId();
                String strValue =
                        this.getRequest().getParameter("appId" + appId);
                logger.debug(("appId" + appId + "=" + strValue));
                if( strValue != null && !"0".equals(strValue) )
                {
                    RoleApplication ra = new RoleApplication();
                    ra.setRoleId(roleId);
                    ra.setAppId(appId);
                    ra.setLastModifiedBy(this.getUser().getCurrentUserId());
                    ra.setLastModifiedDate(strTimeStamp);
                    new RoleApplicationHelper().add(ra);
                }
            }
            this.getRequest().setAttribute("msg",
                    "角色授权成功！");
            this.getRequest()
                    .setAttribute(
                            "url",
                            "/" + this.getAppMapName()
                                    + "/command/ecAdminRoleManagement");
        }
        catch(Exception e)
        {

            logger.error(( "命令执行异常：" + e.getMessage() ), e);
            throw new ECException(e);
        }
    }
}
