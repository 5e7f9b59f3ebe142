/*
 * Base panel for annotation renderers whose painted buttons must still react to the mouse.
 * Subclasses register buttons through createButton, which joins an icon, an action and an enable
 * rule. The pane passes a context and a point to updateState, isAction or excuteAction. Each call
 * first refreshes every registered action's rollover and enabled state for that point, and then
 * the first action under the point, in registration order, is reported or clicked.
 */
package com.dratetro.editor.ui;

import java.awt.LayoutManager;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

public abstract class AnnotationPaneRendererComponent extends JPanel implements AnnotationPaneActionRenderer {

	static interface RendererActionCondition {

		public boolean isEnabled(AnnotationPaneRendererContext annotationPaneRendererContext);

	}
	static interface RendererAction {

		public boolean isMouseOver();

		public boolean isEnabled();

		public void executeAction();

		public void updateState(AnnotationPaneRendererContext annotationPaneRendererContext, Point pos);
	}
	static class DefaultRendererActionCondition implements RendererActionCondition {
		
		/**
		 * Enabled only when the pane is editable and either no annotation is shown or its value
		 * map is editable.
		 */
		public boolean isEnabled(AnnotationPaneRendererContext context) {
			if(context.getAnnotationPane().isEditable() == true) {
				if(context.getAnnotation() == null || 
					context.getAnnotation().getValueMap().isEditable() == true)
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Button drawn inside a rendered cell. It uses the basic UI with no border, background or
	 * focus painting, and it takes no keyboard focus.
	 */
	class ToolButton extends JButton implements RendererAction {

		private final RendererActionCondition enabledChecker;

		public ToolButton(RendererActionCondition enabledChecker) {
			this.enabledChecker = enabledChecker;
			setUI(new BasicButtonUI());
			setBorder(null);
			setOpaque(false);
			setBorderPainted(false);
			setBackground(null);
			setFocusPainted(false);
			setFocusable(false);
		}

		public boolean isMouseOver() {
			return getModel().isRollover();
		}

		/**
		 * Converts the point from this panel's coordinates into the parent's, where getBounds
		 * applies; a null point counts as outside.
		 */
		private boolean isMouseOver(Point location) {
			if (location != null) {
				location = SwingUtilities.convertPoint(AnnotationPaneRendererComponent.this, location, getParent());
				return getBounds().contains(location);
			}
			return false;
		}

		public void executeAction() {
			doClick();
		}

		private boolean isEnabled(AnnotationPaneRendererContext context) {
			// A null checker means the button is always enabled.
			return (this.enabledChecker == null || this.enabledChecker.isEnabled(context));
		}

		/**
		 * Rollover is set from the supplied point rather than from real mouse events, so
		 * isMouseOver reflects the last updateState call.
		 */
		public void updateState(AnnotationPaneRendererContext context, Point pos) {
			getModel().setRollover(isMouseOver(pos));
			setEnabled(isEnabled(context));
		}
	}

	/**
	 * Registration order matters: the first action under the point wins.
	 */
	private List<RendererAction> rendererActions = new ArrayList<RendererAction>();

	public AnnotationPaneRendererComponent(LayoutManager layout) {
		super(layout);
	}

	public AnnotationPaneRendererComponent() {
		super();
	}
	
	public void updateState(AnnotationPaneRendererContext annotationPaneRendererContext, Point pos) {
		if (annotationPaneRendererContext == null) throw new NullPointerException("context");
		
		for (RendererAction action : this.rendererActions) {
			action.updateState(annotationPaneRendererContext, pos);
		}
	}

	public boolean isAction(AnnotationPaneRendererContext context, Point position) {
		if (context == null) throw new NullPointerException("context");
		
		RendererAction actionState = getActionState(context, position);
		return (actionState != null);
	}
	
	/**
	 * Clicks the action under the point only if it is enabled; true means an action ran.
	 */
	public boolean excuteAction(AnnotationPaneRendererContext context, Point position) {
		if (context == null) throw new NullPointerException("context");
		
		RendererAction actionState = getActionState(context, position);
		if (actionState != null && actionState.isEnabled()) {
			actionState.executeAction();
			return true;
		}
		return false;
	}

	private RendererAction getActionState(AnnotationPaneRendererContext context, Point position) {
		if (context == null) throw new NullPointerException("context");
		
		updateState(context, position);
		for (RendererAction action : this.rendererActions) {
			if (action.isMouseOver()) {
				return action;
			}
		}
		
		return null;
	}
	
	protected void addRendererAction(RendererAction rendererAction) {
		if (rendererAction == null) throw new NullPointerException("rendererAction");
		this.rendererActions.add(rendererAction);
	}
	
	
	
	/**
	 * Wraps the key in AnnotationPaneForwardAction so that a click runs the enclosing pane's
	 * action of that name.
	 */
	protected AbstractButton createButton(Object actionKey, String iconKey, RendererActionCondition enabledChecker) {
		if (actionKey == null) throw new NullPointerException("actionKey");
		return createButton(iconKey, new AnnotationPaneForwardAction(actionKey), enabledChecker);
	}
	/**
	 * The icon comes from UIManager by key, with an optional key plus ".rollOver" icon. Text is
	 * cleared after setAction, which would otherwise copy the action's name onto the button.
	 */
	protected AbstractButton createButton(String iconKey, Action action, RendererActionCondition enabledChecker) {
		if (iconKey == null) throw new NullPointerException("iconKey");
		ToolButton button = new ToolButton(enabledChecker);
		button.setAction(action);
		button.setIcon(UIManager.getIcon(iconKey));
		Icon rollOverIcon = UIManager.getIcon(iconKey + ".rollOver");
		if (rollOverIcon != null) {
			button.setRolloverIcon(rollOverIcon);
		}
		button.setText("");
		addRendererAction(button);
		return button;
	}

}
