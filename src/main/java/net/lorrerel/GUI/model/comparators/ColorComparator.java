package net.lorrerel.GUI.model.comparators;

import java.awt.Color;
import java.util.Comparator;

/**
 * Orders colours by their RGB value (alpha included).
 */
public class ColorComparator implements Comparator<Color> {

    public int compare(Color c1, Color c2) {
        return Integer.compare(c1.getRGB(), c2.getRGB());
    }
}
