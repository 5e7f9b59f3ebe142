// Stand-in for MRJ Adapter's net.roydesign.ui.FolderDialog (the native folder chooser), as a plain AWT file dialog.
package net.roydesign.ui;

import java.awt.FileDialog;
import java.awt.Frame;

public class FolderDialog extends FileDialog {

	public FolderDialog(Frame parent) {
		super(parent, "", LOAD);
	}
}
