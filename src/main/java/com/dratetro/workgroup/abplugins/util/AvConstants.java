/*
 * Holds string constants for asset and folder mime types and for the comment property, the single
 * editor settings role, and a fixed list of time code system properties that it turns into
 * property keys on request. The time code list reads constants of AvSystemProperty, so the first
 * use of this class also initializes that class and, through it, AvPropertyKeys.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

/**
 * Constants of the workgroup asset plug-ins: the mime types of the assets and folders, the comment
 * property and the roles of the editor settings.
 */
public final class AvConstants
{
	public static final String AB_PROPERTY_COMMENT = "Comments";

	public static final String AB_PROPERTY_MIME_TYPE_UNKNOWN = "unknown";
	public static final String AB_PROPERTY_MIME_TYPE_MASTERCLIP = "masterclip";
	public static final String AB_PROPERTY_MIME_TYPE_SEQUENCE = "sequence";
	public static final String AB_PROPERTY_MIME_TYPE_SUBCLIP = "subclip";
	public static final String AB_PROPERTY_MIME_TYPE_GROUP = "group";
	public static final String AB_PROPERTY_MIME_TYPE_MOTIONEFFECT = "motioneffect";
	public static final String AB_PROPERTY_MIME_TYPE_EFFECT = "effect";
	public static final String AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT = "renderedeffect";
	public static final String AB_PROPERTY_MIME_TYPE_FILEMOB = "filemob";
	public static final String AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDMASTERCLIP = "MM";
	public static final String AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSEQUENCE = "CM";
	public static final String AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSUBCLIP = "SM";
	public static final String AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET = "archivedfile";
	public static final String AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP = "stereomasterclip";
	public static final String AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP = "stereosubclip";
	public static final String AB_PROPERTY_MIME_TYPE_CATALOG = "catalog";
	public static final String AB_PROPERTY_MIME_TYPE_PBDEVICE = "playbackdevices";
	public static final String AB_PROPERTY_MIME_TYPE_LOCAL_BIN = "localbin";
	public static final String AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA = "aviddisassociatedmedia";
	public static final String AB_PROPERTY_MIME_TYPE_WORKSPACE = "workspace";
	public static final String AB_PROPERTY_MIME_TYPE_PROJECT = "project";
	public static final String AB_PROPERTY_MIME_TYPE_FOLDER = "folder";

	/** The roles that the editor settings grant or deny; the role on the server has the official name. */
	public enum EditorSettingsRole
	{
		/**
		 * The only constant, so getEditorSettingsRoles returns a one-element list.
		 */
		CanModifyPropertyValues;

		public String officialName()
		{
			// The official name is the constant's Java name, so renaming the constant changes the
			// string this returns, now CanModifyPropertyValues.
			return name();
		}
	}

	/**
	 * Twenty-four time code properties, in the order getTimeCodePropertyKeys returns their keys;
	 * each entry is a constant of AvSystemProperty, so reading this field forces that class to
	 * initialize.
	 */
	private static final List<AvSystemProperty> TIME_CODE_PROPERTIES = Arrays.asList(AvSystemProperty.SYSTEM_ATTR_START,
		AvSystemProperty.SYSTEM_ATTR_END, AvSystemProperty.SYSTEM_ATTR_DURATION, AvSystemProperty.SYSTEM_ATTR_MARK_IN,
		AvSystemProperty.SYSTEM_ATTR_MARK_OUT, AvSystemProperty.SYSTEM_ATTR_IN_OUT, AvSystemProperty.SYSTEM_ATTR_MASTER_START,
		AvSystemProperty.SYSTEM_ATTR_MASTER_END, AvSystemProperty.SYSTEM_ATTR_MASTER_DUR, AvSystemProperty.SYSTEM_ATTR_TC24,
		AvSystemProperty.SYSTEM_ATTR_TC25, AvSystemProperty.SYSTEM_ATTR_TC25P, AvSystemProperty.SYSTEM_ATTR_TC30,
		AvSystemProperty.SYSTEM_ATTR_TC30NP, AvSystemProperty.SYSTEM_ATTR_TC60, AvSystemProperty.SYSTEM_ATTR_VITC,
		AvSystemProperty.SYSTEM_ATTR_SOUND_TC, AvSystemProperty.SYSTEM_ATTR_FILM_TC, AvSystemProperty.SYSTEM_ATTR_AUX_TC_24,
		AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC1, AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC2, AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC3,
		AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC4, AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC5);

	/**
	 * Private and empty, so the class only serves its static members.
	 */
	private AvConstants()
	{
	}

	public static List<EditorSettingsRole> getEditorSettingsRoles()
	{
		// values() yields a new array on each call, so each caller gets its own fixed-size list:
		// set works, but add and remove throw.
		return Arrays.asList(EditorSettingsRole.values());
	}

	/** The keys of the properties that hold time codes, read forwarded to the target. */
	public static List<PropertyKey> getTimeCodePropertyKeys()
	{
		List<PropertyKey> keys = new ArrayList<PropertyKey>();
		// Only the identifier is taken, so every key carries FORWARD_TO_TARGET whatever mode the
		// matching AvPropertyKeys field uses, as for START.
		for (AvSystemProperty property : TIME_CODE_PROPERTIES)
			keys.add(PropertyKey.get(property.getIdentifier(), PropertyKey.FORWARD_TO_TARGET));
		// A new list is built on every call and wrapped read-only, so callers cannot change it and
		// repeated calls share no state.
		return Collections.unmodifiableList(keys);
	}
}
