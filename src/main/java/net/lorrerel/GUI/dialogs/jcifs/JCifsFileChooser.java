/*
 * Extends JFileChooser to browse SMB shares through JCifsFileSystemView and JCifsFileView. While
 * showDialog runs, it listens to JCifsFile's SMBOPERATION events and switches its dialog between a
 * wait cursor and the default cursor. When the dialog closes, it stops listening and cancels the
 * operation contexts of JCifsFile roots, so further SMB calls made through them return nothing.
 */
package net.lorrerel.GUI.dialogs.jcifs;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.util.SwingTask;

/**
 * JCifsFileChooser is an extended JFileChooser with basic functionalities to
 * navigate in a
 * remote SMB file system using the JCIFS library.
 * 
 */
public class JCifsFileChooser extends JFileChooser implements PropertyChangeListener {

	private static final long serialVersionUID = 1;

	/**
	 * Set in createDialog and cleared after showDialog returns; cursor changes are dropped while
	 * it is null.
	 */
	private JDialog instance = null;

	public JCifsFileChooser() {
		this(new JCifsFileSystemView());
	}

	public JCifsFileChooser(final JCifsFileSystemView fileSystemView) {
		super(fileSystemView);
		super.setFileView(new JCifsFileView());
		//Can't select multiple file now
		setMultiSelectionEnabled(false);
		//Hide hidden files
		setFileHidingEnabled(true);

	}

	@Override
	public int showDialog(final Component parent, final String approveButtonText)
			throws HeadlessException {
		// Listening is limited to the time the dialog is open.
		JCifsFile.addWeakPropertyChangeListener(this);
		final int ret = super.showDialog(parent, approveButtonText);
		JCifsFile.removeWeakPropertyChangeListener(this);
		instance = null;
		final File[] roots = getFileSystemView().getRoots();
		// Cancelling each root's context also stops every file listed beneath it, since children
		// share that context.
		for(int i = 0; i < roots.length; i++) {
			if(roots[i] instanceof JCifsFile) {
				((JCifsFile)roots[i]).getOperationContext().isCancelled = true;
			}
		}
		return ret;
	}

	@Override
	protected JDialog createDialog(final Component parent) throws HeadlessException {
		instance = super.createDialog(parent);
		// Gives the password dialog the chooser's dialog to use as its owner.
		JCifsPasswordDialog.setOwnerHint(instance);
		return instance;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// A reference comparison is enough because JCifsFile always fires with this same constant.
		if(evt.getPropertyName() != JCifsFile.SMBOPERATION) {
			//Only SMBOPERATION property changes are handled
		} else {
			final Cursor cursor =
				Cursor.getPredefinedCursor(((Boolean)evt.getNewValue()).booleanValue()
					? Cursor.WAIT_CURSOR
					: Cursor.DEFAULT_CURSOR);
			setFileChooserCursor(cursor);
		}
	}

	private void setFileChooserCursor(final Cursor cursor) {
		// Events may arrive from any thread, so the call reposts itself to the Swing thread before
		// touching the dialog.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingTask.invokeLater(new Runnable() {

				@Override
				public void run() {
					setFileChooserCursor(cursor);
				}
			});
			return;
		}
		if(instance != null) {
			instance.setCursor(cursor);
		}
	}
}
