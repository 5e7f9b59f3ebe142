package com.dratetro.workgroup.gui.admin.settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

	/**
	 * This abstract class add the ability for the model editor panels to individually 
	 * enable and disable their UI components.
	 */
	abstract class AbstractEnablablePanel extends JPanel
	{
		private boolean enableUI = true;
		/** Property name for {@link #enableUI}. */
		protected static final String ENABLE_UI	= "enableUI";

		private static final long serialVersionUID = 1L;

		/*------------------------------------------------------------------------*/
		/*
		 * Constructors
		 */

		public AbstractEnablablePanel()
		{
			super();
		}

		public AbstractEnablablePanel( LayoutManager layoutManager )
		{
			super( layoutManager );
		}

		/**
		 * Allows subclasses to let panel elements be disabled.
		 *
		 * @param newValue The enableUI to set.
		 */
		protected void setEnableUI( boolean newValue )
		{
			// An event fires only on a real change, so setting the same value twice notifies no
			// one.
			if( enableUI != newValue )
			{
				boolean oldValue = enableUI;
				enableUI = newValue;

				firePropertyChange( ENABLE_UI, oldValue, newValue );
			}
		}
		
		/**
		 * Returns the panel of content.
		 * @return a newly created panel of content
		 */
		protected JPanel createContentPanel() {
			return new ContentPanel();
		}
		
		/**
		 * This class provides a basic JPanel - a default "root" container for this 
		 * class.  It provides an intelligent handling of the "enableUI" property, so
		 * all components will be automatically enabled/disabled other then those 
		 * which implement the {@link Skip} interface.
		 */
		private class ContentPanel extends JPanel
		{
		 	private static final long serialVersionUID = 1L;

			public ContentPanel() {
				AbstractEnablablePanel.this.addPropertyChangeListener( new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// Content panels follow the owning panel's enableUI property and push the
						// new state down through their children.
						if( evt.getPropertyName().equals( ENABLE_UI ) )
							setEnable( ContentPanel.this, (Boolean)evt.getNewValue() );
					}
				} );
			}
			
			/**
			 * This helper method will explore all the child branches to figure out what 
			 * components should be disabled for this panel.  Only the top-most component 
			 * wrapper should ever use the 'Skip' interface.
			 * @param 	component	The Component to disable.
			 * @param 	enabled		The enablement state of the component.
			 */
			private void setEnable( final Component component, final boolean enabled )
			{
				// A Skip component and its whole subtree are left alone, so it can manage its own
				// enabled state.
				if( component instanceof Skip )
					return;
				
				if( component instanceof Container )
				{
					for( final Component child : ((Container)component).getComponents() )
					{
						// Children are handled before their container, depth first.
						setEnable( child, enabled );
					}
				}
				component.setEnabled( enabled );
			}
		}
	 	
		
		/**
		 * This interface exists so that certain components can
		 * avoid automatic disablement.  Most will use this so they
		 * can manually set their enabled state.
		 */
		static interface Skip {};		
		
    }
