/*
 * Exercises internal data transfer end to end with three signed-in users plus an admin: data type
 * upkeep, sending through the multipart compose form, inboxes, search, archive, delete, move,
 * download and export. setUp creates the users and one shared data type, starts a local SMTP
 * server on a free port, and points the app's attachment folder and mail settings at this run
 * through Configuration; stopMail puts them back. send is the common entry point: it posts the
 * compose form and returns the new TD_ID, which tests then check through TRANSFEREDDATAS,
 * TRANSFERTOUSERS, ATTACHS and DOWNLOADHISTORYS rows, the stored files, and the mail received.
 * Access tests rely on wang being neither sender nor receiver.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.file;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.util.Configuration;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Internal data transfer between two signed-in users: data types, sending on the receiver tree
 * with attachments, extra properties and an e-mail copy (read back from an SMTP server on this
 * machine), the mailboxes and search, archiving, deleting and moving, downloads and export; and
 * the rules they rest on: only the sender and the receivers may read, archive and download,
 * opening marks the data read, an outside sender needs the code and keeps his attachments.
 */
public class DataTransferTest {

	/**
	 * One password shared by every user this class creates.
	 */
	private static final String PWD = "Dt#24680";
	private static final Browser admin = new Browser();
	/** 751 sends, 752 receives, 753 is neither. */
	private static final Browser zhang = new Browser();
	/**
	 * Session of user 752, the receiver in most tests.
	 */
	private static final Browser li = new Browser();
	/**
	 * Session of user 753, who is outside the exchange unless a test sends to him.
	 */
	private static final Browser wang = new Browser();
	/**
	 * Local SMTP server that receives the e-mail copies; started and stopped with the class.
	 */
	private static GreenMail mail;
	/**
	 * Id of the data type created in setUp; every send posts it.
	 */
	private static String type;
	private static File attachDir;
	/**
	 * The attachment folder setting in force before this class, restored in stopMail so later
	 * classes see the original value.
	 */
	private static String attachDirSetting;

	@BeforeClass
	public static void setUp() throws Exception {
		addUser(751, "dtezhang", PWD, true, 2);
		addUser(752, "dteli", PWD, true, 2);
		addUser(753, "dtewang", PWD, true, 2);
		admin.signIn("admin", "Pass#2024");
		zhang.signIn("dtezhang", PWD);
		li.signIn("dteli", PWD);
		wang.signIn("dtewang", PWD);
		// The data type is made through the admin form, so its id has to be read back by name.
		admin.post("/command/ecDTEDataTypeAdd", "dtName", "公文", "description", "往来公文");
		type = query("SELECT DT_ID FROM DATATYPES WHERE DT_NAME='公文'");

		// Port 0 with dynamicPort lets the server take a free port, which setUp then passes to the
		// app.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// Authentication is disabled so the app can deliver without SMTP credentials.
		mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		// a folder of this run's own: attachment folders are numbered from the id sequence, which
		// starts afresh with the database in memory
		attachDir = Files.createTempDirectory("dte-attach").toFile();
		attachDirSetting = Configuration.get("system.upload.attach.dir");
		Configuration.set("system.upload.attach.dir", attachDir.getPath() + "/");
		// Mail sending is turned on and pointed at the local server's actual port.
		Configuration.set("system.email.enabled", "true");
		Configuration.set("system.email.smtp.port", String.valueOf(mail.getSmtp().getPort()));
	}

	@AfterClass
	public static void stopMail() throws Exception {
		// Restores the settings before stopping the server, then removes this run's attachment
		// files.
		Configuration.set("system.email.enabled", "false");
		Configuration.set("system.upload.attach.dir", attachDirSetting);
		mail.stop();
		FileUtils.deleteDirectory(attachDir);
	}

	/** Sends through the compose form (logic type 1) and returns the new data's id. */
	private static String send(Browser from, String title, String toUser, Object... more) throws Exception {
		// Base compose fields with logicType 1; the extra fields are appended after them, and file
		// values travel as multipart parts.
		Object[] form = {"logicType", "1", "dataType", type, "uri", "ecDTEGetTransferedDataListOfType", "toUser", toUser,
				"title", title, "content", title + "的内容"};
		Object[] all = new Object[form.length + more.length];
		System.arraycopy(form, 0, all, 0, form.length);
		System.arraycopy(more, 0, all, form.length, more.length);
		assertTrue(from.postMultipart("/command/ecDTETransferData", all).body().contains("发送成功！"));
		// MAX picks the newest data when a title is sent more than once.
		return query("SELECT MAX(TD_ID) FROM TRANSFEREDDATAS WHERE TITLE=?", title);
	}

	private static String attachOf(String tdId, String fileName) throws Exception {
		// REF_TYPE 1 limits the lookup to attachments of transferred data.
		return query("SELECT ATTACH_ID FROM ATTACHS WHERE REF_TYPE=1 AND REF_ID=? AND FILE_NAME=?", tdId, fileName);
	}

	private static String fileOf(String attachId) throws Exception {
		// ATTACH_LINK is stored relative to the configured attachment folder, so it is resolved
		// against that setting.
		return new String(Files.readAllBytes(Paths.get(Configuration.get("system.upload.attach.dir"),
				query("SELECT ATTACH_LINK FROM ATTACHS WHERE ATTACH_ID=?", attachId))), UTF_8);
	}

	private static MimeMessage mailWithSubject(String subject) throws Exception {
		// Polls up to 100 times, 100 ms apart (about ten seconds), since the copy may arrive after
		// the HTTP response.
		for (int i = 0; i < 100; i++) {
			for (MimeMessage m : mail.getReceivedMessages()) {
				if (subject.equals(m.getSubject())) {
					return m;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no mail " + subject);
	}

	@Test
	public void administratorAddsChangesListsAndDeletesDataTypes() throws Exception {
		// toDept 1 is stored as posted; the update below omits it, and TO_DEPT goes back to 0.
		assertTrue(admin.post("/command/ecDTEDataTypeAdd", "dtName", "报表", "toDept", "1", "appId", "5", "description", "月报")
				.body().contains("数据类型添加成功！"));
		String id = query("SELECT DT_ID FROM DATATYPES WHERE DT_NAME='报表'");
		assertEquals("1", query("SELECT TO_DEPT FROM DATATYPES WHERE DT_ID=?", id));
		assertTrue(admin.get("/command/ecDTEDataTypeManagement").body().contains("报表"));
		assertTrue(admin.get("/command/ecDTEDataTypeShowDetails?itemId=" + id).body().contains("月报"));

		assertTrue(admin.post("/command/ecDTEDataTypeUpdate", "dtId", id, "dtName", "统计报表", "description", "月报")
				.body().contains("数据类型更新成功！"));
		assertEquals("统计报表", query("SELECT DT_NAME FROM DATATYPES WHERE DT_ID=?", id));
		assertEquals("0", query("SELECT TO_DEPT FROM DATATYPES WHERE DT_ID=?", id));

		assertTrue(admin.get("/command/ecDTEDataTypeDelete?itemId=" + id).body().contains("数据类型删除成功！"));
		assertNull(query("SELECT DT_ID FROM DATATYPES WHERE DT_ID=?", id));
		// A normal user is denied the management page but still sees the type on the transfer home
		// page.
		assertTrue(zhang.get("/command/ecDTEDataTypeManagement").body().contains("<!--DENY-->"));
		assertTrue(zhang.get("/command/ecDTEHome").body().contains("公文"));
	}

	@Test
	public void receiverPickedOnTheTreeGetsTheDataWithAttachmentsPropertiesAndAnEmailCopy() throws Exception {
		// The upward tree offers node 1 as a receiver, and never a checkbox with value 0.
		String up = zhang.get("/command/ecDTEDataTransferPageBottomToTopUser?dataType=" + type).body();
		assertTrue(up.contains("<input type=\"checkbox\" name=\"toUser\" value=\"1\"></td><td>总部"));
		assertFalse(up.contains("value=\"0\""));
		// logicType 4 is not a page of its own; it redirects to the user selector for the same
		// data type.
		HttpResponse<String> page = zhang.get("/command/ecDTEDataTransferPage?logicType=4&dataType=" + type);
		assertTrue(location(page).endsWith("/command/ecDTEDataTransferPageSelectorUser?dataType=" + type));
		assertTrue(zhang.get("/command/ecDTEDataTransferPageSelectorUser?dataType=" + type + "&open=1").body().contains("doSubmit('752'"));
		// Submitting node 752 with submitType 1 returns that user already ticked as a receiver.
		assertTrue(zhang.post("/command/ecDTEDataTransferPageSelectorUser?dataType=" + type, "targetNodeId", "752", "submitType", "1")
				.body().contains("name=\"toUser\" value=\"752\" checked>用户dteli"));

		// One send covers an e-mail copy, a prop_ property, two numbered attachments and a
		// propfile_ file property.
		String id = send(zhang, "季度报表", "752", "toEmailAddr", "copy@localhost", "prop_priority", "1",
				"fileName1", file("a.txt", "第一份附件"), "fileName2", file("b.txt", "second"), "propfile_document", file("doc.txt", "正文"));
		assertEquals("751", query("SELECT FROM_USER FROM TRANSFEREDDATAS WHERE TD_ID=?", id));
		assertEquals("0", query("SELECT READ_FLAG FROM TRANSFERTOUSERS WHERE TD_ID=? AND TO_USER=752", id));
		assertEquals("第一份附件", fileOf(attachOf(id, "a.txt")));
		assertEquals("second", fileOf(attachOf(id, "b.txt")));
		// The prop_ prefix is dropped: prop_priority becomes a CSK row named priority whose value
		// is the posted text.
		assertEquals("1", query("SELECT CSZ FROM TRANSFEREDDATACSK WHERE TD_ID=? AND CSM='priority'", id));
		// A propfile_ field stores a file instead, and CSZ holds its path relative to the
		// attachment folder.
		String doc = query("SELECT CSZ FROM TRANSFEREDDATACSK WHERE TD_ID=? AND CSM='document'", id);
		assertEquals("正文", new String(Files.readAllBytes(Paths.get(Configuration.get("system.upload.attach.dir"), doc)), UTF_8));

		MimeMessage copy = mailWithSubject("季度报表");
		assertEquals("copy@localhost", copy.getAllRecipients()[0].toString());
		assertTrue(copy.getFrom()[0].toString().contains("dte@localhost"));
		// Three parts: the text body and the two fileName attachments, so the document property
		// file is not attached to the mail.
		MimeMultipart parts = (MimeMultipart) copy.getContent();
		assertEquals(3, parts.getCount());
		assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("季度报表的内容"));
		BodyPart second = parts.getBodyPart(2);
		assertEquals("b.txt", second.getFileName());
		assertEquals("second", new String(second.getInputStream().readAllBytes(), UTF_8));
	}

	@Test
	public void outsideSenderNeedsTheCodeAndItsAttachmentReachesTheReceiver() throws Exception {
		Browser outside = new Browser();
		// An anonymous session may open the external page, which names the receiver.
		assertTrue(outside.get("/command/ecDTEExternalTransferPage?toUser=752&dataType=" + type + "&logicType=1").body().contains("用户dteli"));
		// Loading the code image stores the expected code in the session, which the test reads
		// back directly.
		outside.get("/command/ecAdminValidateCode");
		String code = (String) WebAppRunner.session(outside).getAttribute("validateCode");
		Object[] form = {"toUser", "752", "dataType", type, "logicType", "1", "fromExternal", "1", "uri", "ecDTEExternalTransferPage",
				"byC1", "外部甲", "byC2", "jia@outside.example", "title", "来函", "content", "请查收", "fileName1", file("letter.txt", "函件")};
		List<Object> wrong = new ArrayList<>(List.of(form));
		wrong.add("validateCode");
		// The wrong value is picked so that it always differs from the real code.
		wrong.add("0000".equals(code) ? "1111" : "0000");
		assertTrue(outside.postMultipart("/command/ecDTETransferDataValidate", wrong.toArray()).body().contains("验证码错误！"));
		assertNull(query("SELECT TD_ID FROM TRANSFEREDDATAS WHERE TITLE='来函'"));

		List<Object> right = new ArrayList<>(List.of(form));
		right.add("validateCode");
		right.add(code);
		assertTrue(outside.postMultipart("/command/ecDTETransferDataValidate", right.toArray()).body().contains("发送成功！"));
		String id = query("SELECT TD_ID FROM TRANSFEREDDATAS WHERE TITLE='来函'");
		// An outside sender is stored with FROM_USER -999 rather than a user id, and his
		// attachment is kept.
		assertEquals("-999", query("SELECT FROM_USER FROM TRANSFEREDDATAS WHERE TD_ID=?", id));
		String attach = attachOf(id, "letter.txt");
		assertEquals("函件", fileOf(attach));
		assertEquals("函件", new String(li.download("/command/ecDTEReceiverDownloadDataFile?attachId=" + attach).body(), UTF_8));
		// A reply to outside data fills in the address the sender gave in byC2.
		assertTrue(li.get("/command/ecDTEReply?itemId=" + id).body().contains("value=\"jia@outside.example\""));
	}

	@Test
	public void receiverFindsItInTheInboxAndSearchAndOpeningItMarksItRead() throws Exception {
		String id = send(zhang, "会议通知", "752");
		String inbox = li.get("/command/ecDTEGetDataNeedManagementOfType?logicType=1&dataType=" + type).body();
		// The inbox row shows the title, the sender's name and the unread state.
		assertTrue(inbox.contains("会议通知</a></td>\n<td>用户dtezhang</td>"));
		assertTrue(inbox.matches("(?s).*itemId=" + id + "\">会议通知.*?<td>未读</td>.*"));
		assertTrue(li.get("/command/ecDTEGetDataNew").body().contains("会议通知"));

		// Opening the receiver's details sets READ_FLAG from 0 to 1, and both mailboxes then show
		// it as read.
		assertTrue(li.get("/command/ecDTEReceiverShowDetails?itemId=" + id).body().contains("会议通知的内容"));
		assertEquals("1", query("SELECT READ_FLAG FROM TRANSFERTOUSERS WHERE TD_ID=? AND TO_USER=752", id));
		assertTrue(li.get("/command/ecDTEGetDataNeedManagementOfType?logicType=1&dataType=" + type).body()
				.matches("(?s).*itemId=" + id + "\">会议通知.*?<td>已读</td>.*"));
		assertTrue(zhang.get("/command/ecDTEGetTransferedDataListOfType?logicType=1&dataType=" + type).body().contains("会议通知"));
		assertTrue(zhang.get("/command/ecDTESenderShowDetails?itemId=" + id).body().contains("<td>用户dteli</td><td>已读</td>"));

		assertTrue(li.post("/command/ecDTEReceiverSearch", "logicType", "1", "dataType", type, "title", "会议", "senderName", "dtezhang")
				.body().contains("会议通知"));
		assertTrue(li.get("/command/ecDTEReceiverSearchResults?reqPage=1").body().contains("会议通知"));
		// Once the data is opened, the status 0 filter leaves it out.
		assertFalse(li.post("/command/ecDTEReceiverSearch", "logicType", "1", "dataType", type, "title", "会议", "status", "0")
				.body().contains("会议通知"));
		assertTrue(zhang.post("/command/ecDTESenderSearch", "logicType", "1", "dataType", type, "receiverName", "dteli",
				"sortField", "A.TITLE", "sortDirection", " DESC").body().contains("会议通知"));
		assertTrue(zhang.get("/command/ecDTESenderSearchResults?reqPage=1").body().contains("会议通知"));
		// The new-data page still shows its heading but no longer lists the item once it has been
		// read.
		String opened = li.get("/command/ecDTEGetDataNew").body();
		assertTrue(opened.contains("新数据"));
		assertFalse(opened.contains("会议通知"));
	}

	@Test
	public void onlyTheSenderAndTheReceiversMayReadArchiveOrDownload() throws Exception {
		String id = send(zhang, "内部资料", "752", "fileName1", file("secret.txt", "机密"));
		String attach = attachOf(id, "secret.txt");

		// A user outside the exchange is redirected to the message page, and even the receiver
		// cannot use the sender's view.
		HttpResponse<String> refused = wang.get("/command/ecDTEReceiverShowDetails?itemId=" + id);
		assertTrue(location(refused).endsWith("/command/ecMsg"));
		assertTrue(wang.follow(refused).body().contains("您没有查看该数据的权限"));
		assertTrue(wang.follow(wang.get("/command/ecDTESenderShowDetails?itemId=" + id)).body().contains("您没有查看该数据的权限"));
		assertTrue(li.follow(li.get("/command/ecDTESenderShowDetails?itemId=" + id)).body().contains("您没有查看该数据的权限"));
		// None of the refused views counts as a read.
		assertEquals("0", query("SELECT READ_FLAG FROM TRANSFERTOUSERS WHERE TD_ID=? AND TO_USER=752", id));

		// Both download routes refuse an outsider, and no history row is written.
		assertTrue(location(wang.get("/command/ecDTEReceiverDownloadDataFile?attachId=" + attach)).endsWith("/command/ecMsg"));
		assertTrue(location(wang.get("/command/ecDTEDownloadDataFile?attachId=" + attach)).endsWith("/command/ecMsg"));
		assertTrue(wang.get("/command/ecMsg").body().contains("您没有下载该附件的权限"));
		assertNull(query("SELECT DLH_ID FROM DOWNLOADHISTORYS WHERE TD_ID=?", id));

		// Archive, delete and export are each refused with their own message, and li may not use
		// the sender's delete.
		assertTrue(wang.post("/command/ecDTEArchive", "itemId", id, "mailType", "1", "logicType", "1", "dataType", type,
				"uri", "ecDTEGetDataNeedManagementOfType").body().contains("您没有处理该数据的权限"));
		assertTrue(wang.post("/command/ecDTEDeleteTo", "itemId", id, "logicType", "1", "dataType", type, "uri", "x")
				.body().contains("您没有删除该数据的权限"));
		assertTrue(li.get("/command/ecDTEDelete?itemId=" + id).body().contains("您没有删除该数据的权限"));
		assertTrue(wang.post("/command/ecDTEExport", "itemId", id, "mailType", "1", "logicType", "1", "dataType", type, "uri", "x")
				.body().contains("您没有导出该数据的权限"));
		// The data is neither deleted nor archived after the refusals.
		assertEquals(id, query("SELECT TD_ID FROM TRANSFEREDDATAS WHERE TD_ID=? AND DEL_FLAG=0 AND BY_D1 IS NULL", id));
	}

	@Test
	public void archivedDataLeavesTheInboxAndDeletedByBothSidesIsGone() throws Exception {
		String id = send(zhang, "旧文件", "752", "fileName1", file("old.txt", "old"));
		// box[3] is the mailType value: 1 archives on the receiver side, and setting it to 3
		// undoes that by clearing BY_D1.
		String[] box = {"itemId", id, "mailType", "1", "logicType", "1", "dataType", type, "uri", "ecDTEGetDataNeedManagementOfType"};
		assertTrue(li.post("/command/ecDTEArchive", box).body().contains("完成1条数据归档处理！"));
		assertTrue(query("SELECT BY_D1 FROM TRANSFERTOUSERS WHERE TD_ID=? AND TO_USER=752", id) != null);
		assertFalse(li.get("/command/ecDTEGetDataNeedManagementOfType?logicType=1&dataType=" + type).body().contains("旧文件"));
		assertTrue(li.get("/command/ecDTEGetDataArchiveOfType?logicType=1&dataType=" + type).body().contains("旧文件"));

		box[3] = "3";
		assertTrue(li.post("/command/ecDTEArchive", box).body().contains("完成1条数据归档处理！"));
		assertNull(query("SELECT BY_D1 FROM TRANSFERTOUSERS WHERE TD_ID=? AND TO_USER=752", id));
		// The sender archives his own copy with mailType 2.
		assertTrue(zhang.post("/command/ecDTEArchive", "itemId", id, "mailType", "2", "logicType", "1", "dataType", type,
				"uri", "ecDTEGetTransferedDataListOfType").body().contains("完成1条数据归档处理！"));
		assertTrue(zhang.get("/command/ecDTEGetDataArchiveOfType?logicType=1&dataType=" + type).body().contains("旧文件"));

		// The receiver's delete only flags his TRANSFERTOUSERS row; once the sender deletes too,
		// the data, the receiver rows and the attachments are all gone.
		assertTrue(li.post("/command/ecDTEDeleteTo", "itemId", id, "logicType", "1", "dataType", type, "uri", "x").body().contains("成功删除！"));
		assertEquals("1", query("SELECT DEL_FLAG FROM TRANSFERTOUSERS WHERE TD_ID=?", id));
		assertFalse(li.get("/command/ecDTEGetDataArchiveOfType?logicType=1&dataType=" + type).body().contains("旧文件"));
		assertTrue(zhang.post("/command/ecDTEDeleteFrom", "itemId", id, "logicType", "1", "dataType", type, "uri", "x").body().contains("成功删除！"));
		assertNull(query("SELECT TD_ID FROM TRANSFEREDDATAS WHERE TD_ID=?", id));
		assertNull(query("SELECT TTU_ID FROM TRANSFERTOUSERS WHERE TD_ID=?", id));
		assertNull(query("SELECT ATTACH_ID FROM ATTACHS WHERE REF_TYPE=1 AND REF_ID=?", id));
	}

	@Test
	public void administratorMovesAUsersDataToAnother() throws Exception {
		addUser(754, "dteold", PWD, true, 2);
		addUser(755, "dtenew", PWD, true, 2);
		Browser old = new Browser();
		old.signIn("dteold", PWD);
		String id = send(old, "交接", "752");
		send(zhang, "给旧人", "754");
		assertTrue(zhang.get("/command/ecDTEMovePage").body().contains("<!--DENY-->"));
		// A move rewrites both sides: data sent by 754 and data received by 754 now belong to 755.
		assertTrue(admin.post("/command/ecDTEMove", "fromUser", "754", "toUser", "755").body().contains("移动数据成功。"));
		assertEquals("755", query("SELECT FROM_USER FROM TRANSFEREDDATAS WHERE TD_ID=?", id));
		assertEquals("755", query("SELECT TO_USER FROM TRANSFERTOUSERS WHERE TD_ID=(SELECT MAX(TD_ID) FROM TRANSFEREDDATAS WHERE TITLE='给旧人')"));
		// Moving data from a user to the same user is refused.
		assertTrue(admin.post("/command/ecDTEMove", "fromUser", "755", "toUser", "755").body().contains("必须在两个不同的用户之间迁移数据。"));
	}

	@Test
	public void downloadsAreRecordedAndExportGivesAnEmlOrAZip() throws Exception {
		String id = send(zhang, "合同", "752", "fileName1", file("contract.txt", "合同正文"));
		String attach = attachOf(id, "contract.txt");
		// A download returns the stored bytes, marks the data read and records 752 as the one who
		// downloaded.
		HttpResponse<byte[]> got = li.download("/command/ecDTEReceiverDownloadDataFile?attachId=" + attach);
		assertArrayEquals("合同正文".getBytes(UTF_8), got.body());
		assertEquals("1", query("SELECT READ_FLAG FROM TRANSFERTOUSERS WHERE TD_ID=? AND TO_USER=752", id));
		assertEquals("752", query("SELECT OWNER FROM DOWNLOADHISTORYS WHERE TD_ID=? AND ATTACH_ID=?", id, attach));
		assertArrayEquals("合同正文".getBytes(UTF_8), zhang.download("/command/ecDTEDownloadDataFile?attachId=" + attach).body());
		assertTrue(zhang.get("/command/ecDTEItemHistoryList?itemId=" + id).body().contains("用户dteli"));
		assertTrue(zhang.get("/command/ecDTEOwnerHistoryList?tdId=" + id + "&ownerId=752").body().contains("contract.txt"));

		// Exporting one item gives a single .eml message; its second part is the attachment.
		HttpResponse<byte[]> eml = li.download("/command/ecDTEExport?mailType=1&logicType=1&dataType=" + type + "&itemId=" + id);
		MimeMessage exported = new MimeMessage(null, new ByteArrayInputStream(eml.body()));
		assertEquals("合同", exported.getSubject());
		assertTrue(exported.getHeader("From")[0].contains("dtezhang"));
		MimeMultipart parts = (MimeMultipart) exported.getContent();
		assertEquals("contract.txt", parts.getBodyPart(1).getFileName());

		String second = send(zhang, "补充协议", "752");
		// Two itemId values with withAttach=false give a zip with one entry per item, named after
		// the title plus .eml.
		HttpResponse<byte[]> zip = li.download("/command/ecDTEExport?mailType=1&logicType=1&dataType=" + type + "&withAttach=false&itemId="
				+ id + "&itemId=" + second);
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		assertTrue(names.contains("合同.eml"));
		assertTrue(names.contains("补充协议.eml"));
	}

	@Test
	public void replyAndForwardStartFromTheDataAndAForwardedAttachmentReachesTheNewReceiver() throws Exception {
		String id = send(zhang, "方案", "752", "fileName1", file("plan.txt", "第一版"));
		String reply = li.get("/command/ecDTEReply?itemId=" + id).body();
		// Reply fills the title with a reply prefix and ticks the original sender as the receiver.
		assertTrue(reply.contains("value=\"回复：方案\""));
		assertTrue(reply.contains("name=\"toUser\" value=\"751\" checked>用户dtezhang"));
		String forward = li.get("/command/ecDTEForward?itemId=" + id).body();
		assertTrue(forward.contains("value=\"转发：方案\""));
		String attach = attachOf(id, "plan.txt");
		// Forward offers the original attachment already ticked by its attach id.
		assertTrue(forward.contains("name=\"attachId\" value=\"" + attach + "\" checked>plan.txt"));

		// Posting attachId copies the attachment into the forwarded data under a new id, and 753
		// downloads the original bytes from it.
		String forwarded = send(li, "转发：方案", "753", "attachId", attach);
		String copied = attachOf(forwarded, "plan.txt");
		assertArrayEquals("第一版".getBytes(UTF_8), wang.download("/command/ecDTEReceiverDownloadDataFile?attachId=" + copied).body());
		// Reply-all seen by 753 ticks the forwarder 752 but not 753 himself.
		String all = wang.get("/command/ecDTEReplyAll?itemId=" + forwarded).body();
		assertTrue(all.contains("value=\"752\" checked>用户dteli"));
		assertFalse(all.contains("value=\"753\" checked"));
	}
}
