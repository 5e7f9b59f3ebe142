/*
 * Shows a preview of one node, choosing the viewer component in a background job and swapping it
 * in on the event dispatch thread. setNode, same-window selection events and node events all lead
 * to updateViewer, which interrupts any running GetViewerJob and starts a new one for the current
 * node. The job hands back its component only if it is still the current job, and its Swing timer
 * shows a loading panel when the lookup outlasts a configured delay. The panel listens for node
 * events only while displayed, and drops its job and node on removal.
 */
package net.lorrerel.GUI.viewer;

import com.dratetro.extensions.PluginNode;
import com.dratetro.extensions.PluginViewManager;
import com.dratetro.extensions.preview.Preview;
import com.dratetro.extensions.preview.PreviewContext;
import com.dratetro.extensions.preview.PreviewFactory;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.CommandObject;
import javax.activation.DataHandler;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.components.ResizableImageComponent;
import net.lorrerel.GUI.eventhandler.filter.NodeSelectionEventFilter;
import net.lorrerel.GUI.events.ComponentModificationListener;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewContainer;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.AudioOnlyNodeAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.WeakEventListenerList;
import net.lorrerel.common.job.Job;

/** A panel that contains another component that was obtained via
 * the activation mechanism.
 *
 */
public class NodeViewerPanel
    extends JPanel
    implements NodeSelectionListener, NodeListener, Refreshable
{
	/**
	 * Used only by createPluginViewer, to log a preview factory that throws.
	 */
	private static final Logger LOG =
		Logger.getLogger(NodeViewerPanel.class.getName());
    private static final long serialVersionUID = 1L;

    /**
     * Milliseconds a GetViewerJob waits before showing the loading panel; configuration can
     * override the 300 default. Lookups that finish sooner never show it.
     */
    protected static final int DELAY_LOADING_TIME =
            Configuration.getInstance().getInt(
            		"net.lorrerel.GUI.viewer.NodeViewerPanel.DELAY_LOADING_TIME", 300);

    /**
     * When true, a node with no preview command gets an AnnotationNodeViewer instead of a
     * DefaultNodeViewer, if its proxy image info reports an image preview type.
     */
    private static final boolean USE_ANNOTATION_AS_DEFAULT =
            Configuration.getInstance().getBoolean(
            "net.lorrerel.GUI.viewer.NodeViewerPanel.DefaultImageViewer.useAnnotationNodeViewer", true);

    /**
     * Listeners held here are copied onto each AbstractNodeViewer as the job creates it, so a
     * listener added later does not reach the viewer already on screen.
     */
    private WeakEventListenerList listeners = new WeakEventListenerList();
    private Node currentNode = null;
    private boolean trackSelection = true;
    /**
     * The only job whose result may be shown; volatile because the job thread and the EDT
     * callbacks both compare against it to drop stale results.
     */
    private volatile GetViewerJob getViewerJob;
    /**
     * Loading panel built on the first timer expiry and reused for every later job.
     */
    private Component loadingViewer;
    private boolean showName = true;
    /**
     * Optional extra gate in valueChanged; while null, events are not filtered here.
     */
    private NodeSelectionEventFilter filter;

	public NodeViewerPanel()
    {

    	// BorderLayout lets the single viewer child, added at the default center, fill the whole
    	// panel.
    	setLayout(new BorderLayout());
        setBackground(UIManager.getColor("Preview.mainPanelBackground"));  //$NON-NLS-1$
        // Starts with the unknown-node placeholder until a node is set.
        add(new UnknownNodeViewer());

        setFocusable(false);
    }

    @Override
    public void refreshView()
    {
    	updateViewer();
    }

    public void setNodeSelectionEventFilter( NodeSelectionEventFilter filter ) {
    	this.filter = filter;
    }

    public NodeSelectionEventFilter getNodeSelectionEventFilter(){
    	return filter;
    }

    public void setNodeNameVisible(boolean showName)
    {
    	// Fires only on a real change, so listeners never get equal old and new values.
    	if(this.showName != showName){
    		this.showName = showName;
    		firePropertyChange("nodeNameVisible", !showName, showName);
    	}
    }

    public boolean isNodeNameVisible()
    {
    	return showName;
    }

    public void setNode(Node node)
    {
    	setNode(node, -1);
    }

    public void setNode(Node node, int waitTime) //TODO: use this as an task after the user is sure to select this
    {
        // Identity comparison: setting the same node again does not reload it; refreshView forces
        // a rebuild.
        if ( currentNode != node )
        {
            Node oldNode = currentNode;
            currentNode = node;

            firePropertyChange("node", oldNode, currentNode); //$NON-NLS-1$

            updateViewer();
        }
    }

    public Node getNode()
    {
    	return currentNode;
    }

    public void setTrackSelection(boolean trackSelection)
    {
        this.trackSelection = trackSelection;
    }

    public boolean getTrackSelection()
    {
        return trackSelection;
    }

    /**
     * Synchronized so two callers cannot interleave interrupting the old job and installing the
     * new one.
     */
    private synchronized void updateViewer()
    {

    	 // Interrupting marks the old job as superseded; even if it still finishes, its result is
    	 // dropped because getViewerJob no longer refers to it.
    	 if( getViewerJob != null ) {
 			getViewerJob.interrupt();
         }


    	if( getNode() != null ) {

     		getViewerJob = new GetViewerJob(getNode());
			getViewerJob.start();

        }
        else {
        	// A null node needs no lookup, so the placeholder is swapped in directly on the EDT.
        	SwingTask.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        updateViewer(new UnknownNodeViewer(), null);
                    }
                });

        }
    }

    /** Called by updateViewer() to update the viewer.
     *
     * <p>Runs on the EDT.</p>
     *
     * @param viewer The viewer component
     * @param theNode The node for which the viewer has been created
     */
    private void updateViewer(Component viewer, Node theNode)
    {
        // Precondition: only called on the EDT, since it changes the Swing child list.
        DebugUtilities.assertIsGuiThread();

        // Must run before removeAll, while the old plugin container is still a child, so its views
        // are cleared before it is dropped.
        destroyPreviewPluginView();

        removeAll();
        add(viewer);
        // revalidate and repaint are needed because the child set changed after the panel was laid
        // out.
        revalidate();
        repaint();
    }



	private void destroyPreviewPluginView()
	{
		//destroy the old preview if it is a plugin based one
    	if( getComponentCount() > 0 )
    	{
    		for( Component c : getComponents() ) {
    			// Plugin previews come wrapped in a view container (see createPluginViewer);
    			// clearing its model releases their views.
    			if ( c instanceof AbstractViewContainer ) {
    				((AbstractViewContainer)c).getModel().removeAll( true );
    			}
    		}
    	}
	}

    @Override
    public void addNotify()
    {
    	// Registered only while displayed; removeNotify undoes this through dispose.
    	NodeEventModel.getInstance().addWeakNodeListener(this);
        super.addNotify();
    }

    @Override
    public void removeNotify()
    {
        // dispose runs on every removal, so a panel that is added again has no node until it is
        // given one.
        dispose();

        super.removeNotify();
    }

    public void dispose()
    {
    	NodeEventModel.getInstance().removeWeakNodeListener(this);

        // Clearing the field also makes any pending EDT callback of that job discard its result.
        if( getViewerJob != null ) {
			getViewerJob.interrupt();
			getViewerJob = null;
        }

        currentNode = null;
    }

	public void nodeUpdated( NodeSelectionEvent e ) {
	}

    /**
     * Rejects, in order: events while tracking is off, events this panel fired, events from
     * another window, events the optional filter refuses, and events from a component nested
     * inside this panel, so a viewer that selects something cannot replace itself.
     */
    public void valueChanged( final NodeSelectionEvent e )
    {
        if ( !getTrackSelection() )
        {
            return;
        }

        if ( e.getSource() == this )
        	return;

        if ( !e.isFromSameWindow(this) )
            return;

        if ( filter != null && !filter.accept(e) )
            return;


        //return if the selection comes from a component inside this panel
    	if( e.getSource() instanceof Component )
    	{
    		Component sourceComponent = (Component)e.getSource();
    		// getAncestorOfClass returns the nearest enclosing NodeViewerPanel, or null when the
    		// source is not inside one.
    		NodeViewerPanel nodeViewerPanel = (NodeViewerPanel) SwingUtilities.getAncestorOfClass(NodeViewerPanel.class, sourceComponent);

    		if(nodeViewerPanel == this)
    			return; //as source and destination are both this one
    	}

        Node node = null;

        // Only a single-node selection is previewed; an empty or multiple selection sets null,
        // which shows the unknown-node placeholder.
        if ( e.getSelection().size() == 1 )
        {
            node = e.getSelection().get(0);
        }

        setNode(node);
    }


	@Override
	public void nodesRemoved( NodeEvent event )
	{
		try{
	        // isAffectedNode can throw CommandFailedException; it is logged and shown to the user
	        // instead of being passed back to the event source.
	        if (currentNode != null && event.isAffectedNode(currentNode))
	        {
	            // Cleared without a property change so updateViewer takes its null branch and
	            // shows the placeholder.
	            currentNode = null;
	
	            updateViewer();
	        }
		}
		catch (CommandFailedException ex)
		{
			Log.write(ex);
			ShowMessageDialogInvoker.handleException( NodeViewerPanel.this, ex );
		}
	}

	@Override
	public void nodeUpdated( NodeEvent event )
	{
		try{
	        // Any update that touches the current node rebuilds the viewer from scratch.
	        if (currentNode != null && event.isAffectedNode(currentNode))
	        {
	            updateViewer();
	        }
		}
		catch (CommandFailedException ex)
		{
			Log.write(ex);
			ShowMessageDialogInvoker.handleException( NodeViewerPanel.this, ex );
		}
	}

	@Override
	public void nodesAdded( NodeEvent event )
	{
		//nothing to do here
	}

	@Override
	public void nodeFlushed( NodeEvent event )
	{
		//nothing to do here
	}

    /**
     * Looks up a viewer for one node off the EDT and also serves as its loading timer's listener;
     * both the result callback and the timer callback check getViewerJob identity, so only the
     * current job changes the panel.
     */
    class GetViewerJob extends Job implements ActionListener
    {
    	private Node node;
        private volatile Component viewer;
        private Timer loadingTimer;

        GetViewerJob(Node node)
        {
        	NodeViewerPanel.this.setName(GetViewerJob.this.getClass().getName());
            this.node = node;
            // Single-shot: each lookup gets at most one expiry, which shows the loading panel.
            this.loadingTimer = new Timer( DELAY_LOADING_TIME, GetViewerJob.this );
            this.loadingTimer.setRepeats( false );
        }

		@Override
		public void run() {
			try{
	            // restart begins the delay count at the moment the lookup begins.
	            loadingTimer.restart();
	            this.viewer = this.getViewer(this.node);
	            // viewer is assigned before the timer stops, so a timer event already queued sees
	            // a non-null viewer and does nothing; the finally repeats the stop for the
	            // exception path.
	            loadingTimer.stop();
	            // getViewer returns null only when the lookup was interrupted; then nothing is
	            // posted and the previous view stays.
	            if (this.viewer != null)
	            {
	                SwingTask.invokeLater( new Runnable()
	                    {
	                        public void run()
	                        {
	                            // Checked on the EDT so a result from a superseded job never
	                            // replaces a newer one.
	                            if (getViewerJob == GetViewerJob.this)
	                            {
	                                updateViewer( viewer, node );
	                            }
	                        }
	                    });
	            }
			}finally{
				loadingTimer.stop();
			}
		}

		/**
		 * Tries in order a plugin preview, the default viewer for a broken link, a static image
		 * for audio-only media, the activation "preview" command, then the default or annotation
		 * viewer. An exception other than interruption becomes an error viewer, and a result still
		 * null becomes UnknownNodeViewer, so every non-interrupted lookup returns a component.
		 */
		private Component getViewer(Node theNode)
		{
			Component result = null;

			try
			{
				if (theNode != null)
				{
				    if (PluginNode.isPluginNode(theNode))
				    {
				        // createPluginViewer returns null when no factory accepts the node; the
				        // fallback after the try then supplies UnknownNodeViewer.
				        result = createPluginViewer( (PluginNode)theNode );
				    }
					else if( theNode instanceof LinkNode && ((LinkNode)theNode).isBroken() )
					{
						// A broken link gets the default viewer, given the node through a
						// DataHandler like the default viewers below.
						result = new DefaultNodeViewer();
						((CommandObject) result).setCommandContext("preview", new DataHandler( new NodeMimeTypeDataSource(theNode) ) );
					}
					else
					{
					    // Audio-only media has no picture, so a configured static image is shown
					    // instead.
					    if (isAudioOnly(node))
					    {
                            Image audioImage = ResourceUtilities.loadImageResource(
                              Configuration.getInstance().getString("net.lorrerel.GUI.ThumbnailResource.AudioOnly", "images/AudioOnly.png")); //$NON-NLS-1$
                            result = new ResizableImageComponent(audioImage);
					    }
					    else
					    {
	                        final Object commandObject =
	                            ActivationUtilities.getCommand( "preview",
	                                                            new NodeMimeTypeDataSource(theNode) );
	
	                        // A command that is not a Component cannot be embedded, so the
	                        // placeholder is used.
	                        if ( commandObject instanceof Component )
	                        {
	                            result = (Component)commandObject;
	                        }
	                        else if ( commandObject != null )
	                        {
	                            result = new UnknownNodeViewer();
	                        }
	
	                        // Reached only when activation found no preview command at all.
	                        if (result == null)
	                        {
	                            result = new DefaultNodeViewer();
	                            if (USE_ANNOTATION_AS_DEFAULT)
	                            {
	                                // If the node is image only,
	                                // we can use the annotation viewer as default
	                                GetProxyImageInfoCommand infoCommand = GetProxyImageInfoCommand.create();
	                                // This extra info request is made only when the annotation
	                                // option is on.
	                                Map info = infoCommand.executeGetInfo(
	                                        new ResponseHandler(), node);
	                                if ( info!=null && info.get("PreviewType") == GetProxyImageInfoCommand.IMAGE_TYPE_IMAGE)
	                                {
	                                    result = new AnnotationNodeViewer();
	                                }
	                            }
	                            ((CommandObject)result).setCommandContext(
	                                "preview",
	                                new DataHandler( new NodeMimeTypeDataSource(theNode) ) );
	
	                        }
					    }
					}
					// Only AbstractNodeViewer results receive listeners; other components are left
					// as they are.
					registerComponentModificationListeners( result );
				}
			}
			catch(InterruptedCommandException ex)
			{
				// the job was interrupted
				return null;
			}
			catch (Exception e)
			{
                // The failure is logged and also displayed in the panel through the error viewer.
                Log.write(e);
                result = createErrorViewer(e);
			}

		    if (result == null)
		    {
		        // Covers a plugin node with no usable factory, and a null node.
		        result = new UnknownNodeViewer();
		        registerComponentModificationListeners( result );
		    }

		    // We need to set the background to the nodeviewer panels background

		    result.setBackground( NodeViewerPanel.this.getBackground() );

			// Every returned component, including error and placeholder viewers, has been given
			// the panel's background.
			return result;
		}

		/**
		 * Asks each registered preview factory in turn; the first that accepts the context builds
		 * its view inside a new container. A factory that throws is logged and the next one is
		 * tried; null when none succeeds.
		 */
		private Component createPluginViewer(PluginNode pluginNode) {
	        final PreviewContext context = new PreviewContext( pluginNode );

	        final PluginViewManager manager = Application.getInstance().getPluginViewManager();
	        for (final PreviewFactory factory : manager.getPreviewFactories())
	        {
	            try
	            {
	                if (!factory.canHandleContext( context ))
	                    continue;

	                // invokeAndWait blocks this job thread until the Swing components have been
	                // built on the EDT.
	                return SwingTask.invokeAndWait(
	                    new Callable<Component>()
	                    {
	                        public Component call() throws Exception
	                        {
                                final Preview view = factory.createView();
                                final DefaultViewContainer container = new DefaultViewContainer();
                                container.getModel().addView( view );
                                view.setViewVisible( true );
                                view.selectView();
                                view.setContext( context );
                                return container;
	                        }
	                    }
	                );
	            }
	            catch (Throwable e)
	            {
	                LOG.log(Level.SEVERE, "Plugin factory throws exception", e); //$NON-NLS-1$
	            }
	        }

	        return null;
		}

	    /**
	     * Follows a sub-clip, or a sequence, to the first clip it forward-links to (a sequence
	     * whose first clip is a sub-clip goes one step further) and reads that clip's audio-only
	     * attribute, defaulting to false. No clip found also gives false.
	     */
	    private boolean isAudioOnly(Node node) throws CommandFailedException
	    {
	        if (node == null)
	            throw new NullPointerException("node");

	        final ProjectNode project = JXDKUtilities.getProjectNode(node);
	        // A disconnected project returns false before any dependency is queried.
	        if (project != null && !project.isConnected())
	            return false;

	        if (AvUtil.isSubClip(node))
	            node = Algorithms.firstNode(getClips(node));
	        else if (AvUtil.isSequence(node))
	        {
	            node = Algorithms.firstNode(getClips(node));
	            if (node != null && AvUtil.isSubClip(node))
	                node = Algorithms.firstNode(getClips(node));
	        }

            return node != null ?
                AudioOnlyNodeAttribute.getInstance()
                       .get(node, Boolean.valueOf( false )).booleanValue() : false;
	    }

	    /**
	     * Forward-link dependencies with usage "Abstract_Mob_Dependency", resolved with the mime
	     * type attribute keys.
	     */
	    private NodeCollection getClips(Node node) throws CommandFailedException
	    {
	        return node.dependencies()
	                    .usage( "Abstract_Mob_Dependency" )
	                    .type( DependencyType.TYPE_FORWARD_LINK )
	                    .resolve( MimeTypeAttribute.getInstance().getKeys() );
	    }
		
		/**
		 * Timer callback, so it runs on the EDT. The loading panel is created once per
		 * NodeViewerPanel and reused. It is shown only while this job is still current and its
		 * lookup has not yet produced a viewer.
		 */
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// Built even when this job turns out to be stale, so the panel is ready for the next
			// job.
			if (loadingViewer == null) {
        		loadingViewer = createLoadingViewer();
        	}
			if( getViewerJob == GetViewerJob.this && viewer == null ) {
	        	updateViewer(loadingViewer, node);
			}

		}
    }


	/**
	 * Runs on the job thread while the new viewer is still off screen, copying the panel's current
	 * listeners onto it.
	 */
	@SuppressWarnings("boxing")
    private void registerComponentModificationListeners(
			Component viewerComponent)
	{
		if(viewerComponent instanceof AbstractNodeViewer)
		{
			EventListener[] listenersToRegister = getComponentModificationListeners();
			for (int i = 0; i < listenersToRegister.length; i++)
			{
				((AbstractNodeViewer)viewerComponent)
						.addComponentModificationListener(
								(ComponentModificationListener) listenersToRegister[i]);
			}
		}
	}

	/** Creates a viewer component in case of errors. Gets
	 * invoked by the other viewer methods.
	 *
	 * @param ex the error to display
	 * @return the error viewer
	 */
	public static Component createErrorViewer(Throwable ex)
    {
		//unwrap invocation target exceptions if available
		while (ex instanceof InvocationTargetException)
		{
			// Unwraps nested wrappers until a non-wrapper or a null target: a wrapper around a
			// wrapper around an IOException displays the IOException.
			Throwable target = ((InvocationTargetException)ex).getTargetException();
			if (target == null)
				break;

			ex = target;
		}

		return new ErrorViewer(ex);
	}


    /** Creates the component that is shown while a viewer is
     * being loaded.
     *
     * @return the loading component
     */
     private Component createLoadingViewer()
     {
         // The label, alone at the center of a BorderLayout, spans the panel, and its centered
         // alignment keeps icon and text in the middle of the viewer area.
         final JPanel panel = new JPanel();
         panel.setLayout( new BorderLayout() );
         panel.setBackground( NodeViewerPanel.this.getBackground() );

         final JLabel label = new JLabel();
         label.setHorizontalAlignment( SwingConstants.CENTER );
         label.setIcon( UIManager.getIcon( "LoadingNode.icon" ) ); //$NON-NLS-1$
         label.setText( GuiLocalization.getInstance().getString( "net.lorrerel.GUI.LoadingTreeNode.Title" ) ); //$NON-NLS-1$
         label.setBackground( UIManager.getColor( "Preview.mainPanelBackground" ) ); //$NON-NLS-1$
         panel.add( label );

         return panel;
     }

    public void addComponentModificationListener(ComponentModificationListener listener)
    {
    	if(!Arrays.asList(getListeners(ComponentModificationListener.class)).contains(listener))
    	{
    		listeners.add(ComponentModificationListener.class, listener);
    	}
    }

    public void removeComponentModificationListener(ComponentModificationListener listener)
    {
        listeners.remove(ComponentModificationListener.class, listener);
    }

    public EventListener[] getComponentModificationListeners()
    {
        return listeners.getListeners(ComponentModificationListener.class);
    }


}
