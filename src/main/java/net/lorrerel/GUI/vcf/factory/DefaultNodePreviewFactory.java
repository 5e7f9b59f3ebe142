package net.lorrerel.GUI.vcf.factory;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.view.DefaultPreviewView;

/**
 * Factory for creating a {@link DefaultPreviewView}.
 * The <code>rootNode</code> of the context is ignored.
 *
 */
public class DefaultNodePreviewFactory extends AbstractViewFactory {
    /**
     * Constructor.
     * @param info view informations.
     */
    public DefaultNodePreviewFactory(ViewInfo info) {
        super(info);
    }

    /**
     * The context is unused; each call returns a fresh preview with only its name set.
     */
    public View createView(ViewContext context) {
        DefaultPreviewView view = new DefaultPreviewView();
        view.setViewName(getViewInfo().getName());
        return view;
    }

}
