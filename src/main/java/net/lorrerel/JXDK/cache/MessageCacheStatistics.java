/*
 * Fixed prefetch policy for message nodes: it ignores cache hit reports and always proposes the
 * same unmodifiable list of nine message property keys, covering the read, viewed, replied and
 * forwarded status, content, subject, sender, recipients and time.
 */
package net.lorrerel.JXDK.cache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

class MessageCacheStatistics implements CacheStatistics {

    private static final PropertyKey[] PREFETCH_PROPERTIES = {
        PropertyKey.MESSAGESTATUSREAD_DIRECT,
        PropertyKey.MESSAGESTATUSVIEWED_DIRECT,
        PropertyKey.MESSAGESTATUSREPLIED_DIRECT,
        PropertyKey.MESSAGESTATUSFORWARDED_DIRECT,
        PropertyKey.MESSAGECONTENT_DIRECT,
        PropertyKey.MESSAGESUBJECT_DIRECT,
        PropertyKey.MESSAGESENDER_DIRECT,
        PropertyKey.MESSAGERECIPIENTS_DIRECT,
        PropertyKey.MESSAGETIME_DIRECT
    };
    /**
     * Unmodifiable so that callers share the list without changing it.
     */
    private static final List PREFETCH_PROPERTIES_LIST = Collections.unmodifiableList(Arrays.asList(PREFETCH_PROPERTIES));

    /**
     * Requests are not tracked, so the prefetch set never changes at run time.
     */
    public void cacheRequest(PropertyKey key, boolean hit) {
    }

    public List getPrefetchProperties() {
        return PREFETCH_PROPERTIES_LIST;
    }
}
