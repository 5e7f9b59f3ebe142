/*
 * Keeps every button in the group at the same preferred size, taken from the widest button added
 * so far. Sizing is reapplied on each add.
 */
package net.lorrerel.GUI.util;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class SizedButtonGroup extends ButtonGroup {

	private Dimension largestSize;

	
	public void add(AbstractButton button)
	{
		super.add(button);
		
		// Only width is compared, but the whole preferred size is copied. For example, after
		// buttons 80 and then 120 pixels wide, both get the 120-pixel button's dimension.
		if (largestSize == null || isLarger(button))
			largestSize = button.getPreferredSize();
		
		applySizing();		
	}
	

	private boolean isLarger(AbstractButton button) {
		Dimension size = button.getPreferredSize();
		return size.width > largestSize.width;
	}

	public void applySizing() {

		for (Iterator iter = buttons.iterator(); iter.hasNext();) {
			((AbstractButton) iter.next()).setPreferredSize(largestSize);
		}
	}
	
}
