/*
 * Removes one listener when a view is destroyed, then runs the default destroy handling. Each
 * constructor sets only one of the two fields, so at most one listener is removed.
 */
package com.dratetro.workgroup.gui.view;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;

public class ViewDestroyHandler extends DefaultViewDestroyListener {

  private NodeSelectionListener selectionHandler;
	private NodeListener nodeListener;

  public ViewDestroyHandler(NodeSelectionListener selectionHandler) {
    this.selectionHandler = selectionHandler;
  }

	public ViewDestroyHandler(NodeListener nodeListener) {
		this.nodeListener = nodeListener;
	}

  public void viewDestroyed(ViewStateEvent event) {
	// The null checks let either constructor be used, leaving the other field unset.
	if(selectionHandler != null){
		SelectionManager.getInstance().removeNodeSelectionListener(selectionHandler);
	}
	if(nodeListener != null){
		NodeEventModel.getInstance().removeWeakNodeListener(nodeListener);
	}
    super.viewDestroyed(event);
  }
}
