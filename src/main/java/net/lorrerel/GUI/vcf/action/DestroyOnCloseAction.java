/*
 * Closes a given view by removing it from its container's model, passing true to removeView.
 * Nothing happens if the view is already destroyed or has no container. The action shows the look
 * and feel's close-tab icon. Subclasses change what "close" means by overriding closeView.
 */
package net.lorrerel.GUI.vcf.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.View;

public class DestroyOnCloseAction extends AbstractAction {

    private View view;

    public DestroyOnCloseAction(View view) {
        if (view == null) {
            throw new NullPointerException("view");
        }
        this.view = view;
        putValue(SMALL_ICON, UIManager.getIcon("TabbedPane.closeTabIcon"));
    }

    public void actionPerformed(ActionEvent e) {
        if (!view.isViewDestroyed()) {
            if (view.getViewContainer() != null) {
                closeView(view);
            }
        }
    }

    /**
     * Only called once the view is known to have a container, so the container here is non-null.
     */
    protected void closeView(View view) {
        AbstractViewContainer container = view.getViewContainer();
        container.getModel().removeView(view, true);
    }

}
