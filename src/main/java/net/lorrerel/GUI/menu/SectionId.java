/*
 * Identifies menu sections by a chain of names linked through parent references, forming paths
 * such as "ROOT/FILE/DB". Ids are made by valueOf or parse, which validate each name, and are
 * compared by value. equals and hashCode recurse through the whole parent chain, so two separately
 * built ids with the same path are equal even though each call returns a new instance. The
 * constants define the standard section tree that menu code looks sections up by.
 */
package net.lorrerel.GUI.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Section skeleton:
 * -----------------
 * <p/>
 * ROOT
 * FILE
 * [DB, ..]
 * EDIT
 * VIEW
 * OPERATIONS
 * ----------------
 */
public class SectionId {

    /**
     * Constants are ordinary instances; ids parsed from the same path are equal to them but not
     * identical.
     */
    public static final SectionId ROOT = valueOf("ROOT");

    public static final SectionId OPERATIONS = valueOf(ROOT, "OPERATIONS");
    public static final SectionId CHECKIN_OUT = valueOf(OPERATIONS, "CHECKIN_OUT");
    public static final SectionId DELETE = valueOf(OPERATIONS, "DELETE");
    public static final SectionId HISTORY = valueOf(OPERATIONS, "HISTORY");
    public static final SectionId OP_ADVANCED = valueOf(OPERATIONS, "ANDVANCED");
    public static final SectionId OP_VERSIONCONTROL = valueOf(OPERATIONS, "VERSIONCONTROL");

    public static final SectionId FILE = valueOf(ROOT, "FILE");
    public static final SectionId DATABASE = valueOf(FILE, "DB");

    public static final SectionId NEW_FOLDER = valueOf(FILE, "NEW_FOLDER");
    public static final SectionId NEW = valueOf(FILE, "NEW");
    public static final SectionId SAVE = valueOf(FILE, "SAVE");
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static final SectionId PRINT = valueOf(FILE, "PRINT");
    public static final SectionId EXIT = valueOf(FILE, "EXIT");

    public static final SectionId EDIT = valueOf(ROOT, "EDIT");
    public static final SectionId UNDO_REDO_SECTION = valueOf(EDIT, "UNDO_REDO");
    public static final SectionId BASIC_OPERATIONS = valueOf(EDIT, "BASIC_OPERATIONS");
    public static final SectionId FIND = valueOf(EDIT, "FIND");
    public static final SectionId EDIT_VIEW = valueOf(EDIT, "EditView");

    public static final SectionId VIEW = valueOf(ROOT, "VIEW");
    public static final SectionId FULL_SCREEEN = valueOf(VIEW, "FULLSCREEN");
    public static final SectionId VIEW_MODE = valueOf(VIEW, "VIEW_MODE");
    public static final SectionId ADVANCED_VIEW_MODE = valueOf(VIEW, "ADVANCED_VIEW_MODE");
    public static final SectionId FULL = valueOf(VIEW, "FULL");
    public static final SectionId STATUS = valueOf(VIEW, "STATUS");
    public static final SectionId MESSENGER = valueOf(VIEW, "MESSENGER");
    public static final SectionId GOTO = valueOf(VIEW, "GOTO");
    public static final SectionId COMPONENTS = valueOf(VIEW, "COMPONENTS");
    public static final SectionId COMPONENT_REFRESH = new SectionId(VIEW, "COMPONENT_REFRESH");

    public static final SectionId LOCATORS = valueOf(ROOT, "LOCATORS");

    public static final SectionId LOCATOR_DEF_COLOR = valueOf(ROOT, "DEF_COLORS");
    public static final SectionId LOCATOR_EXPORT = valueOf(ROOT, "LOCATOR_EXPORT");
    public static final SectionId LOCATOR_CLIPBOARD_EXPORT = valueOf(ROOT, "LOCATOR_CLIPBOARD_EXPORT");

    public static final SectionId TOOLS = valueOf(ROOT, "TOOLS");
    public static final SectionId ADMIN = valueOf(TOOLS, "ADMIN");
    /**
     * PREFERENCES has no parent, so its path is just "PREFERENCES" and it is not equal to a
     * PREFERENCES id under ROOT.
     */
    public static final SectionId PREFERENCES = valueOf("PREFERENCES");
    public static final SectionId FULL_SIMPLE_MENU = valueOf(PREFERENCES, "FULL_SIMPLE_MENU");
    public static final SectionId OPTIONS = valueOf(PREFERENCES, "OPTIONS");
    public static final SectionId DEBUG = valueOf(ROOT, "DEBUG");

    public static final SectionId HELP = valueOf(ROOT, "HELP");
    public static final SectionId HELP_ENTRIES = valueOf(HELP, "HELP_ENTRIES");
    public static final SectionId HELP_ABOUT = valueOf(ROOT, "ABOUT");

    public static final SectionId COLOR_LIST = valueOf(OPERATIONS, "ColorList");
    public static final SectionId RESET_COLOR = valueOf(COLOR_LIST, "ResetColor");
    public static final SectionId HIDE_LOCATORS = valueOf(PREFERENCES, "HIDE_LOCATORS");
    public static final SectionId COLOR_MENU = valueOf(ADVANCED_VIEW_MODE, "COLOR_MENU");

    /**
     * A compile-time constant, so the constants above, created earlier in class initialization,
     * already see its value.
     */
    private static final String PATH_DELIMITER = "/";
    private final String id;
    private SectionId parent;

    /**
     * Splits on the escaped delimiter and builds the chain left to right. For example,
     * "ROOT/FILE/DB" gives valueOf("ROOT"), then FILE under it, then DB under that, which equals
     * DATABASE. An empty segment from a leading or doubled "/" makes the constructor throw.
     * Trailing delimiters are dropped by split, and a path of only delimiters yields no tokens and
     * returns null.
     */
    public static SectionId parse(String path) {
        if (path == null)
            throw new NullPointerException("path");
        if (path.length() == 0) {
            throw new IllegalArgumentException("path length == 0");
        }
        String[] token = path.split("\\" + PATH_DELIMITER);
        SectionId parent = null;
        for (String part : token) {
            if (parent != null) {
                parent = valueOf(parent, part);
            } else {
                parent = valueOf(part);
            }
        }
        return parent;
    }

    public static SectionId valueOf(String id) {
        return valueOf(null, id);
    }

    public static SectionId valueOf(SectionId parent, String id) {
        return new SectionId(parent, id);
    }

    /**
     * Rejects null, empty names and names containing "/", so each name maps to exactly one path
     * segment and toString output can be parsed back.
     */
    private SectionId(SectionId parent, String id) {
        if (id == null)
            throw new NullPointerException("id");
        if (id.length() == 0) {
            throw new IllegalArgumentException("id length == 0");
        }
        if (id.contains(PATH_DELIMITER)) {
            throw new IllegalArgumentException("id (" + id + ") contains path delimiter: '" + PATH_DELIMITER + "'");
        }
        this.parent = parent;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public SectionId getParent() {
        return parent;
    }

    /**
     * Collects ids from this one up to the top-level ancestor and reverses them, giving a
     * top-first list whose last element is this id.
     */
    public List<SectionId> getSectionPath() {
        List<SectionId> ids = new ArrayList<SectionId>();
        SectionId current = this;
        while (current != null) {
            ids.add(current);
            current = current.getParent();
        }
        Collections.reverse(ids);
        return ids;
    }

    @SuppressWarnings({"NullableProblems"})
    public String toString() {
        // A delimiter follows each element except this id itself, which is last; DATABASE prints
        // "ROOT/FILE/DB".
        StringBuilder builder = new StringBuilder();
        for (SectionId id : getSectionPath()) {
            builder.append(id.getId());
            if (id != this)
                builder.append(PATH_DELIMITER);
        }
        return builder.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check makes instances of different classes unequal even when names and
        // parents match.
        if (o == null || getClass() != o.getClass()) return false;

        SectionId sectionId = (SectionId) o;

        if (!id.equals(sectionId.id)) return false;
        if (parent != null ? !parent.equals(sectionId.parent) : sectionId.parent != null) return false;

        return true;
    }

    /**
     * Mixes the id hash with the recursive parent hash, matching the fields equals compares.
     */
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }
}
