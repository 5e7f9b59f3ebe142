package net.lorrerel.GUI.dialogs.jobmonitor;

/**
 * Filter is interface implemented by class providing methods to accept or refuse a
 * String.
 */
public interface Filter {

	/**
	 * Decides whether the supplied name is accepted.
	 * 
	 * @param name the name to check.
	 * @return boolean <code>true</code> if the name is accepted.
	 */
	public boolean accept(String name);
	
}
