/*
 * Configures a dependency view that follows forward links for seven mime types. Four of them
 * (group, subclip, stereoscopic subclip and stereoscopic master clip) are mapped to one localized
 * view name.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.ref.DependencyType;

public class RelativesFWViewFactory extends AbstractDependencyViewFactory
{
	//--------------------------------------------------- Class Fields
	private static final String panelName = "MasterClipRelativesView";

	public RelativesFWViewFactory(ViewInfo info)
	{
		super(info, null,
			Arrays.asList(new String[] {
				AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE,
	 			AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP,
	 			AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP,
				AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP,
				AvConstants.AB_PROPERTY_MIME_TYPE_GROUP,
				AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT,
				AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT
			}),
			createMap(), DependencyType.TYPE_FORWARD_LINK,
			"Abstract_Mob_Dependency", true, panelName);
	}

	//------------------------------------------------------- Methods

	private static Map<String, String> createMap()
	{
		// The lookup key is built from the panel name, giving
		// "com.dratetro.workgroup.gui.view.ViewKeyConstants.MasterClipRelativesView.Name".
		String masterClipViewName = GuiLocalization.getInstance().getString(
			"com.dratetro.workgroup.gui.view.ViewKeyConstants." + panelName + ".Name");

		Map<String, String> map = new HashMap<String, String>();
		// Sequences, motion effects and effects are handled by this view but have no name entry.
		map.put(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP, masterClipViewName);
		map.put(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP, masterClipViewName);
		map.put(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP, masterClipViewName);
		map.put(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP, masterClipViewName);

		return map;
	}
}
