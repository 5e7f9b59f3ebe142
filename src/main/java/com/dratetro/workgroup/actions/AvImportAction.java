/*
 * Adds a debug-menu node action that either checks user-picked AAF/OMF/XML files in under a
 * container node or checks an asset out to local files, depending on the selected node's mime
 * type. The action only supplies an enable rule and a fresh asynchronous executor per run. The
 * executor's framework dialog step shows nothing. performAction first calls showDialog2, which
 * decides the path from the first working node and returns the files to process. Container nodes
 * get an open dialog and each chosen file goes to importAvidFile, while asset nodes get a getStat
 * report with export, file-mob and cancel choices, and export hands each save target to
 * exportAvidFile.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.archivemgr.AvCheckinArchiveCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinLocalBinCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinParam;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinSentToPlaybackCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.media.util.UMID;
import com.dratetro.workgroup.util.InterplayUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import jcifs.smb.SmbFileInputStream;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFile;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.GetAllDRMsCommand;
import net.lorrerel.JXDK.commands.refmedia.GetPublishedMediaInfoCommand;
import net.lorrerel.JXDK.commands.refmedia.PublishedMediaInfo;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Action shell: decides when the menu item is enabled and hands each run to a new
 * AvImportExecutor.
 */
public class AvImportAction extends AbstractNodeAction {

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(AvImportAction.class.getName());
    /**
     * Read once when the class loads, so a later change to the debug-menu setting does not affect
     * this action; when false, createEnableChecker returns the disabled checker before building
     * any filters.
     */
    private static final boolean ACTION_ENABLED = net.lorrerel.GUI.menu.DefaultMenuFactory.isDebugMenuEnabled();

    /**
     * Remembered directories are static, so they persist across every run of the action in the
     * same JVM and are shared by all executors. Both start null, which JFileChooser treats as the
     * user's default directory.
     */
    static private java.io.File lastImportDir;
    static private java.io.File lastExportDir;

    /**
     * Creates a new instance of AvImportAction.
     */
    public AvImportAction() {
        setAcceleratorKey(-1);
        // Marks the action as one that opens a dialog; the dialogs themselves come from
        // showDialog2 in the executor, not from showDialog.
        setShowsDialog(true);
    }

    @Override
    protected net.lorrerel.GUI.actions.ActionEnableChecker createEnableChecker() {
        if (ACTION_ENABLED == false) {
            return net.lorrerel.GUI.actions.ActionEnableChecker.DISABLED_CHECKER;
        }

        // The mime filter accepts the literal "Assets" plus every type from the two InterplayUtil
        // lists.
        final net.lorrerel.JXDK.filters.MimeTypeNodeFilter mimeFilter = new net.lorrerel.JXDK.filters.MimeTypeNodeFilter();
        mimeFilter.accept("Assets");

        final List<String> avidTypes = InterplayUtil.getAllAvidTypes();
        for (String type : avidTypes) {

            mimeFilter.accept(type);
        }
        final List<String> archiveTypes = InterplayUtil.getAvidWG4ArchiveMimeTypes();
        for (String type : archiveTypes) {

            mimeFilter.accept(type);
        }
        final net.lorrerel.JXDK.filters.ClassNodeFilter classFilter = new net.lorrerel.JXDK.filters.ClassNodeFilter();
        classFilter.accept(net.lorrerel.JXDK.ProjectNode.class);
        final net.lorrerel.JXDK.filters.ClassNodeFilter versionFilter = new net.lorrerel.JXDK.filters.ClassNodeFilter();
        versionFilter.accept(net.lorrerel.JXDK.VersionNode.class);
        final net.lorrerel.JXDK.filters.ClassNodeFilter mediaFilter = new net.lorrerel.JXDK.filters.ClassNodeFilter();
        mediaFilter.accept(net.lorrerel.JXDK.MediaNode.class);
        // Combined rule: the action is enabled for a node that is not a MediaNode, has an accepted
        // mime type or is a ProjectNode, and is not a VersionNode. For example, a VersionNode with
        // an accepted mime type stays disabled because the final not(versionFilter) fails.
        return new net.lorrerel.GUI.actions.NodeFilterEnableChecker(
                net.lorrerel.JXDK.filters.Filters.and(net.lorrerel.JXDK.filters.Filters.not(mediaFilter),
                        net.lorrerel.JXDK.filters.Filters.and(net.lorrerel.JXDK.filters.Filters.or(mimeFilter,
                                classFilter),
                                net.lorrerel.JXDK.filters.Filters.not(versionFilter))), true);

    }

    @Override
    protected net.lorrerel.GUI.actions.AsynchronousExecutor<Object> createAsynchronousExecutor(java.awt.event.ActionEvent event) {
        return new AvImportExecutor(event);
    }

    /**
     * Carries out one invocation: holds the dialog option labels and the file mob last seen by
     * getStat, and performs import, export or file-mob handling from performAction.
     */
    static private class AvImportExecutor extends net.lorrerel.GUI.actions.AsynchronousExecutor<Object> {

        /**
         * Label order matters: showDialog2 maps the returned index 0 to export, 1 to the file-mob
         * dialog and 2 to cancel, and index 2 is the preselected default.
         */
        Object[] options = {GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.options.export"), GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.options.fileMobs"),
            GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.options.cancel")
        };
        /**
         * Same index contract for showFileMobs: 0 sets file mobs online, 1 sets them offline, and
         * any other result opens the go-to chooser; index 2 is the default.
         */
        Object[] options2 = {GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.options2.setOn"), GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.options2.setOff"),
            GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.options2.goto")
        };
        /**
         * Set by the physical-mob visitor in getStat to the last file mob it visits; stays null
         * when the clip has none.
         */
        Node filemob = null;

        public AvImportExecutor(java.awt.event.ActionEvent event) {
            super(event);

        }

        /**
         * Shows a multi-select open dialog filtered by AvFileFilter and returns only regular
         * files. The title argument is used only for the error prompt, while the chooser gets a
         * localized title. Cancel and error both yield an empty list, never null.
         */
        private List<java.io.File> showImportDialog(String title) {
            List<java.io.File> selectedFiles = new ArrayList<>();
            final javax.swing.JFileChooser fd = new javax.swing.JFileChooser(javax.swing.filechooser.FileSystemView.getFileSystemView());
            fd.setDialogTitle(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.showImportDialog.dialogTitle"));
            fd.setDialogType(javax.swing.JFileChooser.OPEN_DIALOG);
            fd.setFileSelectionMode(fd.FILES_ONLY);
            fd.setMultiSelectionEnabled(true);
            fd.setFileFilter(new AvFileFilter());
            fd.setCurrentDirectory(lastImportDir);
            final int result = fd.showOpenDialog(getParentFrame());

            if (result == javax.swing.JFileChooser.CANCEL_OPTION) {
                selectedFiles.clear();
            } else if (result == javax.swing.JFileChooser.ERROR_OPTION) {
                javax.swing.JOptionPane.showInputDialog(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.showImportDialog.title.noInputSelected"), title);
                selectedFiles.clear();
            } else {
                // Only an approved selection updates the remembered import directory, so after a
                // cancel the next dialog opens where the last successful pick was.
                lastImportDir = fd.getCurrentDirectory();
                selectedFiles.clear();
                // isFile drops any selected entry that is a directory or does not exist on disk.
                for (final java.io.File file : fd.getSelectedFiles()) {

                    if (file.isFile()) {

                        selectedFiles.add(file);
                    }
                }
            }
            return selectedFiles;
        }

        /**
         * Save-dialog counterpart: uses the given title and no file filter, and returns the
         * selected files unchecked, since export targets need not exist yet. On approve the list
         * comes from Arrays.asList and is fixed-size; callers only iterate it.
         */
        private List<java.io.File> showExportDialog(String title) {
            List<java.io.File> selectedFiles = new ArrayList<>();
            final javax.swing.JFileChooser fd = new javax.swing.JFileChooser(javax.swing.filechooser.FileSystemView.getFileSystemView());
            fd.setDialogTitle(title);
            fd.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
            fd.setFileSelectionMode(fd.FILES_ONLY);
            fd.setMultiSelectionEnabled(true);
            fd.setCurrentDirectory(lastExportDir);
            final int result = fd.showSaveDialog(getParentFrame());

            if (result == javax.swing.JFileChooser.CANCEL_OPTION) {
                selectedFiles.clear();
            } else if (result == javax.swing.JFileChooser.ERROR_OPTION) {
                javax.swing.JOptionPane.showInputDialog(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportExecutor.showExportDialog.title.noOutputSelected"), title);
                selectedFiles.clear();
            } else {
                lastExportDir = fd.getCurrentDirectory();
                selectedFiles = Arrays.asList(fd.getSelectedFiles());
            }
            return selectedFiles;
        }

        /**
         * Formats one file mob as a report line of affinity, format, track type, offline flag and
         * locator, plus an indented QTRM line only when the referenced-media property is
         * non-empty. Missing properties print empty, except the offline flag, which prints 0, and
         * the affinity, which prints the word null through string concatenation.
         */
        private String showFileMob(net.lorrerel.JXDK.DbNode node) throws net.lorrerel.JXDK.CommandFailedException {
            StringBuilder sb = new StringBuilder();
            sb.append("\nFile AffinityID=" + node.properties().getString(AvPropertyKeys.FILEMOBAFFINITYDIRECT, null));
            sb.append(" Type=" + node.properties().getString(AvPropertyKeys.FILEMOBFORMATDIRECT, ""));
            sb.append(" (" + node.properties().getString(AvPropertyKeys.TRACKTYPEDIRCT, "") + ")");
            sb.append(" Offline=" + node.properties().getString(AvPropertyKeys.FILEMOBSTATUS, "0"));
            sb.append(" unc=" + node.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, ""));
            String QTRMString = node.properties().getString(net.lorrerel.JXDK.PropertyKey.REFERENCED_MEDIA, "");
            if (QTRMString.length() > 0) {
                sb.append("\n    QTRM=" + QTRMString);
            }
            return sb.toString();
        }

        /**
         * Builds the text shown in the export/file-mob/cancel dialog. The mime type is read from
         * the node as passed, before resolveNode replaces n, so a file mob is recognized by its
         * own type even though the report continues on the resolved node.
         */
        protected String getStat(net.lorrerel.JXDK.DbNode n) throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {

            final StringBuffer stat = new StringBuffer();
            final String moniker = new net.lorrerel.JXDK.ref.ObjectMoniker(n).toString();
            final String mimeType = n.getMimeType();
            stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.moniker_MimeType", new Object[]{moniker, n.getMimeType()}));
            LOG.fine("Moniker=" + moniker + ",   MimeType=" + n.getMimeType() + "\n");
            n = AvUtil.resolveNode(n);

            stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.abstractAsset", new Object[]{n.getDbPath()}));
            // File mobs get only their dependency list and return early; frame locators, DRM
            // entries and relatives are reported only for other assets.
            if (AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB.equals(mimeType)) {

                final List<net.lorrerel.JXDK.ref.Dependency> dlist = n.dependencies().toList();
                stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.fileMobDependencySize", new Object[]{dlist.size()}));
                LOG.fine("File mob dependency size=" + dlist.size());
                for (net.lorrerel.JXDK.ref.Dependency dependency : dlist) {
                    final String usgae = dependency.getUsage();
                    final net.lorrerel.JXDK.ref.DependencyType dtype = dependency.getType();
                    final net.lorrerel.JXDK.ref.ObjectMoniker mon = dependency.getTargetMoniker();
                    stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.dependencyName_type_target", new Object[]{usgae, dtype, mon.toString()}));
                }
                return stat.toString();
            }

            // Report sections follow this order: frame locators, DRM entries, the physical file
            // mobs reached by forward Physical_Mob_Dependency links, then the master clip
            // relatives from the mobRelations request.
            appendFrameLocators(n, stat);
            appendDRM(n, stat);
            // Do it with dependencies
            final net.lorrerel.JXDK.collections.NodeCollection physicalMobs = n.dependencies().usage("Physical_Mob_Dependency").type(net.lorrerel.JXDK.ref.DependencyType.TYPE_FORWARD_LINK);
            // Each visited file mob is appended through showFileMob and stored in filemob, so
            // after the loop the field holds the last one visited.
            physicalMobs.foreach(getResponseHandler(), new net.lorrerel.JXDK.commands.AbstractVisitorCommand<Void>() {
                @Override
                public void visitDbItem(net.lorrerel.JXDK.DbNode node) throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {
                    stat.append(showFileMob(node));
                    filemob = node;
                }
            });

            // Do it with master mob relations command
            stat.append(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportAction.getStat.masterClipRelatives"));
            // The relations request is executed here, and each relative is appended as #name with
            // no newline between names.
            final net.lorrerel.JXDK.collections.NodeCollection relations = WorkgroupActionsNodeAccessor.instance.requests(n).mobRelations().execute().getRelations();
            relations.foreach(getResponseHandler(), new net.lorrerel.JXDK.commands.AbstractVisitorCommand<Void>() {
                @Override
                public void visitDbItem(net.lorrerel.JXDK.DbNode node) throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {
                    stat.append("#").append(node.getDisplayName());
                }
            });
            LOG.fine("Done");

            return stat.toString();
        }

        /**
         * Fetches every DRM record for the node as a map keyed by UMID and appends the count. Each
         * record then adds a header with its uid, its toString text and a newline; an empty map
         * still writes the count line with 0.
         */
        private void appendDRM(net.lorrerel.JXDK.DbNode n, StringBuffer stat) throws CommandFailedException, OperationVetoException {
            LOG.fine("DRM");

            final GetAllDRMsCommand getCmd = GetAllDRMsCommand.create(false);
            @SuppressWarnings("unchecked") final Map<UMID, DRM> result = getCmd.execute(getResponseHandler(), n);
            stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.DRMlistSize", new Object[]{result.size()}));

            for (DRM drm : result.values()) {

                stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.DRMNr", new Object[]{drm.getUid()}));
                stat.append(drm.toString());
                stat.append("\n");
            }
        }

        /**
         * Same pattern for frame locators: the annotations command returns a map keyed by UMID,
         * and each entry writes its key as a header, then the annotation text and a newline.
         */
        private void appendFrameLocators(net.lorrerel.JXDK.DbNode n, StringBuffer stat) throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {
            final GetAnnotationsCommand getFLCmd = GetAnnotationsCommand.create();
            @SuppressWarnings("unchecked") final Map<UMID, AnnotationInfo> flList = getFLCmd.execute(getResponseHandler(), n);
            stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.frameLocatorSize", new Object[]{flList.size()}));
            for (Map.Entry<UMID, AnnotationInfo> info : flList.entrySet()) {

                stat.append(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.getStat.frameLocatorNr", new Object[]{info.getKey()}));
                stat.append(info.getValue().getAnnotation());
                stat.append("\n");
            }
        }

        /**
         * Always returns true and shows nothing; the real prompting happens in showDialog2, which
         * performAction calls.
         */
        @Override
        protected boolean showDialog(java.awt.Component parent, Object preparedValue) {
            return true;
        }
        /**
         * Modification mask passed to every fireNodeUpdatedEvent call in this executor.
         */
        private static final int ModEverything = 0x0f;

        /**
         * Return contract for performAction: null when the user cancels or chose the file-mob
         * dialog instead, and an empty list after the project lookup or on any exception.
         * Otherwise it returns the chosen import or export files, which may also be empty.
         */
        protected List<java.io.File> showDialog2() {
            LOG.fine("ImportThread::showDialog2");

            // Only the first working node decides the path, even when several nodes are selected.
            net.lorrerel.JXDK.Node node = getWorkingNodes().get(0);
            LOG.fine("Got Node" + node);
            try {
                if (checkImportMimeType(node)) {
                    String title = new net.lorrerel.JXDK.ref.ObjectMoniker(node).toString();
                    return showImportDialog(title);
                } else {
                    if (node instanceof net.lorrerel.JXDK.ProjectNode) {
                        // Project nodes that fail the import check get a moniker lookup instead.
                        // The typed moniker is resolved within the node's project, and the result
                        // only displays a database path or a not-found message, with no import or
                        // export.
                        String inputValue = javax.swing.JOptionPane.showInputDialog(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportAction.showDialog2.inputDialog.title"));
                        net.lorrerel.JXDK.Node thisNode = AvUtil.getNodeFromMoniker(net.lorrerel.JXDK.JXDKUtilities.getProjectNode(node), inputValue);
                        if (thisNode != null) {
                            final String dbpath = ((net.lorrerel.JXDK.DbNode) thisNode).getDbPath();
                            javax.swing.JOptionPane.showMessageDialog(null, dbpath);
                        } else {

                            javax.swing.JOptionPane.showMessageDialog(null, GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportAction.showDialog2.messageDialog.title"));
                        }
                        return new ArrayList<>();
                    } else {
                        // Any other node is cast to DbNode; a failed cast or command inside
                        // getStat lands in the catch below and ends the run with an empty list.
                        final String stat = getStat((net.lorrerel.JXDK.DbNode) node);
                        int choice = javax.swing.JOptionPane.showOptionDialog(null, stat, node.toString(), javax.swing.JOptionPane.YES_NO_CANCEL_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE, null, options, options[2]);

                        // Cancel and the file-mob choice both return null, so performAction stops.
                        // The file-mob dialog and any status changes it makes have already run
                        // here by then.
                        if (choice == 2) {
                            return null;
                        } else if (choice == 1) {
                            showFileMobs(node);
                            return null;
                        } else {
                            // Export path: the save dialog title joins display name and moniker,
                            // e.g. a clip named Intro shows as "Intro (moniker text)".
                            final String name = node.properties().getString(net.lorrerel.JXDK.PropertyKey.DISPLAY_NAME_FORWARD, "");
                            final String moniker = new net.lorrerel.JXDK.ref.ObjectMoniker(node).toString();
                            return showExportDialog(name + " (" + moniker + ")");
                        }
                    }
                }

            } catch (Exception ex) {
                // Logged at SEVERE with an empty message; the empty list makes performAction
                // return without processing anything.
                LOG.log(Level.SEVERE, "", ex);
                return new ArrayList<>();
            }
        }

        @SuppressWarnings("unchecked")
        private void showFileMobs(net.lorrerel.JXDK.Node node) throws CommandFailedException {
            net.lorrerel.JXDK.AbstractAssetFileNode anode = AvUtil.resolveNode(node);
            final String name = node.properties().getString(net.lorrerel.JXDK.PropertyKey.DISPLAY_NAME_FORWARD, "");

            final net.lorrerel.JXDK.collections.NodeCollection physicalMobs = anode.dependencies().usage("Physical_Mob_Dependency").type(net.lorrerel.JXDK.ref.DependencyType.TYPE_FORWARD_LINK);
            net.lorrerel.JXDK.Node[] nodes = Algorithms.toArray(physicalMobs);

            String stat = GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.showFileMobs.clipContainsFileMobs", new Object[]{name, nodes.length});
            int choice = javax.swing.JOptionPane.showOptionDialog(null, stat, node.toString(), javax.swing.JOptionPane.YES_NO_CANCEL_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE, null, options2, options2[2]);
            // Online clears the status property on each file mob to an empty string and sets the
            // clip's media status to online. An update event is fired after each change.
            if (choice == 0) {
                //setOnline
                for (net.lorrerel.JXDK.Node aNode : nodes) {
                    aNode.properties().set(AvPropertyKeys.FILEMOBSTATUS, "");
                    net.lorrerel.JXDK.events.NodeEventModel.getInstance().fireNodeUpdatedEvent(aNode, ModEverything);
                }
                node.properties().set(AvPropertyKeys.MEDIA_STATUS, "online");
                net.lorrerel.JXDK.events.NodeEventModel.getInstance().fireNodeUpdatedEvent(node, ModEverything);

            } else if (choice == 1) {
                //setOffline
                for (net.lorrerel.JXDK.Node aNode : nodes) {
                    // Offline writes 1 into each file mob's status, the same property showFileMob
                    // prints as Offline, and marks the clip offline.
                    aNode.properties().set(AvPropertyKeys.FILEMOBSTATUS, "1");
                    net.lorrerel.JXDK.events.NodeEventModel.getInstance().fireNodeUpdatedEvent(aNode, ModEverything);
                }
                node.properties().set(AvPropertyKeys.MEDIA_STATUS, "offline");
                net.lorrerel.JXDK.events.NodeEventModel.getInstance().fireNodeUpdatedEvent(node, ModEverything);
            } else {
                //goto
                selectFileMobs(nodes);
            }
        }

        @SuppressWarnings("unchecked")
        private void selectFileMobs(Node[] nodes) throws net.lorrerel.JXDK.CommandFailedException {
            if (nodes.length > 0) {
                Node selcetedNode = (Node) javax.swing.JOptionPane.showInputDialog(null, GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportAction.selectFileMobs.message"), GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.AvImportAction.selectFileMobs.title", new Object[]{Integer.valueOf(nodes.length)}), javax.swing.JOptionPane.QUESTION_MESSAGE, null, nodes, nodes[0]);
                net.lorrerel.GUI.vcf.ViewEventModel.fireShowNodeEvent(new net.lorrerel.GUI.vcf.event.ShowNodeEvent(getParentFrame(), selcetedNode, net.lorrerel.GUI.vcf.event.ShowNodeEvent.Type.GoTo));
            } else {
                javax.swing.JOptionPane.showMessageDialog(null, GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportAction.selectFileMobs.message.noFileMobs"));
            }
        }

        /**
         * True only for the six container mime types tested here; a null node, or a missing
         * property read as an empty string, gives false.
         */
        private boolean checkImportMimeType(net.lorrerel.JXDK.Node n) throws net.lorrerel.JXDK.CommandFailedException {
            boolean retVal = false;
            if (n != null) {
                String containerMimeType = n.properties().getString(net.lorrerel.JXDK.PropertyKey.MIMETYPE_FORWARD, "");
                if (containerMimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_LOCAL_BIN) || containerMimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_PBDEVICE) || containerMimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_PROJECT) || containerMimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER) || containerMimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_CATALOG) || containerMimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_WORKSPACE)) {
                    retVal = true;
                }
            }
            LOG.fine("checkImportMimeType returns " + retVal);
            return retVal;
        }

        /**
         * True when the node's mime type equals any entry of InterplayUtil.getAvidMimeTypes; the
         * loop stops at the first match.
         */
        private boolean checkExportMimeType(Node n) throws CommandFailedException {
            boolean retVal = false;
            String containerMimeType = n.properties().getString(PropertyKey.MIMETYPE_FORWARD, "");
            List<String> aList = InterplayUtil.getAvidMimeTypes();
            for (String type : aList) {
                if (containerMimeType.equals(type)) {
                    retVal = true;
                    break;
                }
            }
            LOG.fine("checkExportMimeType returns " + retVal);
            return retVal;
        }

        /**
         * Checks one file in relative to container node n, then fires update events for the result
         * and the node it ran against. The checkin command is chosen by where n sits, and
         * parentNode, the target of the command, changes with it.
         */
        private void importAvidFile(ResponseHandler responseHandler, Node n, java.io.File f) throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {

            ProjectNode project = JXDKUtilities.getProjectNode(n);
            Node parentNode = n;
            java.io.File hf = null;
            // A head frame is looked for next to the file, with the last extension replaced by
            // .jpg: /media/clip.aaf gives /media/clip.jpg, and a.b.xml gives a.b.jpg. A name
            // without a dot gets no head frame, and a .jpg that does not exist is simply not
            // passed on.
            int dotIndex = f.getName().lastIndexOf('.');
            if (dotIndex != -1) {
                String headframeFile = f.getName().substring(0, dotIndex) + ".jpg";
                hf = new java.io.File(f.getParent() + "/" + headframeFile);
            }

            AvCheckinParam abcheckin = null;
            Node clips = null;
            // Local bin and sent-to-playback checkins run against the project node instead of n;
            // the local-bin command also gets fixed project and bin names.
            if (AvUtil.IsInLocalBin((net.lorrerel.JXDK.DbNode) n)) {
                AvCheckinLocalBinCmd ciLocal = AvCheckinLocalBinCmd.create();
                ciLocal.setLocalProject("AvImportlocalProject");
                ciLocal.setLocalBin("AvImportlocalBin");
                abcheckin = ciLocal;
                parentNode = project;
            } else if (AvUtil.IsInSentToPlayback((net.lorrerel.JXDK.DbNode) n)) {
                abcheckin = AvCheckinSentToPlaybackCmd.create();
                parentNode = project;
            } else if (AvUtil.isArchiveNode(n)) {

                // Archive nodes use their own command, configured and executed right here against
                // n, so abcheckin stays null and the shared block below is skipped.
                AvCheckinArchiveCmd archiveCheckin = AvCheckinArchiveCmd.create();
                archiveCheckin.setSourceHost("test");
                archiveCheckin.setBinaryFile(f.getAbsolutePath());
                if ((hf != null) && hf.exists()) {

                    archiveCheckin.setHeadframeFile(hf.getAbsolutePath());
                }

                clips = (Node) archiveCheckin.execute(responseHandler, parentNode);
            } else {

                // Any other container checks in as a folder against n itself.
                abcheckin = AvCheckinFolderCmd.create();
            }

            // Common path for the three non-archive commands: set the binary file and optional
            // head frame, then execute against parentNode.
            if (abcheckin != null) {

                abcheckin.setBinaryFile(f.getAbsolutePath());

                if ((hf != null) && hf.exists()) {
                    abcheckin.setHeadframeFile(hf.getAbsolutePath());
                }
                clips = (Node) abcheckin.execute(responseHandler, parentNode);
            }
            // Both events and the children refresh run after every branch, so listeners are told
            // about the new clips and the parent, and the parent's child list is refreshed if
            // needed.
            net.lorrerel.JXDK.events.NodeEventModel.getInstance().fireNodeUpdatedEvent(clips, ModEverything);
            net.lorrerel.JXDK.events.NodeEventModel.getInstance().fireNodeUpdatedEvent(parentNode, ModEverything);
            parentNode.children().updateIfNeeded();
            LOG.fine("importAvidFiles succeeded");
        }

        /**
         * Copies the reference movie published for a master clip to path with .mov appended, e.g.
         * /out/clip.aaf becomes /out/clip.aaf.mov. When nothing is published the reference path is
         * null and only an info message is logged.
         */
        private void exportQTRM(Node masterMob, String path) throws CommandFailedException, OperationVetoException {
            GetPublishedMediaInfoCommand cmd = GetPublishedMediaInfoCommand.create();
            PublishedMediaInfo info = cmd.execute(getResponseHandler(), masterMob);
            String uncPath = info.getReferenceMovieAbsolutePath();

            if (uncPath != null) {
                String fileName = new StringBuilder(path).append(".mov").toString();
                PlatformFile dest = PlatformManager.fileFromLocalPath(fileName);

                PlatformFile source = null;
                try {
                    // Off Windows, the UNC path is turned into an SMB URL and streamed through
                    // jcifs, and a remote file that does not exist is skipped without error. On
                    // Windows, the UNC path is opened as a local platform file and copied
                    // directly.
                    if (!PlatformManager.isWindows()) {
                        URL url = new URL(JCifsFile.toSMBPath(uncPath));
                        JCifsFile cifsFile = new JCifsFile(url, null);
                        if (cifsFile.exists()) {
                            SmbFileInputStream inputStream = new SmbFileInputStream(cifsFile.getSmbFile());
                            FileOutputStream outputStream = new FileOutputStream(dest.toFile());
                            // Nested finally blocks close the input first and still close the
                            // output if that close throws.
                            try {
                                StreamUtilities.transfer(inputStream, outputStream);
                            } finally {
                                try {
                                    inputStream.close();
                                } finally {
                                    outputStream.close();
                                }
                            }
                        }
                    } else {
                        source = PlatformManager.fileFromLocalPath(uncPath);
                        source.copyFile(dest);
                    }
                    LOG.fine("exportAvidFile (QTRM) from " + uncPath + " to " + dest);
                } catch (IOException e) {
                    throw new CommandFailedException(e);
                }
            } else {
                LOG.info("QTRM file not exported. Not published.");
            }
        }

        /**
         * Checks the asset out to f, then reuses the same command to write a head frame and, for
         * master clips, copies the QTRM movie. A null node or file returns at once without doing
         * anything.
         */
        private void exportAvidFile(Node n, java.io.File f) throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {
            if ((n == null) || (f == null)) {
                return;
            }

            final String id = n.getName();
            LOG.fine("Running Checkout testBinary id=" + id);

            ProjectNode project = net.lorrerel.JXDK.JXDKUtilities.getProjectNode(n);

            final AvCheckoutCmd abcheckout = new AvCheckoutCmd();

            // Settings on abcheckout persist between the two execute calls, so the second run
            // keeps the id and DRM merge flag and only changes the output file and type.
            abcheckout.setMergeDRM(true);
            abcheckout.setId(id);
            abcheckout.setOutputFile(f.getAbsolutePath());
            // The returned node is used below for the master-clip check; only this first
            // checkout's output is required to exist.
            Node node = abcheckout.execute(getResponseHandler(), project);

            // A missing output file is the one hard failure. f is checked on disk, so a checkout
            // that returns without writing it still fails here.
            if (f.exists() == false) {
                throw new CommandFailedException("Export failed: output file not exists");
            }
            LOG.fine("exportAvidFile to " + f.getAbsolutePath());
            // Only CommandFailedException is caught, so head frame or QTRM failures of that kind
            // are logged at FINE and the export of f still counts as done. For f = /out/clip.aaf
            // the head frame goes to /out/clip.aaf.jpg.
            try {
                abcheckout.setOutputFile(f.getAbsolutePath() + ".jpg");
                abcheckout.setType("jpg");
                abcheckout.execute(getResponseHandler(), project);

                String mimeType = node.properties().getString(PropertyKey.MIMETYPE_FORWARD, "");
                if (mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP)) {
                    exportQTRM(node, f.getAbsolutePath());
                }
            } catch (CommandFailedException e) {
                LOG.log(Level.FINE, "exporting file failed ", e);
            }
            LOG.fine("exportAvidFile to " + f.getAbsolutePath() + ".jpg");
            LOG.fine("exportAvidFile returns " + node);
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {

            List<java.io.File> selectedFiles = showDialog2();

            if ((selectedFiles == null) || selectedFiles.size() == 0) {
                return;
            }
            final Iterator<java.io.File> iterator = selectedFiles.iterator();
            while (iterator.hasNext())
            {
                LOG.info("Looping...");
                final java.io.File file = iterator.next();
                LOG.fine("ImportThread::performAction");
                LOG.info("Checking...");
                if (checkImportMimeType(node)) {
                    // During import, a null or missing file stops the loop by throwing a
                    // NullPointerException with a localized message; files handled before it stay
                    // imported.
                    if ((file != null) && file.exists()) {
                        importAvidFile(responseHandler, node, file);
                    } else {
                        throw new NullPointerException(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvImportAction.performAction.errorMessage"));
                    }
                } else if (checkExportMimeType(node)) {
                    exportAvidFile(node, file);
                }
            }
        }

    }

    /**
     * Open-dialog filter: directories always pass so the user can browse into them, and files pass
     * when their name ends in .aaf, .omf or .xml in any letter case, since the name is lowercased
     * first.
     */
    private static class AvFileFilter extends javax.swing.filechooser.FileFilter {

        public AvFileFilter() {
            super();
        }

        @Override
        public String getDescription() {
            return "Show AAF/OMF/XML files.";
        }

        @Override
        public boolean accept(java.io.File dir) {
            final String filename = dir.getName();

            if (filename == null) {
                return false;
            }

            final String name = filename.toLowerCase();

            return dir.isDirectory() || name.endsWith(".aaf") || name.endsWith(".omf") || name.endsWith(".xml");
        }
    }
}
