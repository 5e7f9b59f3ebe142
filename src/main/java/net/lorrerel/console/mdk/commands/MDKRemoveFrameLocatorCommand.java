/*
 * Removes one frame locator, named by its uid, from a database item by passing a one-element uid
 * list to RemoveAnnotationsCommand. The uid arrives as a string and is parsed when it is set, in
 * create, not when the command executes.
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
import net.lorrerel.JXDK.commands.annotations.RemoveAnnotationsCommand;
import net.lorrerel.common.ToStringHelper;

public class MDKRemoveFrameLocatorCommand extends AbstractCommand<Void> {
	private UMID uid = null;

	protected MDKRemoveFrameLocatorCommand() {}

	public static MDKRemoveFrameLocatorCommand create(String uid) {
		MDKRemoveFrameLocatorCommand cmd = CommandFactory.getInstance().createParam(MDKRemoveFrameLocatorCommand.class);
		cmd.setUid(uid);
		return cmd;
	}

	public String getUid() {
		return uid.toString();
	}

	public void setUid(String uid) {
		// The string goes straight to the UMID constructor, whereas the DRM commands parse their
		// uids through DRMUtilities.
		this.uid = new UMID(uid);
	}

	@Override
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				// The list holds only this uid, so exactly one locator is named for removal.
				RemoveAnnotationsCommand.create(Collections.singletonList(uid))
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
