package net.lorrerel.GUI.actions;

import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.menu.MenuFactory;

/**
 * Singleton giving access to the action factory ({@link DefaultActionFactory}) and the menu factory ({@link DefaultMenuFactory}).
 */
public final class ActionManager {
    /**
     * Static instance.
     */
    private static ActionManager instance = new ActionManager();

    /**
     * Action factory.
     */
    private ActionFactory actionFactory = null;

    /**
     * This class should not be instantiated.
     */
    private ActionManager() {
    }

    /**
     * Gets the action factory
     */
    public static synchronized ActionFactory getActionFactory() {
        // Synchronized lazy creation, so concurrent callers share one factory instance.
        if (instance.actionFactory == null) {
            instance.actionFactory = new DefaultActionFactory();
        }
        return instance.actionFactory;
    }

    /**
     * Gets the menu factory
     */
    public static MenuFactory getMenuFactory() {
        // Not synchronized; delegates to the menu factory's own singleton.
        return DefaultMenuFactory.getInstance();
    }

    /**
     * Defines the different types of KeyActions that can be registered.
     * <p>
     * This is used with {@link ActionFactory#registerActions(javax.swing.JComponent,int,net.lorrerel.GUI.actions.ActionManager.KeyActionsType)}
     *
     * @see ActionFactory#registerActions(javax.swing.JComponent,int,net.lorrerel.GUI.actions.ActionManager.KeyActionsType)
     */
    public enum KeyActionsType {
        KEY_ACTIONS_OPERATIONS, KEY_ACTIONS_VIEW, KEY_ACTIONS_TREE_MODIFIY, KEY_ACTIONS_CLOSE_QUIT, KEY_ACTIONS_DEFAULT_VIEW, KEY_ACTIONS_MODIFIABLE_VIEW
    }
}
