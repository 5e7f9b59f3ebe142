/*
 * Holds one mime type with a display name and an active flag that callers toggle. Equality and
 * hash use the mime type and the flag only, so two elements with different names but the same type
 * and state are equal.
 */
package com.dratetro.workgroup.abplugins.filter;

import com.dratetro.workgroup.abplugins.filter.model.ViewFilterElement;

/**
 * A filter element for the clips of one mime type; active elements are shown.
 */
public final class MimeTypeFilterElement implements ViewFilterElement
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String mimeType;
	private boolean isActive;

	public MimeTypeFilterElement(String name, String mimeType)
	{
		if (name == null)
			throw new NullPointerException("name");
		if (mimeType == null)
			throw new NullPointerException("mimeType");
		this.name = name;
		this.mimeType = mimeType;
	}

	public String getName()
	{
		return name;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	/**
	 * The copy shares the two immutable strings and copies the flag.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	public boolean equals(Object obj)
	{
		return obj instanceof MimeTypeFilterElement && mimeType.equals(((MimeTypeFilterElement) obj).mimeType)
			&& isActive == ((MimeTypeFilterElement) obj).isActive;
	}

	/**
	 * Example: an active element of type T hashes to 37 + T.hashCode(), an inactive one to
	 * T.hashCode(); the name is left out, matching equals.
	 */
	public int hashCode()
	{
		return 37 * (isActive ? 1 : 0) + mimeType.hashCode();
	}
}
