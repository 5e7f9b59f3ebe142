/*
 * Builds the editor application's main menu tree once, in the constructor, as a MenuCreator of
 * submenus for File, Edit, View, Locators, Tools and Preferences, with Operations added only in
 * full-menu mode, Debug only when debug menus are enabled, and Help last. The per-menu static
 * methods take fullMenu and isPopup flags, so one set of section rules can also fill a popup
 * variant. Sections are filled either with action classes or with action instances. Static action
 * lists for frame sets, view toggles, default locator colors and locator exports are built once at
 * class load and shared by every builder. Pre-execution hooks save locator annotations, or a
 * project's shot list, before the duplicate, export, logout and remove-project actions run.
 */
package com.dratetro.application;

import com.dratetro.application.action.CreateShotListPlayerAction;
import com.dratetro.application.action.DiscardShotListPlayerAction;
import com.dratetro.application.action.EditSelectedLocatorColorAction;
import com.dratetro.application.action.ExportAnnotationToClipboardAction;
import com.dratetro.application.action.ExportAnnotationsAction;
import com.dratetro.application.action.FullSimpleMenuAction;
import com.dratetro.application.action.HideLocatorsAction;
import com.dratetro.application.action.MaximizeContentAction;
import com.dratetro.application.action.PlayerActions;
import com.dratetro.application.action.ReloadMonitorAction;
import com.dratetro.application.action.RemoveSelectedLocatorAction;
import com.dratetro.application.action.SaveShotListPlayerAction;
import com.dratetro.application.action.SetDefaultAnnotationColor;
import com.dratetro.application.action.ShowHideViewAction;
import com.dratetro.application.action.ShowStreamingInfoAction;
import com.dratetro.application.action.SwitchFrameSetAction;
import com.dratetro.application.debug.EditorDebugUtils;
import com.dratetro.application.debug.GotoByMobIdAction;
import com.dratetro.editor.ui.util.ColorInfo;
import com.dratetro.jxdk.ExportType;
import com.dratetro.player.ui.media.ActionType;
import com.dratetro.workgroup.actions.ArchiveAction;
import com.dratetro.workgroup.actions.AvDuplicateAction;
import com.dratetro.workgroup.actions.AvImportAction;
import com.dratetro.workgroup.actions.ContainerReservationAction;
import com.dratetro.workgroup.actions.CopyMediaAction;
import com.dratetro.workgroup.actions.CreateShortcutAction;
import com.dratetro.workgroup.actions.DMSStatusAction;
import com.dratetro.workgroup.actions.GoToAction;
import com.dratetro.workgroup.actions.MoveMediaAction;
import com.dratetro.workgroup.actions.MoveToAction;
import com.dratetro.workgroup.actions.PartialTransferAction;
import com.dratetro.workgroup.actions.PublishingAction;
import com.dratetro.workgroup.actions.RefreshReferenceClipsAction;
import com.dratetro.workgroup.actions.RemoveAllReservationsAction;
import com.dratetro.workgroup.actions.RenameAction;
import com.dratetro.workgroup.actions.RestoreAction;
import com.dratetro.workgroup.actions.ResyncAction;
import com.dratetro.workgroup.actions.SecurityAction;
import com.dratetro.workgroup.actions.SendToWorkgroupAction;
import com.dratetro.workgroup.actions.SetAutoArchiveAction;
import com.dratetro.workgroup.actions.SetAutoCopyMediaAction;
import com.dratetro.workgroup.actions.SetAutoTranscodeAction;
import com.dratetro.workgroup.actions.SetAutoTransferAction;
import com.dratetro.workgroup.actions.SetMetadataOverrideAction;
import com.dratetro.workgroup.actions.ShowClipsAction;
import com.dratetro.workgroup.actions.ShowConfigureWorkgroupAction;
import com.dratetro.workgroup.actions.ShowDeletedItemsAction;
import com.dratetro.workgroup.actions.ShowWorkgroupPropertiesAction;
import com.dratetro.workgroup.actions.ToggleExtendedViewModeAction;
import com.dratetro.workgroup.actions.ToggleThumbnailSizeAction;
import com.dratetro.workgroup.actions.ToggleViewModeAction;
import com.dratetro.workgroup.actions.TranscodeAction;
import com.dratetro.workgroup.actions.TransferStatusAction;
import com.dratetro.workgroup.actions.UpdateArchiveStatusAction;
import com.dratetro.workgroup.actions.UpdateStatusAction;
import com.dratetro.workgroup.actions.UpdateTrackingStatusAction;
import com.dratetro.workgroup.gui.model.tracking.ShowTrackingDetailsAction;
import com.dratetro.workgroup.gui.view.FileLocationsMobMediaViewFactory;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.AddLabelAction;
import net.lorrerel.GUI.actions.AddProjectAction;
import net.lorrerel.GUI.actions.ChangePasswordAction;
import net.lorrerel.GUI.actions.CheckInAction;
import net.lorrerel.GUI.actions.CheckOutAction;
import net.lorrerel.GUI.actions.CopyAction;
import net.lorrerel.GUI.actions.CutAction;
import net.lorrerel.GUI.actions.DeleteAction;
import net.lorrerel.GUI.actions.DeleteLocalCopyAction;
import net.lorrerel.GUI.actions.DestroyAction;
import net.lorrerel.GUI.actions.EditAction;
import net.lorrerel.GUI.actions.EmptyRecycleBinAction;
import net.lorrerel.GUI.actions.ExploreAction;
import net.lorrerel.GUI.actions.GetLatestAction;
import net.lorrerel.GUI.actions.GetSetPropertyAction;
import net.lorrerel.GUI.actions.GetVersionAction;
import net.lorrerel.GUI.actions.HistoryAction;
import net.lorrerel.GUI.actions.ImportAction;
import net.lorrerel.GUI.actions.LogonAction;
import net.lorrerel.GUI.actions.LogoutProjectAction;
import net.lorrerel.GUI.actions.MailBrowserAction;
import net.lorrerel.GUI.actions.MailDeleteAction;
import net.lorrerel.GUI.actions.MailForwardAction;
import net.lorrerel.GUI.actions.MailReplyAction;
import net.lorrerel.GUI.actions.MailReplyAllAction;
import net.lorrerel.GUI.actions.MemoryMeterAction;
import net.lorrerel.GUI.actions.NewFolderAction;
import net.lorrerel.GUI.actions.OpenAdminWindowAction;
import net.lorrerel.GUI.actions.OpenInAssistAction;
import net.lorrerel.GUI.actions.PageSetupAction;
import net.lorrerel.GUI.actions.PasteAction;
import net.lorrerel.GUI.actions.PrePostNodeActionExecuter;
import net.lorrerel.GUI.actions.PreviewAction;
import net.lorrerel.GUI.actions.PrintAction;
import net.lorrerel.GUI.actions.PrintPreviewAction;
import net.lorrerel.GUI.actions.QuitAction;
import net.lorrerel.GUI.actions.RefreshAllAction;
import net.lorrerel.GUI.actions.RemoveProjectAction;
import net.lorrerel.GUI.actions.RollbackAction;
import net.lorrerel.GUI.actions.ScreenshotAction;
import net.lorrerel.GUI.actions.SearchAction;
import net.lorrerel.GUI.actions.SelectableAction;
import net.lorrerel.GUI.actions.SendLinkToAction;
import net.lorrerel.GUI.actions.ServerActivityMonitorAction;
import net.lorrerel.GUI.actions.SetColorAction;
import net.lorrerel.GUI.actions.SetWorkingPathAction;
import net.lorrerel.GUI.actions.SettingsAction;
import net.lorrerel.GUI.actions.ShowDifferencesAction;
import net.lorrerel.GUI.actions.UndeleteAction;
import net.lorrerel.GUI.actions.UndoCheckOutAction;
import net.lorrerel.GUI.actions.ViewAction;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.menu.MainMenuBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.ResourceKey;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.action.ViewDelegateAction;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Lists;
import net.lorrerel.common.Pair;

public class EditorMainMenuBuilder implements MainMenuBuilder {
	/**
	 * This field is declared above the export lists on purpose. Static fields initialize in
	 * textual order, and the export-list initializers read this field, so moving it below them
	 * would hand them null.
	 */
	private static final PrePostNodeActionExecuter SAVE_LOCATORS_EXE = new SaveLocatorPreExecutor();

	/**
	 * Frame-set switching actions, built once at class load. getViewModeActions hands out fresh
	 * arrays that hold these same action objects.
	 */
	private final static List<SelectableAction> VIEW_MODE_ACTIONS = initViewModeActions();
	
	private final static List<SelectableAction> SHOW_HIDE_ACTIONS = initHideShowActions();
	
	private final static List<SelectableAction> SET_DEFAULT_ANNOTATION_COLOR = initColorActions();

	private final static List<Action> EXPORT_LOCATORS = initLocatorExportActions();
	
	private final static List<Action> EXPORT_CLIPBOARD_LOCATORS = initLocatorClipboardExportActions();

	/**
	 * Builds a single clipboard export, for the plain-text type only. Its name is replaced by a
	 * localized string, and the shared executor saves annotations before the export runs.
	 */
	private static List<Action> initLocatorClipboardExportActions() {
		ExportAnnotationToClipboardAction action = new ExportAnnotationToClipboardAction(ExportType.PlainText);
		action.setPrePostExecutor(SAVE_LOCATORS_EXE);
		action.setName(GuiLocalization.getInstance().getString("PlainTextLocatorClipboardExportAction.Name"));
		
		return Collections.<Action>singletonList(action);
	}

	/**
	 * Builds one file-export action per ExportType, in enum declaration order. Each action saves
	 * annotations first through the shared executor. The returned list cannot be modified.
	 */
	private static List<Action> initLocatorExportActions() {
		List<Action> actions = new ArrayList<Action>();

		for (ExportType type : ExportType.values()) {
			ExportAnnotationsAction action = new ExportAnnotationsAction(type);
			action.setPrePostExecutor(SAVE_LOCATORS_EXE);
			actions.add(action);
		}

		return Collections.unmodifiableList(actions);
	}

	/**
	 * Builds one action per ColorInfo constant, in declaration order, for choosing the default
	 * locator color.
	 */
	private static List<SelectableAction> initColorActions() {
		List<SelectableAction> colorActions = new ArrayList<SelectableAction>();
		for (ColorInfo color : ColorInfo.values()) {
			colorActions.add(new SetDefaultAnnotationColor(color));
		}
		return Collections.unmodifiableList(colorActions);
	}
	
	/**
	 * Builds five view toggles bound to F1 through F5. Each passes true to createFor, so every key
	 * needs Shift plus the menu shortcut mask; for example, the player view toggle is Shift, the
	 * menu key and F5.
	 */
	private static List<SelectableAction> initHideShowActions() {
		List<SelectableAction> showHideActions = new ArrayList<SelectableAction>();
		showHideActions.add(new ShowHideViewAction(ViewDescription.ShortCutView,
				createFor(KeyEvent.VK_F1, true)));
		showHideActions.add(new ShowHideViewAction(ViewDescription.CategoryView,
				createFor(KeyEvent.VK_F2, true)));
		showHideActions.add(new ShowHideViewAction(ViewDescription.SavedSearchView,
				createFor(KeyEvent.VK_F3, true)));
		showHideActions.add(new ShowHideViewAction(ViewDescription.ObjectInspectorView,
				createFor(KeyEvent.VK_F4, true)));
		showHideActions.add(new ShowHideViewAction(ViewDescription.PlayerView,
				createFor(KeyEvent.VK_F5, true)));

		return Collections.unmodifiableList(showHideActions);
	}

	/**
	 * Builds one action per FrameSets constant except Null, each with the accelerator its constant
	 * supplies. With N constants the list therefore holds N minus one actions.
	 */
	private static List<SelectableAction> initViewModeActions() {
		List<SelectableAction> viewActions = new ArrayList<SelectableAction>();
		for (FrameSets type : FrameSets.values()) {
			if (type != FrameSets.Null) {
				SwitchFrameSetAction action = new SwitchFrameSetAction(type, type.getAcceleratorKey());
				viewActions.add(action);
			}
		}
		return Collections.unmodifiableList(viewActions);
	}

	/**
	 * Built once in the constructor; getMainMenu returns this same instance on every call.
	 */
	private final MenuCreator structure;

	/**
	 * Fetches the shared duplicate, logout and remove-project actions from the ActionManager
	 * factory and attaches pre-executors before the menu is built. One LogoutPreExecution instance
	 * serves both the logout and the remove-project action.
	 */
	public EditorMainMenuBuilder() {
		AvDuplicateAction duplicateAction = (AvDuplicateAction)ActionManager.getActionFactory().getAction(AvDuplicateAction.class);
		duplicateAction.setPrePostExecutor(SAVE_LOCATORS_EXE);
		
		LogoutProjectAction logOutAction = (LogoutProjectAction)ActionManager.getActionFactory().getAction(LogoutProjectAction.class);
		RemoveProjectAction removeProjectAction = (RemoveProjectAction)ActionManager.getActionFactory().getAction(RemoveProjectAction.class);
		LogoutPreExecution logoutPreExecution = new LogoutPreExecution();
		logOutAction.setPrePostExecutor(logoutPreExecution);
		removeProjectAction.setPrePostExecutor(logoutPreExecution);
		structure = buildMenu();
	}

	@Override
	public MenuCreator getMainMenu() {
		return structure;
	}

	/**
	 * The full-menu flag is read once here, so the tree reflects the mode in force when the
	 * builder was constructed. Every submenu call passes isPopup as false.
	 */
	private MenuCreator buildMenu() {
		boolean fullMenu = EditorApplication.getInstance().isFullMenuModeEnabled();
		MenuCreator root = new MenuCreator();
		fileMenu(root.createSubMenu(SectionId.FILE, new ResourceKey("net.lorrerel.GUI.FileMenu")), fullMenu, false);
		editMenu(root.createSubMenu(SectionId.EDIT, new ResourceKey("net.lorrerel.GUI.EditMenu")), fullMenu, false);
		viewMenu(root.createSubMenu(SectionId.VIEW, new ResourceKey("net.lorrerel.GUI.ViewMenu")), fullMenu, false);
		locatorsMenu(root.createSubMenu(SectionId.LOCATORS, new ResourceKey("net.lorrerel.GUI.Locators")));
		if (fullMenu) {
			operationsMenu(root.createSubMenu(SectionId.OPERATIONS, new ResourceKey("net.lorrerel.GUI.OperationsMenu")), fullMenu, false);
		}
		toolsMenu(root.createSubMenu(SectionId.TOOLS, new ResourceKey("net.lorrerel.GUI.ToolsMenu")), fullMenu, false);
		preferencesMenu(root.createSubMenu(SectionId.PREFERENCES, new ResourceKey("net.lorrerel.GUI.Preferences")));

		if (DefaultMenuFactory.isDebugMenuEnabled()) {
			debugMenu(root.createSubMenu(SectionId.DEBUG, new ResourceKey("net.lorrerel.GUI.DebugMenu")));
		}
		DefaultMenuFactory.helpMenu(root);
		
		return root;
	}

	/**
	 * The shot-list save group, the print section and exit appear only outside popups. The
	 * database section appears in full mode or in a popup. For example, fullMenu false and isPopup
	 * false gives new folder, save, print and exit, with no database section.
	 */
	static void fileMenu(MenuCreator builder, boolean fullMenu, boolean isPopup) {
		builder.append(SectionId.NEW_FOLDER, NewFolderAction.class);

		if (!isPopup) {
			builder.append(SectionId.SAVE, ActionManager.getActionFactory().getAction(CreateShotListPlayerAction.class), 
					ActionManager.getActionFactory().getAction(SaveShotListPlayerAction.class),
					ActionManager.getActionFactory().getAction(DiscardShotListPlayerAction.class));
		}
		
		if (fullMenu || isPopup) {
			// Logon, logout and project add or remove appear only when the menu is full or the
			// menu is a popup.
			builder.append(SectionId.DATABASE, AddProjectAction.class, RemoveProjectAction.class,	LogonAction.class, LogoutProjectAction.class, ChangePasswordAction.class);
		}
		if (!isPopup) {
			builder.append(SectionId.PRINT, PageSetupAction.class, PrintPreviewAction.class, PrintAction.class, ScreenshotAction.class);
			builder.append(SectionId.EXIT, QuitAction.class);
		}
	}

	/**
	 * Cut, copy and paste, the move, rename and shortcut group, and edit and view are always
	 * added. The mail and recycle-bin actions are popup-only, and search is added only to the main
	 * menu.
	 */
	static void editMenu(MenuCreator builder, boolean fullMenu, boolean isPopup) {
		builder.append(SectionId.BASIC_OPERATIONS, CutAction.class, CopyAction.class, PasteAction.class);
		
		builder.append(SectionId.valueOf(SectionId.EDIT, "Edit_OP"), MoveToAction.class, RenameAction.class, CreateShortcutAction.class);
		
		if (isPopup) {
			// The mail reply and forward actions and the recycle-bin actions are appended by two
			// calls into the same DELETE section, mail first.
			builder.append(SectionId.DELETE, MailReplyAction.class, MailReplyAllAction.class, MailForwardAction.class);
		}
		
		if (isPopup) {
			builder.append(SectionId.DELETE, UndeleteAction.class, DestroyAction.class, EmptyRecycleBinAction.class, MailDeleteAction.class);
		}
		builder.append(SectionId.EDIT_VIEW, EditAction.class, ViewAction.class);
		
		if (!isPopup) {
			builder.append(SectionId.FIND, SearchAction.class);
		}
	}

	/**
	 * Outside popups this adds refresh, the frame-set group, full screen, view toggles, close,
	 * messenger and status. In a popup only status is added, and only in full mode. GoTo is always
	 * added, and the uncategorized group only in a full main menu.
	 */
	static void viewMenu(MenuCreator builder, boolean fullMenu, boolean isPopup) {
		if (!isPopup) {
			builder.append(SectionId.COMPONENT_REFRESH, ReloadMonitorAction.class);
			// Reload and refresh-all go into the same COMPONENT_REFRESH section through two
			// separate appends.
			builder.append(SectionId.COMPONENT_REFRESH, RefreshAllAction.class);
			// Frame-set actions go in through appendGroup, while the view toggles below go in
			// through plain append.
			builder.appendGroup(SectionId.VIEW_MODE, getViewModeActions());
			builder.append(SectionId.FULL_SCREEEN, MaximizeContentAction.class);
			builder.append(SectionId.COMPONENTS, getShowHideViewActions());

			if (fullMenu) {
				builder.append(SectionId.valueOf(SectionId.VIEW, "ToggleView"), 
						ToggleExtendedViewModeAction.class,	ToggleViewModeAction.class,	ToggleThumbnailSizeAction.class);
			}

			// A new CloseOrHideAction is created on every call, so each tree built this way gets
			// its own instance.
			builder.append(SectionId.valueOf("CloseView"), new CloseOrHideAction());

			builder.append(SectionId.MESSENGER, MailBrowserAction.class, SendLinkToAction.class);

			builder.append(SectionId.STATUS, ShowWorkgroupPropertiesAction.class, ShowConfigureWorkgroupAction.class, 
					TransferStatusAction.class, DMSStatusAction.class);
		} else if (fullMenu) {
			builder.append(SectionId.STATUS, ShowWorkgroupPropertiesAction.class, ShowConfigureWorkgroupAction.class, 
					TransferStatusAction.class, DMSStatusAction.class);
		}

		builder.append(SectionId.GOTO, GoToAction.class);
		
		SectionId uncategorizedSection = SectionId.valueOf("uncategorizedActions");
		// Clips, tracking details, preview and deleted items need both the main menu and full
		// mode.
		if (!isPopup && fullMenu) {
			builder.append(uncategorizedSection, ShowClipsAction.class, ShowTrackingDetailsAction.class,
					PreviewAction.class, ShowDeletedItemsAction.class);
		}
	}

	/**
	 * Adds create-locator, next and previous navigation, color editing and removal. It then adds
	 * an export submenu and a default-color submenu. The player actions are looked up by
	 * ActionType from PlayerActions.
	 */
	static void locatorsMenu(MenuCreator root) {
		root.append(SectionId.valueOf(SectionId.LOCATORS, "def"), PlayerActions.getPlayerAction(ActionType.CreateLocator));
		root.append(SectionId.valueOf(SectionId.LOCATORS, "nav"), PlayerActions.getPlayerAction(ActionType.NextLocatorAndEdit),
				PlayerActions.getPlayerAction(ActionType.PreviousLocatorAndEdit));
		root.append(SectionId.valueOf(SectionId.LOCATORS, "edit"), new EditSelectedLocatorColorAction(), new RemoveSelectedLocatorAction());
		MenuCreator export = root.createSubMenu(SectionId.LOCATOR_EXPORT, new ResourceKey("com.dratetro.jxdk.ExportAnnotationsAction.Menu"));
		export.append(SectionId.LOCATOR_EXPORT, getLocatorExportActions());
		MenuCreator colors = root.createSubMenu(SectionId.LOCATOR_DEF_COLOR, new ResourceKey("com.dratetro.application.action.SetDefaultAnnotationColor.Menu"));
		colors.appendGroup(SectionId.LOCATOR_DEF_COLOR, getSetColorActions());
		// The clipboard export is added to the export submenu, not the color submenu, in its own
		// section. It follows the file exports because this append comes after theirs.
		export.append(SectionId.LOCATOR_CLIPBOARD_EXPORT, getLocatorClipboardExportActions());
		
	}

	private static List<Action> getLocatorExportActions() {
		return EXPORT_LOCATORS;
	}
	
	private static List<Action> getLocatorClipboardExportActions() {
		return EXPORT_CLIPBOARD_LOCATORS;
	}

	/**
	 * In the main menu the history section is inline and includes the reference-clip refresh. A
	 * popup instead gets a version-control submenu without that refresh. Delete, the advanced
	 * submenu and the uncategorized settings follow in both cases.
	 */
	static void operationsMenu(MenuCreator builder, boolean fullMenu, boolean isPopup) {
		builder.append(SectionId.CHECKIN_OUT, CheckOutAction.class, CheckInAction.class, UndoCheckOutAction.class, 
				GetLatestAction.class, ImportAction.class);
		if (!isPopup) {
			builder.append(SectionId.HISTORY, HistoryAction.class, GetVersionAction.class, RollbackAction.class, 
					AddLabelAction.class,ShowDifferencesAction.class, RefreshReferenceClipsAction.class);
		} else {
			versionControlSubMenu(builder);
		}
		builder.append(SectionId.DELETE, DeleteAction.class, DeleteLocalCopyAction.class);

		advancedSubMenu(builder);
		
		SectionId uncategorizedSection = SectionId.valueOf("uncategorizedActions");
		builder.append(uncategorizedSection, SetAutoArchiveAction.class, SetAutoCopyMediaAction.class,
				SetAutoTranscodeAction.class, SetAutoTransferAction.class, SetMetadataOverrideAction.class,
				SendToWorkgroupAction.class, ResyncAction.class);
		// SecurityAction goes into the same uncategorized section through a second append, after
		// the auto-setting and sync actions.
		builder.append(uncategorizedSection, SecurityAction.class);
	}

	/**
	 * Popup-only submenu holding the same history actions as the main menu, minus
	 * RefreshReferenceClipsAction.
	 */
	private static void versionControlSubMenu(MenuCreator menuCreator) {
		MenuCreator menu = menuCreator.createSubMenu(SectionId.OP_VERSIONCONTROL, new ResourceKey("net.lorrerel.GUI.ContextMenu.VersionControl"));
		menu.append(SectionId.HISTORY, HistoryAction.class, GetVersionAction.class, RollbackAction.class,
				AddLabelAction.class, ShowDifferencesAction.class);
	}

	/**
	 * The advanced submenu holds working path, properties and a color submenu. The color submenu
	 * lists one SetColorAction per renderer color name, then a no-argument SetColorAction in a
	 * separate reset section.
	 */
	private static void advancedSubMenu(MenuCreator opMenu) {
		MenuCreator advanced = opMenu.createSubMenu(SectionId.OP_ADVANCED, new ResourceKey("net.lorrerel.GUI.ContextMenu.Advanced"));
		advanced.append(SectionId.OP_ADVANCED, SetWorkingPathAction.class);
		advanced.append(SectionId.OP_ADVANCED, GetSetPropertyAction.class);
		MenuCreator colorSub = advanced.createSubMenu(SectionId.COLOR_MENU, new ResourceKey("net.lorrerel.GUI.WorkflowMenu.changeColorMenu"));
		colorSub.append(SectionId.COLOR_LIST, getColorActions());
		colorSub.append(SectionId.RESET_COLOR, new SetColorAction());
	}

	/**
	 * Creates new SetColorAction instances on every call, one per name, in the order
	 * getColorNameList returns them. An empty name list gives an empty array.
	 */
	private static Action[] getColorActions() {
		List<Action> colors = new ArrayList<Action>();
		for (String name : RendererUtilities.getColorNameList()) {
			colors.add(new SetColorAction(name));
		}
		return colors.toArray(new Action[colors.size()]);
	}

	/**
	 * Explore and the transcode and archive group appear only in full mode. Streaming info appears
	 * only when the configuration flag is true, which is off by default. The admin window is
	 * main-menu only, while OpenInAssistAction is always added.
	 */
	static void toolsMenu(MenuCreator builder, boolean fullMode, boolean isPopup) {
		if (fullMode) {
			builder.append(SectionId.valueOf(SectionId.TOOLS, "explore"), ExploreAction.class);
		}
		builder.append(SectionId.valueOf(SectionId.TOOLS, "update"), UpdateStatusAction.class,
				UpdateArchiveStatusAction.class, UpdateTrackingStatusAction.class);
		
		SectionId publishStreamSection = SectionId.valueOf(SectionId.TOOLS, "Delivery");
		// The streaming entry is appended to the Delivery section before the publishing and
		// partial-transfer actions, so it lists first when present.
		if (Configuration.getInstance().getBoolean("ShowStreamingInfoAction.enabled", false)) {
			builder.append(publishStreamSection, ShowStreamingInfoAction.class);
		}

		builder.append(publishStreamSection, PublishingAction.class, PartialTransferAction.class);

		if (fullMode) {
			builder.append(SectionId.valueOf(SectionId.TOOLS, "Archive"),
				    TranscodeAction.class, MoveMediaAction.class, CopyMediaAction.class, ArchiveAction.class, RestoreAction.class);
		}

		builder.append(SectionId.valueOf(SectionId.TOOLS, "reservations"), ContainerReservationAction.class, RemoveAllReservationsAction.class);

		builder.append(SectionId.ADMIN, AvDuplicateAction.class);

		SectionId externalToolsSection = SectionId.valueOf(SectionId.TOOLS, "admin");
		if (!isPopup) {
			builder.append(externalToolsSection, OpenAdminWindowAction.class);
		}
		builder.append(externalToolsSection, OpenInAssistAction.class);
	}

	/**
	 * Adds the full/simple menu switch and locator hiding. Settings is added only when
	 * DefaultMenuFactory does not use a preference handler.
	 */
	static void preferencesMenu(MenuCreator builder) {
		builder.append(SectionId.FULL_SIMPLE_MENU, new FullSimpleMenuAction());
		builder.append(SectionId.HIDE_LOCATORS, HideLocatorsAction.class);
		if (!DefaultMenuFactory.usePrefHandler()) {
			builder.append(SectionId.OPTIONS, SettingsAction.class);
		}
	}

	/**
	 * Returns a new array on each call, but the actions in it are the shared static instances, so
	 * state set on them is seen by every menu that uses them.
	 */
	static SelectableAction[] getSetColorActions() {
		return SET_DEFAULT_ANNOTATION_COLOR.toArray(new SelectableAction[SET_DEFAULT_ANNOTATION_COLOR.size()]);
	}

	static SelectableAction[] getViewModeActions() {
		return VIEW_MODE_ACTIONS.toArray(new SelectableAction[VIEW_MODE_ACTIONS.size()]);
	}

	static SelectableAction[] getShowHideViewActions() {
		return SHOW_HIDE_ACTIONS.toArray(new SelectableAction[SHOW_HIDE_ACTIONS.size()]);
	}

	/**
	 * Always applies the modifier.
	 */
	static KeyStroke createFor(int keyCode) {
		return createFor(keyCode, true);
	}

	/**
	 * Builds a key-pressed stroke, since the last argument is false. UIManager.getInt gives 0 when
	 * the key holds no Integer, which leaves the modifier as Shift alone. With withModifier false
	 * the stroke has no modifiers at all; for example, F1 with true needs Shift plus the menu key.
	 */
	static KeyStroke createFor(int keyCode, boolean withModifier) {
		final int menuShortcutKeyMask = UIManager.getInt("AbstractGUIAction.menuShortcutKeyMask");
		// Shift plus the platform's menu shortcut key
		int modifier = InputEvent.SHIFT_MASK | menuShortcutKeyMask;
		return KeyStroke.getKeyStroke(keyCode, withModifier ? modifier : 0, false);
	}

	/**
	 * Adds a fixed debug section, then the developer-tool groups from EditorDebugUtils. A group
	 * with a null name is appended directly into this builder's DebugTools section. A named group
	 * gets its own submenu, using the group name as its resource key, in that same section.
	 */
	static void debugMenu(MenuCreator builder) {
		builder.append(SectionId.valueOf(SectionId.EDIT, "Debug1"), AvImportAction.class, GotoByMobIdAction.class,
				FileLocationsMobMediaViewFactory.ShowHideMIFileInfoAction.class, MemoryMeterAction.class,
				ServerActivityMonitorAction.class);

		SectionId sectionId = SectionId.valueOf(SectionId.EDIT, "DebugTools");

		List<Pair<String, List<Action>>> groups = EditorDebugUtils.debugDevTools();

		for (Pair<String, List<Action>> group : groups) {
			String groupName = group.getFirst();
			MenuCreator root;
			if (groupName != null) {
				root = builder.createSubMenu(sectionId, new ResourceKey(groupName));
			} else {
				root = builder;
			}
			root.append(sectionId, group.getSecond());
		}
	}

	/**
	 * Releases nothing. The static action lists and the built tree are left as they are.
	 */
	@Override
	public void dispose() {
	}
	
	/**
	 * Fires a "save.annotations" operation event with true, saves the annotations, then fires the
	 * event again with false. Interruption becomes InterruptedCommandException and a timeout
	 * becomes CommandFailedException. The closing event fires only when the save returns normally.
	 */
	private static class SaveLocatorPreExecutor implements PrePostNodeActionExecuter {
		@Override
		public void performPreAction(List<? extends Node> nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
			try {
				// getFirstNode passes null as the node when the list is empty, so an empty
				// selection still saves.
				responseHandler.fireOperationEvent(getFirstNode(nodes), "save.annotations", true);
				EditorHelper.saveAnnotations();
				responseHandler.fireOperationEvent(getFirstNode(nodes), "save.annotations", false);
			} catch (InterruptedException e) {
				throw new InterruptedCommandException(e);
			} catch (TimeoutException e) {
				throw new CommandFailedException(e);
			}
		}		

		/**
		 * Returns null for an empty list, otherwise the first node.
		 */
		private Node getFirstNode(List<? extends Node> nodes) {
			return nodes.isEmpty() ? null : nodes.get(0);
		}

		/**
		 * No work is done after the action.
		 */
		@Override
		public void performPostAction(List<? extends Node> nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
		}
	};

	/**
	 * Walks the nodes in order and saves the shot list for each ProjectNode, skipping other node
	 * types. It stops at the first project whose saveShotlist call returns true, so later projects
	 * in the list are not visited. An empty list does nothing.
	 */
	private static class LogoutPreExecution implements PrePostNodeActionExecuter {
		@Override
		public void performPreAction(List<? extends Node> nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
			for (Node node : nodes) {
				if (node instanceof ProjectNode) {
					if (EditorHelper.saveShotlist((ProjectNode)node)) {
						break;
					}
				}
			}
		}

		@Override
		public void performPostAction(List<? extends Node> nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
		}
	}

	/**
	 * Close-view action that forwards to whichever of its delegates is enabled. It tries hide
	 * first, then close. It listens to both delegates so that its own enabled state follows
	 * theirs.
	 */
	private static class CloseOrHideAction extends AbstractGUIAction implements PropertyChangeListener {
		/**
		 * Order matters here: hide is added before close. When both are enabled, actionPerformed
		 * runs only hide.
		 */
		private final List<Action> actions;

		private CloseOrHideAction() {
			super(false);
			String name = GuiLocalization.getInstance().getString("CloseViewAction.Name");
			setName(name);
			// F4 alone, with no modifier, is the accelerator set here.
			setAcceleratorKey(KeyEvent.VK_F4);
			
			actions = Lists.<Action>newArrayList();
			actions.add(new ViewDelegateAction(View.HIDE_ACTION_KEY, false));
			actions.add(new ViewDelegateAction(View.CLOSE_ACTION_KEY, false));
			for (Action action : actions) {
				action.addPropertyChangeListener(this);
			}
		}
		
		/**
		 * Removes this action as a listener from both delegates, so that they stop calling back
		 * into it after disposal.
		 */
		@Override
		public void dispose() {
			super.dispose();
			for (Action action : actions) {
				action.removePropertyChangeListener(this);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Runs only the first enabled delegate. If neither is enabled, nothing happens.
			for (Action action : actions) {
				if (action.isEnabled()) {
					action.actionPerformed(e);
					break;
				}
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only changes to "enabled" are handled. On each one the state is recomputed from all
			// the delegates: this action turns on if any delegate is enabled, and off if none is.
			if ("enabled".equals(evt.getPropertyName())) {
				setEnabled(false);
				for (Action action : actions) {
					if (action.isEnabled()) {
						setEnabled(true);
						break;
					}
				}
			}
		}
	}
}
