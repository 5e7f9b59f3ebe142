/*
 * Static helpers for Swing windows and dialogs: they dispose component trees through a reflective
 * dispose call, size table rows to the font, find screen bounds less the insets and keep windows
 * and popups on a screen, save and restore window bounds and frame state in Settings, walk up or
 * down the component tree, and format key strokes. Window placement flows through getScreenBounds,
 * which the centring, popup and screen-list methods all call. restoreWindowState either applies
 * stored bounds and then constrainToScreen, or falls back to centerOnScreen. The Frame overloads
 * of store and restore wrap the Window overloads and add the extended state and normal bounds
 * under keys derived from the same settings key.
 */
package net.lorrerel.GUI.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.lorrerel.common.Settings;

import org.jetbrains.annotations.NonNls;

/**
 * Common utility methods used in Dialog stuff.
 */
public class DialogUtilities
{
	/**
	 * Shared logger; reflective dispose failures in this class are reported through it at SEVERE
	 * level.
	 */
	private static final Logger LOG = Logger.getLogger(DialogUtilities.class.getName());

	/**
	 * Protected rather than private, so the class can still be subclassed although every member is
	 * static.
	 */
	protected DialogUtilities()
	{
	}

	/**
	 * Looks up a public no-argument dispose method by reflection and invokes it. A class without
	 * one is silently skipped, while access or invocation failures are logged with the class name
	 * as the message. A null component throws NullPointerException from getClass.
	 */
	public static void disposeComponent(Object component)
	{
		try
		{
			// The null Class array means an empty parameter list, so only a no-argument dispose
			// matches.
			Method m = component.getClass().getMethod("dispose", (Class[]) null);
			m.invoke(component, (Object[]) null);
		} catch (NoSuchMethodException ex)
		{
		} catch (IllegalAccessException ex)
		{
			LOG.log(Level.SEVERE, component.getClass().getName(), ex);
		} catch (InvocationTargetException ex)
		{
			LOG.log(Level.SEVERE, component.getClass().getName(), ex);
		}
	}

	/**
	 * Disposes depth first: every child of a Container is disposed before the container itself. A
	 * DisposableComponent that already reports isDisposed stops the descent for its whole subtree.
	 */
	public static void disposeComponentTree(Object component)
	{
		if (component instanceof DisposableComponent && ((DisposableComponent) component).isDisposed())
			return;

		if (component instanceof Container)
		{
			Container cont = (Container) component;

			Component[] comps = cont.getComponents();

			if (comps != null)
				for (int i = 0; i < comps.length; i++)
				{
					disposeComponentTree(comps[i]);
				}
		}
		disposeComponent(component);
	}

	/**
	 * Sets the row height now and again whenever the table's font property changes, so rows keep
	 * fitting the text after a font switch.
	 */
	public static void initTable(JTable table)
	{
		setRowHeight(table);
		table.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// Only the font property matters; any other property change leaves the row height
				// alone.
				if (e.getPropertyName().equals("font"))
				{
					setRowHeight((JTable) e.getSource());
				}
			}
		});
	}

	/**
	 * Row height is the larger of the look-and-feel's Table.rowHeight and the font's line height.
	 * For example, a UI value of 16 with a 19-pixel font gives 19. Without a UI value, the font
	 * height is used alone.
	 */
	private static void setRowHeight(JTable component)
	{
		FontMetrics metrics = component.getFontMetrics(component.getFont());
		Number uiHeight = (Number) UIManager.get("Table.rowHeight");
		if (uiHeight == null)
		{
			uiHeight = metrics.getHeight();
		}
		component.setRowHeight(Math.max(uiHeight.intValue(), metrics.getHeight()));
	}

	/**
	 * Calculate the place of the upper left corner of the specified component
	 */
	public static Point getPopupLocation(Component parent, Rectangle compBounds)
	{
		// The screen is chosen by where the rectangle's top-left corner falls. The first raster
		// screen whose full bounds contain it wins; otherwise the parent's own configuration is
		// kept. The position is then clamped so the rectangle lies inside that screen less its
		// insets.
		Point pos = new Point(compBounds.x, compBounds.y);
		Toolkit toolkit = parent.getToolkit();

		GraphicsConfiguration gc = parent.getGraphicsConfiguration();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		for (GraphicsDevice device : gd)
		{
			if (device.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
			{
				GraphicsConfiguration dgc = device.getDefaultConfiguration();
				// Containment is tested against the full device bounds, not the inset-reduced
				// bounds used for clamping below.
				if (dgc.getBounds().contains(pos))
				{
					gc = dgc;
					break;
				}
			}
		}

		// Get the bounds of the screen
		Rectangle screenBounds = getScreenBounds(toolkit, gc);

		// Keep the component inside the screen
		if (pos.x < screenBounds.x)
		{
			pos.x = screenBounds.x;
		} else if ((pos.x + compBounds.width) > (screenBounds.x + screenBounds.width))
		{
			// Example: with screen x 0 and width 1920, a component of width 300 at x 1800
			// overflows (2100 > 1920) and moves to x 1620.
			pos.x = screenBounds.x + screenBounds.width - compBounds.width;
		}
		if (pos.y < screenBounds.y)
		{
			pos.y = screenBounds.y;
		} else if ((pos.y + compBounds.height) > (screenBounds.y + screenBounds.height))
		{
			pos.y = screenBounds.y + screenBounds.height - compBounds.height;
		}

		return pos;
	}

	/**
	 * A non-resizable frame is made resizable only for the duration of the centring call, and the
	 * flag is restored afterwards.
	 */
	public static void centerOnScreen(Frame frame)
	{
		boolean notResizable = !frame.isResizable();
		if (notResizable)
		{
			frame.setResizable(true);
		}
		centerOnScreen((Window) frame);
		if (notResizable)
		{
			frame.setResizable(false);
		}
	}

	/**
	 * Centers window on screen
	 */
	public static void centerOnScreen(Window window)
	{
		centerOnScreen(window, null);
	}

	/**
	 * Centers window on screen
	 */
	public static void centerOnScreen(Window window, Dimension defaultSize)
	{
		// Centres on the screen of the window's current graphics configuration, or within the
		// plain toolkit screen size when that configuration is null (see getScreenBounds).
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Toolkit toolkit = window.getToolkit();
		Rectangle screenBounds = getScreenBounds(toolkit, gc);

		// A given defaultSize is clamped in place below, so the caller's Dimension object can be
		// shrunk to the screen size.
		Dimension windowSize = defaultSize != null ? defaultSize : window.getSize();
		// without a known size, fall back to half the screen
		if ((windowSize.width <= 0) && (windowSize.height <= 0))
		{
			// Both sides must be non-positive for this fallback; a size of 0 by 400 keeps its zero
			// width.
			windowSize = new Dimension(screenBounds.width / 2, screenBounds.height / 2);
		}

		if (windowSize.height > screenBounds.height)
		{
			windowSize.height = screenBounds.height;
		}
		if (windowSize.width > screenBounds.width)
		{
			windowSize.width = screenBounds.width;
		}

		// Example: screen x 0 and width 1920 with a window width of 800 gives x = 0 + (1920 - 800)
		// / 2 = 560. A window clamped to the screen width lands on the screen's left edge.
		int x = screenBounds.x + (screenBounds.width - windowSize.width) / 2;
		int y = screenBounds.y + (screenBounds.height - windowSize.height) / 2;

		window.setBounds(x, y, windowSize.width, windowSize.height);
	}

	/**
	 * Returns the bounds of the specified GraphicsConfiguration of screen, less the screen insets reported by the toolkit.
	 */
	public static Rectangle getScreenBounds(Toolkit toolkit, GraphicsConfiguration gc)
	{
		Rectangle rect;

		// With a configuration, the device bounds are shrunk by the toolkit's screen insets and
		// shifted past the left and top insets. For example, bounds 0,0,1920,1080 with a 40-pixel
		// bottom inset give 0,0,1920,1040. Without a configuration, only the default screen size
		// at 0,0 is returned, with no insets removed.
		if (gc != null)
		{
			rect = gc.getBounds();

			Insets screenInsets = toolkit.getScreenInsets(gc);

			// Account for insets
			rect.width -= Math.abs(screenInsets.left + screenInsets.right);
			rect.height -= Math.abs(screenInsets.top + screenInsets.bottom);
			rect.x += Math.abs(screenInsets.left);
			rect.y += Math.abs(screenInsets.top);
		} else
		{
			rect = new Rectangle(toolkit.getScreenSize());
		}

		return rect;
	}

	/**
	 * Saves the window's current bounds under settingsKey plus .Bounds, the same key
	 * restoreWindowState reads. Both arguments must be non-null.
	 */
	public static void storeWindowState(@NonNls String settingsKey, Window window)
	{
		if (settingsKey == null)
			throw new NullPointerException("settingKey");
		if (window == null)
			throw new NullPointerException("window");


		Settings.getInstance().set(settingsKey + ".Bounds", window.getBounds());

	}

	/**
	 * Restores window bounds from Settings for the given key
	 */
	public static void restoreWindowState(@NonNls String settingsKey, Window window, Dimension defaultSize)
	{
		if (settingsKey == null)
			throw new NullPointerException("settingKey");
		if (window == null)
			throw new NullPointerException("window");


		// Stored bounds are applied and then pulled back onto a screen, because a saved position
		// may not lie on any currently attached screen. Without stored bounds, the window is
		// centred at defaultSize, or at its current size when defaultSize is null.
		Rectangle bounds = Settings.getInstance().get(Rectangle.class, settingsKey + ".Bounds");
		if (bounds != null)
		{
			window.setBounds(bounds);
			constrainToScreen(window);
		} else
		{
			centerOnScreen(window, defaultSize);
		}
	}

	/**
	 * Stores the frame's extended state under .State, then its bounds under .Bounds through the
	 * Window overload.
	 */
	public static void storeWindowState(@NonNls String settingsKey, Frame frame)
	{
		if (settingsKey == null)
			throw new NullPointerException("settingKey");
		if (frame == null)
			throw new NullPointerException("frame");

		Settings.getInstance().set(settingsKey + ".State", frame.getExtendedState());
		storeWindowState(settingsKey, (Window) frame);
	}

	/**
	 * Also stores normalBounds under .NormalBounds when given; a null normalBounds leaves any
	 * value stored earlier under that key untouched.
	 */
	public static void storeWindowState(String settingsKey, Frame frame, Rectangle normalBounds)
	{
		storeWindowState(settingsKey, frame);

		if (normalBounds != null)
		{
			Settings.getInstance().set(settingsKey + ".NormalBounds", normalBounds);
		}
	}

	/**
	 * Reads the value the three-argument storeWindowState wrote under .NormalBounds.
	 */
	public static Rectangle getNormalBounds(String settingsKey)
	{
		return Settings.getInstance().get(Rectangle.class, settingsKey + ".NormalBounds");
	}

	/**
	 * Restores window bounds from Settings for the given key
	 */
	@SuppressWarnings("MagicConstant")
	public static void restoreWindowState(@NonNls String settingsKey, Frame frame, Dimension defaultSize)
	{
		if (settingsKey == null)
			throw new NullPointerException("settingKey");
		if (frame == null)
			throw new NullPointerException("frame");


		// The state defaults to Frame.NORMAL when nothing is stored. The iconified bit is cleared,
		// so a stored ICONIFIED|MAXIMIZED_BOTH becomes MAXIMIZED_BOTH and the frame does not
		// reopen minimized.
		int windowState = Settings.getInstance().getInt(settingsKey + ".State", Frame.NORMAL);
		if ((windowState & Frame.ICONIFIED) != 0)
		{
			windowState &= ~Frame.ICONIFIED;
		}

		// Only a non-normal state needs extra work: a visible frame gets it at once, while a
		// hidden one gets it on first open through a one-shot listener.
		if (windowState != Frame.NORMAL)
		{
			if (frame.isVisible())
			{
				frame.setExtendedState(windowState);
			} else
			{
				final int finalWindowState = windowState;
				// Deferred until windowOpened. The stored normal bounds, constrained to a screen,
				// are set before the extended state is applied, and the listener then removes
				// itself so it runs only once.
				frame.addWindowListener(new WindowAdapter()
				{
					@Override public void windowOpened(WindowEvent evt)
					{
						Frame frame = (Frame) evt.getSource();
						Rectangle normalBounds = Settings.getInstance().get(Rectangle.class, settingsKey + ".NormalBounds");
						if (normalBounds != null)
						{
							Rectangle newBounds = calcConstrainedBounds(frame, normalBounds);
							frame.setBounds(newBounds);
						}
						frame.setExtendedState(finalWindowState);
						frame.removeWindowListener(this);
					}
				});
			}
		}
		// Bounds are restored in every case after the state handling above; for a hidden frame
		// this runs before the deferred listener fires.
		restoreWindowState(settingsKey, (Window) frame, defaultSize);
	}

	public static void constrainToScreen(Window window)
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle bounds = window.getBounds();
		// The window's bounds change only if some corner lies off every screen. In that case they
		// are clamped into the environment's maximum window bounds.
		window.setBounds(calcConstrainedBounds(getScreenRects(window), bounds, ge.getMaximumWindowBounds()));
	}

	/**
	 * @return list with screen-bounds of each graphics device
	 */
	public static List<Rectangle> getScreenRects(Window window)
	{
		Toolkit toolkit = window.getToolkit();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		// Only raster screens are included, in device order, each as its default configuration's
		// bounds less insets; other device types are skipped.
		List<Rectangle> screenRects = new ArrayList<Rectangle>(gd.length);
		for (GraphicsDevice device : gd)
		{
			if (device.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
			{
				GraphicsConfiguration dgc = device.getDefaultConfiguration();
				screenRects.add(getScreenBounds(toolkit, dgc));
			}
		}
		return screenRects;
	}

	/**
	 * constrains bounds of window so the window is lying on a screen
	 */
	public static Rectangle calcConstrainedBounds(Window window, Rectangle targetBounds)
	{
		// Finds the first screen that either holds the whole target or holds at least one of its
		// corners. In the latter case, the rectangle is checked against all screens, with that
		// screen as the clamp target. A target touching no screen at all is returned unchanged.
		Point[] boundsPoints = getBoundsPoints(targetBounds);

		List<Rectangle> screenRects = getScreenRects(window);
		for (Rectangle rect : screenRects)
		{
			// Returns the same Rectangle instance, not a copy, when the target already fits on one
			// screen.
			if (rect.contains(targetBounds))
				return targetBounds;

			for (Point boundsPoint : boundsPoints)
			{
				if (rect.contains(boundsPoint))
				{
					return calcConstrainedBounds(screenRects, targetBounds, rect);
				}
			}
		}

		return targetBounds;
	}

	/**
	 * Corners use the last pixel inside (width - 1, height - 1) because Rectangle.contains
	 * excludes the right and bottom edges. For example, 10,10,100,50 gives corners reaching
	 * 109,59.
	 */
	private static Point[] getBoundsPoints(Rectangle bounds)
	{
		Point[] boundsPoints = new Point[4];
		int right = bounds.x + bounds.width - 1;
		int bottom = bounds.y + bounds.height - 1;
		boundsPoints[0] = new Point(bounds.x, bounds.y);
		boundsPoints[1] = new Point(right, bounds.y);
		boundsPoints[2] = new Point(right, bottom);
		boundsPoints[3] = new Point(bounds.x, bottom);
		return boundsPoints;
	}

	static Rectangle calcConstrainedBounds(List<Rectangle> screenRects, Rectangle windowBounds, Rectangle targetScreenRect)
	{
		// Works on a clone, so the caller's rectangle is left as it was.
		Rectangle bounds = (Rectangle) windowBounds.clone();

		//check whether window bounds are lying on any screen
		Point[] boundsPoints = getBoundsPoints(bounds);
		// The outer loop stops at the first corner that lies on no screen, leaving contained
		// false; an empty screen list also leaves it false. If all four corners lie on some
		// screen, even different screens, the bounds are returned as they are.
		boolean contained = false;
		for (Point boundsPoint : boundsPoints)
		{
			contained = false;
			for (Rectangle screenRect : screenRects)
			{
				if (screenRect.contains(boundsPoint))
				{
					contained = true;
					break;
				}
			}
			if (!contained)
				break;
		}

		// if not on a screen, constrain to the given target screen
		if (!contained)
		{
			// Size is cut to the target screen first, then the origin is pushed right and down,
			// and finally left and up, so the rectangle fits.
			if (bounds.width > targetScreenRect.width)
				bounds.width = targetScreenRect.width;
			if (bounds.height > targetScreenRect.height)
				bounds.height = targetScreenRect.height;
			if (bounds.x < targetScreenRect.x)
				bounds.x = targetScreenRect.x;
			if (bounds.y < targetScreenRect.y)
				bounds.y = targetScreenRect.y;

			// Example: target 0,0,1920,1040 and bounds 1800,100,400,300. The width fits, but x +
			// width = 2200 > 1920, so x becomes 1520.
			if (bounds.x + bounds.width > targetScreenRect.x + targetScreenRect.width)
				bounds.x = targetScreenRect.x + targetScreenRect.width - bounds.width;
			if (bounds.y + bounds.height > targetScreenRect.y + targetScreenRect.height)
				bounds.y = targetScreenRect.y + targetScreenRect.height - bounds.height;
		}
		return bounds;
	}

	/**
	 * Returns the first text component it can found in the given container
	 */
	public static JTextComponent getFirstTextComponent(Container container)
	{
		Component comp;
		if (container instanceof JTextComponent)
		{
			return (JTextComponent) container;
		} else
		{
			// Depth-first search in child order, done under the AWT tree lock. For a JTabbedPane,
			// only the selected tab is searched, so text components on other tabs are never
			// returned. Returns null when nothing is found.
			synchronized (container.getTreeLock())
			{
				for (int i = 0, count = container.getComponentCount(); i < count; i++)
				{
					comp = container.getComponent(i);
					if (comp instanceof JTextComponent)
					{
						return (JTextComponent) comp;
					} else if (comp instanceof Container)
					{
						if (comp instanceof JTabbedPane)
						{
							JTabbedPane tabbedPane = (JTabbedPane) comp;
							comp = tabbedPane.getSelectedComponent();
							if (comp instanceof Container)
							{
								comp = getFirstTextComponent((Container) comp);
								if (comp != null)
									return (JTextComponent) comp;
							}
						} else
						{
							comp = getFirstTextComponent((Container) comp);
							if (comp != null)
								return (JTextComponent) comp;
						}
					}
				}
			}
		}
		return null;
	}

	public static Frame getFrame(Component component)
	{
		// Nearest Frame at or above the component, or null when there is none.
		return (Frame) getParentComponent(component, Frame.class);
	}

	public static Window getWindow(Component component)
	{
		return (Window) getParentComponent(component, Window.class);
	}

	/**
	 * Returns one of the parent components of the given component that is
	 * an instance of the given class or one of its subclasses
	 */
	public static Component getParentComponent(Component component, Class aClass)
	{
		if (component == null)
			return null;

		// When no ancestor of the class is found, a JMenuItem continues from its parent and a
		// JPopupMenu from its invoker, so a menu entry can still resolve to the window that opened
		// its popup.
		Component parent = aClass.isInstance(component) ? component : SwingUtilities.getAncestorOfClass(aClass, component);
		if (parent == null)
		{
			if (component instanceof JMenuItem)
			{
				return getParentComponent(((JMenuItem) component).getComponent().getParent(), aClass);
			} else if (component instanceof JPopupMenu)
			{
				return getParentComponent(((JPopupMenu) component).getInvoker(), aClass);
			}
		}
		return parent;
	}

	/**
	 * @see javax.swing.JDialog#setLocationRelativeTo(java.awt.Component)
	 */
	public static void setLocationRelativeTo(Window window, Component c)
	{
		// root is the first Window at or above c. If c or root is missing or not showing, the
		// window is instead centred on the toolkit screen size.
		Window root = null;
		if (c != null)
		{
			if (!(c instanceof Window))
			{
				Container parent = c.getParent();
				while (true)
				{
					if (parent == null)
						break;
					if (parent instanceof Window)
					{
						root = (Window) parent;
						break;
					}
					parent = parent.getParent();
				}
			} else
			{
				root = (Window) c;
			}
		}
		if ((c == null) || (!c.isShowing()) || (root == null) || (!root.isShowing()))
		{
			Dimension paneSize = window.getSize();
			Dimension screenSize = window.getToolkit().getScreenSize();
			window.setLocation((screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2);
		} else
		{
			Dimension invokerSize = c.getSize();
			Point invokerScreenLocation = new Point(0, 0);
			// Get the location of component relative to root.
			for (Component tc = c; tc != null; tc = tc.getParent())
			{
				Point tcl = tc.getLocation();
				invokerScreenLocation.x += tcl.x;
				invokerScreenLocation.y += tcl.y;
				if (tc == root)
				{
					break;
				}
			}

			Rectangle windowBounds = window.getBounds();

			// Centres the window over c using the locations summed up to and including root. For
			// example, c at 200,100 of size 400x300 with a 200x100 window gives 300,200.
			int dx = invokerScreenLocation.x + ((invokerSize.width - windowBounds.width) >> 1);
			int dy = invokerScreenLocation.y + ((invokerSize.height - windowBounds.height) >> 1);
			window.setLocation(dx, dy);
		}
		// In either case the result is clamped onto the screen holding its top-left corner; c, or
		// else the window itself, supplies the fallback screen.
		Point p = getPopupLocation(c != null ? c : window, window.getBounds());
		window.setLocation(p);

	}

	/**
	 * Guarantees that the minimum size of the given window isn't undercut
	 */
	public static void setResizeAdapter(Component component)
	{
		// The component's minimum size is captured once, at call time, and does not follow later
		// changes.
		setResizeAdapter(component, component.getMinimumSize());
	}

	/**
	 * Guarantees that the minimum size of the given window isn't undercut
	 */
	public static void setResizeAdapter(Component component, Dimension defaultDimension)
	{
		component.addComponentListener(new ResizeAdapter(defaultDimension));
	}

	public static Cursor getSpecifiedCursor(Component c)
	{
		// Returns null rather than an inherited cursor when no cursor was set on c itself.
		return (c.isCursorSet()) ? c.getCursor() : null;
	}

	/**
	 * Call the dispose method on the given component, if there is one.
	 */
	public static void callDisposeOn(Component comp)
	{
		// Unlike disposeComponent, a missing or inaccessible dispose is ignored without logging.
		// An exception thrown inside dispose is unwrapped, logged, and passed with the component's
		// parent to ShowMessageDialogInvoker.handleException.
		try
		{
			Method method = comp.getClass().getMethod("dispose");
			method.invoke(comp);
		} catch (NoSuchMethodException ex)
		{
			// no dispose method -- no problem
		} catch (IllegalAccessException ex)
		{
			// trouble finding dispose method -- no problem
		} catch (InvocationTargetException ex)
		{
			// on the other hand, if exception occurs when calling dispose, we have a real problem
			Throwable t = ex.getTargetException();
			LOG.log(Level.SEVERE, "Error while disposing " + comp, t);
			ShowMessageDialogInvoker.handleException(comp.getParent(), t);
		}
	}

	/**
	 * Calls all the dispose methods of the given object
	 */
	public static void dispose(Component component)
	{
		// Same children-before-container order as disposeComponentTree, but with no isDisposed
		// check and a NullPointerException on null input.
		if (component == null)
			throw new NullPointerException("component");

		if (!(component instanceof Container))
		{
			callDisposeOn(component);
			return;
		}

		Container container = (Container) component;

		for (Component comp : container.getComponents())
		{
			dispose(comp);
		}

		callDisposeOn(container);
	}

	public static String getHumanReadableKeyStroke(KeyStroke stroke)
	{
		// A null stroke gives an empty string. Otherwise, the KeyEvent modifier text and a plus
		// sign come before the key text whenever any modifier is set.
		if (stroke == null)
			return "";

		//convert key name to the correct representation
		String keyText = getNormalizedKeyText(stroke);

		//append modifiers to key text
		String key = (stroke.getModifiers() != 0) ? KeyEvent.getModifiersExText(stroke.getModifiers()) + "+" + keyText : keyText;
		return key;
	}

	private static String getNormalizedKeyText(KeyStroke stroke)
	{
		// Comma and period are given as their literal characters; every other key code goes
		// through KeyEvent.getKeyText.
		switch (stroke.getKeyCode())
		{
			case KeyEvent.VK_COMMA:
				return ",";
			case KeyEvent.VK_PERIOD:
				return ".";
			default:
				return KeyEvent.getKeyText(stroke.getKeyCode());
		}
	}
}
