/*
 * Builds StringExport instances that write tab-separated table data, either from a TableModel or
 * from a JTable's displayed view. Only the JTable variant that takes a parameter object passes the
 * table's selection model, so it is the only one that can limit the export to selected rows.
 */
package net.lorrerel.GUI.export;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Factory methods for creating StringExport instances. 
 */
public class Exporters {
    /* Construction */
    private Exporters() {
        // Thrown so the holder cannot be created, even through reflection.
        throw new AssertionError();
    }

    /* Operations */
    public static StringExport createTableModelExporter(TableModel model) {
        return createTableModelExporter(TableExportParam.create(), model);
    }

    public static StringExport createTableModelExporter(TableExportParam param, TableModel model) {
        // With no selection model, the export covers all rows whatever the parameter says about
        // selection.
        return new TableModelExport(param, model, null);
    }

    public static StringExport creteTableExporter(JTable table) {
        return createTableModelExporter(new TableViewTableModel(table));
    }

    public static StringExport creteTableExporter(TableExportParam param, JTable table) {
        TableModel model = new TableViewTableModel(table);
        // Hands over the table's selection model, unlike the one-argument variant above, which
        // goes through the model path with defaults.
        return new TableModelExport(param, model, table.getSelectionModel());
    }
}
