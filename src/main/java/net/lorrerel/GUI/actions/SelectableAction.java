package net.lorrerel.GUI.actions;

import java.awt.ItemSelectable;

import javax.swing.Action;

/**
 * An action that is also ItemSelectable.
 */
public interface SelectableAction
extends ItemSelectable, Action
{
}
