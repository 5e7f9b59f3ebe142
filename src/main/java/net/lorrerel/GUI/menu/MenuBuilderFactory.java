/*
 * Keeps one process-wide instance holding the default main-menu and popup builders and the action
 * classes registered for each, every class tied to a SectionId. Installing a different main
 * builder merges the registered main-menu actions into its structure in registration order and
 * then notifies change listeners; popup registrations are merged only when
 * assignRegisteredPopupActions is called with a popup's MenuCreator. setMenuBuilders swaps both
 * builders and fires at most one change event.
 */
package net.lorrerel.GUI.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Factory to register sortable actions for the main menu and the popup menu.
 *
 */
public class MenuBuilderFactory {
	private static final MenuBuilderFactory instance = new MenuBuilderFactory();
	public static final String PROPERTY_TOOLBAR_PRESENT = "PROPERTY_TOOLBAR_PRESENT";
	private Map<Class<? extends Action>, SectionId> registeredMenuActions = new HashMap<Class<? extends Action>, SectionId>();
	/**
	 * Registration order, read by both merge methods; a class registered twice appears twice and
	 * is placed twice, each time with the section of its latest registration.
	 */
	private List<Class<? extends Action>> orderedMenuActions = new ArrayList<Class<? extends Action>>();
	private Map<Class<? extends Action>, SectionId> registeredPopupActions = new HashMap<Class<? extends Action>, SectionId>();
	private MainMenuBuilder defaultMainMenuBuilder;

	private PopupMenuBuilder defaultPopupMenuBuilder;
	private final EventListenerList listenerList = new EventListenerList();

	private MenuBuilderFactory() {
		super();
	}

	public synchronized static MainMenuBuilder getDefaultMainMenuBuilder() {
		return instance.defaultMainMenuBuilder;
	}

	public synchronized static void setDefaultMainMenuBuilder(MainMenuBuilder menuBuilder) {
		setMainMenuBuilder(menuBuilder, true);
	}

	private static void setMainMenuBuilder(MainMenuBuilder menuBuilder, boolean fireUpdate) {
		// Setting the builder already installed does nothing, so actions registered after a
		// builder is installed reach it only when a different builder is set.
		if (instance.defaultMainMenuBuilder != menuBuilder) {
			instance.defaultMainMenuBuilder = menuBuilder;
			if (instance.defaultMainMenuBuilder != null) {
				assignRegisteredMenuAction(instance.registeredMenuActions,
						instance.defaultMainMenuBuilder.getMainMenu().toMenuStructure());
			}
			if (fireUpdate) {
				instance.fireChange();
			}
		}
	}

	private void fireChange() {
		// The event is made lazily and shared by all listeners, so nothing is allocated when none
		// are registered.
		ChangeEvent event = null;
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
			if (event == null) {
				event = new ChangeEvent(this);
			}
			l.stateChanged(event);
		}
	}

	public static void addChangeListener(ChangeListener l) {
		instance.listenerList.add(ChangeListener.class, l);
	}

	public static void removeChangeListener(ChangeListener l) {
		instance.listenerList.remove(ChangeListener.class, l);
	}

	public synchronized static PopupMenuBuilder getDefaultPopupMenuBuilder() {
		return instance.defaultPopupMenuBuilder;
	}

	public synchronized static void setDefaultPopupMenuBuilder(PopupMenuBuilder builder) {
		setPopupMenuBuilder(builder, true);
	}

	private static void setPopupMenuBuilder(PopupMenuBuilder builder, boolean fireUpdate) {
		if (instance.defaultPopupMenuBuilder != builder) {
			instance.defaultPopupMenuBuilder = builder;
			if (fireUpdate) {
				instance.fireChange();
			}
		}
	}

	public synchronized static void setMenuBuilders(MainMenuBuilder mainMenuBuilder, PopupMenuBuilder popupMenuBuilder) {
		// The comparison must happen before the setters run, since they overwrite the fields it
		// reads; the setters are told not to fire so listeners see a single event even when both
		// builders change.
		boolean changed = instance.defaultPopupMenuBuilder != popupMenuBuilder
				|| instance.defaultMainMenuBuilder != mainMenuBuilder;
		setPopupMenuBuilder(popupMenuBuilder, false);
		setMainMenuBuilder(mainMenuBuilder, false);
		// propagate to listeners
		if (changed) {
			instance.fireChange();
		}
	}

	/**
	 * Adds an action to be registered in a sorted position.
	 *
	 * @param actionClass
	 *            action to be registered
	 * @param sectionKey
	 *            section the action is placed in
	 */
	public static void addRegisteredMainMenuAction(Class<? extends Action> actionClass, SectionId sectionKey) {
		instance.registeredMenuActions.put(actionClass, sectionKey);
		instance.orderedMenuActions.add(actionClass);
	}

	/**
	 * @return an immutable set holding all actions for the main menu
	 */
	private static Set<Map.Entry<Class<? extends Action>, SectionId>> getRegisteredMainMenuActions() {
		return Collections.unmodifiableMap(instance.registeredMenuActions).entrySet();
	}

	/**
	 * @return an immutable set holding all actions for the popup menu
	 */
	private static Set<Map.Entry<Class<? extends Action>, SectionId>> getRegisteredPopupMenuActions() {
		return Collections.unmodifiableMap(instance.registeredPopupActions).entrySet();
	}

	public static void addRegisteredPopupAction(Class<? extends Action> actionClass, SectionId sectionKey) {
		instance.registeredPopupActions.put(actionClass, sectionKey);
	}

	private static void assignRegisteredMenuAction(Map<Class<? extends Action>, SectionId> actions,
			MenuStructure mainMenuStructure) {
		for (Class<? extends Action> action : instance.orderedMenuActions) {
			SectionId sectionKey = actions.get(action);
			MenuStructureSection section = mainMenuStructure.getSection(sectionKey);
			// With no such section yet, the action is appended under that id in the submenu named
			// by the section's parent; if that submenu does not exist, the action is dropped.
			if (section == null) {
				MenuCreator rootMenuCreator = new MenuCreator(mainMenuStructure);
				MenuCreator mc = rootMenuCreator.getSubMenu(sectionKey.getParent());
				if (mc != null) {
					mc.append(sectionKey, action);
				}
			} else {
				section.add(action);
			}
		}
	}

	public static void assignRegisteredPopupActions(MenuCreator menuCreator) {
		MenuStructure mainPopupStructure = menuCreator.toMenuStructure();
		// Only classes also registered for the main menu are walked here, in their main-menu
		// order, so a class added only through addRegisteredPopupAction is never placed; those
		// without a popup section are skipped.
		for (Class<? extends Action> action : instance.orderedMenuActions) {
			SectionId sectionKey = instance.registeredPopupActions.get(action);
			if (sectionKey == null) {
				continue;
			}
			MenuStructureSection section = mainPopupStructure.getSection(sectionKey);
			if (section == null) {
				// Unlike the main menu, a missing popup section is created at the top level of the
				// popup structure rather than under a parent submenu.
				MenuCreator rootMenuCreator = new MenuCreator(mainPopupStructure);
				if (rootMenuCreator != null) {
					rootMenuCreator.append(sectionKey, action);
				}
			} else {
				section.add(action);
			}
		}
	}
}
