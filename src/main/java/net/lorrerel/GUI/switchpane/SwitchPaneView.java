package net.lorrerel.GUI.switchpane;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;

/**
 * One of the views of a node switch pane: shows the nodes of the pane's (grouped) table model in
 * its own way, as the view type says.
 */
public abstract class SwitchPaneView extends View {

    private final ViewType viewType;

    protected SwitchPaneView(ViewType viewType) {
        this.viewType = viewType;
    }

    public ViewType getViewType() {
        return viewType;
    }

    /** The switch pane showing this view, or null. */
    public JSwitchPane getSwitchPane() {
        return (JSwitchPane) SwingUtilities.getAncestorOfClass(JSwitchPane.class, this);
    }

    /** Sets the attributes (columns) the view shows. */
    public abstract void setViewModel(AttributeInfoModel viewModel);

    public abstract void setModel(GroupableTableModel model);

    public abstract GroupableTableModel getModel();

    /** The component showing the nodes. */
    public abstract NodeDataSupport getNodeComponent();

    public abstract PlatformDragGestureListener createPlatformDragGestureListener(DragPolicy policy);

    public abstract PlatformDragListener createDragListener(Action dropAction, DropPolicy policy);
}
