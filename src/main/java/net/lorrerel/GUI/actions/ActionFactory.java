/*
 * Registers GUI actions, keyed by class or by the action itself, optionally placed in menu
 * sections given by id or name. It also binds the registered actions to a component's key map,
 * singly by class or in groups by KeyActionsType.
 */
package net.lorrerel.GUI.actions;

import javax.swing.Action;
import javax.swing.JComponent;

import net.lorrerel.GUI.menu.SectionId;

public interface ActionFactory {
    AbstractGUIAction getAction(Class actionClass);

    void register(Class actionClass, AbstractGUIAction action);

    void register(AbstractGUIAction action);

    void register(Class<? extends Action> actionClass, AbstractGUIAction action, SectionId sectionId, SectionId otherSectionId);

    void register(AbstractGUIAction action, SectionId sectionId, SectionId otherSectionId);

    void register(AbstractGUIAction action, String sectionName, String otherSectionName);

    void registerAction(JComponent component, int condition, Class actionClass);

    void registerActions(JComponent component, int condition, ActionManager.KeyActionsType keyActionsType);
}
