package net.lorrerel.GUI.admin.components;

import java.awt.Font;

import net.lorrerel.common.Configuration;

/*
 *
 * AntiAliasComponentHelper is for internal use and should not be used outside
 * of the net.lorrerel.GUI package.
 *
 */

class AntiAliasComponentHelper {
    /**
     * The minimum size is read once, when the class loads. Later configuration changes are not
     * seen until the program restarts. The default is 12.
     */
    private static final int AA_MIN_SIZE
            = Configuration.getInstance().getInt("net.lorrerel.GUI.admin.components.AntiAliasLabel.aaMinSize", 12);

    public static boolean shouldAntiAlias(Font font) {
        // Only fonts strictly larger than the minimum, or bold fonts, qualify. With the default of
        // 12, a plain 12-point font is not anti-aliased but a plain 13-point font is.
        return font.getSize() > getMinSize() || font.isBold();
    }

//
//  Implementation
//
    private static int getMinSize() {
        return AA_MIN_SIZE;
    }
}
