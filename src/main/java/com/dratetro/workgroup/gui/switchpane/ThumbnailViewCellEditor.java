/*
 * Edits cells of a JPreview by showing the renderer's component for the value, and keeps an edit
 * from starting on the click that changes a single selection. valueChanged sets an adjusting flag
 * and clears it in a later event-queue task. While the flag is set, isCellEditable refuses and
 * starts a one-shot 250 ms timer that passes the mouse event to an ActionRepeater for the preview.
 * The editor value is the value most recently passed to getPreviewCellEditorComponent.
 */
package com.dratetro.workgroup.gui.switchpane;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.preview.PreviewCellEditor;
import net.lorrerel.GUI.preview.PreviewCellRenderer;
import net.lorrerel.GUI.util.ActionRepeater;
import net.lorrerel.GUI.util.SwingTask;

public class ThumbnailViewCellEditor extends DefaultCellEditor implements PreviewCellEditor, ListSelectionListener {
  private PreviewCellRenderer renderer;
  protected AbstractAction action;
  private final JPreview preview;
  protected int lastIndex = -1;
  protected Timer timer;
  private Object editorValue;
  boolean isValueIsAdjusting;

  public ThumbnailViewCellEditor(JPreview preview, PreviewCellRenderer renderer) {
    // The text field only satisfies the superclass constructor; the component shown for editing
    // comes from the renderer.
    super(new JTextField());
    this.preview = preview;
    this.renderer = renderer;
  }

  public Component getPreviewCellEditorComponent(JPreview preview, Object value, int index, boolean isSelected) {
    this.editorValue = value;
    return renderer.getPreviewCellRendererComponent(preview, value, index, isSelected, true);
  }

  // --- Edit Events handling ----

  private void startEditingTimer(MouseEvent event) {
    // Stopping the old timer first leaves at most one replay pending.
    stopEditingTimer();

    this.timer = new Timer(250, new ActionRepeater(preview, event));
    timer.setRepeats(false);
    timer.start();
  }

  private void stopEditingTimer() {
    if (this.timer != null) {
      this.timer.stop();
    }
  }

  public void valueChanged(ListSelectionEvent listSelectionEvent) {
    if (preview != null) {
      lastIndex = -1;
      // Only a single selection sets the adjusting flag; an empty or multiple selection leaves
      // lastIndex at -1.
      if (preview.getSelectedIndices().length == 1) {
        lastIndex = preview.getSelectedIndex();
        isValueIsAdjusting = true;
        SwingTask.invokeLater(new Runnable() {
          public void run() {
            isValueIsAdjusting = false;
          }
        });
      }
    }
  }

  @Override
  public Object getCellEditorValue() {
    return editorValue;
  }

  @Override
  public boolean isCellEditable(EventObject event) {
    boolean isEditable = !isValueIsAdjusting;
    if (!isEditable && event instanceof MouseEvent) {
      startEditingTimer((MouseEvent) event);
    }
    return isEditable;
  }

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    if (anEvent instanceof MouseEvent) {
      MouseEvent me = (MouseEvent) anEvent;
      // Only a plain left click with no modifier keys selects the cell; every other event returns
      // false.
      if (me.getButton() == MouseEvent.BUTTON1 && me.getModifiersEx() == 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean stopCellEditing() {
    return super.stopCellEditing();
  }

  @Override
  public void cancelCellEditing() {
    super.cancelCellEditing();
  }
}
