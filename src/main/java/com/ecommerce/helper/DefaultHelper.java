package com.ecommerce.helper;

import com.ecommerce.data.Default;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.List;

import org.apache.log4j.Logger;

/**
* This class is used to get user's information easyly.
* It encapsulates the data access operation.
*
*/

public class DefaultHelper extends ParentHelper implements Cloneable {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger.getLogger(
	        (DefaultHelper.defaultHelperClass != null ? DefaultHelper.defaultHelperClass : (DefaultHelper.defaultHelperClass = DefaultHelper.classForName("com.ecommerce.helper.DefaultHelper"))));
	/**
	 * Holds the Class for this helper once it is looked up by name for the logger. It is null
	 * until that lookup assigns it.
	 */
	static Class defaultHelperClass; /* synthetic field */
    
  	/**
  	 * Unlike the DataTypeHelper no-arg constructor, this one sets no broker configuration from
  	 * Configuration.
  	 */
  	public DefaultHelper() {
      	} // Default Constructor

    	public DefaultHelper(DatabaseManager databasemanager) {
       	super(databasemanager);
    	}

    	/**
	 * delete an object of Default by its primary key
	 * @param defaultPk - an unique value as the default kind primary key
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
   	public void _delete(String defaultPk) throws ECException {
      	   // No transaction is started here; delete(String) provides one. Only the key is set, so
      	   // the row is matched by primary key alone.
      	   try {
               Default deft = new Default();
               deft.setPrimaryKey(defaultPk);
               _delete(deft);
            } 
	    catch (Exception e) {
                logger.error(e);
                throw new ECException(e);
             } 
	    finally {
	        close();
	    }
	}

	/**
    	 * _delete user's default
     	 *
         * @param userId - the user this default belongs to
     	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
     	 */
     	public void _deleteUserDefault(String userId) throws ECException {
               try {
                        // Removes every DEFAULTS row for the user, not a single row by key. The
                        // affected row count isn't checked, so a user with no rows completes
                        // normally. No transaction is opened here; deleteUserDefault provides one.
                        String sql = "DELETE FROM DEFAULTS WHERE USER_ID=?";
                        // One type code per placeholder, in placeholder order. fieldValues must
                        // line up with it entry for entry.
                        int[] fieldTypes = {4};
                        String[] fieldValues = {userId};
                        getBroker().performPreparedSQL(sql,fieldValues,fieldTypes);
                } catch (Exception e) {
                       logger.error(e);
                       throw new ECException(e);
                } 
		finally {
	            close();
		}
      	}

        /**
         * Turns the checked ClassNotFoundException into an Error so the lookup can be used in
         * static field initializers without a throws clause.
         */
        static Class classForName(String s) {
    	   try {
           return Class.forName(s);
	    } catch (ClassNotFoundException classnotfoundexception) {
           throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	   }
        }


	public void delete(String defaultPk) throws ECException {
        	try {
            	      // Any failure, including one from startTransaction, is rolled back and
            	      // rethrown. An ECException from _delete is logged again and wrapped once
            	      // more.
            	      startTransaction();
            	      _delete(defaultPk);
            	      commitTransaction();
        	} 
		catch (Exception e) {
            	      logger.error(e);
            	      rollbackTransaction();
            	      throw new ECException(e);
        	}
	}

        /**
     	 * delete the defaults of the given user
         * do it in a new broker transaction
     	 * @param userId - the user this default belongs to
     	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
     	 */
     	public void deleteUserDefault(String userId) throws ECException {
         	try {
            	           // The same rollback and rewrap rules apply as in delete(String), here
            	           // for all of the user's rows at once.
            	           startTransaction();
            	           _deleteUserDefault(userId);
            	           commitTransaction();
        	} 
                catch (Exception e) {
            	        logger.error(e);
            	        rollbackTransaction();
            	        throw new ECException(e);
        	        }
     	}

        /**
         * retrieve and return an object of Default by its Default_code
         * @param pDefaultCode - the Default Code
         * @return Default data object
         */
        public Default get(String pDefaultCode) throws ECException {
                try {
                        Default deft = new Default();
                        deft.setPrimaryKey(pDefaultCode);
                        // The local template is replaced by the looked-up object. A result of
                        // another type fails the cast and is rethrown as ECException.
                        deft = (Default )get(deft);
                        return deft;
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {
                        close();                
                }
        }



        /**
         * retrieve and return all the Default objects
         * @return List the Default objects
         */
        public List getAll() throws ECException {
                try {
                        // The String cast selects getAll(String) over getAll(Paging) for the null
                        // argument. Both levels close the broker.
                        return getAll((String) null);
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {
                        close();                                   
                }
        }
    
        /**
         * retrieve and return the number <tt>itemsPerPage</tt> of Default objects starting from startIndex of the whole list
         * @param startIndex - from which one
         * @param itemsPerPage - how many items per page
         * @return List the Default objects
         */
        public List getAll(int startIndex, int itemsPerPage) throws ECException {
                try {
                        return getAll(startIndex, itemsPerPage, null);
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {
                        close();                
                }
        }

        /**
         * retrieve and return the number <tt>itemsPerPage</tt> of Default objects starting from startIndex of the whole list
         * @param startIndex - from which one
         * @param itemsPerPage - how many items per page
         * @param order - order string, e.g br_branch_code desc
         * @return List the Default objects
         */
        public List getAll(int startIndex, int itemsPerPage, String order) throws ECException {
                try {
                        return getAll(new Default(), startIndex, itemsPerPage, order);
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {
                        close();                           
                }
        }
    
        /**
         * retrieve and return the number <tt>itemsPerPage</tt> of Default objects starting from startIndex of the whole list
         * @param p - The page object
         * @return List the Default objects
         */
        public List getAll(Paging p) throws ECException {
        	try {
                        // Passes a null order. The called overload reads p's start index and page
                        // size, so a null p fails there and is wrapped twice.
                        return getAll(p, null);
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
        	}
                finally {
	                 close();
                }
        }

        /**
         * retrieve and return the number <tt>itemsPerPage</tt> of Default objects starting from startIndex of the whole list
         * @param p - The page object
         * @param order - Order string, e.g. br_branch_code desc
         * @return List the Default objects
         */
        public List getAll(Paging p, String order) throws ECException {
        	try {
                        // A null Paging throws NullPointerException here, which is logged and
                        // rethrown as ECException.
                        return getAll(p.getStartIndex(), p.getItemsPerPage(), order);
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {
             	        close();                                   
                }              
        }
        
        /**
         * retrieve and return all the Default objects
         * @return List the Default objects
         */
        public List getAll(String orderstr) throws ECException {
                try {
                        return getAll(new Default(), orderstr);  
                }
                catch (Exception e) {
                        logger.error(e); 
                        throw new ECException(e);
                }
                finally {
	                 close();                                    
                }
        }

        /**
         * get the Default object class
         * @return Class the class/type of this object
         */
        public final Class getDataClass() {
                // Lazily caches the Default class. The check is unsynchronized, so concurrent
                // first calls may each do the lookup and store the same Class.
                return (DefaultHelper.defaultClass != null ? DefaultHelper.defaultClass : (DefaultHelper.defaultClass = DefaultHelper.classForName("com.ecommerce.data.Default")));
        }

        /**
         * get the total number of this kind of object
         * @return  int the total number
         * @exception com.ecommerce.util.ECException - application layer exception if errors.
         */
        public int getTotalNumber() throws ECException {                                                            
                try {
                        // Counts rows in the table named by a fresh Default, regardless of user or
                        // paging.
                        return getTotalNumber((new Default()).getTableName());                                      
                }
                catch (Exception e) {   
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {   
                        close();
                }
        }

        /**
         * Cache for getDataClass. It stays null until that method is first called.
         */
        static Class defaultClass; /* synthetic field */

        /**
         * get the user default with given user id
         * @param p_UserId - User Id
         * @return the Default object
         */
        public Default getUserDefault(String p_UserId) throws ECException {
                try {
                        // The filter is concatenated onto the select-all SQL. That string must
                        // therefore end where a WHERE clause can be appended.
                        String sql = (new Default()).getSelectAllSqlString();
                        sql += " WHERE USER_ID=?";                  
                        int[] fieldTypes = {4};
                        String[] fieldValues = {p_UserId};
                        // A fresh Default is returned even when no row matches. Callers get an
                        // object with default field values, never null.
                        Default p = new Default();
                        getBroker().performPreparedSQL(sql,fieldValues,fieldTypes);
                        // Only the first row is read; further rows for the same user are ignored.
                        String[] values = getBroker().fetchNextRow();
                        if (values != null) {
                                String[] fields = p.getParameters();
                                // On a column-count mismatch, the first min(values, fields)
                                // entries are copied by position. For example, 8 columns against
                                // 10 fields copies 8 and leaves the last 2 as they were. 12
                                // columns against 10 fields copies 10 and drops 2.
                                if (values.length!=fields.length) {
                                        int maxlen = (values.length<fields.length)?values.length:fields.length;
                                        // Logs both counts and the object at fatal level, then
                                        // carries on instead of failing.
                                        logger.fatal("数据库字段："+values.length+" 程序字段："+fields.length+" 对象:"+p.toString());
                                        for(int i=0;i<maxlen;i++) fields[i] = values[i];
                                } else System.arraycopy(values,0,p.getParameters(),0,p.getParameters().length);
                        }
                        return p;
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {
                        close();
                }
        }

        /**
         * Implement the search interface
         * @param p, Paging for which items to be returned
         * @return List of object
         */
        public List search(Paging p) throws ECException {
                try {
                        // A blank Default is passed with the Paging, and this method adds no
                        // conditions of its own.
                        return get(new Default(), p);
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {
	                 close();
                }
        }
    
        /**
         * Implement query interface
         * @param q - QueryObject for query parameters
         * @return List of requested result
         */
        public List search(QueryObject q) throws ECException {
                try {
                        // A blank Default is passed with the QueryObject. The query parameters
                        // come only from q.
                        return get(new Default(), q);
                }
                catch (Exception e) {
                        logger.error(e);
                        throw new ECException(e);
                }
                finally {         
                        close();
                }
        }
}
