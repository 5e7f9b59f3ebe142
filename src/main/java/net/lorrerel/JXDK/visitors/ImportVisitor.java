/*
 * Imports a local file or directory under a version-controlled folder node, driven by an
 * ImportCommand kept on a stack. Visiting a folder calls importFile, which fires pre-, failed- and
 * post-import events around the work and checks the source and its name. A single file is uploaded
 * through a prepare request and then an import request. A directory becomes a plain folder, a
 * zipped bundle uploaded as one file, or a folder whose listed entries are imported by pushing a
 * per-entry command and visiting the new folder again with this same visitor. The node made by the
 * latest visit is kept for getNewNode.
 */
package net.lorrerel.JXDK.visitors;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.FileTimePolicy;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.connection.FileImportParam;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.ImportFileResponse;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.ImportPermission;
import net.lorrerel.JXDK.util.AttributeSupport;
import net.lorrerel.JXDK.util.CheckSumCalculator;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Visitor to import a local file in the data store.
 */
public class ImportVisitor extends CreateItemVisitor {

	private static final Logger LOG = Logger.getLogger(ImportVisitor.class.getName());

	/**
	 * Characters rejected in imported names: a fixed set of characters, then every control
	 * character from 0 to 31, which the static block appends.
	 */
	private static CharSequence INVALID_CHARS;

	static {
		StringBuilder invalid = new StringBuilder("/\\*<>|:?\"\uF8FF");
		for (char invalidChar = 0; invalidChar < ' '; invalidChar++) {
			invalid.append(invalidChar);
		}
		INVALID_CHARS = invalid.toString();
	}

	/**
	 * The given command is the bottom of the stack; getImportParam always reads the top, so nested
	 * visits push their own command above it.
	 */
	protected ImportVisitor(ResponseHandler handler, ImportCommand param) {
		super(handler);
		if (param == null) {
			throw new IllegalArgumentException("param == null");
		}
		paramStack = new Stack<>();
		paramStack.push(param);
	}

	/**
	 * Result of the latest visit; each visit resets it first, so a skipped or failed visit leaves
	 * null.
	 */
	private DbNode createdNode;
	private Stack<ImportCommand> paramStack;

	@Override
	protected void resetResults() {
		createdNode = null;
	}

	/**
	 * System objects and items that are not disk items are skipped and leave no result; any other
	 * asset folder is imported like a version-control folder.
	 */
	@Override
	public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException, OperationVetoException {
		resetResults();

		// Create new file or new directory (recursive or non-recursive)
		if (node.isSystemObject() || !node.isDiskItem()) {
			return;
		}

		visitVersionControlFolder(node);
	}

	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
		resetResults();
		createdNode = importFile(node);
	}

	private ImportCommand getImportParam() {
		return paramStack.peek();
	}

	/**
	 * Returns null when the last visit was skipped or threw.
	 */
	public DbNode getNewNode() {
		return createdNode;
	}

	private DbNode importFile(VersionControlFolderNode parent) throws CommandFailedException, OperationVetoException {
		ResponseHandler responseHandler = getResponseHandler();

		// Listeners get the command on top of the stack and return the one actually used; that
		// returned command is also the one passed to the failed and post events.
		ImportCommand param = NodeEventModel.getInstance().firePreImportEvent(parent, responseHandler, getImportParam());

		DbNode result;
		try {

			try {
				// Only checked when links are not followed; the veto is a
				// SingleOperationVetoException, so a recursive import skips just this entry.
				if (!param.getFollowSymLink() && param.getLocalFile().isSymLink()) {
					// sym link as toplevel item is ignored
					throw new SingleOperationVetoException();
				}

				parent.checkPermission(new ImportPermission());

				PlatformFile inputFile = param.getLocalFile();
				if (!inputFile.exists()) {
					throw new FileNotFoundException(inputFile.getAbsolutePath());
				}

				// The canonical path resolves links, so type checks and content use the real
				// target, while linkFile still supplies the default name.
				PlatformFile originalFile = PlatformManager.fileFromLocalPath(inputFile.getCanonicalPath());
				PlatformFile linkFile = inputFile; // local file without resolved canonical paths
				// Example: importing /home/u recursively into a folder whose local file is
				// /home/u/ws/proj fails, because the destination lies below the source; a
				// destination equal to the source is let through.
				if (originalFile.isDirectory()
						&& param.isRecursionEnabled()
						&& parent.getLocalFile().isBelowOrEqual(originalFile)
						&& !parent.getLocalFile().equals(originalFile)) {
					// recursive import of a parent directory:
					// the destination is below the import source
					throw CommandFailedException.format(JXDKLocalization.getInstance(),
							"net.lorrerel.JXDK.ExceptionMessage.RecursiveImport",
							new Object[]{});
				}
				// A file system root has no parent, and the mapped file below is built from that
				// parent.
				if (originalFile.getParent() == null) {
					throw CommandFailedException.format(JXDKLocalization.getInstance(),
							"net.lorrerel.JXDK.ExceptionMessage.RootImport",
							new Object[]{});
				}

				String filename;
				if (param.getName() == null) {
					filename = linkFile.getName();
				} else {
					filename = param.getName();
				}
				// The name may be changed to a valid one or the import vetoed by the user.
				filename = createValidFilename(parent, responseHandler, filename);
				// The mapped file sits beside the original under the checked name; it supplies the
				// node name and is the subject of progress events.
				PlatformFile mappedFile = PlatformManager.fileFromLocalPath(originalFile.getParent(), filename);

				if (originalFile.isDirectory()) {
					result = importDirectory(parent, originalFile, mappedFile, param);
				} else {
					result = importSingleFile(parent, originalFile, mappedFile, param, null, null,
							new SetFileMetaDataCommand(originalFile));

					// Check-out after import only happens for single files, not directories.
					if (param.isCheckOutEnabled()) {
						createCheckOutParam(param).executeCheckOut(responseHandler, result);
					}
				}
			} catch (IOException ex) {
				// Wrapping the I/O error lets the catch below fire the failed-import event.
				throw new CommandFailedException(ex);
			}


			// A node that comes back as deleted is reported as an aborted import.
			if (result instanceof DeletedFileNode || result instanceof DeletedFolderNode) {
				throw CommandFailedException.format(JXDKLocalization.getInstance(),
						"net.lorrerel.JXDK.visitors.ImportVisitor.internal_importFile.errorMessage.importAborted",
						new Object[]{});
			}
		} catch (CommandFailedException ex) {
			NodeEventModel.getInstance().fireFailedImportEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (OperationVetoException ex) {
			NodeEventModel.getInstance().fireFailedImportEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (RuntimeException ex) {
			NodeEventModel.getInstance().fireFailedImportEvent(parent, responseHandler, ex, param);
			throw ex;
		}

		NodeEventModel.getInstance().firePostImportEvent(parent, result, responseHandler, param);
		return result;
	}

	/**
	 * Copies the import comment and local-copy flag and uses the modification-time policy for the
	 * checked-out file.
	 */
	protected CheckOutCommand createCheckOutParam(ImportCommand importParam) {
		CheckOutCommand checkOutParam = CheckOutCommand.create();
		checkOutParam.setComment(importParam.getComment());
		checkOutParam.setFileTimePolicy(FileTimePolicy.MODIFICATION_TIME);
		checkOutParam.setGetLocalCopy(importParam.getCreateLocalCopy());
		return checkOutParam;
	}

	/**
	 * Example: "..." has no invalid character but ends with a dot; if the user answers yes,
	 * trimming the dots leaves an empty name, so it becomes "___", one underscore per character.
	 * Likewise " a:b. " trims to "a:b.", then becomes "a_b".
	 */
	private String createValidFilename(VersionControlFolderNode node, ResponseHandler responseHandler, String filename)
			throws OperationVetoException {
		// trim leading and trailing whitespace in file names
		filename = filename.trim();

		Character containedChar;

		if ((containedChar = StringUtilities.containsOneOfChar(filename, INVALID_CHARS)) != null ||
				filename.endsWith(".")) {
			String message;
			if (containedChar != null) {
				message = JXDKLocalization.getInstance().formatMessage(
						"net.lorrerel.JXDK.ErrorMessage.Import.InvalidFileName.InvalidChar",
						new Object[]{filename, containedChar});
			} else {
				message = JXDKLocalization.getInstance().formatMessage(
						"net.lorrerel.JXDK.ErrorMessage.Import.InvalidFileName.TrailingDot",
						new Object[]{filename});
			}

			// The default answer is yes; any answer other than yes vetoes just this item.
			if (responseHandler.fireYesNoUserEvent(node, message,
					"Import.InvalidFileName", true) != ResponseHandler.IDYES) {
				throw new SingleOperationVetoException();
			}

			filename = StringUtilities.replaceAll(filename, INVALID_CHARS, '_');
			// Length is taken before the dots are trimmed, so an all-dot name keeps its length as
			// underscores.
			int oldLength = filename.length();
			filename = StringUtilities.trimTailingChars(filename, ".");
			if (filename.length() == 0) {
				filename = StringUtilities.createString('_', oldLength);
			}
		}

		return filename;
	}

	/**
	 * Computes the checksum, asks the server to prepare the import, checks free space at the
	 * returned URL, uploads, runs the metadata command on the new node and may copy the source to
	 * the node's local file. compressed and uncompressedSize are null for plain files; the bundle
	 * path passes true and the unzipped size.
	 */
	private DbNode importSingleFile(VersionControlFolderNode parent, PlatformFile originalFile,
									PlatformFile mappedFile, ImportCommand param, Boolean compressed,
									Long uncompressedSize, Command<Void> setAdditionalMetaData)
			throws OperationVetoException, CommandFailedException {
		RequestFactory requests = getNodeAccessor().requests(parent);

		DbNode newNode;
		ResponseHandler responseHandler = getResponseHandler();
		responseHandler.fireOperationEvent(parent, "Import", 3, mappedFile, 0);
		try {
			responseHandler.fireOperationEvent(parent, "CalcCheckSum", true, mappedFile);

			int checkSum = CheckSumCalculator.getInstance().getCheckSum(responseHandler, originalFile);

			responseHandler.fireOperationEvent(parent, "CalcCheckSum", false, mappedFile);

			try {
				responseHandler.fireOperationEvent(parent, "PrepareImport", true, mappedFile);
				FileImportParam fileImportParam = requests.prepareImportFile().
						mappedFile(mappedFile).
						originalFile(originalFile).
						compressed(compressed).
						uncompressedSize(uncompressedSize).
						comment(param.getComment()).
						checkSum(checkSum).
						execute().param();

				// Free space is checked before the upload request is sent.
				FileTransferUtilities.checkServerFreeSpace(parent, originalFile, fileImportParam.url());
				responseHandler.fireOperationEvent(parent, "PrepareImport", false, mappedFile);

				responseHandler.fireOperationEvent(parent, "Import", true, mappedFile);
				ImportFileResponse response = requests.importFile().param(fileImportParam).execute();

				newNode = response.param().node();
				PlatformFile localFile = response.param().importFile();

				// Plain files get the source file's attributes here; bundles get bundle metadata.
				setAdditionalMetaData.execute(responseHandler, newNode);

				boolean getLocalCopy = param.getCreateLocalCopy();
				// The user is asked only when a local copy is wanted, the node's local file
				// already exists and is not the source itself; a no answer skips the copy.
				if (getLocalCopy &&
						localFile.exists() &&
						!localFile.getCanonicalPath().equals(originalFile.getPath())) {
					if (responseHandler.fireLocalizedYesNoUserEvent(parent, JXDKLocalization.getInstance(),
							"Import.LocalFileExists", null, true) == ResponseHandler.IDNO) {
						getLocalCopy = false;
					}
				}

				if (getLocalCopy) {
					copyLocalFile(parent, localFile, originalFile);
				}
			} catch (IOException e) {
				throw new CommandFailedException(e);
			} catch (ServerCommandFailedException e) {
				// For this server error code the failure is rethrown with the nodeExists message
				// naming the mapped file, keeping the server exception as its cause; any other
				// code is rethrown as is.
				if (e.getErrorCode() == -1986461598) {
					// the node already exists
					CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
							"net.lorrerel.JXDK.visitors.ImportVisitor.nodeExists",
							new Object[]{mappedFile.getName()});
					cfe.initCause(e);
					throw cfe;
				}
				throw e;
			}

			// Cached properties are flushed before listeners are told that the whole node changed.
			newNode.properties().flushAll();
			NodeEventModel.getInstance().fireNodeUpdatedEvent(newNode, NodeEvent.ALL_UPDATED);
			responseHandler.fireOperationEvent(parent, "Import", false, mappedFile);
		} finally {
			responseHandler.fireOperationEvent(parent, "Import", false, mappedFile);
		}

		return newNode;
	}

	/**
	 * A bundle is made when the command asks for one or the directory is a macOS bundle. With
	 * recursion, entries are listed first so the progress total is known: 4 entries give 5 steps,
	 * one more for the folder. Without recursion only the folder is created. Creation runs inside
	 * a transaction on the parent that is ended in the finally block.
	 */
	private DbNode importDirectory(VersionControlFolderNode parent, PlatformFile originalFile,
								   PlatformFile mappedFile, ImportCommand param)
			throws OperationVetoException, CommandFailedException {
		ResponseHandler responseHandler = getResponseHandler();
		List<PlatformFile> files = Collections.emptyList();
		boolean createArchive = param.isCreateBundle() || FileTransferUtilities.isMacOSXBundle(originalFile);

		if (param.isRecursionEnabled()) {
			files = FileTransferUtilities.listFiles(originalFile, createArchive);
			responseHandler.fireOperationEvent(parent, "Import", files.size() + 1);
		} else {
			responseHandler.fireOperationEvent(parent, "Import", true);
		}

		DbNode newFolder;

		// The transaction is ended even if the import throws, so it is never left open on
		// failure.
		parent.beginTransaction(responseHandler);
		try {

		if (param.isRecursionEnabled()) {
			if (createArchive) {
				newFolder = importDirectoryAsBundle(mappedFile, param, responseHandler, parent, files, originalFile);
			} else {
				newFolder = importDirectoryRecursive(mappedFile, param, responseHandler, parent, files);
			}
		} else {
			newFolder = getOrCreateFolder(mappedFile, param, responseHandler, parent);
		}

		} finally {
			parent.endTransaction(responseHandler);
		}

		responseHandler.fireOperationEvent(parent, "Import", false);
		return newFolder;
	}

	/**
	 * Fails if a node with the mapped name already exists. Otherwise zips the listed entries into
	 * a temporary archive, may unpack it into the local folder, and uploads the archive as one
	 * file; the temporary archive is deleted in the finally block whether or not the upload works.
	 */
	private DbNode importDirectoryAsBundle(PlatformFile mappedFile, ImportCommand param,
										   ResponseHandler responseHandler, VersionControlFolderNode parent, List<PlatformFile> files,
										   PlatformFile originalFile) throws CommandFailedException, OperationVetoException {
		try {
			DbNode node = (DbNode) JXDKUtilities.findNode(parent, mappedFile.getName());
			if (node != null) {
				CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
						"net.lorrerel.JXDK.visitors.ImportVisitor.importDirectoryAsBundle.nodeExists",
						node.getName());
				throw cfe;
			} else {
				PlatformFile tempArchive = PlatformManager.createTempFile(mappedFile.getName(), ".zip");
				try {
					parent.createLocalDir();
					PlatformFile localPath = PlatformManager.fileFromLocalPath(parent.getLocalFile(), mappedFile.getName());
					long uncompressedSize = FileTransferUtilities.createArchive(responseHandler, parent, tempArchive,
							files, originalFile);

					// Unpacking is skipped when the local path is the source itself, so the source
					// is not written over.
					if (param.getCreateLocalCopy() && !isEqualFile(localPath, originalFile)) {
						FileTransferUtilities.safeMkdirs(localPath);
						// The null response handler keeps the unpack from reporting progress to
						// the user.
						FileTransferUtilities.downloadAndUnpackArchive(parent, ResponseHandler.NULL_RESPONSE_HANDLER,
								tempArchive.toFile().toURI().toURL(), localPath, uncompressedSize);
						FileTransferUtilities.setReadOnly(parent, localPath, false);
					}

					responseHandler.fireOperationEvent(parent, "Import", true,
							mappedFile, 0);
					// The clone keeps the caller's command unchanged; the local copy is turned off
					// because the folder was already unpacked locally, and importSingleFile would
					// otherwise copy the archive itself there.
					ImportCommand fileParam = param.clone();
					fileParam.setName(mappedFile.getName());
					fileParam.setLocalFile(tempArchive);
					fileParam.setCreateLocalCopy(false);
					DbNode result = importSingleFile(parent, tempArchive, mappedFile, fileParam, true, uncompressedSize,
							FileTransferUtilities.setBundleMetaData(originalFile, files));

					responseHandler.fireOperationEvent(parent, "Import", false,
							mappedFile, 0);
					return result;
				} finally {
					tempArchive.deleteFile();
				}
			}
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
	}

	/**
	 * Each listed entry is imported by pushing a clone with no name, so the entry keeps its own
	 * name, and letting the new folder accept this visitor, which runs importFile with that clone
	 * on top. A SingleOperationVetoException skips only that entry; any other failure ends the
	 * whole import.
	 */
	private DbNode importDirectoryRecursive(PlatformFile mappedFile, ImportCommand param,
											ResponseHandler responseHandler, VersionControlFolderNode parent, List<PlatformFile> files)
			throws CommandFailedException, OperationVetoException {
		DbNode newFolder = getOrCreateFolder(mappedFile, param, responseHandler, parent);

		// import files recursive
		for (PlatformFile importFile : files) {
			try {
				ImportCommand fileParam = param.clone();
				fileParam.setName(null);
				fileParam.setLocalFile(importFile);
				paramStack.push(fileParam);
				newFolder.accept(this);
				paramStack.pop();
			} catch (SingleOperationVetoException ex) {
				// allow to cancel import of a file in a recursive import
			}
		}
		return newFolder;
	}

	/**
	 * When creation fails with the error code that getOrCreateFolder treats as an existing node,
	 * an existing folder that is not a bundle is reused and logged; a bundle or missing node fails
	 * with bundleExists.
	 */
	private DbNode getOrCreateFolder(PlatformFile mappedFile, ImportCommand param, ResponseHandler responseHandler, VersionControlFolderNode parent) throws CommandFailedException, OperationVetoException {
		DbNode newFolder;
		try {
			CreateFolderCommand createFolderParam = CreateFolderCommand.create(mappedFile.getName());
			createFolderParam.setComment(param.getComment());
			createFolderParam.setCreateLocalCopy(param.getCreateLocalCopy());

			newFolder = createFolderParam.executeCreateFolder(responseHandler, parent);
		} catch (ServerCommandFailedException e) {
			if (e.getErrorCode() != -1986461598) {
				throw e;
			} else {
				// handle NODE_EXISTS error in the returned exception
				newFolder = (DbNode) JXDKUtilities.findNode(parent, mappedFile.getName());
				boolean isBundle = "bundle".equals(MimeTypeAttribute.getInstance().get(newFolder));
				if (newFolder != null && !isBundle) {
					LOG.log(Level.INFO, "The folder '" + newFolder + "' was not created, because it already exists.");
				} else {
					CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
							"net.lorrerel.JXDK.visitors.ImportVisitor.importDirectory.bundleExists",
							mappedFile.getName());
					cfe.initCause(e);
					throw cfe;
				}
			}
		}
		return newFolder;
	}

	/**
	 * Turns an I/O failure into a localized CommandFailedException that keeps the cause.
	 */
	private void deleteFile(PlatformFile file) throws CommandFailedException {
		try {
			file.deleteFile();
		} catch (IOException ex) {
			CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
					"net.lorrerel.JXDK.ExceptionMessage.DeleteFailed",
					new Object[]{file, ex});
			cfe.initCause(ex);

			throw cfe;
		}
	}

	/**
	 * Compares canonical paths, so a link and its target count as the same file.
	 */
	private boolean isEqualFile(PlatformFile file1, PlatformFile file2) throws IOException {
		PlatformFile canonicalFile1 = PlatformManager.fileFromLocalPath(file1.getCanonicalPath());
		PlatformFile canonicalFile2 = PlatformManager.fileFromLocalPath(file2.getCanonicalPath());

		return canonicalFile1.equals(canonicalFile2);
	}

	/**
	 * Replaces any existing local file with a copy of the source, creating the parent folder first
	 * and telling listeners the parent's local content changed. The copy is skipped when both are
	 * the same file, but the read-only flag is still set where the platform supports it.
	 */
	private void copyLocalFile(VersionControlFolderNode parent, PlatformFile localFile, PlatformFile originalFile)
			throws CommandFailedException {
		try {
			if (!isEqualFile(localFile, originalFile)) {
				if (localFile.exists()) {
					deleteFile(localFile);
				}

				PlatformFile parentFile = localFile.getParentPlatformFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
					NodeEventModel.getInstance().fireNodeUpdatedEvent(parent, NodeEvent.LOCAL_CONTENT_UPDATED);
				}

				originalFile.copyFile(localFile);
			}
		} catch (IOException ex) {
			CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
					"net.lorrerel.JXDK.ExceptionMessage.CopyFailed",
					new Object[]{originalFile, localFile, ex});
			cfe.initCause(ex);

			throw cfe;
		}

		if (PlatformManager.supportsReadOnlyFiles()) {
			try {
				localFile.setReadOnly(true);
			} catch (IOException ex) {
				CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
						"net.lorrerel.JXDK.ExceptionMessage.SetReadOnlyFailed",
						new Object[]{localFile, ex});
				cfe.initCause(ex);

				throw cfe;
			}
		}

	}

	/**
	 * Stores the source file's attributes on the node that importSingleFile gets back from the
	 * server.
	 */
	private static class SetFileMetaDataCommand extends AbstractVisitorCommand<Void> {

		private final PlatformFile originalFile;

		public SetFileMetaDataCommand(PlatformFile originalFile) {
			this.originalFile = originalFile;
		}

		@Override
		public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
			AttributeSupport support = new AttributeSupport(node);
			support.storeFileAttributes(getHandler(), originalFile);
		}
	}
}
