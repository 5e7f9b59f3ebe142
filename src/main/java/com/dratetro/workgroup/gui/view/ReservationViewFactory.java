package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.components.ReservationPane;

import java.util.List;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;

/**
 * This view factory provides implementation for a view with name "object.inspector.reservations.tab".
 *
 * It contains a panel with name "object.inspector.reservations.panel".
 */
public class ReservationViewFactory extends AbstractViewFactory
{
	//*-------------------------------------------------- Class Fields

	/**
	 * The "object.inspector.reservations.tab" panel name
	 */
	final static String PANEL_NAME = "object.inspector.reservations.tab";

	/**
	 * The "object.inspector.reservations.panel" panel name
	 */
	final static String RESERVATION_PANEL_NAME = "object.inspector.reservations.panel";


	//*-------------------------------------------------- Constructors

	/**
	 * Creates the ReservationViewFactory
	 *
	 * @param info
	 * the ViewInfo of the view factory
	 */
	public ReservationViewFactory(ViewInfo info)
	{
		super(info);
	}

	//*-------------------------------------------------- Methods

	/**
	 * Creates the NodeView.
	 *
	 * This creates and returns a new node view having "object.inspector.reservations.tab" with
	 * "object.inspector.reservations.panel" component inside.
	 *
 	 * @param context
	 * view context responsible for creating the view
	 *
	 * @return
	 * the NodeView representing the "object.inspector.reservations.tab" with "object.inspector.reservations.panel"
	 * component inside
	 */
	public View createView(ViewContext context)
	{
		// The pane is named so it can be found by name inside the tab.
		ReservationPane reservation = new ReservationPane();
		reservation.setName(RESERVATION_PANEL_NAME);

		NodeView view = new NodeView();
		view.setName(PANEL_NAME);
		// The tab title comes from the ViewInfo given to the constructor.
		view.setViewName(getViewInfo().getName());

		view.getContentPane().add(reservation);

		SelectionHandler selectionHandler = new SelectionHandler(reservation);
		view.setContentHandler(selectionHandler);

		return view;
	}

	//*-------------------------------------------------- Inner Classes
	class SelectionHandler extends ObjectInspectorViewContentHandler<FolderNode>
	{
        private ReservationPane reservation;

        public SelectionHandler(ReservationPane reservation)
        {
            this.reservation = reservation;
        }

        /**
		 * Sets the content to the panel.
		 *
		 * @param node
		 * The content to set
		 */
        protected void setContent(FolderNode node)
        {
        	reservation.setFolder(node);
        }

        /**
		 * Creates the content which is needed to display in the panel. Throws
		 * EventVetoException if the event is not to be handled.
		 */
        protected FolderNode evaluateEvent(ContentHandlerEvent e) throws NodeViewContentHandler.EventVetoException
        {
        	if (!shouldEventHandled(e))
        	{
               throw new NodeViewContentHandler.EventVetoException();
            }

        	// Visibility is set first so every branch that returns a folder leaves the view shown;
        	// other paths hide it below.
        	e.setViewShouldBeVisible(true);

            List<Node> nodes = e.getNodes();

            // Multiple or empty selections hide the view; a null node list here would throw.
            if (nodes.size() == 1)
            {
            	Node node = nodes.get(0);

            	// Only project nodes can be disconnected; other nodes count as connected.
            	boolean isConnected = true;

            	if (node instanceof ProjectNode)
            	{
            		isConnected = ((ProjectNode) node).isConnected();
            	}

            	try
            	{
            		if (isConnected)
            		{
            			if (node instanceof FolderNode)
            			{
            				return (FolderNode) node;
            			}
            			else
            			{
            				// Only the direct parent is tried; a parent that is not a folder hides
            				// the view.
            				node = node.getParent();

            				if (node instanceof FolderNode)
            				{
            					return (FolderNode) node;
            				}
            			}
            		}
            	}
            	catch (CommandFailedException ex)
            	{
            		// The cast assumes the handler returns null or a FolderNode.
            		return handleCommandFailedException(e, ex);
            	}
            }

            e.setViewShouldBeVisible(false);
            return null;
        }
    }
}
