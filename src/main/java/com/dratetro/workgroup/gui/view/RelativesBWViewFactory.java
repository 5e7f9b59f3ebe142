/*
 * Configures a dependency view that follows backward links for six media mime types. Group,
 * subclip and stereoscopic subclip are also mapped to one localized view name.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.ref.DependencyType;

public class RelativesBWViewFactory extends AbstractDependencyViewFactory
{
	//--------------------------------------------------- Class Fields
	private static final String panelName = "SequenceRelativesView";

	public RelativesBWViewFactory(ViewInfo info)
	{
		super(info, null,
			Arrays.asList(new String[] {
				AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP,
	 			AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP,
	 			AvConstants.AB_PROPERTY_MIME_TYPE_GROUP,
				AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP,
	 			AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP,
	 			AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT
			}),
			createMap(), DependencyType.TYPE_BACKWARD_LINK,
			"Abstract_Mob_Dependency", true, panelName);
	}

	//------------------------------------------------------- Methods

	private static Map<String, String> createMap()
	{
		// The lookup key is built from the panel name, giving
		// "com.dratetro.workgroup.gui.view.ViewKeyConstants.SequenceRelativesView.Name".
		String seqViewName = GuiLocalization.getInstance().getString(
			"com.dratetro.workgroup.gui.view.ViewKeyConstants." + panelName + ".Name");

		Map<String, String> map = new HashMap<String, String>(2);
		// Only these three types get a name entry. Master clips, stereoscopic master clips and
		// rendered effects have no entry in the map.
		map.put(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP, seqViewName);
		map.put(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP, seqViewName);
		map.put(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP, seqViewName);
		return map;
	}
}
