/*
 * Shows a node's annotations. setNode swaps in a loading label and starts an AnnotationLoader job
 * off the event dispatch thread; that job builds an AnnotationWorker (a DbNodeAnnotationWorker for
 * a DbNode, a VirtualNodeAnnotationWorker otherwise) and hands it back to the event dispatch
 * thread, where initGUI replaces the label with an ImageAnnotationPanel plus the name label and
 * notifies modification listeners. The loader field is the shared state: only the loader that is
 * still current may build the GUI, and disposing a loader interrupts it and saves modified
 * scribblings before the worker is disposed. Node update events whose flags intersect 0xc reload
 * the view, and for a checked-out version-controlled file a file watcher raises such an event.
 */
package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.util.EventListener;

import javax.activation.CommandObject;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.annotation.AnnotationWorker;
import net.lorrerel.GUI.annotation.DbNodeAnnotationWorker;
import net.lorrerel.GUI.annotation.ImageAnnotationPanel;
import net.lorrerel.GUI.annotation.VirtualNodeAnnotationWorker;
import net.lorrerel.GUI.components.ImagePainterPanel;
import net.lorrerel.GUI.components.NodeLabel;
import net.lorrerel.GUI.events.ComponentModificationEvent;
import net.lorrerel.GUI.events.ComponentModificationListener;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.GUI.print.PrintComponentWrapper;
import net.lorrerel.GUI.print.PrintableComponent;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.FileWatcher;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.events.FileWatcherEvent;
import net.lorrerel.platform.events.FileWatcherListener;

import org.w3c.dom.Document;

/**
 * {@link net.lorrerel.GUI.viewer.AbstractNodeViewer} for an {@link Node}.
 */
public class AnnotationNodeViewer extends AbstractNodeViewer implements CommandObject
                                                                        , NodeListener
                                                                        , PrintableComponent
{
    /**
     * Created by initGUI; printToXML reads its first child, so it only works once initGUI has run.
     */
    private ImageAnnotationPanel imageContainer;
    /**
     * The loader that is currently allowed to build the GUI; the job's callback compares itself to
     * this field by identity.
     */
    private AnnotationLoader loader;
    /**
     * The node being shown, after a LabelNode has been resolved to its version; nodeUpdated
     * filters events on it and the file watcher reports changes for it.
     */
    private Node node;
    private NodeLabel scaleLabel;

    private FileWatcherListener fileWatcherListener;
    private PlatformFile localFile;

    /**
     * Create a new AnnotationNodeViewer
     */
    public AnnotationNodeViewer()
    {
        super(new BorderLayout());
        // A null listener means no local file is being watched; watchFile tests this before
        // removing an old watch.
        fileWatcherListener = null;
        localFile = null;
        setBackground(UIManager.getColor("Preview.mainPanelBackground"));
    }

    public void addNotify()
    {
        // Registered weakly each time the viewer joins a component hierarchy, and removed again in
        // removeNotify.
        NodeEventModel.getInstance().addWeakNodeListener(this);
        super.addNotify();
    }

    public void removeNotify()
    {
        NodeEventModel.getInstance().removeWeakNodeListener(this);
        // Passing null only drops the current file watch, if there is one.
        watchFile(null);
        // This removes all children and stops the loader, so a viewer that is added back shows
        // nothing until setNode is called again.
        dispose();
        super.removeNotify();
    }

    public void dispose()
    {
        // The loader is cleared after it is disposed, so a repeated dispose call skips this step.
        if (loader != null)
        {
            loader.dispose();
            loader = null;
        }

        if (imageContainer != null)
        {
            imageContainer.dispose();
        }

        removeAll();
    }

    /**
     * Shows a loading label and starts loading the annotations of the node.
     *
     * @param node the selected node
     */
    protected void setNode(Node node)
    {
        // setCommandContext routes calls here through the event dispatch thread.
        DebugUtilities.assertIsGuiThread();
        try
        {
            if (node instanceof LabelNode)
            {
                // getVersion may throw CommandFailedException; the catch below logs it and swaps
                // in the error viewer.
                node = ((LabelNode) node).getVersion();
            }

            // The node is stored before loading starts, so nodeUpdated already filters events on
            // the new node.
            this.node = node;

            final JLabel waitLabel = new JLabel(UIManager.getIcon("LoadingNode.icon")
                                                , SwingConstants.CENTER);
            waitLabel.setText(GuiLocalization.getInstance()
                                             .getString("net.lorrerel.GUI.LoadingTreeNode.Title"));
            waitLabel.setForeground(UIManager.getColor("Preview.foreground"));
            waitLabel.setFont(UIManager.getFont("Preview.font"));
            waitLabel.setOpaque(false);
            // The old content is removed so that only the loading label is shown until initGUI
            // replaces it.
            removeAll();
            setBackground(UIManager.getColor("Preview.mainPanelBackground"));
            setLayout(new BorderLayout());
            add(waitLabel, BorderLayout.CENTER);
            invalidate();
            revalidate();

            if (loader != null)
            {
                // The old loader is disposed before it is replaced: its pending GUI callback then
                // fails the identity check, and modified scribblings are saved.
                loader.dispose();
                loader = null;
            }
            loader = new AnnotationLoader(node);

            // Creating the worker happens in the job's run method, not on this thread.
            loader.start();

            setMinimumSize(new Dimension(50, 30));
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            handleException(ex);
        }
    }

    /**
     * Creates the GUI from the node.
     *
     * @param node       the node to make a gui from
     * @param worker     the AnnotationWorker
     * @param imgHandler the image handler for the annotation panel
     */
    private void initGUI(final Node node
                         , final AnnotationWorker worker
                         , final ImagePainterPanel.ImageHandler imgHandler)
    {
        DebugUtilities.assertIsGuiThread();
        try
        {
            // Only a checked-out DbNode gets a file watch; a LinkNode is first resolved to its
            // target, and a watch is set only when that target is a VersionControlFileNode.
            if (node instanceof DbNode)
            {
                final DbNode dbNode = (DbNode) node;
                if (dbNode.isCheckedOut())
                {
                    DbNode tNode = dbNode;
                    if (tNode instanceof LinkNode)
                    {
                        tNode = (DbNode) ((LinkNode) tNode).getTarget();
                    }
                    if (tNode != null && tNode instanceof VersionControlFileNode)
                    {
                        final PlatformFile localFile
                                = ((VersionControlFileNode) tNode).getLocalFile();
                        watchFile(localFile);
                    }
                }
            }

            // Built by the shared factory, so the label hides or shows itself to match an
            // enclosing NodeViewerPanel.
            scaleLabel = createNodeNameLabel(node);
            imageContainer = new ImageAnnotationPanel(worker, imgHandler);

            // Removes the loading label that setNode added.
            removeAll();
            add(scaleLabel, BorderLayout.SOUTH);
            add(imageContainer, BorderLayout.CENTER);
            revalidate();
            repaint();
            // Listeners are notified only after the new children are in place and laid out.
            fireViewerUpdatedEvent();
        }
        catch (CommandFailedException e)
        {
            Log.write(e);
            handleException(e);
        }
        catch (IOException e)
        {
            Log.write(e);
            handleException(e);
        }
    }

    /**
     * Notifies all registered listener about viewer updates.
     *
     * @return the notifying event
     */
    private ComponentModificationEvent fireViewerUpdatedEvent()
    {
        // The event is created only when at least one listener exists, so with no listeners the
        // method returns null.
        ComponentModificationEvent event = null;
        final EventListener[] listenersToUpdate = getComponentModificationListeners();
        for (int i = 0; i < listenersToUpdate.length; i++)
        {
            if (event == null)
            {
                event = new ComponentModificationEvent(this, this);
            }
            ((ComponentModificationListener) listenersToUpdate[i])
                    .componentModified(event);
        }
        return event;
    }

    public void nodeFlushed(final NodeEvent event)
    {
    }

    public void nodeUpdated(final NodeEvent event)
    {
        try
        {
            // isAffectedNode may throw CommandFailedException, which is logged and shown in place
            // of the viewer.
            if (!event.isAffectedNode(node))
            {
                return;
            }

            // A reload is done only when a bit of the 0xc mask is set in the event flags.
            if ((event.getFlags() & 0xc) != 0)
            {
                // The event source, not the stored node, becomes the new node to show.
                final Node updateNode = (Node) event.getSource();
                SwingTask.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The old loader and annotation panel are disposed before loading again;
                        // invokeLater keeps both calls on the event dispatch thread, which setNode
                        // asserts.
                        dispose();
                        setNode(updateNode);
                    }
                });
            }
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            handleException(ex);
        }
    }


    public void nodesAdded(NodeEvent event)
    {
    }

    public void nodesRemoved(NodeEvent event)
    {
    }

    /////////////////////////////////////////////////////////////////
    // Inner classes
    ////////////////////////////////////////////////////////////////

    /**
     * AnnotationLoader is a internal class that starts a {@link Job}
     * that get all the Photo info from the database asynchronously.
     */
    private class AnnotationLoader extends Job
    {
        /**
         * The loader keeps its own node, so later setNode calls do not change what this job loads.
         */
        private Node node;
        private AnnotationWorker worker;


        /**
         * Constructor
         *
         * @param node      the node associated with this {@link Job}
         */
        public AnnotationLoader(final Node node)
        {
            super();

            setName(this.getClass().getName());
            this.node = node;
        }


        /**
         * Creates the annotation worker and, if the job is still running,
         * builds the GUI on the event dispatch thread.
         */
        public void run()
        {
            try
            {
                if (node instanceof DbNode)
                {
                    // Creating the worker may throw InterruptedCommandException, which is ignored,
                    // or CommandFailedException, which is shown as an error.
                    worker = (DbNodeAnnotationWorker.createDbNodeAnnotationWorker((DbNode) node));
                }
                else
                {
                    worker = new VirtualNodeAnnotationWorker(node);
                }

                // If the job was stopped in the meantime no GUI will take the worker, so it is
                // disposed here.
                if (isRunning())
                {
                    SwingTask.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // Only the loader still current for this viewer may build its GUI.
                            if (loader == AnnotationLoader.this)
                            {
                                initGUI(node, worker, createImageHandler(node));
                            }
                        }
                    });
                }
                else
                {
                    if (worker instanceof DbNodeAnnotationWorker)
                    {
                        ((DbNodeAnnotationWorker) worker).dispose();
                    }
                }
            }
            catch (InterruptedCommandException ex)
            {
                // nothing to do here!
            }
            catch (CommandFailedException ex)
            {
                Log.write(ex);
                // handleException moves itself onto the event dispatch thread, so it is safe to
                // call from the job thread.
                handleException(ex);
            }
        }

        /**
         * This method dispose the Annotation loading thread
         * that may be running.
         */
        void dispose()
        {

            // The job is stopped first; a worker that was already created is then saved or
            // disposed below.
            interrupt();
            // worker is still null when run has not yet created it, and then there is nothing to
            // clean up.
            if (worker != null && worker instanceof DbNodeAnnotationWorker)
            {

                final DbNodeAnnotationWorker dbNodeWorker
                        = (DbNodeAnnotationWorker) worker;

                if (dbNodeWorker.isModified())
                {
                    // Modified scribblings are saved in a separate job, so the caller of dispose
                    // does not wait for the save.
                    final Job saveScribblingThread = new Job()
                    {
                        public void run()
                        {
                            try
                            {
                                dbNodeWorker.saveScibblings();
                            }
                            catch (CommandFailedException ex)
                            {
                                Log.write(ex);
                                // A failed save is logged and shown in a dialog; the finally block
                                // disposes the worker either way.
                                ShowMessageDialogInvoker.handleException(
                                        AnnotationNodeViewer.this, ex);
                                return;
                            }
                            finally
                            {
                                dbNodeWorker.dispose();
                            }
                        }
                    };
                    saveScribblingThread.start();
                }
                else
                {
                    // An unmodified worker has nothing to save and is disposed at once.
                    if (worker instanceof DbNodeAnnotationWorker)
                    {
                        ((DbNodeAnnotationWorker) worker).dispose();
                    }
                }
            }
        }
    }


    /**
     * printToXML
     *
     * @param doc_in   Document
     * @param listener PrintComponentListener
     */
    public void printToXML(final Document doc_in, final PrintComponentListener listener)
    {
        // Prints the first child of the annotation panel.
        final PrintComponentWrapper wrapper = new PrintComponentWrapper(
                imageContainer.getComponent(0)
        );

        wrapper.printToXML(doc_in, listener);
    }

    /**
     * getComponent
     *
     * @return Component
     */
    public Component getComponent()
    {
        return this;
    }

    protected void watchFile(final PlatformFile file)
    {
        if (fileWatcherListener != null)
        {
            // Any previous listener is removed from the file it was registered on, so at most one
            // watch exists at a time.
            FileWatcher.getInstance()
                    .removeFileWatcherListener(localFile, fileWatcherListener);
            fileWatcherListener = null;
            localFile = null;
        }
        if (file != null)
        {
            fileWatcherListener = new FileWatcherListener()
            {
                public void fileStatusChanged(final FileWatcherEvent evt)
                {
                    // Flag 4 passes the 0xc test in nodeUpdated (4 & 0xc = 4), so a change to the
                    // local file reloads the shown node.
                    NodeEventModel.getInstance()
                            .fireNodeUpdatedEvent(node, 4);
                }
            };
            FileWatcher.getInstance().addFileWatcherListener(file, fileWatcherListener);
            // The file is kept so that the next watchFile call can remove the listener from the
            // same file.
            localFile = file;
        }
    }
}
