/*
 * Drives Excel through the JACOB COM bridge. It starts Excel, adds a workbook, writes a number to
 * A1 and a formula to A2 of the active sheet, then closes the workbook without saving and quits
 * Excel. COM failures are logged at fatal level instead of being thrown. Once the component
 * exists, cleanup in finally always runs.
 */
package com.ecommerce.util.activeX;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.apache.log4j.Logger;

public class Dispatch_MSExcel {
  private static final Logger logger = Logger.getLogger(Dispatch_MSExcel.class);
  /**
   * 打开Excel并写入数据
   */
  public void OpenExcelAndWriteData() {
    ActiveXComponent EXCEL_APP = null;
    try {
      // 实例化Excel活动对象
      try {
        EXCEL_APP = new ActiveXComponent("Excel.Application");
      } catch (ComFailException cfe) {
        logger.fatal("未安装 Excel:" + cfe.getMessage(), cfe);
        return;
      }
      EXCEL_APP.setProperty("Visible", new Variant(true));
      // 获取工作簿集合
      Dispatch excelBooks = EXCEL_APP.getProperty("Workbooks").toDispatch();
      // 新建工作簿
      Dispatch excelOpen = Dispatch.get(excelBooks, "Add").toDispatch();
      Dispatch activeSheet = Dispatch.get(excelOpen, "ActiveSheet").toDispatch();
      // Range is read as a property with the cell address as its one argument; the int array is
      // the argument-error holder that this invoke form takes.
      Dispatch a1 = Dispatch.invoke(activeSheet, "Range", Dispatch.Get,
          new Object[] { "A1" }, new int[1]).toDispatch();
      Dispatch a2 = Dispatch.invoke(activeSheet, "Range", Dispatch.Get,
          new Object[] { "A2" }, new int[1]).toDispatch();
      // 写入操作、设置值
      Dispatch.put(a1, "Value", "123.456");
      // 也可以写公式
      Dispatch.put(a2, "Formula", "=A1*2");
      // 关闭工作簿，不保存
      Dispatch.call(excelOpen, "Close", new Variant(false));
    } catch (ComFailException cfex) {
      logger.fatal("调用 Excel COM异常，若持续出现此错误请重新启动操作系统:" + cfex.getMessage(), cfex);
    } catch (Exception ex) {
      logger.fatal("向Excel写数据异常！", ex);
    } finally {
      if (EXCEL_APP != null) {
        // This runs even when a COM call failed midway, so Excel does not stay open;
        // ComThread.Release then frees the COM state held by this thread.
        EXCEL_APP.invoke("Quit", new Variant[] {});
        EXCEL_APP = null;
        ComThread.Release();
      }
    }
  }
  protected void finalize() {
  }
  public static void main(String[] args) {
    Dispatch_MSExcel dIals = new Dispatch_MSExcel();
    // 调用Dispatch 向Excel写数据
    dIals.OpenExcelAndWriteData();
  }

}
