/*
 * Installs Alloy-specific UI defaults on top of the basic ones. After the base initialisation
 * runs, it builds a flat key/value array of colours, IconResourceLazyValue icon entries, flags, a
 * localised label and UI delegate class names, then passes it to initUIDefaults. The delegate
 * entries send preview, scroll bar, toolbar, root pane and tabbed pane components to the Alloy
 * subclasses in this package.
 */
package net.lorrerel.GUI.platf.alloy;

import java.awt.Color;
import java.io.IOException;

import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;

public class AlloyUIInit extends BasicUIInit {

    public void initUI() throws IOException {
        // The base defaults must be in place first. The UIManager.getColor calls in the array
        // below read their values when the array is built, so they see what the base
        // initialisation installed.
        super.initUI();

        // These are relative resource paths handed to IconResourceLazyValue; the tree expand and
        // collapse icons are PNG, and the rest are GIF.
        final String ALLOY_FILE_ICON_RESOURCE = "images/alloy/file.gif";
        final String ALLOY_FILE_NEWER_ICON_RESOURCE = "images/alloy/file_newer.gif";
        final String ALLOY_FILE_NEWER_OUTDATED_ICON_RESOURCE = "images/alloy/file_newer_outdated.gif";
        final String ALLOY_FILE_OUT_OF_DATE_ICON_RESOURCE = "images/alloy/file_out_of_date.gif";
        // The folder image serves both Tree.closedIcon and Tree.folderIcon.
        final String ALLOY_FOLDER_ICON_RESOURCE = "images/alloy/folder.gif";
        final String ALLOY_FOLDER_OPEN_ICON_RESOURCE = "images/alloy/folder_open.gif";
        final String ALLOY_NO_LOCAL_FILE_ICON_RESOURCE = "images/alloy/no_local_file.gif";
        final String ALLOY_NO_LOCAL_FOLDER_ICON_RESOURCE = "images/alloy/no_local_folder.gif";
        final String ALLOY_AAA_FILE_ICON_RESOURCE = "images/alloy/abstractAssetFile.gif";
        final String ALLOY_AAA_FOLDER_ICON_RESOURCE = "images/alloy/abstractAssetFolder.gif";
        final String ALLOY_AAA_FOLDER_OPEN_ICON_RESOURCE = "images/alloy/abstractAssetFolder_open.gif";
        final String ALLOY_TRASHCAN_ICON_RESOURCE = "images/alloy/trashcan.gif";
        final String ALLOY_TRASHCAN_SMALL_ICON_RESOURCE = "images/alloy/trashcan_small.gif";
        final String ALLOY_DELETED_FOLDER_ICON_RESOURCE = "images/alloy/deleted_folder.gif";
        final String ALLOY_DELETED_FILE_ICON_RESOURCE = "images/alloy/deleted_file.gif";
        final String ALLOY_SYSTEM_FOLDER_ICON_RESOURCE = "images/alloy/system_folder.gif";
        final String ALLOY_SYSTEM_FILE_ICON_RESOURCE = "images/alloy/system_file.gif";
        final String ALLOY_USER_ICON_RESOURCE = "images/alloy/user.gif";
        final String ALLOY_USER_GROUP_ICON_RESOURCE = "images/alloy/user_group.gif";
        final String ALLOY_TREE_EXPANDED_ICON_RESOURCE = "images/alloy/tree_expanded.png";
        final String ALLOY_TREE_COLLAPSED_ICON_RESOURCE = "images/alloy/tree_collapsed.png";

        // Entries alternate key then value, so the array length must stay even; a key inserted
        // without its value shifts every later pair, for example turning a colour into a key.
        // Tree.hash copies the current Tree.background colour. The UI entries name classes whose
        // static createUI Swing calls reflectively for components with that UI class ID.
        final Object[] defaults = {
                "PreviewUI",
                "net.lorrerel.GUI.platf.alloy.AlloyPreviewUI",

                "Preview.background", Color.white,

                "Preview.mainPanelBackground", null, // inherit
                "Preview.thumbnailPanelBackground", null, // inherit
                "Preview.thumbnailPanelBorder", null, // inherit

                "Table.background", Color.white,
                "ToggleView.background", Color.white,

                "Tree.hash", UIManager.getColor("Tree.background"),

                "Tree.collapsedIcon", new IconResourceLazyValue(ALLOY_TREE_COLLAPSED_ICON_RESOURCE),
                "Tree.expandedIcon", new IconResourceLazyValue(ALLOY_TREE_EXPANDED_ICON_RESOURCE),
                "Tree.closedIcon", new IconResourceLazyValue(ALLOY_FOLDER_ICON_RESOURCE),
                "Tree.openIcon", new IconResourceLazyValue(ALLOY_FOLDER_OPEN_ICON_RESOURCE),
                "Tree.fileIcon", new IconResourceLazyValue(ALLOY_FILE_ICON_RESOURCE),
                "Tree.fileNewerIcon", new IconResourceLazyValue(ALLOY_FILE_NEWER_ICON_RESOURCE),
                "Tree.fileNewerOutdatedIcon", new IconResourceLazyValue(ALLOY_FILE_NEWER_OUTDATED_ICON_RESOURCE),
                "Tree.fileOutOfDateIcon", new IconResourceLazyValue(ALLOY_FILE_OUT_OF_DATE_ICON_RESOURCE),
                "Tree.folderIcon", new IconResourceLazyValue(ALLOY_FOLDER_ICON_RESOURCE),
                "Tree.abstractAssetFileIcon", new IconResourceLazyValue(ALLOY_AAA_FILE_ICON_RESOURCE),
                "Tree.abstractAssetFolderIcon", new IconResourceLazyValue(ALLOY_AAA_FOLDER_ICON_RESOURCE),
                "Tree.abstractAssetOpenIcon", new IconResourceLazyValue(ALLOY_AAA_FOLDER_OPEN_ICON_RESOURCE),
                "Tree.noLocalLeafIcon", new IconResourceLazyValue(ALLOY_NO_LOCAL_FILE_ICON_RESOURCE),
                "Tree.noLocalIcon", new IconResourceLazyValue(ALLOY_NO_LOCAL_FOLDER_ICON_RESOURCE),
                "Tree.trashcanIcon", new IconResourceLazyValue(ALLOY_TRASHCAN_ICON_RESOURCE),
                "Tree.trashcanSmallIcon", new IconResourceLazyValue(ALLOY_TRASHCAN_SMALL_ICON_RESOURCE),
                "Tree.deletedFolderIcon", new IconResourceLazyValue(ALLOY_DELETED_FOLDER_ICON_RESOURCE),
                "Tree.deletedFileIcon", new IconResourceLazyValue(ALLOY_DELETED_FILE_ICON_RESOURCE),
                "Tree.systemFolderIcon", new IconResourceLazyValue(ALLOY_SYSTEM_FOLDER_ICON_RESOURCE),
                "Tree.systemFileIcon", new IconResourceLazyValue(ALLOY_SYSTEM_FILE_ICON_RESOURCE),
                "Tree.userIcon", new IconResourceLazyValue(ALLOY_USER_ICON_RESOURCE),
                "Tree.userGroupIcon", new IconResourceLazyValue(ALLOY_USER_GROUP_ICON_RESOURCE),

                "BrowseForFolderDialog.rootLabel"
                    , GuiLocalization.getInstance().getString(
                        "net.lorrerel.GUI.BrowseForFolderDialog.Root.MacOS.Label"
                    ),

                "DragAndDropTree.selectIfRejected", Boolean.FALSE,
                "DragAndDropTable.selectIfRejected", Boolean.FALSE,

                "NodeComparator.SortFoldersFirst", Boolean.TRUE,

                "BasicTriStateBoxIcon.overlay", Color.LIGHT_GRAY,
                "BasicTriStateBoxIcon.alpha", new Float(0.5f),

                "ScrollBarUI", "net.lorrerel.GUI.platf.alloy.AlloyScrollBarUI",
                "ToolBarUI", "net.lorrerel.GUI.platf.alloy.AlloyToolBarUI",
                "RootPaneUI", "net.lorrerel.GUI.platf.alloy.AlloyRootPaneUI",

                "TabbedPaneUI", "net.lorrerel.GUI.platf.alloy.AlloyTabbedPaneUI",

                "Preview.mainPanelBackground", UIManager.getColor("TabbedPane.selected"),
                "Preview.background", UIManager.getColor("TabbedPane.selected")

        };
        // Preview.mainPanelBackground and Preview.background each occur twice in the array: first
        // as null and white, then near the end as the tabbed pane selected colour. The outcome
        // depends on how initUIDefaults treats repeated keys; if it stores pairs in order, as
        // UIDefaults.putDefaults does, the later colours win.
        initUIDefaults(defaults);
    }

}
