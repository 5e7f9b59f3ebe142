package net.lorrerel.GUI.vcf;

import javax.swing.JComponent;

/**
 * Defines the interface that a container strategy needs to implement in order to provide a visual display of the views contained in a view
 * container model to the user.
 * 
 * 
 */
public interface ContainerStrategy
{
	/**
	 * Called when the strategy has been attached to the container. This method should setup all internal data and returns the component that will
	 * be placed under the AbstractViewContainer
	 * 
	 * @param container
	 *            the container this stratgey has been attached to.
	 * 
	 * @return the container panel
	 */
	public JComponent attach(AbstractViewContainer container);

	/**
	 * Called when the strategy has ben replaced by another strategy. This method should clean up all resources and unregister any listeners.
	 */
	public void dettach();

	/**
	 * Called when the model of the container has changed, this allows the strategy to unregister any listeners from the old model and add new
	 * listeners to the new model.
	 * 
	 * @param oldModel
	 *            the old model (this strategy should unregister listeners from this model)
	 * @param newModel
	 *            the new model (this strategy should register listeners to this model)
	 */
	public void modelChanged(ViewContainerModel oldModel, ViewContainerModel newModel);
}
