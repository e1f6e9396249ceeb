/*
 * Runs command-line mains of the program against files written under one scratch folder and checks
 * what they print and what they leave on disk. Mains that return are run in this JVM, with
 * System.out captured by out() or log events gathered by LogCapture. The rest go to a child JVM
 * through start() and run(), whose merged output lands in out*.txt files that output() joins.
 * clean() empties the folder once and builds the settings text the tests copy.
 */
package com.ecommerce.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.LogCapture;
import com.ecommerce.LogCapture.Body;
import com.ecommerce.encryption.Encryption;
import com.ecommerce.encryption.EncryptionManager;

/**
 * The command-line tools, each run through its main on files made under target/cli-tools-test:
 * the settings editor, the mapping-file normaliser, the time converter, the digest and Base64
 * printers, the batch-program framework through test/TestExecutable, TableEntryGroup's test main
 * and the beans of a context file. Mains that end with System.exit run in a child JVM with this
 * JVM's java and class path.
 */
public class CommandLineToolsTest {

	/**
	 * Absolute, because child JVMs run with other working folders.
	 */
	private static final Path DIR = Paths.get("target/cli-tools-test").toAbsolutePath();
	/** Settings as the application's, with the database in memory. */
	private static String config;
	/** A modification time on a fixed day, so that the dated backup has a known name. */
	private static final long OLD_TIME = 1577966400000L; // 2020-01-02 12:00 UTC
	/**
	 * The suffix a dated backup gets for a file last modified at OLD_TIME, formatted in this JVM's
	 * default time zone; tests compare backups with file + BACKUP.
	 */
	private static final String BACKUP = new SimpleDateFormat(".yyyy-MM-dd").format(OLD_TIME);

	@BeforeClass
	public static void clean() throws Exception {
		FileUtils.deleteQuietly(DIR.toFile());
		Files.createDirectories(DIR);
		// The H2 URL switches from a file under target/db to a named in-memory database;
		// DB_CLOSE_DELAY=-1 keeps it alive until the JVM ends rather than until its last
		// connection closes.
		config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.properties")), StandardCharsets.UTF_8)
				.replace("jdbc:h2:file:./target/db/ecommerce", "jdbc:h2:mem:cli;DB_CLOSE_DELAY=-1");
	}

	private static Path write(Path file, String content) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String text(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** A log4j configuration that writes bare messages at the level given to the file, or to the console. */
	private static String logConfig(String level, Path file) {
		// The PatternLayout %m%n leaves only the message text, so tests can search the log for
		// exact phrases; the trailing empty string ends the document with a newline.
		return String.join("\n",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">",
				"<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">",
				file == null ? "  <appender name=\"out\" class=\"org.apache.log4j.ConsoleAppender\">"
						: "  <appender name=\"out\" class=\"org.apache.log4j.FileAppender\"><param name=\"File\" value=\"" + file + "\"/>"
								+ "<param name=\"Encoding\" value=\"UTF-8\"/>",
				"    <layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%m%n\"/></layout>",
				"  </appender>",
				"  <root><priority value=\"" + level + "\"/><appender-ref ref=\"out\"/></root>",
				"</log4j:configuration>", "");
	}

	/** What the body prints to System.out. */
	private static String out(Body body) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			body.run();
		} finally {
			System.setOut(saved);
		}
		// Decoded as UTF-8, matching the PrintStream, so Chinese text compares correctly.
		return buffer.toString("UTF-8");
	}

	/**
	 * Starts a child JVM in the folder with this JVM's class path; the command holds JVM options,
	 * the main class and its arguments. Output and errors go to the file the process is given.
	 */
	private static Process start(Path folder, String... command) throws Exception {
		// Each class-path entry is made absolute because the child starts in another folder, where
		// relative entries would no longer resolve.
		String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(entry -> new File(entry).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
		// The child uses the same java binary as this JVM; the encoding options make its console
		// output UTF-8 so Chinese text can be read back, and headless keeps it from needing a
		// display.
		List<String> line = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath, "-Dsun.stdout.encoding=UTF-8", "-Dstdout.encoding=UTF-8", "-Djava.awt.headless=true"));
		line.addAll(Arrays.asList(command));
		Files.createDirectories(folder);
		// Errors are merged into the output, which goes to a new out*.txt file in the folder;
		// output() later gathers every such file there.
		return new ProcessBuilder(line).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(Files.createTempFile(folder, "out", ".txt").toFile()).start();
	}

	/** Runs a child JVM to its end and gives its output; fails unless it exits with 0. */
	private static String run(Path folder, String... command) throws Exception {
		Process process = start(folder, command);
		try {
			// A child still running after 60 seconds fails the test, and destroyForcibly in
			// finally makes sure it does not keep running afterwards.
			assertTrue("still running: " + Arrays.toString(command), process.waitFor(60, TimeUnit.SECONDS));
		} finally {
			process.destroyForcibly();
		}
		// Output is read before the exit value is checked, so a failing exit shows what the child
		// printed.
		String output = output(folder);
		assertEquals(output, 0, process.exitValue());
		return output;
	}

	/** The output of every child JVM started in the folder. */
	private static String output(Path folder) throws Exception {
		StringBuilder all = new StringBuilder();
		try (Stream<Path> files = Files.list(folder)) {
			// Only files whose names start with out are read, sorted by name: a fixed order,
			// though it need not match the order in which the children started.
			for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().startsWith("out")).sorted()::iterator) {
				all.append(text(file));
			}
		}
		return all.toString();
	}

	@Test
	public void configurationMainChangesOnlyKeysThatHaveAValueAndKeepsABackup() throws Exception {
		Path folder = DIR.resolve("configuration");
		Path file = write(folder.resolve("config.properties"), config);
		write(folder.resolve("logConfig.xml"), logConfig("warn", null));
		byte[] before = Files.readAllBytes(file);
		// Stamping the old time makes the backup name end with BACKUP.
		file.toFile().setLastModified(OLD_TIME);

		// The arguments are the file, then key and value pairs. A value changes the key, an empty
		// value only prints it, and a key missing from the file is not added, as the checks below
		// show.
		String output = run(folder, "com.ecommerce.util.Configuration", file.toString(),
				"system.display.records.per.page", "20", "system.app.name", "", "no.such.key", "x");
		assertTrue(output.contains("system.display.records.per.page的值由:10 改为:20"));
		assertTrue(output.contains("system.app.name的值为:管理平台"));
		assertTrue(output.contains("保存：" + file));
		// The backup holds the file's bytes from before the change.
		assertArrayEquals(before, Files.readAllBytes(Paths.get(file + BACKUP)));
		String saved = text(file);
		assertTrue(saved.contains("system.display.records.per.page=20"));
		assertTrue(saved.contains("system.app.name=管理平台"));
		// Comment lines of the original settings survive the rewrite.
		assertTrue(saved.contains("# 密码保存方式：3 摘要"));
		assertFalse(saved.contains("no.such.key"));
	}

	@Test
	public void mappingTableMainRewritesTheFileWithABackupAndOrigKeepsTheLines() throws Exception {
		// A group comment between rows of hashes, an entry comment, an entry with only a page, and
		// a full entry with a named next page.
		String mapping = String.join("\n",
				"#######################################################################################",
				"# 命令行测试",
				"#######################################################################################",
				"# 只有页面的条目",
				"/ecCliPage = /jsp/cli.jsp",
				"/ecCliList = UserCommand, list, false, APP_CLI, /jsp/cli/list.jsp, done=/jsp/cli/done.jsp",
				"");
		Path folder = DIR.resolve("mapping");
		Path normal = write(folder.resolve("normal.properties"), mapping);
		Path orig = write(folder.resolve("orig.properties"), mapping);
		normal.toFile().setLastModified(OLD_TIME);

		// Runs in this JVM; the file is rewritten in place after a dated backup of the old text.
		String output = out(() -> MappingTable.main(new String[] {normal.toString()}));
		assertTrue(output.contains("保存Mapping文件：" + normal + "成功！"));
		assertEquals(mapping, text(Paths.get(normal + BACKUP)));
		String saved = text(normal);
		// The page-only entry is written in full form, with NullCommand, forward, true and an
		// empty field before the page.
		assertTrue(saved.contains("/ecCliPage = NullCommand, forward, true, , /jsp/cli.jsp"));
		// Reading the rewritten file back shows that the group comment, the entry comment and the
		// named next page all survive.
		MappingTable table = new MappingTable(normal.toFile());
		assertEquals("命令行测试", table.getTableEntryGroup()[0].getComment().getString(0));
		assertEquals("只有页面的条目", table.getEntry("/ecCliPage").getComment().getString(0));
		assertEquals("/jsp/cli/done.jsp", table.getEntry("/ecCliList").getNextPage("done"));

		// With -orig, the page-only line is still in its short form afterwards.
		out(() -> MappingTable.main(new String[] {"-orig", orig.toString()}));
		assertTrue(text(orig).contains("/ecCliPage = /jsp/cli.jsp"));
	}

	@Test
	public void tableEntryGroupMainAddsItsTestGroupToTheFileItIsGiven() throws Exception {
		Path copy = DIR.resolve("group").resolve("mapping.properties");
		Files.createDirectories(copy.getParent());
		// A copy, so the project's own mapping file stays unchanged.
		Files.copy(Paths.get("src/main/webapp/WEB-INF/mapping.properties"), copy);

		TableEntryGroup.main(new String[] {copy.toString()});
		MappingTable table = new MappingTable(copy.toFile());
		TableEntry added = table.getEntry("/ecTestSearch2");
		assertEquals("net.pthl.dadianxiuding.command.FeedBackCommand", added.getClassName());
		assertEquals("searchAll", added.getMethodName());
		TableEntryGroup[] groups = table.getTableEntryGroup();
		// The added group comes last, and the entries already in the file stay readable.
		assertEquals("测试", groups[groups.length - 1].getComment().getString(0));
		assertNotNull(table.getEntry("/ecAdminHome"));
	}

	@Test
	public void utilityTimeConvertsMillisecondsAndDates() throws Exception {
		String fromMillis = out(() -> Utility.main(new String[] {"-time", "1000000000123"}));
		// The expected text is formatted with the same pattern in this JVM's default zone, so the
		// check holds in any time zone.
		assertTrue(fromMillis.contains("  时间值：1000000000123\t的时间为："
				+ new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss.SSS").format(1000000000123L)));
		assertTrue(fromMillis.contains("当前时间："));

		String fromDate = out(() -> Utility.main(new String[] {"-time", "2001-09-09 09:46:40"}));
		// Parsed in the default zone, the reverse of the conversion above.
		long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2001-09-09 09:46:40").getTime();
		assertTrue(fromDate.contains("输入时间：2001-09-09 09:46:40\t时间值：" + expected));

		// Input in neither form gives an error message instead of a time.
		assertTrue(out(() -> Utility.main(new String[] {"-time", "明天"})).contains("时间格式不正确！"));
	}

	@Test
	public void encryptionMainsLogTheDigestsAndABase64RoundTrip() throws Exception {
		// Both loggers go to DEBUG so the mains' debug messages are not filtered out before
		// LogCapture.during returns the events logged while the body runs.
		Logger[] loggers = {Logger.getLogger(Encryption.class), Logger.getLogger(EncryptionManager.class)};
		for (Logger logger : loggers) {
			logger.setLevel(Level.DEBUG);
		}
		List<String> messages = LogCapture.during(() -> {
			Encryption.main(new String[0]);
			EncryptionManager.main(new String[0]);
		}, loggers).stream().map(LoggingEvent::getRenderedMessage).collect(Collectors.toList());
		// Exactly four messages in this order: two Encryption.encrypt results, then the Base64
		// form and the plain text of the same password.
		assertEquals(Arrays.asList(
				"pwd=" + Encryption.encrypt("<admin-password>"),
				"pwd=" + Encryption.encrypt("<super-admin-password>"),
				"pwd=" + Base64.getEncoder().encodeToString("<super-admin-password>".getBytes(StandardCharsets.UTF_8)),
				"pwd=<super-admin-password>"), messages);
	}

	@Test
	public void executableRunsUntilTheStopFileAndShowsItsHelp() throws Exception {
		Path folder = DIR.resolve("executable");
		Path settings = write(folder.resolve("conf").resolve("config.properties"), config);
		Path log = folder.resolve("run.log");
		Path logSettings = write(folder.resolve("conf").resolve("logConfig.xml"), logConfig("info", log));
		Path tmp = folder.resolve("tmp");
		Files.createDirectories(tmp);
		// Both the service and the -stop run get this temporary folder, where TestExecutable.tmp
		// must be gone once the service ends.
		String tmpDir = "-Djava.io.tmpdir=" + tmp;

		// absolute paths after -c and -l, a new run each second, connections kept between runs
		Process service = start(folder.resolve("service"), tmpDir, "com.ecommerce.test.TestExecutable",
				"-c", settings.toString(), "-l", logSettings.toString(), "-t", "1", "-autoclean", "false");
		try {
			// Polls every 100 ms, up to about 60 seconds, until the service dies or its log holds
			// the wait text.
			for (int i = 0; i < 600 && service.isAlive() && !(Files.exists(log) && text(log).contains("等待5秒")); i++) {
				Thread.sleep(100);
			}
			// On failure the message is the service's output so far.
			assertTrue(output(folder.resolve("service")), Files.exists(log) && text(log).contains("等待5秒"));
			// The stop command must itself exit with 0, and then the service must end within 30
			// seconds.
			run(folder.resolve("stop"), tmpDir, "com.ecommerce.test.TestExecutable", "-stop");
			assertTrue(service.waitFor(30, TimeUnit.SECONDS));
		} finally {
			service.destroyForcibly();
		}
		// A clean stop exits with 0, leaves no TestExecutable.tmp and logs that the stop was seen.
		assertEquals(0, service.exitValue());
		assertFalse(Files.exists(tmp.resolve("TestExecutable.tmp")));
		assertTrue(output(folder.resolve("service")).contains("成功加载配置文件：" + settings));
		assertTrue(text(log).contains("检测到需要停止服务。"));

		// -help prints the description and the options, and exits with 0.
		String help = run(folder.resolve("help"), "com.ecommerce.test.TestExecutable", "-help");
		assertTrue(help.contains("可执行程序测试程序。"));
		assertTrue(help.contains("-stop\t\t\t：停止服务。"));
	}

	@Test
	public void getBeanReadsTheContextFileTheCallerNames() throws Exception {
		Path folder = DIR.resolve("platform");
		String beans = String.join("\n",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
				"    xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">",
				"  <bean id=\"cliBean\" class=\"java.lang.String\"><constructor-arg value=\"来自上下文文件\"/></bean>",
				"  <bean id=\"evaluatePlanMgr\" class=\"java.util.ArrayList\"/>",
				"</beans>", "");
		Path context = write(folder.resolve("beans.xml"), beans);
		// getBean reads from the file set here.
		Platform.setSpringConfigFile(context.toString());
		assertEquals("来自上下文文件", Platform.getBean("cliBean"));

		// Platform.main reads Config.properties and checkLogConfig.xml from the working folder
		// and asks for the bean evaluatePlanMgr, here from -DbaseContext.xml.
		Path work = folder.resolve("main");
		write(work.resolve("Config.properties"), config);
		write(work.resolve("checkLogConfig.xml"), logConfig("debug", null));
		// The child's output must name the class of the bean it got back.
		String output = run(work, "-DbaseContext.xml=" + context, "com.ecommerce.util.Platform");
		assertTrue(output, output.contains("返回数据：class java.util.ArrayList"));
	}
}
