/*
 * Builds the main node tree view on top of the default tree view factory. It names the panel and
 * the tree, installs a drop listener that refuses drags started in this same tree, binds F3 to the
 * search action and registers the edit actions. It sorts the tree model once the configured
 * default project is connected. If that project is already connected, the sort runs later on the
 * Swing thread; otherwise it runs when a property change for the default project arrives, and that
 * listener then removes itself.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.util.AvUiUtil;

import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CopyAction;
import net.lorrerel.GUI.actions.DefaultNodeDropAction;
import net.lorrerel.GUI.actions.RenameAction;
import net.lorrerel.GUI.actions.SearchAction;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeDragListener;
import net.lorrerel.GUI.tree.TreeDragListener;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.factory.DefaultNodeTreeViewFactory;
import net.lorrerel.GUI.vcf.view.DefaultNodeTreeView;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

public class AvMainTreeViewFactory extends DefaultNodeTreeViewFactory
{
    static final String TREE_VIEW_PANEL_NAME = "access.database.tree.panel";
    static final String TREE_NAME = "access.database.tree";

    public AvMainTreeViewFactory( ViewInfo info )
    {
        super( info );
    }


    @Override
    public View createView( ViewContext context )
    {
        final View view = super.createView( context );

        view.setName( TREE_VIEW_PANEL_NAME );

        // The tree is taken from a DefaultNodeTreeView, so any other view type is rejected with a
        // RuntimeException.
        if ( !( view instanceof DefaultNodeTreeView ) )
            throw new RuntimeException( "Factory returns not expected View" );

        NodeTree tree = ( (DefaultNodeTreeView)view ).getNodeTree();

        tree.setName( TREE_NAME );
        // If registering the listener failed, createDropTargetListener returns null and that is
        // what the tree receives.
        tree.setDropTargetListener( createDropTargetListener( tree ) );
        tree.getNodeSelectionModel().setEventId( 50 );

        // F3 is bound only when the action factory supplies a search action.
        AbstractGUIAction action = ActionManager.getActionFactory().getAction( SearchAction.class );
        if ( action != null )
        {
            tree.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_F3, 0 ), "searchAction" );
            tree.getActionMap().put( "searchAction", action );
        }
        // The program's Cut, Paste, Copy and Rename take their keys before the JTree's own ones.
        ActionManager.getActionFactory().registerActions( tree, JComponent.WHEN_FOCUSED, ActionManager.KeyActionsType.KEY_ACTIONS_TREE_MODIFIY );
        ActionManager.getActionFactory().registerAction( tree, JComponent.WHEN_FOCUSED, CopyAction.class );
        ActionManager.getActionFactory().registerAction( tree, JComponent.WHEN_FOCUSED, RenameAction.class );
        ProjectNode defaultProject = Configuration.getInstance().get( ProjectNode.class,
                "com.dratetro.workgroup.default.project" );
        if ( defaultProject != null && defaultProject.isConnected() )
        {
            // if it is connected, the property change will never come
            // so we have to do it ourselves by just calling the method
            // directly

            final ProjectNode defaultProject2 = defaultProject;
            SwingTask.invokeLater( new Runnable()
            {
                public void run()
                {
                    sortTreeModel( defaultProject2 , view );
                }
            } );
        }
        else
        {
            // Reached when no default project is configured or it is not yet connected.
            AvUiUtil.addPropertyChangeListener( new PropertyChangeListener()
            {
                public void propertyChange( PropertyChangeEvent evt )
                {
                    // remove ourselves ...
                    if ( "com.dratetro.workgroup.default.project".equals( evt.getPropertyName() ) )
                    {
                        // The listener removes itself on the first matching event, so the sort
                        // runs once for this view.
                        AvUiUtil.removePropertyChangeListener( this );

                        ProjectNode project = (ProjectNode)evt.getNewValue();
                        
                        sortTreeModel( project , view );
                    }

                }
            } );
        }

        return view;
    }
    
    /**
     * Re-sorts the tree's node model; the cast holds because createView has already checked the
     * view type.
     */
    private void sortTreeModel( ProjectNode project, View view )
    {
        NodeTree tree = ( (DefaultNodeTreeView)view ).getNodeTree();
        tree.getNodeModel().sort();
    }



    /**
     * Creates drop target listener.
     *
     * @param tree a node tree
     * @return a platform drad listener
     */
    private PlatformDragListener createDropTargetListener( JTree tree )
    {
        // The listener wraps the tree and forwards drops to SpecialDragListener, which runs the
        // default node drop action.
        try
        {
            TreeDragListener listener = new TreeDragListener( tree );
            listener.addDropTargetListener( new SpecialDragListener( ActionManager.getActionFactory()
                    .getAction( DefaultNodeDropAction.class ), tree ) );
            return listener;
        }
        catch ( TooManyListenersException ex )
        {
            // The exception is logged and null is returned.
            Log.write( ex );
        }
        return null;
    }

    /**
     * Special drag listener that refuses drops while the drag originates from the given component.
     */

    static class SpecialDragListener extends NodeTreeDragListener
    {
        /**
         * False while a drag from the refused component is entering or over a target, and true
         * again after each drag ends.
         */
        private boolean sourceAccepted = true;

        public SpecialDragListener( ActionListener al, final JComponent notAllowedSource )
        {
            super( al );
            // Listens on the shared default DragSource, so drag events started through it from any
            // component reach this listener.
            DragSource source = DragSource.getDefaultDragSource();
            source.addDragSourceListener( new DragSourceAdapter()
            {
                @Override
                public void dragOver( DragSourceDragEvent dsde )
                {
                    checkEvent( dsde );
                }


                @Override
                public void dragEnter( DragSourceDragEvent dsde )
                {
                    checkEvent( dsde );
                }


                private void checkEvent( DragSourceDragEvent dsde )
                {
                    // Compares by identity: a drag started in the refused tree sets false, and a
                    // drag from any other component sets true.
                    sourceAccepted = ( ! ( notAllowedSource == dsde.getDragSourceContext().getComponent() ) );
                }
                

                @Override
                public void dragDropEnd( DragSourceDropEvent dsde )
                {
                    // Resetting here keeps a finished drag from the tree from blocking later
                    // drops.
                    sourceAccepted = true;
                }

            } );
        }


        @Override
        public boolean acceptsDrop( PlatformDragEvent e )
        {
            // A drop needs both the source check and the superclass's own acceptance.
            return sourceAccepted && super.acceptsDrop( e );
        }

    }


}
