package net.lorrerel.GUI.groupabletable;

/**
 * Allows a model to participate in column prefetch
 * by implementing this interface.
 */
public interface ColumnPrefetchable {

	/**
	 * Sets which columns to prefetch.
	 * @param columns the columns to prefetch.
	 * @return Whether to prefetch the data for the given columns.
	 */
	public boolean setPrefetchColumns(int[] columns);
}
