/*
 * Adds a label to the selected version-controlled nodes. The enable checker allows only history or
 * version-controlled nodes, excluding links, search nodes, rendered effect assets and nodes
 * outside label management. On execution the dialog opens at once while a background worker loads
 * the existing labels, sorted by display name. After OK, one AddLabelCommand is built from the
 * dialog and run on each working node, with history nodes redirected to their database parent.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.actions.ActionUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.dialogs.commands.AddLabelDialog;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.BasicVersionControlCommands;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.AddLabelCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetLabelsCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.filters.VersionControlNodeFilters;
import net.lorrerel.common.Instant;

public class AddLabelAction extends AbstractNodeAction {
    private static final String ICON_RESOURCE = "images/icon_add_label.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_add_label_large.png";

    public AddLabelAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        // Marks the action as one that opens a dialog before it runs.
        setShowsDialog(true);
    }

    protected ActionEnableChecker createEnableChecker() {
        // Every filter below is combined with and, so a node must pass all of them to keep the
        // action enabled.
        NodeFilter filter = new ClassNodeFilter(BasicVersionControlCommands.class).accept(HistoryNode.class).reject(LinkNode.class);
        filter = Filters.and(filter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
        filter = Filters.and(filter, VersionControlNodeFilters.labelManagementFilter);
        filter = Filters.and(filter, Filters.not(ActionUtils.getRenderedEffectAssetFileNodeFilter()));
        return new NodeFilterEnableChecker(filter, false);
    }

    // Accepts connected nodes whose project supports label management.
    private final class LabelManagementNodeFilter implements NodeFilter {

        public boolean accept(Node node) throws CommandFailedException {
            // A node passes only if it is connected and its project node has the label management
            // capability.
            return JXDKUtilities.isConnected(node) && JXDKUtilities.getProjectNode(node).hasCapability(CapabilityType.LABEL_MANAGEMENT_CAPABLE);
        }

        public Collection<PropertyKey> getKeys() {
            return Collections.emptySet();
        }
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new AddLabelExecutor(event);
    }

    private class AddLabelExecutor extends AsynchronousExecutor {
        /**
         * Built in showDialog, so showDialog must return true before performAction runs; the same
         * command is reused for every node.
         */
        private AddLabelCommand param;

        public AddLabelExecutor(ActionEvent event) {
            super(event);
        }

        protected boolean showDialog(Component parent, Object preparedValue) {
            final AddLabelDialog dialog = new AddLabelDialog(AddLabelAction.this);

            // The labels are loaded in a separate thread so the dialog can be shown
            // while they are being computed.
            AvidSwingWorker<List<Node>> worker = new AvidSwingWorker<List<Node>>() {
                public List<Node> construct() throws Exception {
                    return getLabels();
                }

                public void finished() {
                    dialog.setLabels(get());
                    // The default label is set again after setLabels, once the loaded list is in
                    // place.
                    dialog.setDefaultLabel(getDefaultLabel());
                }
            };
            worker.start();
            // Set right away, so a default is present before the background load completes.
            dialog.setDefaultLabel(getDefaultLabel());
            if (dialog.showDialog(parent) == JOptionPane.OK_OPTION) {
                param = AddLabelCommand.create(dialog.getLabelName());
                param.setComment(dialog.getComment());
                // The dialog's date becomes the label time through Instant.valueOf.
                param.setTime(Instant.valueOf(dialog.getDate()));
                return true;
            }
            return false;
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            if (node instanceof HistoryNode) {
                // A label on a history entry is applied to its database parent instead.
                node = ((HistoryNode) node).getDbParent();
            }
            param.execute(responseHandler, node);
        }

        private List<Node> getLabels() throws CommandFailedException, OperationVetoException {
            // Labels are read only from the first working node, so at least one working node is
            // required.
            Node node = getWorkingNodes().get(0);

            final ResponseHandler handler = new ResponseHandler();
            Command<NodeCollection> command = new AbstractVisitorCommand<NodeCollection>() {
                // A history node forwards the visit to its database parent, so labels come from
                // the same node that performAction labels.
                public void visitHistory(HistoryNode node) throws CommandFailedException, OperationVetoException {
                    node.getDbParent().accept(this);
                }

                public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
                    setResult(GetLabelsCommand.create(true).execute(handler, node));
                }
            };
            NodeCollection collection = command.execute(handler, node);

            // Display names are resolved along with the labels below, so the comparator can read
            // them.
            final NodeAttribute<String> attr = (NodeAttribute<String>) DisplayNameAttribute.getInstance();
            Comparator<Node> comp = new Comparator<Node>() {
                public int compare(Node o1, Node o2) {
                    try {
                        String name1 = attr.get(o1);
                        String name2 = attr.get(o2);
                        return name1.compareToIgnoreCase(name2);
                    }
                    catch (CommandFailedException ex) {
                        // compare cannot throw checked exceptions, so the failure is wrapped.
                        // Sorting ignores case, so "alpha" comes before "Beta".
                        throw new RuntimeException(ex);
                    }
                }
            };

            // Create and sort the list
            List<Node> labels = (List<Node>) Algorithms.toCollection(collection.resolve(attr.getKeys()), new ArrayList<Node>());
            Collections.sort(labels, comp);
            return labels;
        }

        private Node getDefaultLabel() {
            Node node = getWorkingNodes().get(0);
            // Preselects the first working node when it is itself a label; otherwise there is no
            // default.
            if (node instanceof LabelNode)
                return node;
            else
                return null;
        }
    }
}
