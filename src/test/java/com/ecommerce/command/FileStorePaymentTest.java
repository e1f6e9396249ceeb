/*
 * Checks a signed-in user's file store (folders, uploads, downloads, removal), online payment
 * through the local gateway and callback commands, and the transactions table. Most tests go
 * through HTTP in one shared user session. Hidden form fields are read from each page with
 * hidden() and posted on with form(), which lets the tests replay the request page, the gateway
 * page and the callback in that order. Other tests build the DFS store or a NetYeePay directly to
 * check folder paths, cache files and the reply check without HTTP. Order ids and folder names are
 * made unique with System.nanoTime() so repeated runs do not collide.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.file;
import static com.ecommerce.WebAppRunner.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;
import org.junit.BeforeClass;
import org.junit.Test;

import com.business.b2c.util.mongodb.fs.DFS;
import com.ecommerce.WebAppRunner;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.data.Transactions;
import com.ecommerce.netpay.INetPay;
import com.ecommerce.netpay.IPayCallback;
import com.ecommerce.netpay.NetPayParams;
import com.ecommerce.netpay.NetYeePay;
import com.ecommerce.netpay.TransactionsPayCallback;
import com.yeepay.PaymentForOnlineService;

/**
 * A signed-in user's file store (folders, uploads, downloads), online payment through the gateway
 * address and the transactions kept; the store's paths and ids, and that a gateway reply the
 * payment service does not confirm never counts as paid.
 */
public class FileStorePaymentTest {

	/**
	 * One session for every HTTP test, signed in before any test runs.
	 */
	private static final Browser user = new Browser();
	/**
	 * Matches only hidden inputs written exactly in this form: type, name and value, in that
	 * order, with double quotes.
	 */
	private static final Pattern HIDDEN = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">");

	@BeforeClass
	public static void signIn() throws Exception {
		addUser(701, "filepay", "Fp#13579", true, 2);
		user.signIn("filepay", "Fp#13579");
	}

	/** The hidden fields of a page's forms, by name. */
	private static Map<String, String> hidden(String page) {
		// Keeps page order, so form() posts the fields in the order they were written; a name that
		// appears twice keeps its last value.
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher m = HIDDEN.matcher(page);
		while (m.find()) {
			// &amp; is decoded last so that only one level is undone: "&amp;lt;" becomes "&lt;",
			// not "<".
			fields.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return fields;
	}

	/**
	 * Flattens the map into name, value, name, value..., the pair form the Browser post methods
	 * take.
	 */
	private static String[] form(Map<String, String> fields) {
		List<String> form = new ArrayList<>();
		fields.forEach((name, value) -> {
			form.add(name);
			form.add(value);
		});
		// An empty map gives an empty array, so the post carries no fields.
		return form.toArray(new String[0]);
	}

	/** Uploads a file through the folder page's form (multipart), in the user's session. */
	private static HttpResponse<String> upload(String folderId, String fileName, String content) throws Exception {
		return user.postMultipart("/command/ecDFSUploadFile", "folderid", folderId, "file", file(fileName, content));
	}

	@Test
	public void fileStoreKeepsAFolderAndTheFileUploadedIntoIt() throws Exception {
		// The nanoTime suffix keeps folders left by an earlier run from being reported as
		// duplicates.
		String name = "docs" + System.nanoTime();
		assertTrue(user.post("/command/ecDFSCreateFolder", "name", name).body().contains("文件夹创建成功"));
		assertTrue(user.get("/command/ecDFSBrowse/").body().contains("href=\"/ecommerce/command/ecDFSBrowse/" + name + "/\""));
		// The new folder's id is only shown as the hidden folderid field on its own page.
		String folderId = hidden(user.get("/command/ecDFSBrowse/" + name + "/").body()).get("folderid");

		String uploaded = upload(folderId, "hello.txt", "你好，文件库").body();
		// A file id is 24 lowercase hex digits, the text form of an ObjectId.
		Matcher m = Pattern.compile("ecDFSShowFileInfo\\?id=([0-9a-f]{24})\">hello.txt<").matcher(uploaded);
		assertTrue(uploaded, m.find());
		String id = m.group(1);

		// The browse link for a file is folder/name/id; it is fetched with the /ecommerce prefix
		// removed, because Browser paths start after the context.
		String link = "/ecommerce/command/ecDFSBrowse/" + name + "/hello.txt/" + id;
		assertTrue(user.get("/command/ecDFSBrowse/" + name + "/").body().contains("href=\"" + link + "\""));
		assertEquals("你好，文件库", user.get(link.substring("/ecommerce".length())).body());
		HttpResponse<String> download = user.get("/command/ecDFSDownloadFile?id=" + id);
		assertEquals("你好，文件库", download.body());
		assertTrue(download.headers().firstValue("Content-Disposition").orElse("").contains("hello.txt"));
		// The text is six characters of three UTF-8 bytes each, so 6 × 3 = 18 bytes.
		assertTrue(user.get("/command/ecDFSShowFileInfo?id=" + id).body().contains("18 字节"));

		assertTrue(user.get("/command/ecDFSRemove?id=" + id).body().contains("操作成功"));
		assertTrue(user.get("/command/ecDFSShowFileInfo?id=" + id).body().contains("文件不存在"));
		// The folder is removed through the same command as the file, by its id.
		user.get("/command/ecDFSRemove?id=" + folderId);
		assertTrue(user.get("/command/ecDFSBrowse/" + name + "/").body().contains("文件夹不存在"));
	}

	@Test
	public void fileStoreRefusesAnEmptyNameABadIdAndAMissingFolder() throws Exception {
		assertTrue(user.post("/command/ecDFSCreateFolder", "name", " ").body().contains("文件夹名称不能为空"));
		assertTrue(user.get("/command/ecDFSShowFileInfo?id=nothex").body().contains("文件ID无效"));
		assertTrue(user.get("/command/ecDFSDownloadFile").body().contains("文件ID无效"));
		// A fresh ObjectId is well formed but names no folder, so these calls get past the id
		// check and fail on the lookup.
		String missing = new ObjectId().toHexString();
		assertTrue(user.post("/command/ecDFSCreateFolder", "name", "sub", "folderid", missing).body().contains("上级文件夹ID无效"));
		assertTrue(upload(missing, "a.txt", "a").body().contains("文件夹不存在"));
	}

	@Test
	public void fileStoreFindsFoldersByPathAndEntriesByIdInItsFolderUnderTarget() throws Exception {
		WebAppRunner.base();
		// The three names become path segments of the cache folder, as the cache file check below
		// shows: target/dfs/local/files/shared.
		DFS store = new DFS("local", "files", "shared");
		String name = "paths" + System.nanoTime();
		DFS a = store.createFolder(name);
		DFS b = a.createFolder("b");
		// A second folder with the same name gives null, and the parent keeps the error message.
		assertNull(a.createFolder("b"));
		assertTrue(a.getErrorMessage().contains("已有同名文件夹"));
		// A name holding a slash is refused too, and no folder appears at that path.
		assertNull(a.createFolder("c/d"));
		assertEquals(b.getIdString(), store.getFolder("/" + name + "/b/").getIdString());
		assertNull(store.getFolder("/" + name + "/c/"));

		File local = File.createTempFile("filepay", ".txt");
		Files.write(local.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		DFS file = b.createFile(local, "x.txt");
		assertTrue(ObjectId.isValid(file.getIdString()));
		assertEquals("x.txt", store.find(new ObjectId(file.getIdString())).getFilename());
		assertEquals(new File("target/dfs/local/files/shared", file.getIdString() + ".data").getAbsoluteFile(), file.getCacheFile().getAbsoluteFile());
		// A file's id is not found as a folder.
		assertNull(store.getFolderByID(file.getIdString()));
		// getFiles() starts the listing and next() returns its first entry, the only file in b.
		b.getFiles();
		assertEquals(file.getIdString(), b.next().getIdString());

		// Removing a also removes the folder inside it and that folder's file.
		assertTrue(a.remove());
		assertNull(store.find(file.getId()));
		// The store's top folder cannot be removed.
		assertFalse(store.remove());
		local.delete();
	}

	@Test
	public void paymentPostsTheSignedRequestToTheGatewayWhoseReplyIsNotConfirmed() throws Exception {
		String order = "filepay-" + System.nanoTime();
		String page = user.post("/command/ecNetPayRequestPay", "p_type", "yeepay", "p_orderID", order, "p_chargedAmt", "12.50",
				"p_productName", "会员费", "p_exts", "userId:701").body();
		// The signed request is posted to the application's own gateway command, and the callback
		// address is a local path.
		assertTrue(page.contains("action=\"/ecommerce/command/ecNetPayGateway\""));
		Map<String, String> request = hidden(page);
		assertEquals(order, request.get("p2_Order"));
		assertEquals("/ecommerce/command/ecNetPayCallback", request.get("p8_Url"));
		// The signature is 32 lowercase hex digits, the length of an MD5 digest.
		assertTrue(request.get("hmac").matches("[0-9a-f]{32}"));

		String gateway = user.post("/command/ecNetPayGateway", form(request)).body();
		assertTrue(gateway.contains(order) && gateway.contains("会员费"));
		// The gateway page's hidden fields are replayed to the callback, as a browser would post
		// them.
		String result = user.post("/command/ecNetPayCallback", form(hidden(gateway))).body();
		assertTrue(result.contains("支付未确认") && result.contains(order));
		// An unconfirmed reply adds no transaction for the order.
		assertEquals("0", query("SELECT COUNT(*) FROM TRANSACTIONS WHERE ORDER_ID=?", order));
	}

	@Test
	public void aReplyIsCheckedWithTheKeyOfItsAccountAndNeverPaidUnconfirmed() throws Exception {
		WebAppRunner.base();
		String order = "filepay-" + System.nanoTime();
		Map<String, Object> reply = new HashMap<>();
		reply.put("p1_MerId", "demo");
		reply.put("r0_Cmd", "Buy");
		reply.put("r1_Code", "1");
		reply.put("r3_Amt", "1.00");
		reply.put("r6_Order", order);
		reply.put("r8_MP", "p_payMerID:shop,p_payKey:shop,p_payName:yeepay");
		reply.put("r9_BType", "1");
		// The reply is signed with demo-key, while r8_MP names another account, shop, whose key is
		// looked up below.
		reply.put("hmac", PaymentForOnlineService.getReqMd5HmacForOnlinePayment("demo", "Buy", "1", "", "1.00", "", "", order,
				"", "p_payMerID:shop,p_payKey:shop,p_payName:yeepay", "1", "", "", "", "", "demo-key"));
		// One-element arrays let the anonymous classes record what happened.
		boolean[] asked = { false };
		String[] account = { null };
		NetYeePay pay = new NetYeePay() {
			protected String getPayKey(String in_strNetPayName) {
				account[0] = in_strNetPayName;
				return super.getPayKey(in_strNetPayName);
			}
		};
		pay.payCallback(reply, new IPayCallback() {
			public boolean isNeedHandle(INetPay netPay) {
				// The assignment yields true, so being asked at all would both be recorded and
				// accept handling.
				return asked[0] = true;
			}

			public void payCallback(INetPay netPay, int status) {
				asked[0] = true;
			}
		});
		// The key is requested for "shop", the account named in r8_MP, not for "demo" from
		// p1_MerId.
		assertEquals("shop", account[0]);
		assertEquals(INetPay.PAY_FAILURE, pay.completeStatus());
		// A failed check never reaches the callback.
		assertFalse(asked[0]);
		assertFalse(new TransactionsPayCallback().isNeedHandle(pay));
	}

	@Test
	public void theCallbackRecordsAConfirmedPaymentOnce() throws Exception {
		WebAppRunner.base();
		String order = "filepay-" + System.nanoTime();
		Map<String, String> params = new HashMap<>();
		params.put(NetPayParams.P_ORDERID, order);
		params.put(NetPayParams.P_CHARGEDAMT, "3.00");
		params.put("userId", "701");
		// Reports success without any reply check, so only the recording done by
		// TransactionsPayCallback is under test.
		INetPay confirmed = new NetYeePay() {
			public int completeStatus() {
				return PAY_SUCCESS;
			}

			public NetPayParams getCallbackParams() {
				return new NetPayParams(params);
			}
		};
		TransactionsPayCallback callback = new TransactionsPayCallback();
		assertTrue(callback.isNeedHandle(confirmed));
		callback.payCallback(confirmed, INetPay.PAY_SUCCESS);
		// The params carry no payment method, yet the row records yeepay; amount, user and order
		// come from the params.
		assertEquals(String.valueOf(Transactions.RESULT_SUCCESS), query("SELECT RESULT FROM TRANSACTIONS WHERE ORDER_ID=? AND USER_ID='701' AND AMOUNT='3.00' AND METHODS='yeepay'", order));
		// Once the order is recorded, the same payment is not handled a second time.
		assertFalse(callback.isNeedHandle(confirmed));
	}

	@Test
	public void transactionsAreAddedListedShownUpdatedAndDeleted() throws Exception {
		String order = "filepay-" + System.nanoTime();
		String added = user.post("/command/ecTransactionsAdd", "type", "Buy", "methods", "现金", "amount", "8.00", "currency", "CNY",
				"orderId", order, "userId", "701", "transTime", "2024-05-01 10:00:00", "dataId", "", "result", "1", "description", "年费").body();
		// The reply links back to the transactions list.
		assertTrue(added.contains("添加成功") && added.contains("href=\"/ecommerce/command/ecTransactionsList\""));
		String id = query("SELECT TRANS_ID FROM TRANSACTIONS WHERE ORDER_ID=?", order);
		assertTrue(user.get("/command/ecTransactionsList").body().contains(order));
		assertTrue(user.get("/command/ecTransactionsDetail?itemId=" + id).body().contains("年费"));

		assertTrue(user.post("/command/ecTransactionsUpdate", "transId", id, "type", "Buy", "methods", "现金", "amount", "9.00", "currency", "CNY",
				"orderId", order, "userId", "701", "transTime", "2024-05-01 10:00:00", "dataId", "", "result", "1", "description", "年费").body().contains("更新成功"));
		// The update replaces the amount, 8.00 becoming 9.00.
		assertEquals("9.00", query("SELECT AMOUNT FROM TRANSACTIONS WHERE TRANS_ID=?", id));
		assertTrue(user.get("/command/ecTransactionsDel?itemId=" + id).body().contains("删除成功"));
		assertNull(query("SELECT TRANS_ID FROM TRANSACTIONS WHERE TRANS_ID=?", id));
	}
}
