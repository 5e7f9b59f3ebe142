package net.lorrerel.GUI.vcf;

/**
 * Factory used to create a view
 */
public interface ViewFactory {

    ViewInfo getViewInfo();

    /**
     * Receives the context holding the root node and shared values for the new view.
     */
    View createView(ViewContext viewContext);
}
