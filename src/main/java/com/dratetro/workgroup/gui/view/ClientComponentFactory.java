/*
 * Static builders for three components of a search-and-favorites view: a categories list, a
 * favorites table and a saved-search table. Each builder subclasses its component to enforce a
 * minimum preferred height and gives it a default action for double click and keyboard activation.
 * It also subscribes the component to the view's node selection and creates a
 * DefaultProjectHandler whose projectChanged pushes the new project into it. The favorites and
 * saved-search actions inspect the mouse position in shouldExecute: a click in the rightmost 16
 * pixels of a row toggles the public resource flag instead of running the default action. The
 * favorites action also refills a private selection model registered with SelectionManager until
 * the view is destroyed.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.categories.CategoriesList;
import com.dratetro.workgroup.gui.search.SavedSearchNodeTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.StartSearchAction;
import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.favorites.FavoriteNodeTable;
import net.lorrerel.GUI.favorites.FavoriteUtilities;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.WeakTargetListener;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.job.Job;

public class ClientComponentFactory {

    /**
     * Floor in pixels for the preferred height of each component built here; for example, a list
     * that would prefer 30 pixels reports 50, and one preferring 120 keeps 120.
     */
    public static final int MIN_VIEW_HEIGHT = 50;

    public static CategoriesList createCategoriesView(final NodeView view) {
        final CategoriesList categoriesList = new CategoriesList(){
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (size.height < MIN_VIEW_HEIGHT) {
                    size.height = MIN_VIEW_HEIGHT;
                }
                return size;
            }
        };

        categoriesList.setName("SearchFavoritesViewFactory.categories");

        // The same action serves double click through the mouse handler and keyboard activation
        // through applyDefaultAction.
        Action defAction = new StartCategoriesSearchAction(view, categoriesList);

        // Standard double click
        categoriesList.addMouseListener(new CategoryListMouseHandler(categoriesList, defAction));
        applyDefaultAction(categoriesList,defAction);

        // Add the node selection listener
        view.addNodeSelectionListener(new NodeSelectionListener() {
            public void valueChanged(final NodeSelectionEvent e) {
                // Reacts only to selections made in the same window and outside this view's own
                // components.
                if (e.isFromSameWindow(view) && !e.isSourceChildOf(view)) {
                    final List selection = e.getSelection();
                    ProjectNode project;
                    try {
                        if (selection == null || selection.size() <= 0) return;
                        // The project of the first selected node decides; a disconnected project
                        // is passed on as null, and a node without a project leaves the list
                        // unchanged.
                        if ((project = JXDKUtilities.getProjectNode((Node) selection.get(0))) != null) {
                            if (!project.isConnected()) project = null;
                            categoriesList.setProject(project);
                        }
                    }
                    catch (CommandFailedException ex) {
                        // A failed project lookup is logged and the list keeps its current
                        // project.
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "", ex);
                    }
                }
            }
            public void nodeUpdated(final NodeSelectionEvent e) {
                valueChanged(e);
            }

        });
        // Registered as a plain listener; CategoriesNodeListener holds the list only as a weak
        // target and unregisters itself once that target is gone.
        NodeEventModel.getInstance().addNodeListener(new CategoriesNodeListener(categoriesList));

        // projectChanged forwards each project change to the list; this method does not keep the
        // handler object in a variable.
        new DefaultProjectHandler() {
            @Override
            protected void projectChanged(final ProjectNode project) {
                categoriesList.setProject(project);
            }
        };
        return categoriesList;
    }

    public static FavoriteNodeTable createFavoritesView(final NodeView view) {
        final  FavoriteNodeTable favList = new FavoriteNodeTable(){
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (size.height < MIN_VIEW_HEIGHT) {
                    size.height = MIN_VIEW_HEIGHT;
                }
                return size;
            }
        };
        favList.setName("SearchFavoritesViewFactory.favorites");

        Action defAction = new ExShowNodeAction(view, favList); 
        // Double click and keyboard activation share one action.
        favList.addDoubleClickHandler(defAction, false);
        favList.setDefaultKeyBoardAction(defAction);
        favList.setTrackSelection(true);
        view.addNodeSelectionListener(favList);
        new DefaultProjectHandler() {
            @Override
            protected void projectChanged(final ProjectNode project) {
                favList.setProjectNode(project);
            }
        };
        return favList;
    }

    public static SavedSearchNodeTable createSavedSearchNodeTable(final NodeView view) {
        final SavedSearchNodeTable savedSearches = new SavedSearchNodeTable() {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (size.height < MIN_VIEW_HEIGHT) {
                    size.height = MIN_VIEW_HEIGHT;
                }
                return size;
            }
        };

        savedSearches.setName("SearchFavoritesViewFactory.savedsearches");

        Action defAction = new StartSearchOrToggleAction(view, savedSearches);

        savedSearches.addDoubleClickHandler(defAction, false);
        savedSearches.setDefaultKeyBoardAction(defAction);
        savedSearches.setTrackSelection(true);
        view.addNodeSelectionListener(savedSearches);
        new DefaultProjectHandler() {
            @Override
            protected void projectChanged(final ProjectNode project) {
                savedSearches.setProjectNode(project);
            }
        };
        return savedSearches;
    }

    /**
     * Delegates to UIUtilities so the action runs on the component's default keyboard trigger.
     */
    private static void applyDefaultAction(final JComponent comp, final Action action) {
        UIUtilities.setDefaultKeyBoardAction(comp, action);
    }

    /*
     * BEGIN nested classes
     */
    private static final class ExShowNodeAction extends ShowNodeAction
            implements AbstractNodeMouseListener.MouseEventAction {

        /**
         * Set by shouldExecute when a click lands in a row's rightmost 16 pixels; the next
         * actionPerformed reads it and resets it.
         */
        boolean toggleResourceFlag = false;
        private final FavoriteNodeTable table;
        /**
         * Private selection model from createFavoriteSpecialSelModel, mirrored from
         * SelectionManager and refilled before each show action.
         */
        private final NodeSelectionModel spezialModel;

        public ExShowNodeAction(final View source, final FavoriteNodeTable table) {
            super(source, table.getTargetNodeSelectionModel());
            table.getNodeSelectionModel().addNodeSelectionListener(new NodeSelectionListener() {
                public void valueChanged(final NodeSelectionEvent e) {
                    // Enabled only when at least one row is selected and the selected favorite is
                    // not broken.
                    boolean enabled = table.getSelectedRowCount() > 0;
                    enabled = enabled && !table.getSelectedFavoriteNode().isBroken();
                    ExShowNodeAction.this.setEnabled(enabled);
                }
                public void nodeUpdated(final NodeSelectionEvent e) {
                }
            });
            this.table = table;
            spezialModel = createFavoriteSpecialSelModel(source, table);
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (toggleResourceFlag) {
                final FavoriteNode node = table.getSelectedFavoriteNode();
                final ResponseHandler handler =
                        NXNDialogUtilities.createDefaultResponseHandler(table,
                                GuiLocalization.getInstance().getString(
                                        "net.lorrerel.GUI.favorites.EditFavoriteAction.Name"), null);
                final Job toggleJob = new TogglePublicResourceFlagJob(node, handler);
                // The toggle is handed to a Job instead of running the show action.
                toggleJob.start();
            }
            else {
                // Adjusting is lowered only while the target nodes are copied in and raised again
                // afterwards, so the model stays adjusting between actions, as it was created.
                spezialModel.setValueIsAdjusting(false);
                spezialModel.setSelectedNodes(
                        table.getTargetNodeSelectionModel().getSelectedNodes());
                spezialModel.setValueIsAdjusting(true);
                super.actionPerformed(e);
            }
            // Reset in both branches, so a keyboard activation after a toggle click runs the show
            // action.
            toggleResourceFlag = false;
        }

        /*
         * (non-Javadoc)
         * @see
         * net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener.MouseEventAction
         * #shouldExecute(java.awt.event.MouseEvent)
         */
        public boolean shouldExecute(final MouseEvent event) {
            toggleResourceFlag = false;
            final Point loc = event.getPoint();
            // Example: for a table 300 pixels wide, a click on a row with x from 285 to 299
            // selects the toggle; a click below the last row (index -1) never does.
            final int index = table.rowAtPoint(loc);
            if (index != -1) {
                final int width = table.getSize().width;
                if (loc.x > width - 16 && loc.x < width) {
                    toggleResourceFlag = true;
                }
            }
            // Always lets the action run; the click position only chooses its behaviour.
            return true;
        }
    }

    private static class CategoryListMouseHandler extends MouseAdapter {
        private Action action;
        private CategoriesList list;

        public CategoryListMouseHandler(CategoriesList list, Action defActiom) {
            this.list = list;
            this.action = defActiom;
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // Only the release of a double click with the primary button counts; any other release
            // is ignored.
            if (e.getClickCount() != 2 || (e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) return;
            final int index = list.locationToIndex(e.getPoint());
            if (index != -1) {
                // The clicked entry is selected before the action runs, so the action sees it as
                // the current selection.
                list.getSelectionModel().setSelectionInterval(index, index);
                action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "double click"));
            }
        }
    }

    private static class TogglePublicResourceFlagJob extends Job {
        private final FavoriteNode node;
        final ResponseHandler handler;

        private TogglePublicResourceFlagJob(final FavoriteNode node,
            final ResponseHandler handler) {
            super(FavoriteUtilities.FAVORITE_QUEUE);
            this.node = node;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Flips the current state: a public favorite becomes private and a private one
                // public.
                FavoriteUtilities.setPublicFavoriteNode(
                        node.getFavorite(), !node.isPublicResource(), handler);
            }
            catch (OperationVetoException ex) {
                // ignore
            }
            catch (CommandFailedException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(ex);
            }
            finally {
                // The finally block fires the update event whether the change succeeded, was
                // vetoed or failed, so node listeners are notified in every case.
                NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 15);
            }
        }
    }

    private static NodeSelectionModel createFavoriteSpecialSelModel(
            final View view, final FavoriteNodeTable favList) {

        final NodeSelectionModel selModel = new DefaultNodeSelectionModel(favList);
        // The model starts in adjusting state; ExShowNodeAction lowers it only while refilling it.
        selModel.setValueIsAdjusting(true);
        final NodeSelectionListener listener = new NodeSelectionListener() {
            public void nodeUpdated(final NodeSelectionEvent e) {
            }
            public void valueChanged(final NodeSelectionEvent e) {
                // Every selection reported by SelectionManager is copied into this private model.
                selModel.setSelectedNodes(e.getSelection());
            }
        };
        // The table keeps the listener in its client properties, keyed by itself, so the table
        // holds a reference to it for as long as the table exists.
        favList.putClientProperty(listener, listener);
        SelectionManager.getInstance().addNodeSelectionListener(listener);
        // Registration pairs the table with the private model; this registration and the listener
        // are both removed when the view is destroyed.
        SelectionManager.getInstance().register(favList, selModel);
        view.addViewStateListener(new ViewStateAdapter() {
            @Override
            public void viewDestroyed(final ViewStateEvent event) {
                SelectionManager.getInstance().unregister(favList);
                SelectionManager.getInstance().removeNodeSelectionListener(listener);
            }
        });
        return selModel;
    }


    private static class StartSearchOrToggleAction extends AbstractAction
            implements AbstractNodeMouseListener.MouseEventAction {
        private final SavedSearchNodeTable searchList;
        private final Action startSearchAction;

        private final Action togglePublicAction;
        /**
         * Action run by the next actionPerformed; shouldExecute picks it from the click position,
         * and actionPerformed resets it to the search action afterwards.
         */
        private Action inner;


        public StartSearchOrToggleAction(
                final Component source, final SavedSearchNodeTable searchList) {
            this.searchList = searchList;
            final NodeSelectionModel model = searchList.getNodeSelectionModel();
            startSearchAction = new StartSearchAction.StartSearchComponentAction(source, model);
            togglePublicAction = new TogglePublicAction(model);
            inner = startSearchAction;
            // The combined action takes the start-search action's name.
            putValue(NAME, startSearchAction.getValue(NAME));
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent e) {
            // A disabled list ignores activation and returns early, which leaves inner as
            // shouldExecute set it.
            if (!searchList.isEnabled()) {
                return;
            }
            inner.actionPerformed(e);
            inner = startSearchAction;
        }

        /*
         * (non-Javadoc)
         * @see
         * net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener.MouseEventAction
         * #shouldExecute(java.awt.event.MouseEvent)
         */
        public boolean shouldExecute(final MouseEvent event) {
            inner = startSearchAction;
            final Point loc = event.getPoint();
            final int index = searchList.rowAtPoint(loc);
            if (index != -1) {
                final int width = searchList.getSize().width;
                // Same rightmost-16-pixel zone as the favorites table: for a width of 300, x from
                // 285 to 299 selects the toggle.
                if (loc.x > width - 16 && loc.x < width) {
                    inner = togglePublicAction;
                }
            }
            return true;
        }
    }

    private static class CategoriesNodeListener extends WeakTargetListener<CategoriesList> implements NodeListener {
        
        public CategoriesNodeListener(final CategoriesList categoriesList) {
            super(categoriesList);
        }

        public void nodeUpdated(final NodeEvent event) {
            // The target is held weakly and may have been collected.
            final CategoriesList categoriesList = getTarget();
            if (categoriesList != null) {
                // Only updates of the list's current project, compared by identity, trigger a
                // refresh, which is posted to the Swing event thread.
                if (event.getSource() == categoriesList.getProject()) {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            categoriesList.refreshView();
                        }
                    });
                }
            }
            else {
                // With the list gone, the listener removes itself from NodeEventModel; this
                // happens on the first update event after the list has been collected.
                NodeEventModel.getInstance().removeNodeListener(this);
            }
        }

        public void nodesAdded(final NodeEvent event) {
        }

        public void nodesRemoved(final NodeEvent event) {
        }

        public void nodeFlushed(final NodeEvent event) {
        }
        
    }
}
