package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

/**
 * Requests property info for the given property keys.
 */
public abstract class GetPropertyInfoRequest implements Request<GetPropertyInfoResponse> {
    /**
     * Both start empty rather than null, so the getters never return null before the setters are
     * called.
     */
    private Collection<PropertyKey> keys = Collections.<PropertyKey> emptyList();
    private Collection<PropertyKey> prefetchKeys = Collections.<PropertyKey> emptyList();

    /**
     * @return The property keys.
     */
    public Collection<PropertyKey> keys() {
	return keys;
    }

    /**
     * @param keys
     *            The property keys.
     * @return Always this instance.
     */
    public GetPropertyInfoRequest keys(final Collection<PropertyKey> keys) {
	// Copies the argument and wraps it read-only, so neither the caller nor later readers can
	// change it; a null argument throws NullPointerException.
	this.keys = Collections.unmodifiableCollection(new ArrayList<PropertyKey>(keys));

	return this;
    }

    /**
     * Properties to prefetch. Should be subset of {@link #keys()} <br/>
     *
     * @return the prefetchKeys
     */
    public Collection<PropertyKey> prefetchKeys() {
	// Nothing here checks that these keys are a subset of keys().
	return prefetchKeys;
    }

    /**
     * Properties to prefetch. Should be subset of {@link #keys()} <br/>
     *
     * @param prefetchKeys
     *            the prefetchKeys to set
     */
    public GetPropertyInfoRequest prefetchKeys(Collection<PropertyKey> prefetchKeys) {
	// The same copy-and-freeze as keys(Collection).
	this.prefetchKeys = Collections.unmodifiableCollection(new ArrayList<PropertyKey>(prefetchKeys));
	return this;
    }

    // ------------------------------------------------------------------------------
    // constants declaration and shared methods
    // ------------------------------------------------------------------------------

    public static final PropertyKey PROP_FLAGS = PropertyKey.get("NxNServer_PropFlags", 0);
    public static final PropertyKey PROP_TYPE = PropertyKey.get("NxNServer_PropStorageType", 0);
    public static final PropertyKey PROP_COMMENT = PropertyKey.get("NxNServer_PropComment", 0);
    /**
     * These are bit flags meant to be combined with OR.
     */
    public static final int PROPFLAG_SYSTEM = 0x00000001;
    public static final int PROPFLAG_USER = 0x00000004;
    public static final int PROPFLAG_STREAMED_PROPERTY = 0x00000010;
    public static final int PROPFLAG_READONLY = 0x00000020;

    /**
     * Builds a flag mask, e.g. read-only and streamed gives 0x20 | 0x10 = 0x30, and neither gives
     * 0. The SYSTEM and USER bits are never set here.
     */
    public static int getPropertyFlags(final boolean isReadOnly, final boolean isStreamingProp) {
	int flags = 0;

	if (isReadOnly) {
	    flags |= PROPFLAG_READONLY;
	}
	if (isStreamingProp) {
	    flags |= PROPFLAG_STREAMED_PROPERTY;
	}

	return flags;
    }

    /**
     * Protected, so only subclasses can be instantiated.
     */
    protected GetPropertyInfoRequest() {
    }
}
