package net.lorrerel.GUI.actions;

/**
 * Marks this action final. Any FinalAction is final for composite
 * actions.
 */
public interface FinalAction {
}
