package com.dratetro.workgroup.gui.switchpane;

import com.dratetro.workgroup.gui.components.StatusPaneInfoPanel;
import com.dratetro.workgroup.gui.components.ViewButtonHeader;
import com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.NodeSwitchPaneStatusPaneInfo;
import net.lorrerel.GUI.switchpane.SwitchPaneView;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.StatusPaneInfo;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContainerModel;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Header for a {@linkplain NodeSwitchPane}. The header shows information about the
 * pane and contains the view preset menu button to select stored
 * view presets.
 */
public class DefaultSwitchPaneViewHeader<T extends StatusPaneInfo> extends JPanel {
    /** The SwitchPane instance for which the header was created. */
    protected NodeSwitchPane switchPane;

    /** Shows the status information of the switch pane. */
    protected StatusPaneInfoPanel<T> infoLabel;

    /** Contains the view preset menu button. */
    protected SwitchPaneButtonHeader buttonHeader;
    
    /** Contains a single up-folder button */
    protected ViewButtonHeader folderUpHeader;

    static final String PANE_NAME = "view.header.panel";
    static final String FOLDER_UP_BUTTON = "view.header.folder.up.button";
    
    /**
     * Creates a new instance for a {@linkplain NodeSwitchPane} with the
     * default filter.
     * 
     * @param switchPane
     *            the switch pane for whose the header is created.
     */
    public DefaultSwitchPaneViewHeader(NodeSwitchPane switchPane) {
        this(switchPane,null);
    }    
    /**
     * Creates a new instance for a {@linkplain NodeSwitchPane}. A default
     * filter is created from the given <code>baseNodeFilter</code>.
     * 
     * @param switchPane
     *            the switch pane for whose the header is created.
     * @param baseNodeFilter
     *            the base node filter for the filter model which contains the
     *            default filter to list all nodes.
     */
    public DefaultSwitchPaneViewHeader(NodeSwitchPane switchPane, NodeFilter baseNodeFilter) {
        this(switchPane,baseNodeFilter,null);
    }
    
    /**
     * Creates a new instance for a {@linkplain NodeSwitchPane}. A default
     * filter is created from the given <code>baseNodeFilter</code>.
     * 
     * @param switchPane
     *            the switch pane for which the header is created.
     * @param baseNodeFilter
     *            the base node filter for the filter model which contains the
     *            default filter to list all nodes.
     *  @param presetPopupBuilder
     *          the popup builder for the view preset menu.
     *          If this popupbuilder is null, the default popup builder is used.
     */
    public DefaultSwitchPaneViewHeader(NodeSwitchPane switchPane, NodeFilter baseNodeFilter, DynamicPopupBuilder presetPopupBuilder) {
        this(switchPane,FilterMenuBuilder.createDefaultFilterModel(baseNodeFilter),presetPopupBuilder);
    }

    /**
     * Creates a new instance for a {@linkplain NodeSwitchPane}.
     * 
     * @param switchPane
     *            the switch pane for which the header is created.
     * @param filterModel
     *            the filter model that contains the filters to filter nodes.
     * @param presetPopupBuilder
     *          the popup builder for the view preset menu.
     *          If this popupbuilder is null, the default popup builder is used.
     */
    public DefaultSwitchPaneViewHeader(NodeSwitchPane switchPane, FilterModel filterModel,DynamicPopupBuilder presetPopupBuilder) {
        super(new GridBagLayout());
        
        // the switch pane
        if (switchPane == null){
            throw new NullPointerException("switchPane");
        }
        this.switchPane = switchPane;
        
        // the filter model
        if (filterModel == null){
            throw new NullPointerException("filterModel");
        }

        // create the default popup builder if NULL
        if (presetPopupBuilder == null){
            presetPopupBuilder = SwitchPaneButtonHeader.createDefaultPresetPopupBuilder(switchPane);
        }
        
        setName(PANE_NAME);
        setOpaque(false);

        // create the components of the header
        infoLabel = createStatusPaneInfoPanel();
        // The filter model is checked for null above but only used here, by the button header.
        buttonHeader = new SwitchPaneButtonHeader(switchPane, filterModel,
                presetPopupBuilder);
        folderUpHeader = new ViewButtonHeader();
        JToggleButton checkBox = ViewButtonHeader.createToggleButton("SearchHeaderButtonPanel.NavigateUpButtonIcon");
        checkBox.setAction(new NavigateUpAction(switchPane));
        // Clears the "Navigate Up" text that setAction copied from the action, leaving only the
        // icon.
        checkBox.setText(""); //$NON-NLS-1$
        checkBox.setName(FOLDER_UP_BUTTON);
        folderUpHeader.addButton(checkBox);
        add(folderUpHeader, createToolbarConstrains());
        
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = createInfoLabelConstrains();
        // add the info label to the header
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(infoLabel, gridBagConstraints);
        
        // add the button header to the header
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        add(buttonHeader, gridBagConstraints);
        // Starts hidden; a property change fires only when visibility actually changes.
        setNavigateUpVisible(false);
    }

    public void setViewPresetDropDownVisble(boolean visible){
        buttonHeader.setViewPresetDropDownVisble(visible);
    }
    
    public boolean isViewPresetDropDownVisible(){
        return buttonHeader.isViewPresetDropDownVisible();
    }

    public void setFilterDropDownVisible(boolean visible){
        buttonHeader.setFilterDropDownVisible(visible);
    }
    
    public boolean isFilterDropDownVisible(){
        return buttonHeader.isFilterDropDownVisible();
    }
    
    public StatusPaneInfoPanel getStatusPaneInfoPanel() {
        return infoLabel;
    }

    /**
     * Return the button header that contains the ViewPresets menu button.
     * Subclasses may add components to this button header to provide custom
     * functionality.
     * 
     * @return the button header.
     */
    public ViewButtonHeader getButtonHeader() {
        return buttonHeader;
    }

    public void setNavigateUpVisible(boolean visible) {
        if(isNavigateUpVisible() != visible) {
            folderUpHeader.setVisible(visible);
            firePropertyChange("navigateUpVisible",!visible,visible);
        }
    }

    public boolean isNavigateUpVisible() {
        return folderUpHeader.isVisible();
    }
    
    private GridBagConstraints createToolbarConstrains(){
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.fill = GridBagConstraints.BOTH;
        constrains.anchor = GridBagConstraints.EAST;
        constrains.insets = new Insets(4,4,4,4);
        return constrains;
    }
    
    private GridBagConstraints createInfoLabelConstrains(){
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.fill = GridBagConstraints.BOTH;
        constrains.insets = new Insets(4,4,4,4);
        return constrains;
    }

    protected StatusPaneInfoPanel<T> createStatusPaneInfoPanel(){
        return new StatusPaneInfoPanel<T>((T) new NodeSwitchPaneStatusPaneInfo(switchPane));
    }

    /**
     * Shows the switch pane's parent node, with Backspace bound on every SwitchPaneView. Disabled
     * at the top level or when the pane has no parent.
     */
    private static class NavigateUpAction extends AbstractAction implements PropertyChangeListener{

        private final NodeSwitchPane nodeSwitchPane;

        public NavigateUpAction(NodeSwitchPane sp){
            super("Navigate Up");
            this.nodeSwitchPane = sp;
            putValue(AbstractAction.SHORT_DESCRIPTION,
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.DefaultSwitchPaneViewHeader.NavigateUpAction.tooltip"));
            sp.addPropertyChangeListener(this);
            updateAction();
            registerKeys();
        }

        private void registerKeys(){
            final ViewContainerModel viewContainerModel = nodeSwitchPane.getViewContainer().getModel();
            final int size = viewContainerModel.getViewCount();
            for (int idx = 0; idx < size; idx++){
                View view = viewContainerModel.getView(idx);
                if (view instanceof SwitchPaneView){
                    // Assumes each view's node component is a JComponent; any other type causes a
                    // ClassCastException.
                    registerAction((JComponent)((SwitchPaneView)view).getNodeComponent());
                }
            }
        }

        private void registerAction(JComponent comp){
            comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0), "navigateUpAction");
            comp.getActionMap().put("navigateUpAction",this);
        }

        public void actionPerformed(ActionEvent e) {
            // Checked again because the key binding calls this directly, without going through the
            // enabled state of a button.
            if (!isEnabled()){
                return;
            }
            final Node node = nodeSwitchPane.getParentNode();
            if (node != null){
                // The parent is resolved off the GUI thread; nothing is shown when it resolves to
                // null.
                AvidSwingWorker resolveParent = new AvidSwingWorker(){

                    @Override
                    public Object construct() throws Exception {
                        return node.getParent();
                    }

                    @Override
                    public void finished() {
                        if (get() != null){
                            ViewEventModel.fireShowNodeEvent(new ShowNodeEvent(nodeSwitchPane,(Node)get(),ShowNodeEvent.Type.GoTo));
                        }
                    }
                };
                resolveParent.start();
            }
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // This is a reference comparison, so it only matches when the event's property name is
            // the same String instance as "parent".
            if (evt.getPropertyName() == "parent"){
                updateAction();
            }
        }

        private void updateAction(){
            Node parent = nodeSwitchPane.getParentNode();
            // The workspace root counts as having no parent to go up to.
            setEnabled(parent != null && parent != WorkspaceNode.getInstance());
        }
    }
}
