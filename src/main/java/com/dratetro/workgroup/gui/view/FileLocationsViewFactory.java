package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;

import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ref.DependencyType;

/**
 * Factory for creating views showing file locations.
 *
 */
public class FileLocationsViewFactory extends AbstractDependencyViewFactory {

	/**
	 * The name of the {@link NodeSwitchPane} contained in the file
	 * locations view.
	 */
	public static final String VIEW_NAME = "file.locations.view.panel";
	/**
	 * The name of the {@link SwitchPaneViewHeader} used by the file
	 * location view.
	 */
	public static final String VIEW_HEADER_NAME = "file.locations.view.header.panel";
	/**
	 * Passed to the superclass as the panel name; the createViewNodeDependencySwitchPane parameter
	 * of the same name shadows this field.
	 */
	private static final String panelName = "FileLocationsView";

	/**
	 * Create a new file locations factory.
	 *
	 * @param viewInfo
	 *            the information about this view
	 */
	public FileLocationsViewFactory(ViewInfo viewInfo) {
		// The view follows forward links of the "Physical_Mob_Dependency" kind and accepts only
		// the mob types listed by GetMobMediaCommand.
		super(viewInfo, FileLocationsViewFactoryUtil.createAttributeInfoModel(),
				FileLocationsViewFactoryUtil.getAcceptedMimeTypes(), null,
				DependencyType.TYPE_FORWARD_LINK, "Physical_Mob_Dependency", //$NON-NLS-1$
				false, panelName);
		// The popup builder is set after super() returns, so nothing the superclass constructor
		// does can see it.
		setPopupBuilder(FileLocationsViewFactoryUtil.createPopupBuilder());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected DefaultSwitchPaneViewHeader createHeader(AvNodeSwitchPane switchpane) {
		final DefaultSwitchPaneViewHeader retVal = FileLocationsViewFactoryUtil.createViewHeader(switchpane);
		retVal.setName(VIEW_HEADER_NAME);
		return retVal;
	}

	/**
	 * Create a ViewNodeDependencySwitchPane used in this view that has a name
	 * other than the default name.
	 */
	@Override
	public ViewNodeDependencySwitchPane createViewNodeDependencySwitchPane(
			AttributeInfoModel infoModel, String panelName) {
		// The anonymous subclass makes the default attribute info model the file locations model
		// rather than the superclass default.
		final ViewNodeDependencySwitchPane retVal = new ViewNodeDependencySwitchPane(
				infoModel, panelName) {

					/**
					 * Get the correct default attribute info model.
					 */
					@Override
					public AttributeInfoModel createDefaultAttributeInfoModel(
							ProjectNode node) throws CommandFailedException {
						return FileLocationsViewFactoryUtil.createAttributeInfoModel();
					}
		};
		// The fixed name replaces the panelName argument, so the pane can be found by VIEW_NAME.
		retVal.setName(VIEW_NAME);
		return retVal;

	}
}
