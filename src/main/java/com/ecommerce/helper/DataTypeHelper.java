package com.ecommerce.helper;

import com.ecommerce.data.DataType;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.List;

import org.apache.log4j.Logger;

/**
* This class is used to access DataType objects.
* It encapsulates the data access operation.
*
*/
public class DataTypeHelper extends ParentHelper implements Cloneable {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger.getLogger(
			(DataTypeHelper.dataTypeHelperClass != null ? DataTypeHelper.dataTypeHelperClass : (DataTypeHelper.dataTypeHelperClass = DataTypeHelper.classForName("com.ecommerce.helper.DataTypeHelper"))));
	/**
	 * Holds the Class for this helper once it is looked up by name for the logger. It has no
	 * initializer of its own, so it is null until that lookup assigns it.
	 */
	static Class dataTypeHelperClass; /* synthetic field */
            
         /**
	 * Default constructor, use config information from the Configuration system
	 */
	public DataTypeHelper() {
        // Each helper built this way reads the data source, pool name and provider name from
        // Configuration. The DatabaseManager constructor sets none of them here.
        getBroker().setDataSource(
                       Configuration.get("app.db.datasource"));
        getBroker().setDbPoolName(
                       Configuration.get("app.db.pool.name"));
        getBroker().setProviderName(
                       Configuration.get("app.db.providername"));
	}

	/**
	 * Constructor retrieving initial DatabaseManager
	 */
	public DataTypeHelper(DatabaseManager databasemanager) {
		// Hands the given manager to ParentHelper. No Configuration values are read on this path.
		super(databasemanager);
	}

         /**
	 * delete an object of DataType by its primary key
	 * @param dataPk - an unique value as the DataType primary key
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
   	public void _delete(String dataPk) throws ECException {
      	   // No transaction is started here, so the delete runs in whatever transaction the caller
      	   // has open. delete(String) is the wrapper that opens one. Only the key is set on the
      	   // blank DataType, so the row is matched by primary key alone.
      	   try {
               DataType data = new DataType();
               data.setPrimaryKey(dataPk);
               _delete(data);
            } catch (Exception sqlexception) {
                logger.error(sqlexception);
                throw new ECException(sqlexception);
            }
            finally {
	             // The broker is closed whether the delete succeeded or failed.
	             close();
	          }
	}

    /**
     * Turns the checked ClassNotFoundException into an Error. That lets the lookup sit inside
     * static field initializers and expressions that declare no checked exceptions.
     */
    static Class classForName(String s) {
    	try {
        return Class.forName(s);
	    } catch (ClassNotFoundException classnotfoundexception) {
        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	    }
    }

	/**
	 * delete an object of DataType by its primary key, do it in a new broker transaction
	 * @param dataPk - an unique value as the DataType primary key
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
	public void delete(String dataPk) throws ECException {
        try {                                  
        	// Any failure, including one from startTransaction itself, is rolled back and
        	// rethrown. An ECException from _delete is logged again here and wrapped a second
        	// time.
        	startTransaction();                            
			_delete(dataPk);                       
                	commitTransaction();		    
		} catch (Exception factoryexception) {
		logger.error(factoryexception);
		rollbackTransaction();
		throw new ECException(factoryexception);
		}
	}

	/**
	 * retrieve and return an object of DataType by its primary key
	 * @param dataPk - an unique value as the DataType primary key
	 * @return DataType data object
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
	public DataType get(String dataPk) throws ECException {
        	try {
        		DataType data = new DataType();
            	data.setPrimaryKey(dataPk);
            	// The lookup takes a blank DataType with only the key set. A result of another
            	// type fails the cast and surfaces as ECException.
            	DataType datadata = (DataType) get(data);
            	return datadata;
        	} catch (Exception sqlexception) {
			logger.error(sqlexception);
			throw new ECException(sqlexception);
            	} 
            	finally {
                     close();
                }
	}

	/**
	 * retrieve and return all the DataType objects
	 * @return List the DataType objects
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
	public List getAll() throws ECException {
		try {
			// The String cast selects getAll(String) over getAll(Paging) for the null argument.
			// That overload also closes the broker, so close() is reached twice on this path.
			return getAll((String) null);
		} catch (Exception sqlexception) {
		    logger.error(sqlexception);
		    throw new ECException(sqlexception);
             	 }
	           finally { 	    
                  close();                                    
           }                                                   
	}

    	/**
	 * retrieve and return the number <tt>itemsPerPage</tt> of DataType objects starting from startIndex of the whole list
	 * @param startIndex - from which one
	 * @param itemsPerPage - how many items per page
	 * @return List the DataType objects
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
   	public List getAll(int startIndex, int itemsPerPage) throws ECException {
	  	try {
			// Delegates with a null order. The called overload logs, wraps and closes as well, so
			// one failure is logged at each level.
			return getAll(startIndex, itemsPerPage, null);
   		}
		catch (Exception sqlexception) {
			logger.error(sqlexception);
			throw new ECException(sqlexception);
   		}
        finally {
 	    close();		
        }
   	}

	/**
	 * retrieve and return the number <tt>itemsPerPage</tt> of DataType objects starting from startIndex of the whole list
	 * @param startIndex - from which one
	 * @param itemsPerPage - how many items per page
	 * @param order - order string, e.g br_branch_code desc
	 * @return List the DataType objects
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
	public List getAll(int startIndex, int itemsPerPage, String order) throws ECException {
	   	try {	
	      	return getAll(new DataType(), startIndex, itemsPerPage, order);
		}
		catch (Exception sqlexception) {
            	logger.error(sqlexception);                            
            	throw new ECException(sqlexception);
                } 
                finally {
	            close();
	        } 
	}

        	/**
	 * retrieve and return the number <tt>itemsPerPage</tt> of DataType objects starting from startIndex of the whole list
	 * @param p - The page object
	 * @return List the DataType objects
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
	public List getAll(Paging p) throws ECException {
   		try {
			return getAll(p, null);
	   	}
		catch (Exception sqlexception) {
            	logger.error(sqlexception);
            	throw new ECException(sqlexception);
                }
                finally {
	            close();
	        }
	}

	/**
	 * retrieve and return the number <tt>itemsPerPage</tt> of DataType objects starting from startIndex of the whole list
	 * @param p - The page object
	 * @param order - Order string, e.g. br_branch_code desc
	 * @return List the DataType objects
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
   	public List getAll(Paging p, String order) throws ECException {
	  	try {
			// A null Paging throws NullPointerException here, which is logged and wrapped in
			// ECException like any other failure.
			return getAll(p.getStartIndex(), p.getItemsPerPage(), order);
		}
		catch (Exception sqlexception) {
            	logger.error(sqlexception);
            	throw new ECException(sqlexception);
                }
        finally {
	        close();
        }
   	}

   	/**
	 * retrieve and return all the DataType objects
	 * @return List the DataType objects
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
	 */
  	public List getAll(String orderstr) throws ECException {
    		try {
			return getAll(new DataType(), orderstr);
    		}
		catch (Exception sqlexception) {
            	logger.error(sqlexception);                          
            	throw new ECException(sqlexception);
                }
            	finally {
                        close();                                    
                 }                                                   
   	}
	
   	/**
    	 * get the DataType object class
    	 * @return Class the class/type of this object
    	 */
   	public final Class getDataClass() {
       	   // Lazily caches the DataType class in a static field. The check is unsynchronized, so
       	   // concurrent first calls may each do the lookup, and each stores the same Class.
       	   return (DataTypeHelper.dataTypeClass != null ? DataTypeHelper.dataTypeClass : (DataTypeHelper.dataTypeClass = DataTypeHelper.classForName("com.ecommerce.data.DataType")));
   	}

   	/**
    	 * get the total number of this kind of object
    	 * @return  int the total number
    	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
    	 */
   	public int getTotalNumber() throws ECException { 
        	try {
               	  // Counts rows in the table named by a fresh DataType. The total ignores any
               	  // paging or query conditions.
               	  return getTotalNumber(new DataType().getTableName());
		}
		catch (Exception sqlexception) {
            	logger.error(sqlexception);
            	throw new ECException(sqlexception);
                }
                finally {
	            close();
	        }
	}

	/**
	 * Cache for getDataClass. It stays null until that method is first called.
	 */
	static Class dataTypeClass; /* synthetic field */
	
   	/**
    	 * Implement the search interface
    	 * @param p, Paging for which items to be returned
    	 * @return List of object
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
    	 */
	public List search(Paging p) throws ECException {
        	try {
            	  // A blank DataType is passed with the Paging, and this method adds no conditions
            	  // of its own.
            	  return get(new DataType(), p);
		} 
		catch(Exception sqlexception) {
            	     logger.error(sqlexception);
            	     throw new ECException(sqlexception);            	
                }
                finally {
	            close();
	        }
	}

   	/**
    	 * Implement query interface
    	 * @param q - QueryObject for query parameters
    	 * @return List of requested result
	 * @exception com.ecommerce.util.ECException - application layer exception if errors.
    	 */
  	public List search(QueryObject q) throws ECException {
        	try {
            		return get(new DataType(), q);
		} 
		catch (Exception sqlexception) {
           	        logger.error(sqlexception);
            		throw new ECException(sqlexception);
                }
                finally {
	                   close();
	        }
	}
}
