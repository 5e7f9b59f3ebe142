/*
 * Deletes a file mob whose media is offline. The enable checker admits only file-mob nodes in a
 * connected project that carry the direct locator property and are not online. For each
 * AbMobMediaNode, the executor looks up the database file mob by the node's name and follows its
 * backward physical-mob dependency to the master mob. It runs the delete command for that master,
 * then fires a removal event for both the file mob and the selected node.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.delete.DeleteOfflineFileMobCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.model.attributes.FileMobOnlineAttribute;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeDependencies;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AbMobMediaNode;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.ListBuilder;

/**
 * Action to delete an
 * offline AB file mob
 *
 */
public class DeleteOfflineFileMobAction extends AbstractNodeAction {

	private static final Logger LOG = Logger.getLogger(DeleteOfflineFileMobAction.class.getName());

	public DeleteOfflineFileMobAction() {
		super(true);
	}

	@Override
	protected ActionEnableChecker createEnableChecker() {
		return new EnableChecker();
	}

	@Override
	protected AsynchronousExecutor<Void> createAsynchronousExecutor(final ActionEvent event) {
		return new DeleteOfflineFileMobExecutor(event);
	}

	private static class EnableChecker extends NodeFilterEnableChecker {

		public EnableChecker() {
			super(createFilter(), true);
		}

		@Override
		public boolean acceptNode(final Node node) throws CommandFailedException {
			final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
			if (projectNode != null && projectNode.isConnected()) {
				boolean retVal = super.acceptNode(node);
				retVal &= node.properties().containsKey(AvPropertyKeys.FILE_MOB_LOCATORDIRECT);
				retVal &= !FileMobOnlineAttribute.isOnline(node);
				return retVal;
			}
			return false;
		}

		private static NodeFilter createFilter() {
			final MimeTypeNodeFilter filter = new MimeTypeNodeFilter();
			filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
			return filter;
		}

		/**
		 * Adds the locator and status keys so they are available to acceptNode; performAction
		 * reuses this key list when resolving dependencies.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public Collection<PropertyKey> getKeys() {
			return new ListBuilder<PropertyKey>()
				.addAll(super.getKeys())
				.add(AvPropertyKeys.FILE_MOB_LOCATORDIRECT)
				.add(AvPropertyKeys.FILEMOBSTATUS)
				.create();
		}
	}

	protected class DeleteOfflineFileMobExecutor extends AsynchronousExecutor<Void> {

		protected DeleteOfflineFileMobExecutor(final ActionEvent event) {
			super(event);
		}

		@Override
		protected boolean showDialog(final Component parent, final Void ignore) {
			// Always true, so the deletion proceeds without a confirmation step.
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void performAction(final Node node, final ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
			LOG.fine("About to delete: "+node);
			// Nodes of any other type are skipped without error.
			if (node instanceof AbMobMediaNode) {
			    AbMobMediaNode mobMediaNode = (AbMobMediaNode) node;

			    // Looks up the node's name as a mob ID in the parent's project; only the first
			    // match is used as the file mob.
			    List<AbstractAssetFileNode> assetFileNodeList = AvUtil.fastMobIDLookup( JXDKUtilities.getProjectNode( node.getParent() ), mobMediaNode.getName() );
			    
			    DbNode fileMob = (DbNode) assetFileNodeList.get( 0 );

				// Selects backward-link dependencies with usage Physical_Mob_Dependency. The
				// command returns each resolved node unchanged, so the result map holds the
				// dependent nodes themselves.
				final NodeDependencies nodeDependencies = fileMob.dependencies().usage("Physical_Mob_Dependency").type(DependencyType.TYPE_BACKWARD_LINK);
				final Map<Node,Node> resultMap = nodeDependencies.resolve(new EnableChecker().getKeys()).foreach(responseHandler, new Command<Node>() {
					public Node execute(ResponseHandler ignore1, Node param) throws CommandFailedException, OperationVetoException {
						return param;
					}
				}).results();

				// Exactly one dependent is expected, and the first value is taken as the master
				// mob.
				assert resultMap.size() == 1;
				Node masterMob = resultMap.values().iterator().next();
				if (masterMob instanceof AbstractAssetFileNode) {
					// The command is built for the master mob and applied to the file mob.
					DeleteOfflineFileMobCommand.create((AbstractAssetFileNode) masterMob).execute(responseHandler, fileMob);

					final List<? extends Node> removalList = Arrays.asList(new DefaultNode[]{fileMob, mobMediaNode});
					// Both the database file mob and the selected media node are reported as
					// removed under the selected node's parent.
					NodeEventModel.getInstance().fireNodesRemovedEvent(node.getParent(), removalList);
				} else {
					// A master mob that is not an asset file node fails this node with a wrapped
					// IllegalArgumentException.
					throw new CommandFailedException(new IllegalArgumentException("invalid type"));
				}
			}
		}
	}
}
