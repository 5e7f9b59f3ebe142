/*
 * Renders one annotation as a two-part card. A header row holds a bold position-and-user label
 * plus truncate and delete buttons inside a TOP border. Below it, a head-frame preview sits beside
 * a wrapping comment area inside an END border. setContext fills every part from an
 * AnnotationPaneRendererContext: editability, formatted position, accent color, selection and
 * head-frame icon. ColorRendererAction swaps the border color between currentColor and hoverColor
 * as the mouse enters or leaves the left color strip, and a document listener shows the truncate
 * button once the comment passes 1024 characters.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.geom.PaintUtils;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.FrameNumberFormatterService;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.editor.ui.model.service.HeadFrameService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.FixedLengthDocument;

/**
 * Default component for rendering annotations inside a {@link JAnnotationPane}.
 * It simply paints a small comment in a small text field.
 * 
 */
class DefaultAnnotationComponent extends AnnotationPaneRendererComponent {

	/**
	 * If <code>true</code> the component shows the complete popup. Otherwise it
	 * shows the small annotation.
	 * 
	 */
	private boolean editingMode = true;

	/**
	 * Shows the formatted position and user name; "--" until setContext runs.
	 */
	private final JLabel label;
	private final JTextArea textArea;
	private final JLabel headFrameLabel;

	/**
	 * Top section of the annotation border
	 */
	private final AnnotationRendererBorder topBorder = EditorBorderFactory
			.createAnnotationBorder(EditorBorderFactory.Type.TOP);
	private final AnnotationRendererBorder endBorder = EditorBorderFactory
			.createAnnotationBorder(EditorBorderFactory.Type.END);
	/**
	 * Assigned the same empty border as deselectedBorder, so selection shows only through the
	 * label color and the border gradients.
	 */
	private final Border selectedBorder;
	private final Border deselectedBorder;

	/**
	 * Button to delete the current annotation
	 */
	private AbstractButton deleteButton;
	/**
	 * Button to truncate the annotations comment
	 */
	private AbstractButton truncateButton;

	/* package */static final Dimension DEF_HEAD_FRAME_SIZE = new Dimension(72,
			54);

	/**
	 * Current color of the annotation
	 */
	private Color currentColor;

	/**
	 * Current color of the annotatation when the mouse hovers over it
	 */
	private Color hoverColor;

	/**
	 * Creates a new instance of {@link DefaultAnnotationComponent}.
	 */
	public DefaultAnnotationComponent() {
		super(new BorderLayout());
		label = new JLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText("--"); //$NON-NLS-1$

		textArea = new JTextArea();
		textArea.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// The listener is attached to this new document, not the default one it replaces, so it
		// must come after setDocument to see any edits.
		FixedLengthDocument document = new FixedLengthDocument(32000, true);
		textArea.setDocument(document);
		document.addDocumentListener(new TruncateListener());

		Box labelPanel = Box.createHorizontalBox();
		labelPanel.add(Box.createHorizontalStrut(4));
		labelPanel.add(label);
		labelPanel.setOpaque(false);

		// Starts hidden; TruncateListener shows it only for long comments.
		truncateButton = createButton(
				JAnnotationPane.TRUNCATE_ANNOTATION_COMMENT_ACTION_KEY,
				"DefaultAnnotationComponent.TruncateButtonIcon", //$NON-NLS-1$
				new DefaultRendererActionCondition());
		// Disabled state uses the icon under the Button.privateIcon key, and the delete button
		// does the same.
		truncateButton.setDisabledIcon(UIManager
				.getIcon("Button.privateIcon"));
		truncateButton.setVisible(false);
		truncateButton.setToolTipText(GuiLocalization.getInstance().getString(
				"com.dratetro.editor.ui.TruncateButton.Tooltip")); //$NON-NLS-1$

		deleteButton = createButton(
				JAnnotationPane.DELETE_ANNOTATION_ACTION_KEY,
				"DefaultAnnotationComponent.DeleteButtonIcon", //$NON-NLS-1$
				new DefaultRendererActionCondition());
		deleteButton.setDisabledIcon(UIManager
				.getIcon("Button.privateIcon"));

		Box buttonPanel = Box.createHorizontalBox();
		buttonPanel.add(Box.createHorizontalStrut(4));
		buttonPanel.add(truncateButton);
		buttonPanel.add(deleteButton);
		buttonPanel.setOpaque(false);
		buttonPanel.setVisible(true);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(topBorder);
		topPanel.setOpaque(false);

		JPanel headPanel = new JPanel(new BorderLayout());
		headPanel.add(labelPanel);
		headPanel.add(buttonPanel, BorderLayout.EAST);
		headPanel.setOpaque(false);
		headPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

		headFrameLabel = new JLabel();
		headFrameLabel.setOpaque(true);
		headFrameLabel.setBackground(Color.WHITE);
		headFrameLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		headFrameLabel.setPreferredSize(DEF_HEAD_FRAME_SIZE);
		headFrameLabel.setMaximumSize(DEF_HEAD_FRAME_SIZE);
		headFrameLabel.setMaximumSize(DEF_HEAD_FRAME_SIZE);

		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setOpaque(false);
		previewPanel.add(headFrameLabel, BorderLayout.NORTH);
		previewPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

		JPanel textAndHeadPanel = new JPanel(new BorderLayout());
		textAndHeadPanel.setOpaque(false);
		textAndHeadPanel.add(headPanel, BorderLayout.NORTH);
		textAndHeadPanel.add(textArea);

		JPanel content = new JPanel(new BorderLayout());
		content.add(textAndHeadPanel);
		content.add(previewPanel, BorderLayout.WEST);
		content.setBorder(endBorder);
		content.setOpaque(false);

		// Outer padding of 4 on three sides and 10 on the right, used whether or not the
		// annotation is selected.
		deselectedBorder = BorderFactory.createEmptyBorder(4, 4, 4, 10);
		selectedBorder = deselectedBorder;

		setBorder(deselectedBorder);
		add(topPanel, BorderLayout.NORTH);
		add(content);
		setOpaque(false);
		// Registers the hover-sensitive color action that reacts to the left color strip.
		addRendererAction(new ColorRendererAction());
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Ctrl+1 trigger the color action while a child
		// such as the text area has focus.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK),
						JAnnotationPane.EDIT_ANNOTATION_COLOR_ACTION_KEY);
		getActionMap().put(
				JAnnotationPane.EDIT_ANNOTATION_COLOR_ACTION_KEY,
				new AnnotationPaneForwardAction(
						JAnnotationPane.EDIT_ANNOTATION_COLOR_ACTION_KEY));
	}

	/**
	 * @return whether this annotation was hit and therefore is editable
	 */
	public boolean isEditable(MouseEvent evt) {
		// Event coordinates are relative to this component. Only a hit on the text area counts, so
		// clicks on the label, buttons or preview return false.
		Component comp = SwingUtilities.getDeepestComponentAt(this, evt.getX(),
				evt.getY());
		return comp == textArea;
	}

	/**
	 * @return the region for the color border
	 */
	private Shape getColorBorderRegion() {
		// Uses the top border's insets for the whole height; for a 200-pixel-tall component this
		// gives the rectangle at x 0, y 5, width 20, height 193.
		Insets insets = topBorder.getBorderInsets(this);
		Dimension size = getSize();
		return new Rectangle(0, insets.top, insets.left, size.height
				- insets.top - insets.bottom);
	}

	/**
	 * @return whether this component shows the popup frame
	 */
	public boolean isEditingMode() {
		return editingMode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.editor.ui.AnnotationPaneRendererComponent#setEditingMode(boolean)
	 */
	public void setEditingMode(boolean editingMode) {
		this.editingMode = editingMode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.editor.ui.AnnotationPaneRendererComponent#getTextComponent()
	 */
	public JTextComponent getTextComponent() {
		return textArea;
	}

	public void setHoverColor(Color color) {
		this.hoverColor = color;
	}

	public void setColor(Color color) {
		this.currentColor = color;
		// The hover color is always derived from the new color with an offset of -50, discarding
		// any earlier setHoverColor value.
		setHoverColor(PaintUtils.modify(color, -50));
		updateColor(color);
	}

	/**
	 * Updates the color of this renderer
	 * 
	 * @param color
	 */
	private void updateColor(Color color) {
		// Compared by reference, so an equal but distinct Color instance still updates both
		// borders and repaints; only the same instance is skipped.
		if (topBorder.getColor() != color) {
			topBorder.setColor(color);
			endBorder.setColor(color);
			repaint();
		}
	}

	public void setContext(AnnotationPaneRendererContext context) {
		Annotation annotation = context.getAnnotation();
		AnnotationValueMap data = annotation.getValueMap();
		// Editability from the value map drives the delete button and the text area; the truncate
		// button is left as it is.
		boolean ediable = annotation.getValueMap().isEditable();
		deleteButton.setEnabled(ediable);
		textArea.setEditable(ediable);
		textArea.setEnabled(ediable);

		long position = context.getModel().getAnnotationPosition(
				annotation);
		// Defaults to the plain number, for example 42 gives "42" and a label of "42 - " plus the
		// user name; a frame number formatter replaces it when the model supports one.
		String fontNumberText = position + ""; //$NON-NLS-1$
		if (context.getModel().isServiceSupported(
				Capability.FRAME_NUMBER_FORMATTER)) {
			FrameNumberFormatterService service = context.getModel().getService(
					Capability.FRAME_NUMBER_FORMATTER);
			fontNumberText = service.formatFrameNumber(annotation, position,
					true);
		}

		label.setText(fontNumberText + " - " + data.getUserName()); //$NON-NLS-1$
		// Besides storing the color this resets the hover color and may repaint, so any hover
		// highlight is replaced until the color action updates again.
		setColor(data.getColor().toColor());

		// Both borders switch between their normal and selected color sets with the selection.
		topBorder.setSelected(context.isSelected());
		endBorder.setSelected(context.isSelected());

		if (context.isSelected()) {
			label.setForeground(Color.WHITE);
			setBorder(selectedBorder);
		} else {
			label.setForeground(Color.BLACK);
			setBorder(deselectedBorder);
		}
		textArea.setText(data.getComment());
		setBackground(context.getAnnotationPane().getBackground());

		Capability<HeadFrameService> headFrameCap = Capability.HEAD_FRAME;
		// Without the head frame capability the label keeps whatever icon it had from earlier use.
		if (context.getModel().isServiceSupported(headFrameCap)) {
			HeadFrameService headFrameService = context.getModel().getService(
					headFrameCap);
			HeadFrame headFrame = headFrameService.requestHeadFrame(annotation,
					DEF_HEAD_FRAME_SIZE);
			headFrameLabel.setIcon(headFrame.getIcon());
		}

	}

	/**
	 * Sets the icon of the head frame to display.
	 * 
	 * @param icon
	 */
	public void setIcon(Icon icon) {
		headFrameLabel.setIcon(icon);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// In editing mode the height is reset to the preferred height before each paint, so the
		// card grows and shrinks with the text while keeping its width.
		if (isEditingMode())
			setSize(getSize().width, getPreferredSize().height);
		super.paint(g);
	}

	public String getComment() {
		return textArea.getText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		// A null event, or a hit on this component itself, falls back to the component's own
		// tooltip.
		if (event != null) {
			Component comp = SwingUtilities.getDeepestComponentAt(this,
					event.getX(), event.getY());
			// The event is converted into the child's coordinates so that child can resolve its
			// own tooltip.
			if (comp != this && comp instanceof JComponent) {
				return ((JComponent) comp).getToolTipText(SwingUtilities
						.convertMouseEvent(this, event, comp));
			}
		}
		return super.getToolTipText(event);
	}

	private final class TruncateListener implements DocumentListener {
		public void update(int length) {
			// Visible only above 1024 characters; for example, 1025 shows the button and 1024
			// hides it.
			truncateButton.setVisible(length > 1024);
			if (!truncateButton.isVisible()) {
				// Clearing rollover when hiding keeps the button from reappearing still
				// highlighted.
				truncateButton.getModel().setRollover(false);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent
		 * )
		 */
		public void changedUpdate(DocumentEvent e) {
			// Attribute changes do not alter the length, but recomputing keeps all three callbacks
			// the same.
			update(e.getDocument().getLength());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent
		 * )
		 */
		public void insertUpdate(DocumentEvent e) {
			update(e.getDocument().getLength());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent
		 * )
		 */
		public void removeUpdate(DocumentEvent e) {
			update(e.getDocument().getLength());
		}
	}

	/**
	 * Rendere action to change the color
	 */
	class ColorRendererAction extends AnnotationPaneForwardAction implements
			RendererAction {
		private static final long serialVersionUID = 8205393228047457947L;

		public ColorRendererAction() {
			super(JAnnotationPane.EDIT_ANNOTATION_COLOR_ACTION_KEY);
		}

		/**
		 * If the mouse is currently over this piece
		 */
		private boolean isOver = false;

		/**
		 * @param location
		 * @return if the mouse curser currently hits the button
		 */
		private boolean isMouseOver(Point location) {
			// A null location never counts as over the strip.
			return location != null
					&& getColorBorderRegion().contains(location);
		}

		/**
		 * Sets the mouse to over mode.
		 * 
		 * @param over
		 */
		private void setMouseOver(boolean over) {
			// updateColor repaints only when the color instance actually changes, so repeated
			// calls with the same state are cheap.
			if (over)
				updateColor(hoverColor);
			else
				updateColor(currentColor);

			isOver = over;
		}

		public boolean isMouseOver() {
			// A disabled action never reports the mouse as over it, whatever isOver holds.
			return isEnabled() && isOver;
		}

		public void executeAction() {
			// Fires the action with this component as source, id 0 and the action key's string as
			// command.
			actionPerformed(new ActionEvent(DefaultAnnotationComponent.this, 0,
					getActionKey().toString()));
		}

		private boolean isEnabled(AnnotationPaneRendererContext context) {
			// The action is enabled only while the whole annotation pane is editable.
			return context.getAnnotationPane().isEditable();
		}

		public void updateState(AnnotationPaneRendererContext context,
				Point p) {
			// When disabled, the hover state is forced off so the strip falls back to
			// currentColor.
			setEnabled(isEnabled(context));
			if (!isEnabled())
				setMouseOver(false);
			else
				setMouseOver(isMouseOver(p));
		}
	}
}
