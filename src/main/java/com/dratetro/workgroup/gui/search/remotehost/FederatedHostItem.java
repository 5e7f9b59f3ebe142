/*
 * Adapts one index of a FederatedSearchModel as a list row. Its name and selected state are read
 * from or written to the model on each call, so it always shows the model's current state.
 */
package com.dratetro.workgroup.gui.search.remotehost;

final public class FederatedHostItem
{	
	private final int index;
	private final FederatedSearchModel model;
	
	
	FederatedHostItem( int index, FederatedSearchModel model )
	{
		this.index = index;
		this.model = model;
	}
	
	
	public String getName()
	{
		return this.model.getElementAt( this.index ).getNickName();
	}
		
	
	public boolean getSelected()
	{
		return this.model.isSelected( this.index );		
	}
	
	
	public void setSelected( boolean selected )
	{
		this.model.setSelected( this.index, selected );		
	}
	
	
	public String toString()
	{
		return this.model.getElementAt( this.index ).getNickName();
	}
	
}
