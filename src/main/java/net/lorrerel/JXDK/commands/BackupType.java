/*
 * The kinds of backup, each tied to the lowercase string the server uses for it.
 */
package net.lorrerel.JXDK.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * {@code BackupType} enumerates the types of backups that can be created.
 */
public enum BackupType {

    Complete("full"),
    Incremental("incremental"),
    Differential("differential"),
    MetadataOnly("metadataonly"),
    InternalData("internaldata");

    private final String serverString;
    private static final Map<String, BackupType> serverStringToEnum = new HashMap<String, BackupType>();
    
    static {
        for (BackupType type : BackupType.values()) {
            serverStringToEnum.put(type.toServerString(), type);
        }
    }

    BackupType(String serverString) {
        this.serverString = serverString;
    }

    public String toServerString() {
        return serverString;
    }

    /**
     * Tries an exact match on the server string first, then accepts "increment" and "difference"
     * as alternate spellings. Anything else, such as "Full" with a capital letter, throws
     * IllegalArgumentException. A null argument finds no entry and then fails with
     * NullPointerException at the equals call.
     */
    public static BackupType fromServerString(String serverString) {
        BackupType type = serverStringToEnum.get(serverString);
        if (type == null) {
            if (serverString.equals("increment")) {
                type = BackupType.Incremental;
            } else if (serverString.equals("difference")) {
                type = BackupType.Differential;
            }
        }

        if (type == null) {
            throw new IllegalArgumentException("Invalid backup type: " + serverString);
        }
        return type;        
    }
}
