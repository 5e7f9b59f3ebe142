package net.lorrerel.GUI.vcf;

import javax.swing.Icon;

/**
 * What a view factory tells about its views: their name and the category they are listed under;
 * the views it describes carry no icon of their own.
 */
public class ViewInfo {

    private final String name;

    private final String category;

    /**
     * A view with no category; getCategory then returns null.
     */
    public ViewInfo(String name) {
        this(name, null);
    }

    public ViewInfo(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Always null, whatever name or category was given.
     */
    public Icon getIcon() {
        return null;
    }

    public String toString() {
        return name;
    }
}
