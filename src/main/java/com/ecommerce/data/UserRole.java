/*
 * Maps one row of the USERROLES table onto the parameter arrays inherited from ParentObject. The
 * constructor fixes each column's index, name and type code, and every getter and setter reads or
 * writes the string slot at that index. Only the last-modified date is reformatted when it is
 * read.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

public class UserRole extends ParentObject
{

    public UserRole()
    {
        // These indices must match the order of the names passed to setParameterNames below.
        // NUMPARAMETERS is assigned before the two arrays are sized from it.
        UR_ID = 0;
        USER_ID = 1;
        ROLE_ID = 2;
        LAST_MODIFIED_BY = 3;
        LAST_MODIFIED_DATE = 4;
        NUMPARAMETERS = 5;
        setTableName("USERROLES");
        setSequenceName("S_UR_ID");
        setParameterNames(new String[] {
            "UR_ID", "USER_ID", "ROLE_ID", "LAST_MODIFIED_BY", "LAST_MODIFIED_DATE"
        });
        setParameters(new String[NUMPARAMETERS]);
        setParameterTypes(new int[NUMPARAMETERS]);
        // The private no-argument overload runs after the type array is installed, so it has slots
        // 0 to 4 to fill.
        setParameterTypes();
    }

    public String getLastModifiedBy()
    {
        return getParameter(LAST_MODIFIED_BY);
    }

    public String getLastModifiedDate()
    {
        // The stored string is passed through Utility.convertToDefaultDateFormat, while
        // setLastModifiedDate stores its argument unchanged.
        return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
    }

    public String getRoleId()
    {
        return getParameter(ROLE_ID);
    }

    public String getUrId()
    {
        return getParameter(UR_ID);
    }

    public String getUserId()
    {
        return getParameter(USER_ID);
    }

    public void setLastModifiedBy(String value)
    {
        setParameter(LAST_MODIFIED_BY, value);
    }

    public void setLastModifiedDate(String value)
    {
        setParameter(LAST_MODIFIED_DATE, value);
    }

    private void setParameterTypes()
    {
        // The date column gets code 91 and the other four columns get code 4.
        setParameterType(UR_ID, 4);
        setParameterType(USER_ID, 4);
        setParameterType(ROLE_ID, 4);
        setParameterType(LAST_MODIFIED_BY, 4);
        setParameterType(LAST_MODIFIED_DATE, 91);
    }

    public void setRoleId(String value)
    {
        setParameter(ROLE_ID, value);
    }

    public void setUrId(String value)
    {
        setParameter(UR_ID, value);
    }

    public void setUserId(String value)
    {
        setParameter(USER_ID, value);
    }

    private int UR_ID;
    private int USER_ID;
    private int ROLE_ID;
    private int LAST_MODIFIED_BY;
    private int LAST_MODIFIED_DATE;
    private int NUMPARAMETERS;
    public static final long serialVersionUID = 1L;
}
