package net.lorrerel.GUI.components;

/**
 * An item of a selection control standing for a string; it is visible in a filter context when
 * its string contains the context (ignoring case) and sorts by its string.
 */
public class SelectionControlStringItem implements SelectionControl.Item {

    private final String name;

    private boolean selected;

    public SelectionControlStringItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible(final String context) {
        // A null or empty context shows every item. Both sides are lower-cased, so the match
        // ignores case.
        return context == null || name.toLowerCase().contains(context.toLowerCase());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public int compareTo(SelectionControl.Item other) {
        // Names that differ only in case compare as equal.
        return String.CASE_INSENSITIVE_ORDER.compare(name, other.getName());
    }
}
