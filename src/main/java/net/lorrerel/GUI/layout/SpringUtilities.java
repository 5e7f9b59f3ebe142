package net.lorrerel.GUI.layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid arrangement on a container that uses a SpringLayout.
 */
public class SpringUtilities {

    private SpringUtilities() {
    }

    /**
     * Arranges the first rows * cols components of the parent in a grid in which each column is as
     * wide as its widest component and each row as high as its highest one. The parent's layout
     * must be a SpringLayout.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
            int xPad, int yPad) {
        // Fails with ClassCastException if the parent's layout is not a SpringLayout.
        SpringLayout layout = (SpringLayout) parent.getLayout();
        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            // Springs are evaluated lazily, so the column width follows later size changes of its
            // components.
            for (int r = 0; r < rows; r++)
                width = Spring.max(width, constraints(parent, r, c, cols).getWidth());
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cons = constraints(parent, r, c, cols);
                cons.setX(x);
                cons.setWidth(width);
            }
            // The next column starts after this one plus xPad, so after the loop x is the right
            // edge including one trailing pad.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++)
                height = Spring.max(height, constraints(parent, r, c, cols).getHeight());
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cons = constraints(parent, r, c, cols);
                cons.setY(y);
                cons.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }
        SpringLayout.Constraints parentCons = layout.getConstraints(parent);
        // Binding the parent's south and east edges to the final y and x makes the parent's size
        // fit the grid plus one trailing pad each way.
        parentCons.setConstraint(SpringLayout.SOUTH, y);
        parentCons.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints constraints(Container parent, int row, int col, int cols) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        // Components are read row by row: row 1, column 2 with 3 columns is index 5. With fewer
        // than rows * cols components this throws ArrayIndexOutOfBoundsException.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }
}
