/*
 * Static dialog helpers built on DialogUtilities. One saves a window's bounds under a settings
 * key. The other builds a ResponseHandler whose user-prompt, merge and progress listeners all use
 * the frame found for the given component.
 */
package net.lorrerel.GUI.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.TooManyListenersException;
import java.util.logging.Logger;

import javax.swing.Icon;

import net.lorrerel.GUI.eventhandler.MergeDialogMergeListener;
import net.lorrerel.GUI.eventhandler.OptionPaneUserListener;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Settings;

import org.jetbrains.annotations.NonNls;

public class NXNDialogUtilities extends DialogUtilities {

    private static final Logger LOG = Logger.getLogger(NXNDialogUtilities.class.getName());

    private NXNDialogUtilities() {
    }

    public static void storeWindowState(@NonNls String settingsKey, Window window) {
        if (settingsKey == null)
            throw new NullPointerException("settingKey");
        if (window == null)
            throw new NullPointerException("window");
        // The value goes under the key plus ".Bounds", so the key "Main" writes "Main.Bounds".
        Settings.getInstance().set(settingsKey + ".Bounds", window.getBounds());
    }

    public static ResponseHandler createDefaultResponseHandler(Component parent, String message, Icon icon) {
        ResponseHandler handler = new ResponseHandler();
        Frame frame = getFrame(parent);
        // The handler was created just above, so registration is expected to succeed; a
        // TooManyListenersException is turned into an AssertionError instead of being declared.
        try {
            handler.addUserListener(new OptionPaneUserListener(frame, message));
            handler.addMergeListener(new MergeDialogMergeListener(frame));
        } catch (TooManyListenersException e) {
            throw new AssertionError(e);
        }
        // One listener serves both operation and file-operation events, so both report into the
        // same progress monitor with the given message and icon.
        ProgressMonitorOperationListener progressListener = new ProgressMonitorOperationListener(frame, message, icon);
        handler.addOperationListener(progressListener);
        handler.addFileOperationListener(progressListener);
        return handler;
    }
}
