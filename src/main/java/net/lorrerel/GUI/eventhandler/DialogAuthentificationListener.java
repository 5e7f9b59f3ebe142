package net.lorrerel.GUI.eventhandler;

import java.lang.reflect.InvocationTargetException;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.events.AuthentificationEvent;
import net.lorrerel.JXDK.events.AuthentificationListener;
import net.lorrerel.JXDK.events.AuthentificationVetoException;
import net.lorrerel.common.ExceptionUtilities;

/**
 * Answers the server's requests for a logon with the logon dialog; cancelling the dialog vetoes
 * the logon.
 */
public class DialogAuthentificationListener implements AuthentificationListener {

    public UserAuthentification userAuthentificationRequired(final AuthentificationEvent e)
            throws AuthentificationVetoException {
        final UserAuthentification[] result = new UserAuthentification[1];
        try {
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    SimpleLogonDialog dialog = new SimpleLogonDialog((Node) e.getSource());
                    if (dialog.showDialog(Application.getInstance().getMainWindow()) == AdvancedDialog.OK_OPTION)
                        result[0] = dialog.getAuthentication();
                }
            });
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException ex) {
            ExceptionUtilities.forwardUncheckedCause(ex);
            throw new AssertionError(ex);
        }
        if (result[0] == null)
            throw new AuthentificationVetoException();
        return result[0];
    }
}
