/*
 * Represents one row of the ROLES table as a ParentObject whose columns are held as strings in a
 * parameter array, each reached through an int index field set in the constructor. The constructor
 * fixes those indexes, the table and sequence names, the column names in index order and each
 * column's SQL type, so every getter and setter just reads or writes its slot. getAllAppIDs adds a
 * lazy lookup of the role's application ids through RoleApplicationHelper, keyed by the current
 * role id, and keeps the result on the instance.
 */
package com.ecommerce.data;

import com.business.b2c.util.LongList;
import com.ecommerce.helper.RoleApplicationHelper;
import com.ecommerce.util.Utility;

import java.util.List;

import org.apache.log4j.Logger;

public class Role extends ParentObject {

    public Role()
    {
        // Indexes are assigned first because NUMPARAMETERS sizes the arrays below and each name in
        // the array must sit at its field's index.
        ROLE_ID = 0;
        ROLE_NAME = 1;
        TEMPLATE_ID = 2;
        DESCRIPTION = 3;
        LAST_MODIFIED_BY = 4;
        LAST_MODIFIED_DATE = 5;
        PIC_TYPE = 6;
        PIC_HASH = 7;
        NUMPARAMETERS = 8;
        m_lstAppID = null;
        setTableName("ROLES");
        setSequenceName("S_ROLE_ID");
        setParameterNames(new String[] {
            "ROLE_ID", "ROLE_NAME", "TEMPLATE_ID", "DESCRIPTION", "LAST_MODIFIED_BY", "LAST_MODIFIED_DATE", "PIC_TYPE", "PIC_HASH"
        });
        // Both arrays hold eight slots, one per name; the types array must exist before
        // setParameterTypes() fills it.
        setParameters(new String[NUMPARAMETERS]);
        setParameterTypes(new int[NUMPARAMETERS]);
        setParameterTypes();
    }

    // Loads the role's application ids once and caches them.
    public LongList getAllAppIDs()
    {
        if(m_lstAppID == null)
        {
            try
            {
                RoleApplicationHelper roleAppHelper = new RoleApplicationHelper();
                // Each element is cast to String and parsed as a long, so a non-numeric entry
                // throws and lands in the catch below.
                List lst = roleAppHelper.getAppIdsOfRole(getRoleId());
                // The list is created before the loop, so a failure while parsing leaves a partly
                // filled, non-null cache that later calls return without reloading.
                m_lstAppID = new LongList(lst.size());
                for(int i = 0; i < lst.size(); i++)
                    m_lstAppID.add(Long.parseLong((String)lst.get(i)));

            }
            catch(Exception ex)
            {
                // A failure before the list is created leaves the cache null; the method then
                // returns null and the next call tries the lookup again.
                logger.fatal("\u83B7\u53D6\u89D2\u8272\u7684\u4E1A\u52A1\u6269\u5C55\u5F02\u5E38\uFF01", ex);
            }
        }
        return m_lstAppID;
    }

    public String getDescription()
    {
        return getParameter(DESCRIPTION);
    }

    public String getLastModifiedBy()
    {
        return getParameter(LAST_MODIFIED_BY);
    }

    public String getLastModifiedDate()
    {
        // The stored value is converted by Utility on every read; the setter stores whatever
        // string it is given, unconverted.
        return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
    }

    public String getPicHash()
    {
        // Only this getter maps a null value to an empty string; the others return null as is.
        if(getParameter(PIC_HASH) != null)
            return getParameter(PIC_HASH);
        else
            return "";
    }

    public String getPicType()
    {
        return getParameter(PIC_TYPE);
    }

    public String getRoleId()
    {
        return getParameter(ROLE_ID);
    }

    public String getRoleName()
    {
        return getParameter(ROLE_NAME);
    }

    public String getTemplateId()
    {
        return getParameter(TEMPLATE_ID);
    }

    public void setDescription(String value)
    {
        setParameter(DESCRIPTION, value);
    }

    public void setLastModifiedBy(String value)
    {
        setParameter(LAST_MODIFIED_BY, value);
    }

    public void setLastModifiedDate(String value)
    {
        setParameter(LAST_MODIFIED_DATE, value);
    }

    // java.sql.Types codes: 4 INTEGER, 12 VARCHAR, 91 DATE
    private void setParameterTypes()
    {
        setParameterType(ROLE_ID, 4);
        setParameterType(ROLE_NAME, 12);
        setParameterType(TEMPLATE_ID, 4);
        setParameterType(DESCRIPTION, 12);
        // The last-modifier column is typed INTEGER even though it is exposed as a String.
        setParameterType(LAST_MODIFIED_BY, 4);
        setParameterType(LAST_MODIFIED_DATE, 91);
        setParameterType(PIC_TYPE, 12);
        setParameterType(PIC_HASH, 12);
    }

    public void setPicHash(String value)
    {
        setParameter(PIC_HASH, value);
    }

    public void setPicType(String value)
    {
        setParameter(PIC_TYPE, value);
    }

    public void setRoleId(String value)
    {
        setParameter(ROLE_ID, value);
    }

    public void setRoleName(String value)
    {
        setParameter(ROLE_NAME, value);
    }

    public void setTemplateId(String value)
    {
        setParameter(TEMPLATE_ID, value);
    }

    private int ROLE_ID;
    private int ROLE_NAME;
    private int TEMPLATE_ID;
    private int DESCRIPTION;
    private int LAST_MODIFIED_BY;
    private int LAST_MODIFIED_DATE;
    private int PIC_TYPE;
    private int PIC_HASH;
    private int NUMPARAMETERS;
    private static final Logger logger;
    /**
     * Null means the ids have not been loaded yet, or the last load failed before the list was
     * created.
     */
    private LongList m_lstAppID;
    public static final long serialVersionUID = 1L;

    static 
    {
        // One logger is shared by all Role instances.
        logger = Logger.getLogger(Role.class);
    }
}
