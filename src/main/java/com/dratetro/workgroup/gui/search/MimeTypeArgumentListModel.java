package com.dratetro.workgroup.gui.search;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.JXDK.InterplayMimeType;

/**
 * This <code>ArgumentListModel</code> creates a list od available mime types.
 * These are both static types, but also type combinations like "all-clips". It
 * is possible to disable the possibility, that the search ignores to use mime
 * types as a search argument.
 * 
 */
public class MimeTypeArgumentListModel extends ArgumentListModel {
    /**
     * fully populates this list model by including the ignore value.
     */
    public MimeTypeArgumentListModel() {
        this(true);
    }

    /**
     * Fills a mime type model with the values according the supplied parameter. If {@code withAllTypes} is true, the
     * ignore value will be inluded.
     * 
     * @param withAllTypes
     *            indicates the the ignore value will be included or ignored.
     */
    public MimeTypeArgumentListModel(boolean withAllTypes) {
        // The two combined entries are added first; the comparator later keeps them ahead of the
        // single types.
        addValue(new ArgumentListElement(
                localize("com.dratetro.workgroup.gui.search.SimpleSearch.Type.AllClips"), "all-clips"));
        addValue(new ArgumentListElement(
                localize("com.dratetro.workgroup.gui.search.SimpleSearch.Type.AllStereoscopicClips"),
                "all-stereoscopic-clips"));

        List<String> types = getSearchMimeTypes();
        for (String type : types) {
            addValue(createFromMimeType(type));
        }

        // The ignore entry is optional, so callers can force a concrete type to be chosen.
        if (withAllTypes) {
            addValue(new ArgumentListElement(
                    localize("com.dratetro.workgroup.gui.search.SimpleSearch.Type.All"), IgnoreArgument.getInstance()));
        }
        // Sorting after all values are added puts the ignore entry and the combined entries before
        // the alphabetical single types.
        sort(ArgumentListElementComparator.INSTANCE);
    }

    /**
     * Returns a list of the mime types supported by this search pane.
     * 
     * @return the list of supported mime types; never {@code null}.
     */
    public static List<String> getSearchMimeTypes() {
        List<String> list = new ArrayList<String>();

        list.add(InterplayMimeType.MASTERCLIP.toString());
        list.add(InterplayMimeType.SEQUENCE.toString());
        list.add(InterplayMimeType.SUBCLIP.toString());
        list.add(InterplayMimeType.GROUP.toString());
        list.add(InterplayMimeType.MOTIONEFFECT.toString());
        list.add(InterplayMimeType.EFFECT.toString());
        list.add(InterplayMimeType.RENDEREDEFFECT.toString());

        // stereoscopic clips
        list.add(InterplayMimeType.STEREOSCOPIC_MASTERCLIP.toString());
        list.add(InterplayMimeType.STEREOSCOPIC_SUBCLIP.toString());

        list.add(InterplayMimeType.FOLDER.toString());

        return list;
    }

    /**
     * Creates a new {@link ArgumentListElement} whose value is the given {@code mimeType} and the display name is the
     * localized mime type defined by this {@code mimeType}.
     * 
     * @param mimeType
     *            the mime type as string.
     * 
     * @return the new {@code ArgumentListElement}.
     */
    private ArgumentListElement createFromMimeType(String mimeType) {
        // The display key is the InterplayMimeType class name plus "." plus the mime type string.
        String displayName = localize(InterplayMimeType.class.getName() + "." + mimeType);
        return new ArgumentListElement(displayName, mimeType);
    }

    /**
     * Fetches the localized string from given key from this class's {@link GuiLocalization} instance.
     * 
     * The localized string that corresponds to the given {@code key}, or the key itself if no localized string could
     * be found.
     * 
     * @param key
     *            the localzation key.
     * 
     * @return the localized string.
     */
    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    /**
     * Implements a comparator for argument elements which keeps the two special entries ("AllClips",
     * "AllStereoscopicClips") on top of the list.
     * 
     */
    private static class ArgumentListElementComparator implements Comparator<ArgumentListElement> {
        /**
         * The single instance.
         */
        public static final ArgumentListElementComparator INSTANCE = new ArgumentListElementComparator();

        public int compare(ArgumentListElement o1, ArgumentListElement o2) {
            Object o1Value = o1.getValue();
            Object o2Value = o2.getValue();

            // The ignore entry sorts before everything else. If both elements are ignore entries,
            // the result is -1 in both directions.
            if (o1Value instanceof IgnoreArgument)
                return -1;
            else if (o2Value instanceof IgnoreArgument)
                return 1;

            // The combined entries come before any other String value. Two combined entries
            // compare as -1 either way, so their order depends on the sort algorithm.
            if (o1Value instanceof String
                    && o2Value instanceof String
                    && (o1Value.equals("all-clips") || o1Value.equals("all-stereoscopic-clips")))
                return -1;

            // Every other pair falls back to the elements' natural order.
            return o1.compareTo(o2);
        }
    }
}
