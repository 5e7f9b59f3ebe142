/*
 * Sends the nodes selected in a node selection model through the send behaviour inherited from the
 * link-sending action. It also narrows which nodes the action accepts to search nodes.
 * createEnableChecker supplies a checker that first requires a node to be a search node and then
 * defers to the parent checker's own acceptance test.
 */
package com.dratetro.workgroup.gui.search;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.SendLinkToAction;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Action that sends a saved search to somewhere.
 * 
 * 
 */
public class SendSavedSearchToAction extends SendLinkToAction.AbstractSendAction {

    ////////////////////////////////////////////////////////
    /**
     * Constructor.
     * @param model the node selection model to work with.
     * 
     */
    public SendSavedSearchToAction(NodeSelectionModel model) {
        super(model);
    }

    ////////////////////////////////////////////////////////
    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // The selection is passed on exactly as returned, with no filtering here, so any limit on
        // which nodes are sent depends on the enable checker.
        sendNodes(getSelectedNodes());
    }

    ////////////////////////////////////////////////////////
    /** {@inheritDoc} */
    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new SendSavedSearchEnableChecker();
    }
    
    ////////////////////////////////////////////////////////
    /**
     * Check only saved searches.
     * 
     *
     */
    private static class SendSavedSearchEnableChecker extends SendLinkToAction.AbstractSendEnableChecker {
        
        /** {@inheritDoc} */
        public boolean acceptNode(Node node) throws CommandFailedException {
            // The search-node test runs first, so the parent's check, which may throw
            // CommandFailedException, is only reached for search nodes; a node is accepted only
            // when both tests pass.
            return SearchUtilities.isSearchNode(node)
                    && super.acceptNode(node);
        }        
    }
}
