package net.lorrerel.GUI.dialogs.commands;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.combobox.CommentComboBox;
import net.lorrerel.GUI.combobox.NodeComboBoxEditor;
import net.lorrerel.GUI.combobox.NodeComboBoxRenderer;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.components.JCalendarField;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.VersionTimeAttribute;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Pair;

/**
 * Dialog for entering a label name, comment and date.
 * <p>
 * The Ok button is only enabled for non-empty label names. When the user
 * chooses an existing label this dialog will show the label's current comment
 * and version time. These fields can be changed in this dialog.
 */
public final class AddLabelDialog extends AdvancedDialog {

	private CommentComboBox commentBox;

	private JComboBox nameField;

	private JCalendarField dateField;

	/**
	 * Constructs a new label dialog used to enter info on where to create a
	 * label.
	 */
	public AddLabelDialog(final AbstractGUIAction action) {
		super();
		final String actionName = action.getName();
		setTitle(actionName);
		setOkButtonText(actionName);
		setIcon(action.getLargeIcon());
		this.commentBox = new CommentComboBox();
		this.nameField = createNameField();
		this.dateField = createDateField();
		setBasic(createBasic());
		// The OK button state is set once here, because the listeners below only fire on later
		// edits or selections.
		setOkButtonEnabled(isValidLabelName(getNameField().getSelectedItem()));
	}

	/**
	 * Sets the node list of labels added to this dialog.
	 * 
	 * @param labels
	 *            the labels to add
	 */
	public void setLabels(List<? extends Node> labels) {
		if (labels == null) {
			labels = Collections.emptyList();
		}
		// A fresh model replaces the list outright; a null list becomes an empty model instead of
		// failing.
		getNameField().setModel(new DefaultComboBoxModel(labels.toArray()));
	}

	/**
	 * Sets the default label.
	 * 
	 * @param defaultLabel
	 *            the default label to be selected in the name-field. May be
	 *            null to indicate no default selected.
	 */
	public void setDefaultLabel(Node defaultLabel) {
		final JComboBox nameField = getNameField();
		if (defaultLabel != null) {
			nameField.setSelectedItem(defaultLabel);
		} else {
			// An empty string rather than null keeps getLabelName safe to call, since it calls
			// toString on the selected item.
			nameField.setSelectedItem("");
		}
	}

	/**
	 * Gets the label name entered or chosen by the user.
	 * 
	 * @return the label name of the current label or possibly the new name.
	 *         Never returns null (but may return an empty string).
	 */
	public String getLabelName() {
		// Leading and trailing blanks are trimmed here but not in isValidLabelName, so a name of
		// only spaces enables OK yet comes back as an empty string.
		return getNameField().getSelectedItem().toString().trim();
	}

	/**
	 * Gets the comment as entered by the user.
	 * 
	 * @return the comment as entered in the comment field.
	 */
	public String getComment() {
		return getCommentBox().getText();
	}

	/**
	 * Gets the label date as entered or chosen by the user.
	 * 
	 * @return the label date chosen.
	 */
	public Date getDate() {
		return getDateField().getTime();
	}

	/* ===== PRIVATES ===== */

	/*
	 * Gets the comment box.
	 */
	private CommentComboBox getCommentBox() {
		return commentBox;
	}

	/*
	 * Gets the name field.
	 */
	private JComboBox getNameField() {
		return nameField;
	}

	/*
	 * Gets the date field.
	 */
	private JCalendarField getDateField() {
		return dateField;
	}

	private JLabel createCommentLabel() {
		String text = GuiLocalization
				.getInstance()
				.getString("net.lorrerel.GUI.AddLabelDialog.CommentLabel.Text");
		return new JLabel(text);
	}

	private JLabel createNameLabel() {
		String text = GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.AddLabelDialog.NameLabel.Text");
		return new JLabel(text);
	}

	private JLabel createDateLabel() {
		String text = GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.AddLabelDialog.DateLabel.Text");
		return new JLabel(text);
	}

	private JCalendarField createDateField() {
		SimpleDateFormat format = (SimpleDateFormat) DateFormat
				.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		return new JCalendarField(format);
	}

	private JComboBox createNameField() {
		final JComboBox nameField = new JComboBox();
		{
			final NodeComboBoxRenderer renderer = new NodeComboBoxRenderer();
			nameField.setRenderer(renderer);
		}
		{
			final NodeComboBoxEditor editor = new NodeComboBoxEditor();
			nameField.setEditor(editor);
		}
		{
			nameField.setEditable(true);
		}
		nameField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// get the chosen item
				final Object selection = nameField.getSelectedItem();
				// Only an existing label, a Node, loads its values; typed text is a String and
				// leaves the comment and date as they are.
				if (selection instanceof Node) {
					// get the node's comment and version time
					new AvidSwingWorker<Pair<String, Instant>>() {
						@Override
						public Pair<String, Instant> construct()
								throws Exception {
							Node selNode = (Node) selection;
							// A label with no comment gives an empty string, and one with no
							// version time gives the current instant.
							return Pair.valueOf(CommentAttribute.getInstance()
									.get(selNode, ""),
									VersionTimeAttribute.getInstance().get(
											selNode, Instant.now()));
						}

						@SuppressWarnings("synthetic-access")
						@Override
						public void finished() {
							Pair<String, Instant> value = get();
							// place the node's comment into the comment box
							getCommentBox().setText(value.getFirst());
							// place the node's version time in the date field
							getDateField().setTime(value.getSecond().toDate());
						}
					}.start();
				}
			}
		});
		{
			// set up field filter
			if (!(nameField.getEditor().getEditorComponent() instanceof JTextComponent)) {
				throw new AssertionError("Comp is not a JTextComponent");
			}
			final JTextComponent textComp = (JTextComponent) nameField.getEditor().getEditorComponent();
			// The filter document replaces the editor's document, so only characters it allows can
			// be typed into a label name.
			textComp.setDocument(CharacterFilterDocument.getFilenameDocument());
			// make sure the enabling of the ok button takes editor interaction
			// into account
			nameField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void keyReleased(KeyEvent e) {
					final String name = ((JTextField)e.getSource()).getText();
					setOkButtonEnabled(isValidLabelName(name));
				}
			});
			// controls the ok button state
			nameField.addItemListener(new ItemListener() {
				@SuppressWarnings("synthetic-access")
				public void itemStateChanged(ItemEvent e) {
					final Object obj = e.getSource();
					if (obj instanceof JComboBox) {
						final JComboBox combo = (JComboBox) obj;
						final String name = combo.getSelectedItem().toString();
						setOkButtonEnabled(isValidLabelName(name));
					}
				}
			});
		}
		return nameField;
	}

	private boolean isValidLabelName(Object obj) {
		// Any non-null item whose text is not empty counts as valid; nothing else is checked here.
		if (obj == null || obj.toString().length() == 0) {
			return false;
		}
		return true;
	}

	private JPanel createBasic() {
		JPanel basicPanel = new JPanel();
		basicPanel.setLayout(new GridBagLayout());
		{
			GridBagConstraints gc = new GridBagConstraints();

			final Insets defaultInsets = new Insets(4, 4, 4, 4);

			gc.weightx = 0;
			gc.weighty = 0;
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 0;
			gc.gridy = 0;
			gc.insets = defaultInsets;
			basicPanel.add(createNameLabel(), gc);

			gc.weightx = 1.0;
			gc.weighty = 0.0;
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.gridx = 1;
			gc.gridy = 0;
			gc.insets = defaultInsets;
			basicPanel.add(getNameField(), gc);

			gc.weightx = 0;
			gc.weighty = 0;
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 0;
			gc.gridy = 1;
			gc.insets = defaultInsets;
			basicPanel.add(createCommentLabel(), gc);

			gc.weightx = 1.0;
			gc.weighty = 0.0;
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.gridx = 1;
			gc.gridy = 1;
			gc.insets = defaultInsets;
			basicPanel.add(getCommentBox(), gc);

			gc.weightx = 0;
			gc.weighty = 0;
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 0;
			gc.gridy = 2;
			gc.insets = defaultInsets;
			basicPanel.add(createDateLabel(), gc);

			// The date field keeps its preferred width and is not stretched like the name and
			// comment fields.
			gc.weightx = 0;
			gc.weighty = 0;
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 1;
			gc.gridy = 2;
			gc.insets = defaultInsets;
			basicPanel.add(getDateField(), gc);
		}
		return basicPanel;
	}
}
