/*
 * Drives a grouped and sorted table through the whole print path and checks what each stage
 * produces. The table's printToXML fills a DOM document and hands it to a listener with a
 * template. The template's transformer turns that document into XSL-FO text. The PDF, HTML and
 * text renderers then each take the same document and template and write a file. printToXml turns
 * the listener callback into a blocking call, so every later check reads a finished event, and the
 * second test runs the same path over a screenshot wrapper.
 */
package net.lorrerel.GUI.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.lorrerel.GUI.events.PrintComponentEvent;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.platform.PlatformManager;

import org.apache.fop.apps.FopFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Printing a table: the table writes its rows as print data, the print template turns them into
 * XSL-FO, and the PDF renderer lays that out with FOP into a PDF file.
 */
public class TablePrintTest {

    /** The client's UI defaults, as the program installs them at start. */
    @BeforeClass
    public static void installUIDefaults() throws Exception {
        new BasicUIInit().initUI();
    }

    /**
     * Runs printToXML on the event thread and blocks the caller until printingEnded delivers an
     * event, or fails the test after 20 seconds. invokeAndWait only waits for printToXML to
     * return, which can happen before the listener fires, so the latch does the real waiting.
     */
    private static PrintComponentEvent printToXml(final PrintableComponent table) throws Exception {
        // An empty DOM document for printToXML to fill; the document the transformers read later
        // is taken from the event.
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        final AtomicReference<PrintComponentEvent> result = new AtomicReference<PrintComponentEvent>();
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.printToXML(doc, new PrintComponentListener() {
                    public void printingEnded(PrintComponentEvent event) {
                        // compareAndSet keeps the first event only, so a second printingEnded call
                        // neither replaces the result nor counts down again.
                        if (result.compareAndSet(null, event))
                            done.countDown();
                    }

                    public void updatePrintStatus(String status) {
                    }

                    // Never reporting an abort lets the print job run to its end.
                    public boolean isAborted() {
                        return false;
                    }
                });
            }
        });
        // await returns false on timeout, so a print job that never ends fails here instead of
        // hanging the test run.
        assertTrue("the print data is delivered", done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void groupedTableIsWrittenToFoAndRenderedToPdf() throws Exception {
        // The rows are listed out of their expected printed order, so the FO checks below pass
        // only if grouping and sorting reordered them.
        DefaultTableModel data = new DefaultTableModel(new Object[][] {
                { "video", "clip 2" }, { "audio", "take 1" }, { "video", "clip 1" } }, new Object[] { "Type", "Name" });
        final GroupableTableModel model = new GroupableTableModel(data);
        final NodeGroupableTable[] holder = new NodeGroupableTable[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Grouping by column 0 (Type) and sorting by column 1 (Name) gives the audio group
                // with take 1, then the video group with clip 1 before clip 2.
                model.setGroupedColumns(new int[] { 0 });
                model.setSortedColumns(new int[] { 1 });
                NodeGroupableTable table = new NodeGroupableTable(model);
                table.expandTree();
                // The table is never shown in a window, so it and its header are sized by hand:
                // the height is the row height times the rows of the expanded tree.
                table.setSize(400, table.getRowHeight() * table.getRowCount());
                table.getTableHeader().setSize(400, 20);
                holder[0] = table;
            }
        });
        // 5 = two group rows (audio, video) + three data rows, which holds only once expandTree
        // has opened both groups.
        assertEquals("two group rows and three data rows", 5, holder[0].getRowCount());

        PrintComponentEvent event = printToXml(holder[0]);
        // The throwable's text becomes the failure message, so a failed print shows its cause;
        // String.valueOf gives "null" when there is none.
        assertNull(String.valueOf(event.getThrowable()), event.getThrowable());
        assertNotNull(event.getTemplate());

        // FOWriter turns the event's template into a transformer that writes the print document as
        // XSL-FO text.
        Transformer transformer = FOWriter.getTransformer(event.getTemplate());
        StringWriter fo = new StringWriter();
        transformer.transform(new DOMSource(event.getDocument()), new StreamResult(fo));
        String foText = fo.toString();
        assertTrue(foText, foText.contains("fo:root"));
        assertTrue("the cells are in the FO", foText.contains("clip 1") && foText.contains("take 1"));
        // Position in the FO text follows print order: take 1 (audio) comes before clip 1, and
        // clip 1 comes before clip 2 within video.
        assertTrue("rows follow the grouping and sorting",
                foText.indexOf("take 1") < foText.indexOf("clip 1") && foText.indexOf("clip 1") < foText.indexOf("clip 2"));

        // The PDF goes to a temp file that is deleted when the JVM exits.
        File pdf = File.createTempFile("table", ".pdf");
        pdf.deleteOnExit();
        PDFRenderer renderer = new PDFRenderer();
        renderer.setPrintParams(FopFactory.newInstance(), FOWriter.getTransformer(event.getTemplate()),
                new DOMSource(event.getDocument()), null);
        renderer.setTargetFile(PlatformManager.fileFromLocalPath(pdf.getAbsolutePath()));
        // render reports success as a boolean; the written file is then checked directly.
        assertTrue(renderer.render(null));
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // A PDF begins with the ASCII header %PDF-. ISO-8859-1 maps each byte to one char, so the
        // first five bytes compare as text, and more than 100 bytes rules out a near-empty file.
        assertTrue("a PDF was written", bytes.length > 100 && new String(bytes, 0, 5, "ISO-8859-1").equals("%PDF-"));
        // A MediaBox of [0 0 0 0] is a page with no width or height, which is what a page size
        // that came through as zero would produce.
        assertFalse("the page has the size of the page setup", new String(bytes, "ISO-8859-1").contains("/MediaBox [0 0 0 0]"));

        // the same print data exported to HTML and to text, as the preview's export offers
        for (FilePrintRenderer export : new FilePrintRenderer[] { new HTMLRenderer(), new TXTRenderer() }) {
            // Each export's own extension is used as the temp file's suffix.
            File out = File.createTempFile("table", export.getFileExtension());
            out.deleteOnExit();
            export.setPrintParams(FopFactory.newInstance(), FOWriter.getTransformer(event.getTemplate()),
                    new DOMSource(event.getDocument()), null);
            export.setTargetFile(PlatformManager.fileFromLocalPath(out.getAbsolutePath()));
            assertTrue(export.render(null));
            // Both exports are read as UTF-8 and only need take 1 before clip 1, the order of the
            // two groups.
            String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
            assertTrue(export.getFileExtension() + ": " + text, text.indexOf("take 1") >= 0 && text.indexOf("take 1") < text.indexOf("clip 1"));
        }
    }

    /** A screenshot (as ScreenshotAction prints the screen) comes in strips laid out with no line space between them. */
    @Test
    public void screenshotStripsJoin() throws Exception {
        // A PrintComponentWrapper made with null is the screenshot case named in this test's
        // comment.
        PrintComponentEvent event = printToXml(new PrintComponentWrapper(null));
        assertNull(String.valueOf(event.getThrowable()), event.getThrowable());
        StringWriter fo = new StringWriter();
        FOWriter.getTransformer(event.getTemplate()).transform(new DOMSource(event.getDocument()), new StreamResult(fo));
        // Splitting on the block start tag gives one piece per fo:block, plus the text before the
        // first block; pieces that hold an external-graphic are the image strips.
        String[] blocks = fo.toString().split("<fo:block");
        int strips = 0;
        for (String block : blocks) {
            if (block.contains("fo:external-graphic")) {
                strips++;
                // A zero line-height and font-size on a strip's block leave no line space around
                // its image, so neighbouring strips touch.
                assertTrue(block, block.contains("line-height=\"0pt\"") && block.contains("font-size=\"0pt\""));
            }
        }
        // More than one strip shows the screen image was split; with a single strip the loop's
        // check would prove nothing about joins.
        assertTrue("the screen is cut into strips", strips > 1);
    }
}
