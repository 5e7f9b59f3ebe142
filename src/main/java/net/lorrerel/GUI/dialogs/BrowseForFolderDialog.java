package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFile;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileSystemView;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileView;
import net.lorrerel.GUI.dialogs.jcifs.JCifsPasswordDialog;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.model.comparators.FileComparator;
import net.lorrerel.GUI.tree.FocusAwareTreeCellRenderer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.FileViewUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.icons.SpaceIcon;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.platform.PlatformManager;
import net.roydesign.ui.FolderDialog;

/**
 * Browse for folder dialog. A folder is selected from a <code>JTree</code>.
 * It is recommended to use the convinience method <code>showDialog</code> with a parent component insted of creating a new instance of
 * the object with one of the public contructors.
 * On Mac OS X the native dialog can be used by setting the parameter <code>useNativeIfAvailable</code>.
 */
public class BrowseForFolderDialog extends JDialog {
	
	private static final ExecutorService QID = Dispatchers.createQueue();
	
	/**
	 * A placeholder of the usual small icon size that is shown while the real system icon is being
	 * loaded.
	 */
	private static final Icon emptyIcon = new Icon() {
		public int getIconHeight() {
			return 16;
		}
		public int getIconWidth() {
			return 16;
		}
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// draw nothing
		}
	};
	
	private static final long serialVersionUID = 1L;
	
	/** The option that was chosen was the approve (Ok) option */
	public static final int APPROVE_OPTION = 1;
	
	/** The option that was chosen was the cancel option */
	public static final int CANCEL_OPTION = 0;
	
	private static final boolean isMacOS = PlatformManager.isMacOS();
	
	private int selectedOption = CANCEL_OPTION;
	private File selectedFile = null;
	private FileSystemView fileSystemView = null;
	private FileView fileView = null;
	
	private String newFolderErrorText = UIManager.getString("FileChooser.newFolderErrorText");
	private String newFolderErrorSeparator = UIManager.getString("FileChooser.newFolderErrorSeparator");
	private String renameFolderErrorText = UIManager.getString("BrowseForFolderDialog.renameFolderErrorText");
	private File dirSelection = null;
	
	private JComboBox rootsComboBox;
	private RootsComboBoxModel rootsComboBoxModel;
	private RootsComboBoxEditor rootsComboBoxEditor;
	private JTree directoryTree;
	private JScrollPane directoryTreeScrollPane;
	private JPanel bottomPanel;
	private JButton newFolderButton;
	private OkCancelPanel okCancelPanel;
	private AvidSwingWorker checkPermissionsJob;
	private final Map iconCache = new HashMap();
	
	/**
	 * Creates a new dialog.
	 * @param parent the parent
	 * @param modal if the dialog should be modal
	 */
	public BrowseForFolderDialog(Frame parent, boolean modal) {
		this(parent, modal, FileViewUtilities.getFileSystemView(),
			FileViewUtilities.getFileView());
	}
	
	/**
	 * Creates a new dialog.
	 * @param parent the parent
	 * @param modal if the dialog should be modal
	 */
	public BrowseForFolderDialog(Dialog parent, boolean modal) {
		this(parent, modal, FileViewUtilities.getFileSystemView(),
			FileViewUtilities.getFileView());
	}
	
	/**
	 * Creates a new dialog.
	 * @param parent the parent
	 * @param modal if the dialog should be modal
	 * @param fileSystemView the file system view
	 * @param fileView the file view
	 */
	public BrowseForFolderDialog(Frame parent, boolean modal, FileSystemView fileSystemView,
		FileView fileView) {
		
		super(parent, modal);
		initComponents();
		initDialog(fileSystemView, fileView, parent);
	}
	
	/**
	 * Creates a new dialog.
	 * @param parent the parent
	 * @param modal if the dialog should be modal
	 * @param fileSystemView the file system view
	 * @param fileView the file view
	 */
	public BrowseForFolderDialog(Dialog parent, boolean modal, FileSystemView fileSystemView,
		FileView fileView) {
		
		super(parent, modal);
		initComponents();
		initDialog(fileSystemView, fileView, parent);
	}
	
	private void initDialog(FileSystemView theFileSystemView, FileView theFileView, Window parent) {
		
		this.fileSystemView = theFileSystemView;
		this.fileView = theFileView;
		
		File[] roots = getFileSystemView().getRoots();
		rootsComboBoxModel = new RootsComboBoxModel(roots);
		rootsComboBox.setModel(rootsComboBoxModel);
		rootsComboBox.setEditable(true);
		rootsComboBox.setRenderer(new RootsComboBoxCellRenderer());
		
		rootsComboBoxEditor = new RootsComboBoxEditor();
		rootsComboBox.setEditor(rootsComboBoxEditor);
		rootsComboBox.addItemListener(new RootsComboBoxItemListener());
		
		// The tree starts at the first root; the combo box later switches the root when
		// showDialog() selects the initial directory.
		DirectoryTreeNode root = new DirectoryTreeNode(roots[0]);
		root.explore();
		directoryTree.setModel(new DefaultTreeModel(root));
		directoryTree.setCellRenderer(new DirectoryTreeCellRenderer());
		directoryTree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		directoryTree.getCellEditor().addCellEditorListener(
			new CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {}
			public void editingStopped(ChangeEvent e) {
				directoryEditingStopped(e);
			}
		});
		
		// A button with no text is only its icon, so the margin is taken away to keep it small.
		if (newFolderButton.getText() == null) {
			newFolderButton.setMargin(new Insets(0, 0, 0, 0));
		}
		
		pack();
		
		DialogUtilities.setLocationRelativeTo(this, parent);
	}
	
	/**
	 * Constructs the components, sets up listeners, and adds them to the dialog.
	 */
	private void initComponents() {
		rootsComboBox = new JComboBox();
		bottomPanel = new JPanel();
		newFolderButton = new JButton();
		okCancelPanel = new OkCancelPanel();
		directoryTreeScrollPane = new JScrollPane();
		directoryTree = new DirectoryTree();

		getContentPane().setLayout(new BorderLayout());

		JPanel boxContainer = new JPanel(new BorderLayout());
		boxContainer.add(rootsComboBox);
		boxContainer.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		getContentPane().add(boxContainer, BorderLayout.NORTH);

		setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.BrowseForFolderDialog.Title"));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent evt) {
				frameWindowOpened();
			}
			@Override
			public void windowClosing(WindowEvent evt) {
				closeDialog();
			}
		});

		bottomPanel.setLayout(new GridBagLayout());

		newFolderButton.setIcon(UIManager.getIcon("FileChooser.newFolderIcon"));
		newFolderButton.setText(UIManager.getString(("BrowseForFolderDialog.newFolderLabel")));
		newFolderButton.setToolTipText(UIManager.getString("FileChooser.newFolderToolTipText"));
		newFolderButton.setText(UIManager.getString(("BrowseForFolderDialog.newFolderLabel")));
		newFolderButton.setEnabled(false);
		newFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newFolderButtonActionPerformed();
			}
		});

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		bottomPanel.add(newFolderButton, gridBagConstraints);

		okCancelPanel.addOkCancelPanelListener(new OkCancelPanelListener() {
			public void okButtonPressed(OkCancelPanelEvent evt) {
				okCancelPanelOkButtonPressed();
			}
			public void cancelButtonPressed(OkCancelPanelEvent evt) {
				okCancelPanelCancelButtonPressed();
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		bottomPanel.add(okCancelPanel, gridBagConstraints);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		directoryTreeScrollPane.setPreferredSize(new Dimension(400, 330));
		directoryTree.setEditable(true);
		directoryTree.setInvokesStopCellEditing(true);
		directoryTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				directoryTreeKeyPressed(evt);
			}
		});
		directoryTree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent evt) {
				directoryTreeTreeExpanded(evt);
			}
			public void treeCollapsed(TreeExpansionEvent evt) {
			}
		});
		directoryTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				directoryTreeValueChanged(evt);
			}
		});

		directoryTreeScrollPane.setViewportView(directoryTree);

		JPanel directoryTreeInsetPanel = new JPanel(new BorderLayout());
		directoryTreeInsetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		directoryTreeInsetPanel.add(directoryTreeScrollPane, BorderLayout.CENTER);

		getContentPane().add(directoryTreeInsetPanel, BorderLayout.CENTER);
	}
	
	private void okCancelPanelCancelButtonPressed() {
		selectedOption = CANCEL_OPTION;
		// Cancel clears the selected file, so getSelectedFile() returns null after a cancel.
		selectedFile = null;
		closeDialog();
	}

	private void okCancelPanelOkButtonPressed() {
		selectedOption = APPROVE_OPTION;
		closeDialog();
	}
	
	/**
	 * Selecting the file is put off until the window opens, because doing it earlier can leave the
	 * dialog looking wrong.
	 */
	private void frameWindowOpened() {
		if (dirSelection != null) {
			ensureFileIsVisible(dirSelection);
		}
	}

	private void newFolderButtonActionPerformed() {
		File currentDirectory = getCurrentDirectory();
		
		File newFolder = null;
		try {
			newFolder = getFileSystemView().createNewFolder(currentDirectory);
		} catch (IOException exc) {
			JOptionPane.showMessageDialog(this, newFolderErrorText
				+ newFolderErrorSeparator + exc, newFolderErrorText,
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		rescanCurrentDirectory();
		ensureFileIsVisible(newFolder);
	}
	
	private void directoryTreeKeyPressed(KeyEvent evt) {
		// Enter in the tree acts like the OK button, including the OK button's enabled state.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			okCancelPanel.fireOkButtonPressed();
		}
	}

	private void directoryTreeTreeExpanded(TreeExpansionEvent evt) {
		TreeNode node = (TreeNode) evt.getPath().getLastPathComponent();
		if (node instanceof DirectoryTreeNode) {
			DirectoryTreeNode dirNode = (DirectoryTreeNode) node;
			exploreNode(dirNode);
		}
	}

	private void directoryTreeValueChanged(TreeSelectionEvent evt) {
		TreePath selectedPath = directoryTree.getSelectionPath();
		if (selectedPath != null) {
			TreeNode node = (TreeNode)selectedPath.getLastPathComponent();
			if (node instanceof DirectoryTreeNode) {
				File currentFile = ((DirectoryTreeNode)node).getFile();
				
				// Reference comparison: choosing the same File object again does not start another
				// permission check, but an equal File that is a different object does.
				if (currentFile == selectedFile) {
					return;
				}
				
				selectedFile = currentFile;
				
				// Only one permission check is meant to run at a time; the previous one is
				// interrupted so that its result for an older selection is less likely to
				// overwrite the buttons.
				if (checkPermissionsJob != null) {
					checkPermissionsJob.interrupt();
				}
				checkPermissionsJob = new CheckPermissionsJob(selectedFile);
				checkPermissionsJob.start();
			} else {
				selectedFile = null;
				okCancelPanel.setOkButtonEnabled(false);
				newFolderButton.setEnabled(false);
			}
		} else {
			selectedFile = null;
			okCancelPanel.setOkButtonEnabled(false);
			newFolderButton.setEnabled(false);
		}
	}
	
	private void closeDialog() {
		setVisible(false);
		dispose();
	}
	
	private void directoryEditingStopped(ChangeEvent e) {
		CellEditor editor = (CellEditor)e.getSource();
		String newFileName = (String) editor.getCellEditorValue();
		newFileName = newFileName.trim();
		TreeNode node = (TreeNode)directoryTree.getLastSelectedPathComponent();
		if (node == null) {
			return;
		}
		
		boolean renameFailed = true;
        
		if (node instanceof DirectoryTreeNode) {
			DirectoryTreeNode dirNode = (DirectoryTreeNode) node;
			File f = dirNode.getFile();
			// The new name is resolved against the same parent, so a rename never moves the folder
			// to another directory.
			File f2 = new File(f.getParentFile(), newFileName);
			
			if (f.renameTo(f2)) {
				renameFailed = false;
				// A node without a parent is the tree root. Renaming it rebuilds the combo list
				// from the new path instead of updating the node in place.
				if (dirNode.getParent() == null) {
					// root file
					rootsComboBoxModel.init(f2, true);
				} else {
					dirNode.setUserObject(f2);
					// The tree supports only single selection, so after a rename the selected file
					// is the old File and equals() matches it.
					if (selectedFile.equals(f)) {
						selectedFile = f2;
					}
					((DefaultTreeModel)directoryTree.getModel()).nodeChanged(dirNode);
				}
			}
		}
        
		// This also runs when the edited node is not a DirectoryTreeNode; the error is shown and
		// editing is cancelled.
		if (renameFailed) {
			JOptionPane.showMessageDialog(this, renameFolderErrorText, renameFolderErrorText, JOptionPane.ERROR_MESSAGE);
			directoryTree.cancelEditing();
		}
	}
	
	/**
	 * Ensures a specified file is visible. This should be called after a dialog is open and visible
	 * on the screen. If this is not done, the appearence of the dialog may be
	 * incorrect.
	 * @param f the file to show.
	 */
	public void ensureFileIsVisible(File f) {
		dirSelection = f;
		ensureFileIsVisible();
	}
	
	private void ensureFileIsVisible() {
		
		if (dirSelection == null) {
			return;
		}
		
		// start from the root node
		DirectoryTreeNode rootNode = (DirectoryTreeNode) directoryTree.getModel().getRoot();
		
		// The path is built from the target up to the file of the tree root, with the
		// topmost entry first; index 0 stands for the tree root and is skipped below.
		ArrayList filePath = new ArrayList();
		File elem = dirSelection;
		while (elem != null) {
			filePath.add(0, elem);
			if (elem.equals(rootNode.getFile())) {
				break;
			}
			elem = fileSystemView.getParentDirectory(elem);
		}
		
		DirectoryTreeNode selectedNode = rootNode;
		
		// iterate downwards the tree
		// 1 -> skip rootNode
		for (int i = 1; i < filePath.size() && selectedNode != null; i++) {
			// An unexplored node on the path stops the walk here; the node's load job calls
			// ensureFileIsVisible() again when it finishes, so the walk resumes one level deeper
			// each time until the target is reached.
			if(!selectedNode.explored){
				  selectedNode.explore();
				  // wait for the explored node to fill in
				  // when the explored node is filled, ensureFileIsVisible is called automatically
				  return;
			}
			
			selectedNode = selectedNode.getChildByUserObject(filePath.get(i));
		}
		
		if (selectedNode != null) {
			TreePath selPath = new TreePath(selectedNode.getPath());
			directoryTree.setSelectionPath(selPath);
			directoryTree.scrollPathToVisible(selPath);
			// The pending selection is cleared only once the target node was found, so a later
			// directory load does not move the selection again.
			dirSelection = null;
		}
		
	}
	
	/**
	 * Explore the node (read content) when the node is not explored
	 * @param dirNode The node to explore
	 */
	public void exploreNode(DirectoryTreeNode dirNode) {
		if (!dirNode.isExplored()) {
			// rescan() also drops the children added so far, so the model is told the whole
			// structure below this node changed.
			dirNode.rescan();
			((DefaultTreeModel) directoryTree.getModel()).nodeStructureChanged(dirNode);
		}
	}
	
	/**
	 * Get current directory (selected folder in tree)
	 * @return selected file
	 */
	public File getCurrentDirectory() {
		TreePath selection = directoryTree.getSelectionPath();
		if (selection != null) {
			TreeNode node = (TreeNode) selection.getLastPathComponent();
			if(node instanceof DirectoryTreeNode)
			return ((DirectoryTreeNode) node).getFile();
		}
		return null;
	}
	
	/**
	 * Get file system view
	 * @return the file system view
	 */
	public FileSystemView getFileSystemView() {
		return fileSystemView;
	}
	
	/**
	 * Get file view
	 * @return the file view
	 */
	public FileView getFileView() {
		return fileView;
	}
	
	
	/**
	 * Get the file name.
	 * @param f the file
	 * @return a name for the specified file
	 */
	protected String getFileName(File f) {
		String s = getFileView().getName(f);
		if (s == null) {
			s = getFileSystemView().getSystemDisplayName(f);
		}
		if (s == null) {
			s = f.toString();
		}
		return s;
	}
	
	/**
	 * Get the icon for the file using a cache.
	 * @param f the file
	 * @return the icon
	 */
	protected Icon getFileIcon(File f) {
		// The cache is keyed by File, but the lookup for the node to refresh below uses ==, so
		// only the node holding this same File object is repainted.
		Icon icon = (Icon) iconCache.get(f);
		if (icon == null) {
			AvidSwingWorker iconFetcher = new AvidSwingWorker() {
				public Object construct() throws Exception {
					if (!f.exists()) {
						return null;
					}
					
					Icon icon = getFileSystemView().getSystemIcon(f);
					if (icon == null) {
						icon = getFileView().getIcon(f);
					}
					
					return icon;
				}
				public void finished() {
					Icon icon = (Icon) get();
					if (icon != null) {
						iconCache.put(f, icon);
						
						// notify that the icon is available
						// (only DirectoryTreeNode)
						for (int i = 0; i < directoryTree.getRowCount(); i++) {
							TreeNode treeNode = (TreeNode) directoryTree.getPathForRow(i).getLastPathComponent();
							// Only the first matching visible row is refreshed; rows not visible
							// pick up the cached icon when they are next painted.
							if (treeNode instanceof DirectoryTreeNode && ((DirectoryTreeNode) treeNode).getFile() == f) {
								((DefaultTreeModel) directoryTree.getModel()).nodeChanged(treeNode);
								break;
							}
						}
						
						rootsComboBoxModel.notifyIconAvailable(f);
						rootsComboBoxEditor.notifyIconAvailable(f);
					}
					
					directoryTree.setCursor(Cursor.getDefaultCursor());
				}
			};
			directoryTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			iconFetcher.start();
			// A blank 16x16 icon is returned until the background fetch is done, so the rows keep
			// their size and do not shift when the real icon arrives.
			icon = emptyIcon;
		}
		return icon;
	}
	
	/**
	 * Rescan the currently selected directory
	 */
	private void rescanCurrentDirectory() {
		TreePath selection = directoryTree.getSelectionPath();
		if (selection != null) {
			TreeNode node = (TreeNode) selection.getLastPathComponent();
			if (node instanceof DirectoryTreeNode) {
				DirectoryTreeNode dirNode = (DirectoryTreeNode) node;
				dirNode.rescan();
				((DefaultTreeModel) directoryTree.getModel()).nodeStructureChanged(dirNode);
			}
		}
	}
	
	/**
	 * Shows the dialog
	 * @return {@link #APPROVE_OPTION} if the "ok" button was pressed, {@link #CANCEL_OPTION} otherwize
	 */
	public int showDialog() {
		return showDialog(null);
	}
	
	/**
	 * Shows the dialog
	 * @param initialDir the initial directory
	 * @return {@link #APPROVE_OPTION} if the "ok" button was pressed, {@link #CANCEL_OPTION} otherwize
	 */
	public int showDialog(File initialDir) {
		
		// set current window to be used as owner if password dialog is invoked
		JCifsPasswordDialog.setOwnerHint(this);
		
		rootsComboBoxModel.init(initialDir, true);
		
		// For a modal dialog this call blocks until the dialog is closed.
		setVisible(true);
		JCifsPasswordDialog.setOwnerHint(null);
			
		// cancel any ongoing smb job.
			
		File[] roots = getFileSystemView().getRoots();
			
		// After the dialog closes, every SMB root and the chosen SMB file is marked as cancelled,
		// so jobs that are still running for them can stop.
		for (int i = 0; i < roots.length; i++) {
			if (roots[i] instanceof JCifsFile) {
				((JCifsFile) roots[i]).getOperationContext().isCancelled = true;
			}
		}
			
		if (selectedFile instanceof JCifsFile) {
			((JCifsFile) selectedFile).getOperationContext().isCancelled = true;
		}
		
		return getSelectedOption();
	}
	
	/**
	 * Shows the dialog
	 * @param parent the parent
	 * @param initialDir the initial directory
	 * @param useNativeIfAvailable if the OS X native dialog should be used
	 * @return the directory, null if aborted
	 */
	public static File showDialog(Dialog parent, File initialDir,
		boolean useNativeIfAvailable) {
		if (isMacOS && useNativeIfAvailable) {
			// Before the native dialog can be used, the owning Frame of the parent dialog is
			// looked up; it may be null if there is none.
			Frame f = (Frame) SwingUtilities.getAncestorOfClass(
				Frame.class, parent);
			return showDialog(f, initialDir, useNativeIfAvailable);
		} else {
			BrowseForFolderDialog dirChooser = new BrowseForFolderDialog(parent,
				true);
			
			if (dirChooser.showDialog(initialDir) == BrowseForFolderDialog.APPROVE_OPTION) {
				return dirChooser.getSelectedFile();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Shows the dialog
	 * @param parent the parent
	 * @param initialDir the initial directory
	 * @param useNativeIfAvailable if the OS X native dialog should be used
	 * @return the directory, null if aborted
	 */
	public static File showDialog(Frame parent, File initialDir,
		boolean useNativeIfAvailable) {
		
		if (isMacOS && useNativeIfAvailable) {
			try {
				
				FolderDialog d = new FolderDialog(parent);
				
				if (initialDir != null) {
					d.setDirectory(initialDir.getAbsolutePath());
				}
				
				d.setVisible(true);
				
				// The native dialog reports a selection only when both a file and a directory are
				// set; the directory path is what is returned.
				if (d.getFile() != null && d.getDirectory() != null) {
					return new File(d.getDirectory());
				} else {
					return null;
				}
				
			} catch (Throwable ex) {
				
				// an error is thrown when MRJAdapter.jar is not in the classpath
				
				Log.writeError("Mac OS X file browser could not be openend. "
					+ "Probably MRJAdapter.jar is not in the classpath.");
				Log.write(ex);
				
				return null;
			}
		} else { // not Mac OS X
			BrowseForFolderDialog dirChooser = new BrowseForFolderDialog(parent,
				true);
			
			if (dirChooser.showDialog(initialDir) == BrowseForFolderDialog.APPROVE_OPTION) {
				return dirChooser.getSelectedFile();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Get the selected option
	 * @return {@link #CANCEL_OPTION} or {@link #APPROVE_OPTION}
	 */
	public int getSelectedOption() {
		return selectedOption;
	}
	
	/**
	 * Get the selected file
	 * @return the selected file or null, for example if the cancel button was
	 * 		pressed
	 */
	public File getSelectedFile() {
		return selectedFile;
	}
	
	/**
	 * The roots combobox model.
	 * Seperate class because we need to access methods of it
	 * Loads files in a background job.
	 */
	private class RootsComboBoxModel extends DefaultComboBoxModel {
		private Object[] roots;
		
		RootsComboBoxModel(Object[] roots) {
			super(roots);
			this.roots = roots;
		}
		
		/**
		 * Initialize the model and select the file in combobox
		 * @param file the file to select
		 * @param select true if file should be selected in the combobox
		 */
		public void init(final File file, final boolean select) {
			// All tree, permission and combo box jobs share the single queue QID, so they run one
			// after another in the order they were submitted.
			AvidSwingWorker worker = new AvidSwingWorker(QID) {
				public Object construct() {
					ArrayList files = new ArrayList();
					File tempFile = file;
					boolean exists = false;
					while (tempFile != null) {
						// Skip non-existing files at the leaf end of the path.
						if (exists || tempFile.exists()) {
							files.add(0, tempFile);
							exists = true;
						}
						tempFile = tempFile.getParentFile();
					}
					return files;
				}
				
				public void finished() {
					
					removeAllElements();
					
					// add roots files
					for (int i = 0; i < roots.length; i++) {
						addElement(roots[i]);
					}
					
					// add all parent directories to this file
					Iterator i = ((List) get()).iterator();
					while (i.hasNext()) {
						File tempFile = (File) i.next();
						// Roots that are already in the list are not added a second time when the
						// path of the file reaches them.
						if (getIndexOf(tempFile) < 0) { // Ensure no duplicates
							addElement(tempFile);
						}
					}
					
					if (select) {
						// force selection
						// (used to init dialog)
						int index = indexOf(file);
						// If the file itself was dropped because it does not exist, the deepest
						// existing ancestor, which was added last, is selected instead.
						if (index >= 0) {
							rootsComboBox.setSelectedIndex(index);
						} else {
							rootsComboBox.setSelectedItem(getElementAt(getSize() - 1));
						}
					}
					rootsComboBox.setEnabled(true);
					rootsComboBox.setEditable(true);
					rootsComboBox.setCursor(Cursor.getDefaultCursor());
				}
			};
			
			// The combo box is locked until the worker has rebuilt the list, so the user cannot
			// pick from a list that is only partly filled.
			rootsComboBox.setEditable(false);
			rootsComboBox.setEnabled(false);
			rootsComboBox.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			worker.start();
		}
		
		/**
		 * Get the index of a file in the combobox model
		 * @param f the file to look for
		 * @return the index or -1 if the file could not be found
		 */
		public int indexOf(File f) {
			int i = 0;
			
			while (i < getSize() && !getElementAt(i).equals(f)) {
				i++;
			}
			
			return (i < getSize() ? i : -1);
		}
		
		/**
		 * Notify the model that the icon for a file is now available
		 * @param f the file for which the icon is available
		 */
		void notifyIconAvailable(File f) {
			int i = indexOf(f);
			if (i >= 0) {
				super.fireContentsChanged(this, i, i); // fire event to update
				// UI
			}
		}
	}
	
	/**
	 * A listener that listens for changes to the roots combobox
	 */
	private class RootsComboBoxItemListener implements ItemListener {
		private boolean recursionGuard = false;
		
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() == ItemEvent.DESELECTED) {
				// do not process events for when an item is
				// deselected.
				return;
			}
			
			// Setting the selection from code, or init() selecting an item, fires this listener
			// again; the guard stops that nested call from running for the same change.
			if (!recursionGuard) {
				recursionGuard = true;
				try {
					File finalFile = (File) rootsComboBox.getSelectedItem();
					
					// A file typed or picked that is not yet in the list first rebuilds the list
					// from its ancestors; selecting it afterwards runs this listener again and
					// takes the else branch.
					if (rootsComboBoxModel.indexOf(finalFile) < 0) {
						rootsComboBoxModel.init(finalFile, true);
					} else {
						Object currentRoot = directoryTree.getModel().getRoot();
						
						// The tree is only rebuilt when the chosen file differs from the current
						// root, so selecting the current root again keeps its expansion state.
						if (currentRoot instanceof DirectoryTreeNode
							&& !finalFile.equals(((DirectoryTreeNode) currentRoot).getFile())) {
							DirectoryTreeNode root = new DirectoryTreeNode(finalFile);
							directoryTree.setModel(new DefaultTreeModel(root));
							root.explore();
						}
					}
				} finally {
					recursionGuard = false;
				}
			}
		}
	}
	
	/**
	 * Job that checks if the file can be chosen and written to
	 */
	private class CheckPermissionsJob extends AvidSwingWorker {
		
		private final File file;
		private volatile boolean canWrite = false;
		private volatile boolean okEnabled = false;
		
		/**
		 * Both buttons are disabled as soon as the job is created, and stay disabled until
		 * finished() sets them from the results of the check.
		 */
		private CheckPermissionsJob(File file) {
			super(QID);
			
			this.file = file;
			okCancelPanel.setOkButtonEnabled(false);
			newFolderButton.setEnabled(false);
		}
		
		public Object construct() throws Exception {
			// A missing or null file leaves both flags false, so OK and New Folder stay disabled.
			if (file != null && file.exists()) {
				okEnabled = getFileSystemView().isFileSystem(file);
				canWrite = file.canWrite();
			}
			
			return null;
		}
		
		public void finished() {
			okCancelPanel.setOkButtonEnabled(okEnabled);
			newFolderButton.setEnabled(canWrite);
		}
	}
	
	/**
	 * Directory tree that only allows editing of regular folders
	 */
	private class DirectoryTree extends JTree {
		
		private static final long serialVersionUID = 1L;
		
		public boolean isPathEditable(TreePath path) {
			// Nodes of other kinds are editable; for a DirectoryTreeNode, computer nodes, roots,
			// drives and virtual folders cannot be renamed.
			if (path.getLastPathComponent() instanceof DirectoryTreeNode) {
				DirectoryTreeNode dirNode = (DirectoryTreeNode) path.getLastPathComponent();
				File f = dirNode.getFile();
				
				if (fileSystemView.isComputerNode(f) ||
					fileSystemView.isRoot(f) ||
					fileSystemView.isDrive(f) ||
					!fileSystemView.isFileSystem(f)) {
					
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Cell renderer for the directory tree nodes
	 */
	private class DirectoryTreeCellRenderer extends FocusAwareTreeCellRenderer {
		
		private static final long serialVersionUID = 1L;
		
		DirectoryTreeCellRenderer() {
			/* Do Nothing */
		}
		
		public Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean isSelected, boolean expanded, boolean leaf,
			int row, boolean focus) {
			
			if (value instanceof TreeNode) {
				TreeNode node = (TreeNode) value;
				if (value instanceof DirectoryTreeNode) {
					DirectoryTreeNode dirNode = (DirectoryTreeNode) node;
					File f = dirNode.getFile();
					Icon icon = getFileIcon(f);
					setClosedIcon(icon);
					setOpenIcon(icon);
					setLeafIcon(icon);
					value = getFileName(f);
				}
			}
			return super.getTreeCellRendererComponent(tree, value, isSelected,
				expanded, leaf, row, focus);
		}
	}
	
	/**
	 * A node in the directory tree
	 */
	private class DirectoryTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		
		protected boolean explored = false;
		
		/**
		* Constructs an empty node with a File
		*/
		DirectoryTreeNode(String label, File directory) {
			super(label);
			if (directory == null) {
				throw new IllegalArgumentException("directory == null");
			}
			setUserObject(directory);
		}
		
		/**
		 * Constructs an empty node with a File
		 */
		DirectoryTreeNode(File directory) {
			if (directory == null) {
				throw new IllegalArgumentException("directory == null");
			}
			setUserObject(directory);
		}
		
		/**
		 * A node is never reported as a leaf, so every folder shows an expand handle before its
		 * contents are known; expanding it starts the load.
		 */
		public boolean isLeaf() {
			return false;
		}
		
		/**
		 * Check if exploring of the node has been started
		 * @return true if node is explored, false otherwize
		 */
		public boolean isExplored() {
			return explored;
		}
		
		public File getFile() {
			return (File) getUserObject();
		}
		
		/**
		 * Anything other than a File is silently ignored, which keeps getFile() from failing its
		 * cast. The label passed to the two-argument constructor is replaced the same way.
		 */
		public void setUserObject(Object userObject) {
			if (!(userObject instanceof File)) {
				return;
			}
			super.setUserObject(userObject);
		}
		
		/**
		 * Get child with specified user object
		 * @param theUserObject the user object to match
		 * @return the child, null if not found
		 */
		public DirectoryTreeNode getChildByUserObject(Object theUserObject) {
			// An explored node whose children are still loading also returns no match, so the walk
			// ends with a null node and dirSelection is kept for the next call.
			if (!explored) { // not loaded yet
				return null;
			}
			
			for (Enumeration e = children(); e.hasMoreElements();) {
				DirectoryTreeNode tempChild = (DirectoryTreeNode) e.nextElement();
				if (tempChild.getUserObject().equals(theUserObject)) {
					return tempChild;
				}
			}
			return null;
		}
		
		/**
		 * Scan the node again
		 */
		public void rescan() {
			// Resetting the flag first is needed, because explore() does nothing on a node already
			// marked as explored.
			explored = false;
			removeAllChildren();
			explore();
		}
		
		/**
		 * Explore the node (if explored then do nothing)
		 */
		public void explore() {
			if (isExplored()) {
				return;
			}
			
			AvidSwingWorker retrieveChildren = new AvidSwingWorker(QID) {
				public Object construct() throws Exception {
					File[] files = getFileSystemView().getFiles(getFile(), true);
					
					ArrayList filesToAdd = new ArrayList(files != null
						? files.length : 0);
					
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							File file = files[i];
							boolean isDirectory = false;
							Boolean traversable = getFileView().isTraversable(file);
							if (traversable != null) {
								isDirectory = traversable.booleanValue();
							} else {
								isDirectory = file.isDirectory();
							}
							if (isDirectory) {
								filesToAdd.add(file);
							}
						}
					}
					Collections.sort(filesToAdd, new FileComparator(getFileView()));
					
					return filesToAdd;
				}
				public void finished() {
					// A null result leaves the node without children, yet it stays marked as
					// explored, so only rescan() will load it again.
					List filesToAdd = (List) getValue();
					
					if (filesToAdd != null) {
						for (Iterator it = filesToAdd.iterator(); it.hasNext();) {
							DirectoryTreeNode.this.add(new DirectoryTreeNode((File) it.next()));
						}
						
						((DefaultTreeModel)directoryTree.getModel()).nodeStructureChanged(DirectoryTreeNode.this);
					}
					
					// Any pending request from ensureFileIsVisible is retried after every
					// completed directory load, because the node it waits for may have just been
					// filled in.
					if (dirSelection != null) {
						ensureFileIsVisible();
					}
					directoryTree.setCursor(Cursor.getDefaultCursor());
				}
			};
			
			directoryTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			retrieveChildren.start();
			
			// The flag is set as soon as the background load is queued, not when it finishes, so a
			// second explore() call while loading does nothing and children are never added twice.
			explored = true;
		}
		
		/**
		 * @param o the object to compare with
		 * @return true if object passed is a <code>DirectoryTreeNode</code> and
		 *      its file object equals the file object of this node, or if object
		 *      passed is a <code>File</code> and its equal to the file for this
		 *      node. Otherwise, return <code>false</code>
		 */
		public boolean equals(Object o) {
			if (o instanceof DirectoryTreeNode) {
				return ((DirectoryTreeNode) o).getFile().equals(getFile());
			} else if (o instanceof File) {
				return ((File) o).equals(getFile());
			}
			return false; // default
		}
		
		/**
		 * @return the name of the representing File.
		 */
		public String toString() {
			return getFileView().getName(getFile());
		}
	}
	
	/**
	 * The cell renderer that displays the file icon and the proper folder name
	 */
	private class RootsComboBoxCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
		
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
			
			super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
			if (value instanceof File) {
				File f = (File) value;
				setText(getFileName(f));
				Icon icon = getFileIcon(f);
				if (icon != null) {
					// The indent is the number of ancestors of the file. For example, /a/b has two
					// ancestors (/a and /), so it gets 20 pixels of indent.
					int indent = 0;
					while (f.getParentFile() != null) {
						indent++;
						f = f.getParentFile();
					}
					if (indent == 0) {
						setIcon(icon);
					} else {
						setIcon(new SpaceIcon(indent * 10, icon));
					}
				}
			}
			return this;
		}
	}
	
	/**
	 * The roots combobox editor that displays an icon on the left of the text
	 */
	private class RootsComboBoxEditor extends BasicComboBoxEditor {
		private JPanel panel = new JPanel(new BorderLayout());
		private JLabel label = new JLabel();
		private File currentFile;
		
		RootsComboBoxEditor() {
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			label.setOpaque(false);
			panel.add(label, BorderLayout.WEST);
			panel.add(editor, BorderLayout.CENTER);
			panel.setBackground(editor.getBackground());
		}
		
		public void setItem(Object anObject) {
			super.setItem(anObject);
			if (anObject instanceof File) {
				currentFile = (File) anObject;
				label.setIcon(getFileIcon(currentFile));
				String s = currentFile.getPath();
				// A path starting with "::{" is shown by its system display name instead of the
				// raw path; getItem() accepts either form as the current file.
				if (s.startsWith("::{")) {
					s = fileSystemView.getSystemDisplayName(currentFile);
				}
				editor.setText(s);
				editor.setSelectionStart(0);
				editor.setSelectionEnd(editor.getText().length());
				editor.requestFocus();
			} else {
				currentFile = null;
			}
		}
		
		public Object getItem() {
			String value = editor.getText();
			// Text that still matches the current file returns the same object, so no new File is
			// created and no combo selection change is triggered.
			if (currentFile != null && (value.equals(currentFile.getPath())
				|| value.equals(getFileSystemView().getSystemDisplayName(currentFile)))) {
				return currentFile;
			} else {
				try {
					
					File f;
					if (value.startsWith("smb://")) {
						if (!value.endsWith("/")) {
							value = value + '/';
						}
						f = new JCifsFile(value, new JCifsFile.OperationContext());
						// OK is disabled for a network path until the permission check for a
						// selection turns it back on.
						okCancelPanel.setOkButtonEnabled(false);
					} else if (value.startsWith("\\")) {
						value = JCifsFile.toSMBPath(value);
						if (!value.endsWith("/")) {
							value = value + '/';
						}
						f = new JCifsFile(value, new JCifsFile.OperationContext());
						okCancelPanel.setOkButtonEnabled(false);
					} else {
						f = new File(value);
					}
					
					// Typing the first SMB path replaces the dialog's file system view and file
					// view for good; later local paths keep the JCifs views.
					if (f instanceof JCifsFile &&
						!(BrowseForFolderDialog.this.fileSystemView instanceof JCifsFileSystemView)) {
						BrowseForFolderDialog.this.fileSystemView = new JCifsFileSystemView();
						BrowseForFolderDialog.this.fileView = new JCifsFileView();
					}
					
					return f;
				} catch (Exception e) {
					// When the typed text cannot be turned into a file, the error is shown and the
					// previous file is kept as the value.
					ShowMessageDialogInvoker.handleException(editor, e);
					return currentFile;
				}
			}
		}
		
		public Component getEditorComponent() {
			return panel;
		}
		
		/**
		 * Notify the editor that an icon for a file is now available
		 * @param f the file
		 */
		void notifyIconAvailable(File f) {
			if (f.equals(currentFile)) {
				label.setIcon(getFileIcon(f));
			}
		}
	}
}
