/*
 * Deletes one DRM, named by its uid, from a database item by handing a single uid-to-deletion-date
 * entry to RemoveDRMsCommand.
 */
package net.lorrerel.console.mdk.commands;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.commands.drm.RemoveDRMsCommand;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

public class MDKRemoveDRMCommand extends AbstractCommand<Void> {
	private UMID uid = null;
	/**
	 * Kept in milliseconds but exchanged as a string of seconds; create does not set it, so
	 * setDeletionDate must run before it is read.
	 */
	private Instant deletionDate;

	protected MDKRemoveDRMCommand() {}

	public static MDKRemoveDRMCommand create(String uid) {
		MDKRemoveDRMCommand cmd = CommandFactory.getInstance().createParam(MDKRemoveDRMCommand.class);
		cmd.setUid(uid);
		return cmd;
	}

	public String getUid() {
		return uid.toString();
	}

	public void setUid(String uid) {
		// The uid string is parsed by DRMUtilities, not passed to the UMID constructor.
		this.uid = DRMUtilities.parseUid(uid);
	}

	public String getDeletionDate() {
		// Seconds are recovered by integer division, so 1500000 ms gives "1500".
		return Long.toString(deletionDate.getMillis()/1000);
	}

	public void setDeletionDate(String deletionDate) {
		// A seconds string such as "1500" becomes 1500000 ms, and a non-numeric string throws
		// NumberFormatException.
		this.deletionDate = Instant.valueOf(Long.valueOf(deletionDate).longValue() * 1000);
	}

	@Override
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				// Only this one uid and its date are passed to the removal command.
				RemoveDRMsCommand.create(Collections.singletonMap(uid, deletionDate))
					.execute(getHandler(), node);
			}
		};
	}

	@Override
	public Object clone() {
		return super.clone();
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}
}
