/*
 * JPanel laid out by the given AspectRatioLayoutManager; its type marks the panel that the aspect
 * ratio popup searches for.
 */
package com.dratetro.application.view;

import javax.swing.JPanel;

import net.lorrerel.GUI.viewer.AspectRatioLayoutManager;

final class AspectRatioPanel extends JPanel {
	AspectRatioPanel(final AspectRatioLayoutManager layout) {
		super(layout);
	}
}
