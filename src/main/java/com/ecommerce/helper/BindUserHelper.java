/*
 * Reads and writes BindUser rows in the BINDUSERS table, where each row links a USER_ID to a
 * BIND_ID. It builds on the persistence methods inherited from ParentHelper. Most public methods
 * build a BindUser template or a QueryObject and hand it to an inherited get, getAll or _delete,
 * or to the broker's performSQL. Each logs any failure, wraps it in ECException and calls close()
 * in a finally block. The getAll overloads chain downward: Paging becomes start and count, a
 * missing condition becomes null, and the chain ends at the inherited getAll with a fresh BindUser
 * template.
 */
package com.ecommerce.helper;

import com.ecommerce.data.BindUser;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Supplies BindUser templates and BINDUSERS SQL, while getBroker, add and close come from
 * ParentHelper.
 */
public class BindUserHelper extends ParentHelper implements Cloneable
{

	private static final Logger logger = Logger.getLogger(BindUserHelper.class);

	/**
	 * Konstruktor
	 */
	public BindUserHelper()
	{
		super();
	}

	/**
	 * Konstruktor
	 */
	public BindUserHelper(DatabaseManager _dbManager)
	{
		super(_dbManager);
	}

	/**
	 * Opens no transaction of its own, so a caller that needs rollback should use delete. The
	 * template carries only the primary key, which tells the inherited _delete which row to
	 * remove.
	 */
	public void _delete(String key) throws ECException
	{
		try
		{
			BindUser ent = new BindUser();
			ent.setPrimaryKey(key);
			_delete(ent);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * Runs _delete between startTransaction and commitTransaction. On any failure it rolls back
	 * before rethrowing as ECException.
	 */
	public void delete(String key) throws ECException
	{
		try
		{
			startTransaction();
			_delete(key);
			commitTransaction();
		}
		catch (Exception ex)
		{
			logger.error(ex);
			rollbackTransaction();
			throw new ECException(ex);
		}
	}

	/**
	 * Removes every binding whose USER_ID matches in a single statement. The id is bound as a
	 * parameter rather than concatenated into the SQL.
	 */
	public void deleteBindedUsers(String userId) throws ECException
	{
		try
		{
			String deleteStatement = "DELETE FROM BINDUSERS WHERE USER_ID=?";
			QueryObject query = new QueryObject();
			List paraTypes = new ArrayList();
			List paraValues = new ArrayList();
			// paraTypes and paraValues are parallel lists, so entry i of one describes entry i of
			// the other and both must be filled in the same order.
			paraTypes.add("4");
			paraValues.add(userId);
			query.setQueryString(deleteStatement);
			query.setParaTypes(paraTypes);
			query.setParaValues(paraValues);
			getBroker().performSQL(query);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	public BindUser get(String key) throws ECException
	{
		try
		{
			BindUser ent = new BindUser();
			ent.setPrimaryKey(key);
			return (BindUser) get(ent);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * @return List
	 */
	public List getAll() throws ECException
	{
		try
		{
			// The String cast selects getAll(String). A bare null would be ambiguous between
			// getAll(String) and getAll(Paging) and would not compile.
			return getAll((String) null);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * @return List
	 */
	public List getAll(int start, int count) throws ECException
	{
		try
		{
			return getAll(start, count, null);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * @return List
	 */
	public List getAll(int start, int count, String condition)
		throws ECException
	{
		try
		{
			return getAll(new BindUser(), start, count, condition);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * @return List
	 */
	public List getAll(Paging paging) throws ECException
	{
		try
		{
			return getAll(paging, null);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * @return List
	 */
	public List getAll(Paging paging, String condition) throws ECException
	{
		try
		{
			// A page whose getStartIndex is 20 and getItemsPerPage is 10 becomes getAll(20, 10,
			// condition).
			return getAll(
				paging.getStartIndex(), paging.getItemsPerPage(), condition);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * @return List
	 */
	public List getAll(String condition) throws ECException
	{
		try
		{
			return getAll(new BindUser(), condition);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	public List getBindedUsers(String userId) throws ECException
	{
		try
		{
			// The entity's select-all SQL gets " WHERE USER_ID=?" appended, and the result is run
			// through the inherited get(ParentObject, QueryObject).
			ParentObject ent = new BindUser();
			String selectAll = ent.getSelectAllSqlString();
			String condition = " WHERE USER_ID=?";
			String whereClause = selectAll + condition;
			QueryObject query = new QueryObject();

			List paraTypes = new ArrayList();
			List paraValues = new ArrayList();
			paraTypes.add("4");
			paraValues.add(userId);
			query.setQueryString(whereClause);
			query.setParaTypes(paraTypes);
			query.setParaValues(paraValues);
			return get(ent, query);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * Gets the dataClass attribute of the BindUserHelper object
	 * 
	 * @return The dataClass value
	 */
	public final Class getDataClass()
	{
		return BindUser.class;
	}

	/**
	 * Returns plain USER_ID strings, not BindUser objects. The list is empty when no row has the
	 * given BIND_ID.
	 */
	public List getDistinctBindedUsers(String bindId) throws ECException
	{
		try
		{
			List users = new ArrayList();
			String selectAllString = "SELECT DISTINCT USER_ID FROM BINDUSERS";
			String condition = " WHERE BIND_ID=?";
			String whereClause = selectAllString + condition;
			QueryObject query = new QueryObject();

			List paraTypes = new ArrayList();
			List paraValues = new ArrayList();
			paraTypes.add("4");
			paraValues.add(bindId);
			query.setQueryString(whereClause);
			query.setParaTypes(paraTypes);
			query.setParaValues(paraValues);
			getBroker().performSQL(query);
			String[] row = null;
			// Reads until fetchNextRow returns null. Column 0 is the only selected column,
			// USER_ID.
			while ((row = getBroker().fetchNextRow()) != null)
			{
				users.add(row[0]);
			}
			return users;
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * @return int
	 */
	public int getTotalNumber() throws ECException
	{
		try
		{
			// Counts rows in the table named by a BindUser template, using the inherited
			// getTotalNumber.
			return getTotalNumber(
				new BindUser().getTableName());
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	public List search(Paging paging) throws ECException
	{
		try
		{
			BindUser ent = new BindUser();
			return get(ent, paging);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	public List search(QueryObject query) throws ECException
	{
		try
		{
			BindUser ent = new BindUser();
			return get(ent, query);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

	/**
	 * Replaces a user's bindings by deleting all existing ones, then adding one row per entry in
	 * bindUsers. A null or empty array leaves the user with no bindings, and a repeated id in the
	 * array is added once per occurrence.
	 */
	public void updateBindUsers(String userId, String[] bindUsers)
		throws ECException
	{
		try
		{
			deleteBindedUsers(userId);
			if (bindUsers != null)
			{
				for (int i = 0; i < bindUsers.length; i++)
				{
					BindUser user = new BindUser();
					user.setUserId(userId);
					user.setBindId(bindUsers[i]);
					// Each row is added through a newly constructed helper made with the
					// no-argument constructor, not through this instance.
					new BindUserHelper().add(user);
				}
			}
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new ECException(ex);
		}
		finally
		{
			close();
		}
	}

}
