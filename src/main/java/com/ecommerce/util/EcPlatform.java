/*
 * Turns numeric codes held as strings into Chinese display names. Each method parses the string
 * with Integer.parseInt and switches on the number, returning an empty string for unknown codes;
 * only the priority lookup catches parse failures, logging them and returning an empty string,
 * while the others let NumberFormatException reach the caller.
 */
package com.ecommerce.util;

import org.apache.log4j.Logger;

/**
* 名  称：核心平台常用公共类
*/
public class EcPlatform
{
	/**
	 * Uses the DTE_APPROVE_STATUS codes from Constants: "2" gives the pass name, "7" gives "", and
	 * "x" or null throws NumberFormatException.
	 */
	public static String getTransferedDataApproveStatusName(String status)
	  {
	    String name = "";
	    switch (Integer.parseInt(status))
	    {
	      case Constants.DTE_APPROVE_STATUS_PROCESSING:
	        name = "未处理";
	        break;
	      case Constants.DTE_APPROVE_STATUS_PASS:
	        name = "通过审批";
	        break;
	      case Constants.DTE_APPROVE_STATUS_DENY:
	        name = "未通过审批";
	        break;
	    }
	    return name;
	  }
  /**
   * 定义日志记录器
   */
  private static final Logger logger = Logger.getLogger(
      ((EcPlatform.centralServletClass != null) ? EcPlatform.centralServletClass :
      (EcPlatform.centralServletClass =
       classForName("com.ecommerce.servlets.CentralServlet"))).getName());
  /**
   * Converts ClassNotFoundException to NoClassDefFoundError; the logger initializer uses it with
   * the servlet class name, so class initialization fails if that class is absent.
   */
  static Class classForName(java.lang.String s)
  {
      try
      {
          return Class.forName(s);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
  }
  static Class centralServletClass;
  /**
   * 得到传递数据的优先级名称
   */
  public static String getTransferedDataPriorityName(String priority)
  {
      // Codes 1, 2 and 3 map to fixed names; a non-numeric or null priority is caught, logged as
      // fatal, and gives "".
      String name = "";
      try
      {
          switch (Integer.parseInt(priority))
          {
          case 1: // '\001'
              name = "\u9AD8";
              break;

          case 2: // '\002'
              name = "\u4E2D";
              break;

          case 3: // '\003'
              name = "\u4F4E";
              break;

          default:
              break;
          }
      }
      catch(Exception e)
      {
          logger.fatal((new StringBuffer()).append("TransferedDataPriorityName非法：").append(priority).toString());
      }
      return name;
  }
  
  /** 
   * 得到转账类型名称
   * 
   */
  public static String getTxbTypeName(String txbType)
  {
      // Matches the DTE_TXB_TYPE values 1 and 2 as literals; parse errors are not caught.
      String name = "";
      switch (Integer.parseInt(txbType))
      {
      case 1: // '\001'
          name = "内部";
          break;
      case 2: // '\002'
          name = "外部";
          break;
      default:
          break;
      }
      return name;

  }
}
