package net.lorrerel.GUI.export;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import net.lorrerel.common.ToStringHelper;

/**
 * Exports the data in a table model.
 */
final class TableModelExport implements StringExport {
    /* Members */
    private final TableModel model;
    private final TableExportParam param;
    private final ListSelectionModel selectionModel;

    /* Construction */
    TableModelExport(TableExportParam param, TableModel model,
            ListSelectionModel selectionModel) {
        if (model == null) {
            throw new NullPointerException("model");
        } else if (param == null) {
            throw new NullPointerException("param");
        }

        this.model = model;
        this.param = param;
        this.selectionModel = selectionModel;
    }

    /* Interrogation */
    public TableModel getModel() {
        return model;
    }

    public TableExportParam getParam() {
        return param;
    }

    /* Operations */

    /**
     * Export the data from the model to a string builder or accumulator.
     * @param accumulator Data to export will be appended to this object.
     */
    public void export(StringBuilder accumulator) {
        // When enabled, the header is written before the data so that it forms the first line.
        if(param.isExportColumnNames()) {
            exportColumnNames(accumulator);
        }
        exportData(accumulator);
    }

    private void exportData(StringBuilder csv) {
        int start = 0;
        int count = model.getRowCount();

        // The loop is narrowed to the selection bounds, then each row is checked individually,
        // because the selection may have gaps. With an empty selection, the minimum and maximum
        // are -1, so count is 0 and no rows are written.
        if(exportSelectionOnly()) {
            start = selectionModel.getMinSelectionIndex();
            count = selectionModel.getMaxSelectionIndex() +1;
        }

        for (int row = start; row < count; row++) {
            // Cells are tab separated and each row ends with a newline. Null values become empty
            // cells. Values are not escaped, so embedded tabs or newlines will break the layout.
            if(!exportSelectionOnly() ||
                    (exportSelectionOnly() && selectionModel.isSelectedIndex(row)) ) {
                
                for (int column = 0; column < model.getColumnCount(); column++) {
                    if (column != 0) {
                        csv.append("\t");
                    }

                    Object value = model.getValueAt(row, column);
                    if (value != null) {
                        csv.append(value);
                    }
                }
                csv.append("\n");
            }
        }
    }

    /**
     * Helper to determine whether rows selection should be exported or just
     * all data.
     *
     * @return True if TableExportParam says we should export just the
     * rows the user has selected AND we have a selection model.
     */
    private boolean exportSelectionOnly() {
        // If the table has no selection model, this always returns false, even when the parameter
        // asks for selected rows only.
        return selectionModel != null && param.isExportSelectedRowsOnly();
    }

    private void exportColumnNames(StringBuilder accumulator) {
        for (int column = 0; column < model.getColumnCount(); column++) {

            if (column != 0) {
                accumulator.append("\t");
            }
            accumulator.append(model.getColumnName(column));
        }
        accumulator.append("\n");
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
