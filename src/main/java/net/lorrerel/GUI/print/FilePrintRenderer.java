/*
 * Base class for renderers that write their output to a file. Callers set the target with
 * setTargetFile, and render opens an output stream on it and passes the stream and the FOP factory
 * to the subclass's processRendering. The stream is always closed and the target cleared after
 * each render, so every target serves a single call.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;

import org.apache.fop.apps.FopFactory;

public abstract class FilePrintRenderer extends AbstractPrintRenderer {

    private PlatformFile targetFile;

    public abstract String getFileExtension();

    public abstract String getDialogTitle();

    protected abstract boolean processRendering(OutputStream outStream, FopFactory driver) throws Exception;

    public void setTargetFile(final PlatformFile targetFile) {
        this.targetFile = targetFile;
    }

    public final boolean render(final Component parent) {
        OutputStream outStream = null;
        try {
            // With no target set there is nowhere to write, so the call ends with false; the
            // finally block still runs.
            if (targetFile == null) {
                return false;
            }

            outStream = targetFile.getOutputStream();

            // A subclass returns false to show that it produced no output.
            if (!processRendering(outStream, driver)) {
                return false;
            }
        } catch (OutOfMemoryError oom) {
            // Out of memory is reported with a localized message and ends the call with false.
            ShowMessageDialogInvoker.handleException(parent, new Throwable(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.Error.OutOfMemory")));
            return false;
        } catch (FileNotFoundException fnfe) {
            Log.write(fnfe);
            ShowMessageDialogInvoker.handleException(parent, new Exception(fnfe));
        } catch (Exception ex) {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(parent, ex, ex.getLocalizedMessage());
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                Log.write(ex);
            }
            // The target is cleared on every path, so each render needs a new setTargetFile call,
            // as FOWriter.getPrintRenderer makes.
            targetFile = null;
        }

        updateProgress("");
        return true;
    }
}
