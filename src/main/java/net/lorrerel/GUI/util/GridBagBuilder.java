package net.lorrerel.GUI.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import net.lorrerel.common.ToStringHelper;

/**
 * A little easier for creating a GridBagConstraints as well as some extra
 * options (like insets & padding)...
 */
public class GridBagBuilder {
    /** Identifies that the next <i>character position</i> will be set automatically. See {@link GridBagConstraints#RELATIVE}.  */
    public static final int RELATIVE = GridBagConstraints.RELATIVE;
    /** Identifies that the element is the last within a row/column. See {@link GridBagConstraints#REMAINDER}. */
    public static final int REMAINDER = GridBagConstraints.REMAINDER;

    private Anchor anchor;

    private Fill fill;
    /**
     * -1 equals GridBagConstraints.RELATIVE, so by default the cell is placed after the previous
     * one.
     */
    private int gridx = -1;
    private int gridy = -1;
    private int gridheight;
    private int gridwidth = 1;
    private Insets insets;
    private int ipadx;
    private int ipady;
    private double weightx;
    private double weighty;


    /**
     * Each constant maps to its GridBagConstraints int, keeping out invalid anchor values.
     */
    public enum Anchor {
        /** Center the element at its cell. */
        CENTER {
            int toInteger() {
                return GridBagConstraints.CENTER;
            }
        },
        /** Place the element at the top of its cell. */
        NORTH {
            int toInteger() {
                return GridBagConstraints.NORTH;
            }
        },
        /** Place the element at the top right of its cell. */
        NORTHEAST {
            int toInteger() {
                return GridBagConstraints.NORTHEAST;
            }
        },
        /** Place the element at the right of its cell. */
        EAST {
            int toInteger() {
                return GridBagConstraints.EAST;
            }
        },
        /** Place the element at the right bottom of its cell. */
        SOUTHEAST {
            int toInteger() {
                return GridBagConstraints.SOUTHEAST;
            }
        },
        /** Place the element at the bottom of its cell. */
        SOUTH {
            int toInteger() {
                return GridBagConstraints.SOUTH;
            }
        },
        /** Place the element at the bottom left of its cell. */
        SOUTHWEST {
            int toInteger() {
                return GridBagConstraints.SOUTHWEST;
            }
        },
        /** Place the element at the left of its cell. */
        WEST {
            int toInteger() {
                return GridBagConstraints.WEST;
            }
        },
        /** Place the element at the left top of its cell. */
        NORTHWEST {
            int toInteger() {
                return GridBagConstraints.NORTHWEST;
            }
        },
        /** Place the element at the page start of its cell. */
        PAGE_START {
            int toInteger() {
                return GridBagConstraints.PAGE_START;
            }
        },
        /** Place the element at the page end of its cell. */
        PAGE_END {
            int toInteger() {
                return GridBagConstraints.PAGE_END;
            }
        },
        /** Place the element at the line start point. */
        LINE_START {
            int toInteger() {
                return GridBagConstraints.LINE_START;
            }
        },
        /** Place the element at the line end point. */
        LINE_END {
            int toInteger() {
                return GridBagConstraints.LINE_END;
            }
        },
        /** Place the element at the first line start point. */
        FIRST_LINE_START {
            int toInteger() {
                return GridBagConstraints.FIRST_LINE_START;
            }
        },
        /** Place the element at the first line end point.*/
        FIRST_LINE_END {
            int toInteger() {
                return GridBagConstraints.FIRST_LINE_END;
            }
        },
        /** Place the element at the last line start point. */
        LAST_LINE_START {
            int toInteger() {
                return GridBagConstraints.LAST_LINE_START;
            }
        },
        /** Place the element at the last line end point. */
        LAST_LINE_END {
            int toInteger() {
                return GridBagConstraints.LAST_LINE_END;
            }
        };

        abstract int toInteger();
    }

    public enum Fill {
        /** Never resize the element. */
        NONE {
            int toInteger() {
                return GridBagConstraints.NONE;
            }
        },
        /** Resize the element horizontally. */
        HORIZONTAL {
            int toInteger() {
                return GridBagConstraints.HORIZONTAL;
            }
        },
        /** Resize the element vertically. */
        VERTICAL {
            int toInteger() {
                return GridBagConstraints.VERTICAL;
            }
        },
        /**
         * Resize element both horizontally and vertically
         *
         * @see GridBagConstraints#BOTH
         */
        BOTH {
            int toInteger() {
                return GridBagConstraints.BOTH;
            }
        };

        abstract int toInteger();
    }

    /** Creates a new <code>GridBagBuilder</code>. */
    public GridBagBuilder() {
        gridheight = 1;
        weightx = 0d;
        weighty = 0d;
        anchor = Anchor.CENTER;
        fill = Fill.NONE;
        // A fresh Insets per builder, because the same object is handed to every created
        // constraint.
        insets = new Insets(0, 0, 0, 0);
        ipadx = 0;
        ipady = 0;
    }

    public Anchor anchor() {
        return anchor;
    }

    /**
     * Sets this builders anchor.
     *
     * @param anchor the anchor to use.
     * @throws NullPointerException if <code>anchor</code> is <code>null</code>.
     */
    public GridBagBuilder anchor(Anchor anchor) {
        if (anchor == null)
            throw new NullPointerException("anchor");
        this.anchor = anchor;
        return this;
    }

    public Fill fill() {
        return fill;
    }

    /**
     * Sets this builders fill.
     *
     * @param fill the fill to use.
     * @throws NullPointerException if <code>fill</code> is <code>null</code>.
     */
    public GridBagBuilder fill(Fill fill) {
        if (fill == null)
            throw new NullPointerException("fill");
        this.fill = fill;
        return this;
    }

    public int gridx() {
        return gridx;
    }

    /**
     * Sets this builders grid x position.
     *
     * @param gridx the grid x position to use.
     */
    public GridBagBuilder gridx(int gridx) {
        this.gridx = gridx;
        return this;
    }

    public int gridy() {
        return gridy;
    }

    /**
     * Sets this builders grid y position.
     *
     * @param gridy the grid y position to use.
     */
    public GridBagBuilder gridy(int gridy) {
        this.gridy = gridy;
        return this;
    }

    public int gridheight() {
        return gridheight;
    }

    /**
     * Sets this builders relative grid height.
     *
     * @param gridheight the relative grid height to use.
     */
    public GridBagBuilder gridheight(int gridheight) {
        this.gridheight = gridheight;
        return this;
    }

    public int gridwidth() {
        return gridwidth;
    }

    /**
     * Sets this builders relative grid width.
     *
     * @param gridwidth the relative grid width to use.
     */
    public GridBagBuilder gridwidth(int gridwidth) {
        this.gridwidth = gridwidth;
        return this;
    }

    public Insets insets() {
        // The stored object itself is returned, so changes to it affect this builder and
        // constraints made later.
        return insets;
    }

    /**
     * Sets this builders Insets.
     *
     * @param insets the insets to use.
     * @throws NullPointerException if <code>insets</code> is <code>null</code>.
     */
    public GridBagBuilder insets(Insets insets) {
        if (insets == null)
            throw new NullPointerException("insets");
        this.insets = insets;
        return this;
    }

    /**
     * Sets this builders insets.
     *
     * @param top    some insets.
     * @param left   some insets.
     * @param bottom some insets.
     * @param right  some insets.
     * @return this builder.
     * @see #insets(Insets)
     */
    public GridBagBuilder insets(int top, int left, int bottom, int right) {
        return insets(new Insets(top, left, bottom, right));
    }

    public int ipadx() {
        return ipadx;
    }

    /**
     * Sets the horizontal padding for this builder.
     *
     * @param ipadx the horizontal padding to use.
     */
    public GridBagBuilder ipadx(int ipadx) {
        this.ipadx = ipadx;
        return this;
    }

    public int ipady() {
        return ipady;
    }

    /**
     * Sets the vertical padding for this builder.
     *
     * @param ipady the vertical padding to use.
     */
    public GridBagBuilder ipady(int ipady) {
        this.ipady = ipady;
        return this;
    }

    public double weightx() {
        return weightx;
    }

    /**
     * Sets this builders grids horizontal weight.
     *
     * @param weightx the horizontal weight to use.
     */
    public GridBagBuilder weightx(double weightx) {
        this.weightx = weightx;
        return this;
    }

    public double weighty() {
        return weighty;
    }

    /**
     * Sets this builders grids vertical weight.
     *
     * @param weighty the vertical weight to use.
     */
    public GridBagBuilder weighty(double weighty) {
        this.weighty = weighty;
        return this;
    }

    public GridBagConstraints create() {
        // Insets is passed as is, so constraints made by one builder share the same object.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor.toInteger(),
                fill.toInteger(), insets, ipadx, ipady);
    }

    public String toString() {
        return new ToStringHelper(this)
                .append("anchor", anchor)
                .append("fill", fill)
                .append("gridx", gridIntToString(gridx))
                .append("gridy", gridIntToString(gridy))
                .append("gridheight", gridIntToString(gridheight))
                .append("gridwidth", gridIntToString(gridwidth))
                .append("insets", insets)
                .append("ipadx", ipadx)
                .append("ipady", ipady)
                .append("weightx", weightx)
                .append("weighty", weighty)
                .toString();
    }

    private static String gridIntToString(int value) {
        switch (value) {
            // REMAINDER and RELATIVE are shown by name; they are the negative sentinel values.
            case REMAINDER:
                return "REMAINDER";
            case RELATIVE:
                return "RELATIVE";
            default:
                return "" + value;
        }
    }
}
