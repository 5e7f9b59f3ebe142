package net.lorrerel.GUI.components.propertypanel;

/**
 *
 * Interface containing all methods used by the {@see PropertiesPanel} to communicate
 * with the panel.
 *
 *
 */
interface InnerWindowController {

  /**
   * Update the view.
   */
  void updateView();

  /**
   * Remove the panel from to the list.
   *
   * @param comp
   * Panel to remove.
   */
  void removePanel(InnerWindowPanel comp);

  /**
   * Called after the panel's own minimized flag has been flipped.
   */
  void toggleMinMax(InnerWindowPanel comp);
}
