package net.lorrerel.GUI.util;

/**
 * Marks components as disposable
 */
public interface DisposableComponent
{
	/**
	 * Used to skip subtrees that are already disposed during tree disposal.
	 */
	public void dispose();

	public boolean isDisposed();
}
