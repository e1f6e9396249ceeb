/*
 * Starts the WPS application through the JACOB COM bridge and makes its window visible. It then
 * quits WPS and releases the COM thread in the same call. main only creates an instance and runs
 * that method. Failures are logged at fatal level rather than thrown.
 */
package com.ecommerce.util.activeX;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.ComThread;
import com.jacob.com.Variant;

import org.apache.log4j.Logger;

public class Dispatch_KSWPS {
  private static final Logger logger = Logger.getLogger(Dispatch_KSWPS.class);
  /**
   * 打开WPS并写入数据
   */
  public void OpenWordAndWriteData() {
      ActiveXComponent  WPSApp = null;
    try {
      // 实例化WPS活动对象
      try {
           WPSApp = new ActiveXComponent("WPS.Application");
      } catch (ComFailException cfe) {
            logger.fatal("未安装 WPS:"+cfe.getMessage(),cfe);
            // The outer finally still runs after this return, but WPSApp is still null, so neither
            // Quit nor ComThread.Release is called.
            return;
      }
      WPSApp.setProperty("Visible", new Variant(true));
      
    } catch (ComFailException cfex) {
      logger.fatal("调用 WPS COM异常，若持续出现此错误请重新启动操作系统:" + cfex.getMessage(), cfex);
    } catch (Exception ex) {
      logger.fatal("设置Visible异常!", ex);
    } finally {
        // Quit runs whenever the component was created, including after a failure on Visible, so
        // the WPS process is not left running.
        if (WPSApp!= null) {
            WPSApp.invoke("Quit", new Variant[] { });
            WPSApp= null;
            // 释放COM线程
            ComThread.Release();
        }
    }
    
  }
  protected void finalize() {
  }
  
  public static void main(String[] args) {
    Dispatch_KSWPS dIals = new Dispatch_KSWPS();
    dIals.OpenWordAndWriteData();
  }

}
