/*
 * Shows the dependencies of one database node in a switch pane and computes them in a background
 * job. Setting a different DependencyInfo calls refreshView, which interrupts any running resolve
 * job and starts a new one on the info's dispatcher, or on the default dispatcher when it has
 * none; with no info it installs an empty producer. The job follows a link to its target when
 * asked, records the node's project, and filters the node's dependencies by usage and type.
 * finished then hands the result to createProducer, whose producer feeds the view.
 */
package com.dratetro.workgroup.gui.switchpane;

import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.filters.ViewFilterFactory;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.common.job.Dispatchers;

public class NodeDependencySwitchPane extends AvNodeSwitchPane implements Refreshable {
  private DependencyInfo info;
  private AvidSwingWorker resolveJob;

  public NodeDependencySwitchPane(AttributeInfoModel attributeInfoModel, String paneName) {
    super(attributeInfoModel, paneName);
    setNodeFilter(ViewFilterFactory.createDefaultClassNodeFilter());
  }

  public DependencyInfo getDependencyInfo() {
    return info;
  }

  /**
   * Subclasses may override this to build another producer; the default ignores the original node
   * and lists the dependencies under the resolved node.
   */
  protected NodeProducer createProducer(final NodeCollection dependencies, final DbNode node, final DbNode orginalNode) {
    return new NodeCollectionNodeProducer(dependencies, node);
  }

  public void setDependencyInfo(final DependencyInfo info) {
    // Compared by identity, so passing the same instance again does not start a new resolve.
    if (this.info != info) {
      this.info = info;
      refreshView();
    }
  }

  @Override
  public final void refreshView() {
    if (null != info) {
      // The previous job is interrupted before it is replaced, and only the newest job is kept in
      // resolveJob.
      if (null != resolveJob) {
        resolveJob.interrupt();
      }
      resolveJob = new ResolveTargetJob(info);
      resolveJob.start();
    } else {
      final EmptyNodeProducer producer = new EmptyNodeProducer();
      setProducer(producer);
    }
  }

  private final class ResolveTargetJob extends AvidSwingWorker {
    private DependencyInfo info;

    private ResolveTargetJob(DependencyInfo info) {
      super(info.getDispatcher() == null ? Dispatchers.getDefault() : info.getDispatcher());
      this.info = info;
    }

    @Override
    public Object construct() throws Exception {
      DbNode node = info.getNode();
      if (info.fetchFromTargetOnLink() && node instanceof LinkNode) {
        node = (DbNode) ((LinkNode) node).getTarget();
      }
      final DbNode project = JXDKUtilities.getProjectNode(node);
      setCurrentProject((ProjectNode) project);
      final NodeCollection dependencies = node.dependencies().usage(info.getUsage()).type(info.getType());
      // Returns both the resolved node and the node from the info, because they differ when a link
      // was followed to its target.
      return new Object[] {dependencies, node, info.getNode()};
    }

    @Override
    public void finished() {
      // A null result leaves the current producer in place.
      Object[] result/*{dependencies, node, orginalNode}*/ = (Object[])get();
      if (null != result) {
        NodeCollection dependencies = (NodeCollection) result[0];
        DbNode node = (DbNode) result[1];
        DbNode orginalNode = (DbNode) result[2];
        setProducer(createProducer(dependencies, node, orginalNode));
      }
    }
  }
}
