/*
 * Navigates to the first selected node when the action fires, after resolving a favorite to its
 * target. A worker job resolves an asset file node to a link node and fires a GoTo ShowNodeEvent
 * only when that job returns a result. Other nodes fire the event directly, and media nodes are
 * skipped.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;

public class ShowNodeAction extends AbstractAction {
  private NodeSelectionModel model;
  private View source;
  /**
   * The most recently started link job; the next activation with a selection interrupts it before
   * doing anything else.
   */
  private AvidSwingWorker job;

  public ShowNodeAction(View source, NodeSelectionModel model) {
    this.source = source;
    this.model = model;
    putValue("Name", GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.GoToAction.Name"));
  }

  public void actionPerformed(ActionEvent e) {
    List nodes = this.model.getSelectedNodes();
    if (!nodes.isEmpty()) {
      if (this.job != null) {
        this.job.interrupt();
        this.job = null;
      }
      Node node = (Node) nodes.get(0);
      // A broken favorite ends the action without navigating; a working one is replaced by its
      // target before the type checks below.
      if ((node instanceof FavoriteNode)) {
        FavoriteNode fav = (FavoriteNode) node;
        if (fav.isBroken()) {
          return;
        }
        node = fav.getTarget();
      }
      // The asset-file check comes first, so a node that is both an asset file node and a media
      // node still takes the link path.
      if ((node instanceof AbstractAssetFileNode)) {
        this.job = new GotToLinkJob(this.source, (AbstractAssetFileNode) node);
        this.job.start();
      }
      else if (!(node instanceof MediaNode))
        ViewEventModel.fireShowNodeEvent(new ShowNodeEvent(this.source, node, ShowNodeEvent.Type.GoTo));
    }
  }

  private static class GotToLinkJob extends AvidSwingWorker
  {
    private Component source;
    private AbstractAssetFileNode node;

    /**
     * Both arguments are required; null for either throws NullPointerException before the job can
     * start.
     */
    public GotToLinkJob(Component source, AbstractAssetFileNode node)
    {
      if (node == null) {
        throw new NullPointerException("node");
      }
      if (source == null) {
        throw new NullPointerException("source");
      }

      this.node = node;
      this.source = source;
    }

    public Object construct() throws Exception
    {
      return AvUtil.findFirstLinkNode(this.node);
    }

    /**
     * get() returns the value from construct; a null result fires no event.
     */
    public void finished() {
      if (get() != null)
        ViewEventModel.fireShowNodeEvent(new ShowNodeEvent(this.source, (Node) get(), ShowNodeEvent.Type.GoTo));
    }
  }
}
