package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

/** <b>Listener</b> for <b>Merge Events</b>
 */
public interface MergeListener extends EventListener {
	/** <b>Notifies</b> the <b>Listener</b> of a Merge Operation 
	 *
	 * @param evt The <b>Event</b> object
	 * @throws CommandFailedException If a <b>command</b> executed by the <b>listener</b> fails
	 * @throws OperationVetoException The <b>veto exception</b> thrown by the <b>listener</b>
	 */
	void mergeRequired(MergeEvent evt) throws CommandFailedException, OperationVetoException;
}
