/*
 * Shows a node's version history in a switch pane with a history-specific column set. The dialog
 * supplies its own HistorySwitchPane through createSwitchPane, then adds window-wide key bindings
 * for switching views and cycling thumbnail sizes. Before each setNode, the pane is reset to the
 * defaults of the node's project. For those defaults, the inner pane takes the inherited column
 * list and adds the history columns after the icon column. It then moves the name column to the
 * end as a hidden copy, and the default sort is by date.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.HistoryDialog;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.ThumbnailSizeToggleAction;
import net.lorrerel.GUI.switchpane.ThumbnailSizeTogglePolicy;
import net.lorrerel.GUI.switchpane.ToggleAction;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Pair;

/**
 * @see net.lorrerel.GUI.dialogs.HistoryDialog
 */
public class AvHistoryDialog extends HistoryDialog
{
    /**
     * Set only by createSwitchPane.
     */
    private AvNodeSwitchPane switchPane;

    public AvHistoryDialog(Frame parent, boolean modal)
    {
        // From here on, switchPane must already hold the pane made by createSwitchPane, because
        // the constructor uses it right away.
        super(parent, modal);
        switchPane.setThumbnailTogglePolicy(
            new ThumbnailSizeTogglePolicy(SwitchPaneButtonHeader.getThumbDimensionList()));
        
        // key/action for view toggle
        switchPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            (KeyStroke)UIManager.get("ToggleView.toggleKey.forwards"), "toggle");
        // The input map names the action "toggle", and this map binds that name to a ToggleAction
        // on the same pane; the two strings must match.
        switchPane.getActionMap().put("toggle", new ToggleAction(switchPane));
        
        // key/action for thumbnail size change
        switchPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            (KeyStroke)UIManager.get("ToggleView.toggleThumbnailSizeKey.forwards"), "toggleThumbnailSize");
        // WHEN_IN_FOCUSED_WINDOW makes both shortcuts work while any component of the window has
        // focus.
        switchPane.getActionMap().put("toggleThumbnailSize", new ThumbnailSizeToggleAction(switchPane));
    }
    
    /* (non-Javadoc)
     * @see net.lorrerel.GUI.dialogs.HistoryDialog#createSwitchPane()
     */
    protected NodeSwitchPane createSwitchPane()
    {
        switchPane = new HistorySwitchPane();
        return switchPane;
    }
    
    /* (non-Javadoc)
     * @see net.lorrerel.GUI.dialogs.HistoryDialog#setNode(net.lorrerel.JXDK.Node)
     */
    public void setNode(Node node) throws CommandFailedException
    {
        // Resets the pane to the project's defaults before the superclass loads the node, so the
        // history uses the columns of the node's project.
        switchPane.setToDefault(JXDKUtilities.getProjectNode(node));
        
        super.setNode(node);
    }
        
    private class HistorySwitchPane extends AvNodeSwitchPane
    {
        public HistorySwitchPane()
        {
            // Starts with an empty attribute model; the columns come from getDefaultAttributeInfos
            // via setToDefault.
            super(new AttributeInfoModel(Collections.emptyList()), "HistoryView");
        }
        
        /* (non-Javadoc)
         * @see com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane#getDefaultAttributeInfos(net.lorrerel.JXDK.ProjectNode)
         */
        protected List<AttributeInfo<?>> getDefaultAttributeInfos(
                ProjectNode project) throws CommandFailedException
        {
            // Copies the inherited list so it can be edited.
            List<AttributeInfo<?>> attributeInfos =
                new ArrayList<AttributeInfo<?>>(super.getDefaultAttributeInfos(project));

            // Only checked when assertions are enabled.
            assert !attributeInfos.isEmpty();

            AttributeInfo<?> iconInfo = AttributeInfoFactory.getInstance().get(project, "- Icon -");
            int iconIndex = attributeInfos.indexOf(iconInfo);
            // If "- Icon -" is missing, insertion starts at index 2. For example, with the icon at
            // index 1, the six columns below go to indexes 2 through 7 in that order.
            int insertAt = iconIndex >= 0 ? iconIndex + 1 : 2;

            attributeInfos.add(insertAt++, AttributeInfoFactory.getInstance().get(project, "Version"));
            attributeInfos.add(insertAt++, AttributeInfoFactory.getInstance().get(project, "Date"));
            attributeInfos.add(insertAt++, AttributeInfoFactory.getInstance().get(project, "Action"));
            attributeInfos.add(insertAt++, AttributeInfoFactory.getInstance().get(project, "Version Comment"));
            attributeInfos.add(insertAt++, AttributeInfoFactory.getInstance().get(project, "LastUser"));
            attributeInfos.add(insertAt++, AttributeInfoFactory.getInstance().get(project, "SIMT"));
            
            //add the name attribute again as the last column but with hidden states gets used as name for the cardview
            AttributeInfo<?> nameInfoObject = AttributeInfoFactory.getInstance().get(project, AttributeInfoFactory.COLUMN_IDENTIFIER_NAME);
            // Removal happens after the insertions, so the insert positions above are not shifted
            // by it.
            int nameIndex = attributeInfos.indexOf(nameInfoObject);
            if (nameIndex >= 0) {
                attributeInfos.remove(nameIndex);
            }
            // A copy is hidden rather than the shared info from the factory, so the name column
            // stays visible in other views. The hidden last column supplies the card view's name.
            AttributeInfo<?> cardNameInfo = copyAttributeInfo(nameInfoObject);
            cardNameInfo.getColumnInfo().setVisible(false);
            attributeInfos.add(cardNameInfo);

            // Read-only result: callers cannot change the column set.
            return Collections.unmodifiableList(attributeInfos);
        }
        
        private <T> AttributeInfo<T> copyAttributeInfo(AttributeInfo<T> info) {
            // Creates a new info object, so changes to the copy don't affect the original
            return AttributeInfo.create(
                    info.getNodeAttribute(), info.getDisplayName(), 
                    info.getComparator(), info.getIdentifier());
        }

        /* (non-Javadoc)
         * @see com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane#getDefaultSortInfo()
         */
        protected Pair<String, Boolean> getDefaultSortInfo()
        {
            // History is sorted by "Date" by default, with the flag set to TRUE.
            return Pair.valueOf("Date", Boolean.TRUE);
        }
    }
}
