package com.ecommerce.test;

import com.business.b2c.util.StringUtils;
import com.ecommerce.util.Executable;

import java.io.File;

/**
 * Sample Executable that idles until it is asked to stop.
 */
public class TestExecutable extends Executable {

	public TestExecutable() {
		super();
	}

	@Override
	protected boolean canStop() {
		return true;
	}

	@Override
	protected int Execute(String[] args, long logid)
			throws InterruptedException {
		logger.info("在这里加入执行文件需要执行的程序代码。");

		// The stop flag is checked every 5 seconds, so a stop request can take up to 5 seconds to
		// be noticed. The stop file is left for commonMain, which ends a -t loop on it and deletes
		// it when the program ends.
		while (true) {
			if (isStop()) {
				logger.info("检测到需要停止服务。");
				return 0;

			} else {
				logger.info("等待5秒");
				Thread.sleep(5000);
			}

		}
	}

	@Override
	protected String getHelpMsg() {
		return null;
	}

	@Override
	protected String getProgramName() {
		return "可执行程序测试程序。";
	}

	/**
	 * Ten rounds each time 100000 string concatenations against explicit StringBuffer building.
	 * The program then starts through commonMain.
	 */
	public static void main(String[] args) {
		String str = "" + File.separator + File.separator;
		System.out.print(str);
		for (int j = 0; j < 10; j++) {
			String strTmp = "";
			long start = System.currentTimeMillis();
			for (int i = 0; i < 100000; i++) {
				strTmp = "test" + File.separatorChar;
			}
			System.out.println("字符串耗时："
					+ StringUtils.timeToStr(System.currentTimeMillis() - start)
					+ strTmp);

			strTmp = "";
			start = System.currentTimeMillis();
			for (int i = 0; i < 100000; i++) {
				strTmp = new StringBuffer().append("test").append(
						File.separatorChar).toString();
			}
			System.out.println("字符耗时："
					+ StringUtils.timeToStr(System.currentTimeMillis() - start));
		}
		TestExecutable oPorgram = new TestExecutable();
		oPorgram.commonMain(args);
	}

}
