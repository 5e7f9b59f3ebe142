package net.lorrerel.GUI.util;

import javax.swing.DefaultListSelectionModel;

/**
 * The list selection model the node views use and adapt in subclasses.
 */
public class AdaptedListSelectionModel extends DefaultListSelectionModel {
}
