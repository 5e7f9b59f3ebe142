package net.lorrerel.GUI.switchpane;

/**
 * The kinds of views a node switch pane shows its nodes in.
 */
public enum ViewType {

    /**
     * Declaration order is the order of getAllViewTypes; getName gives the stored form, so its
     * strings must stay as they are.
     */
    TABLE_VIEW("table", "TableView"), CARD_VIEW("card", "CardView"), THUMBNAIL_VIEW("thumbnail", "ThumbnailView");

    private final String name;

    private final String componentName;

    private ViewType(String name, String componentName) {
        this.name = name;
        this.componentName = componentName;
    }

    /** The name the view type is stored under. */
    public String getName() {
        return name;
    }

    /** The part of a component name that tells the view type. */
    public String getComponentName() {
        return componentName;
    }

    /**
     * values() returns a new array on each call, so callers may change it.
     */
    public static ViewType[] getAllViewTypes() {
        return values();
    }
}
