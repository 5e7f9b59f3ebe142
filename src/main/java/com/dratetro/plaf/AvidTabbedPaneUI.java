package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyTabbedPaneUI;

import java.util.HashSet;
import java.util.Set;

/**
 * Tabbed pane delegate of the Avid look and feel. Subclasses register the component classes that
 * must keep their own opacity and background when they are shown inside a tab.
 */
public class AvidTabbedPaneUI extends AlloyTabbedPaneUI {

	/**
	 * Shared by all instances. Registration is synchronized on the class, and registering a class
	 * twice has no further effect.
	 */
	private static final Set<Class<?>> REJECTED_OPACITY = new HashSet<Class<?>>();
	private static final Set<Class<?>> REJECTED_BACKGROUND = new HashSet<Class<?>>();

	protected static synchronized void addRejectedOpacityFilterClass(Class<?> cls) {
		REJECTED_OPACITY.add(cls);
	}

	protected static synchronized void addRejectedBackgroundFilterClass(Class<?> cls) {
		REJECTED_BACKGROUND.add(cls);
	}
}
