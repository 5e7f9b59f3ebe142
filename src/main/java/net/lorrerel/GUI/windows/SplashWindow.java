package net.lorrerel.GUI.windows;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.Configuration;

public class SplashWindow extends Window {

	/**
	 * Das Splashscreen-Bild
	 */
	private final Image splashImage = Configuration.getInstance().get(Image.class, "net.lorrerel.GUI.Application.splash");

	/**
	 * Der Version Text
	 */
	private final String versionText = Configuration.getInstance().getString("net.lorrerel.JXDK.HttpConnection.clientVersion");

	/**
	 * Die Position des Versionstextes
	 */
	private final Point versionPos = new Point(29,377);
	
	/**
	 * Die Farbe des Versionstextes
	 */
	private final Color versionTextColor = Color.WHITE;
	
	/**
	 * Die Hintergrundfarbe des Versionstextes
	 */
	private final Color versionBgColor = Color.BLACK;

	/**
	 * Der Font des Versionstextes
	 */
	private final Font versionFont = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * Dieser Konstruktur sorgt dafuer, dass ein neues SplashScreen
	 * auf dem Bildschirm zentriert dargestellt wird.
	 */
	private SplashWindow(Frame parent){
		super(parent);
		MediaTracker mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(splashImage, 0);
		try {
			// Blocks until the image is loaded so its width and height are known for setSize. An
			// interrupt is ignored and sizing goes ahead anyway.
			mediaTracker.waitForID(0);
		}
		catch(InterruptedException e) {
		}
		setSize(splashImage.getWidth(this), splashImage.getHeight(this));
		DialogUtilities.centerOnScreen(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent  evt){
				dispose();
			}
		});		
		addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent evt){
				// Pulls the splash back to the front whenever it loses focus.
				toFront();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				dispose();
			}
		});
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Building the window also shows it, so create() displays the splash.
		setVisible(true);
	}
	
	/**
	 * Zeichnet das Bild.
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.drawImage(splashImage, 0, 0, this);
		g2d.setFont(versionFont);
		g2d.setColor(versionTextColor);
		g2d.setBackground(versionBgColor);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The version is drawn at a fixed pixel position on top of the image.
		g2d.drawString(versionText, versionPos.x, versionPos.y);
	}

	/**
	 * Die global Instanz des SplashWindows. 
	 * Es kann gleichzeitig nur ein SplashWindow angezeigt werden.
	 */
	private static SplashWindow globalInstance = null;

	/**
	 * Erzeugt ein neues SplashWindow, wenn noch keines erzeugt wurde.
	 * Wenn bereits ein SplashWindow erzeugt wurde, wird dieses zurückgeliefert.
	 */
	public static SplashWindow create(){
		// Repeated calls return the existing splash without showing it again.
		if(globalInstance == null){
			Frame parent = new Frame();
			// An invisible Frame serves as owner because Window needs a parent.
			globalInstance = new SplashWindow(parent);
		}
		return globalInstance;
	}
	
	/**
	 * Liefert die aktuelle SplashWindow Instanz.
	 * Wenn noch keines existiert, wird null zurückgeliefert.
	 */
	public static SplashWindow getInstance(){
		return globalInstance;
	}

	/**
	 * Schliesst das aktuelle SplashWindow, wenn es eines gibt.
	 */
	public static void close(){
		if(globalInstance != null){
			globalInstance.setVisible(false);
			globalInstance.dispose();
			// Cleared so a later create() builds and shows a new splash.
			globalInstance = null;
		}
	}
}
