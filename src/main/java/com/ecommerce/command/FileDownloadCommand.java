/*
 * Manages downloadable files grouped by a type id. upload stores one posted file under a date
 * folder and an attachment-id folder, records it through AttachHelper, and saves or updates the
 * FileDownload record that links to it; delete removes the record and its attachment. Each record
 * carries the department of the user who saved it, and delete only touches records of the current
 * user's department. getAll pages the files of one type with Paging, and both write actions end by
 * setting msg and a url back to the ecFDMGetAll listing for the type.
 */
package com.ecommerce.command;

import com.ecommerce.data.Attach;
import com.ecommerce.data.FileDownload;
import com.ecommerce.data.User;
import com.ecommerce.helper.AttachHelper;
import com.ecommerce.helper.AttachmentHelper;
import com.ecommerce.helper.FileDownloadHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;

import org.apache.log4j.Logger;

public class FileDownloadCommand extends ParentCommand {
    private final static Logger logger = Logger.getLogger(FileDownloadCommand.class);

    public FileDownloadCommand() {
    }

    public FileDownloadCommand(ParentCommand parentCommand) {
        //调用ParentCommand的构造函数
        super(parentCommand);
    }

    //删除指定的下载文件信息
    public void delete() throws ECException {
        // Deletes each id in the itemId parameter values; with no ids nothing is deleted, but the
        // success message is still set. For each record, the attachment id is read from fileLink
        // before the record is removed, and the attachment is deleted after it.
        try {
            //获得下载类型
            String typeId = getRequest().getParameter("typeId");
            String[] ids = getRequest().getParameterValues("itemId");

            //判断需要删除的id数组是否为空
            if (ids != null && ids.length > 0) {
                //遍历需要删除的id数组
                for (int i = 0; i < ids.length; i++) {
                    //获得下载文件信息
                    FileDownload item = new FileDownloadHelper().get(ids[i]);
                    // A record of another department than the current user's is skipped without
                    // notice, so a mixed selection deletes only the matching records. getUser() is
                    // cast to User to reach getDeptId.
                    if (!((User) getUser()).getDeptId().equals(item.getDeptId())) {
                        continue;
                    }
                    //获得附件标识
                    String attachmentId = item.getFileLink();
                    //删除下载文件信息
                    new FileDownloadHelper().delete(ids[i]);
                    //删除下载文件对应信息
                    new AttachHelper().delete(attachmentId);
                }
            }

            // The url returns to the listing for the same typeId that came in with the request.
            getRequest().setAttribute("msg", "下载文件删除成功！");
            getRequest().setAttribute("url",
                                      "/" + getAppMapName() + "/command/ecFDMGetAll" +
                                      "?typeId=" + typeId);
        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }

    //获得指定部门下载类型的所有下载文件的，列表信息
    public void getAll() throws ECException {
        // Counts the files of typeId first so that Paging can work out the pages from reqPage and
        // getItemsPerPage(). It then fetches only the rows for that page and attaches them to the
        // same Paging object.
        try {
            //获得下载类型
            String typeId = getRequest().getParameter("typeId");
            //需要跳转到的页码
            String reqPage = getRequest().getParameter("reqPage");
            //下载文件总数
            int totalNumber = new FileDownloadHelper().
                              getFileNumberOfDownloadType(typeId);

            //创建并设置下载文件信息列表分页变量信息
            Paging paging = new Paging(reqPage, totalNumber, getItemsPerPage());

            //获得分页信息
            paging.setData(new FileDownloadHelper().getFilesOfDownloadType(
                    typeId,
                    paging));

            //设置分页列表信息到页面
            getRequest().setAttribute("paging", paging);
        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }

    //获得下载文件的基本信息
    private FileDownload getInfo(MultipartRequest mr) {
        //创建下载文件对象
        FileDownload info = new FileDownload();
        //设置所属部门编号
        info.setDeptId( ( (User) getUser()).getDeptId());
        //设置下载文件编号
        info.setFdId(mr.getParameter("fdId"));
        //设置下载文件的名称
        info.setTitle(mr.getParameter("title"));
        //设置下载文件的链接
        info.setFileLink(mr.getParameter("fileLink"));
        //设置下载的访问权限
        info.setOpenFor(mr.getParameter("openFor"));
        //设置下载文件的取消标记
        info.setCancelFlag(mr.getParameter("cancelFlag"));
        //设置下载文件的最后修改信息维护人
        info.setLastModifiedBy(mr.getParameter("lastModifiedBy"));
        //设置下载文件的最后修改信息维护时间
        info.setLastModifiedDate(mr.getParameter("lastModifiedDate"));

        // The department always comes from the logged-in user, not from the form. Because the
        // request is multipart, the fields are read from the MultipartRequest, and upload
        // overwrites the audit fields read here.
        return info;
    }

    //显示指定的下载文件的详细信息
    public void showDetails() throws ECException {
        // Loads one record by the itemId parameter for the detail page.
        try {
            //获得下载文件编号。
            String fdId = getRequest().getParameter("itemId");
            //获取指定的下载类型对象。
            FileDownload item = new FileDownloadHelper().get(fdId);
            //将下载类型对象设置到请求中。
            getRequest().setAttribute("item", item);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        }
    }

    //上传文件
    public void upload() throws ECException {
        // Each upload gets a fresh attachment id and a folder path/yyyy-MM-dd/id, created before
        // the MultipartRequest is built because its path is passed as the save directory. The size
        // limit falls back to 100*1000*1000 = 100,000,000 bytes when system.upload.max.size gives
        // no value.
        try {
            //获得当前时间
            String currTime = Utility.getTimeStamp();
            //获得当前日期
            String folder = Utility.formatDate(currTime, "yyyy-MM-dd");
            //获得上传文件大小
            int fileSize = Configuration.get("system.upload.max.size", 100*1000*1000);
            String path = Configuration.get("system.upload.attach.dir");
            //取得当前系统日期目录
            File today = new File(path, folder);
            AttachmentHelper helper = new AttachmentHelper();
            //生成附件编号
            String id = helper.getId();
            //当前时间
            String lastModifiedDate = Utility.getTimeStamp();
            File currentFile = new File(today, id);
            currentFile.mkdirs();
            //构造MultipartRequest用于文件上传
            MultipartRequest mr = getMultipartRequest(getRequest(),
                                                      currentFile.getPath(), fileSize,
                                                      "UTF-8");
            //创建并获得请求的下载文件信息
            FileDownload info = getInfo(mr);
            //设置下载文件的最后修改信息维护人
            info.setLastModifiedBy(getUser().getCurrentUserId());
            //设置下载文件的最后修改信息维护时间
            info.setLastModifiedDate(lastModifiedDate);
            String fileLinkId = "";
            //文件对象
            Attach attach = new Attach();
            //获得文件系统名称
            String fileSystemName = mr.getFilesystemName("fileName");

            // fileName is the file field; null means the form posted no file. With a file, any
            // attachment the form already linked is deleted and replaced by a new one whose link
            // is <day>/<id>/<fileSystemName>. Without a file, the empty folder made above is
            // removed and fileLink keeps the value posted in the form.
            if (fileSystemName != null) {
                //判断对于文件进行更新的时候，是否真实对于文件重新进行了上传
                String attachmentId = info.getFileLink();
                //判断是否有存在的附件标识
                if (attachmentId != null && attachmentId.length() > 0) {
                    //删除当前文件对应的附件信息。
                    new AttachHelper().delete(attachmentId);
                }
                //设置文件的附件链接地址
                attach.setAttachLink(folder + "/" + id + "/" + fileSystemName);
                //设置文件的创建日期
                attach.setCreateDay(folder);
                //设置文件的附件标识
                attach.setAttachmentId(id);
                //设置文件的系统名称
                attach.setFileName(fileSystemName);

                //添加文件，并获得附件标识
                fileLinkId = new AttachHelper().add(attach);
                //设置对应下载附件的标识
                info.setFileLink(fileLinkId);
            }
            else {
                //删除文件所在的目录
                Utility.deleteDir(currentFile);
            }

            //判断是否有下载文件标识，如果有下载文件的标识，则更新。否则添加
            String fdId = info.getFdId();
            // A non-empty fdId from the form means an edit of an existing record; an empty or
            // missing fdId means a new record.
            if (fdId != null && fdId.length() > 0) {
                //更新下载信息
                new FileDownloadHelper().update(info);
            }
            else {
                //添加下载信息
                new FileDownloadHelper().add(info);
            }

            // The listing url uses openFor as its typeId, so the page returned to is the type the
            // file was saved under.
            getRequest().setAttribute("msg", "文件上传成功！");
            getRequest().setAttribute("url",
                                      "/" + getAppMapName() + "/command/ecFDMGetAll" +
                                      "?typeId=" + info.getOpenFor());
        } catch (Exception ex) {
            logger.error("命令执行异常：" + ex.getMessage(), ex);
            throw new ECException(ex);
        }
    }
}
