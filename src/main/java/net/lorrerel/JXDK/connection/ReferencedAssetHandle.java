package net.lorrerel.JXDK.connection;

/**
 * Immutable.
 */
public class ReferencedAssetHandle extends AbHandle {

	private final long parentFolder;
	private final long targetObject;

/**
 * Construct an instance from a string representation.
 * @param handleString the string containing the handle.
 */
	public ReferencedAssetHandle(String handleString) {
		// The handle form is "r<parent>:t<target>", so the parent ends one character before 't',
		// which skips the ':'. For example "r12:t34" gives parent 12 and target 34.
		int targetIndex = handleString.indexOf('t');
		// isOfType reads charAt(0), so an empty string throws StringIndexOutOfBoundsException
		// rather than IllegalArgumentException.
		if (!isOfType(handleString)) {
			throw new IllegalArgumentException("Invalid referenced asset handle: " + handleString);
		}
		parentFolder = Long.parseLong(handleString.substring(1, targetIndex - 1));
		targetObject = Long.parseLong(handleString.substring(targetIndex + 1));
	}
/**
 * Construct an instance from two handles, one for the assets parent folder and one for the asset
 * itself.
 * @param parentHandle handle of the parent folder
 * @param targetHandle handle of the asset
 * @throws NullPointerException if either argument is <tt>null</tt>.
 */
	public ReferencedAssetHandle(Handle parentHandle, Handle targetHandle) {
		parentFolder = parentHandle.toLong();
		targetObject = targetHandle.toLong();
	}

/**
 * Retrieve the {@link Handle#Type type} of the handle, which is always
 * {@link Handle#Type#REFASSET}.
 * @return the {@link Handle#Type type}.
 */
	@Override
	public Type getType() {
		return Type.REFASSET;
	}
/**
 * Will simply return <tt>this</tt> as referenced asset handles are already using constant handles.
 * TODO Maybe we should throw an exception?
 * @return the version independent (constant) handle
 */
	@Override
	public Handle toVersionIndependentHandle() {
		return this;
	}
/**
 * Returns an handle for the asset itself.
 * @return an {@link Handle} which points to the asset itself.
 */
	public Handle getTargetHandle() {
		return new PlainHandle(targetObject);
	}
/**
 * Retrieve the long representation of the {@link #getTargetHandle() target handle}.
 * @see AbHandle#toLong()
 */
	@Override
	public long toLong() {
		// Only the target is returned, so two handles with different parents share the same long
		// value even though equals tells them apart.
		return targetObject;
	}
	
/**
 * This functions creates a string handle of the form 'r<parentFolder>:t<target>'
 * @return the string representation.
 */
	@Override
	public String toString() {
		return "r" + parentFolder + ":t" + targetObject;
	}

/**
 * Checks if a given string is of this type.
 * @param handle the string to check, it must start with 'r' and contain a 't'.
 * @return <tt>true</tt> if it _might be_ a referenced asset handle.
 */
	public static boolean isOfType(String handle) {
		// Only the leading 'r' and some 't' are checked; the number parts are parsed in the
		// constructor, where bad digits raise NumberFormatException.
		return handle.charAt(0) == 'r' && (handle.indexOf('t') != -1);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// We know that o is not null and not the same object, so getClass() is safe.
		@SuppressWarnings("null")
		final Class<?> objClass = o.getClass();
		// An exact class comparison keeps equals symmetric even if a subclass is added.
		return (objClass == ReferencedAssetHandle.class) &&
			((ReferencedAssetHandle)o).parentFolder == this.parentFolder &&
			((ReferencedAssetHandle)o).targetObject == this.targetObject;
	}
	
	@Override
	public int hashCode() {
		return getType().hashCode() ^ longHashCode(parentFolder) ^ longHashCode(targetObject);
	}
}
