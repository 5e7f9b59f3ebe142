/*
 * Keeps the status-bar figures for a NodeSwitchPane: row count, selected-node count, a loading
 * flag and the summed storage size of the selection. An UpdateListener turns pane events into
 * change events. Selection changes go through startCumulation, which restarts a one-shot timer;
 * when it fires, a CumulationWorker runs on the nodes selected at that moment. The worker sums
 * plain nodes directly, resolves database nodes in bulk and sizes unbroken links through master
 * and file mob lookups. It publishes the total to fileSize only if it is still the current worker.
 */
package net.lorrerel.GUI.switchpane;

import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.model.attributes.AvFileSizeNodeAttribute;
import com.dratetro.workgroup.gui.model.attributes.FileMobOnlineAttribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;
import javax.swing.event.TableModelEvent;

import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.model.cumulator.CumulateException;
import net.lorrerel.GUI.model.cumulator.Cumulator;
import net.lorrerel.GUI.model.cumulator.LongCumulator;
import net.lorrerel.GUI.util.AbstractStatusPaneInfo;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.Configuration;

public class NodeSwitchPaneStatusPaneInfo extends AbstractStatusPaneInfo {

	/**
	 * Serves both for direct size reads and as the source of the property keys requested in the
	 * bulk resolve.
	 */
	private final NodeAttribute<Long> fileSizeAttribute;
	private static final Cumulator<Long> CUMULATOR = new LongCumulator();
	/**
	 * Created on the first startCumulation call and reused afterwards; it fires once per start.
	 */
	private Timer workerDelayTimer;
	/**
	 * The most recently launched worker; finished compares itself against it to decide whether to
	 * publish.
	 */
	private AvidSwingWorker<Long> worker;
	private NodeSwitchPane nodeSwitchPane;
	private boolean loading;
	/**
	 * Holds the last published total, Integer.MIN_VALUE once a new worker is built, or -1 if the
	 * finished worker produced no value.
	 */
	private long fileSize;
	private UpdateListener listener;

	public NodeSwitchPaneStatusPaneInfo(NodeSwitchPane switchPane) {
		this.fileSizeAttribute = AvFileSizeNodeAttribute.getInstance();
		this.loading = false;
		this.fileSize = 0;
		nodeSwitchPane = switchPane;
		listener = new UpdateListener(switchPane);
	}

	public int getDataCount() {
		return nodeSwitchPane.getModel().getModel().getRowCount();
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getSelectionCount() {
		return nodeSwitchPane.getNodeSelectionModel().getSelectedNodes().size();
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(final boolean loading) {

		// The flag is set through SwingTask.invokeLater, and listeners are notified only when the
		// value actually changes, so repeated start or end events cause no extra change events.
		SwingTask.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (NodeSwitchPaneStatusPaneInfo.this.loading != loading) {
					NodeSwitchPaneStatusPaneInfo.this.loading = loading;
					fireChangeEvent();
				}
			}
		});
	}

	// ------------------------------------------------------------------------
	// Private Methods

	private void startCumulation() {
		// Acts as a debounce: any pending timer is stopped and any running worker is interrupted
		// and dropped, so only the last of a burst of selection changes starts a worker.
		if (workerDelayTimer != null) {
			workerDelayTimer.stop();
		}
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		if (workerDelayTimer == null) {
			// Delay comes from configuration, 100 ms by default; for example, changes at 0 ms and
			// 50 ms give one worker at about 150 ms.
			int delay = Configuration.getInstance().getInt(
					"net.lorrerel.GUI.switchpane.NodeSwitchPaneStatusPaneInfo.workerDelayTimer.delay", 100);
			workerDelayTimer = new Timer(delay, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The selection is read when the timer fires, not when startCumulation was
					// called.
					List<Node> nodes = nodeSwitchPane.getNodeSelectionModel().getSelectedNodes();
					worker = new CumulationWorker(nodes);
					worker.start();
				}
			});
			workerDelayTimer.setRepeats(false);
		}
		workerDelayTimer.start();
	}

	private class UpdateListener extends NodeSwitchPane.NodeSwitchPaneListenerAdapter {

		private UpdateListener(NodeSwitchPane switchPane) {
			super(switchPane);
		}

		@Override
		protected void productionEnded() {
			setLoading(false);
		}

		@Override
		protected void productionStart() {
			setLoading(true);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			fireChangeEvent();
		}

		@Override
		public void valueChanged(NodeSelectionEvent e) {
			// A selection change restarts the size calculation and fires immediately, so the
			// selection count updates before the new size arrives.
			startCumulation();
			fireChangeEvent();
		}
	}

	/**
	 * A specialized worker that cumulates the storage sizes of the selected
	 * nodes.
	 */
	private class CumulationWorker extends AvidSwingWorker<Long> {

		private final Collection<? extends Node> nodes;
		/**
		 * Groups the master mob lookups by project, so each project gets one bulk request in
		 * calculateEffectiveSize.
		 */
		final Map<ProjectNode, List<MasterMobInfoGet>> projectMobListMap = new HashMap<ProjectNode, List<MasterMobInfoGet>>(
				1);

		private CumulationWorker(Collection<? extends Node> nodes) {
			if (nodes == null) {
				throw new NullPointerException("nodes");
			}
			// The worker is built on the caller's thread, so listeners see this value until
			// finished replaces it.
			fileSize = Integer.MIN_VALUE;
			fireChangeEvent();
			this.nodes = nodes;
		}

		private List<MasterMobInfoGet> getMmobInfoList(ProjectNode projectNode) {
			List<MasterMobInfoGet> list = projectMobListMap.get(projectNode);
			if (list == null) {
				list = new ArrayList<MasterMobInfoGet>();
				projectMobListMap.put(projectNode, list);
			}

			return list;
		}

		@Override
		public Long construct() throws Exception {
			// A one-element array lets the anonymous Command below update the running total from
			// inside its body.
			Long[] cumulatedValueHolder = new Long[] { 0L };
			List<DbNode> validDbNodes = new ArrayList<DbNode>();
			for (Node node : nodes) {
				// Connected projects and other database nodes are deferred to the bulk resolve;
				// everything else, including disconnected projects, is sized right away.
				if (node instanceof DbNode) {
					if (node instanceof ProjectNode) {
						if (((ProjectNode) node).isConnected()) {
							validDbNodes.add((DbNode) node);
							continue;
						}
					} else {
						validDbNodes.add((DbNode) node);
						continue;
					}
				}

				Long value = fileSizeAttribute.get(node, null);
				cumulatedValueHolder[0] = CUMULATOR.cumulate(cumulatedValueHolder[0], value);
			}

			// With no database nodes the direct sum is final and no bulk resolve is done.
			if (validDbNodes.isEmpty()) {
				return cumulatedValueHolder[0];
			}

			NodeListNodeCollection nodeCollection = new NodeListNodeCollection(validDbNodes);
			// The size keys are extended with the link target and the name key derived below,
			// which is later read from link nodes.
			Collection<PropertyKey> keys = new ArrayList<PropertyKey>(fileSizeAttribute.getKeys());
			keys.add(PropertyKey.LINKTARGET_DIRECT);
			PropertyKey forwaredName = PropertyKey.NAME_DIRECT.deriveKey(16, 0);
			keys.add(forwaredName);
			final ResponseHandler handler = new ResponseHandler();
			// Each resolved node is either queued for a master mob lookup, if it is an unbroken
			// link, or added to the total directly.
			nodeCollection.resolve(keys).foreach(handler, new Command<Void>() {
				@Override
				public Void execute(ResponseHandler handler, Node node) throws CommandFailedException,
						OperationVetoException {
					if (node instanceof LinkNode) {
						if (!((LinkNode) node).isBroken()) {
							ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
							getMmobInfoList(projectNode).add(
									new MasterMobInfoGet(projectNode, node.properties().getString(forwaredName)));
						}
					} else {
						Long value = fileSizeAttribute.get(node);
						try {
							cumulatedValueHolder[0] = CUMULATOR.cumulate(cumulatedValueHolder[0], value);
						} catch (CumulateException e) {
							// execute cannot throw CumulateException, so the error is wrapped to
							// leave through the command.
							throw new CommandFailedException(e);
						}
					}
					return null;
				}
			});

			// The master and file mob lookups run only after the foreach, once every link has been
			// queued under its project.
			for (ProjectNode projectNode : projectMobListMap.keySet()) {
				calculateEffectiveSize(handler, projectNode, cumulatedValueHolder);
			}
			// The map is emptied once the totals are in.
			projectMobListMap.clear();
			return cumulatedValueHolder[0];
		}

		private void calculateEffectiveSize(ResponseHandler handler, ProjectNode projectNode, Long[] cumulatedValueHolder)
				throws CommandFailedException, OperationVetoException, CumulateException {
			GetMasterMobInfoBulkCommand getMasterMobInfoBulkCommand;
			MasterMobInfoBulkResultGet masterMobInfoBulkResultGet;
			getMasterMobInfoBulkCommand = GetMasterMobInfoBulkCommand
					.create(getMmobInfoList(projectNode));
			masterMobInfoBulkResultGet = getMasterMobInfoBulkCommand.executeGetMasterMobInfoBulk(handler, projectNode);

			// collect fileMobIds
			Set<String> fileMobIds = new HashSet<String>();
			for (MasterMobInfoBulkResultGet.MasterMobInfoResultGet masterMobInfoResultGet : masterMobInfoBulkResultGet
					.getMasterMobInfos().values()) {
				fileMobIds.addAll(masterMobInfoResultGet.getFileMobs());
			}
			Collection<FileMobInfo> fileMobInfos = new ArrayList<FileMobInfo>();
			for (String fileMobId : fileMobIds) {
				fileMobInfos.add(new FileMobInfo(fileMobId));
			}

			// A second bulk request fetches the properties in FILEMOB_KEYS for every collected
			// file mob of this project.
			FileMobInfoBulkResultGet fileMobInfoBulkResultGet = GetFileMobInfoBulkCommand.create(fileMobInfos,
					FILEMOB_KEYS).executeGetFileMobInfoBulkCommand(handler, projectNode);

			for (FileMobInfoBulkResultGet.FileMobInfoResultGet result : fileMobInfoBulkResultGet.getFileMobInfos()
					.values()) {
				if (FileMobOnlineAttribute.isOnline(result.getProperties())) {
					// only online file mobs count; the size is multiplied by 1024 to get bytes
					Long size =	result.getProperties().getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, 0l) * 1024;
					cumulatedValueHolder[0] = CUMULATOR.cumulate(cumulatedValueHolder[0], size);
				}
			}
		}

		@Override
		public void finished() {
			// A superseded worker's finished is ignored, because startCumulation has replaced or
			// cleared the worker field by then.
			if (this == worker) {
				fileSize = getValue() != null ? getValue() : -1L;
				fireChangeEvent();
			}
		}
	}

	/**
	 * These are the properties requested for each file mob; the size and the online check are read
	 * from them.
	 */
	private static final Collection<PropertyKey> FILEMOB_KEYS = Arrays.asList(PropertyKey.DISPLAY_NAME_FORWARD,
			AvPropertyKeys.FILEMOBSIZEDIRECT, AvPropertyKeys.FILEMOBSTATUS);
}
