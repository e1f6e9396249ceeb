/*
 * Gives data access for News records: loading by key, listing (optionally paged and ordered),
 * counting, category lookups, searching and deleting, all through inherited ParentHelper calls.
 * Each public method builds a News or QueryObject, delegates to the inherited query methods, logs
 * any failure, rethrows it wrapped in ECException and calls close() in a finally block. Many
 * overloads funnel into one another, so close() runs again at each level of a call chain. Only
 * delete brackets its work in a transaction.
 */
package com.ecommerce.helper;

import com.ecommerce.data.News;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NewsHelper extends ParentHelper implements Cloneable {
	/**
	 * The class object is cached in newsHelperClass while the logger is initialised. This works
	 * only because newsHelperClass has no initializer of its own; giving it one would reset the
	 * field after this line runs.
	 */
	private static final Logger logger = Logger.getLogger(NewsHelper.newsHelperClass!=null ? NewsHelper.newsHelperClass : (NewsHelper.newsHelperClass=loadClass("com.ecommerce.helper.NewsHelper")));

	public NewsHelper() {
		// The no-argument constructor reads the datasource, pool name and provider for the broker
		// from Configuration.
		getBroker().setDataSource(Configuration.get("app.db.datasource"));
		getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
		getBroker().setProviderName(Configuration.get("app.db.providername"));
	}

	/**
	 * Uses the supplied DatabaseManager instead of the configured broker settings.
	 */
	public NewsHelper(DatabaseManager db) {
		super(db);
	}
	
	/**
	 * Only the primary key is set on a blank News, so the inherited delete locates the row by key
	 * alone.
	 */
	public void _delete(String newsId) throws ECException {
		try {
			News news = new News();
			news.setPrimaryKey(newsId);
			_delete(news);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}
	
	/**
	 * A ClassNotFoundException becomes a NoClassDefFoundError, so callers never have to handle a
	 * checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * The steps run in order: start the transaction, delete, then commit. Any failure rolls back
	 * and is rethrown as ECException.
	 */
	public void delete(String newsId) throws ECException {
		try {
			startTransaction();
			_delete(newsId);
			commitTransaction();
		} catch (Exception ex) {
			logger.error(ex);
			rollbackTransaction();
			throw new ECException(ex);
		}
	}
	
	public News get(String newsId) throws ECException {
		try {
			News news = new News();
			news.setPrimaryKey(newsId);
			return (News) get(news);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}
	
	public List getAll() throws ECException {
		try {
			// The cast selects the getAll(String) overload. A bare null would match both
			// getAll(String) and getAll(Paging), and the call would not compile.
			return getAll((String) null);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}
	
	public List getAll(int startIndex, int itemsPerPage) throws ECException {
		try {
			return getAll(startIndex, itemsPerPage, null);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}
	
	/**
	 * @param startIndex
	 * @param itemsPerPage
	 * @param orderBy
	 * @return List
	 */
	public List getAll(int startIndex, int itemsPerPage, String orderBy) throws ECException {
		try {
			return getAll(new News(), startIndex, itemsPerPage, orderBy);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}	

	/**
	 * @param pagingInfo
	 * @return List
	 */
	public List getAll(Paging pagingInfo) throws ECException {
		try {
			return getAll(pagingInfo, null);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}

	/**
	 * pagingInfo must be non-null. Its start index and page size are unpacked and passed to the
	 * index-based overload.
	 */
	public List getAll(Paging pagingInfo, String orderBy) throws ECException {
		try {
			return getAll(pagingInfo.getStartIndex(), pagingInfo.getItemsPerPage(), orderBy);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}	

	/**
	 * @param orderBy
	 * @return List
	 */
	public List getAll(String orderBy) throws ECException {
		try {
			return getAll(new News(), orderBy);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}
	
	public final Class getDataClass() {
		// Loads the News class on first call and keeps it in a static field for later calls.
		return (NewsHelper.newsClass != null ? NewsHelper.newsClass : (NewsHelper.newsClass=loadClass("com.ecommerce.data.News")));
	}	
	
	static Class newsHelperClass;
	static Class newsClass;
	
	/**
	 * @param cateId String
	 * @return int
	 */
	public int getNewsNumberOfCategory(String cateId) throws ECException {
		try {
			News news = new News();
			QueryObject queryObject = new QueryObject();
			List paraTypes = new ArrayList();
			List paraVals = new ArrayList();
			// Extends the entity's count query with a category filter, giving "<count sql> WHERE
			// CATE_ID=?" with cateId bound to the placeholder.
			StringBuffer sql = new StringBuffer(String.valueOf(news.getCountSqlString()));
			sql.append(" WHERE ");
			sql.append("CATE_ID");
			sql.append("=?");
			// The type code goes into paraTypes at the same position as its value in paraVals, so
			// the two lists stay paired one to one.
			paraTypes.add("4");
			paraVals.add(cateId);
			queryObject.setQueryString(sql.toString());
			queryObject.setParaTypes(paraTypes);
			queryObject.setParaValues(paraVals);
			return getQueryNumber(queryObject);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}	

	public List getNewsOfCategory(String cateId, Paging pagingInfo) throws ECException {
		try {
			ParentObject news = new News();
			QueryObject queryObject = new QueryObject();
			List paraTypes = new ArrayList();
			List paraVals = new ArrayList();
			StringBuffer sql = new StringBuffer(String.valueOf(news.getSelectAllSqlString()));
			sql.append(" WHERE ");
			sql.append("CATE_ID");
			// DESC applies only to LAST_MODIFIED_DATE. Rows are ordered by SORT_BY ascending, and
			// within equal SORT_BY values the newest change comes first.
			sql.append("=? ORDER BY ");
			sql.append("SORT_BY");
			sql.append(", ");
			sql.append("LAST_MODIFIED_DATE");
			sql.append(" DESC");
			paraTypes.add("4");
			paraVals.add(cateId);
			queryObject.setQueryString(sql.toString());
			queryObject.setParaTypes(paraTypes);
			queryObject.setParaValues(paraVals);
			// The built query is attached to pagingInfo, so the paged get runs this category
			// query. pagingInfo must not be null.
			pagingInfo.setQueryObject(queryObject);
			return get(news, pagingInfo);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}	

	/**
	 * @return int
	 */
	public int getTotalNumber() throws ECException {
		try {
			News news = new News();
			// Counts every row of the table named by News, with no filter.
			return getTotalNumber(news.getTableName());
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}	
	
	/**
	 * @param cateId String
	 * @return boolean
	 */
	public boolean isCategoryHasNews(String cateId) throws ECException {
		try {
			QueryObject queryObject = new QueryObject();
			StringBuffer sql = new StringBuffer();
			List paraTypes = new ArrayList();
			List paraVals = new ArrayList();		
			// Produces "SELECT NEWS_ID FROM NEWS WHERE CATE_ID=?" and only asks whether any row
			// matches, without counting them.
			sql.append("SELECT ");
			sql.append("NEWS_ID");
			sql.append(" FROM ");
			sql.append("NEWS");
			sql.append(" WHERE ");
			sql.append("CATE_ID");
			sql.append("=?");
			paraTypes.add("4");
			paraVals.add(cateId);
			queryObject.setQueryString(sql.toString());
			queryObject.setParaTypes(paraTypes);
			queryObject.setParaValues(paraVals);
			return exists(queryObject);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}

	/**
	 * @param pagingInfo Paging
	 * @return java.util.List
	 */
	public List search(Paging pagingInfo) throws ECException {
		try {		
			News news = new News();
			// Unlike getNewsOfCategory, this method attaches no query to pagingInfo before the
			// paged lookup.
			return get(news, pagingInfo);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}	

	public List search(QueryObject queryObject) throws ECException {
		try {		
			News news = new News();
			// Runs the caller's QueryObject as given, with News as the entity type for the
			// results.
			return get(news, queryObject);
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}
	
}
