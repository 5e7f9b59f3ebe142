/*
 * Asks the user where to save something and under what name. requestNameAndLocation first picks a
 * starting folder, which is the one remembered for the project or else the given default. It then
 * shows a folder tree dialog on the Swing thread and remembers the chosen folder. Finally it shows
 * a name dialog and returns the name paired with the folder. The remembered folder is kept in
 * Configuration under the project GUID plus "_selection", as the node's database path. It returns
 * null when no folder is chosen or the name dialog is cancelled.
 */
package com.dratetro.application;

import com.dratetro.workgroup.gui.dialog.AvSelectTreeItemDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.commands.AbstractCommandDialog;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.attributes.DbPathAttribute;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;

public class SaveController {
	private static Logger LOG = Logger.getLogger(SaveController.class
			.getName());
	private final String title;

	public SaveController(String title) {
		this.title = title;
	}

	public Pair<String, FolderNode> requestNameAndLocation(ProjectNode project, 
			Component parentComponent, Node defaultParent) throws CommandFailedException {
		if (project == null) {
			throw new NullPointerException("project");
		}
		FolderNode parent = selectParent(project, getStoredSelection(project, defaultParent), parentComponent);
		// When no folder was chosen, setStoredSelection returns early, so the earlier remembered
		// folder stays in place.
		setStoredSelection(project, parent);
		if (parent != null) {
			NameDialog dialog = new NameDialog();
			dialog.setTitle(title);
			int result = dialog.showDialog(EditorApplication.getEditorFrame());
			// Any result other than CANCEL_OPTION counts as accepting the name.
			if (result != JOptionPane.CANCEL_OPTION) {
				return Pair.valueOf(dialog.getNewName(), parent);
			}
		}
		return null;
	}

	private static void setStoredSelection(ProjectNode project, Node def)
			throws CommandFailedException {
		if (def == null) {
			return;
		}
		ProjectGUID guid = project.getGUID();
		// A project without a GUID neither stores nor reads a remembered folder.
		if (guid != null) {
			String path = DbPathAttribute.getInstance().get(def);
			Configuration.getInstance().put(guid.toString() + "_selection",
					path);
		}
	}

	private static Node getStoredSelection(ProjectNode project, Node def)
			throws CommandFailedException {
		ProjectGUID guid = project.getGUID();
		if (guid != null) {
			String path = Configuration.getInstance().getString(
					guid.toString() + "_selection", null);
			if (path != null) {
				// A stored path that no longer resolves to a node falls back to the default passed
				// in.
				Node node = JXDKUtilities.findNode(project, path);
				if (node != null) {
					return node;
				}
			}
		}
		return def;
	}

	private static NodeFilter createTreeFilter() {
		ClassNodeFilter filter = new ClassNodeFilter() {
			@Override
			public boolean accept(Node node) throws CommandFailedException {
				// A node is shown only if it passes the class rules below and is a DbNode that is
				// not hidden. Any other node type is left out.
				if (super.accept(node) && node instanceof DbNode) {
					return !((DbNode) node).isHidden();
				}
				return false;
			}
		};
		// Folders are shown, while plain files, system files and folders, and deleted items are
		// excluded from the tree.
		filter.reject(FileNode.class);
		filter.accept(FolderNode.class);
		filter.reject(SystemFileNode.class);
		filter.reject(SystemFolderNode.class);
		filter.reject(DeletedItemsFolderBaseNode.class);
		filter.reject(DeletedFileNode.class);
		return filter;
	}

	private static NodeFilter createTreeSelectionFilter(final Node parent) {
		// select folder as file destination
		ClassNodeFilter filter = new ClassNodeFilter() {
			@Override
			public boolean accept(Node node) throws CommandFailedException {
				// It is called with the project node, so the project root itself cannot be picked
				// as the destination.
				return node != parent && super.accept(node);
			}
		};
		filter.accept(FolderNode.class);
		filter.reject(SystemFileNode.class);
		filter.reject(SystemFolderNode.class);
		filter.reject(DeletedItemsFolderBaseNode.class);
		filter.reject(DeletedFileNode.class);
		return filter;
	}

	

	private static FolderNode selectParent(final ProjectNode project, 
			final Node selectedParent, final Component parent) {
		try {
			// invokeAndWait runs the dialog on the Swing thread and blocks the caller until it
			// returns the chosen folder or null.
			return SwingTask.invokeAndWait(new Callable<FolderNode>() {
				@Override
				public FolderNode call() throws Exception {
					String title = GuiLocalization.getInstance().getString(
							"com.dratetro.application.SaveShotlistDialog.SelectLocation");
					NodeFilter filter = createTreeFilter();
					NodeFilter selectionfilter = createTreeSelectionFilter(project);
					Window w = VCFUtilities.getWindowAncestor(parent);
					// When the component sits inside a dialog, the dialog's owner is used. The
					// tree dialog opens only for a Frame owner; otherwise null is returned and
					// nothing is shown.
					if (w instanceof Dialog) {
						w = (Window) ((Dialog) w).getParent();
					}

					FolderNode parentNode = null;
					if (w instanceof Frame) {
						AvSelectTreeItemDialog dialog = 
								new AvSelectTreeItemDialog((Frame) w,
								title, project, filter, null, selectionfilter,
								false);
						if (selectedParent != null) {
							dialog.setSelectedNodes(Collections
									.singletonList(selectedParent));
						}
						dialog.setVisible(true);
						// Only option 1 takes the first selected node, which is cast to
						// FolderNode.
						if (dialog.getSelectedOption() == 1) {
							parentNode = (FolderNode) dialog.getSelectedNodes()
									.get(0);
						}
					}
					return parentNode;
				}
			});
		} catch (InvocationTargetException e) {
			// The failure is logged and shown to the user. Both this path and an interrupt end in
			// the null return below.
			LOG.log(Level.SEVERE, "", e);
			ShowMessageDialogInvoker.handleException(e);
		} catch (InterruptedException ex) {
		}// ignore
		return null;
	}

	private static class NameDialog extends AbstractCommandDialog {
		static final String NAME_FIELD = "new.folder.name.field";

		public NameDialog() {
			this.nameField = new JTextField(20);
			String nameLabelText = GuiLocalization.getInstance().getString(
					"net.lorrerel.GUI.NewFolderDialog.NameLabel.Text");
			JLabel nameLabel = new JLabel(nameLabelText);
			nameField.setName(NAME_FIELD);
			// The filename document limits which characters can be typed into the name.
			nameField.setDocument(CharacterFilterDocument
					.getFilenameDocument());
			nameField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					updateOkButton();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateOkButton();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					updateOkButton();
				}
			});
			nameField.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					// OK is disabled each time the field is shown, until a non-empty name is
					// typed.
					NameDialog.this.setOkButtonEnabled(false);
				}
			});
			addBasicOption(nameLabel);
			addBasicOption(nameField);
			setOkButtonEnabled(false);
			setHideDialogVisible(false);
		}

		private void updateOkButton() {
			// An empty name keeps OK disabled, so a confirmed dialog always carries at least one
			// character.
			setOkButtonEnabled(nameField.getText().length() > 0);
		}

		private final JTextField nameField;

		public String getNewName() {
			return nameField.getText();
		}

		public void setNewName(String name) {
			nameField.setText(name);
			updateOkButton();
		}

		@Override
		public void updateUI() {
			super.updateUI();
			// The guard skips any call made before the constructor assigns nameField.
			if (nameField != null) {
				updateOkButton();
				nameField.selectAll();
			}
		}
	}
}
