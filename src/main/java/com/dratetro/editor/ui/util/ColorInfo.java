package com.dratetro.editor.ui.util;

import java.awt.Color;
import java.util.Map;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.common.MapBuilder;

import org.jetbrains.annotations.NonNls;

/**
 * <code>ColorInfo</code> associate the <code>AnnotationColor</code> values with a localized name and the associated mnemonic.
 */
public enum ColorInfo {
    /**
     * The number is the stable key read by fromKey/toKey. Each AnnotationColor must appear in
     * exactly one constant, or the class fails to initialise.
     */
    WHITE(0, AnnotationColor.WHITE, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.White",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.White"),
    BLACK(1, AnnotationColor.BLACK, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Black",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Black"),
    RED(2, AnnotationColor.RED, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Red",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Red"),
    GREEN(3, AnnotationColor.GREEN, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Green",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Green"),
    BLUE(4, AnnotationColor.BLUE, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Blue",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Blue"),
    CYAN(5, AnnotationColor.CYAN, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Cyan",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Cyan"),
    MAGENTA(6, AnnotationColor.MAGENTA, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Magenta",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Magenta"),
    YELLOW(7, AnnotationColor.YELLOW, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Yellow",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Yellow"),
    UNDEFINED(8, AnnotationColor.UNDEFINED, "com.dratetro.application.action.SetDefaultAnnotationColor.Name.Undefined",
            "com.dratetro.application.action.SetDefaultAnnotationColor.Mnemonic.Undefined");

    private final AnnotationColor color;
    private final String localizationKey;
    private final String mnemonicKey;
    private final int key;

    /**
     * Built during enum initialisation, after every constant exists, so searchColor can scan
     * values().
     */
    private static Map<AnnotationColor, ColorInfo> COLOR_MAP = createMap();

    ColorInfo(int key, AnnotationColor color, @NonNls String localizationKey, @NonNls String mnemonicKey) {
        if (color == null) {
            throw new NullPointerException("color");
        }
        if (localizationKey == null) {
            throw new NullPointerException("localizationKey");
        }
        if (mnemonicKey == null) {
            throw new NullPointerException("mnemonicKey");
        }
        this.key = key;
        this.color = color;
        this.localizationKey = localizationKey;
        this.mnemonicKey = mnemonicKey;
    }

    public Color toColor() {
        return color.toColor();
    }

    /**
     * Returns the associated <code>AnnotationColor</code>.
     *
     * @return the associated AnnotationColor,
     */
    public AnnotationColor toAnnotationColor() {
        return color;
    }

    /**
     * Returns the key number which is used to associate <code>ColorInfo</code> values,
     *
     * @return a (non-negative) key value,
     */
    public int toKey() {
        return key;
    }

    /**
     * Returns the <code>ColorInfo</code> for the given key.
     *
     * @param key the key which identifies a specific <code>ColorInfo,</code>
     * @return the ColorInfo for the given key, or null if no value has this key
     */
    public static ColorInfo fromKey(int key) {
        // Linear scan; keys are expected to be unique, and an unknown key gives null instead of an
        // exception.
        for (ColorInfo colorInfo : values()) {
            if (key == colorInfo.toKey()) {
                return colorInfo;
            }
        }
        return null;
    }

    public String getLocalizedName() {
        return GuiLocalization.getInstance().getString(localizationKey);
    }

    /**
     * Uses only the first character of the localized mnemonic string, so an empty resource value
     * throws StringIndexOutOfBoundsException.
     */
    public int getMnemonic() {
        String menmonic = GuiLocalization.getInstance().getString(mnemonicKey);
        return menmonic.charAt(0);
    }

    /**
     * Returns the <code>ColorInfo</code> which is associated to the given <code>AnnotationColor</code>,
     *
     * @param color the annotation color which is mapped to a ColorInfo value,
     * @return the ColorInfo which associated to the given AnnotationColor,
     */
    public static ColorInfo valueOf(AnnotationColor color) {
        // Never returns null for a non-null color, because createMap maps every AnnotationColor.
        if (color == null) {
            throw new NullPointerException("color");
        }
        return COLOR_MAP.get(color);
    }

    /**
     * Fails with IllegalArgumentException, and so ExceptionInInitializerError, if any
     * AnnotationColor has no ColorInfo constant.
     */
    private static Map<AnnotationColor, ColorInfo> createMap() {
        MapBuilder<AnnotationColor, ColorInfo> builder = new MapBuilder.EnumMapBuilder<AnnotationColor, ColorInfo>(AnnotationColor.class);
        for (AnnotationColor color : AnnotationColor.values()) {
            builder.put(color, searchColor(color));
        }
        return builder.create();
    }

    private static ColorInfo searchColor(AnnotationColor color) {
        for (ColorInfo colorInfo : ColorInfo.values()) {
            // Identity comparison is enough because AnnotationColor is an enum.
            if (colorInfo.toAnnotationColor() == color) {
                return colorInfo;
            }
        }
        throw new IllegalArgumentException("Can not map annotation color");
    }
}
