/*
 * Shows a check box that turns remote search on or off, next to a wrapping list of per-host check
 * boxes, both driven by a FederatedSearchModel. The panel starts with an empty model; setModel
 * swaps in another, and initModel moves the panel's ChangeListener to it and has ListView rebuild
 * its one-column table of FederatedHostItem rows. Clicking the check box calls model.setEnabled,
 * whose ChangeEvent, like a change of the panel's enabled property, runs updateState to bring the
 * check box and list in line. Clicking or pressing space on a host toggles its selection in the
 * model, which comes back as contentsChanged and repaints that row.
 */
package com.dratetro.workgroup.gui.search.remotehost;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.preview.BeanPreviewCheckBoxCellRenderer;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.vcf.util.JBorderLayoutPanel;
import net.lorrerel.common.BeanPropertyHelper;

public class FederatedSearchPanel extends JBorderLayoutPanel implements ChangeListener
{		
	/**
	 * Component name set on this panel and visible within the package, so the panel can be looked
	 * up by name.
	 */
	static final String FEDERATED_SEARCH_CONTAINER = "FederatedSearchContainer";
	
	/**
	 * Model last passed to setModel; the list keeps its own reference, which initModel compares
	 * against.
	 */
	private FederatedSearchModel model;
	private JCheckBox remoteHosts;
	private ListView list;
	
	
	public FederatedSearchPanel( )
	{		
		this.model = DefaultFederatedSearchModel.nullModel();
		this.list = new ListView();
		this.setName( FEDERATED_SEARCH_CONTAINER );	
		this.remoteHosts = new JCheckBox( GuiLocalization.getInstance().
				getString( "com.dratetro.workgroup.gui.search.SearchHeader.RemoteHost.Checkbox.Name" ) );
		
		this.remoteHosts.setName( "RemoteSettingsFlag" );
		this.remoteHosts.setEnabled( false );
		this.remoteHosts.setBorder( BorderFactory.createEmptyBorder( 4, 0, 0, 25 ) );		
		// Starts out matching the empty model, which always reports disabled.
		this.remoteHosts.setSelected( model.isEnabled() );
		this.remoteHosts.addActionListener( new ActionListener() 
        {    		
    		@Override
            public void actionPerformed(final ActionEvent event) 
            {
    			// Runs only on user action; setSelected called from code, as in
    			// setRemoteHostsCheckbox, fires no ActionEvent and so does not reach the model.
    			model.setEnabled( remoteHosts.isSelected() );
            }   
        });	
		
		// Brings the check box and list in line whenever setEnabled on the panel changes its
		// enabled property.
		addPropertyChangeListener( "enabled", new PropertyChangeListener() 
		{			
			@Override
			public void propertyChange( PropertyChangeEvent evt ) 
			{
				updateState();				
			}
		});
		
		addComponentListener( new ComponentAdapter() 
		{
			
			@Override
			public void componentResized( ComponentEvent e ) 
			{
				adaptSize();
				revalidate();
				repaint();
			}
		});
		
		this.remoteHosts.setVerticalAlignment( SwingConstants.TOP );
				
		setWest( this.remoteHosts );
		setCenter( this.list );
		
		// The initial empty model ignores listeners, so this registers nothing; the real
		// registration happens in initModel.
		this.model.addChangeListener( this );		
	}
	

	
	/**
	 * The check box shows model.isEnabled(). The host list is enabled only while the panel is
	 * enabled and the check box is ticked, so a disabled model leaves the list disabled.
	 */
	private void updateState( )
	{
		this.remoteHosts.setEnabled( model.getSize() > 0 );
		this.remoteHosts.setSelected( this.model.isEnabled() );
		this.remoteHosts.setEnabled( isEnabled() );
		this.list.setEnabled( isEnabled() && this.remoteHosts.isSelected() );
	}
	

	
	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged( final ChangeEvent e )
	{
		updateState();
	}
	

	
	public FederatedSearchModel getModel( )
	{
		return this.model;
	}
	

	
	public void clearModel( )
	{
		setModel( DefaultFederatedSearchModel.nullModel() );
	}
	
	
	
	/**
	 * Passing the current model again does nothing; a new one gets both listeners rebound and the
	 * host rows rebuilt.
	 */
	public void setModel( final FederatedSearchModel model )
	{
		if ( model == null )
		{
			throw new NullPointerException( "model" );
		}
		
		if ( this.model != model )
		{
			this.model = model;			
			initModel( model );
		}
	}		

		
	
	/**
	 * Changes only the check box; the model's enabled flag stays as it is until the user clicks.
	 */
	public void setRemoteHostsCheckbox( boolean selected ) 
	{
		this.remoteHosts.setSelected( selected );
	} 
		
	
	
	private void initModel ( final FederatedSearchModel model)
	{
		if ( model == null )
		{
			throw new NullPointerException( "model" );
		}
		
		// Compares with the list's own model, because the constructor gave the list and the panel
		// separate empty models. The old model loses this listener before the new one gets it.
		if ( model != this.list.getFederatedModel() )
		{
			FederatedSearchModel old = this.list.getFederatedModel(); 
			if ( old != null )
			{
				old.removeChangeListener( this );
			}
			this.list.setFederatedModel( model );						
			model.addChangeListener( this );						
			// Pulls the new model's enabled state into the check box and list at once.
			updateState();
		}
	}

	
	
	public void paint( final Graphics g )
	{		
		adaptSize();
		super.paint( g );
	}

		
	
	private void adaptSize()
	{
		final Dimension preferredSize = getPreferredSize();
		if ( preferredSize.equals( getSize() ) )
		{
			setSize( preferredSize );
		}
	}
	

		
	/**
	 * Takes the layout's preferred size but raises the height to the host list's; e.g. a layout
	 * height of 20 and a list height of 48 give 48. The width is unchanged.
	 */
	public Dimension getPreferredSize()
	{
		final Dimension size = super.getPreferredSize();
		final Component comp = getCenter();
				
		if ( comp != null )
		{
			final Dimension preferredSize = comp.getPreferredSize();
			
			size.height = size.height > preferredSize.height ? size.height : preferredSize.height; 
		}
		
		return size;
	}
	

	
	/**
	 * Presents the model through JPreview's table model, one FederatedHostItem per host. The
	 * renderer reads each item's name and selected properties, so the list's own selection is only
	 * a keyboard cursor while the check boxes show the model's selection.
	 */
	static class ListView extends JPreview implements ListDataListener
	{
				
		private FederatedSearchModel federatedModel;
		
		
		ListView( )
		{	
			this.setFederatedModel( DefaultFederatedSearchModel.nullModel() );			
			this.setLayoutOrientation( JList.HORIZONTAL_WRAP );			
			final BeanPropertyHelper nameBean = new BeanPropertyHelper( "name" );
			final BeanPropertyHelper stateBean = new BeanPropertyHelper( "selected" );
			final BeanPreviewCheckBoxCellRenderer cellRenderer = new BeanPreviewCheckBoxCellRenderer( nameBean, stateBean );
						
			// Hides the list's own highlight, since that selection is only the cursor.
			cellRenderer.setPaintSelection( false );			
			this.setCellRenderer( cellRenderer );
			this.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			this.setOpaque( false );
			this.setSelectionForeground( Color.BLACK );
			// A press toggles the host under the pointer; indices outside the rows are ignored.
			this.addMouseListener( new MouseAdapter() 
			{

				@Override
				public void mousePressed( MouseEvent e ) 
				{
					final int index = getIndexForPoint( e.getPoint() );
					
					if ( inModelBounds( index ) )
					{
						toggleSelection( index );
					}
				}
			});
			
			
			final String key = "toggleBoxSelecton";
			// Space toggles the host at the cursor row.
			this.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0, false ), key );
			this.getActionMap().put( key, new AbstractAction() 
			{
				public void actionPerformed( ActionEvent e ) 
				{
					final int index = getSelectionModel().getLeadSelectionIndex();
					if ( inModelBounds( index ) )
					{
						toggleSelection( index );
					}
				}
			});
			
			// Puts the cursor on row 0 on first focus, so space has a row to toggle.
			addFocusListener( new FocusAdapter() {

				public void focusGained( FocusEvent e ) 
				{
					if ( getSelectionModel().getLeadSelectionIndex() == -1 )
					{
						getSelectionModel().setLeadSelectionIndex( 0 );
						getSelectionModel().setSelectionInterval( 0, 0 );
					}
				}
			});						
		}


		
		/**
		 * Checks against the table's row count; e.g. with 3 hosts only 0 to 2 pass, and -1 for no
		 * row or no cursor is rejected.
		 */
		private boolean inModelBounds( int index )
		{
			return index > -1 && index < getModel().getRowCount();
		}

		
		
		/**
		 * Does nothing while the list is disabled. Otherwise it flips the item, which calls
		 * model.setSelected; the model's contentsChanged then comes back through contentsChanged
		 * below and repaints the row.
		 */
		private void toggleSelection ( int index )
		{
			if ( isEnabled() )
			{
				final Object value = getModel().getValueAt( index, 0 );
				if ( value instanceof FederatedHostItem )
				{
					final FederatedHostItem item = (FederatedHostItem) value;
					item.setSelected( ! item.getSelected() );
				}
			}
		}

		
		
		@Override
		public void intervalAdded( ListDataEvent e ) 
		{
			/* only content changes are reflected in the table model */
		}

		
		
		@Override
		public void intervalRemoved( ListDataEvent e ) 
		{
			/* only content changes are reflected in the table model */
		}

		
		
		@Override
		public void contentsChanged( ListDataEvent e ) 
		{
	        // Forwards only ranges inside the table as a row update, so out-of-range indices never
	        // reach fireTableRowsUpdated.
	        if ( getModel() instanceof DefaultTableModel && inModelBounds( e.getIndex0() ) && inModelBounds( e.getIndex1() ) )
	        {
	            ((DefaultTableModel) getModel()).fireTableRowsUpdated( e.getIndex0(), e.getIndex1() );
	        }
		}
		

		
		public FederatedSearchModel getFederatedModel( )
		{
			return this.federatedModel;
		}
		
		
		
		/**
		 * Moves this list's data listener from the old model to the new one and rebuilds the table
		 * from scratch. Items keep the index positions they were given here; the old model is null
		 * only on the first call, from the constructor.
		 */
		public void setFederatedModel( FederatedSearchModel model )
		{
			if ( this.federatedModel != model )
			{
				if ( this.federatedModel != null )
				{
					this.federatedModel.removeListDataListener( this );
				}

				this.federatedModel = model;
				this.federatedModel.addListDataListener( this );
				
				/* JPreview is backed by a TableModel, one row per remote host */
				final DefaultTableModel tmodel = new DefaultTableModel( 0, 1 );
				
				for ( int index = 0; index < model.getSize(); index++ )
				{
					tmodel.addRow( new Object [] { new FederatedHostItem( index, model ) } );
				}				
	
				this.setModel( tmodel );							
			}
		}
	}
}
