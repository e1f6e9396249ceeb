/*
 * Grants news and news-category operations by first requiring access to the application registered
 * under a fixed key in Permission, then checking the target category. The category check runs only
 * when the application check passes. Any exception from the helpers is logged and denies the
 * request.
 */
package com.ecommerce.permission;

import com.ecommerce.data.SessionUser;
import com.ecommerce.helper.NewsCategoryHelper;
import com.ecommerce.helper.NewsHelper;

import org.apache.log4j.Logger;

/**
 * 信息采集模块权限检查类。
 *
 */
public class InfoPermission extends PermissionManager {

    private static final Logger logger = Logger.getLogger(InfoPermission.class);

    /**
     * 增加新闻权限
     *
     * @param user SessionUser
     * @param categoryId String
     * @return boolean
     */
    public static boolean hasPermissionToAddNews(SessionUser user,
                                                 String categoryId) {

        String appId = Permission.get("APP_IDP_NEWS_MGT_SAVE");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            if (result) {
                // News can be added only to a category whose isLastLevel is true. A failed
                // category lookup ends in false through the catch.
                result = result &&
                    (new NewsCategoryHelper().get(categoryId).isLastLevel());
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * 增加新闻栏目权限
     *
     * @param user SessionUser
     * @param categoryId String
     * @return boolean
     */
    public static boolean hasPermissionToCreateNewsCategory(SessionUser user,
        String categoryId) {

        String appId = Permission.get("APP_IDP_NEWS_CATEGORY_MGT_SAVE");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            if (result) {
                // Creation is allowed only when the given category holds no news.
                result = result &&
                    (!new NewsHelper().isCategoryHasNews(categoryId));
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * 删除新闻栏目权限
     *
     * @param user SessionUser
     * @param categoryId String
     * @return boolean
     */
    public static boolean hasPermissionToDeleteNewsCategory(SessionUser user,
        String categoryId) {

        String appId = Permission.get("APP_IDP_NEWS_CATEGORY_MGT_DEL");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            if (result) {
                // Any one of three conditions denies deletion: the ID "0", a category that is not
                // last level, or one that still holds news. The conditions are tested left to
                // right and stop at the first true one, so later helper queries may not run.
                if ( ("0".equals(categoryId)) ||
                    (!new NewsCategoryHelper().IsLastLevel(categoryId)) ||
                    ( (new NewsHelper().isCategoryHasNews(categoryId)))) {
                    result = false;
                }
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

}
