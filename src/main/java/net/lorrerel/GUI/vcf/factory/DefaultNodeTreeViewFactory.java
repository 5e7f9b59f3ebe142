package net.lorrerel.GUI.vcf.factory;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.view.DefaultNodeTreeView;
import net.lorrerel.JXDK.Node;

/**
 * Factory for creating a view containing a tree to display all children of the root node of the
 * {@link ViewContext}. <br>
 * The tree is registered on the selection manager and becomes the default component of the application.<br>
 * 
 * @see DefaultNodeTreeView
 */
public class DefaultNodeTreeViewFactory extends AbstractViewFactory {
    /**
     * Constructor.
     * @param info view informations.
     */
    public DefaultNodeTreeViewFactory(ViewInfo info) {
        super(info);
    }

    public View createView(ViewContext context) {
        Node rootNode = context.getRootNode();
        DefaultNodeTreeView view = new DefaultNodeTreeView(rootNode);
        view.setViewName(getViewInfo().getName());
        NodeTree tree = view.getNodeTree();
        // The tree and its selection model are registered together so selections in the tree reach
        // the context's selection manager.
        context.getSelectionManager().register(tree,tree.getNodeSelectionModel());
        // Each new tree view replaces the application's default component; the last one created
        // wins.
        Application.getInstance().setDefaultComponent(tree);
        return view;
    }
}
