/*
 * Tests for a MimeTypeFilterModel built from an array of active mime types. isFiltered is true for
 * an active type, and false for inactive types and for types without an element.
 * isPropertyFiltered takes property names. getClone gives an equal model whose elements can be
 * activated without affecting the original.
 */
package com.dratetro.workgroup.abplugins.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MimeTypeFilterModelTest
{
	@Test
	public void activeMimeTypesAreFiltered()
	{
		MimeTypeFilterModel model = new MimeTypeFilterModel(new String[] {"sequence"});
		assertTrue(model.isFiltered("sequence"));
		assertFalse(model.isFiltered("masterclip"));
		assertFalse("unknown types are never filtered", model.isFiltered("folder"));
		assertFalse("file mobs get no element", model.isFiltered("filemob"));
	}

	@Test
	public void referencedAssetDefaultIsFiltered()
	{
		// The constructor array accepts a property name as well as a mime type.
		MimeTypeFilterModel model = new MimeTypeFilterModel(new String[] {"com.dratetro.workgroup.Property.System.ReferencedAsset"});
		assertTrue(model.isPropertyFiltered("com.dratetro.workgroup.Property.System.ReferencedAsset"));
	}

	@Test
	public void cloneKeepsActiveElementsApart()
	{
		MimeTypeFilterModel model = new MimeTypeFilterModel(new String[] {"sequence"});
		MimeTypeFilterModel clone = model.getClone();
		// The clone is equal to its source straight after cloning.
		assertEquals(model, clone);
		// The subclip element is found by scanning the clone's elements and is activated in place.
		for (int i = 0; i < clone.size(); i++)
			if (clone.get(i) instanceof MimeTypeFilterElement && "subclip".equals(((MimeTypeFilterElement) clone.get(i)).getMimeType()))
				clone.get(i).setActive(true);
		assertTrue(clone.isFiltered("subclip"));
		// The original stays unfiltered for subclip, so the two models do not share elements.
		assertFalse(model.isFiltered("subclip"));
	}
}
