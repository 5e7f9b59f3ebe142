/*
 * Adds to the base item list an optional layout of rows of item identifiers, where SEPARATOR_ID
 * marks a separator and null rows means one item per row.
 */
package net.lorrerel.GUI.search;

import java.util.List;

public class SimpleSearchPaneConfiguration extends SearchPaneConfiguration {
    public static final String SEPARATOR_ID = "--separator--";

    private final List<List<String>> rows;


    public SimpleSearchPaneConfiguration(List<SearchPaneItem> items, List<List<String>> rows) {
        super(items);
        this.rows = rows;
    }

    public List<List<String>> getRows() {
        return rows;
    }

}
