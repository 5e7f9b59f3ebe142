package net.lorrerel.GUI.actions;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

/**
 * An enable checker that enables the action for nodes accepted by an
 * underlying <code>ClassNodeFilter</code>.
 * 
 */
public class ClassNodeFilterEnableChecker extends AbstractActionEnableChecker {
    
    private final ClassNodeFilter filter = new ClassNodeFilter(); 

    /**
     * Accepts the specified Class. If performed node is an instance of
     * this class, then its action is enabled.
     * 
     * @param cls the specified Class.
     * 
     * @return the underlying filter.
     */
    public ClassNodeFilter accept(Class cls) {
        // The result is the shared filter itself, so calls can be chained to add further accept
        // and reject rules.
        return filter.accept(cls);
    }
    
    /**
     * Rejects the specified Class. If node is an instance of this class,
     * then its actions is disabled.
     * 
     * @param cls the specified Class.
     * 
     * @return the underlying filter.
     */
    public ClassNodeFilter reject(Class cls) {
        return filter.reject(cls);
    }
    
    /**
     * @see ActionEnableChecker#acceptNode(Node)
     */
    public boolean acceptNode(Node selNode) throws CommandFailedException {
        // Nodes are judged by whatever accept and reject classes were registered before the call;
        // with none registered, the outcome is whatever ClassNodeFilter returns for an empty rule
        // set.
        return filter.accept(selNode);
    }

    /**
     * @see Prefetchable#getKeys()
     */
    public Collection getKeys() {
        // Only the node's class is examined, so no properties need prefetching.
        return Prefetchable.NO_KEYS_NEEDED;
    }
}
