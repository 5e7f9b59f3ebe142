/*
 * Builds a preview view whose only cue is a colored border showing the type of the displayed node.
 * A project handler puts the project node into the preview on each project change. A listener on
 * the preview's "node" property then starts a background job that looks up the node's type color.
 * When the job finishes, it wraps the preview in a two-pixel ring of that color around a thin
 * black line; a cleared node gets a black ring instead.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.util.associations.NodeTypeColorFactory;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.eventhandler.filter.NodeSelectionEventFilter;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ColorFactoryAttribute;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.DefaultPreviewView;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.attributes.NodeAttribute;

/**
 * Creates a view that preview nodes and provides color info.
 *
 */
public class HeadFrameViewFactory extends AbstractViewFactory {
	/**
	 * Shared by every view this factory creates; it is both the view's own border and the inner
	 * line of each compound border.
	 */
	private static Border DEFAULT_BORDER = BorderFactory.createLineBorder(Color.BLACK);

	/**
	 * Creates a new HeadFrameViewFactory.
	 */
	public HeadFrameViewFactory() {
		super(new ViewInfo(GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.view.HeadFrameViewFactory.Name"))); //$NON-NLS-1$
	}

	public View createView(ViewContext viewContext) {
		final DefaultPreviewView preview = new DefaultPreviewView();
		// Don't show the name, we are just a color.
		preview.getPreview().setNodeNameVisible(false);

		// Selection events with id 100 are dropped here; all others pass.
		preview.getPreview().setNodeSelectionEventFilter(new NodeSelectionEventFilter() {

			public boolean accept(NodeSelectionEvent event) {
				return event.getId() != 100;
			}
		});

		preview.setViewName(getViewInfo().getName());

		// The instance is not kept. Only its projectChanged callback matters, and setting the node
		// there fires the "node" listener below.
		new DefaultProjectHandler(){
			protected void projectChanged(ProjectNode node) {
				preview.getPreview().setNode(node);
			}
		};

		preview.setBorder(DEFAULT_BORDER);
		preview.getPreview().addPropertyChangeListener("node", new PropertyChangeListener(){ //$NON-NLS-1$
			// Built lazily on the first event and then reused for every later node.
			private ColorFactoryAttribute colorFactoryAttribute;
			private TypeColorJob job;
			
			public void propertyChange(PropertyChangeEvent evt) {
				if(colorFactoryAttribute == null) {
					colorFactoryAttribute = new ColorFactoryAttribute(new NodeTypeColorFactory());
				}
				
				Node node = preview.getPreview().getNode();
				
				if(node != null) {
					// At most one job is held; the earlier one is interrupted before a job for the
					// new node starts.
					if(job != null) {
						job.interrupt();
					}
					job = new TypeColorJob(preview, colorFactoryAttribute, node);
					job.start();
				}
				else {
					// Same ring shape as the colored case, so the layout doesn't shift when the
					// node becomes null.
					Border b = BorderFactory.createCompoundBorder(
							BorderFactory.createLineBorder(Color.BLACK,2),
							DEFAULT_BORDER);
					preview.getPreview().setBorder(b);
				}
				
			}
		});

		return preview;
	}

	/**
	 * Finds the color to use for the type border.
	 */
	class TypeColorJob extends AvidSwingWorker {
		private Node node;
		private DefaultPreviewView view;
		private NodeAttribute colorAttribute;
		
		private TypeColorJob(DefaultPreviewView view, NodeAttribute colorAttr, Node node) {
			if(node == null) {
				throw new NullPointerException("node"); //$NON-NLS-1$
			}
			if(colorAttr == null) {
				throw new NullPointerException("colorAttribute"); //$NON-NLS-1$
			}
			if(view == null) {
				throw new NullPointerException("view"); //$NON-NLS-1$
			}

			this.node = node;
			this.view = view;
			this.colorAttribute = colorAttr;
		}

		/**
		 * {@inheritDoc}
		 */
		public Object construct() throws Exception {
			Color borderColor = Color.BLACK;
			// Black is passed to the attribute lookup as its fallback value.
			borderColor = (Color)this.colorAttribute.get(this.node, borderColor); 
			return borderColor;
		}
		
		/**
		 * <p>Just sets the border color.</p>
		 */
		public void finished() {
			// get() returns the color produced by construct.
			Border b = BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder((Color)get(),2),
					DEFAULT_BORDER);
			view.getPreview().setBorder(b);
		}

	}

}
