package net.lorrerel.GUI.platf.basic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.platf.UIInit;
import net.lorrerel.GUI.util.BlankIcon;

/**
 * The UI defaults every look and feel of the client shares: the UI delegates of the client's own
 * components, its key bindings, and the colours, fonts, borders and icons its components read from
 * the UIManager. The look-and-feel specific inits put their own entries after these.
 */
public class BasicUIInit implements UIInit {

    /**
     * Delegate class names are built from this package. The UI defaults load the class named under
     * a component's UI class ID key.
     */
    private static final String BASIC = "net.lorrerel.GUI.platf.basic.";

    /**
     * Fallbacks for images the resources don't ship: the nearest shipped image, and for
     * the overlays and everything else a transparent 16x16 image, so no reader gets null.
     */
    private static final java.util.Map<String, String> FALLBACK = new java.util.HashMap<String, String>();
    static {
        // The array is read in pairs: a missing image, then the image used in its place. It must
        // keep an even length, or the loop below reads past its end. A fallback may have a
        // fallback of its own, but no chain may lead back to a name already in it, or a lookup
        // over missing images never ends.
        String[] pairs = {"basic/error.png", "admin/delete2.png", "basic/busy.gif", "basic/overlays/hourglass.png",
            "basic/arrow_up.gif", "admin/arrow_right_blue.png", "basic/mail_reply.png", "icon_mail_forward.png",
            "basic/mail_reply_all.png", "icon_mail_forward.png", "basic/maximize.png", "icon_view.png",
            "basic/minimize.png", "annotations/icon_small_arrow_down.gif", "basic/merge_content.png", "icon_synchronize.png",
            "basic/merge_structure.png", "icon_synchronize.png", "basic/private.png", "admin/data_lock.png",
            "basic/public.png", "admin/data.png", "basic/search_filtered.png", "icon_search.png"};
        for (int i = 0; i < pairs.length; i += 2)
            FALLBACK.put(pairs[i], pairs[i + 1]);
    }

    /**
     * The value is made only when the key is first read. The UI defaults then keep the made icon
     * in place of this lazy value, so the resources are searched once per key.
     */
    private static UIDefaults.LazyValue icon(final String resource) {
        return table -> {
            // The chain is followed until an image is found or a name has no fallback. A missing
            // "basic/mail_reply.png" tries "icon_mail_forward.png"; if that is missing too, the
            // lookup gives null and the loop ends.
            for (String name = resource; name != null; name = FALLBACK.get(name)) {
                // Class loader resource names are relative to the class path root and take no
                // leading slash.
                if (BasicUIInit.class.getClassLoader().getResource("images/" + name) != null)
                    return new IconResourceLazyValue("images/" + name).createValue(table);
            }
            // A blank transparent icon, so readers of icon keys never get null.
            return new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        };
    }

    /** A localized text, looked up when first read. */
    private static UIDefaults.LazyValue text(final String key) {
        // The text comes from the localization that is current when the key is first read, and is
        // kept after that.
        return table -> GuiLocalization.getInstance().getString(key);
    }

    private static KeyStroke key(int keyCode, int modifiers) {
        return KeyStroke.getKeyStroke(keyCode, modifiers);
    }

    public void initUI() throws IOException {
        // The platform's menu shortcut modifier, so the same table gives the usual shortcut key on
        // every system.
        final int menu = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        // One colour serves every selection highlight below; the rubberband border uses its darker
        // shade.
        final Color selection = new Color(0x3875d7);
        // Shared by the table, the tree and components without focus, so all inactive selections
        // look alike.
        final Color inactiveSelection = new Color(0xd4d4d4);
        // Base of the error dialog font; the info field (italic) and the preview (11 point) derive
        // theirs from it.
        final Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
        // One border instance serves both the preview's viewer panel and the toolbar buttons.
        final Border empty = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        // Keys and values alternate, so the array must keep an even length. Colours, fonts and
        // borders are made now and shared by all readers; icons and texts are lazy values, made
        // when first read. Several keys name the same image, and each key still makes its own
        // icon. TriStateBox.icon reads CheckBox.icon only when it is first read, so it wraps
        // whatever the look and feel has put there by then. Frame.defaultIcon holds an Image, not
        // an Icon. BooleanRenderer.false.icon is a blank 16x16 icon, so a false cell still takes
        // that room.
        initUIDefaults(new Object[] {
                // delegates
                "PreviewUI", BASIC + "BasicPreviewUI",
                "AdvancedDialogUI", BASIC + "BasicAdvancedDialogUI",
                "OkCancelPanelUI", BASIC + "BasicOkCancelPanelUI",
                "TriStateBoxUI", BASIC + "BasicTriStateBoxUI",
                "NodeTreeUI", BASIC + "BasicTreeUI",
                "TableUI", BASIC + "BasicTableUI",
                "ToolBarUI", BASIC + "BasicToolBarUI",
                "RootPaneUI", BASIC + "BasicRootPaneUI",
                "ScrollBarUI", BASIC + "BasicScrollBarUI",
                "TextFieldUI", BASIC + "BasicTextFieldUI",
                "TextAreaUI", BASIC + "BasicTextAreaUI",
                "UseHeavyWeightPopupMenu", Boolean.FALSE,

                // mouse selection modifiers: shift extends, the menu key adds
                "MouseEvent.singleIntervalSelection", Integer.valueOf(InputEvent.SHIFT_MASK),
                "MouseEvent.multipleIntervalSelection", Integer.valueOf(menu),

                // keys; the actions' own letters (AbstractGUIAction.setAcceleratorKey) go with this mask
                "AbstractGUIAction.menuShortcutKeyMask", Integer.valueOf(menu | InputEvent.SHIFT_MASK),
                "DeleteAction.acceleratorKey", key(KeyEvent.VK_DELETE, 0),
                "CloseWindowAction.acceleratorKey", key(KeyEvent.VK_W, menu),
                "CopyAction.acceleratorKey", key(KeyEvent.VK_C, menu),
                "CutAction.acceleratorKey", key(KeyEvent.VK_X, menu),
                "PasteAction.acceleratorKey", key(KeyEvent.VK_V, menu),
                "QuitAction.acceleratorKey", key(KeyEvent.VK_Q, menu),
                "RenameAction.acceleratorKey", key(KeyEvent.VK_F2, 0),
                "SearchAction.acceleratorKey", key(KeyEvent.VK_F, menu),
                "ShowPopupAction.acceleratorKey", key(KeyEvent.VK_F10, InputEvent.SHIFT_MASK),
                "Component.deleteKey", key(KeyEvent.VK_DELETE, 0),
                "NodeComponent.DefaultKeyboardAction.Key", key(KeyEvent.VK_ENTER, 0),
                "ToggleView.toggleKey.forwards", key(KeyEvent.VK_F6, 0),
                "ToggleView.toggleKey.backwards", key(KeyEvent.VK_F6, InputEvent.SHIFT_MASK),
                "ToggleView.toggleThumbnailSizeKey.forwards", key(KeyEvent.VK_F8, 0),
                "ToggleView.toggleThumbnailSizeKey.backwards", key(KeyEvent.VK_F8, InputEvent.SHIFT_MASK),

                // colours
                "RubberbandBorder.alpha", Float.valueOf(0.25f),
                "RubberbandBorder.backgroundColor", selection,
                "RubberbandBorder.borderColor", selection.darker(),
                "Table.alternateRowColor", new Color(0xf2f5fa),
                "Table.selectionInactiveBackground", inactiveSelection,
                "Table.selectionInactiveForeground", Color.BLACK,
                "Tree.selectionInactiveBackground", inactiveSelection,
                "Tree.selectionInactiveForeground", Color.BLACK,
                "JComponent.noFocusSelectionBackground", inactiveSelection,
                "CardNodeListCellRenderer.background", Color.WHITE,
                "CardNodeListCellRenderer.selectionBackground", selection,
                "Preview.foreground", Color.BLACK,
                "Preview.selectionBackground", selection,
                "Preview.selectionForeground", Color.WHITE,
                "Preview.viewerPanelBackground", Color.WHITE,
                "DefaultPreviewCellRenderer.imagePanelBackground", Color.WHITE,
                "ErrorFrame.borderColor", new Color(0xcc0000),
                "Notification.borderColor", new Color(0x3875d7),
                "SearchComponent.errorColor", new Color(0xffd0d0),

                // fonts and sizes
                "ErrorDialog.font", font,
                "InfoTextField.font", font.deriveFont(Font.ITALIC),
                "Preview.font", font.deriveFont(11f),
                "ErrorDialog.height", Integer.valueOf(120),
                "Table.rowHeight", Integer.valueOf(18),

                // borders and margins
                "DefaultPreviewCellRenderer.imagePanelBorder", BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                "Preview.viewerPanelBorder", empty,
                "Preview.focusCellHighlightBorder", BorderFactory.createLineBorder(selection),
                "SnapshotSelector.selectionBorder", BorderFactory.createLineBorder(selection, 2),
                "EditField.textfield.editBorder", BorderFactory.createLineBorder(Color.GRAY),
                "EditField.textfield.editEmtpyBorder", BorderFactory.createLineBorder(Color.RED),
                "JCalendarField.fieldAndButtonInBorder", Boolean.TRUE,
                "ToolbarButton.border", empty,
                "ToolbarButton.mouseOverBorder", BorderFactory.createEtchedBorder(),
                "ToolbarButton.mousePressedBorder", BorderFactory.createLoweredBevelBorder(),
                "ToolbarButton.margin", new Insets(1, 1, 1, 1),
                "BrowseButton.margin", new Insets(0, 4, 0, 4),

                // texts
                "AdvancedDialog.advancedButtonText", text("net.lorrerel.GUI.components.AdvancedDialog.advancedButtonText"),
                "AdvancedDialog.hideButtonText", text("net.lorrerel.GUI.components.AdvancedDialog.hideButtonText"),
                "BrowseButton.text", "...",
                "BrowseForFolderDialog.renameFolderErrorText", text("net.lorrerel.GUI.BrowseForFolderDialog.renameFolderErrorText"),

                // icons
                "Application.logo", icon("workgroup/splash_access_app.jpg"),
                // an Image: NXNFrame, PrintPreviewDialog ... pass it to setIconImage
                "Frame.defaultIcon", (UIDefaults.LazyValue) table -> net.lorrerel.common.ResourceUtilities.loadImageResource("images/icon_view.png"),
                "Logon.large.icon", icon("icon_login_large.png"),
                "ChangePassword.large.icon", icon("icon_change_password_large.png"),
                "LoadingNode.icon", icon("basic/overlays/hourglass.png"),
                "AbstractHeadFrameService.LoadingIcon", icon("basic/overlays/hourglass.png"),
                "AbstractHeadFrameService.ErrorIcon", icon("basic/error.png"),
                "Preview.errorImageLoading.icon", icon("basic/error.png"),
                "Preview.unknownkImageLoading.icon", icon("icon_unknown_large.png"),
                "Spinner.busyIcon", icon("basic/busy.gif"),
                "SearchLabel.busy.icon", icon("basic/busy.gif"),
                "SearchLabel.still.icon", icon("icon_search.png"),
                "SearchLabel.still.filtered.icon", icon("basic/search_filtered.png"),
                "SearchDialog.searchIcon2", icon("icon_search.png"),
                "MailBrowserDialog.newMessageButton.icon", icon("icon_mailbrowser.png"),
                "MailBrowserDialog.replyButton.icon", icon("basic/mail_reply.png"),
                "MailBrowserDialog.replyAllButton.icon", icon("basic/mail_reply_all.png"),
                "MailBrowserDialog.forwardButton.icon", icon("icon_mail_forward.png"),
                "MailBrowserDialog.deleteMailButton.icon", icon("icon_delete.png"),
                "Tree.projectIcon", icon("avid/icon_project.png"),
                "Tree.projectArchiveIcon", icon("nisis/icon_archive_database.png"),
                "Tree.linkOverlayIcon", icon("basic/overlays/link.png"),
                "Tree.brokenLinkOverlayIcon", icon("basic/overlays/broken_link.png"),
                "Tree.reservedIconOverlay", icon("basic/overlays/reserved.png"),
                "Reserved.state", icon("basic/overlays/reserved.png"),
                "Tree.referencedAssetIconOverlay", icon("basic/overlays/referenced.png"),
                "Tree.secureOverlayIcon", icon("basic/overlays/secure.png"),
                "Tree.checkOutOverlayIcon", icon("basic/overlays/checked_out.png"),
                "Tree.checkOutMultiOverlayIcon", icon("basic/overlays/checked_out_multi.png"),
                "Tree.checkOutRemoteOverlayIcon", icon("basic/overlays/checked_out_remote.png"),
                "Tree.checkOutDiffLocOverlayIcon", icon("basic/overlays/checked_out_other_location.png"),
                "Tree.isPlayableOverlayIcon", icon("mediaplayer/media_play.png"),
                "Tree.isPlayableEwcOverlayIcon", icon("mediaplayer/media_play.png"),
                "Tree.discItem", icon("basic/overlays/disc.png"),
                // node type icons the icon mutators (util.icons.DefaultIconMutator ...) name;
                // the Avid and Alloy UIInits override the ones they have their own images for
                "Tree.projectNodeIcon", icon("avid/icon_project.png"),
                "Tree.workspaceNodeIcon", icon("avid/aa_folder_closed.png"),
                "Tree.serverIcon", icon("avid/disk_blue_ok.png"),
                "Tree.folderIcon", icon("alloy/folder.gif"),
                "Tree.fileIcon", icon("alloy/file.gif"),
                "Tree.systemFolderIcon", icon("alloy/system_folder.gif"),
                "Tree.systemFileIcon", icon("alloy/system_file.gif"),
                "Tree.abstractAssetFileIcon", icon("alloy/abstractAssetFile.gif"),
                "Tree.bundleIcon", icon("alloy/abstractAssetFolder.gif"),
                "Tree.defaultVirtualNodeIcon", icon("alloy/folder.gif"),
                "Tree.mediaIcon", icon("alloy/file.gif"),
                "Tree.userIcon", icon("alloy/user.gif"),
                "Tree.userGroupIcon", icon("alloy/user_group.gif"),
                "Tree.roleIcon", icon("avid/scroll.png"),
                "Tree.historyContainerIcon", icon("icon_history.png"),
                "Tree.messengerIcon", icon("icon_mailbrowser.png"),
                "Tree.savedSearchIcon", icon("icon_search.png"),
                "Tree.projectArchiveFolderIcon", icon("avid/icon_archive_folder.png"),
                "Tree.deletedFolderIcon", icon("alloy/deleted_folder.gif"),
                "Tree.deletedFileIcon", icon("alloy/deleted_file.gif"),
                "Tree.trashcanIcon", icon("alloy/trashcan.gif"),
                "Tree.trashcanSmallIcon", icon("alloy/trashcan_small.gif"),
                "History.versionFileIcon", icon("alloy/file.gif"),
                "History.versionFileOnlineIcon", icon("alloy/file_newer.gif"),
                "History.versionFileMoveIcon", icon("alloy/file.gif"),
                "History.versionFileRenameIcon", icon("icon_rename.png"),
                "History.versionFileDeletedIcon", icon("alloy/deleted_file.gif"),
                "History.versionFileUndeletedIcon", icon("icon_restore.png"),
                "History.versionLabelIcon", icon("icon_add_label.png"),
                "TriStateBox.otherStateIcon", icon("basic/tristate/checkbox_other_small.png"),
                "TriStateBox.icon", (UIDefaults.LazyValue) table -> new BasicTriStateBoxIcon(UIManager.getIcon("CheckBox.icon")),
                "CheckBox.selectedIcon", icon("alloy/check_small.png"),
                "BooleanRenderer.true.icon", icon("alloy/check_small.png"),
                "BooleanRenderer.false.icon", new BlankIcon(16, 16),
                "BranchMerge.contentMerge.icon", icon("basic/merge_content.png"),
                "BranchMerge.structureMerge.icon", icon("basic/merge_structure.png"),
                "Button.applySelectionIcon", icon("alloy/check_small.png"),
                "Button.deleteIcon", icon("admin/delete_16.png"),
                "Button.privateIcon", icon("basic/private.png"),
                "Button.publicIcon", icon("basic/public.png"),
                "ServerList.addIcon", icon("admin/add2.png"),
                "admin.ICON_PLUS", icon("admin/navigate_plus_smaller.png"),
                "admin.ICON_REFRESH_ROLE", icon("admin/scroll_refresh.png"),
                "admin.ICON_REMOVE_ROLE", icon("admin/scroll_delete.png"),
                "admin.ICON_SET_ROLE", icon("admin/scroll_ok.png"),
                "AdvancedDialog.arrowDown", icon("annotations/icon_small_arrow_down.gif"),
                "AdvancedDialog.arrowUp", icon("basic/arrow_up.gif"),
                "EditField.okButton.icon", icon("alloy/check_small.png"),
                "EditField.cancelButton.icon", icon("admin/delete_16.png"),
                "TabbedPane.closeTabIcon", icon("icon_window_close.png"),
                "MessageFrame.button.dismissall", icon("icon_window_close.png"),
                "MessageFrame.button.minimize", icon("basic/minimize.png"),
                "InnerWindowPanel.closeActiveIcon", icon("icon_window_close.png"),
                "InnerWindowPanel.closeInActiveIcon", icon("icon_window_close.png"),
                "InnerWindowPanel.maximizeActiveIcon", icon("basic/maximize.png"),
                "InnerWindowPanel.maximizeInActiveIcon", icon("basic/maximize.png"),
                "InnerWindowPanel.minimizeActiveIcon", icon("basic/minimize.png"),
                "InnerWindowPanel.minimizeInActiveIcon", icon("basic/minimize.png") });
    }

    /**
     * Puts the key/value pairs into the UI defaults; a null value removes the key, so the look
     * and feel's own value applies.
     */
    protected void initUIDefaults(Object[] keyValues) {
        // A subclass can override this to change the pairs before they reach the UI manager.
        UIManager.getDefaults().putDefaults(keyValues);
    }
}
