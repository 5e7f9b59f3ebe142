/*
 * Shows an AnnotationTreeModel as a JTree with the root hidden, editable cells that are committed
 * when editing is interrupted, and discontiguous selection. Path questions (which annotation or
 * segment a path points to, its index, whether it is valid) and the auto-expand flag are delegated
 * to the AnnotationPaneUI that updateUI fetches from UIManager under the class ID
 * "AnnotationPaneUI". Service lookups go to the AnnotationModel wrapped by the tree model. The
 * overridden setModel accepts only AnnotationTreeModel instances, which keeps the cast in
 * getAnnotationTreeModel valid.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.AnnotationTreeModel;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.ModelElement;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ModelService;
import com.dratetro.editor.ui.platf.AnnotationPaneUI;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.vcf.action.ActionKey;
import net.lorrerel.common.DebugUtilities;

public class JAnnotationPane extends JTree {

    public final static ActionKey EDIT_NEXT_ACTION_KEY                      = ActionKey
                                                                                    .valueOf("editNext");

    public final static ActionKey EDIT_PREVIOUS_ACTION_KEY                  = ActionKey
                                                                                    .valueOf("editPrevious");

    /**
     * The key is named from the REMOVE_ANNOTATION capability's string form, so action and
     * capability share one identifier; the segment key below does the same with REMOVE_SEGMENT.
     */
    public final static ActionKey DELETE_ANNOTATION_ACTION_KEY              = ActionKey
                                                                                    .valueOf(Capability.REMOVE_ANNOTATION
                                                                                            .toString());


    public final static ActionKey DELETE_SEGMENT_ACTION_KEY                 = ActionKey
                                                                                    .valueOf(Capability.REMOVE_SEGMENT
                                                                                            .toString());

    public final static ActionKey MOVE_UP_SEGMENT_ACTION_KEY                = ActionKey
                                                                                    .valueOf("moveUpSegment");

    public final static ActionKey MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY       = ActionKey
                                                                                    .valueOf("moveDownSegment");

    public final static ActionKey EDIT_ANNOTATION_COLOR_ACTION_KEY         = ActionKey
                                                                                    .valueOf("editAnnotationColor");

    public final static ActionKey TRUNCATE_ANNOTATION_COMMENT_ACTION_KEY   = ActionKey
                                                                                    .valueOf("truncateAnnotationComment");

    public final static String    TOGGLE_EXPANSION_STATE                    = "toggleExpansionState";
    static final String           NAME                                      = "access.logging.pane";

    private boolean               segmentDeleteEnabled                      = true;

    private boolean               paintDragPosition                         = true;

    /**
     * JTree's constructor installs the UI through updateUI and the model through the overridden
     * setModel before the settings below are applied.
     */
    public JAnnotationPane(AnnotationTreeModel newModel) {
        super(newModel);

        setRootVisible(false);
        setEditable(true);
        setInvokesStopCellEditing(true);
        setName(NAME);
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    public JAnnotationPane() {
        this(new AnnotationTreeModel(new DefaultAnnotationModel()));
        setInvokesStopCellEditing(true);
    }

    /**
     * Answered by the AnnotationModel behind the current tree model, so the result follows
     * whatever model setModel last installed; getService works the same way.
     */
    public boolean isServiceSupported(Capability<?> capability) {
        final AnnotationModel model = getAnnotationTreeModel().getModel();
        return model.isServiceSupported(capability);
    }

    public <T extends ModelService> T getService(Capability<T> capability) {
        final AnnotationModel model = getAnnotationTreeModel().getModel();
        return model.getService(capability);
    }

    public boolean isPaintDragPosition() {
        return paintDragPosition;
    }

    public void setPaintDragPosition(boolean paintDragPosition) {
        this.paintDragPosition = paintDragPosition;
    }

    public boolean isSegmentDeleteEnabled() {
        return segmentDeleteEnabled;
    }

    public void setSegmentDeleteEnabled(boolean segmentDeleteEnabled) {
        this.segmentDeleteEnabled = segmentDeleteEnabled;
    }

    /**
     * Mapping between model elements and tree paths lives in the UI delegate, so this and the path
     * queries below depend on which AnnotationPaneUI is installed.
     */
    public TreePath toTreePath(ModelElement<?> element) {
        return getUI().toTreePath(this, element);
    }

    public Annotation getAnnotation(TreePath path) {
        return getUI().getAnnotation(this, path);
    }

    public Segment getSegment(TreePath path) {
        return getUI().getSegment(this, path);
    }

    public int getAnnotationIndex(TreePath path) {
        return getUI().getAnnotationIndex(this, path);
    }

    public int getSegmentIndex(TreePath path) {
        return getUI().getSegmentIndex(this, path);
    }

    public boolean isAnnotation(TreePath path) {
        return getUI().isAnnotation(this, path);
    }

    public boolean isSegment(TreePath path) {
        return getUI().isSegment(this, path);
    }

    /**
     * The flag is held by the UI delegate, not by this component, so its value belongs to the UI
     * object currently installed.
     */
    public boolean isAutoExpand() {
        return getUI().isAutoExpand(this);
    }

    public void setAutoExpand(boolean autoExpand) {
        getUI().setAutoExpand(this, autoExpand);
    }

    public boolean isPathValid(TreePath path) {
        return getUI().isPathValid(this, path);
    }

    /**
     * Anything other than an AnnotationTreeModel, null included since instanceof fails on null, is
     * refused with a ClassCastException before JTree stores it.
     */
    @Override
    public void setModel(TreeModel newModel) {
        DebugUtilities.assertIsGuiThread();

        if (!(newModel instanceof AnnotationTreeModel)) {
            throw new ClassCastException(AnnotationTreeModel.class.getSimpleName());
        }

        super.setModel(newModel);
    }

    public void setAnnotationTreeModel(AnnotationTreeModel model) {
        DebugUtilities.assertIsGuiThread();

        setModel(model);
    }

    public AnnotationTreeModel getAnnotationTreeModel() {
        return (AnnotationTreeModel)getModel();
    }

    /**
     * Returns null when the event is null, the point lies over no row, no renderer is set, or the
     * renderer component is not a JComponent.
     */
    @Override
    public final String getToolTipText(MouseEvent event) {
        String tipText = null;
        if (event != null) {
            Point p = event.getPoint();
            int selRow = getRowForLocation(p.x, p.y);
            TreeCellRenderer r = getCellRenderer();

            if (selRow != -1 && r != null) {
                TreePath path = getPathForRow(selRow);
                Object lastPath = path.getLastPathComponent();
                // The renderer is configured for this row as it would be for painting, with focus
                // passed as true, so its tooltip matches the node under the mouse.
                Component rComponent = r.getTreeCellRendererComponent(this, lastPath, isRowSelected(selRow), isExpanded(selRow), getModel()
                        .isLeaf(lastPath), selRow, true);

                if (rComponent instanceof JComponent) {
                    MouseEvent newEvent;
                    Rectangle pathBounds = getPathBounds(path);

                    // The renderer component is sized to the row and the point is moved into its
                    // coordinates; a mouse at (120, 45) over a row whose bounds start at (20, 36)
                    // becomes (100, 9).
                    rComponent.setBounds(pathBounds);
                    p.translate(-pathBounds.x, -pathBounds.y);

                    // Re-sourcing the event to the renderer lets its own getToolTipText work from
                    // a position local to itself.
                    newEvent = new MouseEvent(rComponent, event.getID(), event.getWhen(), event.getModifiers(), p.x, p.y, event.getClickCount(), event
                            .isPopupTrigger());

                    tipText = ((JComponent)rComponent).getToolTipText(newEvent);
                }
            }
        }

        return tipText;
    }

    /**
     * UIManager picks the delegate registered for getUIClassID; the cast throws ClassCastException
     * if the look and feel maps "AnnotationPaneUI" to another type.
     */
    @Override
    public void updateUI() {
        setUI((AnnotationPaneUI)UIManager.getUI(this));
    }

    @Override
    public AnnotationPaneUI getUI() {
        return (AnnotationPaneUI)ui;
    }

    public void setUI(AnnotationPaneUI ui) {
        super.setUI(ui);
    }

    @Override
    public String getUIClassID() {
        return "AnnotationPaneUI";
    }
}
