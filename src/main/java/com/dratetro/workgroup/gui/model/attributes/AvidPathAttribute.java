package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.hm.AvFolder;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;

public class AvidPathAttribute extends AbstractNodeAttribute<String> {
	
	public AvidPathAttribute() {
		// No keys are prefetched because the path is taken from the node itself.
		super(Prefetchable.NO_KEYS_NEEDED, String.class);
	}
	
	@Override
	public String get(Node node) throws CommandFailedException, PropertyNotSetException {
		return getInternal(node, null);
	}
	
	public String get(Node node, String defaultValue) throws CommandFailedException {
		return getInternal(node, null, defaultValue);
	}

	@Override
	public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
		return getInternal(node, valueMap, null);
	}
	
	/**
	 * Determines the path from the node itself; the value map and the default value are not used.
	 * @param node Node to retrieve the path of.
	 * @param valueMap Provided values, not used.
	 * @param defaultValue Default value, not used.
	 * @return the path as display names, or an empty string for non-db nodes and disconnected projects
	 */
	public String getInternal(Node node, PropertyMap valueMap, String defaultValue) throws CommandFailedException {		
		if (node instanceof DbNode) {
			// A disconnected project gives an empty path rather than a lookup on it.
			if ((node instanceof ProjectNode) && !((ProjectNode)node).isConnected()) {
				return ""; //$NON-NLS-1$
			}
			return AvFolder.getPathAsDisplayNames((DbNode)node);
		}
		return ""; //$NON-NLS-1$
	}
}
