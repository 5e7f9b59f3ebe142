package com.dratetro.editor.model;

/**
 * Thrown when an incompatible is passed to a command that does not support it
 */
public class IncompatibleClipException extends IllegalArgumentException {
	private static final long serialVersionUID = -6654622517335294374L;

	private final Clip clip;

	private final ClipCompatible compatible;

	/**
	 * The default constructor
	 * @param notCompatible the incompatible clip
	 * @param compatible the compatibility result describing why the clip is not compatible
	 */
	public IncompatibleClipException(final Clip notCompatible, final ClipCompatible compatible) {
		// The message is built from the compatibility result, so compatible must not be null.
		super("Incompatible:" + compatible.getType().getMessage());

		// Only meant for results that report incompatibility.
		assert !compatible.isCompatible();

		this.clip = notCompatible;
		this.compatible = compatible;
	}

	public ClipCompatible getCompatible() {
		return compatible;
	}

	/**
	 * Retrieves the non compatible clip
	 * @return the non compatible clip
	 */
	public Clip getClip() {
		return clip;
	}
}
