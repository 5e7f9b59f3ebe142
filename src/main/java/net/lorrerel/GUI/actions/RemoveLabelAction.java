/*
 * Deletes label nodes after the user confirms. The enable checker accepts only labels that have a
 * parent. When the action runs, showDialog shows an OK/Cancel dialog listing the selected labels
 * above a "remove globally" checkbox and stores the checkbox state in a field on OK. performAction
 * then issues a destroy-label command for each node with that flag. On Cancel, showDialog returns
 * false.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.list.NodeListCellRenderer;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyLabelCommand;
import net.lorrerel.common.Log;

public class RemoveLabelAction extends AbstractNodeAction {

    /**
     * Uses the superclass's no-argument constructor, so no icon resources are given here.
     */
    public RemoveLabelAction() {
        this.setShowsDialog(true);
    }

    protected ActionEnableChecker createEnableChecker() {
        return new RemoveLabelEnableChecker();
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent) {
        return new RemoveLabelActionExecutor(actionEvent);
    }

    private class RemoveLabelActionExecutor extends AsynchronousExecutor {

        /**
         * Written only when the dialog is confirmed and read by performAction; it stays false if
         * the dialog never returns OK.
         */
        private boolean removeGlobally;

        public RemoveLabelActionExecutor(ActionEvent actionEvent) {
            super(actionEvent);
        }

        @Override
        protected boolean showDialog(Component component, Object object) {

            // Build a panel with the selected labels above a "remove globally" checkbox.
            List selection = getWorkingNodes();

            // The list is a read-only summary: selection highlighting is turned off in the
            // renderer, and the list has no border and is transparent so it blends into the
            // dialog.
            JList selectionList = new JList(selection.toArray());
            NodeListCellRenderer renderer = new NodeListCellRenderer();
            renderer.setShowSelection(false);
            selectionList.setCellRenderer(renderer);
            selectionList.setBorder(null);
            selectionList.setOpaque(false);

            JCheckBox removeGloballyCheckBox = new JCheckBox();
            removeGloballyCheckBox.setText(GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.actions.RemoveLabelAction.Dialog.Checkbox.Text"));
            removeGloballyCheckBox.setToolTipText(GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.actions.RemoveLabelAction.Dialog.Checkbox.TooltipText"));

            removeGloballyCheckBox.setSelected(false);
            removeGloballyCheckBox.setEnabled(true);
            try {
                // The inherited check applies only to a single selected label; with several labels
                // the checkbox stays unchecked and editable.
                if( (selection.size() == 1) && (selection.get(0) instanceof LabelNode)){
                    if(((LabelNode)selection.get(0)).isInherited()){
                        // An inherited label forces the checkbox to selected and disabled.
                        removeGloballyCheckBox.setSelected(true);
                        removeGloballyCheckBox.setEnabled(false);
                    }
                }
            } catch (Exception ex) {
                // A failure while checking for inheritance is logged, and the checkbox keeps its
                // default, so the dialog still opens.
                Log.write(ex);
            }


            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            // GridBagLayout copies the constraints on add, so the same gc and Insets can be
            // reassigned for the second row.
            Insets defaultInsets = new Insets(4, 4, 4, 4);

            // Row 0: the list takes all extra space in both directions.
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.anchor = GridBagConstraints.CENTER; // default anyway
            gc.fill = GridBagConstraints.BOTH;
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = defaultInsets;
            panel.add(selectionList, gc);

            // Row 1: the checkbox keeps its preferred size and sits at the left.
            gc.weightx = 0.0;
            gc.weighty = 0.0;
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.NONE;
            gc.gridx = 0;
            gc.gridy = 1;
            gc.insets = defaultInsets;
            panel.add(removeGloballyCheckBox, gc);

            // Show dialog and handle response.
            int answer = JOptionPane.showOptionDialog(component, panel, RemoveLabelAction.this.getName(),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

            // Cancel or closing the window gives a value other than OK_OPTION, which leaves
            // removeGlobally unchanged and returns false.
            if (answer == JOptionPane.OK_OPTION) {
                removeGlobally = removeGloballyCheckBox.isSelected();
                return true;
            } else {
                return false;
            }
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {

            DestroyLabelCommand cmd = DestroyLabelCommand.create();
            // The flag chosen in the dialog applies to every node in this run.
            cmd.setDestroyGlobally(removeGlobally);
            cmd.executeDestroy(responseHandler, node);

        }

    }

    protected static class RemoveLabelEnableChecker extends AbstractActionEnableChecker {

        /**
         * Accepts only labels with a parent; a label without a parent, or any other node type, is
         * rejected.
         */
        public boolean acceptNode(Node selNode) throws CommandFailedException {

            if ((selNode instanceof LabelNode)
                    && (selNode.getParent()) != null) {
                return true;
            }
            return false;
        }

        /**
         * No prefetched keys are needed because acceptNode checks only the node type and the
         * parent.
         */
        public Collection getKeys() {
            return Prefetchable.NO_KEYS_NEEDED;
        }
    }
}
