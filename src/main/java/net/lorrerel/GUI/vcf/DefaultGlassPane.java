/*
 * Dims a panel and blocks its input while the panel is disabled. Turning the "enabled" property
 * off starts a FadeEffect, whose timer raises an alpha value from 0 to 0.30 over about 300 ms and
 * repaints, and installs InputBlocker to swallow key and mouse events sent to the panel. Turning
 * it back on stops the timer and removes the blocker. paint covers the panel in black at the
 * current alpha only while the panel is both visible and disabled, so showing the panel stays the
 * caller's job.
 */
package net.lorrerel.GUI.vcf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

class DefaultGlassPane extends JPanel {

	private final InputBlocker inputBlocker = new InputBlocker();
	private final FadeEffect effect = new FadeEffect(this);

	public DefaultGlassPane() {
		// With a null layout, children keep the bounds set on them, and being non-opaque lets the
		// components beneath show through wherever nothing is painted.
		super(null);
		setVisible(false);
		setOpaque(false);

		// setEnabled fires this property only when the value actually changes, so install and
		// uninstall alternate and the blocker is never registered twice.
		addPropertyChangeListener("enabled", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateGrayOverlay();
			}
		});
	}

	private void updateGrayOverlay() {
		if (isEnabled()) {
			effect.stop();
			inputBlocker.uninstall();
		} else {
			effect.fadeIn();
			inputBlocker.install();
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (isVisible() && !isEnabled()) {
			Dimension rect = getSize();
			Graphics2D g2 = (Graphics2D) g;
			// The alpha comes from the running fade, for example 0.15 at 150 ms after fadeIn, so
			// each timer-driven repaint draws a slightly darker overlay.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					effect.getValue()));

			g2.setColor(Color.BLACK);
			g2.fillRect(0, 0, rect.width, rect.height);
		}
	}

	class InputBlocker extends MouseInputAdapter implements KeyListener {
		public void keyPressed(KeyEvent e) {

			consume(e);
		}

		public void keyReleased(KeyEvent e) {
			consume(e);
		}

		public void keyTyped(KeyEvent e) {
			consume(e);
		}

		public void mouseClicked(MouseEvent e) {
			consume(e);
		}

		public void mousePressed(MouseEvent e) {
			consume(e);
		}

		public void mouseReleased(MouseEvent e) {
			consume(e);
		}

		public void mouseEntered(MouseEvent e) {
			consume(e);
		}

		public void mouseExited(MouseEvent e) {
			consume(e);
		}

		public void mouseDragged(MouseEvent e) {
			consume(e);
		}

		public void mouseMoved(MouseEvent e) {
			consume(e);
		}

		private void consume(InputEvent e) {
			e.consume();
		}

		/**
		 * The listeners go on the enclosing panel itself, not on the components below it.
		 */
		public void install() {
			addMouseListener(this);
			addMouseMotionListener(this);
			addKeyListener(this);
		}

		public void uninstall() {
			removeMouseListener(this);
			removeMouseMotionListener(this);
			removeKeyListener(this);
		}

	}

	static class FadeEffect implements ActionListener {
		private static final float MAX_ALPHA = 0.30f;
		private static final long MAX_TIME = 300; // ms

		private final Timer timer;
		private final Component comp;
		private float value = 0;
		private long called = -1;

		public FadeEffect(Component comp) {
			if (comp == null) {
				throw new NullPointerException("comp");
			}
			this.comp = comp;
			timer = new Timer(10, this);
			timer.setRepeats(true);
		}

		public float getValue() {
			return value;
		}

		public void stop() {
			timer.stop();
		}

		public void fadeIn() {
			// Resetting to 0 with a fresh start time means a second fadeIn before the first one
			// ends starts the fade over.
			value = 0;
			called = System.currentTimeMillis();
			timer.restart();
		}

		public void actionPerformed(ActionEvent e) {
			long duration = System.currentTimeMillis() - called;

			// Alpha grows linearly with elapsed time: 150 ms gives 150/300 = 0.5 of 0.30, i.e.
			// 0.15. At 300 ms or later it is clamped to 0.30 and the timer stops, so getValue
			// stays within 0 to 0.30.
			float factor = (float) duration / (float) MAX_TIME;
			value = MAX_ALPHA * factor;

			if (duration >= MAX_TIME || value >= MAX_ALPHA) {
				value = MAX_ALPHA;
				timer.stop();
			}
			comp.repaint();
		}
	}

}
