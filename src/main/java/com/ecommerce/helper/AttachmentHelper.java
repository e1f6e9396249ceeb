/*
 * Gives the attachment helper its database settings, resolves the Attach data class on first use
 * and keeps it in a static field, and produces new ids. getId picks the source by
 * isUseOracleSequence: a sequence when it is true, otherwise the non-Oracle generator keyed by
 * ATTACHMENTS.
 */
package com.ecommerce.helper;

import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import org.apache.log4j.Logger;

public class AttachmentHelper extends ParentHelper {
    private static final Logger logger;
    static Class attachmentHelperClass;
    static Class attachDataClass;

    /**
     * Reads the data source, pool name and provider name from Configuration and sets them on the
     * broker.
     */
    public AttachmentHelper() {
        getBroker().setDataSource(Configuration.get("app.db.datasource"));
        getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
        getBroker().setProviderName(Configuration.get("app.db.providername"));
    }
    public AttachmentHelper(DatabaseManager paramDatabaseManager) {

        super(paramDatabaseManager);
    }

        /**
     * constructor
     *
     * @param paramString datasource name
     */
    public AttachmentHelper(String paramString) {
        // invoke super class constructor
        super(paramString);
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * and the static initializer need no try block.
     */
    static Class loadClass(String paramString) {
        try {
            return Class.forName(paramString);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public Class getDataClass() {
        if (attachDataClass != null) {
            return attachDataClass;
        }

        return attachDataClass = loadClass("com.ecommerce.data.Attach");
    }

    /**
     * Any failure is logged and rethrown wrapped in ECException, so the empty starting id is never
     * returned on error.
     */
    public String getId() throws ECException {
        try {
            String id = "";

            if (isUseOracleSequence()) {
                id = generateOracleId("S_ATTACHMENT_ID");
            } else {
                id = generateNonOracleID("ATTACHMENTS");
            }
            return id;
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        }
    }

    // logger
    static {
        logger = Logger.getLogger(attachmentHelperClass != null ? attachmentHelperClass : (attachmentHelperClass =
                loadClass("com.ecommerce.helper.AttachmentHelper")));
    }

}
