package net.lorrerel.JXDK.commands;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Defines the policy applied when setting the local file time.
 */
public class FileTimePolicy implements Serializable {
	/**
	 * Changing this breaks reading of policies serialized earlier.
	 */
	private static final long serialVersionUID = 3878275731325887516L;
	
	/* Note: If new instances are added AFTER these instances above,
	 * no deserialization problems should arise. 
	 */
	/**
	 * The policy for modification time files.
	 */
	public static final FileTimePolicy MODIFICATION_TIME = new FileTimePolicy( "modification time" );

	/**
	 * The policy for the checkin time.
	 */
	public static final FileTimePolicy CHECKIN_TIME = new FileTimePolicy( "checkin time" );

	/**
	 * The policy for the current time.
	 */
	public static final FileTimePolicy CURRENT_TIME = new FileTimePolicy( "current time" );

	// BEGIN: serializable handling
	private static int nextOrdinal = 0;
	/** The list of "true" values */
	private static final FileTimePolicy[] VALUES = {
		MODIFICATION_TIME,
		CHECKIN_TIME,
		CURRENT_TIME
	};
	// END: serializable handling

	
	private final String name;
	
	// BEGIN: serializable handling
	private final int ordinal = nextOrdinal++;
	// END: serializable handling

	private FileTimePolicy( String name ) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}

	// BEGIN: serializable handling
	private Object readResolve() throws ObjectStreamException {
        // Returns the shared constant so deserialized policies stay identical to the static
        // instances and can be compared with ==.
        return VALUES[ordinal];
    }
	// END: serializable handling
}
