/*
 * Builds a node view, hidden at first, with a dependency switch pane that shows the relatives of a
 * node selected elsewhere. Subclasses decide which mime types show the view, what it is named for
 * each type, and which dependency info the pane displays. When a content event arrives,
 * ViewUpdateListener accepts only a single selected DbNode, shows the view for a supported mime
 * type and renames it. setContent then either hands dependency info to the pane directly or, when
 * no model was supplied, first builds the project's attribute model on an UpdateModelWorker. An
 * older worker is marked superseded so it cannot set dependency info over a newer request.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.model.ResolveAsLinkNodeProducer;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;
import com.dratetro.workgroup.gui.switchpane.DependencyInfo;
import com.dratetro.workgroup.gui.switchpane.NodeDependencySwitchPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * Base class for views that want to show relatives.
 */
public abstract class AbstractRelativesViewFactory extends AbstractViewFactory
{

    /**
     * When the constructor gets null, an empty model is stored here and useDefaultModel is set, so
     * each project's model is built later by a worker.
     */
    private AttributeInfoModel model;
    /**
     * True only when no model was passed in; it makes updateModel build a model for each newly
     * selected connected project.
     */
    private boolean useDefaultModel;
    /**
     * Read each time a pane creates a producer, and passed to ResolveAsLinkNodeProducer.
     */
    private boolean hideNotResolvedItems;
    // this is intentional, so the popup is never null, just when the user explicitly set it to null ...
    private PopupMenuBuilder popup = MenuBuilderFactory.getDefaultPopupMenuBuilder();
    public static final String VIEW_NAME = "relatives.view.panel";
    public static final String VIEW_HEADER_NAME = "relatives.view.header.panel";
    public static final String TABLE_NAME = "relavites.view.table";
    /**
     * Panel name given to every switch pane this factory creates.
     */
    private String pName;

    public AbstractRelativesViewFactory( ViewInfo info, AttributeInfoModel model,
            boolean hideNotResolvedItems, String panelName)
    {
        super( info );
        this.pName = panelName;
        if ( model == null )
        {
            this.useDefaultModel = true;
            model = new AttributeInfoModel( Collections.EMPTY_LIST );
        }
        this.model = model;
        this.hideNotResolvedItems = hideNotResolvedItems;
    }


    /**
     * createView copies the current builder into each new pane, so only views created after this
     * call use the new builder.
     */
    public void setPopupBuilder( PopupMenuBuilder popup )
    {
        this.popup = popup;
    }


    /**
     * Hook for subclasses; the default pane creates producers that apply hideNotResolvedItems.
     */
    protected ViewNodeDependencySwitchPane createViewNodeDependencySwitchPane( AttributeInfoModel theModel , String panelName)
    {
        return new ViewNodeDependencySwitchPane( theModel , panelName);
    }


    protected DefaultSwitchPaneViewHeader createHeader( AvNodeSwitchPane switchPane )
    {
        // Accepts every node and asks for no keys, so the header filters nothing; its drop-down is
        // hidden below.
        NodeFilter baseFilter = new NodeFilter()
        {
            public boolean accept( Node node )
            {
                return true;
            }


            public Collection getKeys()
            {
                return NodeFilter.NO_KEYS_NEEDED;
            }
        };
        DefaultSwitchPaneViewHeader header = new DefaultSwitchPaneViewHeader(
                switchPane, baseFilter );
        header.setName( VIEW_HEADER_NAME );
        header.setFilterDropDownVisible( false );
        return header;
    }


    public View createView( ViewContext viewContext )
    {
        NodeView nodeView = new NodeView();
        nodeView.setName( VIEW_NAME );
        final NodeDependencySwitchPane switchPane = createViewNodeDependencySwitchPane( this.model, pName );
        switchPane.setName( TABLE_NAME );
        // Installs an action that does nothing as the pane's default keyboard action.
        switchPane.setDefaultKeyBoardAction( new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                // do nothing
            }
        } );
        switchPane.setPopupBuilder( this.popup );
        switchPane.setNodeSelectionEventId( 100 );
        switchPane.registerOnSelectionManager();
        switchPane.setNodeFilter( null );
        // Connects the monitor to this view and pane before the header and content handler are
        // attached.
        SwitchPaneMonitor.register( nodeView, switchPane );
        DefaultSwitchPaneViewHeader header = createHeader( switchPane );
        nodeView.setViewHeader( header );
        // The handler holds the pane, so content events for this view update this view's pane.
        nodeView.setContentHandler( new ViewUpdateListener( nodeView, switchPane ) );
        nodeView.setViewName( this.getViewInfo().getName() );
        nodeView.getContentPane().add( switchPane );
        // by default set to invisible
        nodeView.setViewVisible( false );

        // A double-click in the pane runs ShowNodeAction on the pane's current selection.
        Action gotoAction = new ShowNodeAction( nodeView, switchPane.getNodeSelectionModel() );
        switchPane.addDoubleClickListener( gotoAction, false );
        return nodeView;
    }


    /** 
     * Checks if the mime type is supported by the derived view implementations.
     * 
     * @param mimeType a mimeType 
     * @return true if the view supports the given mimetype.
     */
    public abstract boolean isMimeTypeSupported( String mimeType );


    /**
     * Creates a dependency info for the switch pane to diplay
     * 
     * @param node the base node
     * @return a dependency info.
     */
    public abstract DependencyInfo createDependencyInfo( DbNode node );


    /**
     * Returns a view name for the specified mimetype.
     * 
     * @param mimeType
     * @return  the name of the view.
     */
    public abstract String viewNameFor( String mimeType );


    /**
     * Turns content events into pane updates. evaluateEvent decides visibility and view name, and
     * setContent loads the dependency info. It also remembers the last project and the last worker
     * between events.
     */
    class ViewUpdateListener extends ObjectInspectorViewContentHandler<DbNode>
    {

        private final NodeDependencySwitchPane switchPane;
        private NodeView view;
        private ProjectNode projectNode;
        private UpdateModelWorker updateModelWorker;


        public ViewUpdateListener( NodeView view, NodeDependencySwitchPane switchPane )
        {
            this.switchPane = switchPane;
            this.view = view;
        }


        /**
         * Vetoes events that shouldEventHandled rejects. For any other event it hides the view
         * unless exactly one DbNode was sent whose mime type is supported. For example, with two
         * nodes selected the view stays hidden and null is returned. A disconnected project node
         * also returns null.
         */
        public DbNode evaluateEvent( final ContentHandlerEvent e )
                throws NodeViewContentHandler.EventVetoException
        {
            if ( !shouldEventHandled( e ) )
            {
                throw new NodeViewContentHandler.EventVetoException();
            }
            List nodes = e.getNodes();
            e.setViewShouldBeVisible( false );
            DbNode node = null;
            if ( nodes.size() == 1 && nodes.get( 0 ) instanceof DbNode )
            {
                node = (DbNode)nodes.get( 0 );
                if ( node instanceof ProjectNode && !( (ProjectNode)node ).isConnected() )
                    return null;
                try
                {
                    // Reading properties can throw CommandFailedException, which
                    // handleCommandFailedException turns into the result.
                    final String mt = node.properties().getString( PropertyKey.MIMETYPE_FORWARD, null );
                    if ( mt != null )
                    {
                        e.setViewShouldBeVisible( AbstractRelativesViewFactory.this.isMimeTypeSupported( mt ) );
                        try
                        {
                            // Waits for the rename on the Swing thread, so the view name matches
                            // the mime type before the event is handled further.
                            SwingTask.invokeAndWait( new Runnable()
                            {
                                public void run()
                                {
                                    view.setViewName( AbstractRelativesViewFactory.this.viewNameFor( mt ) );
                                }
                            } );
                        }
                        catch ( InterruptedException ex )
                        {
                        }
                        catch ( InvocationTargetException ex )
                        {
                            // The rename failure is logged and shown in a dialog, but the
                            // visibility already set stays in force.
                            Log.write( ex );
                            ShowMessageDialogInvoker.handleException( ex );
                        }
                    }
                }
                catch ( CommandFailedException ex )
                {
                    return handleCommandFailedException( e, ex );
                }
            }
            // A node without a mime type is still returned, but its view stays hidden.
            return node;
        }


        protected void setContent( DbNode node )
        {
            this.updateModel( node );
        }


        private void updateModel( DbNode node )
        {
            // A worker still running was started for an earlier node, so it must not show that
            // node's info over this one.
            if ( this.updateModelWorker != null )
            {
                this.updateModelWorker.superseded = true;
            }
            // Clearing projectNode here means the next non-null node starts a model worker, even
            // if it belongs to the same project as before.
            if ( node == null )
            {
                this.switchPane.setDependencyInfo( null );
                this.projectNode = null;
                return;
            }
            ProjectNode newProjectNode = null;
            try
            {
                // On failure newProjectNode stays null, so the node takes the direct path below
                // with the current model.
                newProjectNode = JXDKUtilities.getProjectNode( node );
            }
            catch ( CommandFailedException e )
            {
                Log.write( e );
            }

            // A model worker starts only when the default model is in use and the node's project
            // is connected and differs from the last one. For example, a second node in the same
            // project goes straight to setDependencyInfo.
            if ( useDefaultModel && newProjectNode != null && newProjectNode.isConnected()
                    && newProjectNode != this.projectNode )
            {
                this.projectNode = newProjectNode;
                if ( this.updateModelWorker != null )
                {
                    this.updateModelWorker.interrupt();
                }
                // The worker keeps this node so that finished can build the dependency info for it
                // once the model is ready.
                this.updateModelWorker = new UpdateModelWorker( switchPane, this.projectNode, node );
                updateModelWorker.start();
            }
            else
            {
                DependencyInfo info = createDependencyInfo( node );
                this.switchPane.setDependencyInfo( info );
            }
        }

    }

    /**
     * construct builds the project's default attribute model from the pane, and finished installs
     * it and then, unless superseded, builds and sets the dependency info.
     */
    private class UpdateModelWorker extends AvidSwingWorker
    {

        private final ProjectNode projectNode;
        private final DbNode node;
        private final NodeDependencySwitchPane switchPane;
        /**
         * Set by ViewUpdateListener.updateModel when a later node arrives.
         */
        private boolean superseded;


        UpdateModelWorker( NodeDependencySwitchPane switchPane, ProjectNode projectNode, DbNode node )
        {
            super( ViewKeyConstants.OBJECT_INSPECTOR_QUEUE_ID );
            this.switchPane = switchPane;
            this.projectNode = projectNode;
            this.node = node;
        }


        public Object construct() throws Exception
        {
            return this.switchPane.createDefaultAttributeInfoModel( this.projectNode );
        }


        public void finished()
        {
            // The model is installed in every case; only the dependency info is skipped for a
            // superseded worker.
            this.switchPane.setViewModel( (AttributeInfoModel)get() );
            if ( !this.superseded )
            {
                DependencyInfo info = createDependencyInfo( this.node );
                this.switchPane.setDependencyInfo( info );
            }
        }

    }


    /** overridden to allow the creation of the producer.with hideNotResolvedItems */
    protected class ViewNodeDependencySwitchPane extends NodeDependencySwitchPane
    {

        ViewNodeDependencySwitchPane( AttributeInfoModel theModel , String panelName)
        {
            super( theModel , panelName);
        }


        /**
         * Called by the pane to create its node producer, passing the enclosing factory's
         * hideNotResolvedItems flag on.
         */
        protected NodeProducer createProducer( NodeCollection nodes, DbNode dependencyNode,
                DbNode originalSelectedNode )
        {
            return new ResolveAsLinkNodeProducer( nodes, dependencyNode, originalSelectedNode,
                    AbstractRelativesViewFactory.this.hideNotResolvedItems );
        }

    }

}
