package net.lorrerel.JXDK.protocols;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.common.ToStringHelper;

/**
 * A communication protocol a server offers: its scheme name and the parameters the server lists
 * for it.
 */
public class Protocol {
    private final String name;
    private final Map<String, String> params;

    public Protocol(String name, Map<String, String> params) {
        if (name == null) throw new NullPointerException("name");
        this.name = name;
        // The map is copied and then wrapped, so later changes to the caller's map are not seen
        // and getParams cannot be changed. A null map throws.
        this.params = Collections.unmodifiableMap(new HashMap<String, String>(params));
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String toString() {
        return new ToStringHelper(this).append("name", name).append("params", params).toString();
    }
}
