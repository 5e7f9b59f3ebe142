package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * Data container for the parameters of a rollback invocation.
 */
public abstract class RollbackRequest
        implements FileWorkflowRequest<RollbackResponse> {
  
    /**
     * The factory is kept because node() reads the cached VersionNode from it at call time, not at
     * construction.
     */
    public RollbackRequest(RequestFactory requests) {
        this.requests = requests;
    }
    
    /**
     * Retrieves the comment associated to the rollback.
     * @see #comment(java.lang.String) 
     */
    public String comment() {
        return comment;
    }
    
    /**
     * Sets the comment associated to the rollback.
     * @see #comment() 
     */
    public RollbackRequest comment(String comment) {
        this.comment = comment;
        return this;
    }
    
    /**
     * Retrieves the {@link VersionNode} to rollback.
     */
    protected VersionNode node()
        throws CommandFailedException {
        // The result depends on what the factory has cached when node() is called, so it can
        // change between calls.
        return requests.cached(VersionNode.class);
    }
  
    /**
     * Null until comment(String) is set.
     */
    private  String comment;
    protected final RequestFactory requests;
}
