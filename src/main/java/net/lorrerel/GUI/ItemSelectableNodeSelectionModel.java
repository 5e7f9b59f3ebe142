package net.lorrerel.GUI;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.common.DebugUtilities;

/**
 * {@link NodeSelectionModel} for {@link ItemSelectable} components like combo boxes.
 * Contrary to {@link FixedNodeSelectionModel} the selected
 * nodes can be changed over the ItemSelectable API.
 */
public class ItemSelectableNodeSelectionModel extends DefaultNodeSelectionModel {

    /**
     * 
     * @param component component to observe
     */
    public ItemSelectableNodeSelectionModel(final ItemSelectable component) {
        super((Component) component);
        initListener(component);
        // Requires the GUI thread, because getSelectedNodesFromComponent checks that it runs
        // there.
        setSelectedNodes(getSelectedNodesFromComponent());
    }

    private void initListener(ItemSelectable component) {
        component.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled, so deselecting an item alone causes no update;
                // the next selection event reads the full selection again.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setSelectedNodes(getSelectedNodesFromComponent());
                }
            }
        });
    }

    public List getSelectedNodesFromComponent() {
        DebugUtilities.assertIsGuiThread();

        Object[] objs = ((ItemSelectable) getSourceComponent()).getSelectedObjects();
        if (objs != null) {
            return Arrays.asList(objs);
        }
        // A component with nothing selected may return null; that is mapped to an empty list,
        // which setSelectedNodes accepts.
        return Collections.EMPTY_LIST;
    }

}
