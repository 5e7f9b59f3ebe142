/*
 * Base for handlers that save and restore state through a PersistStrategy; subclasses supply save
 * and restore, while flush and saveAndFlush forward to whichever strategy is current.
 */
package net.lorrerel.GUI.persist;

public abstract class AbstractPersistHandler implements PersistHandler {

    private PersistStrategy strategy;

    public AbstractPersistHandler() {
        this(NullStrategy.getInstance());
    }

    public AbstractPersistHandler(String key) {
        this(PersistFactory.createStrategy(key));
    }

    public AbstractPersistHandler(PersistStrategy strategy) {
        setStrategy(strategy);
    }

    public PersistStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(PersistStrategy strategy) {
        // A null strategy is replaced by the NullStrategy instance, so the rest of the class calls
        // getStrategy() without null checks.
        if (strategy == null)
            strategy = NullStrategy.getInstance();
        this.strategy = strategy;
    }

    public void saveAndFlush() {
        save();
        flush();
    }

    public void flush() {
        getStrategy().flush();
    }
}
