/*
 * Reads all DRMs of a database item through GetAllDRMsCommand and wraps them in a result object.
 * When written, that object emits one key/value variant pair per DRM and then a delimiter pair.
 * The key list is fixed and the value list follows it position by position, so a reader can match
 * each value to its key by index.
 */
package net.lorrerel.console.mdk.commands;

import com.dratetro.workgroup.media.util.UMID;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.GetAllDRMsCommand;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.console.mdk.MDKDelimiter;
import net.lorrerel.console.mdk.MDKVariantStubContainer;
import net.lorrerel.console.mdk.hppObjects.MDKHPPBaseVariantArrayOfVariantPairsObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantPairObject;

public class MDKGetDRMsCommand extends AbstractCommand<MDKVariantStubContainer> {

	@Override
	protected AbstractVisitorCommand<MDKVariantStubContainer> internalCommand() {
		return new AbstractVisitorCommand<MDKVariantStubContainer>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				Map<UMID, DRM> drms = GetAllDRMsCommand.create(true)
					.execute(getHandler(), node);
				// The output is deferred: the container holds the result, and nothing reaches a
				// stream until its write method is called.
				setResult(new MDKVariantStubContainer(new HPPDrmCommandResult(drms.values())));
			}
		};
	}

	/**
	 * Outputs the command result as an HPP Document:
	 * <code><pre>
	 * Stub keys:  id [...DRM property names...] deleted
	 * Stub values:  [UMID] [...DRM property values...] [deleted|]
	 * delimiter stub
	 * </pre></code>
	 */
	private class HPPDrmCommandResult extends MDKHPPBaseVariantArrayOfVariantPairsObject {
		private final Collection<DRM> drms;

		public HPPDrmCommandResult(Collection<DRM> drms) {
			this.drms = drms;
		}

		@Override
		public void write(DataOutputStream os) throws IOException {
			// With no DRMs the loop writes nothing, and only the closing delimiter pair follows.
			for (DRM drm : drms) {
				// output each drm:
				Collection<String> keys = new ListBuilder<String>()
					.add("id")
					.add("FrameNumber")
					.add("length")
					.add("modDate")
					.add("Color")
					.add("Username")
					.add("Comment")
					.add("deleted")
					.create();
				// The modification time is sent in whole seconds, and integer division truncates,
				// so 1700000001999 ms becomes 1700000001.
				Instant modTime = drm.getModificationTime();
				// The values must stay in the same order as the keys above; the last one is
				// "deleted" for a deleted DRM and an empty string otherwise.
				Collection<String> values = new ListBuilder<String>()
					.add(drm.getUid().toString())
					.add(Long.toString(drm.getFrameNumber()))
					.add(Long.toString(drm.getDuration()))
					.add(Long.toString(modTime.getMillis()/1000))
					.add(drm.getColor().getNativeName())
					.add(drm.getUserName())
					.add(drm.getComment())
					.add(drm.isDeleted() ? "deleted" : "")
					.create();
				MDKHPPVariantObject first = new MDKHPPVariantObject(getSessionId(), keys);
				MDKHPPVariantObject second = new MDKHPPVariantObject(getSessionId(), values);
				MDKHPPVariantPairObject varPair = new MDKHPPVariantPairObject(first, second);
				varPair.write(os);
			}

			// The same delimiter variant, with project id 0, fills both halves to mark the end of
			// the list.
			MDKHPPVariantObject var = new MDKHPPVariantObject(getSessionId(), 0, MDKDelimiter.getInstance());
			MDKHPPVariantPairObject varPair = new MDKHPPVariantPairObject(var, var);
			varPair.write(os);
		}
	}

	@Override
	public MDKGetDRMsCommand clone() {
		return (MDKGetDRMsCommand)super.clone();
	}

	public static MDKGetDRMsCommand create() {
		// Instances come from the command factory rather than from a constructor.
		return CommandFactory.getInstance().createParam(MDKGetDRMsCommand.class);
	}
}
