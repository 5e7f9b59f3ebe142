package net.lorrerel.JXDK.commands;

/**
 * What to do with cloaked items met during a recursive operation.
 */
public final class CloakedItemsPolicy {

	private final String name;

	private CloakedItemsPolicy(String name) {
		this.name = name;
	}

    /**
     * The only instances, since the constructor is private, so comparing them with == is enough;
     * toString gives the name.
     */
    public static final CloakedItemsPolicy ASK = new CloakedItemsPolicy("ask");
    public static final CloakedItemsPolicy SKIP = new CloakedItemsPolicy("skip");
    public static final CloakedItemsPolicy DONTSKIP = new CloakedItemsPolicy("don't skip");

    public String toString() {
    	return name;
    }
}
