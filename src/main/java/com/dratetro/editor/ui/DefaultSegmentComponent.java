/*
 * Draws a segment's header and body in the annotation pane. The header holds a bold title with the
 * name and length, an expand toggle, and move-up, move-down and delete buttons, each paired with a
 * condition on the pane and model. A head-frame preview sits below. One instance is reused, and
 * setContext rewrites its visible state from each context. Borders alternate between two styles by
 * child index, and all four borders receive the selection flag, while selected segments also get
 * white text.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.EditorBorderFactory.SegmentType;
import com.dratetro.editor.ui.EditorBorderFactory.Type;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.SegmentValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.editor.ui.model.service.HeadFrameService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.lorrerel.GUI.GuiLocalization;

class DefaultSegmentComponent extends AnnotationPaneRendererComponent {

	/**
	 * Defaults to true, so the button row is shown unless a caller turns editing mode off before
	 * setContext.
	 */
	private boolean editingMode = true;
	private final Box buttonPanel;
	private final JLabel label;
	private final AbstractButton expandButton;
	private final JLabel headFrameLabel;
	/**
	 * Each border position has two variants; setContext uses the FIRST ones for even child indexes
	 * and the SECOND ones for odd indexes.
	 */
	private final AnnotationRendererBorder topBorder1 = EditorBorderFactory
			.createSegmentBorder(Type.TOP, SegmentType.FIRST);
	private final AnnotationRendererBorder topBorder2 = EditorBorderFactory
			.createSegmentBorder(Type.TOP, SegmentType.SECOND);
	/**
	 * These compound versions wrap the selectable borders in empty spacing: 4 px above and 5 px on
	 * the right for the top, and only 5 px on the right for the middle.
	 */
	private final Border compoundTopBorder1;
	private final Border compoundTopBorder2;
	private final Border compoundMiddleBorder1;
	private final Border compoundMiddleBorder2;
	private final JPanel topPanel;
	private final JPanel content;
	private final AnnotationRendererBorder middleBorder1 = EditorBorderFactory
			.createSegmentBorder(Type.MIDDLE, SegmentType.FIRST);
	private final AnnotationRendererBorder middleBorder2 = EditorBorderFactory
			.createSegmentBorder(Type.MIDDLE, SegmentType.SECOND);

	public DefaultSegmentComponent() {
		super(new BorderLayout());
		// createEmptyBorder takes top, left, bottom and right, so this adds 4 px above the header
		// and 5 px on its right.
		Border spaceBorder = BorderFactory.createEmptyBorder(4, 0, 0, 5);
		compoundTopBorder1 = BorderFactory
				.createCompoundBorder(spaceBorder, topBorder1);
		compoundTopBorder2 = BorderFactory
				.createCompoundBorder(spaceBorder, topBorder2);

		spaceBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
		compoundMiddleBorder1 = BorderFactory.createCompoundBorder(spaceBorder,
				middleBorder1);
		compoundMiddleBorder2 = BorderFactory.createCompoundBorder(spaceBorder,
				middleBorder2);

		label = new JLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		// The expand button gets no condition (null), unlike the three edit buttons below.
		expandButton = createButton("toggleExpansionState",
				"DefaultSegmentComponent.ExpandedCollapsedIcon", null);
		expandButton.setFont(expandButton.getFont().deriveFont(Font.BOLD));
		expandButton.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		Box labelPanel = Box.createHorizontalBox();
		labelPanel.add(Box.createHorizontalStrut(4));
		labelPanel.add(expandButton);
		labelPanel.add(Box.createHorizontalStrut(4));
		labelPanel.add(label);

		AbstractButton deleteButton = createButton(
				JAnnotationPane.DELETE_SEGMENT_ACTION_KEY,
				"DefaultSegmentComponent.DeleteButtonIcon",
				new RendererActionCondition() {
					// Delete needs an editable pane and segment deletion switched on at the pane
					// level.
					public boolean isEnabled(AnnotationPaneRendererContext context) {
						return context.getAnnotationPane().isEditable()
								&&
								   context.getAnnotationPane()
								          .isSegmentDeleteEnabled();
					}
				});
		AbstractButton moveUpButton = createButton(
				JAnnotationPane.MOVE_UP_SEGMENT_ACTION_KEY,
				"DefaultSegmentComponent.MoveUpButtonIcon",
				new RendererActionCondition() {
					// Moving up needs an editable pane, the MOVE_SEGMENT capability and a previous
					// segment, so the first segment has it disabled.
					public boolean isEnabled(AnnotationPaneRendererContext context) {
						return context.getAnnotationPane().isEditable()
								&&
								   context.getModel()
									.isServiceSupported(Capability.MOVE_SEGMENT)
								&&
								   context.getModel()
								          .getPrevious(context.getSegment()) != null;
					}
				});
		AbstractButton moveDownButton = createButton(
				JAnnotationPane.MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY,
				"DefaultSegmentComponent.MoveDownButtonIcon",
				new RendererActionCondition() {
					// Same rule as move-up but checked against the next segment, so the last
					// segment cannot move down.
					public boolean isEnabled(AnnotationPaneRendererContext context) {
						return context.getAnnotationPane().isEditable()
								&&
								   context.getModel()
									.isServiceSupported(Capability.MOVE_SEGMENT)
								&&
								   context.getModel()
								          .getNext(context.getSegment()) != null;
					}
        });
		buttonPanel = Box.createHorizontalBox();
		buttonPanel.add(Box.createHorizontalStrut(4));
		buttonPanel.add(moveUpButton);
		buttonPanel.add(Box.createHorizontalStrut(2));
		buttonPanel.add(moveDownButton);
		buttonPanel.add(Box.createHorizontalStrut(2));
		buttonPanel.add(deleteButton);
		// Stays hidden until setContext shows it according to editing mode.
		buttonPanel.setVisible(false);

		topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(compoundTopBorder1);
		topPanel.add(labelPanel);
		// The labels fill the centre of the header while the buttons stay at its right edge.
		topPanel.add(buttonPanel, "East"); //$NON-NLS-1$

		headFrameLabel = new JLabel();
		headFrameLabel.setOpaque(true);
		headFrameLabel.setBackground(Color.WHITE);
		headFrameLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// This preferred size is also the size passed when the head frame is requested in
		// setContext.
		headFrameLabel.setPreferredSize(DefaultAnnotationComponent.DEF_HEAD_FRAME_SIZE);
		headFrameLabel.setPreferredSize(DefaultAnnotationComponent.DEF_HEAD_FRAME_SIZE);
		headFrameLabel.setPreferredSize(DefaultAnnotationComponent.DEF_HEAD_FRAME_SIZE);
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setOpaque(false);
		// Placing it at North keeps the preview at its preferred height instead of stretching it
		// to the body's height.
		previewPanel.add(headFrameLabel, "North");
		previewPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		content = new JPanel(new BorderLayout());
		content.add(previewPanel, "West");
		content.setBorder(compoundMiddleBorder1);
		add(topPanel, "North");
		add(content);
		setOpaque(true);
	}

	public boolean isEditingMode() {
		return editingMode;
	}

	public void setEditingMode(boolean editingMode) {
		this.editingMode = editingMode;
	}

	public void setContext(AnnotationPaneRendererContext context) {
		Segment segment = context.getSegment();
		SegmentValueMap data = segment.getValueMap();
		buttonPanel.setVisible(isEditingMode());
		// The length starts as its plain string form, and a model with the frame-number formatter
		// replaces it with a formatted string.
		String durationString = "" + segment.getLength();
		if (context.getModel().isServiceSupported(Capability.FRAME_NUMBER_FORMATTER)) {
			durationString = context.getModel().getService(Capability.FRAME_NUMBER_FORMATTER).formatFrameNumber(segment, segment.getLength(), false);
		}

		// The title comes from a localized pattern filled with the segment name and that length
		// string.
		label.setText(GuiLocalization.getInstance()
				.formatMessage(
						"com.dratetro.editor.ui.DefaultSegmentComponent.title", new Object[] {data.getName(), durationString})); //$NON-NLS-1$
		topBorder1.setSelected(context.isSelected());
		topBorder2.setSelected(context.isSelected());
		middleBorder1.setSelected(context.isSelected());
		middleBorder2.setSelected(context.isSelected());
		// Both labels are recoloured on every call because the component is shared between
		// segments.
		if (context.isSelected()) {
			label.setForeground(Color.WHITE);
			expandButton.setForeground(Color.WHITE);
		} else {
			label.setForeground(Color.BLACK);
			expandButton.setForeground(Color.BLACK);
		}
		// For example, child index 3 gives 3 % 2 = 1 and the second style, so neighbouring
		// segments alternate.
		if (context.getChildIndex() % 2 == 0) {
			topPanel.setBorder(compoundTopBorder1);
			content.setBorder(compoundMiddleBorder1);
		} else {
			topPanel.setBorder(compoundTopBorder2);
			content.setBorder(compoundMiddleBorder2);
		}
		// All three panels take the pane's background so the segment blends with it.
		Color bg = context.getAnnotationPane()
				.getBackground();
		topPanel.setBackground(bg);
		setBackground(bg);
		content.setBackground(bg);
		expandButton.setSelected(context.isExpanded());

		Capability<HeadFrameService> headFrameService = Capability.HEAD_FRAME;
		// Only models with the head-frame capability supply a preview, requested at the label's
		// preferred size.
		if(context.getModel().isServiceSupported(headFrameService)){
			HeadFrameService service = context.getModel().getService(headFrameService);
			HeadFrame headFrame = service.requestHeadFrame(segment, headFrameLabel.getPreferredSize());
			headFrameLabel.setIcon(headFrame.getIcon());
		}
	}
}
