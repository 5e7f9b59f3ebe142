/*
 * Declares one accessor for the property keys a folder should prefetch.
 */
package net.lorrerel.JXDK.cache;

import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

public interface StructureCacheInfo {
    List<PropertyKey> getFolderPrefetchProperties();
}
