package net.lorrerel.GUI.vcf.factory;

import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;

/**
 * Abstract implementation of {@link ViewFactory}. <br>
 * 
 * @see ViewFactory
 */
public abstract class AbstractViewFactory implements ViewFactory {
    /**informations about the views created by this factory*/ 
	private ViewInfo info;

    /**
     * Constructor.
     * @param info informations about the view.
     * @throws NullPointerException if <code>info == null</code>.
     */
    public AbstractViewFactory(ViewInfo info) {
        // Fails fast so getViewInfo never returns null and subclasses can dereference it without
        // checks.
        if(info == null) throw new NullPointerException();
        this.info = info;
    }

    /**
     * Final so every subclass reports the info passed at construction; the field is never
     * reassigned.
     */
    public final ViewInfo getViewInfo() {
        return info;
    }
}
