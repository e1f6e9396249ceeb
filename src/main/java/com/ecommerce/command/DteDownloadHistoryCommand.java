/*
 * Reads download history lists through DteDownloadHistoryHelper, either for one item or for one
 * tdId and owner pair. Both queries put their result list in the "items" request attribute, so one
 * view can render either. Failures are logged and rethrown as ECException.
 */
package com.ecommerce.command;

import com.ecommerce.helper.DteDownloadHistoryHelper;
import com.ecommerce.util.ECException;

import java.util.List;

import org.apache.log4j.Logger;

public class DteDownloadHistoryCommand extends ParentCommand {
    private static final Logger logger = Logger.getLogger(DteDownloadHistoryCommand.class);

    public DteDownloadHistoryCommand() {
    }


    public DteDownloadHistoryCommand(ParentCommand parentCommand) {
        super(parentCommand);
    }

    /**
     * Passes the "itemId" parameter to the helper as read; if the parameter is missing, the value
     * is null.
     */
    public void getItemHistoryList() throws ECException {
        String itemId = "";
        List itemsList = null;
        DteDownloadHistoryHelper dteDownloadHistoryHelper = null;

        try {
            itemId = getRequest().getParameter("itemId");

            dteDownloadHistoryHelper = new DteDownloadHistoryHelper();
            itemsList = dteDownloadHistoryHelper.getItemHistoryList(itemId);

            getRequest().setAttribute("items", itemsList);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Filters by the "tdId" and "ownerId" parameters together; each one is null when absent from
     * the request.
     */
    public void getOwnerHistoryList() throws ECException {
        String tdId = "";
        String ownerId = "";
        List itemsList = null;
        DteDownloadHistoryHelper dteDownloadHistoryHelper = null;

        try {
            tdId = getRequest().getParameter("tdId");
            ownerId = getRequest().getParameter("ownerId");

            dteDownloadHistoryHelper = new DteDownloadHistoryHelper();
            itemsList = dteDownloadHistoryHelper.getOwnerHistoryList(tdId, ownerId);

            getRequest().setAttribute("items", itemsList);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }
}
