/*
 * Server failure that also records the server's lock state, next to the message, code and
 * parameters kept by ServerCommandFailedException.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.connection.ParamList;

public class ServerLockedException extends ServerCommandFailedException {
    //========================
    // Member Variables
    //========================
    
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 3905808578081337906L;

    private final LockState lockState;

    //========================
    // Non-static Methods
    //========================
    
    public ServerLockedException(String errorMessage, int errorCode, ParamList paramList, LockState lockState) {
        super(errorMessage, errorCode, paramList);
        
        // The check runs after the superclass has built its message, but a null lock state still
        // aborts construction.
        if (lockState == null) throw new NullPointerException("lockState");
        
        this.lockState = lockState;
    }
    
    public LockState getLockState() {
        return lockState;
    }

}
