/*
 * Wraps a list of nodes as a clipboard or drag-and-drop transferable that carries object monikers
 * for its DbNode entries, the node count and a transfer action. The constructor classifies the
 * nodes once and sets flags, and getTransferDataFlavors and isDataFlavorSupported derive the
 * offered flavors from them. getTransferData returns the same moniker list for each node-list
 * flavor, or local files, the action or the count. Static helpers read these back from any
 * Transferable, either as live objects or as serialized byte streams, and resolve monikers to
 * nodes within the workspace's project group.
 */
package net.lorrerel.GUI.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.VersionControlCommands;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileSelection;

/**
 * A <code>Transferable</code> that represents a selection of nodes. File node
 * types are also supplied so that a composite transferable can be built (e.g.,
 * you won't need to get the list of nodes in order to update them locally on the
 * system).
 * 
 * @see net.lorrerel.platform.PlatformFileSelection
 */
public class NodeSelection implements ClipboardTransferable {

	// 
	// Transfer actions
	//

	public static final int NONE = DnDConstants.ACTION_NONE,        // 0
						        MOVE = DnDConstants.ACTION_MOVE,        // 2
						        COPY = DnDConstants.ACTION_COPY,        // 1
						        LINK = DnDConstants.ACTION_LINK,        // 0x40000000
						COPY_OR_MOVE = DnDConstants.ACTION_COPY_OR_MOVE;// COPY | MOVE 


	//
	// Flavors supported by this transferable
	//

	public static final DataFlavor nodeListFlavor;

	/**
	 * Offered only when every node is a VersionControlFolderNode, AbstractAssetFileNode or
	 * ReferencedAssetNode.
	 */
	public static final DataFlavor abstractNodeListFlavor;

	/**
	 * Offered when every node's exact class is VersionControlFolderNode.
	 */
	public static final DataFlavor abstractFolderListFlavor;
	
	/**
	 * Set once in the constructor and never changed afterwards, so the advertised flavors stay
	 * stable.
	 */
	private boolean supportFolderList = false;
	
	/**
	 * Matched by supportNodeTypes against getClass(), so a subclass of a listed type does not
	 * qualify.
	 */
	private List supportFolderListTypes = Collections.unmodifiableList(Arrays.asList(new Class[] {
		VersionControlFolderNode.class
	}));

	/**
	 * Offered only when the abstract node list is not offered and every node implements
	 * VersionControlCommands.
	 */
	public static final DataFlavor fileNodeListFlavor;

	public static final DataFlavor linkFileNodeListFlavor;

	/**
	 * True when every node's exact class is in supportLinkFileNodeListTypes.
	 */
	private boolean supportLinkFileNodeList = false;
	
	/**
	 * Exact-class list, as with supportFolderListTypes.
	 */
	private List supportLinkFileNodeListTypes = Collections.unmodifiableList(Arrays.asList(new Class[] {
      FileNode.class,
      VersionControlFileNode.class,
      AbstractAssetFileNode.class
    }));
	
	public static final DataFlavor transferActionFlavor;

	public static final DataFlavor nodeCountFlavor;

	/**
	 * A list of data flavors that are supported by <b>all</b>
	 * selections.
	 */
	private static final List/*<DataFlavor>*/ FLAVORS;


	//
	// Transferable data
	//

	private List/*<ObjectMoniker>*/ references;

	/**
	 * Kept boxed so getTransferData can return it without conversion.
	 */
	private Integer transferAction;

	/**
	 * Counts every input node, including ones left out of references, so it can exceed the moniker
	 * list size.
	 */
	private Integer nodeCount;

	private boolean supportAbstractNodeList = false;

	private boolean supportFileNodeList = false;

	/**
	 * Computed only when supportFileNodeList is true. It is true unless some DbNode lacks a
	 * connected connection.
	 */
	private boolean supportFileList = false;

//////////////////////////////////////////////////////////////////////////

	static {

		// 
		// Initialize the flavors
		//

		nodeListFlavor = new DataFlavor("application/x-nxn-moniker-node-list;class=java.util.Vector", "Node list");
		abstractNodeListFlavor = new DataFlavor("application/x-nxn-moniker-abstract-node-list;class=java.util.Vector", "Abstract Node list");
		abstractFolderListFlavor = new DataFlavor("application/x-nxn-moniker-abstract-folder-list;class=java.util.Vector", "Abstract Folder list");
		fileNodeListFlavor = new DataFlavor("application/x-nxn-moniker-file-node-list;class=java.util.Vector", "File Node list");
		linkFileNodeListFlavor = new DataFlavor("application/x-nxn-moniker-link-file-node-list;class=java.util.Vector", "Link File Node list");
		transferActionFlavor = new DataFlavor("application/x-nxn-transfer-action;class=java.lang.Integer", "Transfer type");
		nodeCountFlavor = new DataFlavor("application/x-nxn-node-count;class=java.lang.Integer", "Node count");

		// These three flavors are offered by every instance. The optional ones are appended per
		// instance.
		List/*<DataFlavor>*/ lst = new ArrayList/*<DataFlavor>*/();
		lst.add(nodeListFlavor);
		lst.add(nodeCountFlavor);
		lst.add(transferActionFlavor);
		FLAVORS = Collections.unmodifiableList(lst);
	}

	/**
	 * Create an instance with no transfer action in effect.
	 */
	public NodeSelection(List nodes) throws CommandFailedException {
		// NONE is 0.
		this(nodes, NONE);
	}

	/**
	 * Create an instance with the specified transfer action.
	 */
	public NodeSelection(List nodes, int transferAction) throws CommandFailedException {

		if (nodes == null) {
			throw new IllegalArgumentException("nodes == null");
		}

		// Accepts 0 to 3: NONE, COPY, MOVE and COPY_OR_MOVE (1|2 = 3). LINK (0x40000000) fails
		// this check and is rejected.
		if ((transferAction >= 0) && (transferAction <= 3)) {
			// The abstract check runs first. The file-node and file-list checks run only when it
			// fails, so an all-folder selection never offers fileNodeListFlavor.
			supportAbstractNodeList = supportAbstractNodeList(nodes);
			if (!supportAbstractNodeList) {
				this.supportFileNodeList = supportFileNodeList(nodes);
				if (supportFileNodeList) {
					// Calls getLocalFile on each node, so a CommandFailedException can escape the
					// constructor from here.
					supportFileList = supportFileList(nodes);
				}
			}
			// build various supported types
			supportLinkFileNodeList = supportNodeTypes(nodes,supportLinkFileNodeListTypes);
			supportFolderList = supportNodeTypes(nodes,supportFolderListTypes);
			
			// Fills the references field. The returned list is not needed here.
			createReferences(nodes);
			this.transferAction = new Integer(transferAction);
			this.nodeCount = new Integer(nodes.size());
		}
		else {
			throw new IllegalArgumentException("Invalid transfer action " + transferAction);
		}
	}

	/**
	 * Returns true for an empty list. A ProjectNode or any unlisted type returns false at the
	 * first such node.
	 */
	private boolean supportAbstractNodeList(List/*<Node>*/ nodes) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			if (node instanceof ProjectNode) {
				return false;
			}
			else if ((node instanceof VersionControlFolderNode) || (node instanceof AbstractAssetFileNode) || (node instanceof ReferencedAssetNode)) {
				// These node types are supported here
			}
			else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each element is cast to Node, so a non-Node element throws ClassCastException.
	 */
	private boolean supportFileNodeList(List nodes) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			if (!(node instanceof VersionControlCommands)) {
				return false;
			}
		}
		return true;
	}	
	
	/**
	 * Make sure the supplied nodes are in a list of supported types. 
	 */
	private boolean supportNodeTypes(List nodes, List/*<Class>*/ supported) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			// Uses exact Class equality, not instanceof.
			if (!supported.contains(node.getClass())) return false;
		}
		return true;
	}

	private boolean supportFileList(List nodes) throws CommandFailedException {
		// Non-null means no disconnected DbNode was found. An empty file list still counts as
		// support.
		return convertNodeListToPlatformFileList(nodes) != null;
	}

	private List/*<ObjectMoniker>*/ createReferences(List/*<? extends Node>*/ nodes) throws CommandFailedException {
		references = new ArrayList/*<ObjectMoniker>*/(nodes.size());
		for (Iterator/*<Node>*/ i = nodes.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			try {
				// Only DbNode instances become monikers. Other nodes are dropped from the
				// reference list without a log entry.
				if (node instanceof DbNode) {
					ObjectMoniker moniker = new ObjectMoniker(node, true, false);
					references.add(moniker);
				}
			} catch (IllegalArgumentException ex) {
				Log.write(ex);
				// A node that cannot be referenced is logged and left out of the list
			}
		}
		return references;
	}

	public DataFlavor[] getTransferDataFlavors() {
		List/*<DataFlavor>*/ flavors = getTransferDataFlavorsList();
		return ArrayUtilities.createArray(flavors, DataFlavor.class);
	}

	private List/*<DataFlavor>*/ getTransferDataFlavorsList() {
		// Pre-sized for the base flavors plus the optional ones appended below.
		List/*<DataFlavor>*/ flavors = new ArrayList/*<DataFlavor>*/(FLAVORS.size() + 6);
		flavors.addAll(FLAVORS);
		// Optional flavors are appended in this fixed order after the base three.
		if (supportAbstractNodeList) {
			addFlavorSupport(flavors, abstractNodeListFlavor);
		}
		if (supportFileNodeList) {
			addFlavorSupport(flavors, fileNodeListFlavor);
		}
		if (supportFileList) {
			addFlavorSupport(flavors, PlatformFileSelection.platformFileListFlavor);
		}
		if (supportLinkFileNodeList) {
			addFlavorSupport(flavors, linkFileNodeListFlavor);
		}
		if (supportFolderList) {
			addFlavorSupport(flavors, abstractFolderListFlavor);
		}
		return flavors;
	}

	private static void addFlavorSupport(List/*<DataFlavor>*/ flavors, DataFlavor flavor) {
		flavors.add(flavor);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Rebuilds the list on each call. The flags behind it do not change after construction.
		return getTransferDataFlavorsList().contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		try {
			Object data = null;
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			else if (flavor.equals(NodeSelection.nodeListFlavor) || flavor.equals(NodeSelection.fileNodeListFlavor) || flavor.equals(NodeSelection.abstractNodeListFlavor) || flavor.equals(NodeSelection.linkFileNodeListFlavor) || flavor.equals(NodeSelection.abstractFolderListFlavor)) {
				// All five node-list flavors return this same list object.
				data = references;
			}
			else if (flavor.equals(PlatformFileSelection.platformFileListFlavor)) {
				// Resolves the monikers and reads local files at request time. A DbNode that has
				// disconnected since construction yields null here, even though the flavor was
				// advertised.
				data = convertNodeListToPlatformFileList(getNodes(this));
				if (data == null) {
					throw new UnsupportedFlavorException(flavor);
				}
			}
			else if (flavor.equals(NodeSelection.transferActionFlavor)) {
				data = transferAction;
			}
			else if (flavor.equals(NodeSelection.nodeCountFlavor)) {
				data = nodeCount;
			}
			else {
				throw new UnsupportedFlavorException(flavor);
			}
			return data;
		} catch (CommandFailedException ex) {
			// Only the message is carried over. The CommandFailedException is not attached as the
			// cause.
			throw new IOException(ex.getLocalizedMessage());
		}
	}

	private List/*<PlatformFile>*/ convertNodeListToPlatformFileList(List/*<Node>*/ nodes) throws CommandFailedException {
		List/*<File>*/ platformFileData = new ArrayList/*<File>*/();
		for (Iterator/*<VersionControlCommands>*/ i = nodes.iterator(); i.hasNext();) {

			// The constructor reaches this cast only after supportFileNodeList confirmed that
			// every node implements VersionControlCommands.
			VersionControlCommands vc = (VersionControlCommands) i.next();

			boolean isConnected = true;

			// Only DbNode connections are checked. Any other node counts as connected.
			if (vc instanceof DbNode) {
        Connection connection = ((DbNode)vc).getConnection();
				if (connection == null || connection.getStatus() != Connection.Status.CONNECTED) isConnected = false;
			}

			if (!isConnected) {
				// One disconnected node discards the whole result rather than returning a partial
				// list.
				platformFileData = null;
				break;
			}

			PlatformFile file = vc.getLocalFile();
			// Files missing locally are skipped. Three nodes with one missing file give a
			// two-entry list.
			if (file.exists()) {
				platformFileData.add(file);
			}
		}
		return platformFileData;
	}

	/**
	 * Nothing to release when another owner takes the clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable transferable) {
	}

	public static int getTransferAction(Transferable transferable) throws IOException, UnsupportedFlavorException {
		return getInteger(transferable, transferActionFlavor);
	}

	public static int getNodeCount(Transferable transferable) throws IOException, UnsupportedFlavorException {
		return getInteger(transferable, nodeCountFlavor);
	}

	/**
	 * Resolve node references.
	 */
	public static List/*<Node>*/ getNodeList(Transferable transferable) throws IOException, UnsupportedFlavorException {
		// nodeListFlavor is in FLAVORS, so every NodeSelection supports it.
		Object o = transferable.getTransferData(NodeSelection.nodeListFlavor);
		return resolveNodes(o);
	}
	
	/**
	 * Resolve node references.	
	 */
	public static List/*<Node>*/ resolveNodes(Object o) throws IOException, UnsupportedFlavorException {
		List/*<ObjectMoniker>*/ references = null;
		// A List arrives as the live object. A ByteArrayInputStream holds a serialized list, for
		// example data from another process.
		if (o == null) {
			throw new NullPointerException("Transfer data is null");
		} else if (o instanceof List) {
			references = (List/*<ObjectMoniker>*/) o;
		} else if (o instanceof ByteArrayInputStream) {
			ObjectInputStream in = new ObjectInputStream((ByteArrayInputStream) o);
			// The filter admits only ArrayList, Vector, Object and ObjectMoniker and rejects every
			// other class with !*.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.util.Vector;java.lang.Object;net.lorrerel.JXDK.ref.ObjectMoniker;!*"));
			try {
				references = (List/*<ObjectMoniker>*/) in.readObject();
			} catch (Exception ex) {
				// Any read failure, including a filter rejection, is reported as an unsupported
				// flavor without a cause.
				throw new UnsupportedFlavorException(NodeSelection.nodeListFlavor);
			}
		} else {
			// Any other data type is treated as impossible.
			throw new AssertionError("Unsupported class type: " + o.getClass());
		}
		List/*<Node>*/ nodes = new ArrayList/*<Node>*/(references.size());
		ResolveParam resolveParam = new ResolveParam();
		try {
			// Monikers resolve within the workspace's project group. A failure to load it becomes
			// a localized IOException.
			resolveParam.setProjectGroup(WorkspaceNode.getInstance().getProjectGroup());
		}
		catch (CommandFailedException ex) {
			IOException ioe = new IOException(GuiLocalization.getInstance().getString("net.lorrerel.GUI.datatransfer.NodeSelection.resolveNodes.errorMessage.failedLoadWorkspace"));
			ioe.initCause(ex);
			throw ioe;
		}
		// Resolution will not create projects or log in as a side effect.
		resolveParam.setAutoCreateProject(false);
		resolveParam.setAutoLogin(false);
		for (Iterator/*<ObjectMoniker>*/ itr = references.iterator(); itr.hasNext();) {
			try {
				ObjectMoniker id = (ObjectMoniker) itr.next();
				Node node = id.resolve(resolveParam);
				// References that resolve to null are skipped, so the result can be shorter than
				// the moniker list.
				if (node != null) {
					nodes.add(node);
				}
			} catch (CommandFailedException ex) {
				// The first failing reference aborts the whole resolution.
				IOException ioe = new IOException(ex.toString());
				ioe.initCause(ex);
				throw ioe;
			}
		}
		return nodes;
	}

	/**
	 * Delegates directly to getNodeList.
	 */
	public static List/*<Node>*/ getNodes(Transferable transferable) throws IOException, UnsupportedFlavorException {
		return NodeSelection.getNodeList(transferable);
	}

	private static int getInteger(Transferable transferable, DataFlavor flavor) throws IOException, UnsupportedFlavorException {
		Integer i = null;
		Object o = transferable.getTransferData(flavor);
		// A live Integer is used directly.
		if (o instanceof Integer) {
			i = (Integer) o;
		}
		else if (o instanceof ByteArrayInputStream) {
			ObjectInputStream in = new ObjectInputStream((ByteArrayInputStream) o);
			// Number is admitted because deserializing an Integer also reads its superclass
			// descriptor.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Integer;java.lang.Number;!*"));
			try {
				i = (Integer) in.readObject();
			} catch (Exception ex) {
				UnsupportedFlavorException ufe = new UnsupportedFlavorException(flavor);
				ufe.initCause(ex);
				throw ufe;
			}
		} else {
			// Any type other than Integer or a byte stream is rejected.
			throw new UnsupportedFlavorException(flavor);
		}
		return i;
	}
}
