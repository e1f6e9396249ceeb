/*
 * Represents one row of the ROLEAPPLICATIONS table, pairing a role id with an application id,
 * using the same ParentObject pattern of indexed string parameters. The constructor sets the five
 * indexes, table and sequence names, column names in index order and each column's SQL type; the
 * getters and setters only read and write those slots.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

public class RoleApplication extends ParentObject {

    public RoleApplication()
    {
        // These values must match the order of the names array below and are set before
        // NUMPARAMETERS sizes the arrays.
        RA_ID = 0;
        ROLE_ID = 1;
        APP_ID = 2;
        LAST_MODIFIED_BY = 3;
        LAST_MODIFIED_DATE = 4;
        NUMPARAMETERS = 5;
        setTableName("ROLEAPPLICATIONS");
        setSequenceName("S_RA_ID");
        setParameterNames(new String[] {
            "RA_ID", "ROLE_ID", "APP_ID", "LAST_MODIFIED_BY", "LAST_MODIFIED_DATE"
        });
        setParameters(new String[NUMPARAMETERS]);
        setParameterTypes(new int[NUMPARAMETERS]);
        // Types are filled only after the array of five is allocated just above.
        setParameterTypes();
    }

    public String getAppId()
    {
        return getParameter(APP_ID);
    }

    public String getLastModifiedBy()
    {
        return getParameter(LAST_MODIFIED_BY);
    }

    public String getLastModifiedDate()
    {
        // Converted on each read; the setter stores the raw string.
        return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
    }

    public String getRaId()
    {
        return getParameter(RA_ID);
    }

    public String getRoleId()
    {
        return getParameter(ROLE_ID);
    }

    public void setAppId(String value)
    {
        setParameter(APP_ID, value);
    }

    public void setLastModifiedBy(String value)
    {
        setParameter(LAST_MODIFIED_BY, value);
    }

    public void setLastModifiedDate(String value)
    {
        setParameter(LAST_MODIFIED_DATE, value);
    }

    // java.sql.Types codes: 4 INTEGER, 91 DATE
    private void setParameterTypes()
    {
        setParameterType(RA_ID, 4);
        setParameterType(ROLE_ID, 4);
        setParameterType(APP_ID, 4);
        // All id columns, including the last modifier, are bound as INTEGER although they are
        // passed around as strings.
        setParameterType(LAST_MODIFIED_BY, 4);
        setParameterType(LAST_MODIFIED_DATE, 91);
    }

    public void setRaId(String value)
    {
        setParameter(RA_ID, value);
    }

    public void setRoleId(String value)
    {
        setParameter(ROLE_ID, value);
    }

    private int RA_ID;
    private int ROLE_ID;
    private int APP_ID;
    private int LAST_MODIFIED_BY;
    private int LAST_MODIFIED_DATE;
    private int NUMPARAMETERS;
    public static final long serialVersionUID = 1L;
}
