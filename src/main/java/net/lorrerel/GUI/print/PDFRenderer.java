/*
 * Exports the print source to PDF in a single pass. The transformer's XSL-FO output goes as SAX
 * events straight into an Apache FOP processor, which writes PDF to the caller's stream. The
 * display name, extension and dialog title come from localization and constants.
 */
package net.lorrerel.GUI.print;

import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;

import net.lorrerel.GUI.GuiLocalization;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

public class PDFRenderer extends FilePrintRenderer {

    private final String name;
    
    private static final String fileExtension = ".pdf";
    {
        // The instance initializer sets the final name once for each renderer, from the
        // localization active at that time.
        name = GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Export.PDF.Label");
    }
    
    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public int getUniqueID() {
        return 0;
    }

    @Override
    public String getFileExtension() {
        return fileExtension;
    }

    @Override
    public String getDialogTitle() {
        return GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PDFRenderer.Dialog.Title");
    }

    @Override
    protected boolean processRendering(OutputStream outStream, FopFactory primary) throws Exception {
        Fop fop;
        // Graphics output is switched on for PDF and the text-only flag is cleared before the
        // header takes the document title.
        transformer.setParameter("graphics-output", "true");
        transformer.setParameter("textonly-output", "");
        transformer.setParameter("header-text", transformer.getParameter("document-title") + "");
        
        // construct fop with desired output format
        fop = primary.newFop("application/pdf", primary.newFOUserAgent(), outStream);
        Result res = new SAXResult(fop.getDefaultHandler());
        // The FO is never held in memory: FOP consumes it as the transformation produces it.
        transformer.transform(printSource, res);
        return true;
    }

}
