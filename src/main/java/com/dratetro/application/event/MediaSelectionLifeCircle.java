package com.dratetro.application.event;

/**
 * Lifecycle of a selection between becoming active and being replaced.
 */
interface MediaSelectionLifeCircle
{
	/**
	 * Check that initialize() can be called. For simplicity, you should check that only one instance is active at a time.
	 * But if the implementation don't have to care about it, then you can always return <code>true</code>.
	 */
	public boolean isInitialized();

	/**
	 * Notification that the selection starts to be active
	 */
	public void initialize();

	/**
	 * Notification that the selection ends to be active
	 */
	public void dispose();

	/**
	 * Stores all changes which are not automatically stored.
	 *
	 * @param callback will be notified when saving is finished if this is asynchronous
	 */
	public void saveChanges(final MediaSelection.OperationCallback callback);
}
