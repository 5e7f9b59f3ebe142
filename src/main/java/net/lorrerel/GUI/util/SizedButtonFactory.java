package net.lorrerel.GUI.util;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;

/**
 *  Buttons created with this factory will be sized to be the same
 *  size, depending of the autoApplying property, the sizing has to
 *  be applied by calling applySizing, or whenever a button is added.
 */
public final class SizedButtonFactory {

	private Dimension largestSize;
	private List buttons = new ArrayList();
	private boolean autoApplying;

	public SizedButtonFactory()
	{
		this(true);
	}
	
	public SizedButtonFactory(boolean autoApplying)
	{
		this.autoApplying = autoApplying;
	}

	public JButton createButton(String text)
	{
		return getAppliedButton(new JButton(text));
	}
	
	public JButton createButton(Action action)
	{
		return getAppliedButton(new JButton(action));
	}

	private JButton getAppliedButton(JButton button) {
		buttons.add(button);

		// Only width is compared, so the stored size is that of the widest button, including its
		// height.
		if (largestSize == null || isLarger(button))
			largestSize = button.getPreferredSize();

		// With auto-applying, every button made so far is resized each time one is added.
		if (autoApplying)
			applySizing();

		return button;
	}
	
	private boolean isLarger(JButton button) {
		Dimension size = button.getPreferredSize();
		return size.width > largestSize.width;
	}

	public void applySizing() {

		for (Iterator iter = buttons.iterator(); iter.hasNext();) {
			((JButton) iter.next()).setPreferredSize(largestSize);
		}
	}

}
