/*
 * Turns a property map into a frame annotation when a node is visited and stores it on a database
 * item through SetAnnotationsCommand, with duplicate-locator removal switched on. It then yields
 * the annotation's uid as a string. The map stays on the command until execution, and each copy
 * gets its own clone of it.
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
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.commands.annotations.SetAnnotationsCommand;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

/**
 * This command stores a frame locator built from the given properties
 * and returns the uid of the stored locator.
 */
public class MDKSetFrameLocatorCommand extends AbstractCommand<String> {
	/**
	 * Starts as an empty property list, and setProperties refuses null, so internalCommand always
	 * has a map to read.
	 */
	private PropertyMap properties = new PropertyList();

	protected MDKSetFrameLocatorCommand() {}

	public static MDKSetFrameLocatorCommand create(PropertyMap properties) {
		MDKSetFrameLocatorCommand cmd = CommandFactory.getInstance().createParam(MDKSetFrameLocatorCommand.class);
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
                // Built when the node is visited, so the map's contents at that moment are used.
                FrameAnnotation annotation = AnnotationUtilities.mapToAnnotation(properties);

                // The single annotation is wrapped into the AnnotationInfo form that
                // SetAnnotationsCommand accepts.
                SetAnnotationsCommand cmd =
                SetAnnotationsCommand.create(AnnotationInfo.toAnnotationInfo(Collections.singleton(annotation)));

                // prevent duplicate locators
                cmd.setRemoveDuplicateLocators(true);

                cmd.execute(getHandler(), node);

				// The uid is read from the annotation built above, not from anything returned by
				// the store command.
				setResult(annotation.getUid().toString());
			}
		};
	}

	@Override
	public MDKSetFrameLocatorCommand clone() {
		MDKSetFrameLocatorCommand result = (MDKSetFrameLocatorCommand)super.clone();
		// The copy gets properties.clone() rather than sharing this command's map reference.
		result.setProperties(properties.clone());
		return result;
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}
}
