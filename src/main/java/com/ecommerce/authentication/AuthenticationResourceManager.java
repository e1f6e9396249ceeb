/*
 * Loads an authentication implementation by class name and returns a new instance on each call,
 * caching the loaded Class objects by name in a synchronized map.
 */
package com.ecommerce.authentication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Manages all resources for AuthenticationComponent
 *
 */
public class AuthenticationResourceManager {

	static Class classForName(String className) 
  {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
					// The checked exception is turned into an error; because the logger field
					// calls this method during class initialisation, a failure there stops the
					// class from loading.
					throw new NoClassDefFoundError(e.getMessage());
      }
  }

  private static final Logger logger = Logger.getLogger(classForName("com.ecommerce.authentication.AuthenticationResourceManager"));
	private static Map authenticationClasses = 
			Collections.synchronizedMap(new HashMap());
			
	public static AuthenticationInterface getAuthenticationClass(String classPath) 
			throws AuthenticationException {
		Class authenticationClass = 
				(Class) authenticationClasses.get(classPath); 
				
		try {	
			if(authenticationClass==null) {							
				// Two threads may both miss the cache and load the class; the second put only
				// replaces the entry for the same name.
				authenticationClass = Class.forName(classPath);
				authenticationClasses.put(classPath, authenticationClass);
			}
			   // Each call creates a fresh instance, which needs a public no-argument constructor,
			   // so per-instance state such as AuthenticationClass's message is not shared between
			   // callers.
			   return (AuthenticationInterface)authenticationClass.newInstance();			
		} catch(Exception ex) {
			logger.error(ex);
			// Every failure, including a class that does not implement AuthenticationInterface, is
			// wrapped with type TYPE_NORMAL unless it is an ECException.
			throw new AuthenticationException(ex);
		}	
	}
}
