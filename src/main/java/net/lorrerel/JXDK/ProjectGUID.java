package net.lorrerel.JXDK;

import java.util.Locale;

/**
 * A unique identifier for a Cortex project.
 */
public final class ProjectGUID {
	private String guidString;

	/**
	 * Package private constructor to build a synthesized GUID for a given project.
	 */
	ProjectGUID(Project project) {
		// The synthesized form is "server_project" in lower case, so it always contains '_'
		// whenever the server name is non-empty or the project name is; isCCSGUID relies on this
		// separator.
		this(project.getServerName().toLowerCase(Locale.ENGLISH) + '_' +
				project.getName().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Instantiate a ProjectGUID with a specific ID.
	 */
	public ProjectGUID(String guidString) {
		if (guidString == null) {
			throw new NullPointerException("guidString");
		}
		this.guidString = guidString;
	}

	/**
	 * Determine whether or not this ProjectGUID is a CCS guid as opposed to a synthesized
	 * GUID built from server and project name.
	 *
	 * @return <code>true</code> if and only if this ProjectGUID is a CCS GUID
	 */
	public boolean isCCSGUID() {
		 // Any '_' marks the GUID as synthesized, so a CCS GUID string containing '_' would be
		 // reported as synthesized.
		 return guidString.indexOf('_') < 0;
	}

	@Override
	public int hashCode() {
		// Equality and hashing use the exact string, so case differences in a GUID passed to the
		// public constructor make distinct keys.
		return guidString.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof ProjectGUID) {
			return ((ProjectGUID) object).guidString.equals(this.guidString);
		}
		return false;
	}

	@Override
	public String toString() {
		return guidString;
	}

}
