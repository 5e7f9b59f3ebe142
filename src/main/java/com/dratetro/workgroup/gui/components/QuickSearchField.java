/*
 * Shows an editable combo box that remembers past entries, with a search icon beside it, and runs
 * a text search over the project set as its root. Pressing Enter in the editor calls startSearch.
 * That method checks the typed text, saves the entry history and starts a SearchJob. The job loads
 * the project's text property names in the background, then builds a search model that matches the
 * text against any of them and fires a node search event. setSearchRoot must be called on the GUI
 * thread, and each call refreshes the box's enabled state, colours and tooltips through
 * updateSearchBox.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.gui.search.AvSearchUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxUI;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.combobox.MemoryComboBox;
import net.lorrerel.GUI.search.ExtendedSearchPane;
import net.lorrerel.GUI.search.model.AnonymousPropertySearchCondition;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MultiSearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ResourceUtilities;

/**
 * A component which displays a search input field with a search icon and
 * starts a quick search in the current project.
 */
public class QuickSearchField extends JPanel {
	private final MemoryComboBox searchBox;
	private final JComponent editorComp;
	private final JLabel iconLabel;
	/**
	 * Taken from the editor's own background in the constructor and restored whenever a root is
	 * set again.
	 */
	private Color enabledBg = null;
	private Color disabledBg = Color.lightGray;
	/**
	 * While null, the box is disabled and grey, and startSearch only commits the typed text
	 * without searching.
	 */
	private ProjectNode root;
	
	static final String PANEL_NAME = "quick.search.panel";
	static final String SEARCH_BOX_NAME = "quick.search.search.box";

	public QuickSearchField() {
		super(new BorderLayout());
		setName(PANEL_NAME);

		searchBox = new MemoryComboBox("AvMainFrame.searchBox");
		searchBox.setName(SEARCH_BOX_NAME);
		searchBox.setEditable(true);
		searchBox.setMaxMemorySize(10);
		updateArrowButtonUI();

		searchBox.setExecuteDefaultActionEnabled(false);

		editorComp = (JComponent) searchBox.getEditor().getEditorComponent();
		editorComp.setName("AvMainFrame.searchBox.editorComponent");
		// Binds Enter in the editor to StartSearchAction, so typing a term and pressing Enter runs
		// startSearch.
		editorComp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "StartSearch");
		editorComp.getActionMap().put("StartSearch", new StartSearchAction());

		enabledBg = searchBox.getEditor().getEditorComponent().getBackground();
		// The panel takes over the combo's border and the combo drops its own, so a single border
		// encloses both the icon and the box.
		setBorder(searchBox.getBorder());
		searchBox.setBorder(null);

		this.iconLabel = new JLabel(UIManager.getIcon("SearchLabel.still.icon"));

		add(searchBox);
		add(iconLabel, BorderLayout.WEST);

		setBackground(enabledBg);
		setOpaque(true);

		Dimension size = getPreferredSize();
		// Keeps the layout's preferred height but fixes the width at 200 pixels.
		size.width = 200;

		setPreferredSize(size);

		// Select the whole text when the editor gains focus.
		searchBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent event) {
				QuickSearchField.this.searchBox.getEditor().selectAll();
			}
		});

		// Runs with a null root at this point, so the field starts disabled, grey and without a
		// tooltip.
		updateSearchBox();
	}
	
	/* Replaces the arrow button of the combo box with custom dropdown icons */
	private void updateArrowButtonUI() {
		// Swaps in a basic UI whose arrow button is borderless and uses four icons for the normal,
		// rollover, selected and rollover-selected states.
		searchBox.setUI(new BasicComboBoxUI() { // build in javax.swing.plaf.basic.BasicComboBoxUI
			@Override
			protected JButton createArrowButton() {
				final JButton button = new JButton();
				button.setOpaque(false);
				button.setBorder(BorderFactory.createEmptyBorder());
				
				button.setIcon(ResourceUtilities.loadIconResource("images/combobox/dropdown.png"));
				button.setRolloverIcon(ResourceUtilities.loadIconResource("images/combobox/dropdown_rollover.png"));
				button.setSelectedIcon(ResourceUtilities.loadIconResource("images/combobox/dropdown_selected.png"));
				button.setRolloverSelectedIcon(ResourceUtilities.loadIconResource("images/combobox/dropdown_rollover_selected.png"));
				
				return button;
			}
		});
	}
	
	public void setSearchRoot(final ProjectNode root) {
		DebugUtilities.assertIsGuiThread();
		this.root = root;
		updateSearchBox();
	}

	public ProjectNode getSearchRoot() {
		return root;
	}

	public void startSearch() {
		FolderNode root = this.getSearchRoot();
		// Reads the editor's text rather than the selected item, because typed text is not the
		// selection until setSelectedItem commits it below.
		Object selItem = this.searchBox.getEditor().getItem();

		if (selItem != null) {
			this.searchBox.setSelectedItem(selItem);
		}

		// The text is committed to the box even when no root is set, but no search runs.
		if (root == null) {
			return;
		}

		String searchArgument = selItem.toString();
		// For example, "  foo " becomes "foo", while text made only of spaces becomes empty and
		// leads to the error dialog below.
		searchArgument = searchArgument.trim();

		if (searchArgument.length() == 0) {
			//Empty error message
			String text = GuiLocalization.getInstance().formatMessage(
					"net.lorrerel.GUI.search.component.SearchConditionComponent.EmptyErrorMsg",
					new Object[] { "Quicksearch" });
			String title = GuiLocalization.getInstance().formatMessage(
					"net.lorrerel.GUI.components.messages.ErrorMessageFrame.updateTitle.title.error",
					new Object[0]);

			JOptionPane.showMessageDialog(VCFUtilities.getWindowAncestor(this), text, title,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Saves the history before the job starts, so the entry is kept even if the search fails.
		this.searchBox.saveToSettings();
		new SearchJob(root, searchArgument).start();
	}

	@Override
	public void removeNotify() {
		// Saves the history once more when the panel leaves the component hierarchy.
		searchBox.saveToSettings();
		super.removeNotify();
	}

	private void updateSearchBox() {
		final ProjectNode project = this.getSearchRoot();
		boolean isEnabled = project != null;
		searchBox.setEnabled(isEnabled);

		ComboBoxEditor editor = searchBox.getEditor();

		if (editor != null && editor.getEditorComponent() != null) {
			if (isEnabled) {
				editor.getEditorComponent().setBackground(enabledBg);
				setBackground(enabledBg);
			} else {
				editor.getEditorComponent().setBackground(disabledBg);
				setBackground(disabledBg);
			}
		}

		if (project != null) {
			// The display name is read off the GUI thread in construct, and finished formats it
			// into one tooltip that is set on the box, the editor and the icon.
			new AvidSwingWorker() {
				@Override
				public Object construct() throws Exception {
					return project.getDisplayName();
				}

				@Override
				public void finished() {
					String tooltip = this.get().toString();
					tooltip = GuiLocalization.getInstance().formatMessage(
							"com.dratetro.workgroup.gui.components.QuickSearchField.ToolTip",
							new Object[] { tooltip });
					QuickSearchField.this.searchBox.setToolTipText(tooltip);
					QuickSearchField.this.editorComp.setToolTipText(tooltip);
					QuickSearchField.this.iconLabel.setToolTipText(tooltip);
				}
			}.start();

		} else {
			// Clears the tooltips so a project that is no longer set is not still shown.
			this.searchBox.setToolTipText(null);
			this.editorComp.setToolTipText(null);
			this.iconLabel.setToolTipText(null);
		}
	}

	public class StartSearchAction extends AbstractAction {
		public void actionPerformed(final ActionEvent e) {
			startSearch();
		}
	}

	public class SearchJob extends AvidSwingWorker<List<String>> {
		private FolderNode searchRoot;
		private String argument;

		public SearchJob(final FolderNode searchRoot, final String argument) {

			// startSearch already guarantees a non-null root and a trimmed, non-empty argument, so
			// these checks only trip for other callers.
			if (searchRoot == null)
				throw new NullPointerException("searchRoot");

			if (argument == null)
				throw new NullPointerException("argument");

			if (argument.length() == 0)
				throw new IllegalArgumentException();

			this.searchRoot = searchRoot;
			this.argument = argument;
		}

		@Override
		public List<String> construct() throws Exception {
			// Runs in the background: it finds the project that holds searchRoot and returns the
			// names of its text properties, which finished uses.
			ProjectNode project = JXDKUtilities.getProjectNode(this.searchRoot);
			if (project == null) {
				throw new AssertionError("No project found");
			}

			return AvSearchUtilities.getAvidSimpleSearchTextProperties(project);
		}
		
		private Pair<SearchModel, SearchModelGroup> createExtendedSearchModel(String displayName) {
			SearchModel model = new SearchModel("AvExtendedSearchModel");
			model.setDisplayName(this.argument);
			SearchModelGroup group = new SearchModelGroup("ExtendedSearchSubPane.Group", GroupOperator.AND);
			
			return Pair.valueOf(model, group);
		}

		@Override
		public void finished() {
			// Returns the result of construct, and a null list means no search event is fired.
			List<String> properties = this.get();

			if (properties != null) {
				// This OR group matches when the argument is contained in any of the listed
				// properties or in the anonymous property condition at index 0.
				SearchModelGroup allTextGroup = new SearchModelGroup("AllUserProperties",
						GroupOperator.OR);
				allTextGroup.add(new MultiSearchModelCondition("AllUserProperties", GroupOperator.OR, properties, ConditionOperator.CONTAINS, argument));
				allTextGroup.add(new AnonymousPropertySearchCondition("annontations", 0, ConditionOperator.CONTAINS, argument));


				// The skeleton supplies the model and its top group. The OR group is nested in
				// that group, the model is named after the argument, and the event is fired with
				// searchBox as the source and searchRoot as the scope.
				Pair<SearchModel, SearchModelGroup> modelParts = ExtendedSearchPane.createModelSkeleton("AvExtendedSearchModel");
				
				@SuppressWarnings("unchecked")
				SearchModelGroup group = modelParts.getSecond();
				group.add(allTextGroup);

				SearchModel model = modelParts.getFirst();
				model.setDisplayName(argument);
				model.add(group);

				ViewEventModel.fireNodeSearchEvent(searchBox, true, searchRoot, model);
			}
		}
	}
}
