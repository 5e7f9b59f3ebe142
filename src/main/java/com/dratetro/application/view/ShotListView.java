/*
 * A Swing view that shows a shot list's timeline in an annotation pane, with a header holding
 * play, save and discard buttons. The constructor sets up a controller that creates a new shot
 * list once the view is installed. It also registers a node selection model with the
 * SelectionManager and installs a handler that scrolls to newly inserted top-level segments. When
 * setSelection receives a different, non-empty ShotlistMediaSelection, it swaps the displayed
 * model and moves the annotation listener that enables or disables the four actions by segment
 * count. It then rebuilds the play action from the selection's player and notifies change
 * listeners.
 */
package com.dratetro.application.view;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FrameSets;
import com.dratetro.application.ShotListController;
import com.dratetro.application.action.CreateShotListPlayerAction;
import com.dratetro.application.action.DiscardShotListPlayerAction;
import com.dratetro.application.action.SaveShotListPlayerAction;
import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.event.MediaSelectionSupport;
import com.dratetro.application.event.PlayerFactory;
import com.dratetro.application.event.ShotlistMediaSelection;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.editor.ui.JAnnotationPane;
import com.dratetro.editor.ui.event.AnnotationAdapter;
import com.dratetro.editor.ui.event.AnnotationEvent;
import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.plaf.border.GradientBackgroundBorder;
import com.dratetro.player.ui.media.ActionType;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerAction;
import com.dratetro.player.ui.media.PlayerControl;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractSelectableAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;

public class ShotListView extends DefaultLocatorView
implements MediaSelectionSupport {

    /**
     * Starts as EMPTY_SELECTION rather than null, so setSelection can call equals on it without a
     * guard.
     */
    private MediaSelection mediaSelection = MediaSelection.EMPTY_SELECTION;

    private final Action newShotListAction;
    
    private final Action saveShotListAction;
    
    private final Action discardShotListAction;
    
    /**
     * Not final because replacePlayShotListAction swaps it on each selection change; a
     * DummyPlayerAction stands in when no player action is available.
     */
    private PlayerAction playShotListAction;
    
    /**
     * Built in initHeader; replacePlayShotListAction re-points it, so initHeader must have run
     * before the first setSelection.
     */
    private JToggleButton playButton;
    
    private EnableActionsAnnotationListener annotationListener;

    public ShotListView() {
        setViewName(localize("com.dratetro.application.ViewDescription.Shotlist.Name"));
        // Only registers a view-installed callback here; the controller does its work later, once
        // the view is installed.
        initController();
        
        getPane().setSegmentDeleteEnabled(true);
        
        MediaSelectionMgr.getInstance().registerComponent(getPane(), this);
        
        
        newShotListAction = getAction(CreateShotListPlayerAction.class);
        saveShotListAction = getAction(SaveShotListPlayerAction.class);
        discardShotListAction = getAction(DiscardShotListPlayerAction.class);
        // Must be assigned before the enable call below, which calls setEnabled on it, and before
        // initHeader, which builds the toggle button from it.
        playShotListAction = new DummyPlayerAction();
        
        annotationListener = new EnableActionsAnnotationListener();
        // Actions start disabled because no segments are shown yet.
        annotationListener.setActionsEnabled(false);
        
        initHeader();
        initAutoViewSwitch();
        initDummySelectionModel();
        
        // The handler listens to the pane's current tree model and follows later model swaps
        // through property changes.
        SelectNewInsertSegmentHandler handler = new SelectNewInsertSegmentHandler(getPane());
        handler.install();
    }
    
    private void initAutoViewSwitch() {
        SwitchFrameSetHandler handler = new SwitchFrameSetHandler(FrameSets.Shotlist);
        handler.install(this);

    }

    private void initController() {
        final ShotListController controller = new ShotListController(this);
        
        // Registration with the application and creation of the first shot list are deferred until
        // the view is installed, not done at construction.
        this.addViewStateListener(new ViewStateAdapter() {
            @Override
            public void viewInstalled(ViewStateEvent event) {
                EditorApplication.getInstance().registerShotListController(controller);
                controller.createNewShotList();
            }
        });

    }
    
    /**
     * Stores the selection model as the pane's "selModel" client property and registers it with
     * the SelectionManager, which keeps it until the view is destroyed.
     */
    private void initDummySelectionModel() {
        DefaultNodeSelectionModel nodeSelModel = new DefaultNodeSelectionModel(
                getPane());
        getPane().putClientProperty("selModel", nodeSelModel);
        SelectionManager.getInstance().register(getPane(), nodeSelModel);
        
        // Pairs with the register call above, so the manager drops the pane once the view is
        // destroyed.
        this.addViewStateListener(new ViewStateAdapter() {
            @Override
            public void viewDestroyed(ViewStateEvent event) {
                SelectionManager.getInstance().unregister(getPane());
            }
        });
    }
    
    private void initHeader() {
        // The header background is a gradient from the selected-tab colour to the panel
        // background.
        Border border = new GradientBackgroundBorder(1,
                UIManager.getColor("TabbedPane.selected"),
                UIManager.getColor("Panel.background"));
        setBorder(border);
        
        playButton = new JToggleButton(playShotListAction);
        playButton.setText(localize("net.lorrerel.GUI.UIManager.PlayShotListButtonText"));
        // After each click, focus goes back to the view's default component rather than staying on
        // the button.
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                focusDefaultComponent();
            }
        });
        
        JButton saveButton = new JButton(saveShotListAction);
        saveButton.setText(localize("net.lorrerel.GUI.UIManager.SaveButtonText"));
        
        JButton discardButton = new JButton(discardShotListAction);
        discardButton.setText(localize("net.lorrerel.GUI.UIManager.DiscardButtonText"));
        
        // Left-aligned with 4-pixel gaps; the panel is made non-opaque so the gradient border
        // shows through.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
        panel.add(playButton);
        panel.add(saveButton);
        panel.add(discardButton);
        panel.setOpaque(false);
        
        setViewHeader(panel);
    }
    
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
    
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }
    
    /**
     * The ChangeEvent is created only when at least one listener exists, and that one instance is
     * shared by all listeners.
     */
    void fireChanged() {
        ChangeEvent e = null;
        for (ChangeListener l : listenerList
                .getListeners(ChangeListener.class)) {
            if (e == null) {
                e = new ChangeEvent(this);
            }
            l.stateChanged(e);
        }
    }
    
    /**
     * Never returns null: a null field falls back to EMPTY_SELECTION.
     */
    public MediaSelection getMediaSelection() {
        if (mediaSelection != null) {
            return mediaSelection;
        } else {
            return MediaSelection.EMPTY_SELECTION;
        }
    }

    /**
     * True only when the pane's annotation tree model currently wraps a MediaAnnotationModel.
     */
    public boolean isActive() {
        AnnotationModel model = getPane().getAnnotationTreeModel().getModel();
        return model instanceof MediaAnnotationModel;
    }

    private String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    private Action getAction(Class clazz) {
        return ActionManager.getActionFactory().getAction(clazz);
    }
    
    /**
     * Null is rejected, and a selection equal to the current one changes nothing and fires no
     * event. An empty selection is still stored and rebuilds the play action, but it leaves the
     * previous content and listener in place.
     */
    public void setSelection(ShotlistMediaSelection mediaSelection) {
        if (mediaSelection == null) {
            throw new NullPointerException("mediaSelection");
        }
        
        if (!this.mediaSelection.equals(mediaSelection)) {
            this.mediaSelection = mediaSelection;
            
            if (!mediaSelection.isEmptySelection()) {
                final TimelineModel newModel = mediaSelection.createModel();
                // getModel is read before setContent replaces it, so the listener is removed from
                // the model being left, not the new one.
                updateAnnotationListener(getModel(), newModel);
                setContent(newModel);
            }
            
            // Runs for empty selections too, which then get the dummy play action.
            replacePlayShotListAction();
            
            fireChanged();
        }
    }

    /**
     * Moves the listener from the old model to the new one and sets enablement from the new
     * model's segment count: 3 segments enable all four actions, 0 disables them.
     */
    private void updateAnnotationListener(TimelineModel oldModel, TimelineModel newModel) {
        if (oldModel != null) {
            oldModel.removeAnnotationListener(annotationListener);
        }
        newModel.addAnnotationListener(annotationListener);
        annotationListener.setActionsEnabled(newModel.getSegmentCount() != 0);
    }
    
    /**
     * Any addition enables the actions. A removal re-reads the segment count of the removed
     * annotation's model, so deleting the only segment (count 0) disables them.
     */
    private class EnableActionsAnnotationListener extends AnnotationAdapter {

        @Override
        public void annotationAdded(AnnotationEvent evt) {
            setActionsEnabled(true);
        }

        @Override
        public void annotationRemoved(AnnotationEvent evt) {
            setActionsEnabled(evt.getAnnotation().getModel().getSegmentCount() != 0);
        }

        /**
         * Reads playShotListAction at call time, so after a replacement it targets the current
         * play action.
         */
        public void setActionsEnabled(boolean enabled) {
            newShotListAction.setEnabled(enabled);
            saveShotListAction.setEnabled(enabled);
            discardShotListAction.setEnabled(enabled);
            playShotListAction.setEnabled(enabled);
        }
        
    }

    /**
     * Only a ShotlistMediaSelection yields an action: the job passed to doIfInitialized fills the
     * captured field with the player's Play action. If that job does not run, or the selection is
     * another kind, the result is null and the dummy is used.
     */
    private void replacePlayShotListAction() {
        playShotListAction = getMediaSelection().accept(
                new AbstractMediaSelectionVisitor<PlayerAction>() {
            PlayerAction action = null;
            @Override
            public PlayerAction visitShotlistMediaSelection(ShotlistMediaSelection selection) {
                selection.getPlayerFactory().doIfInitialized(new PlayerFactory.InitJob() {
                    public void run(ExtendedPlayer player) {
                        action = player.getControl(PlayerControl.class).createAction(ActionType.Play);
                    }
                });
                return action;
            }
        });
        
        if (playShotListAction == null) {
            playShotListAction = new DummyPlayerAction();
        }
        playButton.setAction(playShotListAction);
        // Mirrors the action's selected state onto the toggle button whenever the action reports
        // an item change.
        playShotListAction.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                playButton.setSelected(playShotListAction.isSelected());
            }
        });
    }

    /**
     * Placeholder with no type that never reports itself selected and ignores setSelected, so the
     * play button always has an action to hold.
     */
    private class DummyPlayerAction extends AbstractSelectableAction
    implements PlayerAction {
        public ActionType getType() { return null; }
        @Override
        public boolean isSelected() { return false; }
        @Override
        public void setSelected(boolean newValue) {}
        public void stateChanged(ChangeEvent e) {}
    }
    
    /**
     * Scrolls the pane to a segment newly inserted directly under the tree root.
     */
    private class SelectNewInsertSegmentHandler
    implements PropertyChangeListener, TreeModelListener {
        
        private final JAnnotationPane pane;
        
        public SelectNewInsertSegmentHandler(JAnnotationPane pane) {
            if (pane == null) {
                throw new NullPointerException("pane");
            }
            this.pane = pane;
        }
        
        /**
         * Attaches to the pane's current tree model and to the pane's property changes, so model
         * swaps can be followed.
         */
        public void install() {
            pane.getModel().addTreeModelListener(this);
            pane.addPropertyChangeListener(this);
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            // The property name is compared case-insensitively. This listener moves from the old
            // TreeModel to the new one, so inserts are still seen after the pane changes models.
            if (evt.getPropertyName().equalsIgnoreCase("model")) {
                Object old = evt.getOldValue();
                if (old instanceof TreeModel) {
                    ((TreeModel) old).removeTreeModelListener(this);
                }
                Object newV = evt.getNewValue();
                if (newV instanceof TreeModel) {
                    ((TreeModel) newV).addTreeModelListener(this);
                }
            }
        }
        
        /**
         * Only insertions matter; changes, removals and structure changes are ignored.
         */
        public void treeNodesChanged(TreeModelEvent e) {
        }

        public void treeNodesRemoved(TreeModelEvent e) {
        }

        public void treeStructureChanged(TreeModelEvent e) {
        }
        
        public void treeNodesInserted(final TreeModelEvent e) {

            // Scrolling is deferred through SwingTask.invokeLater rather than run inside the
            // model's notification.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    // only the first child inserted directly below the root is scrolled to
                    if (e.getTreePath().getPathCount() == 1) {
                        // The loop breaks after its first pass: of three children inserted under
                        // the root, only the path to the first is scrolled to.
                        for (Object element : e.getChildren()) {
                            pane.scrollPathToVisible(e.getTreePath()
                                    .pathByAddingChild(element));
                            break;
                        }
                    }
                }
            });
            
        }
        
    }

}
