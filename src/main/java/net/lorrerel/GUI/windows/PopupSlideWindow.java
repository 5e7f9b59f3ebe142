package net.lorrerel.GUI.windows;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;
import javax.swing.Timer;

import net.lorrerel.GUI.util.DialogUtilities;

/**
 * Diese Klasse erzeugt ein kleines Fenster, das am unteren Bildschirmrand
 * erscheint und sich dann nach oben verschiebt. Optional schliesst sich das
 * Fenster nach einer vom Benutzer angegebenen Zeit selbst.
 */
public class PopupSlideWindow extends JWindow {

	/**
	 * Der Timer für die Erzeugung der Animation
	 */
	private Timer timer;
	
	/**
	 * Der Timer für die Schliesszeit
	 */
	private Timer closeTimer;
	
	/**
	 * Die Zeit in Millisekunden, die das Fenster angezeigt wird bis es
	 * geschlossen wird. Wenn -1 oder 0 eingetragen werden ist, wird das
	 * Popup nicht automatisch geschlossen. 
	 */
	private int displayTime = -1;
	
	/**
	 * true, solange das Popup-Fenster nach oben steigt oder auf das
	 * automatische Schliessen wartet. Danach steht dieser Wert auf false.
	 */
	private boolean running = false;
	
	/**
	 * true, wenn der Mauszeiger aktuell über dem Fenster steht
	 */
	private boolean mouseEntered = false;

	/**
	 * Erzeugt ein neues Popup-Fenster
	 */
	public PopupSlideWindow() {
		super();
		init();
	}

	/**
	 * Erzeugt ein neues Popup-Fenster
	 */
	public PopupSlideWindow(Window owner) {
		super(owner);
		init();
	}

	/**
	 * Setzt die Zeit,
	 * die das Fenster nach dem anzeigen sichtbar bleibt. Diese 
	 * Methode darf nicht aufgerufen werden, wenn das Fenster schon
	 * angezeigt wurde.
	 * 
	 * @param time die Zeit in Millisekunden oder -1, wenn das Fenster
	 *        nicht automatisch geschlossen werden soll
	 */
	public void setDisplayTime(int time) {
		// The display time is read when the slide ends, so it may not change while the popup is
		// running.
		if (running) throw new IllegalStateException();
		this.displayTime = time;
	}

	/**
	 * Interne Initialisierungsmethode
	 */
	private void init() {
		// Fenster soll im Vordergrund bleiben
		setAlwaysOnTop(true);
		
		// Erzeuge Timer, der die Animation steuert
		timer = new Timer(5, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Bewegung des Fensters berechnen
				GraphicsConfiguration gc = PopupSlideWindow.this.getGraphicsConfiguration();
				Toolkit toolkit = PopupSlideWindow.this.getToolkit();
				Rectangle screenBounds = DialogUtilities.getScreenBounds(toolkit, gc);
				Point p = PopupSlideWindow.this.getLocation();
				// Each 5 ms tick lifts the window by 3 px. It stops once its top edge is above the
				// bottom of the screen bounds minus its height, so it ends fully visible. Example:
				// bounds y=0 and height=1000 with a 100 px window: it starts at 1100, and after 67
				// ticks it stops at 899.
				p.y -= 3;
				PopupSlideWindow.this.setLocation(p);
				
				// Zielposition erreicht?
				if (p.y < screenBounds.y + screenBounds.height - PopupSlideWindow.this.getSize().height) stop(); 
			}
		});
		
		// Mouselistener einrichten, damit wir wissen, ob der Mauszeiger
		// über dem Popup steht oder es verlassen hat.
		MouseHandler mouseHandler = new MouseHandler();
		getContentPane().addContainerListener(mouseHandler);
		getContentPane().addMouseListener(mouseHandler);
		addMouseListener(mouseHandler);
	}

	/**
	 * Stoppt Fenster wenn es seine Endposition oben erreicht hat
	 */
	private void stop() {
		timer.stop();
		// A display time of 0 or less means no auto-close, so the popup counts as finished as soon
		// as it arrives.
		if (displayTime > 0) {
			closeTimer = new Timer(displayTime, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hides the window and does not dispose it.
					PopupSlideWindow.this.setVisible(false);
					PopupSlideWindow.this.running = false;
				}
			});
			closeTimer.setRepeats(false);
			// If the pointer is already over the popup, the countdown is created but not started.
			// The next mouseExited starts it through restart().
			if (!mouseEntered) closeTimer.start();
		}
		else {
			running = false;
		}
	}

	/**
	 * Startet die Animation und zeigt das Fenster an
	 */
	public void show() {
		// Set before the timer starts so setDisplayTime is rejected from now on.
		running = true;
		// Placed before showing so the window never appears at its previous position.
		setLocation(calcStartPos());
		timer.start();
		super.show();
	}

	/**
	 * Berechnet die Startposition (Unten Rechts knapp am Rand der Toolbar)
	 */
	private Point calcStartPos() {
		GraphicsConfiguration gc = PopupSlideWindow.this.getGraphicsConfiguration();
		Toolkit toolkit = PopupSlideWindow.this.getToolkit();
		Rectangle screenBounds = DialogUtilities.getScreenBounds(toolkit, gc);
		// Starts one full window height below the bottom edge of the bounds, so it is wholly
		// off-screen when first shown.
		int y = screenBounds.y + screenBounds.height + getSize().height;
		// Right-aligned with a 4 px gap to the edge of the bounds.
		int x = screenBounds.x + screenBounds.width - getSize().width - 4;
		return new Point(x, y);
	}
	
	/**
	 * Internes Objekt, das die Events richtig handled
	 */
	class MouseHandler extends MouseAdapter implements ContainerListener {
		public void mouseEntered(MouseEvent e) {
			mouseEntered = true;
			if (closeTimer != null && closeTimer.isRunning()) {
				closeTimer.stop();
			}
		}
		public void mouseExited(MouseEvent e) {
			mouseEntered = false;
			if (closeTimer != null) {
				// restart() begins the full display time again after each exit, not the time that
				// was left.
				closeTimer.restart();
			}
		}
		public void componentAdded(ContainerEvent e) {
			// Children take the mouse events over their area, so the handler is put on every added
			// component and its whole subtree. Without this, hovering a child would not pause the
			// countdown.
			e.getChild().addMouseListener(this);
			if (e.getChild() instanceof Container) {
				Container container = (Container)e.getChild();
				container.addContainerListener(this);
				addToChildren(container);
			}
		}
		public void componentRemoved(ContainerEvent e) {
			// Takes the handler off the removed subtree, mirroring componentAdded.
			e.getChild().removeMouseListener(this);
			if (e.getChild() instanceof Container) {
				Container container = (Container)e.getChild();
				container.removeContainerListener(this);
				removeFromChildren(container);
			}
		}
		private void addToChildren(Container container) {
			Component[] comps = container.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].addMouseListener(this);
				if (comps[i] instanceof Container) {
					((Container)comps[i]).addContainerListener(this);
					addToChildren((Container)comps[i]);
				}
			}
		}
		private void removeFromChildren(Container container) {
			Component[] comps = container.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].removeMouseListener(this);
				if (comps[i] instanceof Container) {
					((Container)comps[i]).removeContainerListener(this);
					removeFromChildren((Container)comps[i]);
				}
			}
		}
	}

}
