package net.lorrerel.JXDK;

import net.lorrerel.JXDK.visitors.VisitorAccessor;

/**
 * A place holder for the default visitor access method.
 * 
 *
 */
class JXDKVisitorAccessor extends VisitorAccessor {
    /**
     * The single shared instance is created eagerly when the class is initialised.
     */
    private final static JXDKVisitorAccessor instance = new JXDKVisitorAccessor();
    
    public final static VisitorAccessor instance() {
        return instance;
    }
}
