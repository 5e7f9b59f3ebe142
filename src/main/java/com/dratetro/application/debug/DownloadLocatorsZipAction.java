/*
 * Saves a node's streamed KEY property, which holds locator images as a zip, either as one zip
 * file or unpacked into a folder. The dialog asks which form is wanted, lets the user pick a
 * matching file or folder, and leaves the choice in the file field. performAction and
 * performPostAction then read that field. After the copy, the containing folder is handed to
 * PlatformManager to open.
 */
package com.dratetro.application.debug;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformManager;

/**
 * Downloads locator images as a zip file and optionally extracts them into a local directory
 *
 */
final class DownloadLocatorsZipAction extends AbstractNodeAction {
	private static final long serialVersionUID = 5537360619908437314L;
	DownloadLocatorsZipAction() {
		super(false);
		setName("Download Locator Images (IPIX Only)");
		assert EditorDebugUtils.showAdvancedDevTools();
	}

	@Override
	protected ActionEnableChecker createEnableChecker() {
		// Uses the default listener, so the action is offered only for LinkNode selections while
		// advanced tools are on.
		return new DebugEnableListener();
	}
	
	static final PropertyKey KEY = PropertyKey.get("StreamedProperty_AnnotationThumbnails",0x10);
	/**
	 * Volatile because it is set in the dialog and read later by the action steps, which may run
	 * on another thread.
	 */
	private volatile File file;
	
	@Override
	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
		return new MyAsynchronousExecutor(event);
	}
	
	private class MyAsynchronousExecutor extends AsynchronousExecutor {
		public MyAsynchronousExecutor(ActionEvent event) {
			super(event);
		}

		@Override
		protected boolean showDialog(Component component, Object preparedValue) throws Exception {
			int result = JOptionPane.showConfirmDialog(component, "Press 'yes' to extract files into a folder. Click 'no' to just download the zip file", "Extract Zip? ",JOptionPane.YES_NO_CANCEL_OPTION);
			final JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            // Yes picks a folder to extract into, No picks a zip file name, and Cancel or closing
            // the dialog aborts.
            if ( result == JOptionPane.YES_OPTION ) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            else if ( result == JOptionPane.NO_OPTION ) chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            else return false;
            
            if ( chooser.showDialog(component, "Save") == JFileChooser.APPROVE_OPTION ) {
            	file = chooser.getSelectedFile();
            	// Confirmation is asked only for an existing regular file; an existing folder is
            	// accepted without asking.
            	if ( file.isFile() && file.exists() ) {
            		result = JOptionPane.showConfirmDialog(component, "Do want to override?", "Warning", JOptionPane.OK_CANCEL_OPTION);
    				return result == JOptionPane.OK_OPTION;
            	}
            	
            	return true;
            } else return false;
		}

		@Override
		protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
				OperationVetoException {
			InputStream in = node.properties().getInputStream(KEY);
			try {
				// The branch follows what the path is on disk at this point: an existing folder is
				// extracted into, and any other path receives the raw zip.
				if ( !file.isDirectory() ) {
					if ( file.exists() ) file.delete();
					
					FileOutputStream outputStream = new FileOutputStream(file);
					try {
						StreamUtilities.transfer(in, outputStream);
					} finally {
						outputStream.close();
					}
				} else if ( file.isDirectory() ) {
					ZipInputStream zipIn = new ZipInputStream(in);
					try {
						ZipEntry entry;
						while ( (entry = zipIn.getNextEntry()) != null ) {
							// Each entry becomes a .jpg named after the entry, e.g. entry 12
							// becomes 12.jpg.
							String name = entry.getName() + ".jpg";
							// Appending the separator in the check below keeps a sibling such as
							// images2 from passing as inside images.
							File thumb = new File(file, name);
							//skip entries that would end up outside the chosen folder
							if ( !thumb.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator) ) continue;
							FileOutputStream thumbOut = new FileOutputStream(thumb);
							try {
								// Reading from ZipInputStream stops at the end of the current
								// entry, so each file gets only its own entry's bytes.
								StreamUtilities.transfer(zipIn, thumbOut);
							} finally {
								thumbOut.close();
							}
						}
					} finally {
						zipIn.close();
					}
				} else {
					throw new CommandFailedException("Invalid file: " + file);
				}
			} catch (IOException e) {
				// I/O failures are shown to the user instead of failing the command.
				ShowMessageDialogInvoker.handleException(e);
			}
			
		}
		
		@Override
		protected void performPostAction(List list, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
			try {
				if ( !file.isDirectory() ) {
					// For a saved zip its parent folder is opened instead, and this replaces the
					// field's value.
					file = file.getParentFile();
				}
				
				PlatformManager.fileFromLocalPath(file).edit();
			} catch (IOException e) {
				throw new CommandFailedException(e);
			}
		}
	}
}
