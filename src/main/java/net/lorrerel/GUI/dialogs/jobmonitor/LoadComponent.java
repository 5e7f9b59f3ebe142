/*
 * Paints an integer value as bars stacked upward from the bottom of the area inside the border,
 * one bar per unit, with the number drawn in black over them. setValue stores the value and
 * schedules a repaint.
 */
package net.lorrerel.GUI.dialogs.jobmonitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * LoadComponent draws its value as a stack of horizontal bars.
 */
class LoadComponent extends JPanel {
	
	private Color barColor;
	
	private Color barSeparatorColor;
	
	private int barHeight;
	
	private int value = 0;
	
	public LoadComponent(){
		setBarColor(Color.ORANGE);
		setBarHeight(6);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5), BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED)));
		setToolTipText("");
	}
	
	public void setValue(int load){
		value = load;
		repaint();
	}
	
	public int getValue(){
		return value;
	}
	
	public void setBarColor(Color color){
		barColor = color;
		// The separator color is derived here, so setting a bar color keeps the two in step; the
		// constructor sets a color before any paint can use it.
		barSeparatorColor = barColor.darker();
	}
	
	public void setBarHeight(int height){
		barHeight = height;
	}
	
	@Override
	public void paint(Graphics g){
		super.paint(g);
		Insets in = getInsets();
		Rectangle r = new Rectangle(in.left, in.top, getWidth() - in.left - in.right, 
				getHeight() - in.top - in.bottom);
		int numBars = getValue();
		int y = r.y + r.height - barHeight;
		// Stops after value bars or when the next bar would rise above the inner top. With an
		// inner height of 100 and bar height 6, bars start at offsets 94, 88, … 4, so at most 16
		// are drawn. A negative value draws none.
		for (int i = 0; i < numBars && y >= r.y; i++, y -= barHeight) {
			g.setColor(barColor);
			g.fillRect(r.x, y, r.width, barHeight);
			g.setColor(barSeparatorColor);
			g.drawLine(r.x, y, r.x + r.width - 1, y);
		}
		g.setColor(Color.BLACK);
		// The text comes from numBars rather than the bars drawn, so a value of 20 still reads 20
		// when only 16 bars fit.
		g.drawString("" + numBars, r.width / 2, r.height / 2);
	}
	
}
