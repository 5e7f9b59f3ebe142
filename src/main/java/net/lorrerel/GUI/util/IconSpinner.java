/*
 * Swing component that rotates one icon in fixed steps around its centre, driven by a Swing timer
 * that runs only while the component is displayable. Each 50 ms tick requests a repaint and
 * advances a step counter that wraps after numberOfSteps. paintComponent turns the step into an
 * angle and paints the icon under a rotated transform.
 */
package net.lorrerel.GUI.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A <code>JComponent</code> that spins a provided image.
 */
public class IconSpinner extends JComponent
{

	/**
	 * Steps per full turn; 16 gives 22.5 degrees per step.
	 */
	private int numberOfSteps = 16;
	/**
	 * Step counter, kept between 1 and numberOfSteps while running; starting at the maximum makes
	 * the first tick wrap it to 0 and then 1.
	 */
	private int offset = numberOfSteps;

	private final Timer timer;
	private int insetOffset;

	private final Icon icon;

	public IconSpinner(Icon icon)
	{
		this.icon = icon;
		this.timer = new Timer(50, new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent actionEvent)
			{
				// The repaint is only requested here. The paint runs later on the event thread, so
				// it sees the already advanced offset.
				IconSpinner.this.repaint();
				if (offset >= numberOfSteps)
				{
					offset = 0;
				}
				offset++;
			}
		});
		timer.setRepeats(true);
	}

	/**
	 * Creates an IconSpinner using the default icon.
	 */
	public IconSpinner()
	{
		this(UIManager.getIcon("LoadingNode.icon"));
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// The timer runs only between addNotify and removeNotify, so a spinner outside a displayed
		// hierarchy does not tick.
		timer.start();
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		timer.stop();
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);

		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// rotate about the center of the image, the inset offset shifts
		// the image back towards 0,0
		Rectangle bounds = getBounds();
		bounds.translate(-insetOffset, -insetOffset);
		// Example: bounds 5,5,32,32 with insetOffset 5 give centre 16,16, and a 16x16 icon is then
		// drawn at 8,8.
		int centerx = bounds.x + bounds.width / 2;
		int centery = bounds.y + bounds.height / 2;
		int imagex = centerx - icon.getIconWidth() / 2;
		int imagey = centery - icon.getIconHeight() / 2;

		// The angle per step is 2π divided by numberOfSteps, so offset 4 of 16 gives a quarter
		// turn.
		double delta = 2d * Math.PI / numberOfSteps;
		AffineTransform originalTransform = g2d.getTransform();
		// The rotation is concatenated onto a copy of the current transform, so any existing
		// translation or scale is kept.
		AffineTransform xform = (AffineTransform) originalTransform.clone();
		xform.concatenate(AffineTransform.getRotateInstance(delta * this.offset, centerx, centery));
		g2d.setTransform(xform);
		icon.paintIcon(this, g2d, imagex, imagey);
	}

	public int getInsetOffset()
	{
		return insetOffset;
	}

	/**
	 * The value is read only at paint time; setting it does not trigger a repaint.
	 */
	public void setInsetOffset(int insetOffset)
	{
		this.insetOffset = insetOffset;
	}
}
