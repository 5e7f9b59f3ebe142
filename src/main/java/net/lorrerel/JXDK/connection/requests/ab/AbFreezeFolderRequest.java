/*
 * Sets a folder's structure and content freeze flags with one "NxNServer_SetFreezeFlags" call.
 * Each setting is a nullable Boolean, and setBoolean writes a change marker and a value for each.
 * For example, freezeLocation() null and freezeContent() true send ChangeStructuralFrozen=false,
 * StructureFreeze=false, ChangeContentFrozen=true and ContentFreeze=true.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.FreezeFolderRequest;
import net.lorrerel.JXDK.connection.requests.FreezeFolderResponse;

import org.jetbrains.annotations.NonNls;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.FreezeFolderRequest}
 * for AB Server
 */
public class AbFreezeFolderRequest extends FreezeFolderRequest {
	private static final Logger LOG = Logger.getLogger(AbFreezeFolderRequest.class.getName());

	private AbRequestFactory requests;

	public AbFreezeFolderRequest(final AbRequestFactory requests){
		this.requests = requests;
	}

	public FreezeFolderResponse execute() throws CommandFailedException {
		LOG.log(Level.FINEST, "AbFreezeFolderRequest executed");

		ParamList inParams = new ParamList();

		setBoolean(inParams, freezeLocation(), "ChangeStructuralFrozen", "StructureFreeze");
		setBoolean(inParams, freezeContent(), "ChangeContentFrozen",     "ContentFreeze");

		requests.connection().runCommand(requests.handle(), "NxNServer_SetFreezeFlags", inParams);
		return new AbFreezeFolderResponse();
	}

	/**
	 * The value key is always written; a null setting sends false there, with its change marker
	 * also false.
	 */
	private void setBoolean(ParamList inParams, Boolean value, @NonNls String valueChangeKey, @NonNls String valueKey) {
		boolean valueChanged = (value != null);
		inParams.set(valueChangeKey, valueChanged);
		inParams.set(valueKey, (value != null) && value.booleanValue());
	}
}
