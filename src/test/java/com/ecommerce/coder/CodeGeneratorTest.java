/*
 * Tests the code generator under target/coder-test, both through the application's form page and
 * by setting up the generator objects directly. The form test compiles the generated data, helper,
 * command and test classes with the system Java compiler. The other tests read the generators'
 * fields. The tables go into the shared in-memory database, so each test uses its own table name
 * or the one made in tables().
 */
package com.ecommerce.coder;

import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.MappingTable;

/**
 * The code generator: generating the code of a table from the form page, the command generator
 * on its own, and the rules they rest on (hand-written code kept across runs, column kinds read
 * from the table's metadata). Everything is written under target/coder-test.
 */
public class CodeGeneratorTest {

	private static final File OUT = new File("target/coder-test").getAbsoluteFile();

	/**
	 * One admin session shared by every test; tables() signs it in before any test posts a form.
	 */
	private static final Browser admin = new Browser();

	@BeforeClass
	public static void tables() throws Exception {
		WebAppRunner.base();
		// A clean output directory keeps files from earlier runs, such as backups, out of the
		// checks below.
		FileUtils.deleteDirectory(OUT);
		// Points the generator at OUT; the form page is expected to show this path.
		Configuration.set("system.coder.output.dir", OUT.getPath());
		admin.signIn("admin", "Pass#2024");
		// The columns give the generator the three tree columns (CURRENT_LEVEL, ROOT_REF,
		// IS_LAST_LEVEL), a FILE_ column, a CLOB, and create and modify columns to work with.
		update("CREATE TABLE CODER_GOODS (GOODS_ID INT PRIMARY KEY, GOODS_NAME VARCHAR(100), PRICE DECIMAL(10,2), AMOUNT INT,"
				+ " MADE_DATE DATETIME, FILE_MANUAL VARCHAR(200), NOTE CLOB, CURRENT_LEVEL INT, ROOT_REF INT, IS_LAST_LEVEL INT,"
				+ " CREATE_TIME DATETIME, LAST_MODIFIED_BY VARCHAR(20), LAST_MODIFIED_DATE DATETIME)");
	}

	/**
	 * Posts the fixed fields and then more, which must come as name, value pairs because
	 * Browser.post reads them two at a time.
	 */
	private static HttpResponse<String> generate(String table, String className, String... more) throws Exception {
		List<String> form = new ArrayList<>(Arrays.asList("sourceTableName", table, "dataClassName", className, "classShowName", "商品",
				"packageName", "org.sample.shop", "oracleSequenceName", "", "dbConfName", "", "author", "tester"));
		form.addAll(Arrays.asList(more));
		return admin.post("/command/ecCommonGenerateCode", form.toArray(new String[0]));
	}

	private static File src(String path) {
		return new File(OUT, "src/main/java/org/sample/shop/" + path);
	}

	/** Compiles the sources against the project's classes; fails with the compiler's errors. */
	private static void compile(File classes, File... sources) throws Exception {
		// Null on a runtime without a compiler, so these tests need a JDK.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		try (StandardJavaFileManager files = javac.getStandardFileManager(diagnostics, Locale.ROOT, StandardCharsets.UTF_8)) {
			classes.mkdirs();
			// The test JVM's class path lets the generated code see the project's classes;
			// -proc:none keeps annotation processors out, and only errors go into the message.
			boolean ok = javac.getTask(null, files, diagnostics, Arrays.asList("-classpath", System.getProperty("java.class.path"),
					"-d", classes.getPath(), "-encoding", "UTF-8", "-proc:none", "-nowarn"), null,
					files.getJavaFileObjects(sources)).call();
			StringBuilder errors = new StringBuilder();
			for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
				if (d.getKind() == Diagnostic.Kind.ERROR) {
					errors.append(d).append('\n');
				}
			}
			assertTrue(errors.toString(), ok);
		}
	}

	@Test
	public void generatesTheCodeOfATableThatCompilesAndKeepsHandWrittenCode() throws Exception {
		assertTrue(admin.get("/command/ecCommonCodeGenerator").body().contains(OUT.getPath()));
		// The lower-case table name is expected to work as well as the upper-case one used in the
		// second run; the flags are posted as 1.
		HttpResponse<String> page = generate("coder_goods", "Goods", "treeObject", "1", "multiDelete", "1", "autoLog", "1");
		assertTrue(page.body(), page.body().contains("代码已经成功生成！"));
		// CODER_GOODS has all three tree columns, so the missing-tree-columns warning must not
		// appear.
		assertFalse(page.body().contains("树形结构必须的字段"));
		assertTrue(admin.get("/command/ecCommonCodeGenerator").body().contains("name=\"dataClassName\" value=\"Goods\""));

		File data = src("data/Goods.java"), helper = src("helper/GoodsHelper.java"), command = src("command/GoodsCommand.java");
		File test = new File(OUT, "src/test/java/org/sample/shop/helper/GoodsHelperTest.java");
		File pages = new File(OUT, "src/main/webapp/jsp/template/goods");
		assertTrue(new File(pages, "goods_list.jsp").isFile());
		assertTrue(new File(pages, "goods.jsp").isFile());
		String mapping = new String(Files.readAllBytes(new File(OUT, "src/main/webapp/WEB-INF/mapping.properties").toPath()), StandardCharsets.UTF_8);
		assertTrue(mapping, mapping.contains("/ecGoodsList = org.sample.shop.command.GoodsCommand, listAll"));
		assertTrue(mapping, mapping.contains("/ecGoodsDownloadFileManual = org.sample.shop.command.GoodsCommand, downloadFileManual"));
		compile(new File(OUT, "classes"), data, helper, command, test);

		// a second run keeps what was written between the markers and, asked to, the old file
		String code = new String(Files.readAllBytes(command.toPath()), StandardCharsets.UTF_8);
		String mine = "    public String hello() { return \"你好\"; }";
		// The hand-written method goes on the line right after the memo marker, inside the block
		// the generator keeps.
		Files.write(command.toPath(), code.replace(CodeGenerator.START_OF_BLOCK_MEMO, CodeGenerator.START_OF_BLOCK_MEMO + "\n" + mine)
				.getBytes(StandardCharsets.UTF_8));
		page = generate("CODER_GOODS", "Goods", "treeObject", "1", "multiDelete", "1", "autoLog", "1", "backup", "1", "replaceExists", "1");
		assertTrue(page.body(), page.body().contains("代码已经成功生成！"));
		code = new String(Files.readAllBytes(command.toPath()), StandardCharsets.UTF_8);
		// Equal first and last positions mean the kept method was not copied twice; both are -1
		// when it is missing, so the next line checks that it is there.
		assertEquals(code, code.indexOf(mine), code.lastIndexOf(mine));
		assertTrue(code.contains(mine));
		// Backups start with GoodsCommand.java. and end with .bak; exactly one exists because OUT
		// was cleared and only this run asked for a backup.
		File[] backups = command.getParentFile().listFiles((dir, name) -> name.startsWith("GoodsCommand.java.") && name.endsWith(".bak"));
		assertEquals(1, backups.length);
		// A fresh classes directory keeps the first compile's output from hiding errors in the
		// regenerated code.
		compile(new File(OUT, "classes2"), data, helper, command);
	}

	@Test
	public void badInputEndsOnItsMessage() throws Exception {
		assertTrue(generate("", "Goods").body().contains("代码生成失败：请输入数据表名称。"));
		assertTrue(generate("CODER_GOODS", "1Goods").body().contains("代码生成失败：数据类名不是合法的Java名称：1Goods"));
		String missing = generate("NO_SUCH_TABLE", "Nothing").body();
		assertTrue(missing, missing.contains("代码生成失败！请确认") && missing.contains("NO_SUCH_TABLE"));
		// A failed generation leaves no data class behind.
		assertFalse(src("data/Nothing.java").exists());
	}

	@Test
	public void commandGeneratorWritesACommandThatCompiles() throws Exception {
		File dir = new File(OUT, "command-generator");
		File mappingFile = new File(dir, "mapping.properties");
		dir.mkdirs();
		mappingFile.createNewFile();
		List<File> sources = new ArrayList<>();
		for (CodeGenerator generator : new CodeGenerator[] {new DataCodeGenerator("org.sample.cmd"),
				new HelperClassCodeGenerator("org.sample.cmd"), new CommandCodeGenerator("org.sample.cmd")}) {
			// The three generators get the same settings; only the command generator needs the
			// mapping table it adds its command lines to.
			generator.setSourceDir(dir.getPath());
			generator.setSourceTableName("CODER_GOODS");
			generator.setDataClassName("Goods");
			generator.setClassShowName("商品");
			generator.setOracleSequenceName("");
			generator.setAuthor("tester");
			generator.setTreeObject(true);
			generator.setAutoLog(true);
			if (generator instanceof CommandCodeGenerator) {
				((CommandCodeGenerator) generator).setMapping(new MappingTable(mappingFile));
			}
			generator.generate();
			// generate() leaves the written file in m_objTargetFile; the list follows the array
			// order, so index 2 is the command.
			sources.add(generator.m_objTargetFile);
		}
		assertEquals(new File(dir, "org/sample/cmd/command/GoodsCommand.java"), sources.get(2).getAbsoluteFile());
		compile(new File(dir, "classes"), sources.toArray(new File[0]));
		assertTrue(new String(Files.readAllBytes(mappingFile.toPath()), StandardCharsets.UTF_8).contains("/ecGoodsDel = org.sample.cmd.command.GoodsCommand, delete"));
	}

	@Test
	public void handWrittenCodeIsKeptAcrossRunsAndTheOldFileBackedUp() throws Exception {
		update("CREATE TABLE CODER_NOTE (NOTE_ID INT PRIMARY KEY, TITLE VARCHAR(50))");
		File dir = new File(OUT, "kept");
		DataCodeGenerator first = new DataCodeGenerator("org.sample.kept");
		first.setSourceDir(dir.getPath());
		first.setSourceTableName("CODER_NOTE");
		first.setDataClassName("Note");
		first.setKeepManualCode(true);
		first.generate();
		File file = first.m_objTargetFile;
		String mine = "    public String getTitleText()\n    {\n        return \"标题：\" + getTitle();\n    }";
		String code = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(code.contains(CodeGenerator.START_OF_BLOCK) && code.trim().endsWith("}"));
		Files.write(file.toPath(), code.replace(CodeGenerator.START_OF_BLOCK_MEMO, CodeGenerator.START_OF_BLOCK_MEMO + "\n" + mine)
				.getBytes(StandardCharsets.UTF_8));

		// A new column makes the second run differ, so regenerated code can be told from the old
		// file.
		update("ALTER TABLE CODER_NOTE ADD COLUMN BODY VARCHAR(200)");
		DataCodeGenerator second = new DataCodeGenerator("org.sample.kept");
		second.setSourceDir(dir.getPath());
		second.setSourceTableName("CODER_NOTE");
		second.setDataClassName("Note");
		second.setKeepManualCode(true);
		second.setBackup(true);
		second.generate();
		code = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Line endings are normalised first, so the check holds whether the file is written with
		// CRLF or LF.
		assertTrue(code, code.replace("\r\n", "\n").contains(mine));
		assertEquals(code.indexOf("标题："), code.lastIndexOf("标题："));
		assertTrue(code.contains("public String getBody()"));
		// The backup holds the file as it was before the second run: the hand-written code and no
		// BODY accessor.
		String old = new String(Files.readAllBytes(second.m_objBackupFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(old.contains("标题：") && !old.contains("getBody"));
	}

	@Test
	public void columnKindsComeFromTheTableMetadata() throws Exception {
		update("CREATE TABLE CODER_KINDS (KIND_ID BIGINT PRIMARY KEY, KIND_NAME VARCHAR(20), PRICE DECIMAL(10,2), QTY NUMERIC(8,0),"
				+ " RATE DOUBLE, MADE DATE, MADE_AT TIMESTAMP, BODY CLOB, PHOTO BLOB, FILE_DOC VARCHAR(100), LOGO_PIC VARCHAR(100),"
				+ " CURRENT_LEVEL INT, ROOT_REF BIGINT, IS_LAST_LEVEL SMALLINT)");
		DataCodeGenerator generator = new DataCodeGenerator("org.sample.kinds");
		generator.setSourceTableName("CODER_KINDS");
		// Only the table's metadata is read here; no source directory is set and nothing is
		// generated.
		generator.initFromDBTable();

		StringBuilder kinds = new StringBuilder();
		for (CodeField field : generator.m_lstColField) {
			kinds.append(field.getColName()).append('=').append(field.getColType()).append(field.isIDCol() ? " id" : "")
					.append(field.getFirstSearchCol() ? " first" : "").append(field.isFileCol() ? " file" : "").append(' ');
		}
		// The expected kinds follow the SQL types: QTY NUMERIC(8,0) gets 2 like the INT and BIGINT
		// columns, while PRICE DECIMAL(10,2) and RATE DOUBLE get 1. id marks the primary key,
		// first marks the first string column, and file marks the FILE_ and _PIC columns.
		assertEquals("KIND_ID=2 id KIND_NAME=0 first PRICE=1 QTY=2 RATE=1 MADE=3 MADE_AT=3 BODY=4 PHOTO=5 FILE_DOC=0 file LOGO_PIC=0 file"
				+ " CURRENT_LEVEL=2 ROOT_REF=2 IS_LAST_LEVEL=2 ", kinds.toString());
		assertTrue(generator.m_bHasBinaryCol && generator.m_bHasFileCol && generator.m_bHasDateCol && generator.m_bHasSearchCol
				&& generator.hasTreeCol());
		// The table has no create-time or last-modified columns, so those flags stay false.
		assertFalse(generator.m_bHasCreateTimeCol || generator.m_bHasModifiedByCol || generator.m_bHasLastModifiedDateCol);

		generator.setSourceTableName("CODER_NOTE_X");
		update("CREATE TABLE CODER_NOTE_X (NOTE_ID INT PRIMARY KEY, CURRENT_LEVEL INT, ROOT_REF INT)");
		generator.initFromDBTable();
		// With IS_LAST_LEVEL missing, the tree check fails, and the binary flag set from
		// CODER_KINDS is expected to be cleared by the new read.
		assertFalse(generator.hasTreeCol() || generator.m_bHasBinaryCol);
	}
}
