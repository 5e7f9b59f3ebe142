package com.dratetro.ui.balloontip;

import com.dratetro.ui.balloontip.styles.AdvancedBalloonStyle;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A balloon with a text (or any contents) shown above its attached component, pointing at it. It
 * lives in the layered pane of the component's window and follows the component when it moves; it
 * hides itself while the component is not showing.
 */
public class BalloonTip extends JPanel {

	private static final long serialVersionUID = 1L;

	private final AdvancedBalloonStyle style;
	private final JPanel contentPanel = new JPanel(new BorderLayout());
	private JComponent attachedComponent;
	private JComponent contents;
	private JButton closeButton;
	private float opacity = 1f;
	private JLayeredPane layeredPane;

	private final ComponentAdapter componentListener = new ComponentAdapter() {
		public void componentMoved(ComponentEvent e) {
			refreshLocation();
		}

		public void componentResized(ComponentEvent e) {
			refreshLocation();
		}

		public void componentHidden(ComponentEvent e) {
			// super.setVisible hides the balloon without the placing that the own setVisible does.
			BalloonTip.super.setVisible(false);
		}
	};

	private final HierarchyListener hierarchyListener = new HierarchyListener() {
		public void hierarchyChanged(HierarchyEvent e) {
			// A hierarchy change can take the component off screen or into another window. While
			// it is not showing the balloon hides; otherwise it moves to the component's current
			// window.
			if (attachedComponent != null && !attachedComponent.isShowing()) {
				BalloonTip.super.setVisible(false);
			} else {
				refreshLocation();
			}
		}
	};

	public BalloonTip(JComponent attachedComponent, String text, AdvancedBalloonStyle style, boolean useCloseButton) {
		super(new BorderLayout());
		this.style = style;
		setOpaque(false);
		setBorder(style);
		contentPanel.setOpaque(false);
		add(contentPanel, BorderLayout.CENTER);
		setContents(new JLabel(text));
		if (useCloseButton) {
			setCloseButton(getDefaultCloseButton(), true, false);
		}
		// Attached last, so the first placement measures the finished contents and close button.
		setAttachedComponent(attachedComponent);
	}

	/** A small borderless button with the internal frame close icon. */
	public static JButton getDefaultCloseButton() {
		JButton button = new JButton(UIManager.getIcon("InternalFrame.closeIcon"));
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		return button;
	}

	public void setContents(JComponent contents) {
		if (this.contents != null) {
			contentPanel.remove(this.contents);
		}
		this.contents = contents;
		contentPanel.add(contents, BorderLayout.CENTER);
		refreshLocation();
	}

	/**
	 * @param useDefaultBehaviour the button closes (hides) the balloon
	 * @param refreshView show the change right away
	 */
	public void setCloseButton(JButton button, boolean useDefaultBehaviour, boolean refreshView) {
		if (closeButton != null) {
			contentPanel.remove(closeButton);
		}
		closeButton = button;
		if (button != null) {
			if (useDefaultBehaviour) {
				// Hides the balloon but keeps it attached, so it can be shown again.
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				});
			}
			contentPanel.add(button, BorderLayout.EAST);
		}
		if (refreshView) {
			refreshLocation();
		}
	}

	public JComponent getAttachedComponent() {
		return attachedComponent;
	}

	/** Moves the balloon to another component (into that component's window). */
	public void setAttachedComponent(JComponent component) {
		// The old component's listeners are removed so it no longer moves or hides this balloon.
		if (attachedComponent != null) {
			attachedComponent.removeComponentListener(componentListener);
			attachedComponent.removeHierarchyListener(hierarchyListener);
		}
		attachedComponent = component;
		if (component != null) {
			component.addComponentListener(componentListener);
			component.addHierarchyListener(hierarchyListener);
		}
		refreshLocation();
	}

	float getOpacity() {
		return opacity;
	}

	void setOpacity(float opacity) {
		// Clamped to 0..1: 1.5 gives 1 and -0.2 gives 0.
		this.opacity = Math.max(0f, Math.min(1f, opacity));
		repaint();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Placed before it turns visible, so it never shows at an old spot.
			refreshLocation();
		}
		super.setVisible(visible);
	}

	/** Removes the balloon from its window and detaches it from its component for good. */
	public void closeBalloon() {
		super.setVisible(false);
		// Detaching also removes the listeners, so no later event puts the balloon back into a
		// pane.
		setAttachedComponent(null);
		if (layeredPane != null) {
			layeredPane.remove(this);
			layeredPane.repaint();
			layeredPane = null;
		}
	}

	/**
	 * Puts the balloon into the layered pane of the attached component's window, with the tip of its
	 * pointer at the middle of the component's top edge (below the component when there is no room
	 * above).
	 */
	private void refreshLocation() {
		if (attachedComponent == null || !attachedComponent.isShowing()) {
			return;
		}
		JRootPane rootPane = SwingUtilities.getRootPane(attachedComponent);
		if (rootPane == null) {
			return;
		}
		JLayeredPane pane = rootPane.getLayeredPane();
		// When the component has moved to another window, the balloon moves to that window's
		// layered pane. POPUP_LAYER keeps it above the window's ordinary contents.
		if (pane != layeredPane) {
			if (layeredPane != null) {
				layeredPane.remove(this);
			}
			layeredPane = pane;
			pane.add(this, JLayeredPane.POPUP_LAYER);
		}
		Dimension size = getPreferredSize();
		Point p = SwingUtilities.convertPoint(attachedComponent, 0, 0, pane);
		// The pointer tip goes to half the component's width, but at most 20 px from its left: a
		// 30 px component gives p.x + 15, a 200 px one p.x + 20, less the pointer's offset in the
		// balloon.
		int x = p.x + Math.min(attachedComponent.getWidth() / 2, 20) - style.getPointerX();
		// With no room above the component, y is held at 0.
		int y = Math.max(0, p.y - size.height);
		// Kept inside the pane's width; a balloon wider than the pane starts at x 0.
		x = Math.max(0, Math.min(x, pane.getWidth() - size.width));
		setBounds(x, y, size.width, size.height);
		revalidate();
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		// Below full opacity, the whole balloon, children included, is painted through an alpha
		// composite on a copy of the Graphics.
		if (opacity < 1f) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
			super.paint(g2);
			g2.dispose();
		} else {
			super.paint(g);
		}
	}

	@Override
	public Insets getInsets() {
		// The style is also the border, so its insets keep the contents inside the balloon shape
		// and clear of the pointer.
		return style.getBorderInsets(this, new Insets(0, 0, 0, 0));
	}
}
