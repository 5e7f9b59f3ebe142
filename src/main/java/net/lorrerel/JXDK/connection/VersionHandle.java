/*
 * Immutable handle for one version of an object, read from and written as "h<object>:v<version>".
 * Its long value and its version-independent form keep only the object part.
 */
package net.lorrerel.JXDK.connection;

/**
 * Immutable.
 */
class VersionHandle extends AbHandle {

	private final long objectHandle;
	private final long versionHandle;

	public VersionHandle(String handleString) {
		int versionIndex = handleString.indexOf('v');
		if (handleString.charAt(0) == 'h' && versionIndex != -1) {

			// The end index skips the character just before 'v', the colon in the written form.
			// For "h12:v3", 'v' is at 4, giving "12" and "3".
			objectHandle = Long.parseLong(handleString.substring(1, versionIndex - 1));
			versionHandle = Long.parseLong(handleString.substring(versionIndex + 1));
		} else
			throw new IllegalArgumentException("Invalid version handle: " + handleString);
	}

	public Type getType() {
		return Type.VERSION;
	}

	@Override
	public long toLong() {
		return objectHandle;
	}

	@Override
	public String toString() {
		return "h" + objectHandle + ":v" + versionHandle;
	}

	/**
	 * This only looks for a 'v', so a true result does not ensure that the constructor, which also
	 * needs a leading 'h', accepts the string.
	 */
	public static boolean isOfType(String handle) {
		return (handle.indexOf('v') != -1);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null)
			return false;

		@SuppressWarnings("null") // null is excluded by previous check
		final Class<?> objClass = o.getClass();

		return (objClass == VersionHandle.class)
				&& ((VersionHandle) o).objectHandle == this.objectHandle
				&& ((VersionHandle) o).versionHandle == this.versionHandle;
	}

	@Override
	public int hashCode() {
		return getType().hashCode() ^ longHashCode(objectHandle)
				^ longHashCode(versionHandle);
	}

	@Override
	public Handle toVersionIndependentHandle() {
		return new PlainHandle(objectHandle);
	}
}
