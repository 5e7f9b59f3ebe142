package net.lorrerel.GUI.preview;

import java.awt.Point;
import java.awt.Rectangle;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.events.RubberbandEvent;
import net.lorrerel.GUI.events.RubberbandListener;
import net.lorrerel.GUI.events.StretchVetoException;
import net.lorrerel.GUI.platf.UIUtilities;

/**
 * Drag-selection handler for a JPreview; a drag may only begin on empty space, and each stretch
 * updates the selection by the difference between the previous and current rubberband rectangles.
 */
public class SelectItemRubberbandListener implements RubberbandListener {

  protected boolean firstStretch;

  protected JPreview preview;

  public SelectItemRubberbandListener(final JPreview preview) {
    this.preview = preview;
  }

  /**
   * Vetoes the drag when the anchor lies on an item, leaving that gesture to item handling;
   * otherwise it opens an adjusting phase on the selection model.
   */
  public void anchorSet(RubberbandEvent e) throws StretchVetoException {
    Point p = e.getPoint();
    boolean anchorOverItem = preview.getIndexForPoint(p) != -1;
    if (anchorOverItem) {
      throw new StretchVetoException(GuiLocalization.getInstance().getString(
          "net.lorrerel.GUI.preview.SelectItemRubberbandListener.anchorSet.errorMessage")); //$NON-NLS-1$
    }
    // Marks the following selection changes as one adjusting sequence; stretchEnded clears this
    // flag, so the two must stay paired.
    preview.getSelectionModel().setValueIsAdjusting(true);
    preview.requestFocus();
    // The selection is cleared lazily on the first stretch, so a click without dragging leaves it
    // unchanged.
    firstStretch = true;
  }

  public void stretchEnded(RubberbandEvent e) {
    preview.getSelectionModel().setValueIsAdjusting(false);
  }

  public void stretched(RubberbandEvent e) {
    // With a toggle modifier held, the existing selection is kept and the rubberband adds to it.
    if (firstStretch && !UIUtilities.isToggleSelectionModifieres(e.getModifiers())) {
      preview.clearSelection();
      firstStretch = false;
    }

    Rectangle bounds = e.getBounds(); // new bounds
    Rectangle lastBounds = e.getLastBounds(); // old bounds

    // 1
    // = this code removes all elements from the old rectangle, which are 
    // "outside" of the new rectangle, but are still marked as selected!
    int[] indecies = preview.getSelectedIndices();
    // Removals are grouped into runs of consecutive indices, so selected indices 3,4,5,8 that left
    // the rectangle become two calls: (3,5) and (8,8).
    if (indecies.length > 0) {
      int intervalStart = -1;
      int intervalEnd = -1;
      for (int i = 0; i < indecies.length; i++) {
        Rectangle rowBounds = preview.getCellBounds(indecies[i]);
        // Only cells the old rectangle covered are deselected, so items selected before the drag
        // and never touched by it stay selected.
        if (rowBounds.intersects(lastBounds)) {
          if (!rowBounds.intersects(bounds)) {
            if (intervalStart == -1) {
              intervalStart = indecies[i];
              intervalEnd = indecies[i];
            } else {
              if (indecies[i] == intervalEnd + 1) { //aktuelles Intervall erweitern
                intervalEnd = indecies[i];
              } else {
                preview.getSelectionModel().removeSelectionInterval(intervalStart, intervalEnd);
                intervalStart = indecies[i];
                intervalEnd = indecies[i];
              }
            }
          }
        }
      }
      if (intervalStart != -1) {
        preview.getSelectionModel().removeSelectionInterval(intervalStart, intervalEnd);
      }
    }

    // 2
    // = this code adds all elements from the new rectangle, but are not already marked as selected!
    int start = preview.getIndexForPoint(bounds.getLocation(), true);
    int end = preview.getIndexForPoint(new Point(bounds.x + bounds.width, bounds.y + bounds.height),
        true);

    // nothing to add if the model is empty or the end index lies beyond it
    int modelSize = preview.getModel().getRowCount();
    // An end index at or beyond the row count means the bottom-right corner is outside the model,
    // so nothing is added on this stretch.
    if (modelSize <= 0 || modelSize <= end) {
      return;
    }
    if (start != -1 && end != -1) {
      int intervalStart = -1;
      int intervalEnd = -1;
      // Corner indices span every cell between them, so each cell is checked against the rectangle
      // and only unselected, intersecting ones are gathered into runs.
      for (int i = start; i < end + 1; i++) {
        // wenn das Element nicht selektiert ist...
        if (!preview.getSelectionModel().isSelectedIndex(i)) {
          // einschließen...
          Rectangle cellRect = preview.getCellBounds(i);
          if (bounds.intersects(cellRect)) {
            if (intervalStart == -1) {
              intervalStart = i;
              intervalEnd = i;
            } else {
              if (i == intervalEnd + 1) { //aktuelles Intervall erweitern
                intervalEnd = i;
              } else { //neues Intervall beginnen
                preview.getSelectionModel().addSelectionInterval(intervalStart, intervalEnd);
                intervalStart = i;
                intervalEnd = i;
              }
            }
          }
        }
      }
      // die letzen im Intervall...
      if (intervalStart != -1) {
        preview.getSelectionModel().addSelectionInterval(intervalStart, intervalEnd);
      }
    }
  }
}
