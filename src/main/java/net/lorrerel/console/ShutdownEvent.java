package net.lorrerel.console;

/**
 * A <code>ShutdownEvent</code> object describes the bridge that fired the event and provides information about how the bridge will be shut down.
 *
 */
public class ShutdownEvent {

	/** A value indicating whether the shutdown of the bridge is forced. */
	private final boolean forced;
	
	/**
	 * <code>ShutdownEvent</code> constructor.
	 * @param forced <code>true</code> if the bridge will be forcefully shut down or <code>false</code> if it will only happen after all consoles have been closed.
	 */
	public ShutdownEvent(final boolean forced) {
		// Initialize the fields
		this.forced = forced;
	}

	/**
	 * Indicates to the clients whether the shutdown will be forced.
	 * @return <code>true</code> if the bridge will be forcefully shut down or <code>false</code> if it will only happen after all consoles have been closed.
	 */
	public boolean isForced() {
		// Only reports the flag; the bridge code shown does not act on it.
		return this.forced;
	}

}
