/*
 * Keeps the folder a search starts from, and clears or replaces it when that folder is removed or
 * its project disconnects. Change listeners are notified whenever the root object changes. On node
 * removal, a RootChecker decides whether the root was affected and, if so, falls back to the
 * connected default project or to null. When a connection closes, a ConnectionChecker clears the
 * root if it belongs to that project and stores a moniker for it. connectionOpened resolves that
 * moniker to restore the root when the same project reconnects.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.events.ChangeListenerEventSupport;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Log;

/**
 * holds a folderNode for the search root and
 * weak listeners to reset it on deletion or disconnect - and to
 * restore it when its project is connected again
 */
class SearchViewConnectionHandler
{
    /**
     * Volatile, so a root set on one thread is seen by callbacks running on another.
     */
    private volatile FolderNode searchRoot;
    /**
     * The listeners are registered weakly, so these final fields keep them reachable for as long
     * as the handler is.
     */
    private final ProjectConnectionListener connectionListener;
    private final SearchRootNodeListener rootListener;
    private ChangeListenerEventSupport eventSupport;

    public SearchViewConnectionHandler() {
        this.eventSupport = new ChangeListenerEventSupport(this);
        connectionListener = new ProjectConnectionListener();
        rootListener = new SearchRootNodeListener();
    }

    public void addChangeListener(ChangeListener l) {
        eventSupport.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        eventSupport.removeChangeListener(l);
    }

    public void install() {
        NodeEventModel.getInstance().addWeakNodeListener(rootListener);
        NodeEventModel.getInstance().addWeakConnectionListener(connectionListener);
    }

    public void uninstall() {
        NodeEventModel.getInstance().removeWeakNodeListener(rootListener);
        NodeEventModel.getInstance().removeWeakConnectionListener(connectionListener);
    }

    public FolderNode getSearchRoot() {
        return searchRoot;
    }

    public void setSearchRoot(FolderNode folderNode) {
        // Compared by identity, so setting the current node again, or null twice, fires no event.
        if (folderNode != this.searchRoot) {
            this.searchRoot = folderNode;
            eventSupport.fireChangeEvent();
        }
    }

    private class ProjectConnectionListener extends ConnectionAdapter
    {
        /**
         * Moniker of the root cleared by the last disconnect; synchronized accessors guard it
         * because the checker writes it while connectionOpened reads it.
         */
        private ObjectMoniker lastSearchRoot;
        private AvidSwingWorker worker;

        @Override
        public void connectionWillClose(final ConnectionEvent event) {
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    // The root is read inside the deferred task, so a root set or cleared just
                    // before that task runs is taken into account.
                    FolderNode root = getSearchRoot();
                    if (root == null) return;
                    worker = new ConnectionChecker(event, root);
                    worker.start();
                }
            });
        }

        @Override
        public void connectionOpened(ConnectionEvent event) {
            try {
                // The moniker is not cleared after use, so later reconnects of the same project
                // try to restore it again; they succeed only while no root is set.
                final ObjectMoniker moniker = getRestoreSearchRoot();
                if (moniker != null) {
                    ProjectNode project = (ProjectNode)event.getSource();
                    // Only a reconnect of the project the root came from, matched by GUID, leads
                    // to a restore.
                    if (moniker.getProjectGUID().equals(project.getGUID())) {
                        final Node node = moniker.resolve();
                        if (node instanceof FolderNode) {
                            SwingTask.invokeLater(new Runnable() {
                                public void run() {
                                    // Checked again inside the deferred task, so a root chosen
                                    // after the disconnect is not overwritten.
                                    if (getSearchRoot() == null) {
                                        setSearchRoot((FolderNode)node);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (CommandFailedException ex) {
                Log.write(ex);
            }
        }

        public synchronized void setRestoreSearchRoot(ObjectMoniker moniker) {
            this.lastSearchRoot = moniker;
        }

        public synchronized ObjectMoniker getRestoreSearchRoot() {
            return this.lastSearchRoot;
        }
    }

    private class ConnectionChecker extends AvidSwingWorker<Boolean>
    {
        private final ConnectionEvent event;
        private final FolderNode searchRoot;

        private ConnectionChecker(ConnectionEvent event, FolderNode searchRoot) {
            if (event == null) throw new NullPointerException("event");
            if (searchRoot == null) throw new NullPointerException("searchRoot");
            this.event = event;
            this.searchRoot = searchRoot;
        }

        @Override
        public Boolean construct() throws Exception {
            ProjectNode project = JXDKUtilities.getProjectNode(searchRoot);
            // Identity check: only the project whose connection is closing counts as affected.
            if (event.getSource() == project) {
                try {
                    // If the moniker cannot be built, the failure is logged, but the root is still
                    // reported as affected and cleared.
                    connectionListener.setRestoreSearchRoot(new ObjectMoniker(searchRoot));
                } catch (CommandFailedException ex) {
                    Log.write(ex);
                }
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        @Override
        public void finished() {
            // Receives the result of construct; true clears the root, which fires a change event.
            boolean affected = get();
            if (affected) {
                setSearchRoot(null);
            }
        }
    }

    private class SearchRootNodeListener extends NodeAdapter
    {
        @Override
        public void nodesRemoved(final NodeEvent event) {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    FolderNode root = getSearchRoot();
                    if (root == null) return;
                    new RootChecker(event, root).start();
                }
            });
        }
    }

    private class RootChecker extends AvidSwingWorker<Boolean>
    {
        private final NodeEvent event;
        private final FolderNode searchRoot;

        private RootChecker(NodeEvent event, FolderNode searchRoot) {
            if (event == null) throw new NullPointerException("event");
            if (searchRoot == null) throw new NullPointerException("searchRoot");
            this.event = event;
            this.searchRoot = searchRoot;
        }

        @Override
        public Boolean construct() throws Exception {
            // Asks the removal event whether it affects the current root.
            return event.isAffectedNode(searchRoot);
        }

        @Override
        public void finished() {
            boolean rootRemoved = get();
            if (rootRemoved) {
                // A removed root is replaced by the default project when the check below allows
                // it, and by null otherwise.
                setSearchRoot(getDefaultProject(searchRoot));
            }
        }

        private ProjectNode getDefaultProject(FolderNode oldRoot) {
            // The default project is used only when it exists, is not the removed root itself, and
            // is connected.
            if (AvUtil.getDefaultProject() != null  &&
                AvUtil.getDefaultProject() != searchRoot &&
                AvUtil.getDefaultProject().isConnected()) {
                return AvUtil.getDefaultProject();
            }
            return null;
        }
    }
}
