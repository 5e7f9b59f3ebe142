package net.lorrerel.JXDK;

import java.util.EnumSet;
import java.util.Set;

public final class JXDKConstants {

	/* SYNCED PROJECT CONSTANTS */
	public static final String SYNCED_PROJECTS_ROOT_FOLDER = "Synced Projects";
	public static final String SYNCED_PROJECTS_TRASH_FOLDER = "Synced Projects Trash";
	public static final String AVID_CONFIGURATION_SYNCED_PROJECTS_ROOT = "com.dratetro.workgroup.settings.SyncedProjectsRoot";
	public static final String AVID_CONFIGURATION_SYNCED_PROJECTS_TRASH = "com.dratetro.workgroup.settings.SyncedProjectsTrash";
	/**
	 * Both setting keys use index 0 of their configuration names.
	 */
	public static final PropertyKey SYNCED_PROJECTS_ROOT_FOLDER_SETTING = PropertyKey.get(
			AVID_CONFIGURATION_SYNCED_PROJECTS_ROOT, 0);
	public static final PropertyKey SYNCED_PROJECTS_TRASH_FOLDER_SETTING = PropertyKey.get(
			AVID_CONFIGURATION_SYNCED_PROJECTS_TRASH, 0);

	/**
	 * AB property to store the AMA flag in an MMOB object
	 */
	public static final String AB_PROPERTY_AMA = "NxNServer_WG_AMAStatus";

	public enum SyncedProjectType {
		PROJECT("project"), FOLDER("folder"), BIN("bin"), TRASH("trash"), NONE("none");

		private String text;

		SyncedProjectType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return this.text;
		}

		/**
		 * Matching ignores case; a null or unknown text yields defaultValue.
		 */
		public static SyncedProjectType fromString(String text, SyncedProjectType defaultValue) {
			for (SyncedProjectType type : SyncedProjectType.values()) {
				if (type.toString().equalsIgnoreCase(text)) {
					return type;
				}
			}
			return defaultValue;
		}

		public static SyncedProjectType fromString(String text) {
			return fromString(text, null);
		}

		/**
		 * TRASH and NONE are excluded because they are not user-created types.
		 */
		public static EnumSet<SyncedProjectType> getUserTypes() {
			return EnumSet.of(PROJECT, FOLDER, BIN);
		}
	}

	public enum AMAStatus {
		hasAMA, onlyAMA, noAMA;
		public static AMAStatus forString(String value) {
			for (AMAStatus s : AMAStatus.values()) {
				if (s.name().equalsIgnoreCase(value))
					return s;
			}

			// unknown values yield null instead of an exception
			return null;
		}
	}

	public enum AMAFlag {
		NONATIVE, AMA, SPAAF;

		/**
		 * Transforms a set of flags into an integer bitmask
		 * 
		 * @param flags
		 *            the set of AMAFlags to transform
		 * @return the integer version of the flags bitmask, or 0 if flags is null
		 */
		public static int getIntFromFlags(Set<AMAFlag> flags) {
			if (flags == null) {
				return 0;
			}
			int value = 0;
			for (AMAFlag flag : flags) {
				// Each flag maps to bit 1 << ordinal: NONATIVE=1, AMA=2, SPAAF=4, so {AMA,
				// NONATIVE} gives 3. Reordering the constants changes every stored value.
				value += (1 << flag.ordinal());
			}
			return value;
		}

		/**
		 * Transforms an integer bitmask into a set of flags
		 * 
		 * @param value
		 *            the value to transform
		 * @return the set of flags representing the bitmask, an empty set if the bitmask doesn't set any flag
		 */
		public static Set<AMAFlag> getFlagsFromInt(int value) {
			EnumSet<AMAFlag> flags = EnumSet.noneOf(AMAFlag.class);
			for (AMAFlag flag : AMAFlag.values()) {
				// Bits beyond the three defined flags are ignored, so 8 gives an empty set.
				if ((1 << flag.ordinal() & value) != 0) {
					flags.add(flag);
				}
			}
			return flags;
		}

		/**
		 * Transforms a String representation of the bitmask to an equivalent set of flags
		 * 
		 * @param value
		 *            the String value to transform
		 * @return the set of flags representing the String bitmask, an empty set if the bitmask doesn't set any flag
		 */
		public static Set<AMAFlag> getFlagsFromString(String value) {
			if (value == null) {
				return EnumSet.noneOf(AMAFlag.class);
			}
			try {
				int intvalue = Integer.parseInt(value);
				return getFlagsFromInt(intvalue);
			} catch (NumberFormatException nfe) {
				// Non-numeric text is read as an AMAStatus name; an unknown name gives an empty
				// set.
				return AMAFlag.fromAMAStatus(AMAStatus.forString(value));
			}
		}

		/**
		 * Creates a set of AMAFlags from a AMAStatus
		 * 
		 * @param status
		 *            the status to transform in flags
		 * @return the set of flags equivalent to the status
		 */
		public static Set<AMAFlag> fromAMAStatus(AMAStatus status) {
			if (status == null) {
				return EnumSet.noneOf(AMAFlag.class);
			} else if (status.equals(AMAStatus.onlyAMA)) {
				return EnumSet.of(AMAFlag.AMA, AMAFlag.NONATIVE);
			} else if (status.equals(AMAStatus.hasAMA)) {
				return EnumSet.of(AMAFlag.AMA);
			} else {
				// noAMA maps to an empty set, just like null.
				return EnumSet.noneOf(AMAFlag.class);
			}
		}

		/**
		 * Transforms a String into a AMAStatus
		 * 
		 * @param value
		 *            the String status to transform
		 * @return the AMAStatus represented by the String
		 */
		public static AMAStatus toAMAStatus(String value) {
			// A null value fails to parse and falls through to forString, which returns null.
			try {
				int intvalue = Integer.parseInt(value);
				return AMAFlag.toAMAStatus(AMAFlag.getFlagsFromInt(intvalue));
			} catch (NumberFormatException nfe) {
				return AMAStatus.forString(value);
			}
		}

		/**
		 * Transforms an integer bitmask into a AMAStatus
		 * 
		 * @param value
		 *            the value to transform
		 * @return the AMAStatus set by the bitmask
		 */
		public static AMAStatus toAMAStatus(int value) {
			return AMAFlag.toAMAStatus(AMAFlag.getFlagsFromInt(value));
		}

		/**
		 * Transforms a Set of AMAFlags into a AMAStatus
		 * 
		 * @param flags
		 *            the set of flags to transform into a AMAStatus
		 * @return the AMAStatus set by the set of flags
		 */
		public static AMAStatus toAMAStatus(Set<AMAFlag> flags) {
			if (flags == null) {
				return AMAStatus.noAMA;
			} else {
				// SPAAF alone does not affect the status; NONATIVE without AMA gives noAMA, so 1
				// maps to noAMA and 3 to onlyAMA.
				if (flags.contains(AMAFlag.AMA)) {
					if (flags.contains(AMAFlag.NONATIVE)) {
						return AMAStatus.onlyAMA;
					}
					return AMAStatus.hasAMA;
				}
				return AMAStatus.noAMA;
			}
		}

	}

}
