package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.OperationVetoException;

/** <b>Listener</b> for <b>requests</b> to <b>notify</b> the <b>user</b> */
public interface UserListener extends EventListener {
	/**
	 * Notifies the <b>user</b> <b>synchronously</b>.
	 *
	 * @param e The <b>Notification</b>
	 * @return The <b>index</b> of the selected <b>option</b>.
	 */
	int notifyUser(UserEvent e)
		throws OperationVetoException;
}
