package net.lorrerel.JXDK.collections;

import net.lorrerel.common.ToStringHelper;

/**
 * Node collection over handles; toString reports only the configuration flag.
 */
public abstract class AbstractHandleNodeCollection extends AbstractNodeCollection {
	// Configuration options
	protected boolean failOnInvalidHandle;

	/**
	 * Defines wherever this nodecollection should fail when an invalid handle is entered into
	 * the collection. Default is false.
	 * 
	 * @param failOnInvalidHandle
	 *   Whether to fail on an invalid handle.
	 * @return This collection.
	 */
	public AbstractHandleNodeCollection failOnInvalidHandle(boolean failOnInvalidHandle) {
		this.failOnInvalidHandle = failOnInvalidHandle;
		return this;
	}

	public boolean failOnInvalidHandle() {
		return failOnInvalidHandle;
	}

	@Override
	public abstract BlockIterator getBlockIterator();

	@Override
	public String toString() {
		return new ToStringHelper(this).
				append("failOnInvalidHandle", failOnInvalidHandle).
				toString();
	}
}
