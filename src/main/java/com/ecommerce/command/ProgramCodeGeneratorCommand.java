/*
 * Turns a code-generation form into generated source. It reads the request flags and names, checks
 * the table, package and class names, and saves every checked value in the session under code.*
 * keys so the form can be refilled. It then configures three generators with the same settings.
 * The data and helper generators run only when their gen flags are on, and the template generator
 * always runs last, receiving the gen, replace and mapping flags itself. The outcome reaches a
 * result page as the msg and url request attributes, and other failures are logged and rethrown
 * wrapped in ECException.
 */
package com.ecommerce.command;

import com.ecommerce.coder.DataCodeGenerator;
import com.ecommerce.coder.HelperClassCodeGenerator;
import com.ecommerce.coder.TemplateCodeGenerator;
import com.ecommerce.util.ECException;
import com.ecommerce.util.MappingTable;

import java.io.File;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ProgramCodeGeneratorCommand extends ParentCommand {
	private static final Logger logger = Logger.getLogger(ProgramCodeGeneratorCommand.class);

	public ProgramCodeGeneratorCommand() {
		super();
	}

	public ProgramCodeGeneratorCommand(ParentCommand parentCommand) {
		super(parentCommand);
	}

  public void generate() throws ECException {
      // Collects notices that do not stop generation. Only a rejected database configuration name
      // adds to it. Its text is appended to the success, SQL and ECException messages, but not to
      // the rejected-input message.
      StringBuffer warning = new StringBuffer(200);
      try {
          // Flags read with "1".equals are off when the parameter is missing. Flags read with
          // !"0".equals (keepManualCode, genMapping and the gen* flags) are on when it is missing,
          // so a form without genJsp still generates JSP.
          boolean backup = "1".equals(getRequest().getParameter("backup"));
          boolean keepManualCode = !"0".equals(getRequest().getParameter("keepManualCode"));
          boolean multiDelete = "1".equals(getRequest().getParameter("multiDelete"));
          boolean treeObject = "1".equals(getRequest().getParameter("treeObject"));
          boolean forApp = "1".equals(getRequest().getParameter("forApp"));
          boolean setAfterGet = "1".equals(getRequest().getParameter("setAfterGet"));
          boolean useMongoDBFile = "1".equals(getRequest().getParameter("useMongoDBFile"));
          boolean autoLog = "1".equals(getRequest().getParameter("autoLog"));

          boolean genMapping = !"0".equals(getRequest().getParameter("genMapping"));
          boolean replaceMapping = "1".equals(getRequest().getParameter("replaceMapping"));
          boolean genDataClass = !"0".equals(getRequest().getParameter("genDataClass"));
          boolean genHelperClass = !"0".equals(getRequest().getParameter("genHelperClass"));
          boolean genCommandClass = !"0".equals(getRequest().getParameter("genCommandClass"));
          boolean genTestClass = !"0".equals(getRequest().getParameter("genTestClass"));
          boolean genJsp = !"0".equals(getRequest().getParameter("genJsp"));
          boolean replaceExists = "1".equals(getRequest().getParameter("replaceExists"));
          
          // Trimmed and upper-cased, so " order_item " becomes ORDER_ITEM. A missing parameter
          // throws NullPointerException here, which only the final catch handles, wrapping it in
          // ECException instead of showing the back-link message.
          String sourceTableName = getRequest().getParameter("sourceTableName").trim().toUpperCase();
          String dataClassName = getRequest().getParameter("dataClassName");
          String classShowName = getRequest().getParameter("classShowName");  
          // Upper-cased without trimming. As with the table name, a missing parameter ends in the
          // final catch.
          String oracleSequenceName = getRequest().getParameter("oracleSequenceName").toUpperCase();    
          String dbConfName = getRequest().getParameter("dbConfName");
          String author = getRequest().getParameter("author");
          String packageName = getRequest().getParameter("packageName");

          // Validation runs before anything is stored in the session, so rejected names are never
          // remembered. A missing or empty package name skips the check, but a missing or empty
          // class name fails it.
          if (sourceTableName.length() == 0) {
              throw new IllegalArgumentException("请输入数据表名称。");
          }
          // com.shop.data passes, but com.2shop fails because 2 cannot start an identifier. The
          // name is escaped before joining the message, since messages carry HTML such as <br/>.
          if (packageName != null && packageName.length() > 0 && !isQualifiedJavaName(packageName)) {
              throw new IllegalArgumentException("包名不是合法的Java名称：" + escapeHtml(packageName));
          }
          // null is tested first so isJavaIdentifier never receives null, and the message then
          // shows an empty name.
          if (dataClassName == null || !isJavaIdentifier(dataClassName)) {
              throw new IllegalArgumentException("数据类名不是合法的Java名称：" + (dataClassName == null ? "" : escapeHtml(dataClassName)));
          }

          //保存页面的输入状态，以方便下次输入
          getSession().setAttribute("code.backup", (backup?"1":"0"));
          getSession().setAttribute("code.multiDelete", (multiDelete?"1":"0"));
          getSession().setAttribute("code.treeObject", (treeObject?"1":"0"));
          getSession().setAttribute("code.forApp", (forApp?"1":"0"));
          getSession().setAttribute("code.setAfterGet", (setAfterGet?"1":"0"));
          getSession().setAttribute("code.useMongoDBFile", (useMongoDBFile?"1":"0"));
          getSession().setAttribute("code.autoLog", (autoLog?"1":"0"));

          // Each flag is stored as resolved, so a default-on flag whose parameter was missing is
          // remembered as "1".
          getSession().setAttribute("code.genMapping", (genMapping?"1":"0"));
          getSession().setAttribute("code.replaceMapping", (replaceMapping?"1":"0"));
          getSession().setAttribute("code.genDataClass", (genDataClass?"1":"0"));
          getSession().setAttribute("code.genHelperClass", (genHelperClass?"1":"0"));
          getSession().setAttribute("code.genCommandClass", (genCommandClass?"1":"0"));
          getSession().setAttribute("code.genTestClass", (genTestClass?"1":"0"));
          getSession().setAttribute("code.genJsp", (genJsp?"1":"0"));
          getSession().setAttribute("code.replaceExists", (replaceExists?"1":"0"));
                    
          // Names are stored as received, except the table and sequence names, which are kept in
          // their upper-cased form.
          getSession().setAttribute("code.sourceTableName", sourceTableName);
          getSession().setAttribute("code.dataClassName", dataClassName);
          getSession().setAttribute("code.classShowName", classShowName);
          getSession().setAttribute("code.oracleSequenceName", oracleSequenceName);
          getSession().setAttribute("code.dbConfName", dbConfName);
          getSession().setAttribute("code.author", author);
          getSession().setAttribute("code.packageName", packageName);
          
          //生成 DataClass
          DataCodeGenerator dataCodeGenerator = new DataCodeGenerator(packageName);
          dataCodeGenerator.setBackup(backup);
          dataCodeGenerator.setKeepManualCode(keepManualCode);
          dataCodeGenerator.setSourceTableName(sourceTableName);
          dataCodeGenerator.setDataClassName(dataClassName);
          dataCodeGenerator.setClassShowName(classShowName);
          dataCodeGenerator.setOracleSequenceName(oracleSequenceName);
          dataCodeGenerator.setAuthor(author);
          dataCodeGenerator.setTreeObject(treeObject);
          dataCodeGenerator.setAutoLog(autoLog);
          // setDBConfName reports failure by returning false rather than throwing. Its error text
          // becomes a warning and generation goes on, even when genDataClass is off. The helper
          // and template generators' results for the same call are not checked.
          boolean dbConfSet = dataCodeGenerator.setDBConfName(dbConfName);
          if (!dbConfSet) {
              warning.append(dataCodeGenerator.getErrorMessage());
          }
          dataCodeGenerator.setForApp(forApp);
          dataCodeGenerator.setSetAfterGet(setAfterGet);
          dataCodeGenerator.setUseMongoDBFile(useMongoDBFile);
          
          //生成 HelperClass
          HelperClassCodeGenerator helperCodeGenerator = new HelperClassCodeGenerator(packageName);
          helperCodeGenerator.setBackup(backup);
          helperCodeGenerator.setKeepManualCode(keepManualCode);
          helperCodeGenerator.setSourceTableName(sourceTableName);
          helperCodeGenerator.setDataClassName(dataClassName);
          helperCodeGenerator.setClassShowName(classShowName);
          helperCodeGenerator.setTreeObject(treeObject);
          helperCodeGenerator.setAuthor(author);
          helperCodeGenerator.setAutoLog(autoLog);
          helperCodeGenerator.setDBConfName(dbConfName);
          helperCodeGenerator.setForApp(forApp);
          helperCodeGenerator.setUseMongoDBFile(useMongoDBFile);
          
          //生成 JSP/Template
          TemplateCodeGenerator templateCodeGenerator = new TemplateCodeGenerator();
          templateCodeGenerator.setPackageName(packageName);
          templateCodeGenerator.setBackup(backup);
          templateCodeGenerator.setKeepManualCode(keepManualCode);
          templateCodeGenerator.setSourceTableName(sourceTableName);
          templateCodeGenerator.setDataClassName(dataClassName);
          templateCodeGenerator.setClassShowName(classShowName);
          templateCodeGenerator.setAuthor(author);
          templateCodeGenerator.setTreeObject(treeObject);
          templateCodeGenerator.setSetAfterGet(setAfterGet);
          templateCodeGenerator.setMultiDelete(multiDelete);
          templateCodeGenerator.setAutoLog(autoLog);
          templateCodeGenerator.setDBConfName(dbConfName);
          templateCodeGenerator.setForApp(forApp);
          templateCodeGenerator.setUseMongoDBFile(useMongoDBFile);
          
          // Only the template generator receives the gen flags and replaceExists. Whether the data
          // and helper generators run is decided in this method below.
          templateCodeGenerator.setIsGenDataClass(genDataClass);
          templateCodeGenerator.setIsGenHelperClass(genHelperClass);
          templateCodeGenerator.setIsGenCommandClass(genCommandClass);
          templateCodeGenerator.setIsGenTestClass(genTestClass);
          templateCodeGenerator.setIsGenJSP(genJsp);
          templateCodeGenerator.setIsReplaceExists(replaceExists);
          // The entries go to the mapping file of the generated code (WEB-INF/mapping.properties
          // under the pages folder that system.coder.output.dir gives), never to this application's.
          if (genMapping)
              templateCodeGenerator.setMapping(getMappingTable(templateCodeGenerator.getAppSourceDir()));
          templateCodeGenerator.setIsGenMapping(genMapping);          
          templateCodeGenerator.setIsReplaceMapping(replaceMapping);
          templateCodeGenerator.setIsGenMapping(genMapping);          

          // Order is data class, then helper class, then the template generator. If an earlier
          // generator throws, the later ones do not run.
          if (genDataClass)
              dataCodeGenerator.generate();

          if (genHelperClass)
              helperCodeGenerator.generate();

          templateCodeGenerator.generate();

          // The tree-column check comes after generation, and a missing tree column still counts
          // as success with an extra notice. The template generator always reads the table.
          if (treeObject && !templateCodeGenerator.hasTreeCol()) {
              // The warning text follows the fixed message directly, with no separator.
              getRequest().setAttribute("msg", new StringBuffer("代码已经成功生成！但发现数据库表中不包含树形结构必须的字段。").append(warning).toString());
          } else {
              getRequest().setAttribute("msg", new StringBuffer("代码已经成功生成！").append(warning).toString());
          }
          // Links back to the generator form under the mapped application name, for example
          // /app/command/ecCommonCodeGenerator when getAppMapName() returns app.
          getRequest().setAttribute("url", new StringBuffer("/").append(getAppMapName()).append("/command/ecCommonCodeGenerator").toString());
      } catch (SQLException se) {
          // Database failures become a checklist message ending with the driver's message and any
          // warning. history.go(-1) sends the browser back to the filled form.
          logger.error("生成代码数据库异常：" + se.getMessage(), se);
          getRequest().setAttribute(
                  "msg",
                  new StringBuffer("代码生成失败！请确认：").append("<br/>").append("1、数据库连接配置是否正确；").append("<br/>").append("2、数据库中的表或视图是否正确创建；").append(
                          "<br/>").append("3、数据库用户的权限是否正确设置。").append("<br/>").append(se.getMessage()).append("<br/>").append(warning).toString());
          getRequest().setAttribute("url", "JavaScript:history.go(-1)");
      } catch (ECException ae) {
          // ECException from the generators or helpers is shown to the user rather than rethrown.
          getRequest().setAttribute("msg", new StringBuffer("代码生成失败：").append(ae.getMessage()).append("<br/>").append(warning).toString());
          getRequest().setAttribute("url", "JavaScript:history.go(-1)");
      } catch (IllegalArgumentException iae) {
          // Rejected input ends on its message with a back link, like the other failures.
          getRequest().setAttribute("msg", new StringBuffer("代码生成失败：").append(iae.getMessage()).toString());
          getRequest().setAttribute("url", "JavaScript:history.go(-1)");
      } catch (Exception e) {
          // Anything else, including NullPointerException from missing parameters and IOException
          // from the mapping file, is logged with the warning and rethrown. No msg or url is set
          // in that case.
          logger.error("生成代码异常：" + e.getMessage() + "<br/>" + warning, e);
          throw new ECException(e);
      }
  }

  /**
   * The mapping file of the generated code, WEB-INF/mapping.properties under the pages folder;
   * an empty one is made when there is none yet.
   */
  private static MappingTable getMappingTable(String appSourceDir) throws java.io.IOException {
      // The path has a parent below appSourceDir, so getParentFile is never null here.
      File file = new File(appSourceDir, "WEB-INF/mapping.properties");
      // An empty file is created first so MappingTable is always given an existing file.
      if (!file.exists()) {
          file.getParentFile().mkdirs();
          file.createNewFile();
      }
      return new MappingTable(file);
  }

  /**
   * Replaces the HTML markup characters so the value shows as plain text in the message.
   */
  private static String escapeHtml(String s) {
      // Each character is copied or replaced, so a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. The
      // extra 16 characters of capacity only reduce regrowth.
      StringBuffer sb = new StringBuffer(s.length() + 16);
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '&': sb.append("&amp;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
          }
      }
      return sb.toString();
  }

  private static boolean isQualifiedJavaName(String name) {
      // The limit -1 keeps empty parts, so com..shop and com.shop. yield an empty part that
      // isJavaIdentifier rejects. A name without dots is checked as a single part.
      String[] parts = name.split("\\.", -1);
      for (int i = 0; i < parts.length; i++) {
          if (!isJavaIdentifier(parts[i])) {
              return false;
          }
      }
      return true;
  }

  private static boolean isJavaIdentifier(String name) {
      // Empty strings are rejected. The first character must be an identifier start (letters,
      // currency symbols such as $, connecting characters such as _), while later ones may also be
      // digits, so a1 passes and 1a fails.
      if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
          return false;
      }
      for (int i = 1; i < name.length(); i++) {
          if (!Character.isJavaIdentifierPart(name.charAt(i))) {
              return false;
          }
      }
      return true;
  }
}
