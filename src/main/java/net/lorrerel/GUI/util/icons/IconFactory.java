/*
 * Holds one process-wide icon factory. getInstance lazily creates a DefaultIconFactory on first
 * use, unless setInstance has already replaced it with a non-null factory. Both methods are
 * synchronized on the class.
 */
package net.lorrerel.GUI.util.icons;

import javax.swing.Icon;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.NodeAttribute;

public abstract class IconFactory implements NodeAttribute<ComparableIcon> {
	private static IconFactory instance;

	public synchronized static IconFactory getInstance() {
		if (instance == null) {
			instance = new DefaultIconFactory();
		}
		return instance;
	}

	public synchronized static void setInstance(final IconFactory factory) {
		if (factory == null) {
			throw new NullPointerException();
		}
		instance = factory;
	}

	public abstract Icon getIcon(Node node);
}
