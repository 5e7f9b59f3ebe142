/*
 * Exports the users and groups below a selected user group to a tab-separated text file chosen in
 * a save dialog. The executor first takes the first selected node's display name to suggest a file
 * name, then shows the dialog and stores the target file. For each node it builds a header row
 * plus one row per descendant through drillDown and getGroupPath, then writes the block out. The
 * first write goes through StreamUtilities.getUriOutput; after a successful transfer, later nodes
 * append to the same file, so each selected group adds its own header and rows.
 */
package com.dratetro.workgroup.gui.admin.ccs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.StreamUtilities;

/**
 * action class to export all users of a group to a file.
 */
public class ExportUsersAction extends AbstractNodeAction {
    /**
     * Kept on the action rather than on the executor, so the next export's dialog opens in the
     * folder of the last chosen file.
     */
    private File lastOpenedExportDirectory;
    private static final PropertyKey PROPERTY_KEY_EMAIL = PropertyKey.get("Email", 16);
    private static final PropertyKey PROPERTY_KEY_DESCRIPTION = PropertyKey.get("NxNServer_UMUserOrGroupDescription", 16);
    /**
     * Resolved on all children in one call before any row is read, covering the email and
     * description columns.
     */
    private static final Collection<PropertyKey> KEYS = Arrays.asList(new PropertyKey[]{PROPERTY_KEY_EMAIL, PROPERTY_KEY_DESCRIPTION});

    public ExportUsersAction() {
        putValue(NAME, AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.ExportToFile"));
    }

    @Override
    protected AsynchronousExecutor<String> createAsynchronousExecutor(final ActionEvent event) {
        return new AsynchronousExecutor<String>(event) {
            // Set by showDialog and read by performAction, so the dialog must have been approved
            // before any node is written.
            public File exportFile;
            // False until the first transfer completes; after that each further node appends its
            // block with a FileOutputStream.
            private boolean appendToFile;

            @Override
            protected boolean showDialog(final Component component, final String preparedValue) throws Exception {
                final JFileChooser fd = new JFileChooser(FileSystemView.getFileSystemView());
                fd.setDialogTitle(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.ExportToFile"));
                fd.setDialogType(JFileChooser.SAVE_DIALOG);
                fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fd.setMultiSelectionEnabled(false);

                if (lastOpenedExportDirectory != null) {
                    fd.setCurrentDirectory(lastOpenedExportDirectory);
                }
                // Suggests a name from the value prepareDialog returned, so group "Dev" gives
                // "Users of Dev.csv".
                fd.setSelectedFile(new File("Users of " + preparedValue + ".csv"));
                fd.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(final File f) {
                        // Directories stay visible so the user can navigate, and files match by a
                        // case-insensitive ".csv" suffix.
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
                    }

                    @Override
                    public String getDescription() {
                        return "csv";
                    }
                });

                final int result = fd.showSaveDialog(component);

                if (result == JFileChooser.APPROVE_OPTION) {
                    exportFile = fd.getSelectedFile();
                    lastOpenedExportDirectory = exportFile.getParentFile();

                    // True only when the chooser actually returned a file.
                    return exportFile != null;
                }
                return false;
            }

            @Override
            protected String prepareDialog(final List<? extends Node> workingNodes) throws CommandFailedException {
                assert !workingNodes.isEmpty();
                // The suggested name comes from the first node alone, even when several groups are
                // selected.
                return workingNodes.get(0).getDisplayName();
            }

            @Override
            protected void performAction(final Node node, final ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
                // Holds the whole export for this node in memory; the header columns are name,
                // email, description and group path, separated by tabs.
                final StringBuilder builder = new StringBuilder();

                builder.append(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.ExportToFile.ColumnName"));
                builder.append('\t');
                builder.append(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.ExportToFile.ColumnEmail"));
                builder.append('\t');
                builder.append(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.ExportToFile.ColumnDescription"));
                builder.append('\t');
                builder.append(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.ExportToFile.ColumnGroupPath"));
                builder.append('\n');

                drillDown(node, responseHandler, builder, 0);

                try {
                    // getBytes() encodes with the platform default charset.
                    final InputStream inBuffer = new BufferedInputStream(new ByteArrayInputStream(builder.toString().getBytes()));
                    try {
                        final OutputStream outBuffer = new BufferedOutputStream(appendToFile ? new FileOutputStream(exportFile, true) : StreamUtilities.getUriOutput(exportFile.toURI()));
                        try {
                            StreamUtilities.transfer(inBuffer, outBuffer);
                            // Set only after the transfer returns, so if the first write fails,
                            // the next node again opens the file through the URI output.
                            appendToFile = true;
                        } finally {
                            outBuffer.close();
                        }
                    } finally {
                        inBuffer.close();
                    }
                } catch (IOException e) {
                    // Wraps I/O errors in the checked exception type the executor already
                    // declares.
                    throw new CommandFailedException(e);
                }
            }
        };
    }

    /**
     * drill down the dir tree and fills the output with the properties of all users.
     */
    private void drillDown(final Node node, final ResponseHandler responseHandler, final StringBuilder builder, final Integer level)
            throws CommandFailedException, OperationVetoException {
        // Keeps only UserBaseNode children, so both users and subgroups get a row.
        final ClassNodeFilter classNodeFilter = new ClassNodeFilter();
        classNodeFilter.accept(UserBaseNode.class);

        final List<Node> nodeCollection = new ArrayList<Node>(Algorithms.toCollection(node.children().resolve(KEYS).select(classNodeFilter)));
        // Sorts case-insensitively by display name, so "alice" comes before "Bob".
        Collections.sort(nodeCollection, new Comparator<Node>() {
            public int compare(final Node o1, final Node o2) {
                try {
                    return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
                } catch (final CommandFailedException e) {
                    // A Comparator cannot throw checked exceptions, so a failure while reading a
                    // name escapes as an Error carrying the message and aborts the sort.
                    throw new IllegalAccessError(e.getMessage());
                }
            }
        });

        for (final Node childNode : nodeCollection) {
            builder.append(childNode.getDisplayName());
            builder.append('\t');
            // Only UserNode children fill the email column; for other nodes the column stays empty
            // between the two tabs.
            if (childNode instanceof UserNode)
                builder.append(((UserNode) childNode).getEmail());
            builder.append('\t');
            if (childNode instanceof UserBaseNode)
                builder.append(((UserBaseNode) childNode).getComment());
            builder.append('\t');
            // Each path is measured from the users special folder of the project that contains the
            // listed node.
            builder.append(getGroupPath(JXDKUtilities.getProjectNode(node).getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS), childNode));
            builder.append("\n");

            // The check is on the node being listed, not on the child, and the recursion applies
            // the same filtering and sorting one level deeper.
            if (node instanceof UserGroupNode)
                drillDown(childNode, responseHandler, builder, level + 1);
        }
    }

    /**
     * build the groupPath string from the user folder to the actual node.
     *
     * @param rootNode folder containing all users.
     * @param node     user node
     * @return string representation of the path from user folder to the actual node.
     */
    private String getGroupPath(final Node rootNode, final Node node) throws CommandFailedException {
        final StringBuilder builder = new StringBuilder();

        Node parent = node;
        // Stops on reference identity with rootNode and prepends each parent's name, so the result
        // names the root but not the node itself. For example, a user at Users/Dev/QA gives "/QA",
        // then "/Dev/QA", then "/Users/Dev/QA". A node equal to rootNode gives an empty string.
        while (parent != rootNode) {
            builder.insert(0, "/" + parent.getParent().getDisplayName());
            parent = parent.getParent();
        }
        return builder.toString();
    }


    @Override
    protected ActionEnableChecker createEnableChecker() {
        // Enables the action through a class filter that accepts UserGroupNode instances.
        return new NodeFilterEnableChecker(new ClassNodeFilter() {
            {
                accept(UserGroupNode.class);
            }
        }, true, true);
    }
}
