/*
 * Handles news management requests: each public method reads request parameters, works through
 * NewsHelper or NewsCategoryHelper, and leaves its results as request or session attributes.
 * Adding and updating build a News from the form through getNewsInfo, stamp it with the current
 * user id, and set a msg and a return url. Deletes compare the user's department with each item's
 * department, and the detail view checks permission and department before showing an item. search
 * builds a parameterised filter, counts matches to size a Paging object and stores it in the
 * session as "NewsSearchPaging", so it must run before showItemsOfCertainPageFromSession reads
 * that object back. uploadFile stores one uploaded file in a per-department, per-day, per-id
 * folder and returns a web link to it.
 */
package com.ecommerce.command;

import com.ecommerce.data.News;
import com.ecommerce.data.NewsCategory;
import com.ecommerce.data.User;
import com.ecommerce.helper.AttachmentHelper;
import com.ecommerce.helper.NewsCategoryHelper;
import com.ecommerce.helper.NewsHelper;
import com.ecommerce.permission.Permission;
import com.ecommerce.permission.PermissionManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;
import com.ecommerce.util.Utility;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 文件名：NewsCommand.java
 * 
 * 功能：该类定义了新闻管理模块中所有命令的方法。
 * 
 */
public class NewsCommand extends ParentCommand
{
  /**
   * Shared by all instances; every command method logs the caught exception here before wrapping
   * it in ECException.
   */
  private static final Logger logger = Logger
      .getLogger(NewsCommand.class);

  /**
   * 无参数的构造函数。调用ParentCommand的无参数的构造函数。
   */
  public NewsCommand()
  {
    super();
  }

  /**
   * 有参数的构造函数。调用ParentCommand的有参数的构造函数。
   */
  public NewsCommand(ParentCommand command)
  {
    super(command);
  }

  /**
   * 增加新闻。
   */
  public void addNews() throws ECException
  {
    // Any Exception raised in the body, whether by a helper or by a missing user, is logged and
    // rethrown as ECException, so callers see a single exception type.
    try
    {
      // 得到新闻信息
      News item = getNewsInfo();
      // 设置修改人编号
      item.setLastModifiedBy(getUser().getCurrentUserId());
      // 执行帮助类操作
      NewsHelper helper = new NewsHelper();
      // getNewsInfo copied the posted lastModifiedBy first, and the line above replaced it with
      // the current user id before the add. The stored editor is therefore the logged-in user,
      // whatever the form sent.
      helper.add(item);

      // 设置提示信息
      String url = new StringBuffer("/")
          .append(getAppMapName())
          .append("/command/ecIDPShowNewsOfCategory?categoryId=").append(
              item.getCateId()).toString();

      // For example, categoryId 12 gives the url
      // /<app>/command/ecIDPShowNewsOfCategory?categoryId=12, which leads back to the category the
      // new item was filed under.
      getRequest().setAttribute("msg", "新闻已经被成功发布！");
      getRequest().setAttribute("url", url);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 显示增加新闻界面。
   */
  public void addNewsPage() throws ECException
  {
    try
    {
      // The parameter is copied to an attribute unchanged, so a missing categoryId stays null.
      String categoryId = getRequest()
          .getParameter("categoryId");
      getRequest().setAttribute("categoryId",
          categoryId);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 删除新闻。
   */
  public void deleteNews() throws ECException
  {
    try
    {
      // 新闻的类别编号
      String categoryId = getRequest()
          .getParameter("categoryId");
      // 待删除的新闻数组
      String[] items = getRequest()
          .getParameterValues("itemId");

      // 删除选中标签的的新闻
      if (items != null && items.length > 0)
      {
        // Each id is checked on its own. An item of another department is skipped without notice,
        // and the success message is still set afterwards.
        for (int i = 0; i < items.length; i++)
        {
          // The user's department id must equal the stored item's department id, and equals is
          // called on the user's value. The item is loaded only for this comparison, and a new
          // helper then performs the delete.
          if (((User) getUser()).getDeptId().equals(
              new NewsHelper().get(items[i]).getDeptId()))
          {
            new NewsHelper().delete(items[i]);
          }
        }
      }

      // 设置提示信息
      String url = new StringBuffer("/")
          .append(getAppMapName())
          .append("/command/ecIDPShowNewsOfCategory?categoryId=")
          .append(categoryId).toString();
      // The return url reuses the incoming categoryId. With no checked items nothing is deleted,
      // but the same message is still shown.
      getRequest().setAttribute("msg",
          "新闻已经被成功删除！");
      getRequest().setAttribute("url", url);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 删除新闻。
   */
  public void deleteNewsInSearch() throws ECException
  {
    // Applies the same per-item department check as deleteNews. Only the return url differs: it
    // points to the search page instead of a category listing.
    try
    {
      // 待删除的新闻数组
      String[] items = getRequest()
          .getParameterValues("itemId");

      // 删除选中标签的的新闻
      if (items != null && items.length > 0)
      {
        for (int i = 0; i < items.length; i++)
        {
          if (((User) getUser()).getDeptId().equals(
              new NewsHelper().get(items[i]).getDeptId()))
          {
            new NewsHelper().delete(items[i]);
          }
        }
      }

      // 设置提示信息
      getRequest().setAttribute("msg",
          "新闻已经被成功删除！");
      getRequest().setAttribute(
          "url",
          new StringBuffer("/")
              .append(getAppMapName())
              .append("/command/ecIDPNewsSearchPage")
              .toString());
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 获取新闻对象。
   */
  private News getNewsInfo()
  {
    // 是否锁定
    String isLocked = getRequest().getParameter(
        "isLocked");
    // When the request carries no isLocked parameter at all, the item is stored with "1". An empty
    // string is kept as posted.
    if (isLocked == null)
    {
      isLocked = "1";
    }

    // Every field except the department and the lock flag is copied straight from the request, so
    // a missing parameter leaves that field null. Note that the item url is read from "itemUrl",
    // not "url".
    News item = new News();
    item.setNewsId(getRequest().getParameter(
        "newsId"));
    item.setCateId(getRequest().getParameter(
        "categoryId"));
    item.setLastModifiedBy(getRequest()
        .getParameter("lastModifiedBy"));
    item.setLastModifiedDate(getRequest()
        .getParameter("lastModifiedDate"));
    item.setTitle(getRequest().getParameter(
        "title"));
    item.setAuthor(getRequest().getParameter(
        "author"));
    item.setKeyword(getRequest().getParameter(
        "keyword"));
    item.setContent(getRequest().getParameter(
        "content"));
    item.setUrl(getRequest().getParameter(
        "itemUrl"));
    item.setPaperFrom(getRequest().getParameter(
        "paperFrom"));
    item.setRelatedPaper(getRequest()
        .getParameter("relatedPaper"));
    item.setSortBy(getRequest().getParameter(
        "sortBy"));
    item.setVisitingNumber(getRequest()
        .getParameter("visitingNumber"));
    item.setImgUrl(getRequest().getParameter(
        "imgUrl"));
    // The department comes from the logged-in user, not from the form, so a posted value has no
    // say in it.
    item.setDeptId(((User) getUser()).getDeptId());
    item.setIsLocked(isLocked);

    return item;
  }

  /**
   * 移动新闻。
   */
  public void moveNews() throws ECException
  {
    try
    {
      // msg, url and target start as an empty message, an empty url and "_self". Only a successful
      // move fills url and switches target to "_parent".
      String msg = "";
      String url = "";
      String target = "_self";

      // 新闻编号
      String newsId = getRequest().getParameter(
          "newsId");
      // 原来，现在的目录编号
      String oldCategoryId = getRequest()
          .getParameter("categoryId");
      String newCategoryId = getRequest()
          .getParameter("moveTo");

      // 新闻对象
      News item = new NewsHelper().get(newsId);
      NewsCategoryHelper ncHelper = new NewsCategoryHelper();
      // Both categories are loaded before the checks because their names are needed for the
      // success message.
      NewsCategory oldCategory = ncHelper
          .get(oldCategoryId);
      NewsCategory newCategory = ncHelper
          .get(newCategoryId);

      // 判断目的节点和当前节点是否相同
      if (oldCategoryId.equals(newCategoryId))
      {
        // The same-category case is tested first, so the last-level check is never reached for it,
        // and no update is made.
        msg = "移动的目标节点和当前节点相同，请重新选择！";
      }
      else if (!newCategory.isLastLevel())
      {
        // Only a target whose isLastLevel is true accepts the item. Otherwise the item is left
        // where it was.
        msg = "移动的目标节点不是末级目录，请重新选择！";
      }
      else
      {
        // 修改新闻，把新闻移到新节点上并更新新闻对象
        item.setCateId(newCategoryId);
        // Only the category id of the item as loaded is changed; all its other fields are written
        // back as they were read.
        new NewsHelper().update(item);

        // 获得返回的网页
        msg = new StringBuffer("当前新闻已经成功从节点“")
            .append(
                oldCategory.getCateName())
            .append("”移动到节点“")
            .append(
                newCategory.getCateName())
            .append("”！").toString();
        // For example, moving from category "A" to "B" yields a message naming both categories,
        // the management url and the target value "_parent".
        url = new StringBuffer("/")
            .append(getAppMapName())
            .append("/command/ecIDPNewsManagement")
            .toString();
        target = "_parent";
      }

      // 设置提示信息
      getRequest().setAttribute("msg", msg);
      getRequest().setAttribute("url", url);
      getRequest().setAttribute("target",
          target);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 新闻查询。
   */
  public void search() throws ECException
  {
    // The WHERE part is built once and reused for both the count and the select. Each '?' appended
    // is matched by one entry in paraTypes and one in paraValues, added in the same order, so
    // positions line up with the placeholders.
    try
    {
      // 结构化查询对象
      QueryObject qo = new QueryObject();
      List paraTypes = new ArrayList();
      List paraValues = new ArrayList();

      // 读取输入的信息
      String newsId = getRequest().getParameter(
          "newsId"); // 新闻编号
      String title = getRequest().getParameter(
          "title"); // 标题
      String content = getRequest().getParameter(
          "content"); // 内容
      String author = getRequest().getParameter(
          "author"); // 作者
      String keyword = getRequest().getParameter(
          "keyword"); // 关键字
      String isLocked = getRequest().getParameter(
          "isLocked"); // 是否锁定
      String dateFrom = getRequest().getParameter(
          "dateFrom"); // 起始的日期
      String dateTo = getRequest().getParameter(
          "dateTo"); // 结束的日期

      // 得到计数的SQL语句，为where条件追加查询条件
      String sqlStringPart1 = new News()
          .getCountSqlString();
      // 构造查询sql语句的where部分的条件，查询时需要根据‘DEPT_ID=?’添加过滤
      // 参数类型用java.sql.Types的数值表示：4为整数，12为字符串，91为日期
      String sqlStringPart2 = " WHERE DEPT_ID=?";
      // The department filter is always present and always first, so the first bound value is the
      // user's department id.
      paraTypes.add("4");
      paraValues.add(((User) getUser())
          .getDeptId());
      // 追加新闻编号到where条件子句
      if (newsId.length() > 0
          && !newsId.equals("*"))
      {
        // A field adds a condition only when it is non-empty and not "*", so "*" behaves like
        // leaving the field blank.
        sqlStringPart2 = new StringBuffer(
          sqlStringPart2).append(
          " AND NEWS_ID=?").toString();
        paraTypes.add("4");
        paraValues.add(newsId);
      }
      // 追加新闻标题到where条件子句
      if (title.length() > 0 && !title.equals("*"))
      {
        sqlStringPart2 = new StringBuffer(
            sqlStringPart2).append(
            " AND TITLE LIKE ?").toString();
        paraTypes.add("12");
        // Wrapping the text in % on both sides matches it anywhere in the column. For example,
        // title "sale" becomes the value "%sale%" for " AND TITLE LIKE ?".
        paraValues.add(new StringBuffer("%")
            .append(title).append("%").toString());
      }
      // 追加新闻内容到where条件子句
      if (content.length() > 0
          && !content.equals("*"))
      {
        sqlStringPart2 = new StringBuffer(
          sqlStringPart2).append(
          " AND CONTENT LIKE ?").toString();
        paraTypes.add("12");
        paraValues.add(new StringBuffer("%")
            .append(content).append("%")
            .toString());
      }
      // 追加新闻作者到where条件子句
      if (author.length() > 0 && !author.equals("*"))
      {
        sqlStringPart2 = new StringBuffer(
          sqlStringPart2).append(
          " AND AUTHOR LIKE ?").toString();
        paraTypes.add("12");
        paraValues.add(new StringBuffer("%")
            .append(author).append("%")
            .toString());
      }
      // 追加新闻关键字到where条件子句
      if (keyword.length() > 0
          && !keyword.equals("*"))
      {
        sqlStringPart2 = new StringBuffer(
          sqlStringPart2).append(
          " AND KEYWORD LIKE ?").toString();
        paraTypes.add("12");
        paraValues.add(new StringBuffer("%")
            .append(keyword).append("%")
            .toString());
      }
      // 追加是否锁定到where条件子句
      if (isLocked.length() > 0
          && !isLocked.equals("*"))
      {
        // The lock flag is bound with type 4 and compared for equality, unlike the text fields,
        // which use LIKE.
        sqlStringPart2 = new StringBuffer(
          sqlStringPart2).append(
          " AND IS_LOCKED=?").toString();
        paraTypes.add("4");
        paraValues.add(isLocked);
      }
      // 追加开始日期到where条件子句
      if (dateFrom.length() > 0)
      {
        // Date bounds have no "*" case. Each bound is passed through Utility.getDayStart or
        // getDayEnd before binding, and both comparisons are inclusive (>= and <=).
        dateFrom = Utility.getDayStart(dateFrom);
        sqlStringPart2 = new StringBuffer(
          sqlStringPart2).append(
          " AND LAST_MODIFIED_DATE>=?")
            .toString();
        paraTypes.add("91");
        paraValues.add(dateFrom);
      }
      // 追加结束日期到where条件子句
      if (dateTo.length() > 0)
      {
        dateTo = Utility.getDayEnd(dateTo);
        sqlStringPart2 = new StringBuffer(
          sqlStringPart2).append(
          " AND LAST_MODIFIED_DATE<=?")
            .toString();
        paraTypes.add("91");
        paraValues.add(dateTo);
      }
      // 构成qo中的查询sql语句
      qo
          .setQueryString(new StringBuffer(
              sqlStringPart1).append(
              sqlStringPart2)
              .toString());
      qo.setParaTypes(paraTypes);
      qo.setParaValues(paraValues);

      // 得到查询结果
      // 该函数将执行与qo相应的一条查询结果数量的sql语句，以获得复合条件的数据库中的记录数
      // 以便于建立Paging对象。
      NewsHelper helper = new NewsHelper();
      // At this point the query string is the count statement plus the filter. Its result sizes a
      // Paging object created with a null requested page.
      int newsNumber = helper.getQueryNumber(qo);
      Paging p = new Paging(null, newsNumber,
          getItemsPerPage());

      // The select-all statement reuses the same WHERE part and parameter lists, so the fetched
      // rows are the ones that were counted. The ORDER BY shows the newest LAST_MODIFIED_DATE
      // first.
      sqlStringPart1 = new News()
          .getSelectAllSqlString();

      String sqlStringPart3 = " ORDER BY LAST_MODIFIED_DATE DESC";
      // The query object now holds the select statement. It is stored in p together with the first
      // page of data, and p is kept in the session for later page requests.
      qo
          .setQueryString(new StringBuffer(
              sqlStringPart1)
              .append(sqlStringPart2)
              .append(sqlStringPart3).toString());

      // 存储qo对象到p中
      p.setQueryObject(qo);
      // 调用Helper类中的函数得到符合检索条件新闻，此时的提取方式根据qo来进行
      p.setData(helper.search(p));
      // 将p存储到Session中以便于分页使用
      getSession().setAttribute(
          "NewsSearchPaging", p);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 显示指定记录。<br>
   * 当浏览器端需要检索下一页数据时调用该函数，这里用到了分页界面的一套逻辑。
   */
  public void showItemsOfCertainPageFromSession()
      throws ECException
  {
    // This method relies on search having stored "NewsSearchPaging" in this session. reqPage moves
    // the current page, the stored query object is run again for that page, and p is saved back.
    try
    {
      // 取得在当前会话中保存的paging对象，并设置请求的页码
      Paging p = (Paging) getSession()
          .getAttribute("NewsSearchPaging");
      p
          .resetCurPage(getRequest()
              .getParameter("reqPage"));

      // 用p中保存的查询对象检索当前页所需要的数据
      NewsHelper helper = new NewsHelper();
      p.setData(helper.search(p));
      // 把现在的p存储到Session中以便于分页使用
      getSession().setAttribute(
          "NewsSearchPaging", p);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 显示新闻详细信息。
   */
  public void showNewsDetails() throws ECException
  {
    try
    {
      // 新闻编号
      String newsId = getRequest().getParameter(
          "newsId");
      // The item is loaded before the checks and is set as "item" even when a message is produced.
      News item = new NewsHelper().get(newsId);

      // 判断有没有对新闻网站内容管理的权限
      String msg = "";
      // The permission check comes before the department check, so a user who fails both sees only
      // the permission message.
      if (!PermissionManager
          .hasPermissionToApp(
              getUser(),
              Permission
                  .get("APP_IDP_NEWS_MGT_SAVE")))
      {
        msg = "您没有新闻内容发布管理的权限，请联系系统管理员。";
      }
      else if (!(((User) getUser()).getDeptId())
          .equals(item.getDeptId()))
      {
        msg = "您无权修改其他机构网站的新闻，请联系系统管理员。";
      }

      getRequest().setAttribute("item", item);

      // 有提示信息时重定向到消息页面
      if (msg.length() > 0)
      {
        // The message goes into the session rather than the request because sendRedirect makes the
        // browser issue a new request. The target is the current request path with "ecMsgNoTop"
        // appended.
        getSession().setAttribute("msg", msg);
        setIsRedirect(true);
        String url = new StringBuffer(
            getRequestURIPath())
            .append("ecMsgNoTop")
            .toString();
        getResponse().sendRedirect(url);
      }
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 显示指定类别目录下的所有新闻。
   */
  public void showNewsOfCategory() throws ECException
  {
    // The item count for categoryId, together with reqPage, sizes the Paging object. The helper
    // then receives p to fetch the items for that page.
    try
    {
      // 新闻的类别编号
      String categoryId = getRequest()
          .getParameter("categoryId");
      // 请求的页码
      String reqPage = getRequest().getParameter(
          "reqPage");

      // 得到新闻的数量，以获得分页对象
      NewsHelper helper = new NewsHelper();
      int newsNumber = helper
          .getNewsNumberOfCategory(categoryId);

      // 建立分页对象
      Paging p = new Paging(reqPage, newsNumber,
          getItemsPerPage());

      // 获得执行后的新闻数据
      p.setData(helper.getNewsOfCategory(
          categoryId, p));
      // 页面提示信息
      getRequest().setAttribute("paging", p);
      getRequest().setAttribute("categoryId",
          categoryId);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 更新新闻信息。
   */
  public void updateNews() throws Exception
  {
    // Follows the same steps as addNews but calls update; the posted newsId is carried in the item
    // built by getNewsInfo.
    try
    {
      // 获得新闻对象
      News item = getNewsInfo();

      // 设置修改人编号
      item.setLastModifiedBy(getUser()
          .getCurrentUserId());

      // 执行帮助类操作
      NewsHelper helper = new NewsHelper();
      helper.update(item);

      // 设置提示信息
      String url = new StringBuffer("/")
          .append(getAppMapName())
          .append("/command/ecIDPShowNewsOfCategory?categoryId=").append(
              item.getCateId()).toString();

      getRequest().setAttribute("msg", "新闻已经被成功更新！");
      getRequest().setAttribute("url", url);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 更新新闻信息。
   */
  public void updateNewsInSearch() throws Exception
  {
    // Differs from updateNews only in the return url, which points to the search page.
    try
    {
      // 获得新闻对象
      News item = getNewsInfo();

      // 设置修改人编号
      item.setLastModifiedBy(getUser()
          .getCurrentUserId());

      // 执行帮助类操作
      NewsHelper helper = new NewsHelper();
      helper.update(item);

      // 设置提示信息
      getRequest().setAttribute("msg", "新闻已经被成功更新！");
      getRequest().setAttribute(
          "url",
          new StringBuffer("/")
              .append(getAppMapName())
              .append("/command/ecIDPNewsSearchPage")
              .toString());
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }

  /**
   * 上载文件。
   */
  public void uploadFile() throws ECException
  {
    try
    {
      String filePath = "";
      // today is used twice: once as a folder name and once in the returned link, so both use the
      // same yyyy-MM-dd text.
      String today = Utility.formatDate(Utility
          .getTimeStamp(), "yyyy-MM-dd");
      String folderName = new AttachmentHelper()
          .getId();
      int maxSize = Configuration
          .get(
              "system.upload.max.size",
              100000000);
      String fileRootPath = Configuration
          .get("system.upload.news.dir");

      // The folder path is <system.upload.news.dir>/Dept<department id left-padded with "0" to
      // 8>/<today>/<new attachment id>. For example, department 42 gives Dept00000042.
      File folder = new File(fileRootPath,
          new StringBuffer("Dept")
              .append(
                  Utility.lpad(
                      ((User) getUser())
                          .getDeptId(),
                      8, "0")).toString());
      folder = new File(folder, today);
      folder = new File(folder, folderName);
      // The directories are created before parsing because the multipart request writes the file
      // into folder.getPath().
      folder.mkdirs();

      // 上传文件
      MultipartRequest multi = getMultipartRequest(
          getRequest(), folder.getPath(),
          maxSize, "UTF-8");
      String fileName = multi
          .getFilesystemName("fileName");
      // fileName is null when no file arrived under the field "fileName". In that case the folder
      // created above is deleted and the link is "".
      if (fileName != null)
      {
        File oldFile = new File(folder, fileName);

        // 以文件夹名加原扩展名作为新文件名
        int dotIndex = fileName.indexOf(".");
        // The new name keeps everything from the first dot of the original name. In folder 123,
        // "report.v2.pdf" becomes "123.v2.pdf", and a name without a dot becomes just "123".
        fileName = new StringBuffer(folderName)
            .append(
                dotIndex >= 0 ? fileName.substring(dotIndex)
                    : "").toString();
        File newFile = new File(folder, fileName);

        // 链接经映射条目 ecIDPNewsFile（读取 system.upload.news.dir）指向存放的文件，含 Dept<部门> 一级
        String relativeFileName = new StringBuffer("/")
            .append(getAppMapName()).append("/command/ecIDPNewsFile/")
            .append(folder.getParentFile().getParentFile().getName())
            .append(String.valueOf("/"))
            .append(today)
            .append(String.valueOf("/"))
            .append(folderName).append("/")
            .append(newFile.getName())
            .toString();
        // The folder's grandparent is the Dept folder, so its name supplies the department segment
        // of the link.
        filePath = relativeFileName;
        // The uploaded file is renamed in place to the new name, which the link built above
        // already points to.
        oldFile.renameTo(newFile);
      }
      else
      {
        filePath = "";
        Utility.deleteDir(folder);
      }

      // "link" holds the web path of the stored file, or "" when nothing was uploaded.
      getRequest().setAttribute("link",
          filePath);
    }
    catch (Exception ex)
    {
      logger.error("命令执行异常：" + ex.getMessage(), ex);
      throw new ECException(ex);
    }
  }
}
