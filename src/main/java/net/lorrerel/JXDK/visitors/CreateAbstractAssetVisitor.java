/*
 * Creates an abstract asset, either a file or a folder as the command chooses, under a system or
 * version-control folder, and exposes the created node through getNewAbstractAsset. Each visit
 * clears the previous result. createAbstractAsset then fires the pre-create event, and
 * createAbstractAssetNoEvents builds the server request and sends it through the inherited
 * createItem. Failures of the two checked types or any RuntimeException fire the failed event and
 * are rethrown; the post-create event fires only after success. A local directory is made only
 * when the parent has the DISKAAFOLDER_CAPABLE capability and the command asks for a local copy.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.CreateAbstractAssetPermission;

public class CreateAbstractAssetVisitor extends CreateItemVisitor {

	/**
	 * The command given at construction and never null; a replacement returned by the pre-create
	 * event is used only locally, so this field keeps the original.
	 */
	private CreateAbstractAssetCommand param;
	/**
	 * Result of the last visit; it is null after a reset and stays null if creation fails.
	 */
	private DbNode newAbstractAsset;

	protected CreateAbstractAssetVisitor(ResponseHandler responseHandler, CreateAbstractAssetCommand param) {
		super(responseHandler);
		if (param == null) {
			throw new IllegalArgumentException("param == null"); //$NON-NLS-1$
		}
		this.param = param;
	}

	public CreateAbstractAssetCommand getParam() {
		return this.param;
	}

	public DbNode getNewAbstractAsset() {
		return newAbstractAsset;
	}

	@Override
	public void visitSystemFolder(SystemFolderNode node) throws CommandFailedException, OperationVetoException {
		resetResults();
		createAbstractAsset(node, false);
	}

	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
			OperationVetoException {
		resetResults();
		// System folders always pass false, so only version-control folders with this capability
		// can get a local directory.
		createAbstractAsset(node, node.hasCapability(CapabilityType.DISKAAFOLDER_CAPABLE));
	}

	private void createAbstractAsset(FolderNode parent, boolean createLocalCopyEnabled) throws CommandFailedException,
			OperationVetoException {
		ResponseHandler responseHandler = getResponseHandler();
		NodeEventModel eventModel = NodeEventModel.getInstance();
		CreateAbstractAssetCommand param = getParam();

		// Listeners may return a different command; the rest of this call uses the returned one.
		param = NodeEventModel.getInstance().firePreCreateAbstractAssetEvent(parent, responseHandler, param);

		createLocalCopyEnabled = createLocalCopyEnabled && param.getCreateLocalCopy();

		try {
			DbNode newAbstractAsset = createAbstractAssetNoEvents(parent, param);
			// Only folder results get a local directory; a file asset is returned without one.
			if (createLocalCopyEnabled && newAbstractAsset instanceof VersionControlFolderNode) {
				VersionControlFolderNode folder = (VersionControlFolderNode) newAbstractAsset;
				folder.createLocalDir();
			}
			// Stored only after the optional local directory step succeeds, so any failure leaves
			// the result null.
			this.newAbstractAsset = newAbstractAsset;
		} catch (CommandFailedException ex) {
			eventModel.fireFailedCreateAbstractAssetEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (OperationVetoException ex) {
			eventModel.fireFailedCreateAbstractAssetEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (RuntimeException ex) {
			eventModel.fireFailedCreateAbstractAssetEvent(parent, responseHandler, ex, param);
			throw ex;
		}
		eventModel.firePostCreateAbstractAssetEvent(parent, getNewAbstractAsset(), responseHandler, param);
	}

	private DbNode createAbstractAssetNoEvents(FolderNode parent, CreateAbstractAssetCommand param)
			throws CommandFailedException, OperationVetoException {
		// The permission check runs before any request is built, so a denied create sends nothing
		// to the server.
		parent.checkPermission(new CreateAbstractAssetPermission());

		PropertyList properties = new PropertyList();
		// Copies the command's properties into a fresh list so that adding the check-in comment
		// does not alter the command's own list.
		properties.putAll(param.getProperties());
		properties.put(PropertyKey.CHECKINCOMMENT_DIRECT, param.getComment());

		ParamList paramList = new ParamList();
		paramList.set("Name", param.getName()); //$NON-NLS-1$
		paramList.set("PropertyList", properties); //$NON-NLS-1$
		paramList.set("Flags", getFlags(param)); //$NON-NLS-1$
		if (null != param.getMimeType()) {
			paramList.set("MimeType", param.getMimeType()); //$NON-NLS-1$
		}
		return this.createItem(parent, paramList);
	}

	private static String getFlags(CreateAbstractAssetCommand param) {
		// Folder commands yield "folder|abstract" and all others yield "file|abstract".
		if (param.getIsFolder()) {
			return "folder|abstract"; //$NON-NLS-1$
		}
		return "file|abstract"; //$NON-NLS-1$
	}

	@Override
	protected void resetResults() {
		this.newAbstractAsset = null;
	}
}
