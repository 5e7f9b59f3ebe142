/*
 * Builds the icons and tooltip texts that show a host type together with its media coverage state.
 * The base icon path comes from the host type's name. Each state variant of an icon is created
 * once and kept in a static map keyed by path plus the state's server value, so repeated requests
 * return the same Icon instance. UNKNOWN gets a blurred copy of the base icon and the other states
 * get a colorized copy; the tooltip joins the type's display name, the server name and a localized
 * state name.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.abplugins.util.MediaCoverage;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.plaf.ColorUIResource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.icons.BlurredImageIcon;
import net.lorrerel.GUI.util.icons.ColorizedImageIcon;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.common.ResourceUtilities;

public class TrackingStateResources {

    private static final String ICON_PATH_PREFIX = "images/nisis/icon_";

    private static final String ICON_PATH_POSTFIX = ".png";

    /**
     * Cache of state variants; it gains one entry per distinct path and state pair, and nothing in
     * this class ever removes entries.
     */
    private static Map<String, Icon> iconLookup = new HashMap<String, Icon>();

    private TrackingStateResources() {
    }

    /**
     * Get the database Icon.
     * @param type - the type of database
     * @return an icon that represents the database type
     */
    public static Icon getDatabaseIcon(HostType type) {
        // Returns the plain base icon, loaded on each call, with no state coloring and no caching.
        return ResourceUtilities.loadIconResource(toIconPath(type));
    }

    /**
     * The message key is this class's name plus ".tooltipText"; its arguments are {0} the type's
     * display name, {1} the server name and {2} the localized state name.
     */
    static TooltipIcon getTooltipIcon(TrackingStateEntry entry) {

        Icon icon = getIcon(toIconPath(entry.getType()), entry.getState());
        return new TooltipIcon(icon, //
                GuiLocalization.getInstance().formatMessage(TrackingStateResources.class.getName() + "."
                        + "tooltipText", new Object[] { entry.getType().getDisplayName(), //
                        entry.getServerName(), getDisplayName(entry.getState()) }));
    }

    /**
     * For a type named "abc" this yields "images/nisis/icon_abc.png".
     */
    private static String toIconPath(HostType type) {
        StringBuilder builder = new StringBuilder(ICON_PATH_PREFIX);
        builder.append(type.getName()).append(ICON_PATH_POSTFIX);
        return builder.toString();
    }

    private static Icon getIcon(String iconPath, MediaCoverage state) {
        // Appending the state's server value gives each state of the same base icon its own cache
        // entry.
        String key = iconPath + state.getServerValue();
        Icon cachedIcon = iconLookup.get(key);
        if (cachedIcon == null) {
            // UNKNOWN is blurred rather than colorized because getColor has no case for it.
            if (state == MediaCoverage.UNKNOWN) {
                cachedIcon = createBluredIcon(ResourceUtilities.loadIconResource(iconPath));
            } else {
                cachedIcon = //
                        createColorizedIcon(ResourceUtilities.loadIconResource(iconPath), getColor(state));
            }
            iconLookup.put(key, cachedIcon);
        }
        return cachedIcon;
    }

    /**
     * Any state not listed here falls through to null.
     */
    private static Color getColor(MediaCoverage state) {
        switch (state) {
            case ONLINE:
                return new ColorUIResource(0x64CA37);
            case OFFLINE:
                return new Color(0xD15416);
            case PARTIAL:
                return new Color(0x891F5);
            case NEARLINE:
                return new ColorUIResource(0xD3BB00);
        }
        return null;
    }

    /**
     * Any state not listed, UNKNOWN included, gets the localized "unknown" text.
     */
    private static String getDisplayName(MediaCoverage state) {
        switch (state) {
            case ONLINE:
                return GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.model.tracking.OnlineState.online");
            case OFFLINE:
                return GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.model.tracking.OnlineState.offline");
            case PARTIAL:
                return GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.model.tracking.OnlineState.partial");
            case NEARLINE:
                return GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.model.tracking.OnlineState.nearonline");
            default:
                return GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.model.tracking.OnlineState.unknown");
        }
    }

    private static Icon createColorizedIcon(Icon icon, Color color) {
        return new ColorizedImageIcon(icon, color);
    }

    private static Icon createBluredIcon(Icon icon) {
        return new BlurredImageIcon(icon);
    }
}
