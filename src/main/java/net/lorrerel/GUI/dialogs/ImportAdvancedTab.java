/*
 * Provides a node-chooser tab for picking local files and folders to import. The source tree is
 * rooted at the system root, and only local nodes backed by a real file can be selected. Chosen
 * nodes are wrapped in new import nodes before they reach the target view, with file nodes treated
 * as leaves and folder nodes as expandable.
 */
package net.lorrerel.GUI.dialogs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.localFileView.ImportFileNode;
import net.lorrerel.GUI.dialogs.localFileView.ImportFolderNode;
import net.lorrerel.GUI.dialogs.localFileView.ImportNode;
import net.lorrerel.GUI.dialogs.localFileView.LocalFileNode;
import net.lorrerel.GUI.dialogs.localFileView.LocalFolderNode;
import net.lorrerel.GUI.dialogs.localFileView.LocalNode;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.MutableNodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

public class ImportAdvancedTab extends NodeChooserTab {

	public ImportAdvancedTab(NodeFilter filter, String stateId) {
		super(filter, stateId);
		init();
	}

	public ImportAdvancedTab(AttributeInfoModel targetModel, GroupableTableModel model, String stateId) {
		super(targetModel, model, stateId);
		init();
	}
	
	private void init() {
		setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.ImportDialog.ImportAdvanceTab.title"));
		// Only local nodes whose isRealFile returns Boolean.TRUE pass this filter, and every
		// non-local node is rejected.
		setSelectionFilter(new ImportNodeFilter());
		// The leaf filter starts from all Node classes, rejects the two folder classes and accepts
		// the two file classes, and is then applied to the source view.
		ClassNodeFilter leafFilter = new ClassNodeFilter(Node.class);
		leafFilter.reject(LocalFolderNode.class);
		leafFilter.reject(ImportFolderNode.class);
		leafFilter.accept(ImportFileNode.class);
		leafFilter.accept(LocalFileNode.class);
		getSourceView().setLeafFilter(leafFilter);
		// set root node
		NodeTree sourceView = getSourceView();
		Node rootNode = LocalFolderNode.getSystemRoot();
		sourceView.setRootNode(rootNode);
	}
	
	/**
	 * Wraps each selected real local file or folder in a new import node marked ALL, skips
	 * wrappers the target producer already contains, and adds the rest in one batch.
	 */
	@Override
	protected void addSelectionToTargetView(List nodes) {
		MutableNodeProducer producer = getTargetViewProducer();
		ArrayList nodesToAdd = new ArrayList(nodes.size());
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			ImportNode importNode = null;
			Node node = (Node)i.next();
			if (node instanceof LocalNode) {
				Boolean b = ((LocalNode)node).isRealFile();
				// This is a reference comparison, so a null result counts as not real and the node
				// is dropped silently.
				if (b != Boolean.TRUE) {
					continue;
				}
				if (node instanceof LocalFileNode) {
					importNode = new ImportFileNode(null, (LocalFileNode)node);
				}
				else if (node instanceof LocalFolderNode) {
					importNode = new ImportFolderNode(null, (LocalFolderNode)node);
				}
				if (importNode != null) {
					importNode.setImportStatus(ImportNode.ImportStatus.ALL);
					if (!producer.containsNode(importNode)) {
						nodesToAdd.add(importNode);
					}
				}
			}
		}
		// An empty batch skips the producer call entirely.
		if (nodesToAdd.size() > 0) {
			producer.addNodes(nodesToAdd, null);
		}
	}

	private static class ImportNodeFilter implements NodeFilter {
		public boolean accept(Node node) {
			if (node instanceof LocalNode) {
				LocalNode localNode = (LocalNode)node;
				return localNode.isRealFile() == Boolean.TRUE;
			}
			return false;
		}

		public Collection getKeys() {
			// The filter reads no node attributes, so nothing needs prefetching.
			return Prefetchable.NO_KEYS_NEEDED;
		}
	}

} // end of class ImportAdvancedTab
