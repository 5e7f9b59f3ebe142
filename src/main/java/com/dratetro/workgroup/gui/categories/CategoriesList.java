package com.dratetro.workgroup.gui.categories;

import com.dratetro.workgroup.abplugins.util.CategoryUtil;
import com.dratetro.workgroup.gui.view.ViewKeyConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.util.OverlayMessageHandler;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * Goes out to the database and fetches a list of globally configured categories.
 */
public class CategoriesList extends JList implements Refreshable
{
	/** Overlay info handler. */
	private OverlayMessageHandler overlayMessageHandler;

	/** Overlay info model listener. */
	private OverlayHandler handler;
	
	/** Project node for the category root. */
	private ProjectNode project;

	
	public CategoriesList()
	{
	    this.overlayMessageHandler = new OverlayMessageHandler();
	    this.handler = new OverlayHandler();
	    
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		setCellRenderer( new CategoryCellRenderer() );
		
        // F5 triggers the refresh action registered below.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");

		// Refresh
        getActionMap().put("refresh",
            new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    refreshView();
                }
            });
        
        // Swallows the delete key
        ActionListener dummyAction = new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Do nothing.
            }
        };
        // An empty action bound to Delete consumes the key while the list has focus, so nothing
        // further handles it.
        registerKeyboardAction(dummyAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
	}  
    
	/**
	 * Set the project node for the model.
	 */
	public void setProject(ProjectNode project)
	{
	    // Comparison is by identity; setting the same project again does not reload.
	    if (this.project != project)
	    {
    	    this.project = project;
    	    refreshView();		    
	    }
	}
	
	/**
	 * Get the current project node.
	 */
	public ProjectNode getProject()
	{
	    return this.project;
	}
	
	/**
	 * Refresh the view.
	 */
	public void refreshView()
	{
		// The list is cleared first, so a disconnected or null project leaves it empty with the
		// empty overlay shown.
		setModel(new CategoriesListModel(null, null));
		
		if ((this.project != null) && this.project.isConnected())
		{
			// Type 0 is shown while loading; setModel switches it to type 1 or clears it when the
			// results arrive.
			setOverlayInfo(0);
			new LoadCategoriesJob(project).start();		
		}
		
	}	
	
	   /**
     * Set the list model.
     */
	 @Override
    public void setModel(ListModel model)
    {
        ListModel oldModel = super.getModel();
        // Setting the same model again is ignored, so listeners are never registered twice.
        if (model != oldModel)
        {
            if (oldModel != null)
            {
                oldModel.removeListDataListener(this.handler);
                if (oldModel instanceof NodeListener)
                {
                    // The old model stops receiving node events; only loaded models were
                    // registered as weak listeners.
                    NodeEventModel.getInstance().removeWeakNodeListener((NodeListener)oldModel);
                }
            }
            // A null model fails here, because the listener is attached before the super call.
            model.addListDataListener(this.handler);
            
            if (model.getSize() > 0)
            {
                clearOverlayInfo();
            }
            else
            {
                setOverlayInfo(1);
            }
            super.setModel(model);
        }
    }
    
    /**
     * Set the overlay information for the log display.
     */
    protected final void setOverlayInfo(int type)
    {
        this.overlayMessageHandler.showOverlay(this, type);
    }

    /**
     * Clear any overlay information.
     */
    protected final void clearOverlayInfo()
    {
        this.overlayMessageHandler.clearOverlay(this);
    }

    /**
     * Return boolean value indicating whether or not there is an overlay message currently being displayed.
     */
    protected final boolean isOverlayInfoDisplayed()
    {
    	// The handler's result is discarded and the method always returns false, so the overlay
    	// branch in getPreferredSize never runs.
    	this.overlayMessageHandler.isOverlayDisplayed(this);
        return false;
    }

    /**
     * Set the overlay information for the list display.
     */
    public void setOverlayInfo(String text, Icon icon, int alignment)
    {
        this.overlayMessageHandler.setOverlayInfo(text, icon, alignment);
    }
    
    /**
     * Get the preferred size of the list display.
     */
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();

        // --- when displaying overlay information all list coordinates are in the range of the overlay panel ---
        if (isOverlayInfoDisplayed())
        {
            Dimension size2 = this.overlayMessageHandler.getSize();
            Point p = this.overlayMessageHandler.getLocation();
            // The list grows to cover the overlay's extent, its size plus its offset.
            size.width = Math.max(size.width, size2.width + p.x);
            size.height = Math.max(size.height, size2.height + p.y);
        }
        return size;
    }
    
    class OverlayHandler implements ListDataListener
    {
        
        public void intervalAdded(ListDataEvent e)
        {
            update();
        }
        
        public void intervalRemoved(ListDataEvent e)
        {
            update();
        }
        
        public void contentsChanged(ListDataEvent e)
        {
            update();
        }
        
        /**
         * Shows the empty-list overlay when the model has no entries, clears it otherwise.
         */
        public void update()
        {
            if (getModel().getSize() == 0)
            {
                setOverlayInfo(1);
            }
            else
            {
                clearOverlayInfo();
            }            
        }
    }	
	
	/**
	 * Loads the configured categories of a project off the UI thread.
	 */
	class LoadCategoriesJob  extends Job
	{
		private ProjectNode project;
	
		public LoadCategoriesJob(ProjectNode project)
		{
			// Runs on the low priority view queue so category loading does not hold up other view
			// work.
			super(ViewKeyConstants.LOW_PRIO_VIEW_QUEUE_ID);
			
			this.project = project;
		}
		
		public void run()
		{
			try 
			{
				// The database lookup happens off the UI thread; only the model swap is posted
				// back to Swing.
				final List categories = CategoryUtil.getConfiguredCategories(this.project);
	
				// Copied into a final local so the anonymous Runnable can capture it.
				final ProjectNode projectNode = this.project;
				
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						CategoriesListModel model = new CategoriesListModel(projectNode, categories);
						// Registered weakly, so a model that is dropped and no longer referenced
						// can be collected without deregistration.
						NodeEventModel.getInstance().addWeakNodeListener(model);
						setModel(model);
					}
				});
			} 
			catch (CommandFailedException ex)
			{
				Log.write(ex);
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						// On failure the list shows the empty state instead of staying on the
						// loading overlay.
						setModel(new CategoriesListModel(null, null));
					}
				});
			}
		}
	} // LoadCategoriesJob
	
	/**
	 * Should probably keep this model separate as it will only apply to this list.
	 */
	final class CategoriesListModel extends AbstractListModel implements NodeListener
	{
		private List categories;
		private ProjectNode configNode;
		
		public CategoriesListModel(ProjectNode configNode, List categories)
		{
			this.categories = categories;
			this.configNode = configNode;
		}

		public synchronized Object getElementAt(int index)
		{
			// A model with no list has size 0, so any index is out of range.
			if (this.categories == null) throw new ArrayIndexOutOfBoundsException(index);
			return this.categories.get(index);
		}

		public synchronized int getSize()
		{
			if (this.categories == null) return 0;
			return this.categories.size();
		}

		/**
		 * Receives NodeEvent from NodeEventModel and reloads the categories if the event
		 * is related to the config node.
		 * @param event the event to examine
		 */
		public final void nodeUpdated(NodeEvent event)
		{
		    if (this.configNode == null) return;
			if (this.configNode.isConnected())
				if (isAffectedEvent(event))
					try	{
						// Cached properties are flushed first so the reload sees the values that
						// were just written.
						this.configNode.properties().flushAll();
						final List categories = CategoryUtil.getConfiguredCategories(this.configNode);
						SwingTask.invokeLater(new Runnable() {
							public void run() {
							    CategoriesListModel.this.categories = categories;
							    // The whole range is reported as changed, since the new list may
							    // differ in length.
							    CategoriesListModel.this.fireContentsChanged(CategoriesListModel.this, 0, CategoriesListModel.this.getSize());
							}
						});
					} catch(CommandFailedException e) {
						Log.write(e);
					}
		}
		
        public void nodesAdded(NodeEvent event)
        {
        	
        }
        
        public void nodesRemoved(NodeEvent event)
        {
        }
        
        public void nodeFlushed(NodeEvent event)
        {
        	
        }

		/**
		 * Checks whether the NodeEvent concerns the config node.
		 */
		private boolean isAffectedEvent(NodeEvent event) 
		{
			// Nodes are matched by handle and not by identity, so a different DbNode instance for
			// the same node still counts.
			return ((this.configNode != null) && 
			        (event.getSource() instanceof DbNode) && 
			        (this.configNode.getHandle().equals(((DbNode)event.getSource()).getHandle())));
		}
	}
	
    /**
     * Renders categories with an icon and striped rows.
     */
    class CategoryCellRenderer extends DefaultListCellRenderer 
    {
        private Color stripedModeColor = UIManager.getColor("NodeTable.stripedModeColor");

           /**
         * Returns the renderer component for this category.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            setIcon(UIManager.getIcon("Categories.icon"));
                
            Color background = getBackground();
            // Odd rows that are not selected use the stripe colour, for example rows 1, 3 and 5.
            if (!isSelected && (index % 2) != 0) 
            {
                background = stripedModeColor;
                // If the look and feel has no stripe colour, light gray is used.
                if (background == null)	background = Color.LIGHT_GRAY;
                // A non-opaque renderer would not paint the stripe background, so it is made
                // opaque first.
                if (!isOpaque() && comp instanceof JComponent) 
                {
                    ((JComponent) comp).setOpaque(true);
                }
            }
            comp.setBackground(background);
            return comp;
        }
    }
}
