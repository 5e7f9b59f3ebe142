/*
 * Turns an ActionKey into a toolbar or menu action that runs whatever action the focused view
 * supplies for that key. Each constructor creates its own ActionDelegate. It mirrors the
 * delegate's enabled state onto this action and registers it with the shared ViewActionManager.
 * The action therefore starts disabled until a focus change binds a view action. dispose must be
 * called to unregister the delegate.
 */
package net.lorrerel.GUI.vcf.action;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.actions.AbstractGUIAction;

import org.jetbrains.annotations.NonNls;

public class ViewDelegateAction extends AbstractGUIAction {

    private final ActionDelegate delegate;

    public ViewDelegateAction(ActionKey actionKey, boolean automaticNameCreation) {
        super(automaticNameCreation);
        delegate = initDelegate(actionKey);
    }

    public ViewDelegateAction(ActionKey actionKey, @NonNls String iconResource, int acceleratorKey) {
        super(iconResource, acceleratorKey);
        delegate = initDelegate(actionKey);
    }

    public ViewDelegateAction(ActionKey actionKey, @NonNls String iconResource, @NonNls String iconLargeResource, int acceleratorKey) {
        super(iconResource, iconLargeResource, acceleratorKey);
        delegate = initDelegate(actionKey);
    }

    /**
     * Registration happens before the initial setEnabled, and the change listener keeps the
     * enabled state in step with every later rebinding.
     */
    private ActionDelegate initDelegate(ActionKey actionKey) {
        final ActionDelegate delegate = ActionDelegate.valueOf(actionKey);
        delegate.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setEnabled(delegate.isEnabled());
            }
        });
        ViewActionManager.getInstance().registerDelegate(delegate);
        setEnabled(delegate.isEnabled());

        return delegate;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Without this the manager keeps the delegate, and through its listener this action, for
        // the application's lifetime.
        ViewActionManager.getInstance().unregisterDelegate(delegate);
    }

    public void actionPerformed(ActionEvent e) {
        delegate.actionPerformed(e);
    }

    @Override
    public String toString() {
        return "DelegateAction." + delegate.getActionKey();
    }

}
