/*
 * An argument whose real search value is produced only when createArgument is called.
 */
package net.lorrerel.GUI.search.model.argument;

import java.io.Serializable;

public interface ProxyArgument {
	public Serializable createArgument();
}
