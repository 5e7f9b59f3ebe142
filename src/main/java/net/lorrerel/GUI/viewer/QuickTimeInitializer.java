/*
 * Configures the Java Media Framework once, in a static initializer, to use a QuickTime for Java
 * handler package when the QTJ classes load. If QTJ is missing or fails to link, a flag is
 * cleared, a warning is logged and, unless configuration turns it off, a hint dialog is shown and
 * waited for. When QTJ loads, its version is logged and a hint appears for major versions below 7.
 * The handler prefix then goes first in JMF's content and protocol prefix lists on macOS, second
 * elsewhere.
 */
package net.lorrerel.GUI.viewer;

import com.sun.media.MimeManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Manager;
import javax.media.PackageManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.commands.SimpleHintDialog;
import net.lorrerel.GUI.media.qt.media.content.video.quicktime.QTHandler;
import net.lorrerel.GUI.media.qt.media.content.video.quicktime.QTSessionManager;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.platform.PlatformManager;

import quicktime.QTException;

/** Initializes QuickTime for Java for viewing quicktime movies.
 *
 */ 
public class QuickTimeInitializer
{
	private static final Logger LOG =
		Logger.getLogger(QuickTimeInitializer.class.getName());

	/**
	 * Set true before the version check, so an Error thrown from it still lands in the catches
	 * below and resets the flag to false.
	 */
	private static boolean USE_QUICKTIME;

    static
    {
        Manager.setHint( 3, Boolean.TRUE );

        try
        {
            // Check if QTJ is available
            Class.forName( "quicktime.QTSession" ); //$NON-NLS-1$
            USE_QUICKTIME = true;
            // checkQTVersion catches only Exception; a NoClassDefFoundError or
            // UnsatisfiedLinkError from it reaches the catches here.
            checkQTVersion();
        }
        catch (ClassNotFoundException e)
        {
            handleQTNotThere(e);
        }
        catch (NoClassDefFoundError e)
        {
        	handleQTNotThere(e);
        }
        catch (UnsatisfiedLinkError e)
        {
        	handleQTNotThere(e);
        }

        // The prefix lists are touched only when the QTJ classes loaded and no linkage error
        // occurred.
        if (USE_QUICKTIME)
        {
            // "true" means that we want to have QuickTime has the first priority
            updatePackageManager( PlatformManager.isMacOSX() );
        }

		LOG.log(Level.FINE, "JMF: Registered MimeTypes: " + MimeManager.getMimeTable().entrySet()); //$NON-NLS-1$
    }

    private static void handleQTNotThere(Throwable e)
    {
    	USE_QUICKTIME = false;

		LOG.log(Level.WARNING, "Not using QuickTime for playing media because QuickTime for Java was not found.", e); //$NON-NLS-1$

		// The same key as the version warning, so one setting silences both dialogs.
		final boolean showWarning = Configuration.getInstance().getBoolean("QuickTimeInitializer.showWarning", true);

		if(!showWarning)
		{
			LOG.log(Level.INFO, "Suppress the QT not there popup window. See binding 'QuickTimeInitializer.showWarning' in configuration.xml");
    		return;
		}

        try
        {
            // Blocks the initializing thread until the dialog code has run on the EDT.
            SwingTask.invokeAndWait(
                new Runnable()
                {
                    public void run()
                    {
                        final SimpleHintDialog dialog = new SimpleHintDialog(
                            Application.getInstance().getMainWindow(),
                            GuiLocalization.getInstance().getString(
                                    "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.infoDialog.noQT.title"), //$NON-NLS-1$
                            (e instanceof NoClassDefFoundError)?
                                GuiLocalization.getInstance().getString(
                                      "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.infoDialog.QTUpdateRequired.message") : //$NON-NLS-1$
                                GuiLocalization.getInstance().getString(
                                        "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.infoDialog.noQT.message"), //$NON-NLS-1$
                                "No QT" ); //$NON-NLS-1$
                        dialog.showDialog();
                    }
                });
        }
        catch (InterruptedException interruptedEx)
        {
            // Restores the interrupt flag instead of swallowing it; initialization goes on without
            // the dialog.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException invocationEx)
        {
            // Passes on the dialog's unchecked cause; the AssertionError covers the case where
            // that call returns.
            ExceptionUtilities.forwardUncheckedCause(invocationEx);
            throw new AssertionError(invocationEx);
        }
    }


    private static void checkQTVersion()
    {
        try
        {
            LOG.log(Level.FINE, "JMF: QuickTime detected. QT Version: " + QTHandler.getQTVersion() //$NON-NLS-1$
                    + " - QTJ Version: " + QTHandler.getQTJVersion()); //$NON-NLS-1$
            boolean showWarning = Configuration.getInstance().getBoolean(
                    "QuickTimeInitializer.showWarning", true); //$NON-NLS-1$

            // Needs both a major version below 7 and the warning setting enabled.
            if ((QTHandler.getQTMajorVersion() < 7)&&(showWarning)) {

                SwingTask.invokeAndWait(
                    new Runnable() {
                        public void run()
                        {
                            final SimpleHintDialog dialog = new SimpleHintDialog(
                                    Application.getInstance().getMainWindow(),
                                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.infoDialog.QTlt7.title"), //$NON-NLS-1$
                                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.infoDialog.QTlt7.message"), //$NON-NLS-1$
                                    "QT<7" ); //$NON-NLS-1$

                            dialog.showDialog();
                        }
                    });
            }
        }
        catch(Exception e)
        {
        	// A failure reading versions or showing the dialog is logged, and QuickTime stays
        	// enabled.
        	LOG.log(Level.SEVERE, "", e); //$NON-NLS-1$
        }
    }

    private static void updatePackageManager(boolean qtFirst)
    {
        // Copied into mutable vectors because the lists are edited and then set back.
        Vector<String> contents = new Vector<String>( ArrayUtilities.checkedListCast( PackageManager.getContentPrefixList(), String.class ));
        Vector<String> protos = new Vector<String>(ArrayUtilities.checkedListCast(PackageManager.getProtocolPrefixList(), String.class));

        // Removing first keeps the prefix from appearing twice when the lists already contain it.
        if ( contents.contains(QT_PREFIX) )
            contents.remove( QT_PREFIX );
        if ( protos.contains(QT_PREFIX) )
            protos.remove( QT_PREFIX );

        // Index 0 gives QuickTime handlers priority; index 1 keeps the existing first entry ahead,
        // so [a, b] becomes [a, qt, b].
        if (qtFirst)
        {
            contents.add( 0, QT_PREFIX );
            protos.add( 0, QT_PREFIX );
        }
        else
        {
            contents.add( 1, QT_PREFIX );
            protos.add( 1, QT_PREFIX );
        }

        LOG.log(Level.FINE, "JMF: ContentPrefixList:  " + contents); //$NON-NLS-1$
        LOG.log(Level.FINE, "JMF: ProtocolPrefixList: " + protos); //$NON-NLS-1$

        // The edited lists take effect only once they are set back into PackageManager.
        PackageManager.setContentPrefixList( contents );
        PackageManager.setProtocolPrefixList( protos );
    }

    /**
     * Later calls do nothing, since a class is initialized only once.
     */
    public static void init()
    {
    	//empty static method; calling it triggers the static initializer
    }

    public static void openSession()
        throws QTException
    {
        // Delegates to QTSessionManager; a QTException from it goes to the caller.
        QTSessionManager.openSession();
    }

    /**
     * A compile-time constant, so the static initializer above can use it although it is declared
     * last.
     */
    private static final String QT_PREFIX = "net.lorrerel.GUI.media.qt";
}
