/*
 * Fills a generated PDF form with PDFDocument, then checks the saved file for flattened fields,
 * the drawn value, the placed picture and the added text. It also merges that file and fetches it
 * through the running application. A second test fills a small text template with WordDocument and
 * compares the exact output. makeFiles creates the folder and the 80 x 60 picture that both tests
 * use.
 */
package com.ecommerce.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Documents made from templates: a PDF form filled, flattened, merged and streamed to the browser
 * (PDFDocument), and a text template filled (WordDocument). The files are made under
 * target/documents-test. The PDF text is Latin: the machine has no CJK TrueType font, which Chinese
 * field values and addText need (system.pdf.font.file1 names one).
 */
public class DocumentsTest {

	private static File dir;
	private static File photo;

	@BeforeClass
	public static void makeFiles() throws Exception {
		dir = new File("target/documents-test").getAbsoluteFile();
		dir.mkdirs();
		// A plain orange picture, so its scaled size is easy to predict.
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 80, 60);
		g.dispose();
		photo = new File(dir, "photo.png");
		ImageIO.write(image, "png", photo);
	}

	/** A one-page A5 form with a text field "name" and a 200 x 100 field "photo" at (50, 200). */
	private static File formTemplate() throws Exception {
		File file = new File(dir, "form.pdf");
		Document document = new Document(PageSize.A5);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		document.add(new Paragraph("Certificate"));
		// The field rectangles give lower-left and upper-right corners: name spans 250 x 30 from
		// (50, 400).
		writer.addAnnotation(new TextField(writer, new Rectangle(50, 400, 300, 430), "name").getTextField());
		writer.addAnnotation(new TextField(writer, new Rectangle(50, 200, 250, 300), "photo").getTextField());
		document.close();
		return file;
	}

	/** A TrueType font file of the machine, DejaVu Sans where there is one. */
	private static String fontFile() throws Exception {
		Path dejavu = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		if (Files.exists(dejavu)) {
			return dejavu.toString();
		}
		try (Stream<Path> fonts = Files.walk(Paths.get("/usr/share/fonts"))) {
			// The first .ttf the walk meets; get throws NoSuchElementException when there is none.
			return fonts.filter(p -> p.toString().endsWith(".ttf")).findFirst().get().toString();
		}
	}

	private static String pageContent(PdfReader reader) throws Exception {
		// ISO-8859-1 maps each byte to one char, so PDF operators in the raw stream can be
		// searched as text.
		return new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void pdfFormIsFilledFlattenedMergedAndStreamed() throws Exception {
		File template = formTemplate();
		File filled = new File(dir, "out/filled.pdf");
		PDFDocument pdf = new PDFDocument();
		// openTemplate comes first and close writes the file; an update on an unknown field
		// returns false.
		assertTrue(pdf.openTemplate(template.getPath(), filled.getPath()));
		assertTrue(pdf.updateBookMark("name", "Zhang San"));
		assertFalse(pdf.updateBookMark("missing", "x"));
		assertTrue(pdf.updateImageBookMark("photo", photo.getPath()));
		assertTrue(pdf.addText("Issued 2024-05-01", fontFile(), 50, 100, 300, 150, 1, 12f, false));
		assertTrue(pdf.close());

		PdfReader reader = new PdfReader(filled.getPath());
		// No form fields remain, so close flattened the form.
		assertTrue(reader.getAcroFields().getFields().isEmpty());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("Certificate") && text.contains("Issued 2024-05-01"));
		// the flattened field value and the picture are drawn on the page
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		StringBuilder forms = new StringBuilder();
		int images = 0;
		for (Object key : xobjects.getKeys()) {
			PRStream stream = (PRStream) PdfReader.getPdfObject(xobjects.get((PdfName) key));
			if (PdfName.IMAGE.equals(stream.get(PdfName.SUBTYPE))) {
				images++;
			} else {
				forms.append(new String(PdfReader.getStreamBytes(stream), StandardCharsets.ISO_8859_1));
			}
		}
		assertTrue(forms.toString(), forms.toString().contains("(Zhang San)Tj"));
		// Only one image; in its matrix, the x offset 83.33 is 50 + (200 - 133.33) / 2.
		assertEquals(1, images);
		// 80 x 60 scaled to fit 200 x 100 is 133.33 x 100, centred across the field
		assertTrue(pageContent(reader), pageContent(reader).contains("133.33 0 0 100 83.33 200 cm"));

		File merged = new File(dir, "out/merged.pdf");
		// The null entry and the missing file are skipped, so the template and the filled file
		// give two pages, with the filled one second.
		PDFDocument.mergePdf(new String[] { template.getPath(), null, new File(dir, "none.pdf").getPath(), filled.getPath() }, merged.getPath());
		PdfReader mergedReader = new PdfReader(merged.getPath());
		assertEquals(2, mergedReader.getNumberOfPages());
		assertTrue(new PdfTextExtractor(mergedReader).getTextFromPage(2).contains("Issued 2024-05-01"));

		// Registers the probe command, whose key forms the URL and which streams the named file
		// back.
		UtilProbeCommand.register();
		HttpURLConnection connection = (HttpURLConnection) new URL(WebAppRunner.base() + "/command" + UtilProbeCommand.PDF_KEY
				+ "?file=" + URLEncoder.encode(filled.getPath(), "UTF-8")).openConnection();
		assertEquals("application/pdf", connection.getContentType());
		// The file is served inline with the PDF type and must match the saved file byte for byte.
		assertEquals("inline;", connection.getHeaderField("Content-Disposition"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		assertArrayEquals(Files.readAllBytes(filled.toPath()), body.toByteArray());
	}

	@Test
	public void textTemplateIsFilledWithEscapedValuesListsAndAPicture() throws Exception {
		File template = new File(dir, "letter.ftl");
		// ${...} values, a <#list> over items and a picture marker sit in one line, so the output
		// can be compared whole.
		Files.write(template.toPath(), ("致${name}：<#list items as item>[${item}]</#list>${count}|${pic}")
				.getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, "out/letter.txt");

		WordDocument word = new WordDocument();
		assertTrue(word.openTemplate(template.getPath(), out.getPath(), null, "UTF-8"));
		assertTrue(word.updateBookMark("name", "张三<经理>"));
		assertTrue(word.updateMarker("items", new String[] { "a<b", "c" }));
		assertTrue(word.updateMarker("count", Integer.valueOf(2)));
		assertTrue(word.updatePicMarker("pic", photo.getPath()));
		// A null value is refused with false, leaves the earlier name in place and records an
		// error message.
		assertFalse(word.updateBookMark("name", null));
		assertTrue(word.save());

		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// Values are HTML-escaped, list items too; the Integer prints as 2, and the picture marker
		// becomes the Base64 of the file's bytes.
		assertEquals("致张三&lt;经理&gt;：[a&lt;b][c]2|" + Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())), text);
		assertNotNull(word.getErrorMessage());
		assertTrue(word.getErrorMessage().contains("不能用空值替换标签"));

		// A missing template makes openTemplate return false.
		assertFalse(new WordDocument().openTemplate(new File(dir, "none.ftl").getPath(), out.getPath()));
	}
}
