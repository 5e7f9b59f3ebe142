/*
 * Installs the Avid platform's Swing look-and-feel defaults on top of those set up by the basic
 * platform initializer. initUI first runs the inherited setup. It then builds resource paths for
 * tree, header-button and spinner images, and picks a ledger color from UIManager or a fixed
 * fallback. Next it lays out a flat key/value array that maps UIDefaults keys to UI delegate class
 * names, colors, flags, localized text, icon values and reflectively built borders. As the last
 * step, that array is handed to the inherited initUIDefaults. Several values are read from
 * UIManager while the array is built, so the result depends on what is installed before this
 * method runs.
 */
package net.lorrerel.GUI.platf.avid;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;

/**
 * Initialize UI defaults for Avid platform
 */
public class AvidUIInit extends BasicUIInit
{

	/**
	 * Put/Override values for Avid into the UIDefaults map. Call super class implementation of initUI
	 * @throws IOException If the super class initialization fails
	 */
	@Override
	public void initUI() throws IOException
	{
		// Runs first so the basic defaults are in place before the Avid entries are added. The
		// UIManager color and URL lookups further down see the state left after this call, and the
		// Avid array is applied after it.
		super.initUI();

		//platform resource paths
		final String PROJECT_ICON_RESOURCE = "images/avid/icon_project.png";
		// Same path as PROJECT_ICON_RESOURCE, as is the next constant, so the connected,
		// not-connected and reconnecting project keys in the tree all load one image file.
		final String PROJECT_NOT_CONNECTED_ICON_RESOURCE = "images/avid/icon_project.png";
		final String PROJECT_RECONNECTING_ICON_RESOURCE = "images/avid/icon_project.png";

		//icon paths
		final String ALLOY_FILE_ICON_RESOURCE = "images/alloy/file.gif";
		// All these paths are relative, with no leading slash. Folder images come from
		// images/avid, while file, trash, system and user images come from images/alloy.
		final String ALLOY_FILE_NEWER_ICON_RESOURCE = "images/alloy/file_newer.gif";
		final String ALLOY_FILE_NEWER_OUTDATED_ICON_RESOURCE = "images/alloy/file_newer_outdated.gif";
		final String ALLOY_FILE_OUT_OF_DATE_ICON_RESOURCE = "images/alloy/file_out_of_date.gif";
		// The same path is reused by ALLOY_NO_LOCAL_FOLDER_ICON_RESOURCE and
		// ALLOY_AAA_FOLDER_ICON_RESOURCE, so Tree.closedIcon, Tree.folderIcon, Tree.noLocalIcon
		// and Tree.abstractAssetFolderIcon all point at one file.
		final String ALLOY_FOLDER_ICON_RESOURCE = "images/avid/aa_folder_closed.png";
		// Shared with ALLOY_AAA_FOLDER_OPEN_ICON_RESOURCE, so Tree.openIcon and
		// Tree.abstractAssetOpenIcon resolve to the same image.
		final String ALLOY_FOLDER_OPEN_ICON_RESOURCE = "images/avid/aa_folder_open.png";
		// Unlike the no-local folder, which reuses the avid folder image, the no-local file has
		// its own alloy image.
		final String ALLOY_NO_LOCAL_FILE_ICON_RESOURCE = "images/alloy/no_local_file.gif";
		final String ALLOY_NO_LOCAL_FOLDER_ICON_RESOURCE = "images/avid/aa_folder_closed.png";
		// Same file as ALLOY_FILE_ICON_RESOURCE, so Tree.fileIcon and Tree.abstractAssetFileIcon
		// share one image.
		final String ALLOY_AAA_FILE_ICON_RESOURCE = "images/alloy/file.gif";
		final String ALLOY_AAA_FOLDER_ICON_RESOURCE = "images/avid/aa_folder_closed.png";
		final String ALLOY_AAA_FOLDER_OPEN_ICON_RESOURCE = "images/avid/aa_folder_open.png";
		final String ALLOY_TRASHCAN_ICON_RESOURCE = "images/alloy/trashcan.gif";
		final String ALLOY_TRASHCAN_SMALL_ICON_RESOURCE = "images/alloy/trashcan_small.gif";
		final String ALLOY_DELETED_FOLDER_ICON_RESOURCE = "images/alloy/deleted_folder.gif";
		final String ALLOY_DELETED_FILE_ICON_RESOURCE = "images/alloy/deleted_file.gif";

		// System, user and group icons come from the alloy directory as GIFs; only the role icon
		// below is an avid PNG.
		final String ALLOY_SYSTEM_FOLDER_ICON_RESOURCE = "images/alloy/system_folder.gif";
		final String ALLOY_SYSTEM_FILE_ICON_RESOURCE = "images/alloy/system_file.gif";
		final String ALLOY_USER_ICON_RESOURCE = "images/alloy/user.gif";
		final String ALLOY_USER_GROUP_ICON_RESOURCE = "images/alloy/user_group.gif";
		final String ROLE_ICON_RESOURCE = "images/avid/scroll.png";

		// Every sizer, toggle, header-button and spinner path below is built by appending a file
		// name to this prefix, except ALLOY_CATEGORIES_ICON. Since this is a final local
		// initialized with a literal, those concatenations are compile-time constants.
		final String BUTTON_IMAGE_PREFIX = "com/dratetro/workgroup/resources/images/buttons/";

		// Each sizer size has a normal and a pressed image. The SwitchPaneButtonHeader.Sizer
		// entries pass the normal image first, followed by three pressed-image arguments.
		final String ALLOY_SIZER_SMALL = BUTTON_IMAGE_PREFIX + "sizer_small.gif";
		final String ALLOY_SIZER_MEDIUM = BUTTON_IMAGE_PREFIX + "sizer_medium.gif";
		final String ALLOY_SIZER_LARGE = BUTTON_IMAGE_PREFIX + "sizer_large.gif";
		final String ALLOY_SIZER_SMALL_PRESSED = BUTTON_IMAGE_PREFIX + "sizer_small_pressed.gif";
		final String ALLOY_SIZER_MEDIUM_PRESSED = BUTTON_IMAGE_PREFIX + "sizer_medium_pressed.gif";
		final String ALLOY_SIZER_LARGE_PRESSED = BUTTON_IMAGE_PREFIX + "sizer_large_pressed.gif";

		// Plain toggle images, paired with the pressed variants that follow. The Toggle.list,
		// Toggle.card and Toggle.thumb entries pass the plain image first and the pressed one in
		// the other three slots.
		final String ALLOY_TOGGLE_LIST = BUTTON_IMAGE_PREFIX + "toggle_list.gif";
		final String ALLOY_TOGGLE_CARD = BUTTON_IMAGE_PREFIX + "toggle_card.gif";
		final String ALLOY_TOGGLE_THUMB = BUTTON_IMAGE_PREFIX + "toggle_thumbnail.gif";
		// Extended images feed only the SwitchPaneButtonHeader.Toggle.extendedMode keys. There is
		// no extended list image, and no extendedMode.list key.
		final String ALLOY_TOGGLE_CARD_EXTENDED = BUTTON_IMAGE_PREFIX + "toggle_card_extended.gif";
		final String ALLOY_TOGGLE_THUMB_EXTENDED = BUTTON_IMAGE_PREFIX + "toggle_thumbnail_extended.gif";
		final String ALLOY_TOGGLE_LIST_PRESSED = BUTTON_IMAGE_PREFIX + "toggle_list_pressed.gif";
		final String ALLOY_TOGGLE_CARD_PRESSED = BUTTON_IMAGE_PREFIX + "toggle_card_pressed.gif";
		final String ALLOY_TOGGLE_THUMB_PRESSED = BUTTON_IMAGE_PREFIX + "toggle_thumbnail_pressed.gif";
		final String ALLOY_TOGGLE_CARD_EXTENDED_PRESSED = BUTTON_IMAGE_PREFIX + "toggle_card_extended_pressed.gif";
		// The literal is split only across lines. The pieces join at compile time into one path
		// ending in toggle_thumbnail_extended_pressed.gif.
		final String ALLOY_TOGGLE_THUMB_EXTENDED_PRESSED = BUTTON_IMAGE_PREFIX + "toggle_thumbnail_extended_pressed" +
			".gif";

		//icons for search/navigator header buttons
		//close button icon
		final String ALLOY_VIEW_HEADER_CLOSE_ICON = BUTTON_IMAGE_PREFIX + "button_close.gif";
		//close button icon pressed
		final String ALLOY_VIEW_HEADER_CLOSE_PRESSED_ICON = BUTTON_IMAGE_PREFIX + "button_close_pressed.gif";
		//pin button icon
		final String ALLOY_VIEW_HEADER_PIN_ICON = BUTTON_IMAGE_PREFIX + "button_pin.gif";
		//pin button pressed icon
		final String ALLOY_VIEW_HEADER_PIN_PRESSED_ICON = BUTTON_IMAGE_PREFIX + "button_pin_pressed.gif";
		//pin button pinned icon
		final String ALLOY_VIEW_HEADER_PIN_PINNED_ICON = BUTTON_IMAGE_PREFIX + "button_pin_pinned.gif";
		//pin button pinned pressed icon
		final String ALLOY_VIEW_HEADER_PIN_PINNED_PRESSED_ICON = BUTTON_IMAGE_PREFIX + "button_pin_pinned_pressed" +
			".gif";

		//update spinner icon
		final String ALLOY_VIEW_HEADER_UPDATE_SPINNER_ENABLED = BUTTON_IMAGE_PREFIX + "update_spinner_enabled.gif";

		//update spinner icon pressed
		final String ALLOY_VIEW_HEADER_UPDATE_SPINNER_PRESSED = BUTTON_IMAGE_PREFIX + "update_spinner_pressed.gif";

		//update spinner icon disabled
		final String ALLOY_VIEW_HEADER_UPDATE_SPINNER_DISABLED =
			BUTTON_IMAGE_PREFIX + "update_spinner_disabled.gif";

		//update spinner animation
		final String ALLOY_VIEW_HEADER_UPDATE_SPINNER_ANIM = BUTTON_IMAGE_PREFIX +
			"update_spinner_animation.gif";

		// Used with a five-argument pattern like the close button: the normal image twice, then
		// the pressed image twice, then a trailing null.
		final String ALLOY_VIEW_HEADER_NAV_UP_ICON = BUTTON_IMAGE_PREFIX + "navigate_up_button.gif";
		// The split literal joins at compile time into a path ending in
		// navigate_up_button_pressed.gif.
		final String ALLOY_VIEW_HEADER_NAV_UP_PRESSED_ICON = BUTTON_IMAGE_PREFIX + "navigate_up_button_pressed" +
			".gif";
		// A full literal rather than a prefix-based path. It sits one directory above the buttons
		// folder, is a PNG, and feeds Categories.icon.
		final String ALLOY_CATEGORIES_ICON = "com/dratetro/workgroup/resources/images/icon_categories.png";
		// Read as a single image for Login.spinnerIcon, with no pressed or disabled variants.
		final String ALLOY_LOGIN_SPINNER = BUTTON_IMAGE_PREFIX + "login_spinner.gif";

		// Starts as null, but both branches below assign it, so NodeTable.stripedModeColor and
		// TableHeader.background always receive a non-null color.
		Color LEDGER_COLOR = null;
		// Prefers a Table.ledgerColor that is already defined, so striped rows and the table
		// header follow it. The key is looked up once to test and again to read.
		if (UIManager.getColor("Table.ledgerColor") != null)
		{
			LEDGER_COLOR = UIManager.getColor("Table.ledgerColor");
		} else
		{
			// Fallback when no ledger color is defined, with RGB components 229, 240 and 246.
			// Wrapping it in ColorUIResource marks it as a UI default rather than an
			// application-set color, so Swing may replace it when the look and feel changes.
			LEDGER_COLOR = new ColorUIResource(
				229, 240, 246);
		}
		// Read in pairs: each even index holds a UIDefaults key and the next index holds its
		// value, so entries are added or removed two elements at a time. All values are computed
		// now, including the localized root label and every UIManager.get and getColor argument.
		// The ProxyLazyValue entries defer only construction of the named border class, which
		// happens by reflection on first lookup using the arguments captured here.
		// MultiMessageDialog.selectionBorder calls brighter() directly on
		// Table.selectionBackground, so that color must already be defined. Preview.background and
		// Preview.mainPanelBackground each occur twice: first as white and null, later as the
		// TabbedPane.selected color.
		Object[] defaults = {
			"PreviewUI", "net.lorrerel.GUI.platf.avid.AvidPreviewUI",
			"Preview.background", Color.white,
			"Preview.mainPanelBackground", null,
			"Preview.thumbnailPanelBackground", null,
			"Preview.thumbnailPanelBorder", null,
			"Table.background", Color.white,
			"ToggleView.background", Color.white,
			//Tree Icons
			"Tree.projectNodeIcon", new IconResourceLazyValue(PROJECT_ICON_RESOURCE),
			"Tree.projectNotConnectedIcon", new IconResourceLazyValue(PROJECT_NOT_CONNECTED_ICON_RESOURCE),
			"Tree.projectReconnectingIcon", new IconResourceLazyValue(PROJECT_RECONNECTING_ICON_RESOURCE),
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
			"Tree.roleIcon", new IconResourceLazyValue(ROLE_ICON_RESOURCE),
			//Categories Icon
			"Categories.icon", new IconResourceLazyValue(ALLOY_CATEGORIES_ICON),
			//ICONS for switch header buttons
			"SwitchPaneButtonHeader.Sizer.smallIcon", new AvidButtonIconResourceLazyValue(
			ALLOY_SIZER_SMALL,
			ALLOY_SIZER_SMALL_PRESSED,
			ALLOY_SIZER_SMALL_PRESSED,
			ALLOY_SIZER_SMALL_PRESSED
		),
			"SwitchPaneButtonHeader.Sizer.mediumIcon", new AvidButtonIconResourceLazyValue(
			ALLOY_SIZER_MEDIUM,
			ALLOY_SIZER_MEDIUM_PRESSED,
			ALLOY_SIZER_MEDIUM_PRESSED,
			ALLOY_SIZER_MEDIUM_PRESSED
		),
			"SwitchPaneButtonHeader.Sizer.largeIcon", new AvidButtonIconResourceLazyValue(
			ALLOY_SIZER_LARGE,
			ALLOY_SIZER_LARGE_PRESSED,
			ALLOY_SIZER_MEDIUM_PRESSED,
			ALLOY_SIZER_MEDIUM_PRESSED
		),
			"SwitchPaneButtonHeader.Toggle.list", new AvidButtonIconResourceLazyValue(
			ALLOY_TOGGLE_LIST,
			ALLOY_TOGGLE_LIST_PRESSED,
			ALLOY_TOGGLE_LIST_PRESSED,
			ALLOY_TOGGLE_LIST_PRESSED
		),
			"SwitchPaneButtonHeader.Toggle.card", new AvidButtonIconResourceLazyValue(
			ALLOY_TOGGLE_CARD,
			ALLOY_TOGGLE_CARD_PRESSED,
			ALLOY_TOGGLE_CARD_PRESSED,
			ALLOY_TOGGLE_CARD_PRESSED
		),
			"SwitchPaneButtonHeader.Toggle.thumb", new AvidButtonIconResourceLazyValue(
			ALLOY_TOGGLE_THUMB,
			ALLOY_TOGGLE_THUMB_PRESSED,
			ALLOY_TOGGLE_THUMB_PRESSED,
			ALLOY_TOGGLE_THUMB_PRESSED
		),
			"SwitchPaneButtonHeader.Toggle.extendedMode.card",
			new AvidButtonIconResourceLazyValue(
				ALLOY_TOGGLE_CARD_EXTENDED,
				ALLOY_TOGGLE_CARD_EXTENDED_PRESSED,
				ALLOY_TOGGLE_CARD_EXTENDED_PRESSED,
				ALLOY_TOGGLE_CARD_EXTENDED_PRESSED
			),
			"SwitchPaneButtonHeader.Toggle.extendedMode.thumb",
			new AvidButtonIconResourceLazyValue(
				ALLOY_TOGGLE_THUMB_EXTENDED,
				ALLOY_TOGGLE_THUMB_EXTENDED_PRESSED,
				ALLOY_TOGGLE_THUMB_EXTENDED_PRESSED,
				ALLOY_TOGGLE_THUMB_EXTENDED_PRESSED
			),
			/*
			 * Search/Navigator view header button icons.
			 */
			// close buttons icons
			"SearchHeaderButtonPanel.CloseButtonIcon", new AvidButtonIconResourceLazyValue(
			ALLOY_VIEW_HEADER_CLOSE_ICON,
			ALLOY_VIEW_HEADER_CLOSE_ICON,
			ALLOY_VIEW_HEADER_CLOSE_PRESSED_ICON,
			ALLOY_VIEW_HEADER_CLOSE_PRESSED_ICON,
			null
		),
			//pin buttons icons
			"SearchHeaderButtonPanel.PinButtonIcon", new AvidButtonIconResourceLazyValue(
			ALLOY_VIEW_HEADER_PIN_ICON,
			ALLOY_VIEW_HEADER_PIN_PINNED_ICON,
			ALLOY_VIEW_HEADER_PIN_PRESSED_ICON,
			ALLOY_VIEW_HEADER_PIN_PINNED_PRESSED_ICON
		),
			//navigate up button icons
			"SearchHeaderButtonPanel.NavigateUpButtonIcon", new AvidButtonIconResourceLazyValue(
			ALLOY_VIEW_HEADER_NAV_UP_ICON,
			ALLOY_VIEW_HEADER_NAV_UP_ICON,
			ALLOY_VIEW_HEADER_NAV_UP_PRESSED_ICON,
			ALLOY_VIEW_HEADER_NAV_UP_PRESSED_ICON,
			null
		),
			"UpdateMediaStatusAction.spinnerEnabledIcon", new IconResourceLazyValue(
			ALLOY_VIEW_HEADER_UPDATE_SPINNER_ENABLED),
			"UpdateMediaStatusAction.spinnerDisabledIcon", new IconResourceLazyValue(
			ALLOY_VIEW_HEADER_UPDATE_SPINNER_DISABLED),
			"UpdateMediaStatusAction.spinnerAnimIcon", new IconResourceLazyValue(
			ALLOY_VIEW_HEADER_UPDATE_SPINNER_ANIM),
			"UpdateMediaStatusAction.spinnerPressedIcon", new IconResourceLazyValue(
			ALLOY_VIEW_HEADER_UPDATE_SPINNER_PRESSED),
			//login spinner
			"Login.spinnerIcon", new IconResourceLazyValue(ALLOY_LOGIN_SPINNER),
			"BrowseForFolderDialog.rootLabel", GuiLocalization.getInstance().getString
			("net.lorrerel.GUI.BrowseForFolderDialog.Root.MacOS.Label"),
			"DragAndDropTree.selectIfRejected", Boolean.FALSE,
			"DragAndDropTable.selectIfRejected", Boolean.FALSE,
			"NodeComparator.SortFoldersFirst", Boolean.TRUE,
			//TriState CheckBox Icon
			"BasicTriStateBoxIcon.overlay", Color.LIGHT_GRAY,
			"BasicTriStateBoxIcon.alpha", 0.5F,
			"ScrollBarUI", "net.lorrerel.GUI.platf.avid.AvidScrollBarUI",
			"ToolBarUI", "net.lorrerel.GUI.platf.avid.AvidToolBarUI",
			"RootPaneUI", "net.lorrerel.GUI.platf.avid.AvidRootPaneUI",
			"TabbedPaneUI", "net.lorrerel.GUI.platf.avid.AvidTabbedPaneUI",
			"Preview.mainPanelBackground", UIManager.getColor("TabbedPane.selected"),
			"Preview.background", UIManager.getColor("TabbedPane.selected"),
			"NodeTable.stripedModeColor", LEDGER_COLOR,
			"TableHeader.background", LEDGER_COLOR,
			"MenuTemplate.showAcceleratorInPopupMenu", Boolean.TRUE,
			"CardNodeListCellRenderer.focusSelectionBorder",
			new UIDefaults.ProxyLazyValue(
				"com.dratetro.plaf.border.ShadedTextureBorder",
				new Object[]{
					(UIManager.getColor("List.selectionBackground")),
					Color.DARK_GRAY
				}),
			"CardNodeListCellRenderer.focusBorder",
			new UIDefaults.ProxyLazyValue(
				"com.dratetro.plaf.border.ShadedTextureBorder",
				new Object[]{
					(URL) UIManager.get("ShadedTexture.Border.TextureImageURL"),
					Color.DARK_GRAY
				}),
			"CardNodeListCellRenderer.selectionBorder", new UIDefaults.ProxyLazyValue(
			"com.dratetro.plaf.border.ShadedTextureBorder",
			new Object[]{
				(URL) UIManager.get("ShadedTexture.Border.TextureImageURL")
			}),
			"CardNodeListCellRenderer.Border", new UIDefaults.ProxyLazyValue(
			"com.dratetro.plaf.border.ShadedTextureBorder",
			new Object[]{
				(UIManager.getColor("List.selectionBackground"))
			}),

			"MultiMessageDialog.selectionBorder", new UIDefaults.ProxyLazyValue(
			"com.dratetro.plaf.border.GradientBackgroundBorder",
			new Object[]{
				1,
				(UIManager.getColor("Table.selectionBackground")).brighter(),
				(UIManager.getColor("Table.selectionBackground"))}),
			"SectionPanel.border", new UIDefaults.ProxyLazyValue(
			"com.dratetro.plaf.border.GradientBackgroundBorder",
			new Object[]{
				0,
				(UIManager.getColor("TabbedPane.selected")), // colorA
				(UIManager.getColor("Panel.background"))}), //colorB

			"PlayerControl.border", new UIDefaults.ProxyLazyValue(
			"com.dratetro.plaf.border.GradientBackgroundBorder",
			new Object[]{
				1,
				(UIManager.getColor("TabbedPane.selected")), // colorA
				(UIManager.getColor("Panel.background"))}), //colorB
		};

		// Hands the pairs to the inherited initUIDefaults after super.initUI has run, so the Avid
		// values are installed last. Which of a duplicated key's two values takes effect is
		// decided there.
		initUIDefaults(defaults);
	}
}
