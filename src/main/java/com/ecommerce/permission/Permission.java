/*
 * Caches the mapping between application keys and application IDs in two static tables, one for
 * each direction. load rebuilds both tables from the full application list and marks the cache as
 * loaded, and put and remove keep the two tables in step afterwards. get, put and remove read the
 * key table directly, so load must have run before they are used.
 */
package com.ecommerce.permission;

import com.business.b2c.util.StringList;
import com.ecommerce.data.Application;
import com.ecommerce.helper.ApplicationHelper;
import com.ecommerce.util.ECException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 权限操作类。
 *
 */
public class Permission {

    private static final Logger logger = Logger.getLogger(Permission.class);

    /**
     * 存放所有权限的Hashtable
     */
    private static Hashtable m_lstApps = null;
    /**
     * Reverse table from application ID to key, filled alongside the key table so getAppKey can
     * answer without a scan.
     */
    private static Hashtable m_lstAppID = null;

    /**
     * 是否已装载
     */
    private static boolean m_bIsLoad = false;

    /**
     * 读取应用ID
     *
     * @param key String 应用关键字。
     * @return String 应用ID
     */
    public static String get(String key) {
        return (String) m_lstApps.get(key);
    }

    /**
     * 获取所有应用关键字。
     *
     * @return StringList appKeyList。
     */
    public static StringList getAllAppKey() {
        // Before load the table is null and an empty list is returned. After load the list
        // capacity is one more than the key count.
        if (m_lstApps != null) {
            StringList list = new StringList(m_lstApps.size() + 1);
            Enumeration enuma = m_lstApps.keys();
            while (enuma.hasMoreElements()) {
                list.add( (String) enuma.nextElement());
            }
            return list;
        }
        else {
            return new StringList(0);
        }
    }

    /**
     * 根据应用ID查找应用关键字。
     *
     * @param appId String 应用ID。
     * @return String appKey。
     */
    public static String getAppKey(String appId) {
        if (m_lstAppID != null) {
            return (String) m_lstAppID.get(appId);
        }
        else {
            // Before load the ID itself is returned. After load, an ID with no key returns null.
            return appId;
        }
    }

    /**
     * 获取应用权限是否已经装载。
     *
     * @return boolean true表示已经装载。
     */
    public static boolean isLoad() {
        return m_bIsLoad;
    }

    /**
     * 将应用权限信息装载到缓存里面。
     *
     * @throws ECException
     */
    public static void load() throws ECException {
        try {
            logger.debug("开始装载权限...");
            // Both tables are replaced before the application list is read, so a failed load
            // leaves them empty and the loaded flag unchanged.
            m_lstApps = new Hashtable();
            m_lstAppID = new Hashtable();
            System.out.println("开始装载权限...");
            List list = new ApplicationHelper().getAll();
            // The message reports -1 for a null list. The loop below then throws, and the generic
            // catch handles it.
            String msg = "共有应用:" + ( (list == null) ? -1 : list.size());
            System.out.println(msg);
            logger.debug(msg);
            Application m_objApplication = null;
            for (int i = 0; i < list.size(); i++) {
                m_objApplication = (Application) list.get(i);
                String appKey = m_objApplication.getAppKey();
                // Applications with a null or empty key are skipped and never appear in either
                // table.
                if (null != appKey && appKey.length() > 0) {
                    put(appKey, m_objApplication.getAppId());
                }
            }
            m_bIsLoad = true;
        }
        catch (ECException es) {
            // 错误码1表示没有配置基础数据库连接
            if (es.getErrorCode() == 1) {
                logger.info("没有配置基础数据库连接，无法装载权限信息。");
            }
            else {
                logger.error("装载权限异常。" + es);
            }
        }
        catch (Exception e) {
            logger.fatal("装载权限异常。" + e, e);
        }
    }

    /**
     * 添加一对键值对。
     *
     * @param strKey String 应用关键字。
     * @param strId String 应用ID。
     */
    public static void put(String strKey, String strId) {
        // The first ID stored for a key wins, and later puts for that key are ignored. If two keys
        // share one ID, the reverse table keeps the later key.
        if (m_lstApps.get(strKey) == null) {
            m_lstApps.put(strKey, strId);
            m_lstAppID.put(strId, strKey);
        }
    }

    /**
     * 删除一对键值对
     *
     * @param key String 应用关键字。
     */
    public static void remove(String key) {
        m_lstApps.remove(key);
        // Reverse entries are matched on their key value ignoring case, while the removal from the
        // key table above is case-sensitive. Every matching reverse entry is removed.
        if (key != null && m_lstAppID.containsValue(key)) {
            Enumeration enuma = m_lstAppID.keys();
            while (enuma.hasMoreElements()) {
                String findKey = (String) enuma.nextElement();
                String findValue = (String) m_lstAppID.get(findKey);
                if (key.equalsIgnoreCase(findValue)) {
                    m_lstAppID.remove(findKey);
                }
            }
        }
    }
}
