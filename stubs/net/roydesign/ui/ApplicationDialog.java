// Stand-in for MRJ Adapter's net.roydesign.ui.ApplicationDialog (the native application chooser), as a plain AWT file dialog.
package net.roydesign.ui;

import java.awt.FileDialog;
import java.awt.Frame;

public class ApplicationDialog extends FileDialog {

	public ApplicationDialog(Frame parent, String title) {
		super(parent, title, LOAD);
	}
}
