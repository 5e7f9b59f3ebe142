package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.visitors.VisitorAccessor;

/**
 * helper class to reach the visitor factory methods of VisitorAccessor
 * from this package<br>
 * <br>
 * TODO replace access to internal stuff by a public method
 * 
 */
class CommandVisitorAccessor extends VisitorAccessor {
	/**
	 * A single shared instance; the subclass exists only to reach VisitorAccessor from this
	 * package.
	 */
	private static final VisitorAccessor instance = new CommandVisitorAccessor();

	/**
	 * Always the same instance, created when the class loads.
	 */
	public static VisitorAccessor instance() {
		return instance;
	}
}
