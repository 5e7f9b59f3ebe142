/*
 * Adapts a NodeColorFactory into a Color-valued node attribute: the factory's keys become the
 * attribute's keys, and both eval overloads hand the property map to the factory's getColor.
 */
package net.lorrerel.GUI.util;

import java.awt.Color;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

public class ColorFactoryAttribute extends DefaultNodeAttribute<Color> {

	private final NodeColorFactory colorFactory;

	public ColorFactoryAttribute(NodeColorFactory colorFactory) {
		super(colorFactory.getKeys(), Color.class);
		this.colorFactory = colorFactory;
	}

	public NodeColorFactory getNodeColorFactory() {
		return colorFactory;
	}

	protected Color eval(PropertyMap valueMap, Color defaultValue)
			throws CommandFailedException {
		return colorFactory.getColor(valueMap, defaultValue);
	}

	@Override
	protected Color eval(PropertyMap valueMap) throws CommandFailedException {
		// With no default supplied, null is passed, so the result is null when the factory finds
		// no color.
		return colorFactory.getColor(valueMap, null);
	}

}
