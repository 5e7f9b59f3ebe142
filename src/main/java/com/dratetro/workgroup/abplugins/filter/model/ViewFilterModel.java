/*
 * Describes a named, serializable collection of filter entries that is filled by add and read back
 * by index.
 */
package com.dratetro.workgroup.abplugins.filter.model;

import java.io.Serializable;

public interface ViewFilterModel extends Serializable {
	void add(ViewFilterElement elem);

	ViewFilterElement get(int idx);

	int size();

	String getName();
}
