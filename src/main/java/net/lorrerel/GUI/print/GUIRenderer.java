/*
 * Renders FO on screen: render runs the transformer on the print source and sends the FO to an
 * AWTRenderer that FOP fills with pages. FOWriter.print then gives that AWTRenderer to a printer
 * job as the Pageable.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.render.awt.AWTRenderer;

public class GUIRenderer extends AbstractPrintRenderer
{
    private static final Logger LOG = Logger.getLogger(GUIRenderer.class.getName());
    private final String name;
    private final AWTRenderer renderer;


    public GUIRenderer(final String name)
    {
        this.name = name;
        // One AWTRenderer is created here and kept, so the pages drawn by render stay available
        // from getRenderer.
        renderer = new AWTRenderer( false );
    }

    public String getDisplayName()
    {
        return name;
    }

    public int getUniqueID()
    {
        return -1; // the type code FOWriter.getPrintRenderer uses for on-screen output
    }

    public AWTRenderer getRenderer()
    {
        return renderer;
    }


    public boolean render(final Component parent)
    {
        try
        {
            // The progress text is shown while rendering runs and cleared once it succeeds.
            updateProgress(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Progress.Preview"));

            // Sets the parameters that select graphical rather than text-only output, and fills
            // the header from the document-title parameter, which has been converted to a string.
            transformer.setParameter("graphics-output", "true");
            transformer.setParameter("textonly-output", "");
            transformer.setParameter("header-text", transformer.getParameter("document-title") + "");

            final FOUserAgent userAgent = driver.newFOUserAgent();
            // The override makes FOP draw into this AWTRenderer rather than choose a renderer by
            // output format.
            userAgent.setRendererOverride(renderer);
            // FOP's own preview window is not shown; the pages are only kept in the renderer.
            renderer.setPreviewDialogDisplayed(false);
            renderer.setUserAgent(userAgent);

            final Fop fop = driver.newFop(userAgent);

            Result res = new SAXResult(fop.getDefaultHandler());

            // The XSL output is streamed as SAX events straight into FOP, so no FO document is
            // stored in between.
            transformer.transform(printSource, res);

            updateProgress("");

            return true;
        }
        catch (OutOfMemoryError oom){
            ShowMessageDialogInvoker.handleException(parent, new Throwable(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.Error.OutOfMemory")));
            return false;
        }
        catch (Exception ex)
        {
            LOG.log(Level.SEVERE, "", ex);
            ShowMessageDialogInvoker.handleException(parent, ex);
            return false;
        }
    }

}
