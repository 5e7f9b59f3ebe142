package net.lorrerel.JXDK.commands;

/**
* Defines if and when a client can create multiple working copies of the same dataset.
*/
public final class MultipleCheckOutPolicy {
	
	/**
	 * Instances exist only as the three constants, so they can be compared by reference.
	 */
	private final String name;
	
	private MultipleCheckOutPolicy(String name) {
		this.name = name;
	}

    public static final MultipleCheckOutPolicy ASK = new MultipleCheckOutPolicy("ask");
    public static final MultipleCheckOutPolicy NEVER = new MultipleCheckOutPolicy("never");
    public static final MultipleCheckOutPolicy ALWAYS = new MultipleCheckOutPolicy("always");
    
    public String toString() {
    	return name;
    }
}
