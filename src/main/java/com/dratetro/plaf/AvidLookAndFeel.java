package com.dratetro.plaf;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The look and feel of the workgroup programs that net.lorrerel.GUI.platf.MultiUIInit selects by name
 * (configuration key net.lorrerel.GUI.platf.MultiUIInit.lnfName); its UI delegates, colours and borders
 * are installed afterwards by net.lorrerel.GUI.platf.avid.AvidUIInit. Split panes get the Avid
 * divider, whose divider the player's resize grip drags.
 */
public class AvidLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	@Override
	protected void initClassDefaults(UIDefaults table) {
		super.initClassDefaults(table);
		table.put("SplitPaneUI", AvidSplitPaneUI.class.getName());
	}

	@Override
	public String getName() {
		return "Workgroup";
	}

	@Override
	public String getID() {
		return "Workgroup";
	}

	@Override
	public String getDescription() {
		return "The look and feel of the workgroup programs";
	}
}
