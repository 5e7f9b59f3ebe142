/*
 * Adds a small "..." button to the panel and, when it is pressed, shows the supplied content panel
 * inside a heavyweight popup menu placed with DialogUtilities. While the popup is open, the
 * content panel's border moves onto the popup and is put back when the popup hides. One shared
 * window listener on each window of the Application instance closes the popup when such a window
 * is activated. Subclasses can react through the empty onOpenContentPanel and onCloseContentPanel
 * hooks, or override calendarButtonActionPerformed.
 */
package net.lorrerel.GUI.components;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.util.DialogUtilities;

public class JPopupContentPanel extends JPanel {

	/**
	 * Names are set on the panel, the button and the popup so they can be looked up by component
	 * name.
	 */
	static final String PANEL_NAME = "popup.content.panel";

	static final String OPEN_BUTTON = "popup.content.panel.open.button";

	static final String POPUP_MENU = "popup.content.panel.popup.menu";

	private JButton openButton;

	private final JPanel contentPanel;

	private JPopupMenu popupMenu;

	private WindowListener windowListener;

	public JPopupContentPanel(final JPanel contentPanel) {
		super();
		// A null content panel is rejected at once, because every popup operation uses it.
		if (contentPanel == null) {
			throw new NullPointerException();
		}
		this.contentPanel = contentPanel;
		setName(PANEL_NAME);
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		setOpaque(false);

		openButton = new JButton();
		openButton.setName(OPEN_BUTTON);
		openButton.setText("...");
		openButton.setOpaque(false);
		openButton.setMargin(new Insets(0, 0, 0, 0));

		openButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				calendarButtonActionPerformed(evt);
			}
		});
		add(openButton, BorderLayout.WEST);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// The button is toggled explicitly, because disabling a container does not disable its
		// children.
		openButton.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	protected void onOpenContentPanel() {
	}

	protected void onCloseContentPanel() {
	}

	private Point calcLocation(final Rectangle compBounds) {
		return DialogUtilities.getPopupLocation(this, compBounds);
	}

	protected void calendarButtonActionPerformed(final ActionEvent e) {
		openPopup();
	}

	protected void openPopup() {
		onOpenContentPanel();
		addCloseWindowListeners();
		// A new popup menu is built each time; lightweight popups are turned off so the menu gets
		// its own heavyweight window.
		popupMenu = new JPopupMenu();
		popupMenu.setName(POPUP_MENU);
		popupMenu.setLightWeightPopupEnabled(false);
		popupMenu.setBorder(contentPanel.getBorder());
		popupMenu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Puts the border back whenever the popup hides, including when it closes without
				// closePopup.
				contentPanel.setBorder(((JPopupMenu) e.getSource()).getBorder());
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		contentPanel.setBorder(null);
		popupMenu.add(contentPanel);
		popupMenu.pack();
		// The button's origin is converted to screen coordinates, adjusted by DialogUtilities for
		// the popup's size, and converted back relative to the button, because show expects
		// coordinates in the invoker's space.
		Point loc = new Point(0, 0);
		SwingUtilities.convertPointToScreen(loc, openButton);
		loc = calcLocation(new Rectangle(loc, popupMenu.getPreferredSize()));
		SwingUtilities.convertPointFromScreen(loc, openButton);
		popupMenu.show(openButton, loc.x, loc.y);
	}

	protected void closePopup() {
		onCloseContentPanel();
		if (popupMenu != null) {
			// Clearing the menu selection path hides the open popup; onCloseContentPanel and the
			// focus request run even when no popup is open.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			contentPanel.setBorder(popupMenu.getBorder());
			popupMenu = null;
			removeCloseWindowListeners();
		}
		openButton.requestFocus();
	}

	private void addCloseWindowListeners() {
		Application app = Application.getInstance();
		for (int i = 0; i < app.getWindowCount(); i++) {
			app.getWindowAt(i).addWindowListener(getWindowListener());
		}
	}

	private void removeCloseWindowListeners() {
		Application app = Application.getInstance();
		for (int i = 0; i < app.getWindowCount(); i++) {
			app.getWindowAt(i).removeWindowListener(getWindowListener());
		}
	}

	/**
	 * Created once and reused, so removeWindowListener receives the same instance that was added.
	 */
	private WindowListener getWindowListener() {
		if (windowListener == null) {
			windowListener = new WindowAdapter() {
				@Override
				public void windowActivated(WindowEvent e) {
					closePopup();
				}

				@Override
				public void windowDeactivated(WindowEvent e) {
				}
			};
		}
		return windowListener;
	}

}
