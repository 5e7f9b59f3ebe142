package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.common.DebugUtilities;

/**
 * Concrete implementation of the action factory. The purpose of this class is to
 * allow the client to access actions without having to know about the structure
 * used to instantiate and register the actions.
 */
final class DefaultActionFactory implements ActionFactory {
	private static Logger Log = Logger.getLogger(DefaultActionFactory.class.getName());
    /**
     * Maps a key class to the action registered under it. The key may differ from the action's own
     * class when one action overrides another.
     */
    private Map/*<Class,GUIAction>*/ actions;
    /**
     * Holds the classes of actions implementing FinalAction. Such a key can only be re-registered
     * with an action of exactly that class.
     */
    private Map finalActions;

    DefaultActionFactory() {
        actions = new HashMap/*<Class,GUIAction>*/();
        finalActions = new HashMap();
    }


    /**
     * Returns the action instance associated with the given classkey
     *
     * @param key Class instance used as key to get the action instance
     * @return action instance associated with the given classkey
     */
    public synchronized AbstractGUIAction getAction(Class key) {
        // Creates and registers the action lazily on first request, so later calls for the same
        // key return the same instance. If creation fails the error is logged and shown, and null
        // is returned, so callers must handle a null result.
        AbstractGUIAction action = (AbstractGUIAction) actions.get(key);
        if (action == null) {
		    try {
				action = createAction(key);
				register(key, action);
			} catch (Exception ex) {
				Log.log(Level.WARNING,"Create Action fails: "+key);
				Log.log(Level.WARNING,ex.toString());
				ShowMessageDialogInvoker.handleException(null,ex);
			}
        }

        return action;
    }

    public void register(Class<? extends Action> overriddenClass, AbstractGUIAction action, SectionId menuSection, SectionId popupSection) {
    	DebugUtilities.assertIsGuiThread();
    	// A section path shorter than three entries is reported but not rejected. Registration
    	// still continues, and the menu element is then not displayed.
    	int menuSectionDepth = menuSection.getSectionPath().size();
		if ( menuSectionDepth< 3) {
			Log.log(Level.SEVERE,"Menu element not displayed. Actions must be added to sections and not submenues "+action + " " +menuSection.getSectionPath());
			ShowMessageDialogInvoker.handleException(null,new IllegalArgumentException("Menu element not displayed. Section level too shallow. Action: "+action + " " +menuSection.getSectionPath()));
		}

		int popupSectiondepth = popupSection.getSectionPath().size();
		if (popupSectiondepth < 3) {
			Log.log( Level.WARNING, "Popup not at correct possition (sectionid should have 3 entries)  " + popupSection.getSectionPath() );
		}

		// The menus receive the overridden class only when the override took effect. If a final
		// action blocked it, they receive the action's own class instead.
		boolean overrideSuccessfully = registerIntern(overriddenClass, action);

		// The action is null when registerIntern had to create it and creation failed. In that
		// case nothing is added to the menus.
		if (action != null) {
			// Add Action to significant Menu
			MenuBuilderFactory.addRegisteredMainMenuAction(overrideSuccessfully? overriddenClass : action.getClass(), menuSection);

			// Add Action to Popups too
			MenuBuilderFactory.addRegisteredPopupAction( overrideSuccessfully? overriddenClass : action.getClass(), popupSection );
		}
	}

	/**
	 * Both strings are parsed into SectionIds. The action is registered under its own class, so it
	 * replaces any earlier action of that class.
	 */
	public void register(AbstractGUIAction action, String menu, String popup) {
		register(action, SectionId.parse(menu), SectionId.parse(popup));
	}

	public void register(AbstractGUIAction action, SectionId menuSection, SectionId popupSection) {
		if (action == null) {
			throw new NullPointerException( "action may not be null" );
		}
		register(action.getClass(), action, menuSection, popupSection);
	}

    public void register(AbstractGUIAction action) {
    	if (action == null) {
    		throw new NullPointerException();
    	}
        register(action.getClass(), action);
    }

    /**
     * Unlike the four-argument overload, this one adds nothing to the menus, and it ignores
     * whether the override was refused.
     */
    public void register(Class classKey, AbstractGUIAction action) {
        registerIntern(classKey, action);
    }

    private synchronized boolean registerIntern(Class<? extends Action> keyClass, AbstractGUIAction action) {
    	DebugUtilities.assertIsGuiThread();

    	// A null action is built from the key class. If creation fails, the action stays null and
    	// the call to action.getClass() further down throws.
    	if (action == null) {
			try {
				action = createAction(keyClass);
			} catch (Exception ex) {
				Log.log(Level.WARNING,ex.toString());
				ShowMessageDialogInvoker.handleException(null,ex);
			}
		}

        // The final mark is recorded before the override check. An action that is itself final
        // therefore locks its own class from then on.
        if (action instanceof FinalAction) {
            finalActions.put(action.getClass(), action.getClass());
        }

        // Replacing a final action with an instance of a different class is refused and leaves the
        // existing mapping untouched. Re-registering the same class is still allowed.
        if (isFinalAction(keyClass) && action.getClass() != keyClass) {
            return false;
        }

        // The replaced action is disposed before it is overwritten, so it can release its
        // resources. It must not be used afterwards.
        if (actions.containsKey(keyClass)) {
	        AbstractGUIAction oldAction = (AbstractGUIAction) actions.get(keyClass);
        	oldAction.dispose();
        }
        actions.put(keyClass, action);

        return true;
    }

    private AbstractGUIAction createAction(Class anActionClass)
    		throws IllegalArgumentException, InstantiationException, IllegalAccessException {
		if (anActionClass == null) {
			throw new NullPointerException();
		}

		AbstractGUIAction action = null;
		try {
			// Requires a public no-argument constructor. A class that is not an AbstractGUIAction
			// fails here with ClassCastException.
			action = (AbstractGUIAction) anActionClass.newInstance();
		} catch (InstantiationException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE,
					"Fails to load action Action: " + anActionClass.getName() + " " + ex.getMessage());
			throw ex;
		}

		return action;
	}

    private boolean isFinalAction(Class clazz) {
        return finalActions.get(clazz) != null;
    }

    /**
     * Register the action on the specified component. If no accerator key is assigned, the action
     * is not registered and an IllegalArgumentException is thrown. If a GUIAction is not already associated
     * with the actionClass then this method will construct a new action of that type, which will be used in
     * subsequent calls to this method.
     *
     * @param component the component to which the action should be associated.
     * @param aCondition one of the following values:
     * <ul>
     *   <li> JComponent.WHEN_FOCUSED
     *   <li> JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
     *   <li> JComponent.WHEN_IN_FOCUSED_WINDOW
     * </ul>
     * <p>
     * Note: the WHEN_IN_FOCUSED_WINDOW refers to either an ancestor window, or any window, focused or
     * unfocused, which owns the associated component.
     * <p>
     * @param actionClass the action class associated with the action to execute.  The action need not be
     * currently registered with the action factory, although it must have an assigned accelerator key.
     */
    public void registerAction(final JComponent component, final int aCondition, final Class actionClass) {
		DebugUtilities.assertIsGuiThread();
        // getAction may return null when creation fails, and in that case the next line throws
        // NullPointerException.
        AbstractGUIAction action = getAction(actionClass);

        KeyStroke key = action.getAcceleratorKey();
        if (key != null) {
            InputMap inputMap = component.getInputMap(aCondition);
            // The action class itself serves as the ActionMap key, which ties the keystroke to
            // this one action per component.
            inputMap.put(key, actionClass);
            ActionMap actionMap = component.getActionMap();
            actionMap.put(actionClass, action);
        }
        else {
            throw new IllegalArgumentException("Cannot register action '" + action.getName() + "' because it has no accelerator key");
        }
    }

    /**
     * Register the following actions on the specified component.
     * Refer to KeyActionsType for the list of actions.
     *
     * @param component the component to which the action should be associated.
     * @param aCondition one of the following values:
     * <ul>
     *   <li> JComponent.WHEN_FOCUSED
     *   <li> JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
     *   <li> JComponent.WHEN_IN_FOCUSED_WINDOW
     * </ul>
     * Note: the WHEN_IN_FOCUSED_WINDOW refers to either an ancestor window, or any window, focused or
     * unfocused, which owns the associated component.
     * @param actionType one of the KeyActionsType instances. The action of the specified KeyActionsType will
     * be registered for the component. If the KeyActionType is a list of actions, the list will be iterated and
     * registered one at a time.
     */
    public void registerActions(final JComponent component, final int aCondition, final ActionManager.KeyActionsType actionType) {
        Class[] actions = null;
        if (actionType == ActionManager.KeyActionsType.KEY_ACTIONS_OPERATIONS) {
            actions = new Class[]{CheckInAction.class, CheckOutAction.class, UndoCheckOutAction.class, GetLatestAction.class, ImportAction.class, SendLinkToAction.class, CopyAction.class};
            // Delete and RemoveProject share a single keystroke. MultiAction runs whichever of
            // them are enabled, so registering them separately would make one binding override the
            // other.
            Action actionList[] = {getAction(DeleteAction.class), getAction(RemoveProjectAction.class)};
            Action deleteMultiAction = new MultiAction(actionList);
            InputMap inputMap = component.getInputMap(aCondition);
            ActionMap actionMap = component.getActionMap();
            // The keystroke comes from the look-and-feel defaults. Because the InputMap key is a
            // fixed string, calling this again replaces the earlier binding instead of adding a
            // second one.
            inputMap.put((KeyStroke) UIManager.get("DeleteAction.acceleratorKey"), "delete_multi_action");
            actionMap.put("delete_multi_action", deleteMultiAction);

        } else if (actionType == ActionManager.KeyActionsType.KEY_ACTIONS_VIEW) {
            actions = new Class[]{HistoryAction.class, ShowDifferencesAction.class, SearchAction.class, MailBrowserAction.class,
            RefreshAllAction.class, RenameAction.class};
        } else if (actionType == ActionManager.KeyActionsType.KEY_ACTIONS_TREE_MODIFIY) {
            actions = new Class[]{CutAction.class, PasteAction.class};
        } else if (actionType == ActionManager.KeyActionsType.KEY_ACTIONS_CLOSE_QUIT) {
            actions = new Class[]{CloseWindowAction.class, QuitAction.class};
        } else if (actionType == ActionManager.KeyActionsType.KEY_ACTIONS_DEFAULT_VIEW) {
            // The composite types are expanded recursively. MODIFIABLE_VIEW covers OPERATIONS,
            // VIEW and TREE_MODIFIY.
            registerActions(component, aCondition, ActionManager.KeyActionsType.KEY_ACTIONS_OPERATIONS);
            registerActions(component, aCondition, ActionManager.KeyActionsType.KEY_ACTIONS_VIEW);
            return;
        } else if (actionType == ActionManager.KeyActionsType.KEY_ACTIONS_MODIFIABLE_VIEW) {
            registerActions(component, aCondition, ActionManager.KeyActionsType.KEY_ACTIONS_DEFAULT_VIEW);
            registerActions(component, aCondition, ActionManager.KeyActionsType.KEY_ACTIONS_TREE_MODIFIY);
            return;
        } else {
            throw new IllegalArgumentException("Invalid key actions ID");
        }

        for (int i = 0; i < actions.length; i++) {
            registerAction(component, aCondition, actions[i]);
        }
    }

    /**
     * Enabled when at least one wrapped action is enabled. Each enabled action receives the same
     * event, in array order.
     */
    private static class MultiAction extends AbstractAction {

        private Action actionList[];

        private MultiAction(Action actionList[]) {
            this.actionList = actionList;
        }

        public boolean isEnabled() {
            for (int i = 0; i < actionList.length; i++) {
                if (actionList[i].isEnabled()) {
                    return true;
                }
            }
            return false;
        }

        public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < actionList.length; i++) {
                // Enabled state is checked again for each action, because an earlier action may
                // have changed the state of a later one.
                if (actionList[i].isEnabled()) {
                    actionList[i].actionPerformed(e);
                }
            }
        }
    }
}
