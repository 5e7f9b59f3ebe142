package net.lorrerel.GUI.vcf.factory;

import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.view.DefaultSwitchPaneView;
import net.lorrerel.JXDK.Node;

/**
 * Factory for creating a view containing a list to display the children of the root node of the
 * {@link ViewContext}. The switch pane of the view is registered on the selection manager. <br>
 * 
 * @see DefaultSwitchPaneView
 */
public class DefaultNodeListViewFactory extends AbstractViewFactory {
    /**
     * Constructor.
     * @param info view informations.
     */
    public DefaultNodeListViewFactory(ViewInfo info) {
        super(info);
    }

    public View createView(ViewContext context) {
        // The whole context root is handed to the view; only its children appear in the list.
        Node rootNode = context.getRootNode();
        DefaultSwitchPaneView view = new DefaultSwitchPaneView();
        view.setRootNode(rootNode);
        view.setViewName(getViewInfo().getName());
        NodeSwitchPane switchPane = view.getSwitchPane();
        // Registration happens on each call, so every created view joins the selection manager
        // separately.
        switchPane.registerOnSelectionManager();
        return view;
    }
}
