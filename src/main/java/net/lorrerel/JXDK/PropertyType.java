package net.lorrerel.JXDK;

public enum PropertyType {
	
	UNKNOWN(0),
	BOOL(1),
	INT32(2),
	UINT32(3),
	INT64(4),
	UINT64(5),
	UTC(6),
	HANDLE(7),
	HANDLE_HEXAT(8),
	HANDLELIST(9),
	HANDLELIST_HEXAT(10),
	STRING(11),
	/**
	 * Marks the end of the range, not a value type.
	 */
	PROPTYPE_MAX(12);
		
	// The enumeration code value (integer)
	private int code;
	
	
	/**
	 * Create a PropertyType with a code value.
	 * @param code The possible PropertyType code
	 */
	private PropertyType(int code) {
		this.code = code;
	}
	
		
	// Get the enumerated value
	public int code() {
		return code;
	}

	
	/**
	 * Get the PropertyType representation of an integer code value.
	 * @param code the value to look for.
	 * @return the enumerated value or null otherwise.
	 */
	public static PropertyType forCode(Integer code) {
		for (PropertyType t : values()) {
            // Unboxes code, so a null argument throws NullPointerException instead of returning
            // null.
            if (t.code() == code) {
                return t;
            }
		}
		// Codes outside 0 to 12 give null, not UNKNOWN.
		return null;
	}

	
	/**
	 * Get the Property Type representation of a string value.
	 * @param name the value string to look for.
	 * @return the enumerated value or null otherwise.
	 */
	public static PropertyType forName(String name) {
		if (name != null) {
			for (PropertyType t : values()) {
	            // Case-insensitive through default-locale upper casing, which can differ in some
	            // locales; null or no match returns null.
	            if (t.name().toUpperCase().equals(name.toUpperCase())) {
	                return t;
	            }
			}
		}
		return null;
	}
}
