/*
 * Enables debug actions only while advanced dev tools are switched on, and by default only for
 * LinkNode selections.
 */
package com.dratetro.application.debug;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.actions.AbstractActionEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

class DebugEnableListener extends AbstractActionEnableChecker {
	private final boolean linksOnly;
	
	public DebugEnableListener() {
		this(true);
	}
	
	public DebugEnableListener(boolean linksOnly) {
		super(false);
		this.linksOnly = linksOnly;
	}

	@Override
	public boolean acceptNode(Node node) throws CommandFailedException {
		// With linksOnly false any node type passes, but the advanced-tools flag still applies.
		return EditorDebugUtils.showAdvancedDevTools() && ( !linksOnly || node instanceof LinkNode );
	}

	public Collection<PropertyKey> getKeys() {
		return Collections.emptyList();
	}
}
