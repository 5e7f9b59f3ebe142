package com.dratetro.workgroup.gui.categories;

/**
 * A category shown for the selected assets: whether the assets have it (enabled), whether it is
 * left as it is on each asset (ignore, when only some of them have it), and whether it is one of
 * the configured categories (valid).
 */
public class CategoryItem
{
	private final String value;
	private boolean enabled;
	private boolean ignore;
	private final boolean valid;

	/**
	 * Ignore starts false and only setIgnore changes it; valid is fixed here.
	 */
	public CategoryItem(String value, boolean enabled, boolean valid)
	{
		this.value = value;
		this.enabled = enabled;
		this.valid = valid;
	}

	public String getValue()
	{
		return value;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isIgnore()
	{
		return ignore;
	}

	public void setIgnore(boolean ignore)
	{
		this.ignore = ignore;
	}

	public boolean isValid()
	{
		return valid;
	}
}
