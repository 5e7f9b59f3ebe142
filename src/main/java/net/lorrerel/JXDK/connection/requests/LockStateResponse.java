package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response request of a mob lock state
 */
public class LockStateResponse implements Response {


    /**
     * the lock for a mob
     */
    private LockState lock;

    /**
     * constructor
     * @param lock the lock for a mob
     */
    public LockStateResponse(LockState lock) {
        // The lock is stored as given without a null check, so getLock can return null.
        this.lock = lock;
    }

    /**
     * get the lock for a mob
     * @return the mob lock
     */
    public LockState getLock() {
        // Returns the same instance that was passed in, not a copy.
        return lock;
    }

}
