/*
 * Stores one DRM, built from a property map, on a database item and yields the stored DRM's uid as
 * a string. The command holds the map, converts it only when a node is visited, and gives each
 * copy its own cloned map.
 */
package net.lorrerel.console.mdk.commands;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.commands.drm.SetDRMsCommand;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

public class MDKSetDRMCommand extends AbstractCommand<String> {
	/**
	 * Starts as an empty property list, so getProperties never returns null, and setProperties
	 * rejects null to keep it that way.
	 */
	private PropertyMap properties = new PropertyList();

	protected MDKSetDRMCommand() {}

	public static MDKSetDRMCommand create(PropertyMap properties) {
		MDKSetDRMCommand cmd = CommandFactory.getInstance().createParam(MDKSetDRMCommand.class);
		cmd.setProperties(properties);
		return cmd;
	}

	public PropertyMap getProperties() {
		return properties;
	}

	public void setProperties(PropertyMap properties) {
		if (properties == null) throw new NullPointerException("properties");
		this.properties = properties;
	}

	@Override
	protected AbstractVisitorCommand<String> internalCommand() {
		return new AbstractVisitorCommand<String>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				// The conversion happens at visit time, so any changes made to the map before
				// execution are included.
				DRM drm = DRMUtilities.propertyMapToDRM(properties);
				SetDRMsCommand.create(Collections.singleton(drm))
					.execute(getHandler(), node);
				// The uid comes from the DRM built here, the same object that was passed to
				// SetDRMsCommand.
				setResult(drm.getUid().toString());
			}
		};
	}

	@Override
	public MDKSetDRMCommand clone() {
		MDKSetDRMCommand result = (MDKSetDRMCommand)super.clone();
		// The copy receives properties.clone() rather than the same map reference.
		result.setProperties(properties.clone());
		return result;
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}
}
