/*
 * Holds the target database node for a dependency request; the setter returns this for chaining,
 * and the field stays null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Request;

public abstract class SetProToolsDependencyRequest
        implements Request<SetProToolsDependencyResponse> {
  
    public DbNode targetNode() {
        return targetNode;
    }
    
    public SetProToolsDependencyRequest targetNode(DbNode targetNode) {
        this.targetNode = targetNode;
        return this;
    }
      
    
    private DbNode targetNode;
}
