/*
 * Maps a USERVISIBLEDOMAINS row (id, user id and visible domain) onto ParentObject's parameter
 * arrays, following the same index-based pattern as UserRole. The constructor assigns indices 0 to
 * 2 and sizes the arrays, and each accessor reads or writes the string slot at its index.
 */
package com.ecommerce.data;

public class UserVisibleDomain extends ParentObject
{

    public UserVisibleDomain()
    {
        UVD_ID = 0;
        USER_ID = 1;
        VISIBLE_DOMAIN = 2;
        NUMPARAMETERS = 3;
        setTableName("USERVISIBLEDOMAINS");
        setSequenceName("S_UVD_ID");
        setParameterNames(new String[] {
            "UVD_ID", "USER_ID", "VISIBLE_DOMAIN"
        });
        setParameters(new String[NUMPARAMETERS]);
        setParameterTypes(new int[NUMPARAMETERS]);
        // This must run after the three-slot type array exists. All three columns, including
        // VISIBLE_DOMAIN, get type code 4.
        setParameterTypes();
    }

    public String getUserId()
    {
        return getParameter(USER_ID);
    }

    public String getUvdId()
    {
        return getParameter(UVD_ID);
    }

    public String getVisibleDomain()
    {
        return getParameter(VISIBLE_DOMAIN);
    }

    private void setParameterTypes()
    {
        setParameterType(UVD_ID, 4);
        setParameterType(USER_ID, 4);
        setParameterType(VISIBLE_DOMAIN, 4);
    }

    public void setUserId(String value)
    {
        setParameter(USER_ID, value);
    }

    public void setUvdId(String value)
    {
        setParameter(UVD_ID, value);
    }

    public void setVisibleDomain(String value)
    {
        setParameter(VISIBLE_DOMAIN, value);
    }

    private int UVD_ID;
    private int USER_ID;
    private int VISIBLE_DOMAIN;
    private int NUMPARAMETERS;
    public static final long serialVersionUID = 1L;
}
