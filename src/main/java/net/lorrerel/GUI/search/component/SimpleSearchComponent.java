package net.lorrerel.GUI.search.component;

import java.util.List;

import javax.swing.JComponent;

/**
 * A search component of the simple search pane that needs more rows there than its own one.
 */
public interface SimpleSearchComponent {

    /**
     * The labelled components shown in the rows below the component's own row; null or empty for
     * none.
     */
    List<Row> getSimpleSearchComponentExtraRows();

    /**
     * A row of the simple search pane: a label and the component beside it.
     */
    class Row {

        private final String label;

        private final JComponent component;

        public Row(String label, JComponent component) {
            this.label = label;
            this.component = component;
        }

        public String getLabel() {
            return label;
        }

        public JComponent getComponent() {
            return component;
        }
    }
}
