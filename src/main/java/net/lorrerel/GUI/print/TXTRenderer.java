/*
 * Exports the print document as plain text. The inherited XSLT transformer is run with parameters
 * that drop graphics, page size, margins, header and footer, and its output is flattened into a
 * single line. A second stylesheet, fo2txt.xsl, then turns that line into the text written to the
 * output stream.
 */
package net.lorrerel.GUI.print;

import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.ResourceUtilities;

import org.apache.fop.apps.FopFactory;

public class TXTRenderer extends FilePrintRenderer {

    private String name = GuiLocalization.getInstance().getString(
            "net.lorrerel.GUI.print.PrintPreviewDialog.Export.TXT.Label");

    private static final String fileExtension = ".txt";

    @Override
    public int getUniqueID() {
        return 1;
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
        return GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.print.TXTRenderer.Dialog.Title");
    }

    /**
     * @see FilePrintRenderer#processRendering(java.io.OutputStream, org.apache.fop.apps.FopFactory)
     */
    @Override
    protected boolean processRendering(OutputStream outStream, FopFactory driver) throws Exception {

        StringReader reader = null;

        try {
            // Text output needs no graphics, page size or margins, so these are cleared and the
            // page dimensions set to auto.
            transformer.setParameter("graphics-output", "");
            transformer.setParameter("textonly-output", "true");
            transformer.setParameter("page-height", "auto");
            transformer.setParameter("page-width", "auto");
            transformer.setParameter("margin-left", "");
            transformer.setParameter("margin-right", "");
            transformer.setParameter("margin-top", "");
            transformer.setParameter("margin-bottom", "");
            transformer.setParameter("footer-text", "");
            transformer.setParameter("footer-height", "");

            transformer.setParameter("header-text", "");
            // When a non-blank custom header is set, it and the document title swap places; for
            // example custom header Sales and title Report become title Sales and custom header
            // Report.
            Object customTitle = transformer.getParameter("custom-header-text");
            if (customTitle != null && customTitle.toString().trim().length() != 0) {
                transformer.setParameter("custom-header-text", transformer.getParameter("document-title"));
                transformer.setParameter("document-title", customTitle);
            }


            StringWriter sw = new StringWriter();
            transformer.transform(printSource, new StreamResult(sw));
            StringBuilder input = new StringBuilder();
            String lineSeparator = System.getProperty("line.separator");
            // StringTokenizer treats each character of the separator as a delimiter and skips
            // empty tokens, so with a two-character separator blank lines vanish and the remaining
            // lines are joined by single spaces.
            StringTokenizer tokenizer = new StringTokenizer(sw.toString(), lineSeparator);
            // No token means the output is empty or holds only separator characters, and it is
            // passed on unchanged.
            if (!tokenizer.hasMoreTokens()) {
                //there were no line separators in the document, pass all infos on
                input.append(sw.toString());
            }

            while (tokenizer.hasMoreTokens()) {
                // join the trimmed lines with single spaces
                input.append(tokenizer.nextToken().trim());
                if (tokenizer.hasMoreTokens()) {
                    input.append(" ");
                }
            }
            reader = new StringReader(input.toString());

            Transformer textTransformer = FOWriter.getTransformer(ResourceUtilities.getResourceURL("resources/print/fo2txt.xsl"));
            // The flattened text is parsed as the XML source of the second transform, whose result
            // goes straight to outStream.
            textTransformer.transform(new StreamSource(reader), new StreamResult(outStream));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // Success is reported whenever no exception was thrown.
        return true;
    }
}
