/*
 * Stacks one detail panel per node in a vertical scroll area, and acts as the controller those
 * panels call back when they are closed or toggled. The panels are created once in initComponents,
 * and updateView rebuilds the grid from the infoPanels list whenever that list changes. The
 * instance registers with the selection manager at construction, and dispose must be called on
 * close so that each panel is released.
 */
package net.lorrerel.GUI.components.propertypanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.export.StringExport;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.common.Log;

/**
 *
 * A panel with details about a collection of nodes.
 */
public final class PropertiesPanel extends JPanel implements InnerWindowController, StringExport {

  private List<? extends Node> nodes;
  private JPanel contentPanel;
  private List<InnerWindowPanel> infoPanels = new ArrayList<InnerWindowPanel>();
  private DefaultNodeSelectionModel nodeSelectionModel = new DefaultNodeSelectionModel(this);

  private PropertiesPanel(List<? extends Node> nodes) {
    this.nodes = nodes;

    // A null list aborts construction with a NullPointerException before any components are built.
    if (nodes == null) {
      throw new NullPointerException("nodes may not be null");
    }

    initComponents();
    SelectionManager.getInstance().register(this, nodeSelectionModel);
  }

  public static PropertiesPanel create(List<? extends Node> set){
    return new PropertiesPanel(set);
  }

  @Override
  public void export(StringBuilder builder) {
    for (InnerWindowPanel panel : infoPanels) {
      panel.export(builder);
    }
  }

  private void initComponents() {
    setLayout(new BorderLayout());
    setOpaque(false);

    contentPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
    contentPanel.setOpaque(false);

    Iterator<? extends Node> itr = nodes.iterator();
    while (itr.hasNext()) {
      Node f = itr.next();
      try {
        // A node whose panel cannot be created is skipped: a CommandFailedException is logged and
        // reported in a dialog, while a veto is only logged.
        final InnerWindowPanel p = PropertyInfoPanel.create(this, f);
        // Only the first panel that is created successfully gets resizeActivity called here.
        if (infoPanels.isEmpty()) {
          p.resizeActivity();
        }
        p.setOpaque(false);
        infoPanels.add(p);
      } catch (CommandFailedException e) {
        Log.write(e);
        ShowMessageDialogInvoker.handleException(this, e);
      } catch (OperationVetoException e) {
        Log.write(e);
      }
    }

    JScrollPane scrollPane = new JScrollPane(contentPanel);
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setBorder(null);
    // Each scroll-arrow step moves the view by one table row height.
    scrollPane.getVerticalScrollBar().setUnitIncrement(getRowHeight());

    add(scrollPane, BorderLayout.CENTER);
    updateView();
  }

  private int getRowHeight() {
    int rowHeight = UIManager.getInt("Table.rowHeight");
    // UIManager.getInt returns 0 for an absent key, so a missing or non-positive height falls back
    // to 10 pixels.
    return rowHeight <=0 ? 10 : rowHeight;
  }

  @Override
  public void updateView() {
    contentPanel.removeAll();
    GridBagConstraints gc = new GridBagConstraints();
    // REMAINDER puts every panel on a row of its own.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 1.0;
    gc.weighty = 0;
    gc.anchor = GridBagConstraints.NORTHWEST;
    final int size = infoPanels.size();
    for (int i = 0; i < size; i++) {
      // Only the last panel takes vertical weight, so spare height collects below it and the
      // panels stay packed at the top; with no panels nothing is added.
      if (i == size - 1) {
        gc.weighty = 1.0;
      }
      contentPanel.add(infoPanels.get(i), gc);
    }
    validate();
    repaint();
  }

  @Override
  public void removePanel(InnerWindowPanel comp) {
    // Removes the panel only from the list; updateView must follow for it to leave the screen, as
    // InnerWindowPanel's close handler does.
    infoPanels.remove(comp);
    if (infoPanels.isEmpty()) {
    }
  }

  /**
   * Dispose the content of this panel. Must be called when the panel is closed.
   */
  public void dispose() {
    for (InnerWindowPanel infoPanel : infoPanels) {
      infoPanel.dispose();
    }
  }

  /**
   * When a Component is minimized or maximized, this method is called
   * so other components may update their view.
   *
   * @param comp
   */
  @Override
  public void toggleMinMax(InnerWindowPanel comp) {
    // The panel has already flipped its minimized flag, so resizeActivity applies the new state.
    comp.resizeActivity();
  }
}
