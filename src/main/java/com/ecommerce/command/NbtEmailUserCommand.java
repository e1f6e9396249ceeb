/*
 * Grants and withdraws NBT external mail addresses for users. add stores an NbtEmailUser record
 * and builds a folder named by the user's login name under a configured root, copying a template
 * directory into it. delete removes the user's records and that folder. Both then reuse the
 * private showDetails, which puts the user and an neuExists flag into the request; the public
 * showDetails does the same for the itemId parameter.
 */
package com.ecommerce.command;

import com.ecommerce.data.NbtEmailUser;
import com.ecommerce.data.User;
import com.ecommerce.helper.NbtEmailUserHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class NbtEmailUserCommand extends ParentCommand {
    private final static Logger logger = Logger.getLogger(NbtEmailUserCommand.class);

    public NbtEmailUserCommand() {
    }

    public NbtEmailUserCommand(ParentCommand parent) {
        super(parent);
    }

    //获得指定用户的详细信息，包括用户本身信息及通内部外的信息信息
    private void showDetails(String userId) throws ECException {
         // Puts the User for userId into the request and sets neuExists to "T" only when exists
         // reports an address for that user; otherwise the attribute stays unset, so the view has
         // to read its absence as no address.
         try{
            //获得myOldOpen变量值
            String myOldOpen = getRequest().getParameter("myOldOpen");
            //获得指定的用户信息
            User item=new UserHelper().get(userId);
            //设置当前的用户信息到请求对象中
            getRequest().setAttribute("userInfo", item);
            //设置myOldOpen变量值
            if (myOldOpen != null) {
                getRequest().setAttribute("myOldOpen", myOldOpen);
            }

            if(!new NbtEmailUserHelper().exists(userId)){
                return;
            }
            //标记是否已经赋予内部通外部邮箱。
            getRequest().setAttribute("neuExists", "T");
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        }
    }

    //添加用户的NBT邮件地址。
    public void add() throws ECException {
        // The record is stored before the folder is built, so a failure in the login lookup or the
        // template copy is thrown after the record already exists.
        try {
            //获得Nbt用户邮件地址信息
            NbtEmailUser item = getInfo();

            //添加信息到用户邮件地址表依据。
            new NbtEmailUserHelper().add(item);

            //创建给用户分配的用户外部邮件地址的根目录。
            String externalMailRoot = Configuration.get("nbt.external.email.address.root");
            //获得该用户的登录名称。
            String loginName = new UserHelper().get(item.getUserId()).getLoginName();
            logger.info("创建外部地址："+loginName +" 到"+externalMailRoot);
            //获得用户级别的目录模板。
            File tmplUserDir = new File(Configuration.get("nbt.external.email.address.template"));
            // The folder is <root>/<loginName>; mkdirs also creates a missing root, and the
            // template is copied even when the folder already existed.
            File dir = new File(externalMailRoot, loginName);
            //首先创建用户目录本身。
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //拷贝用户模板至用户邮件地址目录。
            Utility.copyDir(tmplUserDir, dir);

            this.showDetails(item.getUserId());
        }
        catch (Exception ex) {
            logger.error("创建内部通外部地址异常", ex);
            throw new ECException(ex);
        }
    }

    //删除用户的内部通外部的邮箱
    public void delete() throws ECException{
        // Removes the address records for userId through deleteByUser, then recursively deletes
        // the login-name folder and shows the user again.
        try{
            //获得要处理的用户标识。
            String userId = getRequest().getParameter("userId");
            new NbtEmailUserHelper().deleteByUser(userId);
            //获得创建的外部邮件地址根目录。
            String externalMailRoot = Configuration.get("nbt.external.email.address.root");
            //删除整个创建的外部用户根目录。
            File dir = new File(externalMailRoot, new UserHelper().get(userId).getLoginName());
            //递归删除所有的子孙目录、文件。
            Utility.deleteDir(dir);

            //显示用户的详细信息。
            this.showDetails(userId);
        }
        catch(Exception ex){
            logger.error(ex);
            throw new ECException(ex);
        }
    }

    //获得用户邮件外部地址的列表。
    public void getAll() throws ECException{
        // Counts all records first so that Paging can size the pages, then loads only the rows for
        // the requested page.
        try{
            //需要跳转到的页码
            String reqPage = getRequest().getParameter("reqPage");
            //获得用户的总用户数
            int totalNumber = new NbtEmailUserHelper().getTotalNumber();
            //创建并设置系统用户列表分页变量信息
            Paging paging = new Paging(reqPage, totalNumber, getItemsPerPage());
            //设置分页的数据信息。
            paging.setData(new NbtEmailUserHelper().getAll(paging));
            //设置分页信息至页面
            getRequest().setAttribute("paging",paging);
        }
        catch(Exception ex){
            logger.error(ex);
            throw new ECException(ex);
        }
    }

    //获得邮件地址的基本信息
    private NbtEmailUser getInfo(){
        // Only neuId, userId and nbtAddress are taken from the form.
        NbtEmailUser info = new NbtEmailUser();

        //设置NBT外部邮件地址标识
        info.setNeuId(getRequest().getParameter("neuId"));
        //设置NBT外部邮件地址的用户标识
        info.setUserId(getRequest().getParameter("userId"));
        //设置NBT外部中文邮件地址
        info.setNbtAddress(getRequest().getParameter("nbtAddress"));

        return info;
    }

    //获取所有无效的NBT邮件地址
    public void getInvalidList() throws ECException{
        try{
            List items=new NbtEmailUserHelper().getInvalidList();
            //设置无效的邮件地址信息到页面
            getRequest().setAttribute("items",items);
        }
        catch(Exception ex){
            logger.error(ex);
            throw new ECException(ex);
        }
    }

    //显示用户已分配的EMAIL地址
    public void showDetails() throws ECException{
        // Reads the user id from itemId; an ECException thrown by the private call is wrapped once
        // more.
        try{
            //查看指定用户信息
            showDetails(getRequest().getParameter("itemId"));
        }
        catch(Exception ex){
            logger.error(ex);
            throw new ECException(ex);
        }
    }
}
