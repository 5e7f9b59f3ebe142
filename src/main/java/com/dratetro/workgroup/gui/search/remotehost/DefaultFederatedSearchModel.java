/*
 * Holds the remote hosts a federated search can reach, which of them are selected and whether
 * remote search is enabled, and saves both through Settings. createModel loads the available hosts
 * with a ResolveRemoteHostModelCmd, then loads the saved selection trimmed to those hosts, and
 * builds the model from both. Selection is kept in a DefaultListSelectionModel whose indices match
 * positions in hostList. Each change to that selection becomes a list contentsChanged event and a
 * save, and setEnabled fires a ChangeEvent and saves as well. NullModel is an empty,
 * always-disabled implementation that ignores listeners.
 */
package com.dratetro.workgroup.gui.search.remotehost;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostClass;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.gui.model.remotehost.ResolveRemoteHostModelCmd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.events.ChangeListenerEventSupport;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Lists;
import net.lorrerel.common.Settings;

public final class DefaultFederatedSearchModel extends AbstractListModel 
                                               implements FederatedSearchModel, 
                                                          ListSelectionListener
{
		
	private final ProjectNode project;
	/**
	 * Private copy of the available hosts; index i here is index i in selectionModel, and the
	 * order never changes after construction.
	 */
	private final List<RemoteHost> hostList;		
	/**
	 * Source of truth for which hosts are selected, with its default multiple-interval mode so
	 * several hosts can be selected at once.
	 */
	private final DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	private boolean enabled;
	/**
	 * Keeps ChangeListeners in the listenerList inherited from AbstractListModel, next to the
	 * ListDataListeners.
	 */
	private final ChangeListenerEventSupport eventSupport;
			
	
	/**
	 * Must run off the GUI thread, which loadRemoteHostListFromSettings checks. A null result
	 * (nothing saved) becomes an empty selection, so the constructor's null check passes and no
	 * host starts selected.
	 */
	public static FederatedSearchModel createModel ( ProjectNode project ) throws CommandFailedException
	{		
		final List<RemoteHost> remoteHostList = loadRemoteHostList( project );
		List<RemoteHost> selected = loadRemoteHostListFromSettings( project, remoteHostList );
		selected = selected == null ? Collections.<RemoteHost>emptyList() : selected;
		
		return new DefaultFederatedSearchModel( project, remoteHostList, selected );
	}
		
	
	public static FederatedSearchModel nullModel ( )
	{
		return new NullModel();
	}
	
	
	DefaultFederatedSearchModel ( ProjectNode project, List<RemoteHost> availableHosts, List<RemoteHost> selected )
	{		
		// Built before the null checks, from the inherited listenerList.
		this.eventSupport = new ChangeListenerEventSupport( this, listenerList );
		
		if ( availableHosts == null )
		{
			throw new NullPointerException( "model" );
		}
		if ( selected == null )
		{
			throw new NullPointerException( "selected" );
		}
		if ( project == null )
		{
			throw new NullPointerException( "project" );
		}
		
		assert ! availableHosts.contains( null );
		assert ! selected.contains( null );
		
		// initHosts runs before the two listeners below are added, so setting up the saved
		// selection fires no contentsChanged and starts no save.
		this.hostList = initHosts( availableHosts, selected );
		this.project = project;
		
		this.selectionModel.addListSelectionListener( new SaveChanges() );
		this.selectionModel.addListSelectionListener( this );		
		// Restores the flag saveState writes under this key, passing the field's current value,
		// false, as the fallback.
		this.enabled = Settings.getInstance().getBoolean( "DefaultFederatedSearchModel.enabled", this.enabled );
	}


	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel#addChangeListener(javax.swing.event.ChangeListener)
	 */
	@Override
	public void addChangeListener( final ChangeListener l )
	{
		this.eventSupport.addChangeListener( l );
	}

	

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	@Override
	public void removeChangeListener( final ChangeListener l )
	{
		this.eventSupport.removeChangeListener( l );
	}

	
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged( final ListSelectionEvent e )
	{
		// Re-publishes a selection change as a ListDataEvent over the changed range, which
		// ListView turns into a table row update so the check boxes repaint.
		fireContentsChanged( this, e.getFirstIndex(), e.getLastIndex() );
	}
	


	/**
	 * Marks every index whose host equals one in selected; e.g. hosts [A,B,C] and selected [C,A]
	 * select indices 0 and 2. A host repeated in selected reselects the same index, and a selected
	 * host missing from the list is ignored.
	 */
	private List<RemoteHost> initHosts( List<RemoteHost> availableHosts, List<RemoteHost> selected )
	{
		final List<RemoteHost> hostList = Lists.copyList( availableHosts );
		int index = 0;
		
		// Grows the selection model by one unselected index per host so it spans the whole list.
		this.selectionModel.insertIndexInterval( 0, hostList.size(), false );
		for ( RemoteHost host : hostList )
		{
			for ( RemoteHost select : selected )
			{
				if ( host.equals( select ) )
				{
					this.selectionModel.addSelectionInterval( index, index );
				}
			}
			++ index;
		}

		return hostList;
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel#isEnabled()
	 */
	@Override
	public boolean isEnabled( )
	{
		return this.enabled;
	}
	
	
	
	@Override
	public void setEnabled ( final boolean enabled )
	{
		// Only an actual change fires and saves; setting the same value again does nothing.
		if ( this.enabled != enabled )
		{
			this.enabled = enabled;
			this.eventSupport.fireChangeEvent();
			saveState();
		}
	}
	
	

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel#getSelection()
	 */
	@Override
	public Collection<RemoteHost> getSelection ( )
	{
		// Walks from the lowest to the highest selected index and returns hosts in list order;
		// e.g. indices 1 and 3 give [host 1, host 3]. With nothing selected both bounds are -1 and
		// isSelectedIndex(-1) is false, so the result is empty.
		List<RemoteHost> hosts = Lists.newArrayList();
		for ( int i = this.selectionModel.getMinSelectionIndex(); i <= this.selectionModel.getMaxSelectionIndex(); i++ )
		{
			if ( this.selectionModel.isSelectedIndex( i ) )
			{
				hosts.add( this.hostList.get( i ) );
			}
		}

		return hosts;
	}


	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	@Override
	public RemoteHost getElementAt( final int index )
	{
		return this.hostList.get( index );
	}

	

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	@Override
	public int getSize( )
	{
		return this.hostList.size();
	}


	
	/**
	 * Exposes the live selection model; changes made through it also reach valueChanged and
	 * SaveChanges.
	 */
	public ListSelectionModel getSelectionModel ( )
	{
		return this.selectionModel;
	}

	
	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel#setSelected(int, boolean)
	 */
	@Override
	public void setSelected ( final int index, final boolean selected )
	{
		// Any call that changes the selection notifies the selection model's listeners, so it
		// fires contentsChanged and starts a save.
		if ( selected )
		{
			this.selectionModel.addSelectionInterval( index, index );
		}
		else
		{
			this.selectionModel.removeSelectionInterval( index, index );
		}
	}

	
	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel#isSelected(int)
	 */
	@Override
	public boolean isSelected ( final int index )
	{
		return this.selectionModel.isSelectedIndex( index );
	}
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<RemoteHost> iterator( )
	{
		return this.hostList.iterator();
	}
	
	

	/**
	 * Resolves the project's hosts of the two listed RemoteHostClass values; the returned order
	 * becomes the model's index order.
	 */
	private static List<RemoteHost> loadRemoteHostList( ProjectNode project ) throws CommandFailedException
	{
		if ( project == null )
		{
			throw new NullPointerException( "project" );
		}				
		try
		{
			final ResolveRemoteHostModelCmd cmd = new ResolveRemoteHostModelCmd( RemoteHostClass.INTERPLAY_1x,
					                                                             RemoteHostClass.PLUGIN );			
			final RemoteHostModel model = cmd.execute( ResponseHandler.NULL_RESPONSE_HANDLER, project );
			
			return model.getHostList();
		}
		catch ( OperationVetoException e )
		{
			throw new AssertionError( "Should never happen because ResponseHandler.NULL_RESPONSE_HANDLER is in use." );
		}
	}

	
	
	/**
	 * Returns the saved selection limited to the available hosts, or null when nothing is saved.
	 * If every saved host is gone, the result is an empty list rather than null.
	 */
	private static List<RemoteHost> loadRemoteHostListFromSettings ( final FolderNode searchRoot, 
																	 final List<RemoteHost> availableHosts ) throws CommandFailedException
	{
		DebugUtilities.assertIsNotGuiThread();
		
		final ProjectNode project = JXDKUtilities.getProjectNode( searchRoot );
		
		if ( project == null )
		{
			throw new AssertionError( "project is null" );
		}
		
		final List<RemoteHost> listFromSettings = RemoteHostUtil.getRemoteHostListFromSettings( project );
		
		return listFromSettings.size() > 0 ? trimToAvailableHosts( availableHosts, listFromSettings ) : null;
	}

	
	
	/**
	 * 
	 * @param hostList List of available remote hosts.
	 * @param settingsHostList List of remote hosts from the settings.
	 * @return Trimmed settingsHostList containing only remote hosts also in hostList.
	 */
	private static List<RemoteHost> trimToAvailableHosts ( final List<RemoteHost> hostList, 
			                                               final List<RemoteHost> settingsHostList )
	{
		// Keeps the saved order and drops saved hosts that are no longer available; e.g. saved
		// [X,B] with available [A,B] gives [B].
		final ArrayList<RemoteHost> onlyAvailbleHosts = new ArrayList<RemoteHost> ( settingsHostList.size() );
				
		for ( RemoteHost host : settingsHostList )
		{
			if ( hostList.contains( host ) )
			{
				onlyAvailbleHosts.add( host );
			}
		}
		
		return onlyAvailbleHosts;
	}	
	
	
	/**
	 * Empty and always disabled. Listener registration is ignored, so it never fires events, and
	 * getElementAt and setSelected throw because no index is valid.
	 */
	static class NullModel implements FederatedSearchModel
	{
		
		public RemoteHost getElementAt(int index) {
			throw new IllegalArgumentException( "index: " + index );
		}

		
		public void addChangeListener(ChangeListener l) {
			/* nothing to do */
		}

		
		public void removeChangeListener(ChangeListener l) {
			/* nothing to do */
		}


		public boolean isEnabled() {
			return false;
		}


		public void setSelected(int index, boolean selected) {
			throw new IllegalArgumentException( "index: " + index );
		}


		public boolean isSelected(int index) {
			return false;
		}


		public Collection<RemoteHost> getSelection() {
			return Collections.emptyList();
		}


		public int getSize() {
			return 0;
		}


		public Iterator<RemoteHost> iterator() {
			return Collections.<RemoteHost>emptyList().iterator();
		}

		
		public void setEnabled(boolean enabled) {
		}


		public void addListDataListener(ListDataListener l) {
		}


		public void removeListDataListener(ListDataListener l) {
		}		
	}
	
	
	
	/**
	 * Takes the selection and enabled flag now, on the calling thread, so the worker writes this
	 * snapshot even if the model changes before construct runs. The flag goes under the same
	 * Settings key the constructor reads.
	 */
	private void saveState() {
		final Collection<RemoteHost> list = getSelection();
		final boolean enabled = isEnabled();
		new AvidSwingWorker<Void>() {
			
			@Override
			public Void construct() throws Exception {
				RemoteHostUtil.setRemoteHostListToSettings( project, Lists.copyList( list ) );
				Settings.getInstance().set( "DefaultFederatedSearchModel.enabled", enabled );
				
				return null;
			}
			
			@Override
			public void finished() {
				/* nothing to do */
			}
		}.start();
	}
	
	
	/**
	 * Registered on the selection model, so every selection change is saved.
	 */
	private class SaveChanges implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			saveState();
		}		
	}



}
