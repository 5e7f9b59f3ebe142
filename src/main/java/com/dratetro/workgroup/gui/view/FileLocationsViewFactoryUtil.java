package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.actions.DeleteOfflineFileMobAction;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.commands.GetMobMediaCommand;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.StringUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * This class contains common code for creating file locations views.
 *
 */
class FileLocationsViewFactoryUtil {
	/**
	 * The file path property key.
	 */
	static final PropertyKey MI_FILE_PATH = PropertyKey.get("medianode.mi.locator", 0); //$NON-NLS-1$
	/**
	 * The file size property key.
	 */
	static final PropertyKey MI_FILE_SIZE = PropertyKey.get("medianode.mi.size", 0); //$NON-NLS-1$
	/**
	 * The file format property key.
	 */
	static final PropertyKey MI_FORMAT = PropertyKey.get("medianode.mi.format", 0); //$NON-NLS-1$
	/**
	 * The file track property key.
	 */
	static final PropertyKey MI_TRACK = PropertyKey.get("medianode.mi.track", 0); //$NON-NLS-1$
	/**
	 * The file start property key.
	 */
	static final PropertyKey MI_START = PropertyKey.get("medianode.mi.start", 0); //$NON-NLS-1$
	/**
	 * The file end property key.
	 */
	static final PropertyKey MI_END = PropertyKey.get("medianode.mi.end", 0); //$NON-NLS-1$
	/**
	 * The file duration property key.
	 */
	static final PropertyKey MI_DURATION = PropertyKey.get("medianode.mi.duration", 0); //$NON-NLS-1$
	/**
	 * The file fps property key.
	 */
	static final PropertyKey MI_FPS = PropertyKey.get("medianode.mi.fps", 0); //$NON-NLS-1$
	/**
	 * The file audio bit depth property key.
	 */
	static final PropertyKey MI_AUDIO_BIT_DEPTH = PropertyKey.get("medianode.mi.audiobitdepth", 0); //$NON-NLS-1$
	/**
	 * The file audio sample rate key.
	 */
	static final PropertyKey MI_AUDIO_SAMPLE_RATE = PropertyKey.get("medianode.mi.audiosamplerate", 0); //$NON-NLS-1$
	/**
	 * The file channel id property key.
	 */
	static final PropertyKey MI_CHANNEL_ID = PropertyKey.get("medianode.mi.channelid", 0); //$NON-NLS-1$
	/**
	 * The file original file mob id property key.
	 */
	static final PropertyKey MI_ORIGINAL_FILE_MOB_ID = PropertyKey.get("medianode.mi.originalfmobid", 0); //$NON-NLS-1$
	
	/**
	 * Built once at class load and wrapped unmodifiable, so the contains, add and remove helpers
	 * all compare against the same instances.
	 */
	private static final List<AttributeInfo<?>> miNodeAttributes = Collections.unmodifiableList(getMINodeAttributes());

	/**
	 * Create a list of accepted Mobs for the view which is the mob types
	 * which has specific files locations.
	 * 
	 * @return the list of mime types usually returned as a string
	 */
	public static List<String> getAcceptedMimeTypes() {
		List<String>retVal = new ArrayList<String>();
		// One entry per mob type that has media; the string form is what the factory compares mime
		// types against.
		for(InterplayMimeType imt : GetMobMediaCommand.MOB_TYPES) {
			retVal.add(imt.toString());
		}
		return retVal;
	}

	/**
	 * Create the view attribute info model for the file location view.
	 * 
	 * @return the view attribute info model to use in the view
	 */
	public static AttributeInfoModel createAttributeInfoModel() {
		return new AttributeInfoModel(PropertyLayoutFactory.getFileLocationsNodeAttributes());
	}

	/**
	 * Create version of the MI property keys as AttributeInfo used for
	 * checking if these are shown or not in the attribute info model.
	 * 
	 * @return list of attribute info matching the MI property keys
	 */
	private static List<AttributeInfo<?>> getMINodeAttributes() {
		// MI_ORIGINAL_FILE_MOB_ID is not in this list, so the add, remove and contains helpers
		// never touch it.
		List<AttributeInfo<?>> retVal = new ArrayList<AttributeInfo<?>>();
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_FILE_PATH), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MIFilePath"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_FILE_SIZE), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MIFileSize"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_TRACK), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MITrack"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_FORMAT), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MIFormat"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_START), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MIStart"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_END), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MIEnd"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_DURATION), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MIDuration"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_FPS), GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.MainFrame.ColumnName.MIFPS"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_AUDIO_BIT_DEPTH), GuiLocalization.getInstance()
				.getString("net.lorrerel.GUI.MainFrame.ColumnName.MIAudioBitDepth"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_AUDIO_SAMPLE_RATE), GuiLocalization.getInstance()
				.getString("net.lorrerel.GUI.MainFrame.ColumnName.MIAudioSampleRate"))); //$NON-NLS-1$
		retVal.add(AttributeInfo.create((NodeAttribute) new StringAttribute(MI_CHANNEL_ID), GuiLocalization.getInstance()
				.getString("net.lorrerel.GUI.MainFrame.ColumnName.MIChannelID"))); //$NON-NLS-1$
		return retVal;
	}

	/**
	 * Check if the attribute info model contains any of the MI property keys.
	 * 
	 * @param attrInfoModel
	 *            the attribute info model to check for MI property keys
	 * @return true if the model contains any of the MI property keys
	 */
	static boolean containMINodeAttributes(AttributeInfoModel attrInfoModel) {
		// Returns true on the first match; an empty model gives false.
		for (AttributeInfo<?> miAttrInfo : miNodeAttributes) {
			if (attrInfoModel.contains(miAttrInfo)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Add the MI property keys to the attribute info model.
	 * 
	 * @param attrInfoModel
	 *            the attribute info model to add MI property keys to all missing
	 */
	static void addMINodeAttributes(AttributeInfoModel attrInfoModel) {
		for (AttributeInfo<?> miAttrInfo : miNodeAttributes) {
			// The contains check keeps repeated calls from adding duplicate columns.
			if (!attrInfoModel.contains(miAttrInfo)) {
				attrInfoModel.addAttributeInfo(miAttrInfo);
			}
		}
	}

	/**
	 * Remove MI property keys from the attribute info model.
	 * 
	 * @param attrInfoModel
	 *            the attribute info model to remove the MI property keys from
	 *            if contained
	 */
	static void removeMINodeAttributes(AttributeInfoModel attrInfoModel) {
		for (AttributeInfo<?> miAttrInfo : miNodeAttributes) {
			if (attrInfoModel.contains(miAttrInfo)) {
				attrInfoModel.removeAttributeInfo(miAttrInfo);
			}
		}

	}

	/**
	 * Create the view header for the file locations view.
	 * 
	 * @param switchPane
	 *            the switch pane that will be installed in the view
	 * @return the view header
	 */
	public static DefaultSwitchPaneViewHeader createViewHeader(NodeSwitchPane switchPane) {
		// This filter accepts every node and needs no property keys, so the header shows
		// everything the switch pane supplies.
		final NodeFilter baseFilter = new NodeFilter() {

			public boolean accept(Node node) {
				return true;
			}

			public Collection getKeys() {
				return NodeFilter.NO_KEYS_NEEDED;
			}
		};
		final DefaultSwitchPaneViewHeader retVal = new DefaultSwitchPaneViewHeader(switchPane, baseFilter);
		// Filter and preset drop-downs are hidden, which keeps this base filter and the fixed
		// column set as they are.
		retVal.setFilterDropDownVisible(false);
		retVal.setViewPresetDropDownVisble(false);
		return retVal;
	}

	/**
	 * Create a popup menu builder for file locations views.
	 * 
	 * @return popup menu builder
	 */
	public static DynamicPopupBuilder createPopupBuilder() {
		return new FileLocationsPopupBuilder();
	}

	/**
	 * Popup menu builder used for file locations views.
	 */
	private static class FileLocationsPopupBuilder extends DynamicPopupBuilder {
		private final MenuCreator menu = new MenuCreator();

		/**
		 * Create the static popup menu.
		 */
		public FileLocationsPopupBuilder() {
			// Menu items are added once in the constructor; every popup reuses this same
			// MenuCreator.
			menu.append(SectionId.ROOT, new CopyLocationAction());
			menu.append(SectionId.ROOT, new DeleteOfflineFileMobAction());
			setShowPopImmediately(true);
		}

		@Override
		public DynamicPopupBuilder createMenu() throws CommandFailedException {
			// Returns itself because the menu is static and nothing depends on the current
			// selection.
			return this;
		}

		public MenuCreator getPopupMenu(InputEvent e) {
			return menu;
		}
	}

	/**
	 * Action for copy file locations to the system clipboard. To be used in
	 * popup menu on a file locations view.
	 */
	private static class CopyLocationAction extends AbstractNodeAction {
	
		/**
		 * Create the Action.
		 */
		public CopyLocationAction() {
			// Name and mnemonic come from the localization key overrides below.
			super(null,  null, -1);
		}

		@Override
		@NonNls
		protected String getNameLocalizationKey() {
			return "com.dratetro.workgroup.gui.view.CopyFileLocationAction.Name"; //$NON-NLS-1$
		}

		@Override
		@NonNls
		protected String getMnemonicLocalizationKey() {
			return "com.dratetro.workgroup.gui.view.CopyFileLocationAction.Mnemonic"; //$NON-NLS-1$
		}

		@Override
		protected ActionEnableChecker createEnableChecker() {
			return new CopyLocationEnableFilter();
		}

		@Override
		protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
			return new AsynchronousExecutor(event) {

				@Override
				protected boolean showDialog(Component component, Object data) throws Exception {
					// Returning true skips any dialog, so the copy runs straight away.
					return true;
				}

				@Override
				protected void performAction(final Node node, ResponseHandler responseHandler)
						throws CommandFailedException, OperationVetoException {
					// Nodes without a direct locator are skipped without a message.
					String path = node.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, null);
					if(path != null) {
						// Both '/' and '\' in the path become the platform separator, e.g. "a/b\c"
						// turns into "a\b\c" on Windows.
						path = StringUtilities.replaceAll(path, "/\\", File.separatorChar); //$NON-NLS-1$
						final StringSelection ss = new StringSelection(path);
						final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
						// A null owner means no ownership-lost callback is registered.
						cb.setContents(ss, null);
					}
				}
			};
		}

		/**
		 * Enable checker for the copy location action: file mobs that have a
		 * direct locator.
		 */
		private static class CopyLocationEnableFilter extends NodeFilterEnableChecker {
	
			public CopyLocationEnableFilter() {
				super(createFilter(), false);
			}
	
			@Override
			public boolean acceptNode(Node node) throws CommandFailedException {
				boolean retVal = super.acceptNode(node);
				if (retVal) {
					// Only file mobs that also carry a direct locator enable the action.
					retVal = node.properties().containsKey(AvPropertyKeys.FILE_MOB_LOCATORDIRECT);
				}
				return retVal;
			}
	
			/**
			 * Create the node filter to use in this checker.
			 *
			 * @return the filter
			 */
			private static NodeFilter createFilter() {
				final MimeTypeNodeFilter retVal = new MimeTypeNodeFilter();
				retVal.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
				return retVal;
			}			

			@Override
			public Collection<PropertyKey> getKeys() {
				// The locator key is added to the superclass keys so that acceptNode can read it.
				return new ListBuilder().addAll(super.getKeys()).add(AvPropertyKeys.FILE_MOB_LOCATORDIRECT).create();
			}			
		}
	}
}
