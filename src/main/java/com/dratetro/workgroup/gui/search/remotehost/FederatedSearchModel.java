package com.dratetro.workgroup.gui.search.remotehost;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;

import java.util.Collection;

import javax.swing.ListModel;
import javax.swing.event.ChangeListener;

/**
 * Model for {@link FederatedSearchPanel}.
 * 
 * <p>This model is implemented as {@link ListModel}.
 */
public interface FederatedSearchModel extends ListModel, Iterable<RemoteHost>
{
		
	/**
	 * Returns the element at the specified position in this list.
	 * 
	 * @param index position of remote host to return
	 */
	RemoteHost getElementAt( int index );

	
	/**
	 * Returns the enabled state of the model.
	 * If this model reports that it's disabled all elements in this model should also 
	 * be disabled.
	 * 
	 * @return the enabled state of the model
	 */
	boolean isEnabled( );

	
	/**
	 * Sets the enabled state of the model. 
	 * Calling this method to change the state from enabled to disabled and vice versa
	 * will always fire a {@link ChangeEvent}.
	 * 
	 * @param enabled The enabled state to be set.
	 */
	void setEnabled( boolean enabled );

	
	/**
	 * Sets the selected state of a given {@link RemoteHost}.
	 * 
	 * @param index position of {@link RemoteHost} to change the selected state.
	 * @param selected selected state for the given {@link RemoteHost}.
	 *  
	 * @see FederatedSearchModel#isSelected(int);
	 */
	void setSelected( int index, boolean selected );

	
	/**
	 * Returns the selected state of a given {@link RemoteHost}.
	 * 
	 * @param index position of {@link RemoteHost} to return the selected state.
	 *  
	 * @see FederatedSearchModel#setSelected(int, boolean);
	 */
	boolean isSelected( int index );

	
	/**
	 * Returns a {@link Collection} containing selected {@link RemoteHost} items.
	 * 
	 * @return A {@link Collection} containing only selected {@link RemoteHost} items.
	 */
	Collection<RemoteHost> getSelection( );

	
	/**
	 * Listeners are told when the enabled state changes.
	 */
	void addChangeListener( final ChangeListener l );
	
	
	void removeChangeListener( final ChangeListener l );
	
}
