/*
 * Checks that pressing Next in a JWizard with two plain JPanel pages moves from the page named
 * "first" to "second", all on the event thread, with the page name carried out through an array.
 */
package net.lorrerel.GUI.components;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The wizard dialog: Next moves from one page to the next, also when the pages are plain components.
 */
public class JWizardTest {

	@Test
	public void nextMovesToTheFollowingPlainPage() throws Exception {
		final String[] shown = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JWizard wizard = new JWizard(null, false);
				wizard.addPage(new JPanel(), "first");
				wizard.addPage(new JPanel(), "second");
				// The button is found by its component name, JWizard.NEXT_BUTTON_NAME, and clicked
				// programmatically.
				find(wizard, JWizard.NEXT_BUTTON_NAME).doClick();
				shown[0] = wizard.getCurrentPageName();
				wizard.dispose();
			}
		});
		assertEquals("second", shown[0]);
	}

	/**
	 * The first component with this name is cast to AbstractButton: a non-button with the name
	 * gives ClassCastException, and no match gives null.
	 */
	private static AbstractButton find(Container container, String name) {
		for (Component child : container.getComponents()) {
			Component found = name.equals(child.getName()) ? child : child instanceof Container ? find((Container) child, name) : null;
			if (found != null) {
				return (AbstractButton) found;
			}
		}
		return null;
	}
}
