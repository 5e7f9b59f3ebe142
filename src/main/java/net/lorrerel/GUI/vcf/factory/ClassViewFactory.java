package net.lorrerel.GUI.vcf.factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.common.Log;

/**
 * Java Reflection based implementation of {@link ViewFactory}. 
 * A new view is created with {@link Class#getConstructor(Class[])}. <br>
 * <b>Note:</b>The class must be a sub class of {@link View} and have a no argument constructor.
 *
 */
public class ClassViewFactory extends AbstractViewFactory {
    /**Class of view to create*/
    private Class viewClazz;

    /**
     * Constructor.
     * @param info informations about the view.
     * @param viewClazz class of view to instantiate. A sub class of {@link View}.
     * @throws NullPointerException if <code>info|viewClass == null</code>.
     * @throws IllegalArgumentException if <code>!View.class.isAssignableFrom(viewClazz)</code>.
     */
    public ClassViewFactory(ViewInfo info,Class viewClazz) {
        super(info);
        if(viewClazz == null) throw new NullPointerException("viewClazz");
        // Checked here so the cast to View in createView cannot fail with a ClassCastException.
        if(!View.class.isAssignableFrom(viewClazz))
            throw new IllegalArgumentException("Class must be sub class of "+View.class.getName());
        this.viewClazz = viewClazz;
    }

    public View createView(ViewContext context) {
        View view;
        try {
            // Only a public no-argument constructor is found; a class with only private or
            // parameterised constructors ends in an error view.
            Constructor c = viewClazz.getConstructor();
            view = (View)c.newInstance();
            view.setViewName(getViewInfo().getName());
            // Name and icon are set only on success; the error view gets the name but no icon.
            view.setViewIcon(getViewInfo().getIcon());
        } catch (NoSuchMethodException ex) {
            // Every reflection failure yields a placeholder view instead of an exception, so
            // callers always receive a non-null view.
            view = createErrorView(getViewInfo().getName(),ex);
        } catch (InstantiationException ex) {
            view = createErrorView(getViewInfo().getName(),ex);
        } catch (IllegalAccessException ex) {
            view = createErrorView(getViewInfo().getName(),ex);
        } catch (InvocationTargetException ex) {
            // The exception thrown by the constructor itself arrives wrapped in this type.
            view = createErrorView(getViewInfo().getName(),ex);
        }
        return view;
    }

    /**
     * Creates a view where an exception has occurred.
     * @param name name of the view.
     * @param ex the exception that occurred.
     * @return a simple view and show an exception.
     */
    private View createErrorView(String name,Exception ex) {
        // Logs and shows a dialog for each failed creation, so a view created repeatedly reports
        // the error each time.
        Log.write(ex);
        ShowMessageDialogInvoker.handleException(ex);
        View view = new View();
        view.setViewName(name);
        view.getContentPane().add(new JLabel(GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.renderers.CheckBoxNodeRenderer.getDisplayValue.errorMessage",new Object[] {ex.getLocalizedMessage()})));
        return view;
    }
}
