package com.dratetro.plaf;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The look and feel of the workgroup programs that net.lorrerel.GUI.platf.MultiUIInit selects by name
 * (configuration key net.lorrerel.GUI.platf.MultiUIInit.lnfName); its UI delegates, colours and borders
 * are installed afterwards by net.lorrerel.GUI.platf.avid.AvidUIInit. Split panes get the Avid
 * divider, whose divider the player's resize grip drags. The fonts take the default font size that
 * MultiUIInit hands over from the view settings (the theme's fonts are for 12 points).
 */
public class AvidLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	@Override
	protected void initClassDefaults(UIDefaults table) {
		super.initClassDefaults(table);
		table.put("SplitPaneUI", AvidSplitPaneUI.class.getName());
	}

	@Override
	protected void initComponentDefaults(UIDefaults table) {
		super.initComponentDefaults(table);
		// Anything but an Integer, or 12 (the size the theme's fonts are made for), leaves every
		// font as the theme set it.
		Object size = UIManager.get(getClass().getName() + ".DefaultFontSize");
		if (!(size instanceof Integer) || (Integer) size == 12)
			return;
		// Iterates over a copy of the keys because the loop puts into the table.
		for (Object key : new ArrayList<Object>(table.keySet())) {
			Object font = table.get(key);
			// Scales in float, so there is no integer truncation: an 11 point font at size 14
			// becomes 11 * 14 / 12, about 12.83 points. It stays a FontUIResource, so a later look
			// and feel change can replace it.
			if (font instanceof FontUIResource)
				table.put(key, new FontUIResource(((Font) font).deriveFont(((Font) font).getSize2D() * (Integer) size / 12)));
		}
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
