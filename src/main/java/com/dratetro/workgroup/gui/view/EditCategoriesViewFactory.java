/*
 * Builds an inspector view for editing the categories of the selected database nodes and writing
 * them back. The factory creates an EditCategoriesView, and its EventHandler turns each content
 * event into a CategoryModel only when every selected node is a DbNode and any ProjectNode among
 * them is connected; otherwise the view is marked not visible. The view hands the model to a
 * CategoriesPanel and enables Apply while that panel reports edits. On Apply it runs a background
 * job that sets each node's categories, then reloads the model on the Swing thread.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.commands.SetNodeCategoriesCommand;
import com.dratetro.workgroup.abplugins.util.CategoryUtil;
import com.dratetro.workgroup.gui.categories.CategoriesPanel;
import com.dratetro.workgroup.gui.categories.CategoryModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeActionJob;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.job.Job;

public class EditCategoriesViewFactory extends AbstractViewFactory
{		
	static final String PANEL_NAME = "object.inspector.categories.panel";				
	static final String CATEGORIES_PANEL_NAME = "object.inspector.categories.panel.configure.categories.panel";	
	static final String APPLY_BUTTON_NAME = "object.inspector.categories.panel.apply.button";

    public EditCategoriesViewFactory(ViewInfo info)
    {
        super(info);
    }

    public View createView(ViewContext context)
    {
        View view = new EditCategoriesView();
        view.setViewName(getViewInfo().getName());
        view.setName(PANEL_NAME);
        return view;
    }

    class EditCategoriesView extends NodeView implements ActionListener
    {
    	private CategoriesPanel panel = new CategoriesPanel();
    	private JCheckBox autoApply;
    	
		public EditCategoriesView()
		{
			panel.setName(CATEGORIES_PANEL_NAME);
			JPanel content = new JPanel(new BorderLayout());
			content.add(panel);

			final JButton apply = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.ApplyButtonText"));
			apply.setName(APPLY_BUTTON_NAME);
			apply.addActionListener(this);
			// The starting enabled state copies the panel's edited flag, and the listener below
			// keeps it in step after each panel change.
			apply.setEnabled(panel.isModelEdited());

			panel.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e)
				{
					apply.setEnabled(panel.isModelEdited());					
				}});
			
			autoApply = new JCheckBox(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.EditCategoriesViewFactory.AutoApply.Text"));
			autoApply.setToolTipText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.EditCategoriesViewFactory.AutoApply.Tooltip"));			
			autoApply.setSelected(false);			
			// The box starts unselected and hidden, and nothing here selects it, so the
			// save-on-switch branch in setModel stays off.
			autoApply.setVisible(false);
			
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(autoApply);
			buttonPanel.add(apply);
			
			
			getContentPane().add(panel);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			
			// The handler passes each evaluated model into setModel through setContent.
			setContentHandler(new EventHandler(this));
			addViewStateListener(new ViewStateAdapter()
			{

				@Override
				public void viewDestroyed(ViewStateEvent event)
				{
					// Dropping the model on destroy releases the panel's nodes; with auto-apply
					// on, pending edits would be saved first.
					setModel(null);				
				}
			});
			// The view starts hidden until an event with valid nodes asks for it to be shown.
			setViewVisible(false);
		}
		
		public void setModel(CategoryModel model)
		{
			// This is an identity check, so setting the same model again neither resets the panel
			// nor triggers a save.
			if (model != panel.getModel())
			{
				// Pending edits go to the outgoing model before it is replaced, with no reload
				// because that model is being discarded.
				if (autoApply.isSelected() && panel.isModelEdited())
					saveModel(panel.getModel(),false);
				
				panel.setModel(model);
			}
		}
		
		/**
		 * A null model does nothing. Otherwise the job's overrides supply the model's node list
		 * and the per-node update.
		 */
		private void saveModel(final CategoryModel model,final boolean reloadModel)
		{
			if (model != null)
			{			
				Job job = new AbstractNodeActionJob(this)
				{			
					protected void performAction(Node node) throws CommandFailedException,
							OperationVetoException, Exception
					{
						// get the categories for this node
						String categoryString = model.getCategories((DbNode)node);		
						// The model returns the categories as one string, which is turned into a
						// list for the command.
						SetNodeCategoriesCommand cmd = SetNodeCategoriesCommand.create();
						cmd.setCategories(CategoryUtil.asList(categoryString));
						// The command's response is ignored through the null handler.
						cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
					}
			
					protected List createNodeList() throws CommandFailedException, Exception
					{
						return model.getNodes();
					}
			
					protected void fireAsynchronousOperationEnded()
					{
						super.fireAsynchronousOperationEnded();
						if (reloadModel)
						{					
							// The reload is scheduled with SwingTask so the model refresh runs on
							// the event thread.
							SwingTask.invokeLater(new Runnable() {
			
								public void run()
								{
									model.reloadModel();
								}});
						
						}					
					
					}
				};						
				job.start();			
			}
		}
		
		public void actionPerformed(ActionEvent e)
		{				
			CategoryModel model = panel.getModel();				
			// Apply asks for a reload so the panel shows the stored categories after the save. A
			// panel with no model is skipped by saveModel.
			saveModel(model,true);
		}		
    }

	/**
	 * Returns the list itself or null. It is null for an empty list, for any node that is not a
	 * DbNode, or for any disconnected ProjectNode. For example, a DbNode plus a disconnected
	 * ProjectNode gives null.
	 */
	private static List validateDbNodes(List nodes)
	{
		if (nodes.isEmpty()) return null;
		
		Iterator i = nodes.iterator();
		while(i.hasNext())
		{
			Node node = (Node)i.next();
			if (!(node instanceof DbNode)) return null;
			
			if (node instanceof ProjectNode)
			{
				ProjectNode pn = (ProjectNode)node;
				if (!pn.isConnected()) return null;
			}
		}
		
		return nodes;
	}
	
	static class EventHandler extends ObjectInspectorViewContentHandler<CategoryModel>
	{
		private final EditCategoriesView view;
		
		public EventHandler(EditCategoriesView view)
		{
			this.view = view;
		}

		protected void setContent(CategoryModel model)
		{
			view.setModel(model);		
		}

		protected CategoryModel evaluateEvent(ContentHandlerEvent e) throws NodeViewContentHandler.EventVetoException
		{
			// can we show this view for the Event
			if (!shouldEventHandled(e))
				throw new NodeViewContentHandler.EventVetoException();
			
			// A null list makes the view not visible and yields no model.
			List nodes = validateDbNodes(e.getNodes());
			e.setViewShouldBeVisible(nodes != null);
			
			if (nodes != null)
			{
				// Each accepted event builds a fresh model, so setModel's identity check sees it
				// as new.
				return new CategoryModel(nodes);
			}
			else
			{
				return null;
			}		
		}		
	}
}
