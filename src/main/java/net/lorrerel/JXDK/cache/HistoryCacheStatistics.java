/*
 * Fixed prefetch policy for history entries: it ignores cache hit reports and always proposes the
 * same unmodifiable list of sixteen property keys, covering name, handles, version number,
 * check-in data, the inherited colour and the VC fields.
 */
package net.lorrerel.JXDK.cache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

public class HistoryCacheStatistics implements CacheStatistics {

    private static final PropertyKey[] PREFETCH_PROPERTIES = {
        PropertyKey.NAME_DIRECT,
        PropertyKey.HANDLE_DIRECT,
        PropertyKey.BRANCHINDEPENDENTHANDLE_DIRECT,
        PropertyKey.VERSIONNUM_DIRECT,
        PropertyKey.CHANGEDBY_DIRECT,
        PropertyKey.SFSZ_DIRECT,
        PropertyKey.CHECKINCOMMENT_DIRECT,
        PropertyKey.SCCT_DIRECT,
        PropertyKey.ACTION_DIRECT,
        PropertyKey.ISONLINE_DIRECT,
        PropertyKey.COLOR_INHERIT,
        PropertyKey.VCTIME_DIRECT,
        PropertyKey.VCCOMMENT_DIRECT,
        PropertyKey.VCUSER_DIRECT,
        PropertyKey.VCNAME_DIRECT,
        PropertyKey.VCFLAGS_DIRECT
    };

    /**
     * Wrapped as unmodifiable so callers cannot change the shared prefetch set.
     */
    private static final List PREFETCH_PROPERTIES_LIST = Collections.unmodifiableList(Arrays.asList(PREFETCH_PROPERTIES));

    /**
     * Hits and misses are not recorded, so the prefetch list never adapts.
     */
    public void cacheRequest(PropertyKey key, boolean hit) {
    }

    public List getPrefetchProperties() {
        return PREFETCH_PROPERTIES_LIST;
    }
}
