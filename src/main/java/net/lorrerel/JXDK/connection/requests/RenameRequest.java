/*
 * Holds the new name for a rename; newName(String) sets it and returns this, and newName() reads
 * it back, null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class RenameRequest implements Request<RenameReponse> {
    
    public String newName() {
        return newName;
    }
    
    public RenameRequest newName(String name) {
        newName = name;
        return this;
    }
    
   
    private String newName;
}
