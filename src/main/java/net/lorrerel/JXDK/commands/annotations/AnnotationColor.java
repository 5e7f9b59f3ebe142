package net.lorrerel.JXDK.commands.annotations;

import java.awt.Color;

/**
 * The colors an annotation (locator) or DRM can have. The native name is the form stored on the
 * server.
 */
public enum AnnotationColor
{
    /**
     * The native names are what the server stores. Renaming one makes stored colors read back as
     * UNDEFINED.
     */
    WHITE("White", Color.WHITE),
    BLACK("Black", Color.BLACK),
    RED("Red", Color.RED),
    GREEN("Green", Color.GREEN),
    BLUE("Blue", Color.BLUE),
    CYAN("Cyan", Color.CYAN),
    MAGENTA("Magenta", Color.MAGENTA),
    YELLOW("Yellow", Color.YELLOW),
    /** No color chosen; shown gray. */
    UNDEFINED("Undefined", Color.GRAY);

    private final String nativeName;
    private final Color color;

    private AnnotationColor(String nativeName, Color color)
    {
        this.nativeName = nativeName;
        this.color = color;
    }

    public String getNativeName()
    {
        return nativeName;
    }

    public Color toColor()
    {
        return color;
    }

    /**
     * @return the color with the given native name (ignoring case), or UNDEFINED for an unknown or
     * null name
     */
    public static AnnotationColor fromNativeName(String nativeName)
    {
        for (AnnotationColor c : values())
        {
            // equalsIgnoreCase(null) is false, so a null name falls through to UNDEFINED.
            if (c.nativeName.equalsIgnoreCase(nativeName))
            {
                return c;
            }
        }
        return UNDEFINED;
    }
}
