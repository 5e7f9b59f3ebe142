package net.lorrerel.GUI.export;

import net.lorrerel.common.ToStringHelper;

/**
 * Provides parameters for creating a table StringExport.
 */
public final class TableExportParam {
    /* Members */
    private boolean exportColumnNames = true;
    /**
     * Defaults export a header line plus all rows. Instances come only from create().
     */
    private boolean exportSelectedRowsOnly = false;

    /* Construction */
    public static TableExportParam create() {
        return new TableExportParam();
    }

    private TableExportParam() {
    }

    /* Interrogation */
    /**
     * @return {@code true} to export the selected rows only (default is
     * {@code false}).
     */
    public boolean isExportSelectedRowsOnly() {
        return exportSelectedRowsOnly;
    }

    /* Operations */
    /**
     * Set whether the selected rows or all rows are exported.
     *
     * @param exportSelectedRowsOnly {@code true} to export just the
     * selected rows; {@code false} to export all the data.
     */
    public void setExportSelectedRowsOnly(boolean exportSelectedRowsOnly) {
        this.exportSelectedRowsOnly = exportSelectedRowsOnly;
    }

    /**
     * @return {@code true} if column names should be exported (default is
     * {@code true}).
     */
    public boolean isExportColumnNames() {
        return exportColumnNames;
    }

    /**
     * Sets whether column names are exported or not.
     *
     * @param exportColumnNames Set true to export column names.
     */
    public void setExportColumnNames(boolean exportColumnNames) {
        this.exportColumnNames = exportColumnNames;
    }

    /**
     * @return A string representation of this object for debugging
     * purposes.
     */
    @Override
    public String toString() {
        // The output lists bean properties found through the getters, so new getters appear here
        // automatically.
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
