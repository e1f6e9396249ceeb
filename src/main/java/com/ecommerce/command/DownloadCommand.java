/*
 * Streams a stored attachment file to the client. The file is chosen either by an attachment id,
 * whose stored link is looked up, or by a raw "link" parameter. The relative link is joined to the
 * configured upload directory, and the file is served only when its canonical path stays inside
 * that directory.
 */
package com.ecommerce.command;

import com.ecommerce.helper.AttachHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;
import com.oreilly.servlet.ServletUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DownloadCommand extends ParentCommand {
    private static final Logger logger = Logger.getLogger(DownloadCommand.class);

    public DownloadCommand() {
    }


    public DownloadCommand(ParentCommand parentCommand) {
        super(parentCommand);
    }


    public void download() throws ECException {
        String attachId = "";
        String fileLink = "";
        String decoded = "";
        String fullPath = "";
        String fileName = "";
        String encFileName = "";
        String rootFolder = "";
        AttachHelper aHelper = null;

        try {
            // Get the request parameters
            attachId = getRequest().getParameter("attachId");
            fileLink = getRequest().getParameter("link");
            // An attachment id takes precedence over a direct link
            if ((attachId != null) && (attachId.length() > 0)) {
                // Look up the attachment's stored link
                aHelper = new AttachHelper();
                decoded = aHelper.get(attachId).getAttachLink();
            } else if ((fileLink != null) && (fileLink.length() > 0)) {
                decoded = fileLink;
            } else {
                //No File Found
                return;
            }

            // An attachment stored with an empty link ends here; none of the early returns writes
            // anything to the response.
            if (decoded.length() == 0) {
                return;
            }

            // Turns "/" into the platform separator; for example, "docs/a.pdf" becomes
            // "docs\a.pdf" on Windows.
            decoded = Utility.replaceString(decoded, "/", File.separator);
            rootFolder = Configuration.get("system.upload.attach.dir");

            // This is plain concatenation, so the path is only well formed when the configured
            // directory ends with a separator or the link starts with one.
            fullPath = rootFolder + decoded;

            if (!isInsideFolder(rootFolder, fullPath)) {
                logger.warn("下载路径不在附件目录内：" + decoded);
                return;
            }

            fileName = (new File(fullPath)).getName();
            encFileName = Utility.convertCharset(fileName, "GB2312", "ISO-8859-1");

            getResponse().setContentType("application/x-msdownload");
            getResponse().setHeader("Content-Disposition", "filename=" + encFileName);

            // 然后走com.oreilly.servlet ，进行文件下载。
            ServletUtils.returnFile(fullPath, getResponse().getOutputStream());
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Canonical paths resolve "..", so with root "/data/attach" the link "/../etc/x" becomes
     * "/data/etc/x" and is rejected. Appending the separator stops a sibling such as
     * "/data/attachX" from passing the prefix test. A null folder falls back to the current
     * working directory.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder == null ? "" : folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }
}
