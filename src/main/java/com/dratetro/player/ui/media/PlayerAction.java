package com.dratetro.player.ui.media;

import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.actions.SelectableAction;

/**
 * An interface for an Action that provides player functions.
 * 
 */
public interface PlayerAction extends SelectableAction, ChangeListener {

  /**
   * The key for the action type.
   */
  String ACTION_TYPE_KEY = "ActionType";

  /**
   * {@inheritDoc}
   */
  boolean isSelected();

  /**
   * @return the type of this action.
   */
  ActionType getType();

  /**
   * Cleans up any references this action might have to other objects.
   */
  void dispose();
}
