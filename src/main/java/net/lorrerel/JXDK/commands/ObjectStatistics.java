package net.lorrerel.JXDK.commands;

/**
 * This class is used for containing statistical information for a given
 * mime-type.
 */
public class ObjectStatistics {

	/** The primary statistics support key. */
	public final static int STATISTICS_SUPPORT = 0;

	/** The primary object count key. */
	public final static int OBJECTS_COUNT = 1;

	/** The primary versions count key. */
	public final static int VERSIONS_COUNT = 2;

	/** The last statistics key. */
	public final static int LAST = 3;
	
	/** The name of the attributes table */
	public static final String ATTRIBUTES = "attributes";
	
	/** The name of the average blob bytes attribute */
	public static final String AVG_BLOB_BYTES = "avgblobbytes";
	
	/** The name of the channels table */
	public static final String CHANNELS = "channels";
	
	/** The name of the content blobs table */
	public static final String CONTENT_BLOBS = "contentblobs";
	
	/** The name of the datasources table */
	public static final String DATA_SOURCES = "datasources";

	/** The name of the effectivereservations table */
	public static final String EFFECTIVE_RESERVATIONS = "effectivereservations";

	/** The name of the filesystemobjects table */
	public static final String FILESYSTEM_OBJECTS = "filesystemobjects";
	
	/** The name of the locators table */
	public static final String LOCATORS = "locators";
	
	/** The name of the max blob bytes attribute */
	public static final String MAX_BLOBBYTES = "maxblobbytes";
	
	/** The name of the min blob bytes attribute */
	public static final String MIN_BLOBBYTES = "minblobbytes";
	
	/** The name of the mob refs fields */
	public static final String MOB_REFS = "mobrefs";
	
	/** The name of the mobs table */
	public static final String MOBS = "mobs";
	
	/** The name of the online infos table */
	public static final String ONLINE_INFOS = "onlineinfos";
	
	/** The name of the online info to datasource table */
	public static final String ONLINEINFO_TO_DATASOURCE = "onlineinfotodatasource";
	
	/** The name of the quality descriptors table */
	public static final String QUALITY_DESCRIPTORS = "qualitydescriptors";
	
	/** The name of the reservation entries table */
	public static final String RESERVATION_ENTRIES = "reservationentries";

	/** The name of the restrictions table */
	public static final String RESTRICTIONS = "restrictions";
	
	/** The name of the storage descriptors table */
	public static final String STORAGE_DESCRIPTORS = "storagedescriptors";
	
	/** The name of the tracks table */
	public static final String TRACKS = "tracks";
	
	/** The name of the workspaces table */
	public static final String WORKSPACES = "workspaces";

	/** The name of the userentry table */
	public static final String USERENTRY = "userentry";
	
	/** The mime-type for which the statistics apply. */
	private String mimeType = null;
	
	/** The count for the mime-type */
	private long objectCount = 0;

	/** Flag to indicate if the count is part of a elements list */
	private boolean partOfElements = true;

	/**
	 * The constructor for this.
	 * @param mType The mime-type.
	 * @param objCount The object count.
	 */
	public ObjectStatistics(final String mType, final long objCount) {
		// partOfElements keeps its default of true in this constructor.
		mimeType = mType;
		objectCount = objCount;
	}

	/**
	 * The constructor for this.
	 * @param mType The mime-type.
	 * @param objCount The object count.
	 * @param partElement A flag to indicate if the count is part of an elements list.
	 */
	public ObjectStatistics(final String mType, final long objCount, 
			final boolean partElement) {
		mimeType = mType;
		objectCount = objCount;
		partOfElements = partElement;
	}

	/**
	 * This method returns the mime-type for the statistic.
	 * @return The mime-type.
	 */
	public String getType() {
		// A null mime-type is reported as an empty string so callers never get null.
		if (mimeType != null) {
			return mimeType;
		} 
		return "";
	}

	/**
	 * This method returns the total object count for the given mime-type.
	 * @return The object count.
	 */
	public long getObjectCount() {
		return objectCount;
	}
	
	/**
	 * This method is used to find out if the counted objects are part of elements.
	 * @return The part of elements flag.
	 */
	public boolean isPartOfElements() {
		return partOfElements;
	}
	
	/**
	 * This method sets the flag if the objects are part of elements.
	 * @param partElements The part of elements flag.
	 */
	public void setPartOfElements(final boolean partElements) {
		partOfElements = partElements;
	}
}
