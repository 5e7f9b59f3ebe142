package net.lorrerel.GUI.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * A MouseListener that detects whether the mouse is over the specified
 * component, even if a Component is placed on a higher Layer of a JLayeredPane
 * on top of the specified Component or one of its parents.
 * <p/>
 * Mouse- and MouseMotionListeners aren't fired in such a case, but one can add
 * this class as MouseListener and implement the
 * <code>mouseEntered()</code> and
 * <code>mouseExited()</code> methods to track the mouse moves.
 */
public class LayeredPaneMouseAdapter implements MouseListener
{
	private boolean isOver;
	private MouseEventDetector listener;

	public LayeredPaneMouseAdapter(Component component)
	{
		// A toolkit-wide listener sees mouse events even when another layer covers the component;
		// dispose must be called to unregister it.
		this.listener = new MouseEventDetector(component);
		Toolkit.getDefaultToolkit().addAWTEventListener(
				listener,
				AWTEvent.MOUSE_EVENT_MASK |
						AWTEvent.MOUSE_MOTION_EVENT_MASK
		);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Called only when the pointer crosses the component's edge, not on every motion event.
	 */
	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	public void dispose()
	{
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
	}

	private final class MouseEventDetector implements AWTEventListener
	{
		private final Component component;

		MouseEventDetector(Component component)
		{
			this.component = component;
		}

		public void eventDispatched(AWTEvent event)
		{
			if (event instanceof MouseEvent)
			{
				MouseEvent mouseEvent = (MouseEvent) event;

				// Events are ignored while the component is not on screen, since
				// getLocationOnScreen would fail.
				if (component == null || !component.isDisplayable() || !component.isShowing())
				{
					return;
				}

				Component parent = mouseEvent.getComponent();
				if (parent == null || !parent.isDisplayable() || !parent.isShowing())
				{
					return;
				}
				int id = mouseEvent.getID();

				// Get a point on the component
				Point parentPoint = parent.getLocationOnScreen();
				Point componentPoint = component.getLocationOnScreen();
				// Converts the event point from the source component's coordinates into the
				// tracked component's coordinates.
				int dx = parentPoint.x - componentPoint.x;
				int dy = parentPoint.y - componentPoint.y;

				Point p = mouseEvent.getPoint().getLocation();
				p.translate(dx, dy);

				final boolean previousIsOVer = isOver;
				isOver = component.contains(p);

				if (previousIsOVer != isOver)
				{
					if (isOver)
					{
						mouseEntered(mouseEvent);
					} else
					{
						mouseExited(mouseEvent);
					}
				}

				if (isOver)
				{
					if (id == MouseEvent.MOUSE_CLICKED)
					{
						LayeredPaneMouseAdapter.this.mouseClicked(mouseEvent);
					}
					if (id == MouseEvent.MOUSE_PRESSED)
					{
						LayeredPaneMouseAdapter.this.mousePressed(mouseEvent);
					}
					if (id == MouseEvent.MOUSE_RELEASED)
					{
						LayeredPaneMouseAdapter.this.mouseReleased(mouseEvent);
					}
					// Events aimed at the component itself are consumed, so its other listeners
					// that check isConsumed may ignore them; a component lying over it keeps its
					// events.
					if (SwingUtilities.isDescendingFrom(parent, component))
					{
						mouseEvent.consume();
					}
				}
			}
		}
	}
}
