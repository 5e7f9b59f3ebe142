/*
 * Shows an editable annotation pane with a timeline on its left, both fed from one TimelineModel
 * that setContent supplies. Swapping the model detaches the shared annotation listener from the
 * old model and attaches it to the new one, then fires a "model" property change.
 * SwitchFrameSetHandler listens for that change and moves its own listener to each new model, so
 * added annotations switch the application to a fixed frame set. StopEditingHandler registers with
 * MediaSelectionMgr only while the view is installed, and ends pane editing when the manager
 * signals a stop.
 */
package com.dratetro.application.view;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FrameSet;
import com.dratetro.application.FrameSets;
import com.dratetro.application.action.PlayerActions;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.editor.ui.JAnnotationPane;
import com.dratetro.editor.ui.JTimeline;
import com.dratetro.editor.ui.event.AnnotationAdapter;
import com.dratetro.editor.ui.event.AnnotationEvent;
import com.dratetro.editor.ui.event.AnnotationListener;
import com.dratetro.editor.ui.event.EditingEvent;
import com.dratetro.editor.ui.event.EditingListener;
import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.AnnotationTreeModel;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.player.ui.media.ActionType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;

/**
 * Base class for a simple view that is able to display annotations.
 */
public class DefaultLocatorView extends NodeView {
    private JAnnotationPane pane;
    private JTimeline timeline;
    /**
     * One instance is kept for the view's lifetime, so updateContent can remove exactly the
     * listener it added to the previous model.
     */
    private AnnotationModelHandler changeHandler = new AnnotationModelHandler(this);
    private TimelineModel model;

    public DefaultLocatorView() {
        pane = new JAnnotationPane();
        pane.setEditable(true);
        pane.setSegmentDeleteEnabled(false);
        setDefaultFocusComponent(pane);

        timeline = new JTimeline();
        // Clicking the timeline ends any edit in progress and returns focus to the default
        // component, the pane, so its key bindings apply again.
        timeline.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pane.stopEditing();
                focusDefaultComponent();
            }
        });
        timeline.setMaxZoomFactor(10);
        timeline.setShowMarkInOut(false);


        // The binding sits in the ancestor-of-focused map, so Enter runs CreateLocator while the
        // pane or any component inside it has focus. The ActionType constant serves as the key in
        // both the input map and the action map.
        InputMap map = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        Action createLocator = PlayerActions.getPlayerAction(ActionType.CreateLocator);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ActionType.CreateLocator);
        pane.getActionMap().put(ActionType.CreateLocator, createLocator);

        JScrollPane sp = new JScrollPane(pane);
        JPanel content = new JPanel(new BorderLayout());
        content.setOpaque(true);
        content.setBackground(Color.LIGHT_GRAY);

        Border border = sp.getBorder();  // store border of scroll pane
        sp.setBorder(null);              // remove border from scroll pane
        content.setBorder(border);       // set the border to content panel

        content.add(sp);


        JPanel panel = new JPanel(new BorderLayout());

        Color avidBackground = Color.WHITE;
        panel.setOpaque(true);
        panel.setBackground(avidBackground);

        panel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // reapply the opaque white background whenever the panel is resized
                panel.setOpaque(true);
                panel.setBackground(avidBackground);
            }
        });

        panel.add(timeline.createScrollPane(timeline));
        // The timeline takes the west edge of the content panel, and the annotation scroll pane
        // fills the center.
        content.add(panel, BorderLayout.WEST);

        getContentPane().add(content);

        // StopEditingHandler needs the install and uninstall events to manage its
        // MediaSelectionMgr registration.
        addViewStateListener(new DefaultViewDestroyListener());
        addViewStateListener(new StopEditingHandler(this));

        // register actions
        getActionMap().put(JAnnotationPane.EDIT_ANNOTATION_COLOR_ACTION_KEY, pane.getActionMap().get(JAnnotationPane.EDIT_ANNOTATION_COLOR_ACTION_KEY));
        // Both actions are copied from the pane once, here, so the view's map keeps these
        // instances even if the pane's map changes later.
        getActionMap().put(JAnnotationPane.DELETE_ANNOTATION_ACTION_KEY, pane.getActionMap().get(JAnnotationPane.DELETE_ANNOTATION_ACTION_KEY));
    }


    public JAnnotationPane getPane() {
        return pane;
    }

    public void stopEditing() {
        getPane().stopEditing();
    }

    public void setContent(TimelineModel model) {
        // A null model is rejected because updateContent builds a tree model from it and registers
        // a listener on it. Passing the current instance again does nothing, so no listener is
        // added twice and no event fires.
        if (model == null) throw new NullPointerException("model");
        if (this.model != model) {
            TimelineModel old = this.model;
            this.model = model;
            updateContent(old, model);
            // The event fires after the swap is complete. On the first call its old value is null.
            firePropertyChange("model", old, model);
        }
    }

    public TimelineModel getModel() {
        return model;
    }

    /**
     * Steps run in order: detach from the old model, hand the new one to the timeline, end
     * editing, replace the pane's tree model, then attach the listener.
     */
    private void updateContent(TimelineModel oldModel, TimelineModel newModel) {
      if (oldModel != null) {
          oldModel.removeAnnotationListener(changeHandler);
      }

      timeline.setModel(newModel);
      // Editing is ended before the tree model is replaced, so no edit stays open across the
      // change.
      pane.stopEditing();
      pane.setModel(new AnnotationTreeModel(newModel));

      newModel.addAnnotationListener(changeHandler);
    }

    void setEditable(boolean ediable) {
        pane.setEditable(ediable);
    }

    class AnnotationModelHandler extends AnnotationAdapter {

        final DefaultLocatorView locatorView;

        public AnnotationModelHandler(DefaultLocatorView locatorView) {
            this.locatorView = locatorView;
        }


        public void annotationAdded(AnnotationEvent evt) {
        }
    }

    /**
     * Install and uninstall add and remove this handler as a property listener on a view. Each
     * "model" change moves the inner annotation listener from the old model to the new one, and
     * null values on either side are skipped.
     */
    protected static class SwitchFrameSetHandler implements PropertyChangeListener {

        private final FrameSets frameSet;

        public SwitchFrameSetHandler(FrameSets frameSet) {
            this.frameSet = frameSet;
        }

        public void install(DefaultLocatorView view) {
            view.addPropertyChangeListener(this);
        }

        public void uninstall(DefaultLocatorView view) {
            view.removePropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("model")) {
                AnnotationModel newModel = (AnnotationModel) evt.getNewValue();
                AnnotationModel oldModel = (AnnotationModel) evt.getOldValue();
                if (oldModel != null) {
                    oldModel.removeAnnotationListener(selectFrameSetHandler);
                }
                if (newModel != null) {
                    newModel.addAnnotationListener(selectFrameSetHandler);
                }
            }
        }

        private AnnotationListener selectFrameSetHandler = new AnnotationAdapter() {
            public void annotationAdded(AnnotationEvent evt) {
                FrameSet set = EditorApplication.getInstance().getFrameSet();
                // The identity check skips setFrameSet when the frame set is already current.
                if (set != frameSet) {
                    EditorApplication.getInstance().setFrameSet(frameSet);
                }
            }
        };
    }

    /**
     * Forwards stop-editing notifications from MediaSelectionMgr to the view. It registers in
     * viewInstalled and unregisters in viewWillUninstalled, so it only receives them while the
     * view is installed.
     */
    private static class StopEditingHandler extends ViewStateAdapter implements EditingListener {
        private final DefaultLocatorView view;

        private StopEditingHandler(DefaultLocatorView view) {
            this.view = view;
        }

        public void stopEditing(EditingEvent e) {
            view.stopEditing();
        }

        public void viewInstalled(ViewStateEvent event) {
            MediaSelectionMgr.getInstance().addEditingListener(this);
        }

        public void viewWillUninstalled(ViewStateEvent event) {
            MediaSelectionMgr.getInstance().removeEditingListener(this);
        }
    }
}
