/*
 * Exports the print source to an HTML file in two XSLT passes. The first pass uses the inherited
 * transformer to produce XSL-FO text in memory. The second pass loads the fo2html.xsl stylesheet
 * and writes HTML to the caller's stream. The display name, extension and dialog title come from
 * localization and constants.
 */
package net.lorrerel.GUI.print;

import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.ResourceUtilities;

import org.apache.fop.apps.FopFactory;

public class HTMLRenderer extends FilePrintRenderer {

    private String name = GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Export.HTML.Label");

    private static final String fileExtension = ".html";

    @Override
    public int getUniqueID() {
        return 2;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getFileExtension() {
        return fileExtension;
    }

    @Override
    public String getDialogTitle() {
        return GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.HTMLRenderer.Dialog.Title");
    }

    @Override
    protected boolean processRendering(OutputStream outStream, FopFactory primary) throws Exception {
        StringReader reader = null;
        try {
            // create temporary stream to pass the transformer output to the
            // second transformer step
            StringWriter sw = new StringWriter();

            // Footer, graphics and text-only flags are blanked for HTML, and the header reuses the
            // document title; appending "" turns a missing title parameter into the text "null".
            transformer.setParameter("footer-text", "");
            transformer.setParameter("header-text", transformer.getParameter("document-title") + "");
            transformer.setParameter("graphics-output", "");
            transformer.setParameter("textonly-output", "");
            // transform the print source to FO
            transformer.transform(printSource, new StreamResult(sw));

            // The whole FO result is held as one string, so memory use grows with the size of the
            // document.
            reader = new StringReader(sw.toString());

            // transform the FO to HTML
            Transformer thtml = FOWriter.getTransformer(ResourceUtilities.getResourceURL("resources/print/fo2html.xsl"));
            // A new stylesheet transformer is built on each call, and the FO string is read back
            // as its input.
            thtml.transform(new StreamSource(reader), new StreamResult(outStream));
        } finally {
            // The reader is closed even when either transformation throws; the exception still
            // propagates to the caller.
            if (reader != null) {
                reader.close();
            }
        }
        // Failures surface only as exceptions, so any normal return reports success.
        return true;
    }
    
}
