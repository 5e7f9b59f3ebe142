package com.dratetro.workgroup.gui.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.MutableReference;
import net.lorrerel.common.job.Job;

/**
 * This class defines a <code>ExternalNodeTransferable</code>,
 * which can be used for data transfer between Workgroup and external Workgroup implementations.
 * The INB xml is received or set as data object for the transfer
 */
public class ExternalNodeTransferable implements ClipboardTransferable
{
    /**
     * The flavor, which is used for the <code>Workgroup</code> nodes as Input stream
     */
    public static final DataFlavor externalNodeListFlavor =
        new DataFlavor(
            "application/x-nxn-external-moniker-node-list;class=java.io.InputStream",
            GuiLocalization
                .getInstance()
                .getString(
                    "com.dratetro.workgroup.gui.datatransfer.ExternalNodeTransferable.externalNodeList"));

    /**
     * Stored as passed, not copied; the XML is built from the list's contents when getTransferData
     * runs, not when the transferable is created.
     */
    private List nodes;

    /**
     * The constructor for the transferable
     * 
     * @param nodes
     *            The nodes which data are included in the transferable. The list must contain <code>Node<code> objects.
     */

    public ExternalNodeTransferable(List nodes)
    {
        this.nodes = nodes;
    }
    
    /**
     * Returns an object which represents the data to be transferred.
     * The class of the object returned is defined by the representation class of the flavor.
     * 
     * @param flavor
     *            the requested flavor for the data
     * @see <code>DataFlavor#getRepresentationClass</code>
     * @exception UnsupportedFlavorException
     *                if the requested data flavor is not supported.
     * @exception IOException
     *                if the data is no longer available in the requested flavor.
     * @return the Transferable Data
     * 
     * 
     */
    public Object getTransferData(final DataFlavor flavor)
        throws UnsupportedFlavorException,
            IOException
    {
        try
        {
            // The check is by identity (see isDataFlavorSupported), so only the shared static
            // flavor instance is accepted.
            if (isDataFlavorSupported(flavor) == false)
                throw new UnsupportedFlavorException(flavor);

            // Holders let the anonymous job hand its result or checked exception back, since it
            // can only capture final locals.
            final MutableReference<InputStream> result =
                MutableReference.valueOf((InputStream) null);
            final MutableReference<Throwable> throwable =
                MutableReference.valueOf((Throwable) null);

            // The XML is built on a separate job while this thread blocks in join, so to the
            // caller the transfer still completes synchronously.
            Job createJob = new Job()
            {
                public void run()
                {
                    try
                    {
                        result.set(
                            NodeTransferXMLFactory
                                .createNodeTransferInputStream(nodes));
                    } catch (CommandFailedException e)
                    {
                        throwable.set(e);
                    } catch (IOException e)
                    {
                        throwable.set(e);
                    }
                }
            };
            createJob.start();
            try
            {
                createJob.join();
            } catch (InterruptedException e)
            {
                // The method may only throw IOException or UnsupportedFlavorException, so an
                // interrupted wait is reported as InterruptedIOException.
                throw new InterruptedIOException(e.getMessage());
            }
            // Only the two checked types recorded by the job are rethrown; if neither was set,
            // whatever the job stored is returned, which is null if it set nothing.
            if (throwable.get() instanceof CommandFailedException)
                throw (CommandFailedException) throwable.get();
            if (throwable.get() instanceof IOException)
                throw (IOException) throwable.get();

            return result.get();
        }
        // Es müssen IOException geworfen werden, daher wird die
        // CommandFailedException samt Ursache in eine IOException verpackt.
        catch (CommandFailedException cfe)
        {
            IOException ioe = new IOException(cfe.getMessage());
            ioe.initCause(cfe);

            throw ioe;
        }

    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors the data can be provided in.
     * The array should be ordered according to preference for providing the data (from most richly descriptive to least descriptive).
     * 
     * @return an array of data flavors in which this data can be transferred
     * @see DataFlavor
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { externalNodeListFlavor };
    }

    /**
     * Returns whether or not the specified data flavor is supported for this object.
     * 
     * @param flavor
     *            the requested flavor for the data
     * @return boolean indicating whether or not the data flavor is supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Identity comparison: an equal DataFlavor created elsewhere, for example from the same
        // MIME string, is reported as unsupported.
        return flavor == externalNodeListFlavor;
    }

    /**
     * Notifies this object that it is no longer the owner of the contents of the clipboard.
     * 
     * @param clipboard
     *            the clipboard that is no longer owned
     * @param contents
     *            the contens which this owner need no longer own
     */
    public void lostOwnership(
        Clipboard clipboard,
        Transferable contents)
    {
    }
}
