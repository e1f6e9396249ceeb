/*
 * Drives the Word, Excel and WPS automation classes through the jacob COM API, on files under a
 * folder that is emptied once before the class runs. Each Word test writes its own template into
 * its own subfolder, so tests share no files. Results are checked by reading files back as UTF-8
 * or by capturing the classes' log output. The cell-formula test talks to Excel through Dispatch
 * directly instead of through a wrapper class.
 */
package com.ecommerce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.LogCapture;
import com.ecommerce.util.activeX.Dispatch_KSWPS;
import com.ecommerce.util.activeX.Dispatch_MSExcel;
import com.ecommerce.util.activeX.Dispatch_MSWord;
import com.ecommerce.util.activeX.WordDocument;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * Office automation (util/activeX) over the stand-in COM bridge, on files made under
 * target/office-test: a document there is UTF-8 text with its bookmarks written
 * "[bookmark Name]text[/bookmark]". WordDocument's main ends with System.exit, so it runs in a
 * child JVM.
 */
public class OfficeAutomationTest {

	/**
	 * The path is absolute so that the child JVM, started in another working folder, still reaches
	 * the same files.
	 */
	private static final Path DIR = Paths.get("target/office-test").toAbsolutePath();
	/** The lock file both Word classes name; on this system it lands in the working folder. */
	private static final File LOCK = new File("c:\\Temp\\WordSync.tmp");
	/**
	 * The template holds one bookmark, Name, and one placeholder, <<数据>>; the tests compare
	 * against this text with those parts changed.
	 */
	private static final String TEMPLATE = "致：[bookmark Name]姓名[/bookmark]\n您的<<数据>>已收到。\n";

	@BeforeClass
	public static void clean() throws Exception {
		// The whole tree is removed first, so leftovers from an earlier run, such as a properties
		// file, cannot make an assertion pass.
		FileUtils.deleteQuietly(DIR.toFile());
		Files.createDirectories(DIR);
	}

	/**
	 * Creates the parent folders, which lets each test pick a fresh subfolder by name alone.
	 */
	private static Path write(String name, String content) throws Exception {
		Path file = DIR.resolve(name);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String text(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@Test
	public void wordFillsACopyOfTheTemplateAndSavesItUnderANewName() throws Exception {
		Path template = write("word/letter.doc", TEMPLATE);
		Path dest = DIR.resolve("word/letter-1.doc");
		Path saved = DIR.resolve("word/letter-1-final.doc");
		Dispatch_MSWord word = new Dispatch_MSWord();
		try {
			// openTemplate copies the template to dest and works on the copy; the error message
			// serves as the assertion message.
			assertTrue(word.getErrorMessage(), word.openTemplate(template.toString(), dest.toString()));
			assertTrue(word.updateBookMark("Name", "张三"));
			assertTrue(word.callReplaceWord("<<数据>>", "申请"));
			word.saveAs(saved.toString());
		} finally {
			// closeWord runs in finally so the lock file is released even when an assertion fails;
			// the check after the block expects it gone.
			word.closeWord();
		}
		// Only the text between the bookmark markers changes; the markers stay. The template
		// itself is left as written.
		assertEquals("致：[bookmark Name]张三[/bookmark]\n您的申请已收到。\n", text(saved));
		assertEquals(TEMPLATE, text(template));
		assertEquals("", word.getErrorMessage());
		assertFalse(word.hasError());
		assertFalse(LOCK.exists());
	}

	@Test
	public void aBookmarkTheDocumentLacksIsKeptWithItsValueBesideTheTarget() throws Exception {
		Path template = write("missing/form.doc", TEMPLATE);
		Path dest = DIR.resolve("missing/form-1.doc");
		Dispatch_MSWord word = new Dispatch_MSWord();
		try {
			assertTrue(word.openTemplate(template.toString(), dest.toString()));
			// A bookmark absent from the document makes updateBookMark return false and records an
			// error.
			assertFalse(word.updateBookMark("Phone", "010-1234"));
		} finally {
			word.closeWord();
		}
		assertTrue(word.getErrorMessage(), word.getErrorMessage().contains("找不到模板标签Phone"));
		assertTrue(word.hasError());
		Properties failed = new Properties();
		// The unused value is written to a properties file named after the destination: form-1.doc
		// gives form-1.properties.
		try (InputStream in = Files.newInputStream(DIR.resolve("missing/form-1.properties"))) {
			failed.load(in);
		}
		assertEquals("010-1234", failed.getProperty("Phone"));
	}

	@Test
	public void replacingTextInAFileSavesTheFileItself() throws Exception {
		Path doc = write("replace/notice.doc", TEMPLATE);
		// The three-argument form opens the named file, replaces the text and saves the same file;
		// the bookmark is untouched.
		new Dispatch_MSWord().callReplaceWord(doc.toString(), "<<数据>>", "申请");
		assertEquals("致：[bookmark Name]姓名[/bookmark]\n您的申请已收到。\n", text(doc));
	}

	@Test
	public void docToHtmlWritesTheTextAsAnHtmlPage() throws Exception {
		Path doc = write("html/note.doc", "第一行 [bookmark Who]A&B[/bookmark]\n<第二行>\n");
		Path html = DIR.resolve("html/note.htm");
		// Each text line becomes a <p>, bookmark markers are dropped but their content stays, and
		// &, < and > are escaped.
		assertTrue(Dispatch_MSWord.docToHtml(doc.toString(), html.toString()));
		String page = text(html);
		assertTrue(page, page.contains("<p>第一行 A&amp;B</p>") && page.contains("<p>&lt;第二行&gt;</p>"));
		assertFalse(page, page.contains("bookmark"));
	}

	@Test
	public void theWordDocumentToolFillsTheBookmarksOfADocumentInPlace() throws Exception {
		Path doc = write("cli/contract.doc", "甲方：[bookmark PartyA][/bookmark]；金额：[bookmark Amount]0[/bookmark]元");
		Properties values = new Properties();
		values.setProperty("PartyA", "某公司");
		values.setProperty("Amount", "1000");
		try (java.io.OutputStream out = Files.newOutputStream(DIR.resolve("cli/values.properties"))) {
			values.store(out, null);
		}
		// Class path entries are made absolute because the child starts in the cli folder, where
		// relative entries would resolve differently.
		String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(entry -> new File(entry).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
		// The child uses the same Java home as the test JVM; both file arguments are relative to
		// its working folder.
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath, WordDocument.class.getName(), "contract.doc", "values.properties"));
		// Standard error is merged into cli-out.txt, and that file's text becomes the message if
		// the exit code is not 0.
		Process process = new ProcessBuilder(command).directory(DIR.resolve("cli").toFile()).redirectErrorStream(true)
				.redirectOutput(DIR.resolve("cli-out.txt").toFile()).start();
		try {
			// Waits at most 60 seconds. destroyForcibly in finally kills a hung child and has no
			// effect once it has exited.
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		} finally {
			process.destroyForcibly();
		}
		assertEquals(text(DIR.resolve("cli-out.txt")), 0, process.exitValue());
		// Both bookmarks are filled from the properties, the empty one as well as the one that
		// held 0.
		assertEquals("甲方：[bookmark PartyA]某公司[/bookmark]；金额：[bookmark Amount]1000[/bookmark]元", text(doc));
	}

	@Test
	public void theSpreadsheetAndWpsDemosRunWithoutAComError() throws Exception {
		// LogCapture.during collects the two loggers' events while both demos run. Only ERROR and
		// above fail the test, so warnings pass.
		List<LoggingEvent> errors = LogCapture.during(() -> {
			new Dispatch_MSExcel().OpenExcelAndWriteData();
			new Dispatch_KSWPS().OpenWordAndWriteData();
		}, Logger.getLogger(Dispatch_MSExcel.class), Logger.getLogger(Dispatch_KSWPS.class)).stream()
				.filter(event -> event.getLevel().isGreaterOrEqual(Level.ERROR)).collect(Collectors.toList());
		assertTrue(errors.stream().map(LoggingEvent::getRenderedMessage).collect(Collectors.joining("\n")), errors.isEmpty());
	}

	@Test
	public void aCellFormulaIsWorkedOutFromTheCellsItNames() {
		ActiveXComponent excel = new ActiveXComponent("Excel.Application");
		try {
			// Adds a workbook through Workbooks.Add and takes its ActiveSheet.
			Dispatch sheet = Dispatch.get(Dispatch.get(excel.getProperty("Workbooks").toDispatch(), "Add").toDispatch(), "ActiveSheet").toDispatch();
			Dispatch a1 = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { "A1" }, new int[1]).toDispatch();
			Dispatch a2 = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { "A2" }, new int[1]).toDispatch();
			Dispatch.put(a1, "Value", "123.456");
			Dispatch.put(a2, "Formula", "=A1*2");
			// The text "123.456" in A1 is read as a number by the formula: 123.456 * 2 = 246.912.
			assertEquals(246.912, (Double) Dispatch.get(a2, "Value").toJavaObject(), 1e-9);
			assertEquals("=A1*2", Dispatch.get(a2, "Formula").toString());
		} finally {
			// Quit and ComThread.Release run in finally so the COM objects are let go even when an
			// assertion fails.
			excel.invoke("Quit", new Variant[0]);
			ComThread.Release();
		}
	}
}
