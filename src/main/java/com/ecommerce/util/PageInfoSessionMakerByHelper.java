/*
 * Ties the ID-based session paging of PageInfoSessionMakerByIDs to a ParentHelper. The first two
 * constructors take the data class from helper.getDataClass(), with "getData" as the default
 * method name. Subclasses supply getDataIDs(Object), which the final getDataIDs() calls with
 * getManagerClass().
 */
package com.ecommerce.util;

import com.business.b2c.util.PageInfoCondition;
import com.business.b2c.util.PageInfoSessionMakerByIDs;
import com.business.b2c.util.StringList;
import com.ecommerce.helper.ParentHelper;

import javax.servlet.http.HttpSession;

public abstract class PageInfoSessionMakerByHelper extends PageInfoSessionMakerByIDs {
    public PageInfoSessionMakerByHelper(HttpSession session, String attrName, int pageSize, int currentPage, PageInfoCondition pageInfoCondition, ParentHelper helper) {
        super(session, attrName, pageSize, currentPage, pageInfoCondition, helper, "getData", helper.getDataClass());
    }

    public PageInfoSessionMakerByHelper(HttpSession session, String attrName, int pageSize, int currentPage, PageInfoCondition pageInfoCondition, ParentHelper helper, String methodName) {
        super(session, attrName, pageSize, currentPage, pageInfoCondition, helper, methodName, helper.getDataClass());
    }

    public PageInfoSessionMakerByHelper(HttpSession session, String attrName, int pageSize, int currentPage, PageInfoCondition pageInfoCondition, Object manager, String methodName, Class dataClass) {
        super(session, attrName, pageSize, currentPage, pageInfoCondition, manager, methodName, dataClass);
    }

    /**
     * A no-op, so this class adds no conditions of its own.
     */
    protected void addCondition(PageInfoCondition pageInfoCondition) {
    }

    protected final StringList getDataIDs() throws Exception {
        return this.getDataIDs(this.getManagerClass());
    }

    protected abstract StringList getDataIDs(Object manager) throws Exception;
}
