/*
 * Flips the public flag of a single selected search node in a worker job and then reports the
 * change as a node update event. The response handler for the edit is tied to the component that
 * fired the action.
 */
package com.dratetro.workgroup.gui.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.NodeEventModel;

public class TogglePublicAction extends AbstractAction {
  private NodeSelectionModel model;

  public TogglePublicAction(NodeSelectionModel model) {
    this.model = model;
  }

  public void actionPerformed(ActionEvent e) {
    // The event source must be a Component, since it is cast before the selection is checked.
    ResponseHandler handler = NXNDialogUtilities.createDefaultResponseHandler((Component) e.getSource(), "Edit", null);

    List nodes = this.model.getSelectedNodes();
    // With zero or several nodes selected, the flag is left unchanged.
    if (nodes.size() == 1) {
      Node searchNode = (Node) nodes.get(0);
      new PublicResourceFlagToggler(searchNode, handler).start();
    }
  }

  private static class PublicResourceFlagToggler extends AvidSwingWorker {
    private final Node node;
    private final ResponseHandler handler;

    private PublicResourceFlagToggler(Node node, ResponseHandler handler) {
      this.node = node;
      this.handler = handler;
    }

    public Object construct()
      throws Exception
    {
      // Reads the current flag and writes its opposite, so true becomes false and false becomes
      // true; the update event follows the write in the same job.
      boolean isPublic = SearchUtilities.isPublicSearchNode(this.node);
      SearchUtilities.setPublicSearchNode(this.node, !isPublic, this.handler);
      NodeEventModel.getInstance().fireNodeUpdatedEvent(this.node, 3);
      return null;
    }

    /**
     * Nothing is done on completion; the update event fired in construct is the only notice.
     */
    public void finished()
    {
    }
  }
}
