/*
 * Base for player control buttons that never take keyboard focus: the last positive size passed to
 * setSize, 50 by 50 at first, is reported as both the preferred and the minimum size.
 */
package com.dratetro.player.ui.controls;

import java.awt.Dimension;

import javax.swing.JButton;

public abstract class AbstractPlayerControlButton extends JButton {
	private Dimension preferredSize;

	public AbstractPlayerControlButton() { 
		setSize(new Dimension(50, 50));
		setFocusable(false);
	}

	@Override
	public void setSize(int width, int height) {
		if ((height > 0) && (width > 0)) {
			preferredSize = new Dimension(width, height);
		}
		super.setSize(width, height);
	}
	
	@Override
	public void setSize(Dimension d) {
		// Keeps the caller's Dimension object itself, so changing that object later changes the
		// reported sizes.
		if ((d.height > 0) && (d.width > 0)) {
			preferredSize = d;
		}
		super.setSize(d);
	}
	
	@Override
	public String getUIClassID() {
		throw new AssertionError("Subclasses must override this method");
	}
	
	@Override
	public Dimension getMinimumSize() {
		return preferredSize;
	}

	@Override
	public Dimension getPreferredSize() {
		return preferredSize;
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
	}
	
}
