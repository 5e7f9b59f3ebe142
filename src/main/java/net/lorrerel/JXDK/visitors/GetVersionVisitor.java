package net.lorrerel.JXDK.visitors;

import java.net.URL;
import java.util.Date;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.NoSuchVersionException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.VersionsIdenticalException;
import net.lorrerel.JXDK.commands.CloakedItemsPolicy;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.GetVersionCommand;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.GetVersionResponse;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.JXDK.security.GetVersionPermission;
import net.lorrerel.JXDK.util.CRLFStyle;
import net.lorrerel.JXDK.util.DefaultFileTransaction;
import net.lorrerel.JXDK.util.FileTransaction;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

public class GetVersionVisitor extends RecursiveVersionControlVisitor
{
	/**
	 * Creates the visitor with a fullfledged GetVersionCommand
	 * parameter object.
	 */
	protected GetVersionVisitor(ResponseHandler responseHandler, GetVersionCommand param) {
		super(responseHandler, param);
	}

	public GetVersionVisitor(ResponseHandler responseHandler, BasicGetVersionParam param)
		{
		// A placeholder command satisfies the superclass constructor; the stack is then reset so
		// the basic parameter is the only entry.
		super(responseHandler, new DummyParam() );
		if ( param==null )
			throw new IllegalArgumentException("param == null");
		paramStack.clear();
		paramStack.push(param);
	}

	//================ DbFileVisitor
	/**
	 * Gets the requested version of the file.
	 * Precondition: the handle of the client node is correct.
	 */
        @Override
	public void visitVersionControlFile(VersionControlFileNode node) 
		throws CommandFailedException, OperationVetoException
	{		
		GetVersionCommand param = (GetVersionCommand) getCurrentParam();

		// check if the top-level node is a dbFile; if it is, we update
        // the parameter.
        if (getDepth() == 0) {
			param = param.initRecursionInfo(node);
			param = param.updateParam(node);
		}

		// execute the command
		executeGetVersion(node, param);
	   }

	/**
	 */
	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) 
		throws CommandFailedException, OperationVetoException  {
		// Recursion also ensures the local folder exists first.
		executeRecursion_GetVersion(node);
	}

	/**
	 */
	@Override
	public void visitLink(LinkNode node) {
		// do nothing
	}


	/**
	 * Gets the parent file of the version node at the time
	 * of that version.
	 */
        @Override
	public void visitVersion(VersionNode node)
		throws CommandFailedException,
			   OperationVetoException
	{
		BasicGetVersionParam param = (BasicGetVersionParam) getCurrentParam();
		getVersion(node, param);
	}

	//================ RecursiveVisitor

	/**
	 * Catches some exception, interesting to GetVersion.
	 */
        @Override
	protected void visitChild(Node child)
		throws CommandFailedException,
			   OperationVetoException
	{
		// A missing or unchanged version of one child is skipped, so recursion goes on with the
		// next child.
		try {
			super.visitChild(child);
		} catch (NoSuchVersionException e) {
			// skip
		} catch (VersionsIdenticalException e) {
			// skip, because we're up to date
		}
	}

	//================ internal stuff

	protected void executeGetVersion(VersionControlFileNode node, GetVersionCommand param) 
		throws CommandFailedException, OperationVetoException  {
		Instant date = param.getTime();
		if (date != null) {
			// With no time given, the latest version is fetched, using the same overwrite policy
			// for checked-out and writable files.
			getVersionByTime(node, param, date);
		} else {
			GetLatestVersionCommand getLatestParam = GetLatestVersionCommand.create();
			getLatestParam.setLocalFile(param.getLocalFile());
			getLatestParam.setOverwriteCheckedOut(param.getOverwritePolicy());
			getLatestParam.setOverwriteWritable(param.getOverwritePolicy());
			// Cloaked items are never skipped in this path.
			getLatestParam.setCloakedItemsPolicy (CloakedItemsPolicy.DONTSKIP); 
			getLatestParam.setConvertCRLF(param.getConvertCRLF());
			getLatestParam.executeGetLatestVersion(getResponseHandler(), node);
		}
	}	

	protected PropertyList getFetchPropertyList() {
		PropertyList inProps = new PropertyList();
		inProps.putKey(PropertyKey.SMOT_DIRECT);
		inProps.putKey(PropertyKey.SFSZ_DIRECT);
		inProps.putKey(PropertyKey.SCRC_DIRECT);
		inProps.putKey(PropertyKey.SCRT_DIRECT);
		inProps.putKey(PropertyKey.SERVERPATH_DIRECT);
		return inProps;
	}

	//================== Version

	/**
	 * Gets the right BasicGetVersionParam and calls the 
	 * visitor with <code>node.getDbParent()</code> and this parameter.
	 */
	private void getVersion(VersionNode node, BasicGetVersionParam param)
		throws CommandFailedException, OperationVetoException {
		DbNode assetNode = node.getDbParent();
		GetVersionCommand getVersionParam = GetVersionCommand.create(param, node.getTime());
		// A new visitor is used so the version's own time drives the get on the parent file, apart
		// from this visitor's parameter stack.
		assetNode.accept(new GetVersionVisitor(getResponseHandler(), getVersionParam));
	}

	//================== GetVersion

	/**
	 * Gets the version according to the time attribute of the parameter-object.
	 * To be called by executeGetVersion.
	 */
	private void getVersionByTime(
			VersionControlFileNode node,
			GetVersionCommand param,
			Instant date)
		throws CommandFailedException, OperationVetoException
	{
		// The start event is matched by the end event in finally, even when the permission check
		// or request fails.
		getResponseHandler().fireOperationEvent(node, "GetVersion", true);
		try {
			node.checkPermission(new GetVersionPermission());

			// * retrieve server info
			GetVersionResponse response
                = getNodeAccessor().requests(node).version().time(date).execute();
			Instant creationTimeServer = response.creationTime();
			URL serverURL = response.url();
			Instant modTimeServer = response.modTime();
			long fileSizeServer = response.fileSize();
			int checkSumServer = response.checkSum();
			FileInfo fileInfoServer = new FileInfo(modTimeServer.toDate(), fileSizeServer, checkSumServer);
			boolean doConversion = response.doCrlfConversion();
			CRLFStyle crlfStyle = response.crlfStyle();

			// * download and convert file
			getVersion(
					node,
					doConversion,
					crlfStyle,
					fileInfoServer,
					creationTimeServer.toDate(),
					serverURL,
					param);
		} finally {
			getResponseHandler().fireOperationEvent(node, "GetVersion", false);
		}
	}


	/**
	 * Downloads and converts the version from the server or silently
	 * does nothing if local and server versions do not differ.
	 * Assume all info as fetched from the server.
	 */
	private void getVersion(
			VersionControlFileNode node,
			boolean doConversion,
			CRLFStyle crlfStyle,
			FileInfo fileInfoServer,
			Date creationTimeServer,
			URL serverURL,
			BasicGetVersionParam param)
		throws CommandFailedException, OperationVetoException
	{
		// * retrieve local file
		PlatformFile localFile = param.getLocalFile();
		// The node's own local file is the default when the parameter gives none.
		if (localFile == null) {
			localFile = node.getLocalFile();
		}
		// An empty path is rejected before any comparison or download.
		if (localFile.getPath().equals("")) {
			Object[] objects = { localFile };
			throw CommandFailedException.format(
				JXDKLocalization.getInstance(),
				"net.lorrerel.JXDK.ExceptionMessage.PathInvalid",
				objects);
		}

		// * check CRLF conversion
		boolean convertFile = isFileConversionEnabled(doConversion, crlfStyle, param);

		// * obtain the file and save to local filesystem
		if (! equalFile(node, fileInfoServer, localFile)) {
			downloadFile(node, localFile, serverURL, fileInfoServer, creationTimeServer, convertFile, param);

			// * invalidate the AvailableSmartGetInfo of the parent
			SmartGetInfo.invalidateSmartGetInfo((VersionControlFolderNode) node.getParent(), true);

			// * fire update event
			NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 5); 
		}
	}

	/**
	 * Decides whether the downloaded file needs CRLF conversion.
	 */
	protected boolean isFileConversionEnabled(
			boolean doConversion,
			CRLFStyle crlfStyle,
			BasicGetVersionParam param) {
		boolean convertFile = param.getConvertCRLF();
		// Conversion needs both the caller's consent and the server's flag; if the server gives no
		// style, conversion is always done.
		if (convertFile) {
			convertFile = doConversion;
		}
		if (convertFile) {
			if (crlfStyle != null) {
				CRLFStyle localCRLFStyle = CRLFStyle.getCRLFStyle();
				// With a known style, conversion happens only when it differs from the local
				// platform style.
				convertFile = (crlfStyle != localCRLFStyle);
			} else {
				convertFile = true;
			}
		}
		return convertFile;
	}


	/**
	 * Obtains the requested version of the file and store it to the local
	 * file system.
	 */
	protected void downloadFile(
			DbNode node,
			PlatformFile localFile,
			URL serverURL,
			FileInfo serverFileInfo,
			Date creationTimeServer,
			boolean convertFile,
			BasicGetVersionParam param)
		throws CommandFailedException, OperationVetoException
	{
		// * invoke overwrite dialog and obtain response
		// * in case the user cancels, do so
		if (	localFile.exists()
				&& param.getOverwritePolicy() == OverwritePolicy.ASK) {
			Object[] messageOptions = { localFile };
			// Answer 1 is taken as "no": the file is left alone and only this operation is vetoed.
			if (getResponseHandler().fireLocalizedYesNoUserEvent(
					node,
					JXDKLocalization.getInstance(),
					"GetVersion.AlreadyExists",
					messageOptions,
					true) == ResponseHandler.IDNO) {
				throw new SingleOperationVetoException();
			}
		}
		else if (localFile.exists()
			&& param.getOverwritePolicy() == OverwritePolicy.SKIP){
			// The skip policy vetoes only when the file already exists.
			throw new SingleOperationVetoException();
		}
		// * perform the actual file download&conversion within a transaction
		FileTransaction transaction = new DefaultFileTransaction(
				localFile,
				node.getHandle().toString());

		// * download and convert file
		downloadAndConvertFile(node, serverURL, serverFileInfo, transaction, convertFile);
		// * commit transaction
		transaction.commit();
		// * set file attributes (creationTime)
		FileTransferUtilities.setCreationTime(
			node,
			getResponseHandler(),
			localFile,
			creationTimeServer,
			serverFileInfo.getModificationTime());
		// * set file attributes (lastModified)
		FileTransferUtilities.setLastModified(
			node,
			getResponseHandler(),
			localFile,
			serverFileInfo.getModificationTime() );
		// * set file attributes (readonly)
		FileTransferUtilities.setReadOnly(node, localFile, false);
	}

	//================ Get Version Recursively

	/**
	 * Ensures that the local folder exists and recursively
	 * gets the versions of the child nodes.
	 *
	 * @see net.lorrerel.JXDK.visitors.RecursiveVisitor#executeRecursion
	 * @throws CommandFailedException
	 */
	protected void executeRecursion_GetVersion(VersionControlFolderNode node)
		throws CommandFailedException, OperationVetoException {
		GetVersionCommand param = (GetVersionCommand) getCurrentParam();
		PlatformFile localFile = param.getLocalFile();
		if (localFile == null) {
			localFile = node.getLocalFile();
		}
		if (localFile.getPath().equals("")) {
			Object[] objects = { localFile };
			throw CommandFailedException.format(
				JXDKLocalization.getInstance(),
				"net.lorrerel.JXDK.ExceptionMessage.PathInvalid",
				objects);
		}
		// The folder is created before recursing so that child files have a directory to be
		// written into.
		FileTransferUtilities.safeMkdirs(localFile);
		executeRecursion(node);
	}

	/**
	 * @see		super.getOperationID()
	 */
	@Override
	protected String getOperationID() {
		return "GetVersion";
	}
}
