package com.ecommerce.command;

import com.ecommerce.base.SystemLog;
import com.ecommerce.util.Configuration;

/**
 * Parent command with system log
 * 
 */
public class ParentCommandWithLog extends com.ecommerce.command.ParentCommand {

    /** Creates a new instance of ParentCommandWithLog */
    public ParentCommandWithLog() {
    }
    
    /**
     * 
     * @param c command to copy from
     */
    public ParentCommandWithLog(com.ecommerce.command.ParentCommand c) {
        // Copying is done by the ParentCommand constructor. preInvoke looks up SystemLog by the
        // system.logdata.provider setting (empty when unset), records the request and the session
        // user, then sets PROCESS_INVOKE to "1".
        super(c);
    }
    
    /** Log Request */
    public void preInvoke() {
        // log system request
        SystemLog.getInstance(Configuration.get("system.logdata.provider", 
            "")).setRequest(getRequest());
        
        // log system session user
        SystemLog.getInstance(Configuration.get("system.logdata.provider", 
            "")).setSessionUser(getUser());
        
        // set pre invoked flag
        getRequest().setAttribute("PROCESS_INVOKE", "1");

    }

}
