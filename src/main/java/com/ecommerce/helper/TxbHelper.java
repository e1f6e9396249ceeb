/*
 * Reads and writes Txb address-book records in the TXBS table, which form a tree: each row points
 * to its parent through PARENT_ID, and IS_GROUP marks folders (1) apart from entries (0). Queries
 * are built as SQL text from the Txb select or count prefix plus a WHERE clause. Parameter type
 * codes and values go as parallel lists in a QueryObject to the inherited get, exists and count
 * methods. Rows with PARENT_ID 0 and IS_GROUP 0 are an owner's recent contacts, which getRecent
 * finds or builds and add stores. Most methods release the broker with close() in a finally block,
 * while delete and add run inside a transaction that is rolled back on failure.
 */
package com.ecommerce.helper;

import com.ecommerce.data.ParentObject;
import com.ecommerce.data.Txb;
import com.ecommerce.data.User;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;
import com.ecommerce.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>Title: 通讯薄操作类</p>
 * <p>Description: 通讯薄操作类</p>
 */
public class TxbHelper extends ParentHelper implements Cloneable {
	private static final Logger logger = Logger.getLogger(TxbHelper.class);

	/**
	 * Creates a new instance of TxbHelper
	 */
	public TxbHelper() {
		// The default constructor points the inherited broker at the data source, pool name and
		// provider read from configuration, so a helper built this way needs those three keys to
		// be set before use.
		this.getBroker().setDataSource(com.ecommerce.util.Configuration.get("app.db.datasource"));
        this.getBroker().setDbPoolName(com.ecommerce.util.Configuration.get("app.db.pool.name"));
        this.getBroker().setProviderName(com.ecommerce.util.Configuration.get("app.db.providername"));
	}
	/**
	 * Takes database access from the given DatabaseManager and skips the configuration lookups
	 * that the default constructor performs.
	 */
	public TxbHelper(DatabaseManager dbManager)
	{
		super(dbManager);
	}

    /**
     * 删除含有该ID的记录
     * @throws com.ecommerce.util.ECException 
     */
    public void _delete(String id)
       throws com.ecommerce.util.ECException
    {
        try
        {
            // _delete only needs the key, so a blank Txb carrying the id is enough; any failure is
            // logged and rethrown as ECException, and the broker is closed either way.
            Txb item = new Txb();
            item.setPrimaryKey(id);
            _delete(item);
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public void delete(String id)
          throws com.ecommerce.util.ECException
    {
       try
       {
           // The transaction wraps the delete so that any error rolls it back before the wrapped
           // ECException reaches the caller.
           this.startTransaction();
           _delete(id);
           this.commitTransaction();
       }
       catch(Exception e)
       {
           logger.error(e);
           this.rollbackTransaction();
           throw new com.ecommerce.util.ECException(e);
       }
    }

    public List search(QueryObject query)
          throws com.ecommerce.util.ECException
    {
        try
        {
            // Runs the caller's query text and parameters as given and maps each row to a Txb.
            List list = get(new Txb(), query);
            return list;
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public List search(com.ecommerce.util.Paging objPage)
          throws com.ecommerce.util.ECException
    {
        try
        {
            // The Paging object carries the query and the page bounds; the inherited paged get
            // returns only that page.
            List list = get(new Txb(), objPage);
            return list;
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public List getAll()
          throws com.ecommerce.util.ECException
    {
        try
        {
            // The cast is needed because getAll(Paging) also takes one argument, and a bare null
            // would match both overloads.
            return getAll((String)null);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public List getAll(String orderBy)
          throws com.ecommerce.util.ECException
    {
        try
        {
            // orderBy is passed through to the inherited getAll; it arrives here as null when
            // called from getAll().
            List list = getAll(new Txb(), orderBy);
            return list;
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public List getAll(int startIndex, int itemsPerPage)
            throws com.ecommerce.util.ECException
    {
    	try
        {
            return getAll(startIndex, itemsPerPage, null);
    	}
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public List getAll(int startIndex, int itemsPerPage, String orderBy)
          throws com.ecommerce.util.ECException
    {
        try
        {
            return getAll(new Txb(), startIndex, itemsPerPage, orderBy);
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public List getAll(Paging objPage)
          throws com.ecommerce.util.ECException
    {
        try
        {
            return getAll(objPage, null);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public List getAll(Paging objPage, String orderBy)
          throws com.ecommerce.util.ECException
    {
        try
        {
            // Unpacks the Paging start index and page size into the int overload; a null objPage
            // throws here and the error reaches the caller as ECException.
            return getAll(objPage.getStartIndex(), objPage.getItemsPerPage(), orderBy);
    	}
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /**
     * Gathers every descendant of parentId. Direct children come first, and each child's whole
     * subtree is appended after them.
     */
    public List getAllChildren(String parentId)
          throws com.ecommerce.util.ECException
    {
      try
      {
          List items = getChildren(parentId);

          // 只对直接子节点递归，递归结果已包含其下所有层级
          int childCount = items.size();
          // Example: P has children A and B, and A has child A1. getChildren(P) gives [A, B] and
          // childCount is 2. At i=0 the call appends getAllChildren(A) = [A1], and at i=1 it
          // appends nothing for B. The result is [A, B, A1].
          for (int i = 0; i < childCount; i++)
          {
              items.addAll(getAllChildren(((Txb)items.get(i)).getPrimaryKey()));
          }

          return items;
      }
      catch (Exception e)
      {
          logger.error(e);
          throw new com.ecommerce.util.ECException(e);
      }
      finally
      {
      	this.close();
      }
    }

    /** 通过ID获得该节点下的所有子目录
     * @param parentId 目录节点ID
     * @return 所属节点的所有子目录组成的列表List对象
     */
    public List getChildGroups(String parentId)
            throws com.ecommerce.util.ECException
    {
        try
        {
            // Returns only folder rows (IS_GROUP=1) directly under parentId, in SORT_BY order;
            // entries under the same parent are left out.
            ParentObject _item = new Txb();
            StringBuffer sql = new StringBuffer(_item.getSelectAllSqlString());
            sql.append(" WHERE PARENT_ID=? AND IS_GROUP=1").append(" ORDER BY SORT_BY");
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            // The type code and the value are matched to the single placeholder by their position
            // in the two lists, so both lists must grow together.
            paraType.add("4");
            paraValue.add(parentId);
            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            List items = get(_item, qo);
            return items;
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }
    /** 通过ID获得该节点下的所有直接子节点
     * @param parentId 目录节点ID
     * @return 所属节点的所有子节点组成的列表List对象
     */
    public List getChildren(String parentId)
            throws com.ecommerce.util.ECException
    {
        try
        {
            // Unlike getChildGroups, this has no IS_GROUP filter, so folders and entries directly
            // under parentId are both returned, sorted together by SORT_BY.
            ParentObject _item = new Txb();
            StringBuffer sql = new StringBuffer(_item.getSelectAllSqlString());
            sql.append(" WHERE PARENT_ID=? ORDER BY SORT_BY");
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            paraType.add("4");
            paraValue.add(parentId);
            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            List items = get(_item, qo);
            return items;
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }
    /**
	 * 获取Data类的Class
	 *
	 * @return Class
	 */
	public final Class getDataClass()
	{
		return com.ecommerce.data.Txb.class;
	}

    /**
     * Returns one owner's top-level folders. Recent contacts also sit at PARENT_ID 0 but have
     * IS_GROUP 0, so the IS_GROUP=1 filter keeps them out of this list.
     */
    public List getFirstLevelTxbGroup(String owner) throws com.ecommerce.util.ECException
    {
        try
        {
            ParentObject _item = new Txb();
            StringBuffer sql = new StringBuffer(_item.getSelectAllSqlString());
            sql.append(" WHERE OWNER=? AND IS_GROUP=1 AND PARENT_ID=0").append(" ORDER BY SORT_BY");
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            paraType.add("4");
            paraValue.add(owner);
            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            List items = get(_item, qo);
            return items;
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 根据父节点获取元素（非组）数量
     * @param parentId
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public int getItemsNumberOfGroup(String parentId) throws com.ecommerce.util.ECException
    {
        // A limit of 0 means no cap, because the two-argument form only clamps when limit is
        // positive.
        return getItemsNumberOfGroup(parentId, 0);
    }

    /** 根据父节点获取元素（非组）数量，limit大于0时返回值不超过limit
     * @param parentId
     * @param limit
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public int getItemsNumberOfGroup(String parentId, int limit) throws com.ecommerce.util.ECException
    {
        // Rows at PARENT_ID 0 belong to many owners, and this count filters by parent alone, so
        // the root is refused: an error is logged and 0 is returned instead of an exception.
        if ("0".equals(parentId))
        {
            logger.error("程序不能获取通讯簿根节点的元素，请调用getItemsNumberOfRecent()。");

            return 0;
        }

        try
        {
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            StringBuffer sql = new StringBuffer(new Txb().getCountSqlString());
            sql.append(" WHERE PARENT_ID=? AND IS_GROUP=0");
            paraType.add("4");
            paraValue.add(parentId);
            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);

            // Example: with 7 entries under the folder, limit 5 returns 5, limit 10 returns 7, and
            // limit 0 or -3 returns the full 7.
            if(limit <= 0)
            {
                return getQueryNumber(qo);
            }
            else
            {
                int count = getQueryNumber(qo);
                if(count < limit)
                    return count;
                else
                    return limit;
            }
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 获取最近联系人数量
     * @param owner
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public int getItemsNumberOfRecent(String owner) throws com.ecommerce.util.ECException
    {
        // A limit of 0 leaves the count uncapped.
        return getItemsNumberOfRecent(owner, 0);
    }

    /** 获取最近联系人数量，limit大于0时返回值不超过limit
     * @param owner
     * @param limit
     * @return 最近联系人列表元素个数
     */
    public int getItemsNumberOfRecent(String owner, int limit) throws com.ecommerce.util.ECException
    {
        try
        {
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            StringBuffer sql = new StringBuffer(new Txb().getCountSqlString());
            // The same count as for a folder, but scoped by OWNER, which is how the root level is
            // counted for one user; folders at the root are excluded by IS_GROUP=0.
            sql.append(" WHERE OWNER=? AND PARENT_ID=0 AND IS_GROUP=0");
            paraType.add("4");
            paraValue.add(owner);
            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);

            // Example: an owner with 12 recent contacts gets 12 for limit 0, 10 for limit 10 and
            // 12 for limit 20.
            if(limit <= 0)
            {
                return getQueryNumber(qo);
            }
            else
            {
                int count = getQueryNumber(qo);
                if(count < limit)
                    return count;
                else
                    return limit;
            }
        }
        catch (Exception e)
        {
            logger.error("取最近联系人总数异常：" + owner, e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /**
     * 获取节点下所有元素信息
     * @param parentId
     * @return
     */
    public List getItemsOfGroup(String parentId) throws com.ecommerce.util.ECException
    {
        try
        {
            // Loads every entry under parentId without paging. Unlike the paged form, this
            // overload does not refuse parentId "0".
            ParentObject _item = new Txb();
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            StringBuffer sql = new StringBuffer(_item.getSelectAllSqlString());
            sql.append(" WHERE PARENT_ID=? AND IS_GROUP=0").append(" ORDER BY SORT_BY");
            paraType.add("4");
            paraValue.add(parentId);
            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            return get(_item, qo);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 分页获取节点下的元素信息
     * @param parentId
     * @param paging
     * @return
     */
    public List getItemsOfGroup(String parentId, Paging paging) throws com.ecommerce.util.ECException
    {
        // Passes select mode 0 on to getSelectAllSqlString through the three-argument form.
        return getItemsOfGroup(parentId, paging, 0);
    }

    /**
     * 按指定的查询模式分页获取节点下的元素信息
     * @param parentId
     * @param paging
     * @param selectMode
     * @return 节点下的元素列表
     */
    public List getItemsOfGroup(String parentId, Paging paging, int selectMode) throws com.ecommerce.util.ECException
    {
        // The root holds per-owner recent contacts, so paging it by parent alone is refused with a
        // logged error and an empty list.
        if ("0".equals(parentId))
        {
            logger.error("程序不能获取通讯簿根节点的元素，请调用getItemsOfRecent()。");

            return new ArrayList();
        }

        try
        {
            ParentObject _item = new Txb();
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            // selectMode only picks the column prefix from getSelectAllSqlString; the WHERE and
            // ORDER BY clauses are the same for every mode.
            StringBuffer sql = new StringBuffer(_item.getSelectAllSqlString(selectMode));
			sql.append(" WHERE PARENT_ID=? AND IS_GROUP=0").append(" ORDER BY SORT_BY");
	        paraType.add("4");
	        paraValue.add(parentId);
	        qo.setQueryString(sql.toString());
	        qo.setParaTypes(paraType);
	        qo.setParaValues(paraValue);
	        // The query is stored on the caller's Paging object, replacing any query it held, and
	        // the paged get reads it from there.
	        paging.setQueryObject(qo);
	        List items = get(_item, paging);

	        return items;
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /**
     * 分页获取最近联系人，默认按SORT_BY排列
     */
    public List getItemsOfRecent(String owner, Paging paging) throws com.ecommerce.util.ECException
    {
        // A null sortKey matches none of the cases below and so falls through to ORDER BY SORT_BY.
        return getItemsOfRecent( owner,  paging, null);
    }

    /**
    * 根据用户ID分页获取最近联系人
    * @param owner
    * @param paging
    * @param sortKey
    * @return 最近联系人列表
    */
    public List getItemsOfRecent(String owner, Paging paging, String sortKey) throws com.ecommerce.util.ECException
    {
        return getItemsOfRecent(owner, paging, sortKey, 0);
    }

    /**
     * 根据用户ID分页获取最近联系人
     * @param owner
     * @param paging
     * @param sortKey 1按名称，2按类型，3按邮箱，其它按SORT_BY排序
     * @param selectMode
     * @return 最近联系人列表
     */
    public List getItemsOfRecent(String owner, Paging paging, String sortKey, int selectMode) throws com.ecommerce.util.ECException
    {
        try
        {
            ParentObject _item = new Txb();
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            StringBuffer sql = new StringBuffer(_item.getSelectAllSqlString(selectMode));
            sql.append(" WHERE OWNER=? AND PARENT_ID=0 AND IS_GROUP=0").append(" ORDER BY ");

            // Only fixed column names are appended, never sortKey itself. Example: "2" gives ORDER
            // BY TXB_TYPE, while null or "9" gives ORDER BY SORT_BY.
            if ("1".equals(sortKey))
                sql.append("NAME");
            else if ("2".equals(sortKey))
                sql.append("TXB_TYPE");
            else if ("3".equals(sortKey))
                sql.append("EMAIL");
            else
                sql.append("SORT_BY");

            // owner is the only bound parameter; the ORDER BY column was already written into the
            // SQL text.
            paraType.add("4");
            paraValue.add(owner);
            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            paging.setQueryObject(qo);

            List items = get(_item, paging);
            return items;
        }
        catch (Exception e)
        {
            logger.error("取最近联系人异常：" + owner, e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public Txb getParent(String id)
            throws com.ecommerce.util.ECException
    {
        try
        {
            // Loads the node by id, then loads the row named by its PARENT_ID, which takes two
            // separate lookups through get(String).
            Txb parent = get(get(id).getParentId());
            return parent;
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /**
     * 获取节点全路径，算法说明：首先在路径前面加上/节点名称，然后循环遍历所有父节点，将父节点名称加在当前路径之前，直到没有父节点为止。
     * 若父节点重复出现，表示在遍历父节点的过程中有环出现，此时停止遍历。
     * @param id 要获取路径的Item ID号
     * @return 返回该元素的由根元素至当前元素的全路径
     */
    public String getPath(String id) throws com.ecommerce.util.ECException
    {
        try
        {
            // Example: C has parent B, B has parent A, and A has PARENT_ID "-1". The path grows
            // from /C to /B/C to /A/B/C, and the loop stops at A.
            Txb node = get(id);
            String path = "";
            // Holds each parent id already followed; only the keys are used.
            Hashtable seenParentIds = new Hashtable();

            if(node.getName() != null)
                path = "/" + node.getName();
            else
                path = "/";
            while(node.getParentId() != null && !"-1".equals(node.getParentId()))//获取父Vo的路径
            {
                if(seenParentIds.containsKey(node.getParentId()))//父节点重复出现，表示在遍历父节点的过程中有环出现
                {
                    logger.fatal("获取Txb路径发现" + node.getName() + " ID=" + node.getTxbId() + "父节点中重复出现" + node.getParentId());
                    break;
                }
                // The id is recorded before loading that parent, so a later node pointing back to
                // it is caught by the check above.
                seenParentIds.put(node.getParentId(), node.getParentId());
                node = get(node.getParentId());
                // Each parent's name is put in front, so the finished path reads from the top
                // ancestor down to the starting node.
                path = ("/" + node.getName()) + path;
            }

            return path;
        }
        catch (Exception e)
        {
            logger.error("获取路径异常" + id, e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /**
     * 根据用户ID获取最近联系人，如不存在则生成新的联系人对象。
     * @param owner
     * @param contact 最近联系人邮箱或者ID号
     * @return 最近联系人
     * @throws com.ecommerce.util.ECException
     */
    public Txb getRecent(String owner, String contact) throws com.ecommerce.util.ECException
    {
        // The contact is treated as a user ID when it parses as a non-negative long, and as an
        // email otherwise. A negative number such as "-5" therefore falls back to an EMAIL='-5'
        // lookup. When owner equals contact, a Txb holding only owner and user is returned before
        // any query is made, so that add() refuses it instead of storing an empty row.
        long contactUserId = -1;
        if(owner != null && owner.equals(contact))
        {
            Txb self = new Txb();
            self.setOwner(owner);
            self.setUserId(contact);
            return self;
        }

        try
        {
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            StringBuffer sql = new StringBuffer();
            try
            {
                // Only the parse result matters; a failure leaves contactUserId at -1, which
                // selects the email branch below.
                contactUserId = Long.parseLong(contact);
            }
            catch (Exception e)
            {
                // 非数字时按邮箱处理
            }

            Txb recent = new Txb();
            sql.append(recent.getPrimaryKeySqlString())
            .append(" WHERE OWNER=? AND PARENT_ID=0 AND IS_GROUP=0 AND ");

            // The WHERE column below and the second type code both follow the same test, so the
            // SQL text and the bound parameter types stay aligned.
            if(contactUserId >= 0)
            	sql.append("USER_ID=?");
            else
            	sql.append("EMAIL=?");
            // owner is bound first because OWNER=? comes before the USER_ID or EMAIL placeholder
            // in the SQL text.
            paraType.add("4");
            paraValue.add(owner);
            if(contactUserId >= 0)
            	paraType.add("4");
            else
            	paraType.add("12");
            paraValue.add(contact);

            qo.setQueryString(sql.toString());
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);

            String recent_id = getQueryString(qo);
            // A non-empty id means a matching recent contact exists; it is then loaded in full by
            // primary key.
            if(recent_id.length() > 0)
            {
                recent.setPrimaryKey(recent_id);
                recent = (Txb)get(recent);
            }
            else
            {
                //第一次获取该最近联系人，生成最近联系人对象
                recent = new Txb();
                // A fresh recent contact sits at the root (parent 0) as a first-level, last-level
                // entry. It is not saved here and has no primary key; add() gives it one and,
                // since its level is "1", makes it its own root ref.
                recent.setOwner(owner);
                recent.setParentId("0");
                recent.setRootRef(null);
                recent.setCurrentLevel("1");
                recent.setIsLastLevel("1");

                if (contactUserId >= 0)
                {
                    // For a user-id contact, the display name comes from the user's name when the
                    // user is found, and falls back to the raw contact text otherwise.
                    User user = new com.ecommerce.helper.UserHelper().get(contact);

                    recent.setUserId(contact);
                    recent.setTxbType("1");
                    if(user != null)
                        recent.setName(user.getUserName());
                    else
                        recent.setName(contact);
                }
                else
                {
                    // An email contact gets type "2" and uses the address itself as its name,
                    // while user contacts above get type "1".
                    recent.setEmail(contact);
                    recent.setTxbType("2");
                    recent.setName(contact);
                }

                recent.setIsGroup("0");
                recent.setLastModifiedBy(owner);
                recent.setLastModifiedDate(Utility.getTimeStamp());
                recent.setRecentOrder();
            }

            return recent;
        }
        catch (ECException e)
        {
            // An ECException from the lookups above is logged with the owner and contact and
            // rethrown unchanged; any other exception is wrapped below.
            logger.error("不能获取用户：" + owner + "的联系人：" + contact, e);
            throw e;
        }
        catch (Exception e)
        {
            logger.error("获取最新联系人异常。", e);
            throw new ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    public int getTotalNumber()
          throws com.ecommerce.util.ECException
    {
        try
        {
            Txb _item = new Txb();
            // Counts every row of the Txb table by table name, across all owners, folders and
            // entries.
            return getTotalNumber(_item.getTableName());
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 在当前目录下查找是否已经存在联系人
     * @param parentId 当前目录ID
     * @param userId 联系人平台ID号
     * @return
     */
    public boolean hasBeenAdded(String parentId, String userId)
            throws com.ecommerce.util.ECException
    {
        try
        {
            // Matches any row under parentId that holds this user id; IS_GROUP is not filtered, so
            // a folder row would also count.
            String sqlString = "SELECT TXB_ID FROM TXBS WHERE PARENT_ID=? AND USER_ID=?";
            QueryObject query = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            paraType.add("4");
            paraType.add("4");
            paraValue.add(parentId);
            paraValue.add(userId);
            query.setQueryString(sqlString);
            query.setParaTypes(paraType);
            query.setParaValues(paraValue);
            return exists(query);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 检查节点下是否有子组内容
     * @param parentId
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public boolean hasChildGroups(String parentId)
            throws com.ecommerce.util.ECException
    {
        try
        {
            // True as soon as one folder row exists directly under parentId; entries are ignored.
            String sqlString = "SELECT TXB_ID FROM TXBS WHERE PARENT_ID=? AND IS_GROUP=1";
            QueryObject query = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            paraType.add("4");
            paraValue.add(parentId);
            query.setQueryString(sqlString);
            query.setParaTypes(paraType);
            query.setParaValues(paraValue);
            return exists(query);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 检查节点下是否有子节点
     * @param parentId
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public boolean hasChildren(String parentId)
            throws com.ecommerce.util.ECException
    {
        try
        {
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            // True when parentId has at least one direct child, whether a folder or an entry.
            String sqlString = "SELECT TXB_ID FROM TXBS WHERE PARENT_ID=?";
            paraType.add("4");
            paraValue.add(parentId);
            qo.setQueryString(sqlString);
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            return exists(qo);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 检查当前节点下是否有子元素（非节点）
     * @param parentId
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public boolean hasItemsOfGroup(String parentId)
            throws com.ecommerce.util.ECException
    {
        try
        {
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            // True when at least one entry (IS_GROUP=0) sits directly under parentId; child
            // folders do not count.
            String sqlString = "SELECT TXB_ID FROM TXBS WHERE PARENT_ID=? AND IS_GROUP=0";
            paraType.add("4");
            paraValue.add(parentId);
            qo.setQueryString(sqlString);
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            return exists(qo);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 检查指定用户的通讯薄中是否有记录
     * @param owner
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public boolean hasRecord(String owner)
            throws com.ecommerce.util.ECException
    {
        try
        {
            // True when the owner has at least one row of any kind, whether a folder, an entry or
            // a recent contact.
            String sqlString = "SELECT TXB_ID FROM TXBS WHERE OWNER=?";
            QueryObject query = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            paraType.add("4");
            paraValue.add(owner);
            query.setQueryString(sqlString);
            query.setParaTypes(paraType);
            query.setParaValues(paraValue);
            return exists(query);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 获取目录节点是否是最后节点
     * @param parentId
     * @return
     */
    public boolean isLastLevelGroup(String parentId) throws com.ecommerce.util.ECException
    {
        try
        {
            // Starts as true, so a folder with no child folders is the last level even if it holds
            // entries.
            boolean isLast = true;
            String sql = "SELECT TXB_ID FROM TXBS WHERE PARENT_ID=? AND IS_GROUP=1";
            int[] type = new int[]{4};
            getBroker().performPreparedSQL(sql, new String[]{parentId}, type);
            String[] row;

            // Only the first fetched row is read; a non-empty TXB_ID there is enough to mark the
            // folder as not last.
            if((row = getBroker().fetchNextRow()) != null && row[0].length() > 0)
                isLast = false;

            return isLast;
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 递归更新当前节点的所有子节点
     * 调用此函数前需获取当前节点parent的所有最后更新数据
     * @param currentItem
     * @throws com.ecommerce.util.ECException
     */
    public void updateAllChildren(Txb currentItem)
            throws com.ecommerce.util.ECException
    {
        try
        {
            // Example: the parent is at level 2 with root ref R, so each child is written with
            // level 3 and root ref R. A non-numeric parent level throws, and the error reaches the
            // caller as ECException.
            List children = getChildren(currentItem.getPrimaryKey());
            for (int i = 0; i < children.size(); i++)
            {
                Txb child = (Txb)children.get(i);
                child.setCurrentLevel(String.valueOf(Integer.parseInt(currentItem.getCurrentLevel()) + 1));//层级加一
                child.setRootRef(currentItem.getRootRef());//根节点引用

                // A child only reaches level 1 when currentItem is at level 0; such a child
                // becomes its own root ref instead of inheriting one.
                if("1".equals(child.getCurrentLevel()))
                    child.setRootRef(child.getPrimaryKey());

                // Each child is saved before recursing, so its new level and root ref are what its
                // own children inherit. Recursion stops at children whose isLastLevel() is true.
                _update(child);
                //更新下层所有数据
                if(!child.isLastLevel())
                    updateAllChildren(child);
            }
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /**
     * 更改是不是最后节点属性
     * @param txbId 被更改属性的TXBID
     * @param isLastLevel 属性值
     */
    public void updateIsLastLevelStatus(String txbId, String isLastLevel)
          throws com.ecommerce.util.ECException
    {
        try
        {
            // Sets the flag on one row by TXB_ID; both values are bound with the same type code
            // listed in type.
            String sql = "UPDATE TXBS SET IS_LAST_LEVEL=? WHERE TXB_ID=?";
            int[] type = new int[]{4, 4};
            getBroker().performPreparedSQL(sql, new String[]{isLastLevel, txbId}, type);
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

    /** 获取指定ID号的Item信息
     * @param id
     * @return
     * @throws com.ecommerce.util.ECException
     */
    public Txb get(String id) throws com.ecommerce.util.ECException
    {
        try
        {
            // A Txb holding only the key is passed to the inherited get, which returns the loaded
            // record.
            Txb item = new Txb();
            item.setPrimaryKey(id);
            item = (Txb)get(item);
            return item;
        }
        catch(Exception e)
        {
            logger.error(e);
            throw new com.ecommerce.util.ECException(e);
        }
        finally
        {
        	this.close();
        }
    }

	public String add(Txb item) throws com.ecommerce.util.ECException
	{
		// A contact whose user id equals its owner is refused with an empty string and no database
		// work; this keeps getRecent's self placeholder from being stored.
		if(item.getOwner() != null && item.getOwner().equals(item.getUserId()))
			return "";

		try
		{
			this.startTransaction();
			// The id is generated before the insert so that a first-level row can carry its own id
			// as root ref when it is written.
			String id = generateID(item);
			item.setPrimaryKey(id);
			if("1".equals(item.getCurrentLevel()))
			{
				item.setRootRef(id);
			}
			_add(item);
			this.commitTransaction();
			return id;
		}
		catch (Exception e)
		{
			logger.error(e);
			// Rolls back the generated id and insert together before the wrapped exception is
			// thrown.
			this.rollbackTransaction();
			throw new com.ecommerce.util.ECException(e);
		}
	}

}
