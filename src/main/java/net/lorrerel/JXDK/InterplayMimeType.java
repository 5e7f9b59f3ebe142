/*
 * Interned MIME type values keyed by their exact, case-sensitive name string. get returns the
 * cached instance for a name, creating and registering it on first use. Every public constant is
 * created through get, so a later get for the same name returns the constant's instance. Equality
 * and hashing use only the name, so instances compare by value even when they did not come from
 * the cache.
 */
package net.lorrerel.JXDK;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NonNls;

/**
 * Defines the MIME types of the objects on the server. Instances are cached by name, so each
 * type name maps to a single shared instance.
 */
@NonNls
public final class InterplayMimeType implements Serializable
    {
    private static final long serialVersionUID = 5980658670542143000L;

    /**
     * The name of this type
     */
    @NonNls
    private final String name;

    /**
     * This must stay declared above the constants. Static fields initialize in text order, and
     * each constant calls get, which would hit a null cache if this line moved below them.
     */
    private static ConcurrentMap<String, InterplayMimeType> cache = new ConcurrentHashMap<String, InterplayMimeType>();

    /**
     * Creates a new instance of InterplayMimeType
     *
     * @param name the type name
     */
    private InterplayMimeType(String name)
        {
        this.name = name;
        }

    public static InterplayMimeType get(String name)
        {
        // Null names are rejected explicitly, since a ConcurrentHashMap cannot hold a null key.
        if(null == name)
            throw new NullPointerException("name");

        if(cache.containsKey(name))
            return cache.get(name);
        else
            {
            // putIfAbsent keeps whichever instance a racing thread stored first, and the following
            // get returns it. Two threads asking for the same new name therefore get the same
            // object, and the other new instance is discarded.
            cache.putIfAbsent(name, new InterplayMimeType(name));
            return cache.get(name);
            }
        }

    public static final InterplayMimeType UNKNOWN = get("unknown");

    public static final InterplayMimeType MASTERCLIP = get("masterclip");

    public static final InterplayMimeType SEQUENCE = get("sequence");

    public static final InterplayMimeType SUBCLIP = get("subclip");

    public static final InterplayMimeType GROUP = get("group");

    public static final InterplayMimeType MOTIONEFFECT = get("motioneffect");

    public static final InterplayMimeType EFFECT = get("effect");

    public static final InterplayMimeType RENDEREDEFFECT = get("renderedeffect");

    public static final InterplayMimeType FILEMOB = get("filemob");

    public static final InterplayMimeType WG4ARCHIVEDMASTERCLIP = get("MM");

    public static final InterplayMimeType WG4ARCHIVEDSEQUENCE = get("CM");

    public static final InterplayMimeType WG4ARCHIVEDSUBCLIP = get("SM");

    public static final InterplayMimeType ARCHIVED_FILE_ASSET = get("archivedfile");

    public static final InterplayMimeType STEREOSCOPIC_MASTERCLIP = get("stereomasterclip");

    public static final InterplayMimeType STEREOSCOPIC_SUBCLIP = get("stereosubclip");

    public static final InterplayMimeType CATALOG = get("catalog");

    public static final InterplayMimeType PBDEVICE = get("playbackdevices");

    public static final InterplayMimeType AUTO_ARCHIVE = get("autoarchive");

    public static final InterplayMimeType LOCAL_BIN = get("localbin");

    public static final InterplayMimeType AVID_DISASSOCIATEDMEDIA = get("aviddisassociatedmedia");

    /**
     * The Java literal holds a single backslash, so the registered name is System\Favorite.
     */
    public static final InterplayMimeType FAVORITE = get("System\\Favorite");

    public static final InterplayMimeType VIEW_PRESET = get("System\\ViewPreset");

    public static final InterplayMimeType SAVED_SEARCH_LEGACY = get("System\\SavedSearch");

    public static final InterplayMimeType SAVED_SEARCH = get("System\\SavedSearch2");

    public static final InterplayMimeType WORKSPACE = get("workspace");

    public static final InterplayMimeType PROJECT = get("project");

    public static final InterplayMimeType FOLDER = get("folder");

    public static final InterplayMimeType USER = get("User");

    public static final InterplayMimeType USERGROUP = get("UserGroup");

    public static final InterplayMimeType USERENTRY = get("UserEntry");

    public static final InterplayMimeType ATTRIBUTE_DEFINITION = get("AttributeDefinition");

    public static final InterplayMimeType PRESET = get("Preset");

    public final String toString()
        {
        return name;
        }

    public boolean equals(final Object o)
        {
        if(o == this)
            return true;

        // A deserialized copy is a new object outside the cache, so comparing names rather than
        // identity keeps it equal to the cached instance.
        if(o instanceof InterplayMimeType)
            {
            final InterplayMimeType other = (InterplayMimeType) o;
            return other.name.equals(name);
            }

        return false;
        }

    public int hashCode()
        {
        return name.hashCode();
        }
    }
