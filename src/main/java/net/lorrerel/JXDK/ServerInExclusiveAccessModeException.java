package net.lorrerel.JXDK;

import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Indicates that the server is in exclusive access mode. The ExclusiveAccessInfo describes that mode.
 */
public class ServerInExclusiveAccessModeException extends ServerCommandFailedException {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -1L;
    private ExclusiveAccessInfo exclusiveAccessInfo;
    
    /**
     * exclusiveAccessInfo is stored without a null check and may be null.
     */
    public ServerInExclusiveAccessModeException(String errorMessage, int errorCode, ParamList paramList, ExclusiveAccessInfo exclusiveAccessInfo) {
        super(errorMessage, errorCode, paramList);
        this.exclusiveAccessInfo=exclusiveAccessInfo;
    }
    
    public ExclusiveAccessInfo getExclusiveAccessInfo() {
        return exclusiveAccessInfo;
    }
          
}
