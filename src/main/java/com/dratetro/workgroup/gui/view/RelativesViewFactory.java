/*
 * A dependency view factory whose caller chooses the mime types, the name map and the link
 * direction.
 */
package com.dratetro.workgroup.gui.view;

import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.ref.DependencyType;

public class RelativesViewFactory extends AbstractDependencyViewFactory
{
	//--------------------------------------------------- Class Fields
	private static final String panelName = "NodeDependencySwitchPane";

	public RelativesViewFactory(ViewInfo info,
							    List<String> mimeTypes,
							    Map<String, String> names,
							    DependencyType type)
	{
		// Every instance uses the panel name "NodeDependencySwitchPane" and the same fixed
		// remaining arguments.
		super(info, null, mimeTypes, names, type,"Abstract_Mob_Dependency",
			  true, panelName);
	}
}
