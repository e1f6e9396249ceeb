/*
 * Handles the web commands of an internal message exchange, in which a transferred-data record
 * with a title, content, receivers and file attachments is sent, listed, archived, searched,
 * exported, downloaded and deleted. Each public method reads its parameters from the current
 * request, checks access through the DtePermission sender and receiver tests, works through the
 * helper classes, and either leaves its results in request attributes such as msg, url, paging and
 * item or redirects. Sending runs from transferData or transferDataValidate into _transferData,
 * which fills m_lstReceiver for transferData to read afterwards. receiverSearch and senderSearch
 * keep their Paging in the session, and the two page-turning methods need that object to be there
 * first.
 */
package com.ecommerce.command;

import com.business.b2c.util.StringList;
import com.business.b2c.util.StringUtils;
import com.business.util.FileOperation;
import com.business.util.ParamUtils;
import com.ecommerce.data.Attach;
import com.ecommerce.data.DataType;
import com.ecommerce.data.DteDownloadHistory;
import com.ecommerce.data.TransferToUser;
import com.ecommerce.data.TransferedData;
import com.ecommerce.data.Txb;
import com.ecommerce.data.User;
import com.ecommerce.helper.AttachHelper;
import com.ecommerce.helper.AttachmentHelper;
import com.ecommerce.helper.DataTypeHelper;
import com.ecommerce.helper.DteDownloadHistoryHelper;
import com.ecommerce.helper.NbtEmailUserHelper;
import com.ecommerce.helper.ParentHelper;
import com.ecommerce.helper.TransferToUserHelper;
import com.ecommerce.helper.TransferedDataHelper;
import com.ecommerce.helper.TxbHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.permission.DtePermission;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.EmailManager;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;
import com.ecommerce.util.Utility;
import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.ServletUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * 数据传输电子邮件组件管理命令
 */
public class TransferedDataCommand extends ParentCommand {

    /**
     * Class-wide logger: upload and mail-file failures are logged at fatal level, and failures of
     * the command methods at error level before being rethrown.
     */
    private static final Logger logger;

    static {
        logger = Logger.getLogger(TransferedDataCommand.class);
    }

    /**
     * Values of the fileNameType parameter in export(): by title is the default, and it still
     * falls back to the created date when the title is empty.
     */
    public static final int FILE_NAME_TYPE_BY_TITLE = 1;

    /**
     * Names each exported .eml file after the record's created date.
     */
    public static final int FILE_NAME_TYPE_BY_TIME = 2;

    /**
     * The three mailType values pick which list archive() and export() load when they act on
     * everything. In the per-item switch of archive(), a value other than these three matches no
     * case and changes nothing.
     */
    public static final int MAIL_TYPE_INBOX = 1;

    public static final int MAIL_TYPE_SENT = 2;

    public static final int MAIL_TYPE_ARCHIVE = 3;

    /**
     * Receivers collected by the last _transferData call: the toUser ids and, for internal
     * senders, the addresses split out of toEmailAddr. transferData reads it afterwards. It is
     * cleared only when the request carries toUser values; otherwise new addresses are appended to
     * whatever the list already holds.
     */
    protected StringList m_lstReceiver = null;

    public TransferedDataCommand() {
    }

    /**
     * Copies the request context of another command, so this command can run inside that command's
     * request.
     */
    public TransferedDataCommand(ParentCommand old) {
        super(old);
    }

    /**
     * 传输数据
     * 
     */
    public String _transferData() throws ECException {
        // Passing a null request makes the overload below parse the upload itself into a fresh
        // attachment directory.
        return _transferData( (MultipartRequest) null);
    }

    /**
     * 传输数据
     * 
     */
    public String _transferData(MultipartRequest mpRequest) throws ECException {
        // No directory id is given here, so _transferData takes a new one from AttachmentHelper.
        return _transferData(mpRequest, null);
    }

    /**
     * 传输数据
     *
     * @param uploadedAttachmentId mpRequest 的文件已上传到的附件目录号，为 null 时取新号
     */
    private String _transferData(MultipartRequest mpRequest, String uploadedAttachmentId) throws ECException {
        // Flow: prepare today's upload directory, parse the multipart form unless one was passed
        // in, resolve the sender, check the title and data type, insert the record, then its
        // receivers, reused and new attachments and property files, and last send the e-mail. The
        // new tdId is returned on success; "-1" is returned with msg and url set on a handled
        // failure; any exception becomes an ECException.
        try {
            String fromUserId, createdBy, timeStamp;
            String errorPageUrl;
            String errorMsg;

            // The day folder serves two purposes: it is the upload directory under
            // system.upload.attach.dir, and it is the first part of each stored attachLink, which
            // is todayDir/attachmentId/filename.
            String todayDir = Utility.formatDate(Utility.getTimeStamp(), "yyyy-MM-dd");
            //默认上传附件最大 100M
            int maxUploadSize = Configuration.get("system.upload.max.size", 100000000);
            File dir = new File(Configuration.get("system.upload.attach.dir"), todayDir);
            AttachmentHelper attachmentHelper = new AttachmentHelper();
            // The id names the per-upload subdirectory. transferDataValidate passes the id it has
            // already uploaded into, so the attachment records point at the files that really
            // exist.
            String attachmentId = uploadedAttachmentId != null ? uploadedAttachmentId : attachmentHelper.getId();

            String attachmentDirName = null;
            Attach fileAttach = null;
            AttachHelper attachHelper = null;

            String attachDir;

            File subDir = new File(dir, attachmentId);
            // The directory must exist before parsing, because the multipart parser writes the
            // uploaded files straight into it. It is removed again further down when no file ends
            // up attached.
            subDir.mkdirs();
            //上传文件
            if (mpRequest == null) {
                try {
                    // Files are stored under subDir within the size limit, and the form fields are
                    // decoded as UTF-8.
                    mpRequest = getMultipartRequest(getRequest(), subDir.getPath(), maxUploadSize, "UTF-8");
                } catch (Exception e) {
                    errorPageUrl = "JavaScript:history.go(-1);";
                    errorMsg = "文件上传失败："
                            + e.getMessage();
                    logger.fatal(errorMsg + (getUser() == null ?
                                             (" 用户：" + attachmentDirName) : (" IP:" + getUser().getIpAddress())), e);
                    // The server-side upload path goes inside an HTML comment, so it appears in
                    // the page source but is not shown to the user.
                    getRequest().setAttribute("msg", errorMsg
                                              + "，可能是由于网络的影响，您可以尝试减少附件的数量或大小。"
                                              + "<!--"
                                              + subDir.getPath()
                                              + "-->");
                    getRequest().setAttribute("url", errorPageUrl);
                    // "-1" is the failure result that transferData checks before it touches any
                    // Txb records.
                    return "-1";
                }
            }
            // getMultipartRequest does not throw: a failed upload comes back as null, with msg/url set
            if (mpRequest == null) {
                // Reached when no form could be read; noUpload keeps any message the parser
                // already set.
                return noUpload();
            }

            // The fromExternal field decides how a request without a session user is treated.
            String fromExternal = mpRequest.getParameter("fromExternal");
            // Without a session user there are three cases: no fromExternal redirects to the
            // session-timeout page, a non-blank fromExternal continues as the sender "-999", and a
            // blank one fails and asks for an e-mail address.
            if (getUser() == null) {
                if (fromExternal == null) {
                    setIsRedirect(true);
                    getResponse().sendRedirect(
                            Configuration.get("system.http.session.timeout.redirect.page"));
                    return "-1";
                } else if (fromExternal.trim().length() > 0) {
                    // "-999" marks an external sender. export, reply and replyAll test for this id
                    // and then read the sender's name and address from byC1 and byC2 instead of
                    // looking up a User.
                    fromUserId = "-999";
                    createdBy = "-999";
                } else {
                    getRequest().setAttribute("msg", "必须指定您的邮件地址。");
                    getRequest().setAttribute("url", "JavaScript:history.go(-1);");
                    return "-1";
                }
            } else {
                // fromUser is taken from getUserId and createdBy from getCurrentUserId. These two
                // getters are separate, and later ownership checks compare against createdBy.
                fromUserId = ( (User) getUser()).getUserId();
                createdBy = getUser().getCurrentUserId();
            }

            // A missing or blank title skips everything below and falls to the 必须指定标题 error, so
            // nothing is stored.
            String title = mpRequest.getParameter("title");
            if (title != null && title.trim().length() > 0) {
                timeStamp = Utility.getTimeStamp();

                // getInfo copies every posted field, prop_ fields included. The posted fromUser,
                // createdBy, createdDate and delFlag are overwritten just below with server
                // values.
                TransferedData info = getInfo(mpRequest);
                // The data type is checked before any row is written, so this error leaves the
                // database untouched.
                if (info.getDataType() == null || info.getDataType().length() <= 0) {
                    logger.fatal("数据传输时没有指定数据类型！" + mpRequest.getParameter("dataType"));
                    getRequest()
                            .setAttribute("msg",
                                          "数据传输时没有指定数据类型！"
                                          + mpRequest.getParameter("dataType")
                                          + "<br>请与系统管理员联系解决此问题。");
                    getRequest().setAttribute("url", "JavaScript:history.go(-1);");
                    return "-1";
                }

                // The values set here come from the session and the clock rather than the form;
                // delFlag "0" marks a live record.
                info.setFromUser(fromUserId);
                info.setCreatedBy(createdBy);
                info.setCreatedDate(timeStamp);
                info.setDelFlag("0");

                TransferedDataHelper helper = new TransferedDataHelper();
                // The id returned by add becomes the tdId of each receiver row and the refId of
                // each attachment.
                String tdId = helper.add(info);

                // Each toUser value gets its own receiver row with readFlag and delFlag "0". A
                // duplicated value gives two rows and two list entries.
                String[] strValues = mpRequest.getParameterValues("toUser");
                TransferToUser tu;
                if (strValues != null) {
                    if (m_lstReceiver == null) {
                        m_lstReceiver = new StringList();
                    } else {
                        m_lstReceiver.clear();
                    }

                    for (int i = 0; i < strValues.length; i++) {
                        tu = new TransferToUser();
                        tu.setTdId(tdId);
                        tu.setToUser(strValues[i]);
                        tu.setReadFlag("0");
                        tu.setDelFlag("0");
                        new TransferToUserHelper().add(tu);

                        m_lstReceiver.add(strValues[i]);
                    }
                }

                List vecFile = new ArrayList();
                // attachId values point at existing attachments, as offered by forward(). An
                // attachment is skipped when it is missing, when its refType is not "1", or when
                // the user is neither sender nor receiver of the record it belongs to.
                String[] attachIds = mpRequest.getParameterValues("attachId");
                if (attachIds != null) {
                    for (int i = 0; i < attachIds.length; i++) {
                        attachHelper = new AttachHelper();
                        fileAttach = attachHelper.get(attachIds[i]);

                        if (fileAttach == null ||
                            !"1".equals(fileAttach.getRefType()) ||
                            !(DtePermission.senderHasPermissionToData(getUser(), fileAttach.getRefId()) ||
                              DtePermission.receiverHasPermissionToData(getUser(), fileAttach.getRefId()))) {
                            continue;
                        }

                        // The accepted attachment keeps its attachLink and is added again with
                        // refId set to the new record, so both records point at one file on disk.
                        fileAttach.setRefType("1");
                        fileAttach.setRefId(tdId);
                        new AttachHelper().add(fileAttach);

                        // The configured directory and attachLink are joined with no separator in
                        // between. The resulting File goes into vecFile, which becomes the mail's
                        // attachment list.
                        vecFile.add(new File(Configuration.get("system.upload.attach.dir") +
                                             fileAttach.getAttachLink()));

                    }
                }

                //写入附件信息
                // 新上传的
                String filename;
                // New uploads are read as fileName1, fileName2 and so on, and the loop stops at
                // the first number that is missing or empty. For example, with fileName1 and
                // fileName3 posted, only fileName1 is recorded.
                for (int i = 1; (filename = mpRequest.getFilesystemName("fileName" + i)) != null &&
                     filename.length() > 0; i++) {
                    vecFile.add(new File(subDir, filename));
                    fileAttach = new Attach();
                    fileAttach.setRefType("1");
                    fileAttach.setRefId(tdId);
                    // A relative link like this is resolved later by the download methods: "/" is
                    // swapped for the platform separator and the result is appended to
                    // system.upload.attach.dir.
                    fileAttach.setAttachLink(todayDir + "/" + attachmentId + "/" + filename);
                    fileAttach.setCreateDay(todayDir);
                    fileAttach.setAttachmentId(attachmentId);
                    fileAttach.setFileName(filename);
                    new AttachHelper().add(fileAttach);
                }

                // 复制为特定属性创建的文件
                Enumeration enumer = mpRequest.getFileNames();
                // Any file field whose name starts with propfile_ becomes a property of the record
                // instead of an attachment.
                while (enumer.hasMoreElements()) {
                    String fieldName = String.valueOf(enumer.nextElement());
                    if (fieldName != null && fieldName.startsWith("propfile_")) {
                        String destFileName = mpRequest.getFilesystemName(fieldName);
                        // A name longer than 9 characters leaves a non-empty property key after
                        // the propfile_ prefix. Names containing ".." are refused, so the key
                        // cannot climb out of the target folder.
                        if (fieldName.startsWith("propfile_") && fieldName.length() > 9 &&
                            fieldName.indexOf("..") < 0 &&
                            destFileName != null && destFileName.length() > 0) {
                            String strSubDir = File.separatorChar + tdId + File.separatorChar +
                                               fieldName.substring(9) + File.separatorChar;
                            attachDir = Configuration.get("system.upload.attach.dir");

                            File attachDirFolder = new File(attachDir, strSubDir);
                            if (!attachDirFolder.exists()) {
                                attachDirFolder.mkdirs();
                            }

                            File zipFile = new File(attachDirFolder, destFileName);
                            // The file is copied, not moved. The copy outlives the later deletion
                            // of subDir, which happens when no attachment was collected.
                            Utility.copyFile(new File(subDir, destFileName), zipFile);

                            // Each property file reloads the record and updates it again, so N
                            // such fields cause N get and update pairs. info then refers to the
                            // reloaded record, which the mail and redirect steps below read.
                            info = new TransferedDataHelper().get(tdId);
                            info.setProp(fieldName.substring(9),
                                         strSubDir + destFileName);
                            new TransferedDataHelper().update(info);
                        }
                    }
                }

                // subDir is kept if any file was collected, whether a new upload or a reused
                // attachment, because reused links may point elsewhere while new uploads still
                // live here.
                if (vecFile.size() < 1) {
                    Utility.deleteDir(subDir);
                }

                // Only sessions, never fromExternal submissions, send an outside e-mail. External
                // submissions instead expose their first toUser, or null, as sendTo.
                if (fromExternal == null) {
                    String mailToAddress = info.getToEmailAddr();
                    if (mailToAddress != null && mailToAddress.length() > 0) {
                        String mailContent = info.getContent();
                        String[] mailToAddresses = null;

                        if (m_lstReceiver == null) {
                            m_lstReceiver = new StringList();
                        }

                        // Only the first separator found is used, tested in the order comma,
                        // semicolon, space. For example, "a;b c" splits on ";" into "a" and "b c".
                        // The split only feeds m_lstReceiver, and the full string is still what
                        // goes to sendEmail.
                        if (mailToAddress.indexOf(',') >= 0) {
                            mailToAddresses = mailToAddress.split(",");
                        } else if (mailToAddress.indexOf(';') >= 0) {
                            mailToAddresses = mailToAddress.split(";");
                        } else if (mailToAddress.indexOf(' ') >= 0) {
                            mailToAddresses = mailToAddress.split(" ");
                        } else {
                            m_lstReceiver.add(mailToAddress);
                        }

                        // mailToAddresses stays null in the single-address branch, so the null
                        // test ends this loop at once.
                        for (int i = 0; mailToAddresses != null && i < mailToAddresses.length; i++) {
                            m_lstReceiver.add(mailToAddresses[i]);
                        }

                        // This point is reached only with a session user, because the user-less
                        // case without fromExternal has already returned, so the empty default is
                        // replaced below.
                        String mailSender = "";
                        if (getUser() != null) {
                            // The user's byC1 is used as the From address. When it is empty, the
                            // configured administrator address is used instead and a do-not-reply
                            // line is appended to the body.
                            mailSender = ( (User) getUser()).getByC1();
                            if (mailSender == null || mailSender.length() == 0) {
                                //本系统不提供该用户的Email信息，不可直接通过本系统回复。
                                //用户无法使用可收/发邮件的签名，只有使用我们提供的服务器
                                mailSender = Configuration.get(
                                        "system.email.administrator");
                                mailContent = info.getContent() + "\r\n请勿直接回复本邮件!";

                                //判断该用户是否需要提供通过本系统发送收到的邮件
                                NbtEmailUserHelper accessHelper = new NbtEmailUserHelper();
                                // Users listed by NbtEmailUserHelper get an extra line naming a
                                // web mailbox that combines a fixed address with their login name.
                                if (accessHelper.exists( ( (User) getUser()).getUserId())) {
                                    mailContent += "\r\n请访问http://mail.example/" +
                                            ( (User) getUser()).getLoginName() + "回复本邮件。";

                                }
                            }
                        }
                        // Arguments in order: the title, the possibly extended body, the sender
                        // address, the fixed text 内部通邮件, the raw address string, and the collected
                        // files.
                        EmailManager.sendEmail(info
                                               .getTitle(),
                                               mailContent, mailSender,
                                               "内部通邮件", mailToAddress, vecFile);
                    }
                } else {
                    // External senders get no e-mail, and the view receives the first receiver id,
                    // or null when none was posted.
                    getRequest().setAttribute("sendTo", strValues != null ? strValues[0] : null);
                }

                String msg = "发送成功！";
                String uri = mpRequest.getParameter("uri");
                // The follow-up URL is built from the posted uri plus the record's own logicType
                // and dataType.
                String url = "/" + getAppMapName() + "/command/" + uri +
                             "?logicType=" + info.getLogicType() +
                             "&dataType=" + info.getDataType();

                getRequest().setAttribute("msg", msg);
                getRequest().setAttribute("url", url);
                // Success returns the new tdId, which transferData tells apart from "-1".
                return tdId;
            } else {
                // This branch is reached only when the title is missing; its message and URL are
                // set after the if.
                errorPageUrl = "JavaScript:history.go(-1);";
                errorMsg = "必须指定标题。";
            }

            getRequest().setAttribute("msg", errorMsg);
            getRequest().setAttribute("url", errorPageUrl);
            return "-1";
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 标记数据为已归档
     * 
     */
    public String archive() throws ECException {
        // The items come from itemId parameters, or, when archiveAll is set, from the full list
        // chosen by mailType. Each item is then archived or restored according to mailType.
        try {
            long[] itemIds = ParamUtils.getLongParameters(getRequest(),
                    "itemId", -1);
            boolean archiveAll = ParamUtils.getBooleanParameter(getRequest(),
                    "archiveAll", false);
            int mailType = ParamUtils.getIntParameter(getRequest(), "mailType",
                    MAIL_TYPE_INBOX);

            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String uri;
            String url;
            String msg = null;

            TransferedDataHelper tdHelper;
            ParentHelper helper = null;
            TransferToUserHelper tuHelper;
            ParentHelper receiverHelper;
            List receivers;
            List list = null;

            int dataNumber = 0;
            int archivedNumber = 0;
            User user = null;
            String userId = null;
            boolean withNoPermission = false;

            int i = 0;

            // For data types sent to departments, the user's department id stands in for the user
            // id in every ownership and receiver match below. With no session user, userId stays
            // null and archiveAll does nothing.
            if (getUser() != null) {
                userId = ( (User) getUser()).getUserId();
                if ( (new DataTypeHelper()).get(dataType).isToDept()) {
                    userId = ( (User) getUser()).getDeptId();
                }
            }

            // The count is fetched first and then used as the page size, so the whole list comes
            // back as one page. For example, 37 rows give Paging("1", 37, 37).
            if (archiveAll && userId != null) {
                tdHelper = new TransferedDataHelper();
                switch (mailType) {
                case MAIL_TYPE_SENT:
                    dataNumber = tdHelper.getTransferedDataListNumber(userId,
                            logicType, dataType);
                    break;
                case MAIL_TYPE_ARCHIVE:
                    dataNumber = tdHelper.getDataNumberArchive(userId,
                            logicType, dataType);
                    break;
                default:
                    dataNumber = tdHelper.getDataNumberNeedManagement(userId,
                            logicType, dataType);
                }

                if (dataNumber > 0) {
                    Paging paging = new Paging("1", dataNumber, dataNumber);
                    switch (mailType) {
                    case MAIL_TYPE_SENT:
                        list = tdHelper.getTransferedDataList(userId,
                                logicType, dataType, paging);
                        break;
                    case MAIL_TYPE_ARCHIVE:
                        list = tdHelper.getDataArchive(userId,
                                logicType, dataType, paging);
                        break;
                    default:
                        list = tdHelper.getDataNeedManagement(userId,
                                logicType, dataType, paging);
                    }

                    // The posted ids are replaced by the ids of the loaded list. An id that does
                    // not parse as a long is left as 0 at its position.
                    itemIds = new long[list.size()];
                    for (i = 0; i < itemIds.length; i++) {
                        try {
                            itemIds[i] = Long.parseLong( ( (TransferedData) list
                                    .get(i)).getTdId());
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            // Nothing is processed without a session user, and with no items archivedNumber stays
            // 0.
            if (itemIds != null && itemIds.length > 0 && getUser() != null) {
                user = (User) getUser();
                helper = new TransferedDataHelper();
                if (userId == null) {
                    userId = user.getUserId();
                }

                for (i = 0; i < itemIds.length; i++) {
                    String tdId = String.valueOf(itemIds[i]);
                    TransferedData data;
                    // When the full list was loaded, entry i matches itemIds[i] and is reused.
                    // Otherwise each record is read again by its id.
                    if (list == null) {
                       data  = new TransferedDataHelper().get(tdId);
                    } else {
                       data = (TransferedData) list.get(i);
                    }

                    switch (mailType) {
                    // Inbox: the user must pass the receiver test. The first receiver row matching
                    // userId gets its byD1 set to the current timestamp, which
                    // showTransferedDataDetails reports as archiveTime.
                    case MAIL_TYPE_INBOX:
                        if (DtePermission.receiverHasPermissionToData(getUser(),
                                String.valueOf(itemIds[i]))) {
                            tuHelper = new TransferToUserHelper();
                            receiverHelper = tuHelper;

                            // Only the first matching receiver row is changed, because of the
                            // break.
                            receivers = tuHelper.getReceivers(tdId);
                            for (int j = 0; j < receivers.size(); j++) {
                                TransferToUser tu = (TransferToUser) receivers.get(j);
                                if (userId.equals(tu.getToUser())) {
                                    tu.setByD1(Utility.getTimeStamp());
                                    receiverHelper.update(tu);
                                    archivedNumber++;
                                    break;
                                }
                            }
                        } else {
                            msg = "您没有处理该数据的权限，请联系系统管理员！";
                            withNoPermission = true;
                        }
                        break;
                    // Sent: only the creator may archive, and the timestamp goes on the record's
                    // own byD1.
                    case MAIL_TYPE_SENT:
                        if (userId.equals(data.getCreatedBy())) {
                            data.setByD1(Utility.getTimeStamp());
                            helper.update(data);
                            archivedNumber++;
                        } else {
                            msg = "您没有处理该数据的权限，请联系系统管理员！";
                            withNoPermission = true;
                        }
                        break;
                    // Archive view, that is, restore: a creator with a non-empty byD1 has it
                    // cleared on the record. Otherwise the first receiver row for userId is
                    // cleared, whatever its byD1 holds.
                    case MAIL_TYPE_ARCHIVE:
                        if (userId.equals(data.getCreatedBy()) &&
                            data.getByD1() != null && data.getByD1().length() > 0) {
                            data.setByD1(null);
                            helper.update(data);
                            archivedNumber++;
                            break;
                        }

                        // The creator branch has already left the switch with break, so this part
                        // runs only for non-creators or creators whose record byD1 is empty.
                        tuHelper = new TransferToUserHelper();
                        receiverHelper = tuHelper;

                        receivers = tuHelper.getReceivers(tdId);
                        int j;
                        for (j = 0; j < receivers.size(); j++) {
                            TransferToUser tu = (TransferToUser) receivers.get(j);
                            if (userId.equals(tu.getToUser())) {
                                tu.setByD1(null);
                                receiverHelper.update(tu);
                                archivedNumber++;
                                break;
                            }
                        }

                        // The loop ran to the end without a match, so the user has no receiver row
                        // on this record.
                        if (j >= receivers.size()) {
                            msg = "您没有处理该数据的权限，请联系系统管理员！";
                            withNoPermission = true;
                        }
                    }
                }
            }

            // One failed item replaces the count message and makes the method return "error".
            // Items handled before and after that item keep their changes.
            if (!withNoPermission) {
                msg = "完成" + archivedNumber + "条数据归档处理！";
            }

            uri = getRequest().getParameter("uri");
            url = "/" + getAppMapName() + "/command/" + uri + "?logicType=" +
                    logicType + "&dataType=" + dataType;

            getRequest().setAttribute("msg", msg);
            getRequest().setAttribute("url", url);
            if (withNoPermission) {
                return "error";
            }
            return null;
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    public void dataTransferPage() throws ECException {
        try {
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");

            // toDept compares getToDept with the string "1", while other methods call isToDept on
            // the same DataType.
            boolean toDept = "1".equals( (new DataTypeHelper()).get(dataType).
                                        getToDept());

            String url = "";
            // logicType 1 to 4 picks one of four page commands, each in a department or user
            // variant. A null or non-numeric value throws and becomes an ECException.
            switch (Integer.parseInt(logicType)) {
            case 1:
                url = "/" + getAppMapName() + "/command/" +
                        (toDept ?
                         "ecDTEDataTransferPageBottomToTopDept" :
                         "ecDTEDataTransferPageBottomToTopUser");
                break;
            case 2:
                url = "/" + getAppMapName() + "/command/" +
                        (toDept ?
                         "ecDTEDataTransferPageTopToBottomDept" :
                         "ecDTEDataTransferPageTopToBottomUser");
                break;
            case 3:
                url = "/" + getAppMapName() + "/command/" +
                        (toDept ?
                         "ecDTEDataTransferPageMixedDept" :
                         "ecDTEDataTransferPageMixedUser");
                break;
            case 4:
                url = "/" + getAppMapName() + "/command/" +
                        (toDept ?
                         "ecDTEDataTransferPageSelectorDept" :
                         "ecDTEDataTransferPageSelectorUser");
                break;
            // Any other number leaves url empty, so the redirect goes to the bare ?dataType=
            // query.
            default:
                break;
            }
            // dataType is appended as sent, with no encoding.
            url += ("?dataType=" + dataType);

            setIsRedirect(true);
            getResponse().sendRedirect(url);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 数据管理员彻底删除一条信息
     * 
     */
    public void delete() throws ECException {
        try {
            // Only one itemId is read here, unlike the multi-valued parameters in deleteFrom and
            // deleteTo.
            String itemId = getRequest().getParameter("itemId");

            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String uri = getRequest().getParameter("uri");

            String msg = "该条目被彻底清除！";
            String url = "/" + getAppMapName() + "/command/" + uri +
                         "?logicType=" + logicType + "&dataType=" + dataType;

            // With no itemId, nothing is deleted and the success message is still shown.
            if (itemId != null && itemId.length() > 0) {
                if (!DtePermission.senderHasPermissionToData(getUser(), itemId)) {
                    msg = "您没有删除该数据的权限，请联系系统管理员！";
                    url = "";
                } else {
                    // Runs only after the sender test passes. On refusal, url is emptied and the
                    // record is left alone.
                    new TransferedDataHelper().deleteAll(itemId);
                }
            }

            getRequest().setAttribute("msg", msg);
            getRequest().setAttribute("url", url);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 发件人删除信息
     * 
     */
    public void deleteFrom() throws ECException {
        try {
            String[] itemIds = getRequest().getParameterValues("itemId");
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String uri = getRequest().getParameter("uri");

            String msg = "成功删除！";
            String url = "/" + getAppMapName() + "/command/" + uri +
                         "?logicType=" + logicType + "&dataType=" + dataType;

            if (itemIds != null && itemIds.length > 0) {
                // The loop stops at the first id the user may not delete. Ids before it have
                // already been deleted, and ids after it are left.
                for (int i = 0; i < itemIds.length; i++) {
                    if (!DtePermission.senderHasPermissionToData(getUser(),
                            itemIds[i])) {
                        msg = "您没有删除该数据的权限，请联系系统管理员！";
                        url = "";
                        break;
                    } else {
                        // Both helper calls run for each id, deleteFrom first and then delete.
                        new TransferedDataHelper().deleteFrom(itemIds[i]);
                        new TransferedDataHelper().delete(itemIds[i]);
                    }
                }
            }
            getRequest().setAttribute("msg", msg);
            getRequest().setAttribute("url", url);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 收件人删除信息
     * 
     */
    public void deleteTo() throws ECException {
        try {
            String[] itemIds = getRequest().getParameterValues("itemId");
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            // The cast assumes a session user; without one the call fails and becomes an
            // ECException.
            String userId = ( (User) getUser()).getUserId();

            // Department data types delete the department's receiver row instead of the user's.
            if ( (new DataTypeHelper()).get(dataType).isToDept()) {
                userId = ( (User) getUser()).getDeptId();
            }

            String uri = getRequest().getParameter("uri");

            String msg = "成功删除！";
            String url = "/" + getAppMapName() + "/command/" + uri +
                         "?logicType=" + logicType + "&dataType=" + dataType;

            if (itemIds != null && itemIds.length > 0) {
                for (int i = 0; i < itemIds.length; i++) {
                    if (!DtePermission.receiverHasPermissionToData(getUser(),
                            itemIds[i])) {
                        msg = "您没有删除该数据的权限，请联系系统管理员！";
                        url = "";
                        break;
                    } else {
                        // Removes this receiver's entry and then calls delete on the record id, in
                        // that order.
                        new TransferToUserHelper().deleteTo(userId, itemIds[i]);
                        new TransferedDataHelper().delete(itemIds[i]);
                    }
                }
            }
            getRequest().setAttribute("msg", msg);
            getRequest().setAttribute("url", url);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 下载数据传输单据附件组件
     * 
     */
    public void downloadDataFile() throws ECException {
        try {
            // The attachment is loaded before anything else and dereferenced at once, so the
            // attachId parameter has to name an existing attachment.
            String attachId = getRequest().getParameter("attachId");
            Attach attach = new AttachHelper().get(attachId);
            String tdId;
            boolean hasPermission = false;

            // Access requires refType "1", meaning the attachment belongs to a transferred record,
            // and the user must be that record's sender or one of its receivers.
            if ("1".equals(attach.getRefType())) {
                tdId = attach.getRefId();
                if (DtePermission.senderHasPermissionToData(getUser(), tdId) ||
                    DtePermission.receiverHasPermissionToData(getUser(), tdId)) {
                    hasPermission = true;
                }
            }

            String redirectURL = "/" + getAppMapName() +
                                 "/command/ecDownloadFile?attachId=" + attachId;
            // The message is put in the session rather than the request because the browser is
            // redirected to the ecMsg page, which is a new request.
            if (!hasPermission || getUser() == null) {
                getSession().setAttribute("msg",
                                          "您没有下载该附件的权限，请联系系统管理员！");

                redirectURL = getRequestURIPath() + "ecMsg";
                setIsRedirect(true);
                getResponse().sendRedirect(redirectURL);
                return;
            } else if (!"0".equals(getUser().getCurrentUserId())) {
                DteDownloadHistory downloadHistory = new DteDownloadHistory();
                downloadHistory.setTdId(attach.getRefId());
                downloadHistory.setAttachId(attachId);
                downloadHistory.setOwner( ( (User) getUser()).getUserId());
                downloadHistory.setDlTime(Utility.getTimeStamp());
                downloadHistory.setIp(getRequest().getRemoteAddr());
                new DteDownloadHistoryHelper().add(downloadHistory);
            }

            // The link is read from the attachment record whenever attachId is present; the link
            // parameter is used only when attachId is empty.
            String linkURL = getRequest().getParameter("link");
            String link = "";
            if (attachId != null && attachId.length() > 0) {
                link = new AttachHelper().get(attachId).getAttachLink();
            } else if (linkURL != null && linkURL.length() > 0) {
                link = linkURL;
            }

            if (link.length() == 0) {
                return;
            }

            String strAttachDir = Configuration.get("system.upload.attach.dir");

            String path = "";
            // The stored link is appended to the configured directory as is, with only "/" turned
            // into the platform separator.
            path = strAttachDir +
                   Utility.replaceString(link, "/", File.separator);

            File f = new File(path);
            String name = f.getName();
            // The file name is passed through Utility.convertCharset from GB2312 to ISO-8859-1
            // before it goes into the header.
            name = Utility.convertCharset(name, "GB2312", "ISO-8859-1");

            ( (ServletResponse) getResponse()).setContentType(
                    "application/x-msdownload");
            // The Content-Disposition value carries only filename=..., with no disposition type in
            // front.
            getResponse().setHeader("Content-Disposition", "filename=" + name);

            // ServletUtils.returnFile streams the file to the response, and a missing file
            // surfaces as the FileNotFoundException handled below.
            ServletUtils.returnFile(path,
                                    ( (ServletResponse) getResponse()).
                                    getOutputStream());
        } catch (FileNotFoundException e) {
            // A missing file gives a session message and a redirect to ecMsg. A failure during
            // that redirect is ignored.
            logger.error("无法下载附件：" + e);
            getSession().setAttribute("msg",
                                      "指定附件已不存在，请联系发件人重新发送！");
            setIsRedirect(true);

            try {
                getResponse().sendRedirect(getRequestURIPath() + "ecMsg");
            } catch (Exception e2) {
            }
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * <p>
     * 以.eml或.zip格式导出
     * <p>
     *
     * @return 如果没有成功导出数据, 返回 "error"
     */
    public String export() throws ECException {
        try {
            // withAttach defaults to true, so files are embedded unless the request asks
            // otherwise.
            long[] itemIds = ParamUtils.getLongParameters(getRequest(),
                    "itemId", -1);
            boolean withAttachment = ParamUtils.getBooleanParameter(
                    getRequest(),
                    "withAttach", true);
            boolean exportAll = ParamUtils.getBooleanParameter(getRequest(),
                    "exportAll", false);
            // fileNameType defaults to naming files by title.
            int fileType = ParamUtils.getIntParameter(getRequest(), "fileNameType",
                    FILE_NAME_TYPE_BY_TITLE);
            // mailType only matters for exportAll, where it picks the list, as in archive().
            int mailType = ParamUtils.getIntParameter(getRequest(), "mailType",
                    MAIL_TYPE_INBOX);

            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String uri;
            String url;
            String msg = null;
            TransferedData dte;
            String tdId;
            Attach attach;

            TransferedDataHelper tdHelper;
            List list = null;
            UserHelper userHelper;

            String userId = null;
            String filePath = null;
            String fileName = null;
            int dataNumber = 0;
            int exportedNumber = 0;

            BodyPart mdpText;
            StringBuffer receiverNames;

            int i = 0;

            StringList lstFile = null;
            // As in archive(), department data types match on the department id instead of the
            // user id.
            if (getUser() != null) {
                userId = ( (User) getUser()).getUserId();
                if ( (new DataTypeHelper()).get(dataType).isToDept()) {
                    userId = ( (User) getUser()).getDeptId();
                }
            }

            // The same count-then-one-page loading as archive(): all matching records come back in
            // a single page.
            if (exportAll && userId != null) {
                tdHelper = new TransferedDataHelper();
                switch (mailType) {
                case MAIL_TYPE_SENT:
                    dataNumber = tdHelper.getTransferedDataListNumber(userId,
                            logicType, dataType);
                    break;
                case MAIL_TYPE_ARCHIVE:
                    dataNumber = tdHelper.getDataNumberArchive(userId,
                            logicType, dataType);
                    break;
                default:
                    dataNumber = tdHelper.getDataNumberNeedManagement(userId,
                            logicType, dataType);
                }

                if (dataNumber > 0) {
                    Paging paging = new Paging("1", dataNumber, dataNumber);
                    switch (mailType) {
                    case MAIL_TYPE_SENT:
                        list = tdHelper.getTransferedDataList(userId,
                                logicType, dataType, paging);
                        break;
                    case MAIL_TYPE_ARCHIVE:
                        list = tdHelper.getDataArchive(userId,
                                logicType, dataType, paging);
                        break;
                    default:
                        list = tdHelper.getDataNeedManagement(userId,
                                logicType, dataType, paging);
                    }

                    itemIds = new long[list.size()];
                    for (i = 0; i < itemIds.length; i++) {
                        try {
                            itemIds[i] = Long.parseLong( ( (TransferedData) list
                                    .get(i)).getTdId());
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            // One .eml file is built per permitted record. Records the user may not export only
            // set msg and are skipped, and the loop goes on.
            if (itemIds != null && itemIds.length > 0 && getUser() != null) {
                if (userId == null) {
                    userId = ( (User) getUser()).getUserId();
                }

                // The StringList collects the paths of the written .eml files, in export order.
                lstFile = new StringList(itemIds.length);

                // The working folder is system.runtime.data.dir, or the JVM temp directory when
                // that is unset, followed by the user's name. The whole folder is deleted at the
                // end.
                filePath = Configuration.get("system.runtime.data.dir",
                        System.getProperty("java.io.tmpdir")) +
                        File.separatorChar +
                        ( (User) getUser()).getUserName() +
                        File.separatorChar;
                for (i = 0; i < itemIds.length; i++) {
                    tdId = String.valueOf(itemIds[i]);

                    // As in archive(), list entry i is reused when the full list was loaded;
                    // otherwise the record is read by id.
                    if (list == null) {
                      dte = new TransferedDataHelper().get(tdId);
                    } else {
                      dte = (TransferedData) list.get(i);
                    }

                    // Export is allowed when the user, or department, created the record or passes
                    // the receiver test.
                    if (!userId.equals(dte.getCreatedBy()) &&
                        !DtePermission.receiverHasPermissionToData(getUser(),
                            String.valueOf(itemIds[i]))) {
                        msg = "您没有导出该数据的权限，请联系系统管理员！";
                        url = "";
                    } else {
                        String name = null;
                        // The attachments of the record are looked up by refType "1" and the
                        // record id.
                        List vAttach = new AttachHelper().get(String.valueOf(1), tdId);

                        List receivers = (new TransferToUserHelper()).getReceivers(tdId);

                        // A MimeMessage without a mail session is only built and written to a file
                        // here; it is never sent.
                        MimeMessage mm = new MimeMessage((javax.mail.Session) null);
                        mm.setSubject(dte.getTitle());
                        mdpText = new MimeBodyPart();

                        // setText is followed by setContent, and the later call's text/plain
                        // GB2312 body is what the part keeps.
                        mdpText.setText(dte.getContent());
                        mdpText.setContent(dte.getContent(),
                                           "text/plain;charset=GB2312");

                        Multipart mmp = new MimeMultipart();
                        mmp.addBodyPart(mdpText);

                        // Attachments are embedded only if withAttach is on. Each non-empty link
                        // is resolved under the upload directory, this time with a separator
                        // added.
                        if (vAttach != null && withAttachment) {
                            for (int ii = 0; ii < vAttach.size(); ii++) {
                                attach = (Attach) vAttach.get(ii);
                                String attachLink = attach.getAttachLink();
                                if (attachLink != null &&
                                    attachLink.length() != 0) {
                                    String path = Utility.replaceString(attachLink,
                                            "/", File.separator);
                                    String sfile = Configuration.get(
                                            "system.upload.attach.dir") +
                                            File.separatorChar + path;
                                    File f = new File(sfile);
                                    BodyPart mdpattach = new MimeBodyPart();
                                    FileDataSource ds = new FileDataSource(f);
                                    mdpattach.setDataHandler(new DataHandler(ds));
                                    // The attachment name goes through the same GB2312 to
                                    // ISO-8859-1 conversion that the download methods use for
                                    // their header.
                                    mdpattach.setFileName(Utility.
                                            convertCharset(ds
                                            .getName(), "GB2312",
                                                          "ISO-8859-1"));
                                    mmp.addBodyPart(mdpattach);
                                }
                            }
                        }

                        mm.setContent(mmp);
                        // The Date header comes from the record's stored creation time, parsed by
                        // StringUtils.toDate.
                        java.util.Date d = StringUtils.toDate(dte.getCreatedDate());
                        mm.setSentDate(d);
                        // External records, fromUser "-999", take the From text from byC1, while
                        // others use the sender's user name. The value is MIME-encoded and folded;
                        // an encoding failure is logged and leaves From unset.
                        String from = "-999".equals(dte.getFromUser()) ?
                                      dte.getByC1() :
                                      (new UserHelper()).get(dte.getFromUser()).
                                      getUserName();
                        try {
                            if (from != null) {
                                mm.setHeader("From",
                                             MimeUtility.fold(9,
                                        MimeUtility.encodeText(from, null,
                                        null)));
                            }
                        } catch (UnsupportedEncodingException ex) {
                            logger.fatal("编码失败:" + from, ex);
                        }
                        // The To header lists receiver names separated by "; ", each MIME-encoded.
                        // The external addresses in toEmailAddr are added after them.
                        receiverNames = new StringBuffer();
                        for (int ii = 0; ii < receivers.size(); ii++) {
                            TransferToUser tu = (TransferToUser) receivers.get(ii);
                            userHelper = new UserHelper();
                            User receiver = userHelper.get(tu.getToUser());
                            if (ii > 0) {
                                receiverNames.append("; ");
                            }
                            if (receiver != null) {
                                name = receiver.getUserName();
                            }
                            // When no user name was found, the receiver row's downloadedBy value
                            // is used.
                            if (name == null) {
                                name = tu.getDownloadedBy();
                            }

                            try {
                                receiverNames.append(MimeUtility.fold(9,
                                        MimeUtility.encodeText(name,
                                        null, null)));
                            } catch (UnsupportedEncodingException ex) {
                                logger.fatal("编码失败:" + name, ex);
                            }
                        }
                        // from is reused to hold the trimmed toEmailAddr, which is appended only
                        // when it is not blank.
                        from = dte.getToEmailAddr();
                        if (from != null && (from = from.trim()).length() > 0) {
                            if (receiverNames.length() > 0) {
                                receiverNames.append("; ");
                            }

                            try {
                                receiverNames.append(MimeUtility.fold(9,
                                        MimeUtility.encodeText(from, null,
                                        null)));
                            } catch (UnsupportedEncodingException ex) {
                                logger.fatal("编码失败:" + from, ex);
                            }
                        }
                        mm.setHeader("To", receiverNames.toString());
                        mm.saveChanges();
                        String title;
                        // getValidFileName is applied to the full path, working folder plus title
                        // or created date, before ".eml" is appended.
                        switch (fileType) {
                        case FILE_NAME_TYPE_BY_TIME:
                          title = FileOperation.getValidFileName(filePath + dte.
                                getCreatedDate());
                          break;
                        case FILE_NAME_TYPE_BY_TITLE:
                        default:
                          if (dte.getTitle() != null &&
                                                dte.getTitle().length() > 0) {
                            title = FileOperation.getValidFileName(filePath + dte.
                                   getTitle());
                          } else {
                            title = FileOperation.getValidFileName(filePath + dte.
                                    getCreatedDate());
                          }
                        }
                        fileName = title + ".eml";
                        File phyFile = new File(fileName);
                        // Name clashes get a counter: title.eml, then title1.eml, title2.eml and
                        // so on until a free name is found.
                        for (int j = 1; phyFile.exists(); j++) {
                            phyFile = new File(title + String.valueOf(j) +
                                               ".eml");
                        }
                        // From here, title holds the chosen file path.
                        title = phyFile.getPath();

                        // Only files that were really written are counted and later zipped or
                        // downloaded.
                        if (writeMailFile(title, mm)) {
                            exportedNumber++;
                            lstFile.add(title);
                        }
                    }
                }
            }

            // If no file was written, the page shows either the permission message or 成功导出0条数据,
            // and the method returns "error".
            if (exportedNumber == 0) {
                if (msg == null) { // 无权限时显示无权限的提示
                    msg = "成功导出" + exportedNumber + "条数据！";
                }
                uri = getRequest().getParameter("uri");
                url = "/" + getAppMapName() + "/command/" + uri +
                      "?logicType=" + logicType + "&dataType=" + dataType;
                getRequest().setAttribute("msg", msg);
                getRequest().setAttribute("url", url);
                return "error";
            }

            String zipFile = null;
            // Several files are zipped and downloaded, and then the .eml files are deleted. A
            // single file is sent as a plain .eml.
            if (lstFile.size() != 1) {
                FileOperation fo;
                fo = new FileOperation();
                // The zip is named after the user name followed by the current timestamp and sits
                // in the same working folder.
                zipFile = FileOperation.getValidFileName(filePath + (
                        (User) getUser()).getUserName() +
                        Utility.getTimeStamp() + ".zip");
                boolean success = FileOperation.zipFiles(zipFile,
                        lstFile.toStringArray());

                if (!success) {
                    logger.fatal(
                            "压缩文件失败:" +
                            zipFile);
                }

                // 下载Zip文件
                downloadFile(getRequest(), getResponse(), zipFile, null, null,
                             null, true, false);

                // The individual .eml files are removed after the zip download.
                for (i = 0; i < lstFile.size(); i++) {
                    fo.delete(lstFile.getString(i));
                }
            } else {
                // With exactly one export, that .eml file is downloaded itself.
                zipFile = lstFile.getString(0);
                downloadFile(getRequest(), getResponse(), zipFile, null, null,
                             null, true, false);
            }

            // The per-user working folder is deleted last, whatever remains in it.
            new FileOperation().delete(filePath);

            return null;
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 数据转发
     * 
     */
    public void forward() throws ECException {
        try {
            String tdId = getRequest().getParameter("itemId");
            // noPermission has already redirected when it returns true, so the method just stops.
            if (noPermission(tdId)) {
                return;
            }

            TransferedDataHelper helper;
            helper = new TransferedDataHelper();

            TransferedData dte = helper.get(tdId);
            // The record is only changed in memory to prefill the compose form; it is not saved.
            dte.setTitle("转发：" + dte.getTitle());
            dte.setToEmailAddr("");
            // The body is prefixed with a quote header built from the created date and the
            // sender's user name.
            dte.setContent("====" + dte.getCreatedDate() +
                           ( (User) (new UserHelper()).get(dte.getFromUser())).
                           getUserName() + "在来信中写道：=====\r\n" +
                           dte.getContent());

            AttachHelper attachHelper = new AttachHelper();
            // The original attachments are offered to the form. When they are posted back as
            // attachId, _transferData links them to the new record.
            List vAttach = attachHelper.get("1", tdId);

            getRequest().setAttribute("item", dte);
            getRequest().setAttribute("attachs", vAttach);

        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 获得所有可使用的数据类型 将用户有权限访问的放到请求属性中, <br>
     * 属性名为"items", 类型为"List"
     * 
     */
    public void getAvailableDataTypes() throws ECException {
        try {
            DataTypeHelper dth = new DataTypeHelper();
            List allDataTypes = dth.getAll();
            List userDataTypes = new ArrayList();
            DataType dt = null;
            String appId = null;

            for (int i = 0; i < allDataTypes.size(); i++) {
                dt = (DataType) allDataTypes.get(i);
                appId = dt.getAppId();
                // A data type with no appId is open to everyone; otherwise the user must have
                // access to that application.
                if (appId == null || appId.length() == 0 ||
                    getUser().isAccessableToApp(appId)) {
                    userDataTypes.add(dt);
                }

            }

            getRequest().setAttribute("items", userDataTypes);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 打开在归档中的指定类型的数据
     * 
     */
    public void getDataArchiveOfType() throws ECException {
        try {
            int dataNumber;
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String reqPage = getRequest().getParameter("reqPage");

            String userId = null;
            // Unlike archive() and export(), these list methods always match on the user id, never
            // on the department id.
            if (getUser() != null) {
                userId = ( (User) getUser()).getUserId();
            }

            TransferedDataHelper transferedDataHelper;
            transferedDataHelper = new TransferedDataHelper();
            dataNumber = transferedDataHelper.getDataNumberArchive(userId,
                    logicType,
                    dataType);

            int iTemp = getItemsPerPage();
            // pageSize from the request overrides the default of getItemsPerPage.
            int pageSize = ParamUtils.getIntParameter(getRequest(), "pageSize",
                    iTemp);
            // The total count sizes the Paging, which is then passed to the query so only the
            // requested page is loaded.
            Paging paging = new com.ecommerce.util.Paging(reqPage,
                    dataNumber, pageSize);

            List list = transferedDataHelper.getDataArchive(userId, logicType,
                    dataType, paging);
            paging.setData(list);

            getRequest().setAttribute("paging", paging);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 打开需要处理的指定类型的数据
     * 
     */
    public void getDataNeedManagementOfType() throws ECException {
        try {
            int dataNumber;
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String reqPage = getRequest().getParameter("reqPage");

            String userId = null;
            if (getUser() != null) {
                userId = ( (User) getUser()).getUserId();
            }

            TransferedDataHelper transferedDataHelper;
            transferedDataHelper = new TransferedDataHelper();
            // The same count, Paging and page-query sequence as the archive list, applied to
            // records still needing action.
            dataNumber = transferedDataHelper.getDataNumberNeedManagement(
                    userId, logicType,
                    dataType);
            int iTemp = getItemsPerPage();
            int pageSize = ParamUtils.getIntParameter(getRequest(), "pageSize",
                    iTemp);
            Paging paging = new com.ecommerce.util.Paging(reqPage,
                    dataNumber, pageSize);
            List list = transferedDataHelper.getDataNeedManagement(userId,
                    logicType,
                    dataType, paging);

            paging.setData(list);
            getRequest().setAttribute("paging", paging);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 打开新数据
     * 
     */
    public void getDataNew() throws ECException {
        try {
            int dataNumber;

            String userId = null;
            if (getUser() != null) {
                userId = ( (User) getUser()).getUserId();
            }

            String reqPage = getRequest().getParameter("reqPage");
            TransferedDataHelper tdHelper = new TransferedDataHelper();
            // Counts new records by user id alone, with no logicType or dataType filter.
            dataNumber = tdHelper.getDataNumberNew(userId);

            int iTemp = getItemsPerPage();
            int pageSize = ParamUtils.getIntParameter(getRequest(), "pageSize",
                    iTemp);
            Paging paging = new com.ecommerce.util.Paging(reqPage,
                    dataNumber, pageSize);

            List list = tdHelper.getDataNew(userId, paging);
            paging.setData(list);
            getRequest().setAttribute("paging", paging);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 读取输入的信息
     *
     * @param mpRequest 包含上传信息
     */
    private TransferedData getInfo(MultipartRequest mpRequest) {
        // Every form field is copied as posted; _transferData then overwrites the
        // server-controlled ones.
        TransferedData info = new TransferedData();
        info.setTdId(mpRequest.getParameter("tdId"));
        info.setTitle(mpRequest.getParameter("title"));
        info.setContent(mpRequest.getParameter("content"));
        info.setDescription(mpRequest.getParameter("description"));
        info.setLogicType(mpRequest.getParameter("logicType"));
        info.setDataType(mpRequest.getParameter("dataType"));
        info.setFromUser(mpRequest.getParameter("fromUser"));
        info.setApproveStatus(mpRequest.getParameter("approveStatus"));
        info.setDownloadStatus(mpRequest.getParameter("downloadStatus"));
        info.setUrl(mpRequest.getParameter("url"));
        info.setCreatedBy(mpRequest.getParameter("createdBy"));
        info.setCreatedDate(mpRequest.getParameter("createdDate"));
        info.setApprovedBy(mpRequest.getParameter("approvedBy"));
        info.setApprovedDate(mpRequest.getParameter("approvedDate"));
        info.setDownloadedBy(mpRequest.getParameter("downloadedBy"));
        info.setDownloadedDate(mpRequest.getParameter("downloadedDate"));
        info.setGatherStatus(mpRequest.getParameter("gatherStatus"));
        info.setGatheredBy(mpRequest.getParameter("gatheredBy"));
        info.setGatheredDate(mpRequest.getParameter("gatheredDate"));
        info.setFileNumber(mpRequest.getParameter("fileNumber"));
        info.setKeyWord(mpRequest.getParameter("keyWord"));
        info.setDelFlag(mpRequest.getParameter("delFlag"));
        // A missing readFlag defaults to 2, and the value is stored as a string.
        info.setReadFlag(String.valueOf(ParamUtils.getIntParameter(mpRequest,
                "readFlag", 2)));
        info.setToEmailAddr(mpRequest.getParameter("toEmailAddr"));

        info.setByC1(mpRequest.getParameter("byC1"));
        info.setByC2(mpRequest.getParameter("byC2"));
        info.setByC3(mpRequest.getParameter("byC3"));
        info.setByC4(mpRequest.getParameter("byC4"));
        info.setByC5(mpRequest.getParameter("byC5"));

        info.setByN1(mpRequest.getParameter("byN1"));
        info.setByN2(mpRequest.getParameter("byN2"));
        info.setByN3(mpRequest.getParameter("byN3"));
        info.setByN4(mpRequest.getParameter("byN4"));
        info.setByN5(mpRequest.getParameter("byN5"));

        info.setByD1(mpRequest.getParameter("byD1"));
        info.setByD2(mpRequest.getParameter("byD2"));
        info.setByD3(mpRequest.getParameter("byD3"));
        info.setByD4(mpRequest.getParameter("byD4"));
        info.setByD5(mpRequest.getParameter("byD5"));

        String fieldName = null;
        String[] fieldValues = null;
        // Every parameter named prop_<key> with a non-empty key becomes a property of the record.
        Enumeration enumer = mpRequest.getParameterNames();
        while (enumer.hasMoreElements()) {
            fieldName = String.valueOf(enumer.nextElement());
            if (fieldName != null && fieldName.startsWith("prop_") &&
                fieldName.length() > 5) {
                fieldValues = mpRequest.getParameterValues(fieldName);
                // A property is set only when the field has at most one value. Fields posted
                // several times are ignored.
                if (fieldValues == null || fieldValues.length <= 1) {
                    info.setProp(fieldName.substring(5),
                                 mpRequest.getParameter(fieldName));
                }
            }
        }

        return info;
    }

    /**
     * 返回上级单位或部门
     */
    public void getParentDepts() throws ECException {
        try {
            String myUserId = ( (User) getUser()).getUserId();
            UserHelper userHelper = new UserHelper();

            User user = userHelper.get(myUserId);
            // The parents of the user come first; the user's own record is put at the front only
            // when it is a department.
            List vUser = (new UserHelper()).getParents(myUserId);

            if (user.isDept()) {
                vUser.add(0, user);
            }

            getRequest().setAttribute("items", vUser);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 得到某用户的所有传输数据列表，将列表传递给属性
     */
    public void getTransferedDataList() throws ECException {
        try {
            String logicType = getRequest().getParameter("logicType");
            int dataNumber;

            String userId = ( (User) getUser()).getUserId();
            String reqPage = getRequest().getParameter("reqPage");

            TransferedDataHelper helper = new TransferedDataHelper();
            // Counts and pages the user's sent records by logicType alone, without a data type.
            dataNumber = helper.getTransferedDataListNumber(userId, logicType);

            int iTemp = getItemsPerPage();
            int pageSize = ParamUtils.getIntParameter(getRequest(), "pageSize",
                    iTemp);
            Paging paging = new com.ecommerce.util.Paging(reqPage,
                    dataNumber,
                    pageSize);

            List list = helper.getTransferedDataList(userId, logicType, paging);
            paging.setData(list);

            getRequest().setAttribute("paging", paging);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 打开指定类型的传输数据列表, 并将数据列表传递给请求属性
     */
    public void getTransferedDataListOfType() throws ECException {
        try {
            int dataNumber;
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String reqPage = getRequest().getParameter("reqPage");

            String userId = ( (User) getUser()).getUserId();

            TransferedDataHelper helper = new TransferedDataHelper();
            // The same as the list above, but narrowed to one data type.
            dataNumber = helper.getTransferedDataListNumber(userId,
                    logicType,
                    dataType);

            int iTemp = getItemsPerPage();
            int pageSize = ParamUtils.getIntParameter(getRequest(), "pageSize",
                    iTemp);

            Paging paging = new com.ecommerce.util.Paging(reqPage,
                    dataNumber,
                    pageSize);

            List list = helper.getTransferedDataList(userId,
                    logicType,
                    dataType, paging);
            paging.setData(list);
            getRequest().setAttribute("paging", paging);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 移动指定用户的数据
     * 
     */
    public void move() throws ECException {
        // Ids are read as longs, with -1 when a parameter is missing or does not parse.
        long resourUserId = ParamUtils.getLongParameter(getRequest(), "fromUser",
                -1);
        long destUserId = ParamUtils.getLongParameter(getRequest(), "toUser", -1);
        // resour_user_name is used as a second source of the source user id.
        if (resourUserId == -1) {
            resourUserId = ParamUtils.getLongParameter(getRequest(),
                    "resour_user_name",
                    -1);
        }
        // The checks are reported in order: a missing source, then a missing target, then source
        // and target being the same.
        if (resourUserId < 0 || destUserId < 0 || resourUserId == destUserId) {
            if (resourUserId < 0) {
                getRequest().setAttribute("msg", "必须选择需要迁移数据的用户。");
            } else if (destUserId < 0) {
                getRequest().setAttribute("msg", "必须选择需要目标用户。");
            } else {
                getRequest().setAttribute("msg", "必须在两个不同的用户之间迁移数据。");
            }
            return;
        }

        TransferedDataHelper helper = new TransferedDataHelper();
        try {
            // The helper returns false for a failed move, and that gives a failure message instead
            // of an exception.
            if (!helper.move(String.valueOf(resourUserId),
                    String.valueOf(destUserId))) {
                getRequest().setAttribute("msg", "移动数据失败。");
            } else {
                getRequest().setAttribute("msg", "移动数据成功。");
            }
        } catch (Exception e) {
            // Unlike the other commands, errors here are shown as the message text and are not
            // rethrown.
            getRequest().setAttribute("msg", e.getMessage());
        }
    }

    /**
     * 接收人下载数据文件组件
     * 
     */
    public void receiverDownloadDataFile() throws ECException {
        try {
            String attachId = getRequest().getParameter("attachId");
            Attach attach = new AttachHelper().get(attachId);
            String tdId;
            boolean hasPermission = false;

            // The access check is the same as in downloadDataFile: refType "1", and sender or
            // receiver of the record.
            if ("1".equals(attach.getRefType())) {
                tdId = attach.getRefId();
                if (DtePermission.senderHasPermissionToData(getUser(), tdId) ||
                    DtePermission.receiverHasPermissionToData(getUser(), tdId)) {
                    hasPermission = true;
                }
            }

            String redirectURL = "";
            // Unlike downloadDataFile, there is no separate no-user test and no exemption for
            // current user id "0".
            if (!hasPermission) {
                getSession().setAttribute("msg",
                                          "您没有下载该附件的权限，请联系系统管理员！");
                redirectURL = getRequestURIPath() + "ecMsg";
                setIsRedirect(true);
                getResponse().sendRedirect(redirectURL);
                return;
            } else //设置该用户已下载
            {
                // Marks the record as read for the user id, even for department data types, and
                // always logs the download.
                new TransferToUserHelper().read(attach.getRefId(),
                        ( (User) getUser()).getUserId());

                DteDownloadHistory downloadHistory = new DteDownloadHistory();
                downloadHistory.setTdId(attach.getRefId());
                downloadHistory.setAttachId(attachId);
                downloadHistory.setOwner( ( (User) getUser()).getUserId());
                downloadHistory.setDlTime(Utility.getTimeStamp());
                downloadHistory.setIp(getRequest().getRemoteAddr());
                new DteDownloadHistoryHelper().add(downloadHistory);
            }

            // The link is resolved the same way as in downloadDataFile; here a missing file ends
            // up in the general ECException path.
            String linkURL = getRequest().getParameter("link");
            String link = "";
            if (attachId != null && attachId.length() > 0) {
                link = new AttachHelper().get(attachId).getAttachLink();
            } else if (linkURL != null && linkURL.length() > 0) {
                link = linkURL;
            }

            if (link.length() == 0) {
                return;
            }

            String strAttachDir = Configuration.get("system.upload.attach.dir");
            String path = "";

            path = strAttachDir +
                   Utility.replaceString(link, "/", File.separator);

            File f = new File(path);
            String name = f.getName();
            name = Utility.convertCharset(name, "GB2312", "ISO-8859-1");

            ( (ServletResponse) getResponse()).setContentType(
                    "application/x-msdownload");
            getResponse().setHeader("Content-Disposition", "filename=" + name);

            ServletUtils.returnFile(path,
                                    ( (ServletResponse) getResponse()).
                                    getOutputStream());
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        }
    }

    /**
     * 接收人查询数据, 只在自己的有效数据范围内查询
     * 
     */
    public void receiverSearch() throws ECException {
        try {
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String senderName = getRequest().getParameter("senderName");
            String title = getRequest().getParameter("title");
            String content = getRequest().getParameter("content");
            String keyWord = getRequest().getParameter("keyWord");
            String fileNumber = getRequest().getParameter("fileNumber");
            String readFlag = getRequest().getParameter("readFlag");
            String downloadedBy = getRequest().getParameter("downloadedBy");
            String downloadStatus = getRequest().getParameter("downloadStatus");
            String status = getRequest().getParameter("status");
            String dateFrom = getRequest().getParameter("dateFrom");
            String dateTo = getRequest().getParameter("dateTo");

            String myUserId = ( (User) getUser()).getUserId();
            String deptId = ( (User) getUser()).getDeptId();
            TransferedDataHelper transferedDataHelper = new
                    TransferedDataHelper();

            // getInCondition returns text that goes into the IN list as is, so it has to be a
            // ready SQL list.
            String strDeptId = transferedDataHelper.getInCondition(myUserId);

            QueryObject qo = new QueryObject();

            // The count query and the later select share strWhere and the bound values, so their
            // placeholders must stay in the same order.
            String strCountSql =
                    "SELECT COUNT(1) FROM TRANSFEREDDATAS A, DATATYPES B, TRANSFERTOUSERS C, USERS D";
            // Rows match receiver rows that are not deleted, either addressed to the user for user
            // data types or to the department for department types whose app id is in the list.
            String strWhere = " WHERE A.FROM_USER=D.USER_ID AND A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(" +
                              strDeptId + "))) ";
            List vParaTypes = new ArrayList();
            List vParaValues = new ArrayList();

            // Each placeholder has a type code and a value added at the same index: dataType,
            // logicType, user id, department id, then any optional filters in the order they are
            // appended.
            vParaTypes.add("4");
            vParaTypes.add("4");
            vParaTypes.add("4");
            vParaTypes.add("4");
            vParaValues.add(dataType);
            vParaValues.add(logicType);
            vParaValues.add(myUserId);
            vParaValues.add(deptId);

            // Each optional filter applies only when it is non-empty and not "*". Text filters are
            // wrapped for a contains match, for example title "plan" binds %plan%.
            if (senderName != null && senderName.length() > 0 &&
                !senderName.equals("*")) {
                strWhere += " AND D.USER_NAME LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + senderName + "%");
            }

            if (title != null && title.length() > 0 && !title.equals("*")) {
                strWhere += " AND A.TITLE LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + title + "%");
            }
            if (content != null && content.length() > 0 &&
                !content.equals("*")) {
                strWhere += " AND A.CONTENT LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + content + "%");
            }
            if (keyWord != null && keyWord.length() > 0 && !keyWord.equals("*")) {
                strWhere += " AND A.KEY_WORD LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + keyWord + "%");
            }
            if (fileNumber != null && fileNumber.length() > 0 &&
                !fileNumber.equals("*")) {
                strWhere += " AND A.FILE_NUMBER LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + fileNumber + "%");
            }

            if (downloadStatus != null && downloadStatus.length() > 0 &&
                !downloadStatus.equals("*")) {
                strWhere += " AND A.DOWNLOAD_STATUS=?";
                vParaTypes.add("4");
                vParaValues.add(downloadStatus);
            }
            if (downloadedBy != null && downloadedBy.length() > 0 &&
                !downloadedBy.equals("*")) {
                strWhere += " AND A.DOWNLOADED_BY=?";
                vParaTypes.add("4");
                vParaValues.add(downloadedBy);
            }

            if (readFlag != null && readFlag.length() > 0 &&
                !readFlag.equals("*")) {
                strWhere += " AND A.READ_FLAG=?";
                vParaTypes.add("4");
                vParaValues.add(readFlag);
            }

            // status "1" keeps rows this receiver has read; any other non-wildcard value keeps
            // unread ones.
            if (status != null && status.length() > 0 && !status.equals("*")) {
                if ("1".equals(status)) {
                    strWhere += " AND C.READ_FLAG=1";
                } else {
                    strWhere += " AND C.READ_FLAG=0";
                }
            }

            // The date bounds are widened to the start and end of the given days by
            // Utility.getDayStart and getDayEnd.
            if (dateFrom != null && dateFrom.length() > 0 &&
                !dateFrom.equals("*")) {
                String tmpDateFrom = Utility.getDayStart(dateFrom);
                strWhere += " AND A.CREATED_DATE>=?";
                vParaTypes.add("91");
                vParaValues.add(tmpDateFrom);
            }

            if (dateTo != null && dateTo.length() > 0 && !dateTo.equals("*")) {
                String tmpDateTo = Utility.getDayEnd(dateTo);
                strWhere += " AND A.CREATED_DATE<=?";
                vParaTypes.add("91");
                vParaValues.add(tmpDateTo);
            }

            // The first query string only counts rows; it is replaced by the select further down.
            qo.setQueryString(strCountSql + strWhere);
            qo.setParaTypes(vParaTypes);
            qo.setParaValues(vParaValues);

            transferedDataHelper = new TransferedDataHelper();

            int iNumber = transferedDataHelper.getQueryNumber(qo);
            int iTemp = getItemsPerPage();
            int pageSize = ParamUtils.getIntParameter(getRequest(), "pageSize",
                    iTemp);
            // A null requested page is passed, and the count sets up the pages.
            Paging paging = new Paging(null, iNumber, pageSize);

            // By default unread rows come first, newest record id first within each group.
            String strOrderBy = " ORDER BY C.READ_FLAG, A.TD_ID DESC";
            String sortField = getRequest().getParameter("sortField");
            String sortDirection = getRequest().getParameter("sortDirection");
            if (sortDirection == null) {
                sortDirection = "";
            }
            // 排序字段直接拼入SQL，只接受字段名和排序方向形式的输入
            if (sortField != null && sortField.length() > 0 &&
                sortField.matches("[A-Za-z0-9_.,\\s]+") &&
                sortDirection.matches("[A-Za-z\\s]*")) {
                // The field and direction are joined with no space, so the direction needs a
                // leading one. For example, "A.TITLE" and " DESC" give ORDER BY A.TITLE DESC.
                strOrderBy = " ORDER BY " + sortField + sortDirection;
            }

            // The select reuses the count's joins and WHERE clause, with the full column list of
            // TransferedData aliased A.
            qo.setQueryString(new TransferedData().getSelectAllSqlString("A") +
                              ", DATATYPES B, TRANSFERTOUSERS C, USERS D" +
                              strWhere + strOrderBy);
            paging.setQueryObject(qo);

            List list = transferedDataHelper.search(paging);
            paging.setData(list);

            // Stored in the session so showReceiverSearchResultsOfCertainPage can rerun the same
            // query for other pages.
            getSession().setAttribute("DTEReceiverSearchPaging", paging);

            getRequest().setAttribute("fromSearch", "T");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 接收人查看数据信息
     * 
     */
    public void receiverShowTransferedDataDetails() throws ECException {
        try {
            String tdId = getRequest().getParameter("itemId");
            // The receiver test runs first, and a failed test still allows the creator, checked
            // below.
            boolean hasPermission = DtePermission.receiverHasPermissionToData(
                    getUser(), tdId);

            TransferedDataHelper dataHelper = new TransferedDataHelper();
            TransferedData data = dataHelper.get(tdId);
            String dataType = data.getDataType();
            DataTypeHelper dataTypeHelper = new DataTypeHelper();
            DataType dt = dataTypeHelper.get(dataType);

            String a_strUserId = null;
            if (getUser() != null) {
                a_strUserId = ( (User) getUser()).getUserId();
            }

            // For department data types, the department id is used both for the creator fallback
            // and for marking the record as read.
            if (dt.isToDept() && getUser() != null) {
                a_strUserId = ( (User) getUser()).getDeptId();
            }

            // Without receiver access, only a user whose id matches createdBy may view. With no
            // session user, the redirect goes to the session-timeout page instead of ecMsg.
            if (!hasPermission) {
                TransferedData oldInfo = null;
                if (a_strUserId != null) {
                    TransferedDataHelper transferedDataHelper = new
                            TransferedDataHelper();
                    oldInfo = transferedDataHelper.get(tdId);
                }
                // oldInfo stays null when there is no user id, which forces the refusal.
                if (oldInfo == null ||
                    !oldInfo.getCreatedBy().equals(a_strUserId)) {
                    getSession().setAttribute("msg",
                                              "您没有查看该数据的权限，请联系系统管理员！");
                    setIsRedirect(true);
                    // The choice of target follows the user check, because ecMsg is meant for
                    // logged-in users.
                    String redirectURL = getUser() != null ?
                                         (getRequestURIPath() +
                                          "ecMsg") :
                                         Configuration.get(
                            "system.http.session.timeout.redirect.page");
                    getResponse().sendRedirect(redirectURL);
                    return;
                }
            }

            //标记为已读
            if (!"0".equals(getUser().getCurrentUserId())) {
                // getUser is dereferenced here, so this point is reached only with a session user;
                // current user id "0" skips marking the record as read.
                new TransferToUserHelper().read(tdId, a_strUserId);
            }

            // The shared detail loader fills item, attachs, receivers and archiveTime for the
            // view.
            showTransferedDataDetails(tdId);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 发件人回复
     * 
     */
    public void reply() throws ECException {
        try {
            String tdId = getRequest().getParameter("itemId");
            // Sender or receiver may reply; anyone else has already been redirected.
            if (noPermission(tdId)) {
                return;
            }

            TransferedDataHelper helper;
            helper = new TransferedDataHelper();
            TransferedData dte = helper.get(tdId);
            dte.setTitle("回复：" + dte.getTitle());
            String fromUserId = dte.getFromUser();
            // For an external sender, the reply goes to byC2 and the quote header names byC1.
            // Internal replies clear toEmailAddr and quote the user name.
            if ("-999".equals(fromUserId)) {
                dte.setToEmailAddr(dte.getByC2());
                dte.setContent("====" + dte.getCreatedDate() + dte.getByC1() +
                               "在来信中写道：=====\r\n" +
                               dte.getContent());
            } else {
                dte.setToEmailAddr("");
                dte.setContent("====" + dte.getCreatedDate() +
                               ( (User) (new UserHelper()).get(fromUserId)).
                               getUserName() +
                               "在来信中写道：=====\r\n" +
                               dte.getContent());
            }
            List vUser = new ArrayList();
            // Only an internal sender is prefilled as receiver; external replies rely on the
            // e-mail address set above.
            if (!"-999".equals(fromUserId)) {
                vUser.add( (new UserHelper()).get(dte.getFromUser()));
            }
            getRequest().setAttribute("item", dte);
            getRequest().setAttribute("receivers", vUser);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 发件人回复所有
     * 
     */
    public void replyAll() throws ECException {
        try {
            String tdId = getRequest().getParameter("itemId");
            if (noPermission(tdId)) {
                return;
            }

            TransferedDataHelper helper;
            helper = new TransferedDataHelper();
            TransferedData dte = helper.get(tdId);
            String fromUserId = dte.getFromUser();
            dte.setTitle("回复：" + dte.getTitle());
            if ("-999".equals(fromUserId)) {
                dte.setToEmailAddr(dte.getByC2());
                dte.setContent("====" + dte.getCreatedDate() + dte.getByC1() +
                               "在来信中写道：=====\r\n" +
                               dte.getContent());
            } else {
                dte.setContent("====" + dte.getCreatedDate() +
                               ( (User) (new UserHelper()).get(fromUserId)).
                               getUserName() +
                               "在来信中写道：=====\r\n" +
                               dte.getContent());
            }
            TransferToUserHelper thelper = new TransferToUserHelper();
            List vTransferToUser = thelper.getReceivers(tdId);

            List vUser = new ArrayList();
            List vUserId = new ArrayList();
            // Seeding the id list with the current user keeps them out of the receivers, and later
            // ids dedupe repeats.
            vUserId.add( ( (User) getUser()).getUserId());
            // The original sender is added first, unless external or the current user.
            if (! ("-999".equals(fromUserId)) && !vUserId.contains(dte.getFromUser())) {
                vUser.add( (new UserHelper()).get(dte.getFromUser()));
                vUserId.add(dte.getFromUser());
            }
            TransferToUser tu;
            User user;
            // Each receiver row is added once in its stored order. A user looked up as null is
            // still added to the list.
            for (int i = 0; i < vTransferToUser.size(); i++) {
                tu = (TransferToUser) vTransferToUser.get(i);
                user = (new UserHelper()).get(tu.getToUser());
                if (!vUserId.contains(tu.getToUser())) {
                    vUser.add(user);
                    vUserId.add(tu.getToUser());
                }
            }

            getRequest().setAttribute("item", dte);
            getRequest().setAttribute("receivers", vUser);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 发件人查询数据, 只在自己的有效数据范围内查询
     * 
     */
    public void senderSearch() throws ECException {
        try {
            String logicType = getRequest().getParameter("logicType");
            String dataType = getRequest().getParameter("dataType");
            String receiverName = getRequest().getParameter("receiverName");
            String toEmailAddr = getRequest().getParameter("toEmailAddr");
            String title = getRequest().getParameter("title");
            String content = getRequest().getParameter("content");
            String keyWord = getRequest().getParameter("keyWord");
            String fileNumber = getRequest().getParameter("fileNumber");
            String readFlag = getRequest().getParameter("readFlag");
            String downloadedBy = getRequest().getParameter("downloadedBy");
            String downloadStatus = getRequest().getParameter("downloadStatus");
            String dateFrom = getRequest().getParameter("dateFrom");
            String dateTo = getRequest().getParameter("dateTo");

            QueryObject qo = new QueryObject();

            String strCountSql = "SELECT COUNT(1) FROM TRANSFEREDDATAS A";
            // All conditions, including the optional ones appended below, sit inside one EXISTS
            // subquery over receiver rows, which the closing parenthesis ends.
            String strWhere =
                    " WHERE EXISTS(SELECT 1 FROM USERS B, TRANSFERTOUSERS C WHERE A.TD_ID=C.TD_ID AND B.USER_ID=C.TO_USER AND A.DEL_FLAG=0 AND A.FROM_USER=? AND A.LOGIC_TYPE=? AND A.DATA_TYPE=?";

            List vParaTypes = new ArrayList();
            List vParaValues = new ArrayList();

            // The first three bound values are the user id, logicType and dataType, matching the
            // placeholder order of the subquery.
            vParaTypes.add("4");
            vParaTypes.add("4");
            vParaTypes.add("4");
            vParaValues.add( ( (User) getUser()).getUserId());
            vParaValues.add(logicType);
            vParaValues.add(dataType);

            if (receiverName != null && receiverName.length() > 0 &&
                !receiverName.equals("*")) {
                strWhere += " AND B.USER_NAME LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + receiverName + "%");
            }

            if (toEmailAddr != null && toEmailAddr.length() > 0 &&
                !toEmailAddr.equals("*")) {
                strWhere += " AND A.TO_EMAIL_ADDR LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + toEmailAddr + "%");
            }

            if (title != null && title.length() > 0 && !title.equals("*")) {
                strWhere += " AND A.TITLE LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + title + "%");
            }

            if (content != null && content.length() > 0 &&
                !content.equals("*")) {
                strWhere += " AND A.CONTENT LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + content + "%");
            }

            if (keyWord != null && keyWord.length() > 0 && !keyWord.equals("*")) {
                strWhere += " AND A.KEY_WORD LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + keyWord + "%");
            }

            if (fileNumber != null && fileNumber.length() > 0 &&
                !fileNumber.equals("*")) {
                strWhere += " AND A.FILE_NUMBER LIKE ?";
                vParaTypes.add("12");
                vParaValues.add("%" + fileNumber + "%");
            }

            if (downloadStatus != null && downloadStatus.length() > 0 &&
                !downloadStatus.equals("*")) {
                strWhere += " AND A.DOWNLOAD_STATUS=?";
                vParaTypes.add("4");
                vParaValues.add(downloadStatus);
            }
            if (downloadedBy != null && downloadedBy.length() > 0 &&
                !downloadedBy.equals("*")) {
                strWhere += " AND A.DOWNLOADED_BY=?";
                vParaTypes.add("4");
                vParaValues.add(downloadedBy);
            }

            if (readFlag != null && readFlag.length() > 0 &&
                !readFlag.equals("*")) {
                strWhere += " AND A.READ_FLAG=?";
                vParaTypes.add("4");
                vParaValues.add(readFlag);
            }

            if (dateFrom != null && dateFrom.length() > 0 &&
                !dateFrom.equals("*")) {
                String tmpDateFrom = Utility.getDayStart(dateFrom);
                strWhere += " AND A.CREATED_DATE>=?";
                vParaTypes.add("91");
                vParaValues.add(tmpDateFrom);
            }

            if (dateTo != null && dateTo.length() > 0 && !dateTo.equals("*")) {
                String tmpDateTo = Utility.getDayEnd(dateTo);
                strWhere += " AND A.CREATED_DATE<=?";
                vParaTypes.add("91");
                vParaValues.add(tmpDateTo);
            }

            // The subquery is closed only after every optional filter, so those filters apply per
            // receiver row. For example, receiverName matches records with at least one receiver
            // of that name.
            strWhere += ")";

            qo.setQueryString(strCountSql + strWhere);
            qo.setParaTypes(vParaTypes);
            qo.setParaValues(vParaValues);

            TransferedDataHelper transferedDataHelper = new
                    TransferedDataHelper();

            int iNumber = transferedDataHelper.getQueryNumber(qo);
            int iTemp = getItemsPerPage();
            int pageSize = ParamUtils.getIntParameter(getRequest(), "pageSize",
                    iTemp);
            Paging paging = new Paging(null, iNumber, pageSize);

            String strOrderBy = " ORDER BY A.TD_ID DESC";
            String sortField = getRequest().getParameter("sortField");
            String sortDirection = getRequest().getParameter("sortDirection");
            if (sortDirection == null) {
                sortDirection = "";
            }
            // 排序字段直接拼入SQL，只接受字段名和排序方向形式的输入
            if (sortField != null && sortField.length() > 0 &&
                sortField.matches("[A-Za-z0-9_.,\\s]+") &&
                sortDirection.matches("[A-Za-z\\s]*")) {
                strOrderBy = " ORDER BY " + sortField + sortDirection;
            }

            // The select keeps the same WHERE as the count, so the bound values still line up.
            qo.setQueryString(new TransferedData().getSelectAllSqlString("A") +
                              strWhere + strOrderBy);
            paging.setQueryObject(qo);

            List list = transferedDataHelper.search(paging);
            paging.setData(list);

            // Kept in the session for showSenderSearchResultsOfCertainPage.
            getSession().setAttribute("DTESenderSearchPaging", paging);

            getRequest().setAttribute("fromSearch", "T");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 发件人查看数据信息
     * 
     */
    public void senderShowTransferedDataDetails() throws ECException {
        try {
            String tdId = getRequest().getParameter("itemId");
            // Only the sender test is applied here, with no creator fallback as on the receiver
            // side.
            boolean hasPermission = DtePermission.senderHasPermissionToData(
                    getUser(), tdId);

            if (!hasPermission) {
                getSession().setAttribute("msg",
                                          "您没有查看该数据的权限，请联系系统管理员！");

                String redirectURL = getRequestURIPath() + "ecMsg";
                setIsRedirect(true);
                getResponse().sendRedirect(redirectURL);
                return;
            }

            showTransferedDataDetails(tdId);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 显示接收人查询结果特定页
     * 
     */
    public void showReceiverSearchResultsOfCertainPage() throws ECException {
        try {
            // Needs a prior receiverSearch in this session. Without one, paging is null and the
            // call fails into ECException.
            Paging paging = (Paging) getSession().getAttribute(
                    "DTEReceiverSearchPaging");

            String reqPage = getRequest().getParameter("reqPage");
            // Moves to the requested page and reruns the stored query, then puts the updated
            // Paging back in the session.
            paging.resetCurPage(reqPage);

            TransferedDataHelper transferedDataHelper = new
                    TransferedDataHelper();
            List list = transferedDataHelper.search(paging);
            paging.setData(list);

            getSession().setAttribute("DTEReceiverSearchPaging", paging);

            getRequest().setAttribute("fromSearch", "T");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 显示发件人查询结果特定页
     * 
     */
    public void showSenderSearchResultsOfCertainPage() throws ECException {
        try {
            // Same as the receiver version, using the Paging left by senderSearch.
            Paging paging = (Paging) getSession().getAttribute(
                    "DTESenderSearchPaging");

            String reqPage = getRequest().getParameter("reqPage");
            paging.resetCurPage(reqPage);

            TransferedDataHelper transferedDataHelper = new
                    TransferedDataHelper();
            List list = transferedDataHelper.search(paging);
            paging.setData(list);

            getSession().setAttribute("DTESenderSearchPaging", paging);

            getRequest().setAttribute("fromSearch", "T");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 显示信息详细内容
     * 
     */
    private void showTransferedDataDetails(String a_strTransferedDataId) throws
            ECException {
        try {
            TransferedDataHelper dataHelper = new TransferedDataHelper();
            TransferedData data = dataHelper.get(a_strTransferedDataId);
            String refType = "1";
            String refId = a_strTransferedDataId;

            AttachHelper attachHelper = new AttachHelper();
            // Attachments and receivers are both looked up by refType "1" and the record id.
            List vAttach = attachHelper.get(refType, refId);

            TransferToUserHelper tuHelper = new TransferToUserHelper();
            List vReceiver = tuHelper.getReceivers(refId);

            // archiveTime is set only with a session user and stays null when that user has no
            // role in the record.
            if (getUser() != null) {
                String archiveTime = null;
                // The creator sees the record's own byD1; anyone else sees byD1 of their first
                // receiver row.
                if ( ( (User) getUser()).getUserId().equals(data.getCreatedBy())) {
                    archiveTime = data.getByD1();
                } else {
                    String userId;
                    TransferToUser tt;
                    // Matches the plain user id only, so a department receiver row is not found
                    // here.
                    for (int i = 0; i < vReceiver.size(); i++) {
                        tt = (TransferToUser) vReceiver.get(i);
                        userId = tt.getToUser();
                        if ( ( (User) getUser()).getUserId().equals(userId)) {
                            archiveTime = tt.getByD1();
                            break;
                        }
                    }

                }
                getRequest().setAttribute("archiveTime", archiveTime);
            }
            getRequest().setAttribute("item", data);
            getRequest().setAttribute("attachs", vAttach);
            getRequest().setAttribute("receivers", vReceiver);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * 传输数据
     * 
     */
    public void transferData() throws ECException {
        // The send runs first, and a "-1" failure stops before any Txb work.
        String result = _transferData();
        if ("-1".equals(result)) {
            return;
        }
        // There is nothing to update when no receivers were collected or no user is logged in,
        // which includes external submissions.
        if (m_lstReceiver == null || getUser() == null) {
            return;
        }
        TxbHelper helper = new TxbHelper();
        Txb txb;
        for (int i = 0; i < m_lstReceiver.size(); i++) {
            // One getRecent call per collected receiver, duplicates included.
            txb = helper.getRecent( ( (User) getUser()).getUserId(),
                                   m_lstReceiver.getString(i));
            // An existing Txb, one with a non-empty id, is reordered and updated; otherwise the
            // returned object is added.
            if (txb.getTxbId() != null && txb.getTxbId().length() > 0) {
                txb.setRecentOrder();
                helper.update(txb);
            } else {
                helper.add(txb);
            }
        }
    }

    /**
     * 传输数据
     * 
     */
    public String transferDataValidate() throws ECException {
        MultipartRequest mpRequest;

        String todayDir = Utility.formatDate(Utility.getTimeStamp(), "yyyy-MM-dd");
        //默认上传附件最大 100M
        int maxUploadSize = Configuration.get("system.upload.max.size", 100000000);
        File dir = new File(Configuration.get("system.upload.attach.dir"), todayDir);
        AttachmentHelper attachmentHelper = new AttachmentHelper();
        // A new directory id is taken here, and it is passed on to _transferData so the
        // attachments land under it.
        String attachmentId = attachmentHelper.getId();

        String attachmentDirName = null;
        String validateCode, inputCode;

        // The expected code is read from the session before the upload is parsed.
        validateCode = (String) getSession().getAttribute("validateCode");
        File subDir = new File(dir, attachmentId);
        subDir.mkdirs();

        try {
            // The upload is parsed before the code is checked, so the files are already on disk
            // when the comparison fails.
            mpRequest = getMultipartRequest(getRequest(), subDir.getPath(), maxUploadSize, "UTF-8");
        } catch (Exception e) {
            String errorPageUrl = "JavaScript:history.go(-1);";
            String errorMsg = "文件上传失败："
                    + e.getMessage();
            logger.fatal(errorMsg + (getUser() == null ?
                     (" 用户：" + attachmentDirName) : (" IP:" + getUser().getIpAddress())), e);
            getRequest().setAttribute("msg", errorMsg
                                      + "，可能是由于网络的影响，您可以尝试减少附件的数量或大小。"
                                      + "<!--"
                                      + subDir.getPath()
                                      + "-->");
            getRequest().setAttribute("url", errorPageUrl);
            return "-1";
        }
        // getMultipartRequest does not throw: a failed upload comes back as null, with msg/url set
        if (mpRequest == null) {
            return noUpload();
        }

        // The comparison ignores case, and an empty or missing input always fails.
        inputCode = mpRequest.getParameter("validateCode");
        if (inputCode != null && inputCode.length() > 0 &&
            inputCode.equalsIgnoreCase(validateCode)) {
            // 文件已上传到 subDir，附件须记在同一目录号下
            return _transferData(mpRequest, attachmentId);
        } else {
            String uri = "JavaScript:history.go(-1);";
            getRequest().setAttribute("msg", "验证码错误！");
            getRequest().setAttribute("url", uri);

            //删除所有上传的文件
            String filename = null;
            // On a wrong code, the numbered fileName uploads are deleted. The loop stops at the
            // first gap, just as it does when sending.
            for (int i = 1; (filename = mpRequest.getFilesystemName("fileName" + i)) != null && filename.length() > 0; i++) {
                File file = new File(subDir, filename);
                if (file.exists() && file.delete()) {}
            }
        }
        return "-1";
    }

    /**
     * 没有取得上传的表单：getMultipartRequest 已放入失败原因时保留，否则说明表单格式不对
     */
    private String noUpload() {
        // A message already set by the parser is kept; only a missing one gets the multipart
        // format message.
        if (getRequest().getAttribute("msg") == null) {
            getRequest().setAttribute("msg", "文件上传失败：表单须以multipart/form-data格式提交。");
            getRequest().setAttribute("url", "JavaScript:history.go(-1);");
        }
        return "-1";
    }

    /**
     * 当前用户既非发件人也非收件人时转到提示页
     */
    private boolean noPermission(String tdId) throws Exception {
        // Either role is enough, sender or receiver of the record.
        if (DtePermission.senderHasPermissionToData(getUser(), tdId) ||
            DtePermission.receiverHasPermissionToData(getUser(), tdId)) {
            return false;
        }
        getSession().setAttribute("msg", "您没有查看该数据的权限，请联系系统管理员！");
        setIsRedirect(true);
        // True means the redirect has been sent, and callers must return without writing to the
        // response.
        getResponse().sendRedirect(getRequestURIPath() + "ecMsg");
        return true;
    }

    /**
     * 将电子邮件以文件格式输出至文件
     */
    private boolean writeMailFile(String fileName,
                                  javax.mail.internet.MimeMessage m) {
        InputStream istmp = null;
        try {
            FileOperation fo = new FileOperation();
            // FileOperation.createDir is given the file path itself before the stream is opened.
            fo.createDir(fileName);

            // The second argument false opens the file for overwriting, not for appending.
            FileOutputStream fos = new FileOutputStream(fileName, false);

            m.writeTo(fos);

            fos.close();
            return true;
        } catch (Exception ex) {
            // Any failure is logged with the path and gives false, so export does not count the
            // file.
            logger.fatal("写入邮件文件异常:" + fileName, ex);
        } finally {
            if (istmp != null) {
                try {
                    istmp.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
}
