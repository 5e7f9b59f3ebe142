package com.dratetro.workgroup.gui.search;

import java.io.Serializable;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.search.SimpleSearchPane;
import net.lorrerel.GUI.search.SimpleSearchPaneConfiguration;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.MediaUserCondition;
import net.lorrerel.GUI.search.model.MediaWorkspaceCondition;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.ToCommandElementVisitor;
import net.lorrerel.GUI.util.command.FindMediaCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;

/**
 * The <code>MediaSearchPane</code> provides
 * media specific search capabilities.
 * This is a spezialized implementation of a
 * {@link net.lorrerel.GUI.search.SimpleSearchPane}.
 */
public class MediaSearchPane extends SimpleSearchPane {
    /**
     * Unique panel identifier.
     */
    public static final String PANEL_NAME = "media.search.pane";

    /**
     * Standard constructor for a media search pane.
     * 
     * @param identifier
     *            the property pane identifier.
     */
    public MediaSearchPane(String identifier, SimpleSearchPaneConfiguration searchPaneConfiguration) {
        super(identifier, searchPaneConfiguration);
        setName(PANEL_NAME);
    }

    /**
     * Returns the search model identifier.
     * 
     * @return the identifier of the supported search model.
     */
    static public String getModelIdentifier() {
        return "AvMediaSearchModel";
    }

    /**
     * Returns the displayable name of the media search pane.
     * 
     * @return the display text of the media search pane.
     */
    static public String getDisplayName() {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.MediaSearchPane");
    }

    /**
     * Creates the {@link NodeProducer} for the given search model.
     * 
     * @param project
     *            the project node on which to execute the search.
     * @param model
     *            the search model to define the search parameters.
     * @return the node producer for found nodes; never null.
     * @throws CommandFailedException
     *             if the command could not be executed.
     */
    static public NodeProducer createNodeProducer(ProjectNode project, SearchModel model)
            throws CommandFailedException {
        // The check only fires when both arguments are null; a single null argument passes through
        // and is rejected later by validate with a named message.
        if (project == null && model == null)
            throw new NullPointerException();
        return MediaNodeProducer.create(project, model);
    }

    /**
     * A media node producer is a simple node list producer and
     * is used to create a node producer for media search results.
     */
    private static class MediaNodeProducer extends NodeListNodeProducer {
        /**
         * Number of nodes handled per block.
         */
        private int blockSize = super.getBlockSize();

        /**
         * Constructor for the nodeProducer.
         * 
         * @param nodes
         *            the original list of found media nodes.
         */
        protected MediaNodeProducer(List nodes) {
            super(nodes);
        }

        /**
         * Creates a node producer for the found nodes.
         * 
         * @param project
         *            the project node on which the operation shall be executed.
         * @param model
         *            the media search model.
         * @return the NodeProducer instance, never <code>null</code>.
         * @throws CommandFailedException
         *             if and only if the command could not be executed.
         */
        static public MediaNodeProducer create(ProjectNode project, SearchModel model) throws CommandFailedException {
            // Runs the find command synchronously against the server, so it must be called from a
            // background thread, never the Swing event thread.
            DebugUtilities.assertIsNotGuiThread();
            // Validation comes before building the command, so a wrong model identifier or a
            // project without find-media capability fails before any server call.
            validate(project, model);
            // The visitor walks the whole model and fills one FindMediaCommand; the cast holds
            // because the visitor is built around FindMediaCommand.create().
            FindMediaCommand cmd = model.accept(new ToMediaCommandElementVisitor());
            try {
                @SuppressWarnings("unchecked")
                List<? extends MediaNode> nodes = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project)
                        .nodes();
                return new MediaNodeProducer(nodes);
            } catch (OperationVetoException e) {
                // The null response handler is not expected to veto, so a veto here is treated as
                // a broken invariant rather than a user error.
                throw new AssertionError();
            }
        }

        /**
         * Checks the initial states of the passed search model and the
         * project node.
         * 
         * @param project
         *            the initial project.
         * @param model
         *            the search model to check.
         * @throws CommandFailedException
         *             if the command could not be executed.
         * @throws AssertionError
         *             if the model is not valid for this search device.
         */
        private static void validate(ProjectNode project, SearchModel model) throws CommandFailedException {
            if (model == null)
                throw new NullPointerException("model");
            if (project == null)
                throw new NullPointerException("project");
            if (!model.getIdentifier().equals(getModelIdentifier()))
                throw new AssertionError("only work with search model with ID: " + getModelIdentifier());
            if (!project.hasCapability(CapabilityType.FIND_MEDIA_CAPABLE))
                throw new AssertionError("Project not capable of " + CapabilityType.FIND_MEDIA_CAPABLE);
        }

        /**
         * This method is called when the node producer has removed a list of Interplay Nodes from the outside a pane.
         * This is typically done when the pane is hidden or when it reacts to command nodes removed events of the
         * node model.
         * We are overriding this to ensure that the GUI nodes are removed in the same number, as they were sent if
         * it is an remotely triggered event.
         * 
         * @param eventDetail
         *            the event detail.
         */
        @Override
        public void nodesRemoved(NodeEvent eventDetail) {
            List<Node> nodes = eventDetail.getNodeList();
            // The block size is set to the size of the removed list, so the whole list goes to the
            // GUI as one block. For 37 removed nodes the GUI sees one removal of 37, not several
            // smaller ones.
            blockSize = nodes.size(); // make sure that the same number of elements is also removed on the GUI side
            // The block size set above stays in effect after this call, so later block operations
            // also use the last removed-list size.
            removeFromGUIInBlocks(nodes, null);
        }

        @Override
        public int getBlockSize() {
            // Starts as the superclass block size and changes only when nodes are removed.
            return blockSize;
        }
    }

    /**
     * Transforms media search elements into matching
     * media search commands.
     */
    private static class ToMediaCommandElementVisitor extends ToCommandElementVisitor<FindMediaCommand> {
        /**
         * Creates the visitor with a new media search command.
         */
        public ToMediaCommandElementVisitor() {
            super(FindMediaCommand.create());
        }

        /**
         * Sets the workspaces for this search command to only list media items
         * that are located on the designated workspaces.
         * 
         * @param mediaWorkspaceCondition
         *            the workspace elements to adapt.
         * @return the command with the applied search parameters; never <code>null</code>.
         */
        @Override
        public FindMediaCommand visitMediaWorkspaceCondition(MediaWorkspaceCondition mediaWorkspaceCondition) {
            command.setWorkspaces(mediaWorkspaceCondition.isAnyWorkspace() ? null : mediaWorkspaceCondition.getWorkspaces());
            // When "any workspace" is selected the workspaces are set to null, so no workspace
            // restriction is applied.
            return command;
        }

        /**
         * Sets the user names for this search command.
         * 
         * @param mediaUserCondition
         *            the user elements to adapt.
         * @return the command with the applied search parameters; never <code>null</code>.
         */
        public FindMediaCommand visitMediaUserCondition(MediaUserCondition mediaUserCondition) {
            // Each user mode maps to exactly one command mode. Only the In mode also passes user
            // names. An unknown mode fails fast.
            switch (mediaUserCondition.getMode()) {
            case All:
                command.setMode(FindMediaCommand.Mode.UncheckedIn);
                break;
            case None:
                command.setMode(FindMediaCommand.Mode.Orphaned);
                break;
            case Any:
                command.setMode(FindMediaCommand.Mode.Orphaned_And_UncheckedIn);
                break;
            case In:
                command.setMode(FindMediaCommand.Mode.InUsers);
                command.setUsernames(mediaUserCondition.getFullNames());
                break;
            default:
                throw new AssertionError(mediaUserCondition.getMode());
            }

            return command;
        }

        /**
         * Translates the passed search condition into the command parameter. Condition operator
         * and arguments will be combined to comply with the needs of the command <code>SearchCondition</code>
         * structure.
         * 
         * @param propertyName
         *            the name of the search property.
         * @param operator
         *            the search operator to apply.
         * @param argument
         *            the value or values to apply.
         * @return the command itself, never <code>null</code> for chaining.
         */
        @Override
        public FindMediaCommand translateSearchCondition(String propertyName, ConditionOperator operator,
                Serializable argument) {
            // BEFORE and AFTER treat the argument as a Long duration measured back from now. The
            // opposite bound is cleared, so only one time limit is ever active. For example, AFTER
            // with a duration D keeps items newer than now minus D.
            if (operator == ConditionOperator.BEFORE) {
                Long duration = (Long)argument;
                command.setBeforeTime(Instant.now().subtract(Duration.valueOf(duration)));
                command.setAfterTime(null);
            } else if (operator == ConditionOperator.AFTER) {
                Long duration = (Long)argument;
                command.setBeforeTime(null);
                command.setAfterTime(Instant.now().subtract(Duration.valueOf(duration)));
            } else {
                // Any other operator clears both time bounds; propertyName is not used here.
                command.setBeforeTime(null);
                command.setAfterTime(null);
            }
            return command;
        }
    }
}
