/*
 * Reads the frame annotations of a database item through GetAnnotationsCommand and wraps them in a
 * result object. When written, that object emits one key/value variant pair per locator, followed
 * by a delimiter pair. The keys come from each locator's own property map, so different locators
 * may send different key sets.
 */
package net.lorrerel.console.mdk.commands;

import com.dratetro.workgroup.media.util.UMID;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.console.mdk.MDKDelimiter;
import net.lorrerel.console.mdk.MDKVariantStubContainer;
import net.lorrerel.console.mdk.hppObjects.MDKHPPBaseVariantArrayOfVariantPairsObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantPairObject;

public class MDKGetFrameLocatorsCommand extends AbstractCommand<MDKVariantStubContainer> {

	@Override
	protected AbstractVisitorCommand<MDKVariantStubContainer> internalCommand() {
		return new AbstractVisitorCommand<MDKVariantStubContainer>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				Map<UMID, AnnotationInfo> locators = GetAnnotationsCommand.create()
					.execute(getHandler(), node);
				// Only the map's values are kept, and the stream output happens later, when the
				// container's result is written.
				setResult(new MDKVariantStubContainer(new HPPCommandResult(locators.values())));
			}
		};
	}

	/**
	 * Outputs the command result as an HPP Document:
	 * <code><pre>
	 * Stub keys:  [...frame locator property names...]
	 * Stub values:  [...frame locator property values...]
	 * delimiter stub
	 * </pre></code>
	 */
	private class HPPCommandResult extends MDKHPPBaseVariantArrayOfVariantPairsObject {
		private final Collection<AnnotationInfo> locators;

		public HPPCommandResult(Collection<AnnotationInfo> locators) {
			this.locators = locators;
		}

		@Override
		public void write(DataOutputStream os) throws IOException {
			// An empty annotation map yields only the closing delimiter pair.
			for (AnnotationInfo info : locators) {
				// output each locator:
				PropertyMap pm = AnnotationUtilities.toFrameLocator(info.getAnnotation()).getProperties();
				// Both lists are presized to the map's entry count, since each entry adds exactly
				// one key and one value.
				Collection<String> keys = new ArrayList<String>(pm.size());
				Collection<String> values = new ArrayList<String>(pm.size());
				// Keys and values are filled in the same pass over the entries, so index i of the
				// keys names index i of the values, whatever order the map iterates in.
				for (Map.Entry<PropertyKey, Object> entry : pm.entrySet()) {
					keys.add(entry.getKey().getPropertyName());
					// Every value is sent in its string form.
					values.add(entry.getValue().toString());
				}
				MDKHPPVariantObject first = new MDKHPPVariantObject(getSessionId(), keys);
				MDKHPPVariantObject second = new MDKHPPVariantObject(getSessionId(), values);
				MDKHPPVariantPairObject varPair = new MDKHPPVariantPairObject(first, second);
				varPair.write(os);
			}

			// The delimiter variant, with project id 0, fills both halves and marks the end of the
			// locator list.
			MDKHPPVariantObject var = new MDKHPPVariantObject(getSessionId(), 0, MDKDelimiter.getInstance());
			MDKHPPVariantPairObject varPair = new MDKHPPVariantPairObject(var, var);
			varPair.write(os);
		}
	}

	@Override
	public MDKGetFrameLocatorsCommand clone() {
		return (MDKGetFrameLocatorsCommand)super.clone();
	}

	public static MDKGetFrameLocatorsCommand create() {
		// Instances come from the command factory rather than from a constructor.
		return CommandFactory.getInstance().createParam(MDKGetFrameLocatorsCommand.class);
	}
}
