/*
 * Decides whether a user may act as the sender or the receiver of a data transfer record, and
 * whether a status and data type pair qualifies. Each check loads records through helper classes,
 * logs any exception and returns false, so callers only ever get a boolean. The session-based
 * receiver check resolves the session user and hands off to the user-based receiver check. That
 * check branches on whether the record's data type is addressed to departments or to individual
 * users.
 */
package com.ecommerce.permission;

import com.ecommerce.data.DataType;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.TransferedData;
import com.ecommerce.data.User;
import com.ecommerce.helper.DataTypeHelper;
import com.ecommerce.helper.TransferToUserHelper;
import com.ecommerce.helper.TransferedDataHelper;
import com.ecommerce.util.Platform;

import org.apache.log4j.Logger;

/**
 * 数据传输引擎模块权限检查类。
 *
 */
public class DtePermission extends PermissionManager {

    private static final Logger logger = Logger.getLogger(DtePermission.class);
    
    /**
     * 发送者权限检查
     *
     * @param user 用户对象。
     * @param dataTransferId 数据传输记录ID。
     * @return boolean true表示有发送权限。
     */
    public static boolean senderHasPermissionToData(SessionUser user,
                                                     String dataTransferId) {
        boolean result = false;

        try {
            TransferedDataHelper helper = new TransferedDataHelper();

            // Ownership is tested against the user's ID. The cast to User makes a null user throw,
            // and the catch then returns false.
            if (helper.isOwnedByUser(dataTransferId, ( (User) user).getUserId())) {
                result = true;
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;

    }

    /**
     * 接收者权限检查
     *
     * @param sessionId String
     * @param dataTransferId String
     * @return boolean
     */
    public static boolean isReceiverHasPermissionToData(String sessionId,
        String dataTransferId) {
        try {
            // A failed session lookup is logged at fatal level and denies access.
            SessionUser user = Platform.
                getSessionUser(sessionId, null);
            return receiverHasPermissionToData(user, dataTransferId);
        }
        catch (Exception e) {
            logger.fatal("判断接收权限异常。", e);
            return false;
        }
    }

    /**
     * 检查状态是否为"4"且数据类型不是发往部门的
     *
     * @param status String
     * @param dataTypeId String
     * @return boolean
     */
    public static boolean isSelectorAndNotToDept(String status,
                                                  String dataTypeId) {
        boolean result = false;

        try {
            // Only a status of exactly "4" goes on to the type lookup. Any other status returns
            // false without reading the type, and a null status throws and yields false.
            if (status.equals("4")) {
                DataTypeHelper helper = new DataTypeHelper();
                DataType type = helper.get(dataTypeId);

                if (!type.isToDept()) {
                    result = true;
                }
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }

        return result;
    }

    /**
     * 接收权限检查
     *
     * @param user SessionUser 用户对象
     * @param dataTransferId String 数据传输记录ID
     * @return boolean true表示有接收权限
     */
    public static boolean receiverHasPermissionToData(SessionUser user,
        String dataTransferId) {

        boolean result = false;
        try {
            TransferedDataHelper helper = new TransferedDataHelper();
            TransferedData transferedData = helper.get(dataTransferId);
            DataTypeHelper typeHelper = new DataTypeHelper();

            DataType type = typeHelper.get(transferedData.getDataType());
            // A null user leaves the ID empty, so the user branch still queries ownership with an
            // empty ID instead of throwing.
            String userId = "";
            if (user != null) {
                userId = ( (User) user).getUserId();
            }

            if (type.isToDept()) {
                // Department-addressed types need both access to the type's application and
                // ownership of the record by the user's department. hasPermissionToApp returns
                // false for a null user, so the short-circuit keeps the department ID cast from
                // running on null.
                if (hasPermissionToApp(user, type.getAppId())
                    && new TransferToUserHelper().isOwnedByUser(dataTransferId,
                    ( (User) user).getDeptId())) {
                    result = true;
                }
            }
            else {
                TransferToUserHelper transferToHelper = new
                    TransferToUserHelper();
                boolean isOwned = transferToHelper.isOwnedByUser(dataTransferId,
                    userId);
                if (isOwned) {
                    result = true;
                }
            }
        }
        catch (Exception e) {
            logger.error("数据传输引擎权限处理异常：", e);
            result = false;
        }

        return result;
    }
}
