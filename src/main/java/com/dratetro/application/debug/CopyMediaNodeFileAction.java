/*
 * Debug action that copies the file behind a selected MediaNode to a local folder. The dialog
 * phase proposes a target named after the last backslash-separated part of the clip's path and
 * stores the chosen folder in localDir. performAction then copies the source under that same name
 * into localDir, reporting progress per 1,000,000-byte chunk. A veto during the copy deletes the
 * partly written target, while I/O errors are shown in a message dialog.
 */
package com.dratetro.application.debug;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.JFileChooser;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

class CopyMediaNodeFileAction extends AbstractNodeAction {
	private static final long serialVersionUID = 5537360619908437314L;
	CopyMediaNodeFileAction() {
		super(false);
		setName("Copy Clip File");
		// Evaluated only when assertions are enabled; otherwise the action is created whatever the
		// flag says.
		assert EditorDebugUtils.showAdvancedDevTools();
	}
	
	@Override
	protected ActionEnableChecker createEnableChecker() {
		// Enables the action only for MediaNode selections.
		return new NodeFilterEnableChecker(new ClassNodeFilter(MediaNode.class) , true);
	}
	
	/**
	 * Shared by the dialog and the copy, and kept between runs so the chooser reopens in the last
	 * used folder.
	 */
	private File localDir = new File(System.getProperty("user.home"));
	
	@Override
	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
		return new AsynchronousExecutor(event) {
			@Override
			protected Object prepareDialog(List workingNodes) throws CommandFailedException {
				MediaNode mediaNode = (MediaNode) workingNodes.get(0);
				return new File(localDir + "\\" + getFileName(mediaNode));
			}
			
			@Override
			protected boolean showDialog(Component component, Object preparedValue) throws Exception {
				JFileChooser chooser = new JFileChooser(localDir);
				chooser.setSelectedFile((File) preparedValue);
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				if ( chooser.showDialog(component, "Save") == JFileChooser.APPROVE_OPTION ) {
					// Only the parent folder of the choice is kept; a file name typed by the user
					// is not used, since performAction rebuilds the name from the clip path.
					localDir = chooser.getSelectedFile().getParentFile();
					return true;
				} else return false;
			}

			private String getFileName(MediaNode node) {
				// Splits on a single backslash (the regex needs four in source), e.g.
				// C:\media\clip.mov gives clip.mov; a path with no backslash is returned whole.
				String[] parts = node.getFilePath().split("\\\\");
				return parts[parts.length - 1];
			}
			
			@Override
			protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
			  OperationVetoException {
				File source = null;
				File target = null;
				InputStream fis = null;
				OutputStream fos = null;
				boolean canceled = false;
				MediaNode mediaNode = (MediaNode) node;
				try {
					source = new File(mediaNode.getFilePath());
					target = new File(localDir + "\\" + getFileName(mediaNode));
					// Checked first so an unreadable source gives a clear message instead of a
					// stream error.
					if ( !source.canRead() ) throw new IOException("Could not read source file, make sure you have access to \"" + source + "\"");
					
					// The length drives the number of progress steps announced in transfer.
					long fileSize = PlatformManager.fileFromLocalPath(source).getMetaData(PlatformFile.MetaDataKey.LENGTH);

					fis = new FileInputStream(source);
					fos = new FileOutputStream(target);
					transfer(node, fis, fos, 1000000, fileSize, responseHandler);
				} catch (IOException e) {
					ShowMessageDialogInvoker.handleException(e);
				} catch (OperationVetoException e) {
					canceled = true;
				} finally {
					try {
						if ( fis != null ) fis.close();
						if ( fos != null ) fos.close();
					} catch (IOException e) {
						//ignore
					}
					// Only a vetoed copy removes the target; after an I/O error the partial file
					// is left in place.
					if ( canceled && target.exists() ) {
						target.delete();
					}
				}
			}
			
			private long transfer(Node node, InputStream in, OutputStream out, int bufferSize, long fileSize,ResponseHandler responseHandler) throws IOException, OperationVetoException {
				String id = "CopyMediaNodeFileAction.transfer";
				// Announces the step count as whole chunks plus one, e.g. 2,500,000 bytes with
				// 1,000,000-byte chunks gives 3.
				responseHandler.fireOperationEvent(node, id, (int) (fileSize / bufferSize + 1));

				byte[] buffer = new byte[bufferSize];

				long bytesTransferred = 0;

				int bytesRead;
				while ((bytesRead = in.read(buffer)) != -1) {
					// Each chunk is bracketed by a true event before the write and a false event
					// after it; a veto from the handler ends the loop and reaches performAction.
					responseHandler.fireOperationEvent(node, id, true, null);

					out.write(buffer, 0, bytesRead);
					bytesTransferred += bytesRead;

					responseHandler.fireOperationEvent(node, id, false, null);
				}
				
				return bytesTransferred;
			}
			
		};
	}
}
