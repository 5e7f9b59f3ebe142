package net.lorrerel.JXDK.commands;

/**
 * <p/>
 * This class is used for holding project info discovered by the {@link
 * ProjectInfoCommand}.
 */
public class ProjectInfo {

    /** The location of the database of a project. */
    private String databaseLocation = "";

    /** The location of the data path of a project. */
    private String dataLocation = "";

    /**
     * Getter for the database location.
     * @return Returns the databaseLocation.
     */
    public String getDatabaseLocation() {
        return databaseLocation;
    }

    /**
     * Setter for the databaseLocation.
     * @param dbLocation The databaseLocation to set.
     */
    public void setDatabaseLocation(final String dbLocation) {
        databaseLocation = dbLocation;
    }

    /**
     * Getter for the dataLocation.
     * @return Returns the dataLocation.
     */
    public String getDataLocation() {
        return dataLocation;
    }

    /**
     * Setter for the dataLocation.
     * @param dataLoc The dataLocation to set.
     */
    public void setDataLocation(final String dataLoc) {
        dataLocation = dataLoc;
    }
}
