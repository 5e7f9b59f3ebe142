package com.dratetro.workgroup.gui.viewpresets;

import com.dratetro.workgroup.actions.ApplyViewPresetAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.components.PublicResourceCheckBox;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.ProjectNode;

/**
 * The Manage View Presets dialog is used to rename, delete, change the view mode, and apply view presets.
 */
public class ManageViewPresetsDialog extends AbstractOkCancelDialog
{
  // The project the view presets belong to.
  private ProjectNode project;
  // The NodeSwitchPane in which to apply view presets.
  private NodeSwitchPane nodeSwitchPane;
  // The ViewPresetModel which this dialog reads its data from.
  private ViewPresetModel model;

  // Component names used by this dialog.
  static final String DIALOG_NAME = "manage.view.presets.dialog";
  static final String DATA_PANEL_NAME = DIALOG_NAME + ".data.panel";
  static final String NAME_TEXTFIELD_PREFIX = "manage.view.presets.name.textfield.";
  static final String IS_PUBLIC_BUTTON_PREFIX = "manage.view.presets.is.public.button.";
  static final String DELETE_BUTTON_PREFIX = "manage.view.presets.delete.button.";
  static final String APPLY_BUTTON_PREFIX = "manage.view.presets.apply.button.";
  
  /**
   * Constructs an instance of this class, sets the name of this dialog, assigns the given objects to their member
   * variables, and creates an instance of the ViewPresetModel object used by this class to read its data from.
   * @param project the project that the presets are from
   * @param nodeSwitchPane the {@code NodeSwitchPane} that the presets are are displayed in
   * @param parent the java Frame which owns this dialog
   * @param title the title to assign this dialog
   */
  public ManageViewPresetsDialog(ProjectNode project, NodeSwitchPane nodeSwitchPane, Frame parent, String title)
  {
    super(parent, title);
    setName(DIALOG_NAME);
    this.project = project;
    this.nodeSwitchPane = nodeSwitchPane;
    model = new ViewPresetModel();
  }
  /**
   * Fills the given JPanel with the components of this dialog. Loads the view presets asynchronously, and
   * updates this dialog with the loaded data when the loading completes.
   * @param contentPanel the JPanel to fill with the components of this dialog
   */
  protected void initContentPanel(JPanel contentPanel)
  {  
    // The busy bar is shown only until the asynchronous load finishes; updateView then replaces
    // the whole content and switches to a BorderLayout.
    contentPanel.setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.CENTER;
    gc.fill = GridBagConstraints.HORIZONTAL;
    JProgressBar busyBar = new JProgressBar();
    busyBar.setOpaque(false);
    busyBar.setIndeterminate(true);
    contentPanel.add(busyBar, gc);
    loadData();
  }
  /**
   * @see net.lorrerel.GUI.dialogs.AbstractOkCancelDialog#getDefaultContentSize()
   */
  protected Dimension getDefaultContentSize()
  {
    // A separate throwaway model with five dummy entries sizes the dialog before any data is
    // loaded, so the real model is never touched here.
    ViewPresetModel dummyModel = new ViewPresetModel();
    final int ENTRY_COUNT = 5;
    for (int i = 0; i < ENTRY_COUNT; i++)
    {
      dummyModel.addModelEntry(createDummyEntry());
    }
    return createDataPanel(dummyModel).getPreferredSize();
  }
  /**
   * @return the {@code ViewPresetModel} which was loaded by this dialog
   */
  public ViewPresetModel getModel()
  {
    return model;
  }
  /**
   * Loads the data of the project from JXDK. Completes asyncronously.
   */
  private void loadData()
  {
    new AvidSwingWorker() {
      public Object construct() throws Exception
      {
        // The load fills a fresh local model off the event thread; the field is replaced only in
        // finished, so the dialog never reads a half-filled model.
        ViewPresetModel model = new ViewPresetModel();
        model.loadModel(project);
        return model;
      }
      public void finished()
      {
        // Runs after construct completes; the new model replaces the empty one made in the
        // constructor before the view is rebuilt from it.
        model = (ViewPresetModel)get();
        updateView();
      }
    }.start();
  }
  /**
   * Adds the data panel to this dialog. If there are no view presets, adds a label indicating that there are no view
   * presets instead.
   */
  private void updateView()
  {
    final JPanel cp = getContentPanel();
    // Called both after loading and after each delete, so the content is rebuilt from scratch each
    // time rather than patched.
    cp.removeAll();
    cp.setLayout(new BorderLayout());
    // The no-items label is chosen only when the model has no entries at all; if every entry is
    // marked deleted, an empty data panel is shown instead.
    Component view = (model.size() == 0) ? createNoItemsComponent() : createDataPanel(model);
    cp.add(view, BorderLayout.CENTER);
    cp.revalidate();
    repaint();
    // Re-checked after every rebuild because deleting or loading can change which names are
    // present.
    checkParamEntries();
  }
  /**
   * Creates the data panel of this dialog.
   * @param model the {@code ViewPresetModel} which contains the necessary data
   */
  private Component createDataPanel(ViewPresetModel model)
  {
    JPanel dataPanel = new JPanel(new VerticalFlowLayout(5));
    dataPanel.setName(DATA_PANEL_NAME);
    dataPanel.setOpaque(false);
    dataPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    int size = model.size();
    for (int idx = 0; idx < size; idx++)
    {
      ViewPresetModelEntry entry = model.get(idx);
      // Deleted entries stay in the model so the deletion can be acted on later; they are only
      // left out of the display.
      if (!entry.isDeleted())
      {
        dataPanel.add(createModelEntryComponent(entry));
      }    
    }
    NXNScrollPane scrollPane = new NXNScrollPane(dataPanel);
    // Clearing the preferred size lets the scroll pane size itself from the data panel, which
    // getDefaultContentSize relies on.
    scrollPane.setPreferredSize(null);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    return scrollPane;
  }
  /**
   * Creates the view preset components of this dialog.
   * @param param the ViewPresetParam used to populate the view preset component
   */
  private Component createModelEntryComponent(final ViewPresetModelEntry param)
  {
    final JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.setOpaque(false);
    final JTextField textField = new JTextField(param.getDisplayName());
    // Component names use the display name at creation time and are not updated when the user
    // renames the preset.
    textField.setName(NAME_TEXTFIELD_PREFIX + param.getDisplayName());
    Date creationDate = new Date(param.getCreationDate());
    textField.setToolTipText(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.viewpresets.UserInfo.ToolTipText", new Object[] {param.getUserCreator(), creationDate}));
    textField.setEditable(param.isEditable());
    textField.getDocument().addDocumentListener(new DocumentListener() {
      // Updates the display name of the param and the state of the OK button.
      private void update() 
      {
        // Each keystroke writes straight into the entry, so the model always holds what the text
        // field shows.
        param.setDisplayName(textField.getText());
        checkParamEntries();
      }
      public void changedUpdate(DocumentEvent e) 
      {
        update();
      }
      public void insertUpdate(DocumentEvent e)
      {
        update();
      }
      public void removeUpdate(DocumentEvent e)
      {
        update();
      }
    });
    panel.add(textField, BorderLayout.CENTER);
    GridLayout layout = new GridLayout(1, 0);
    layout.setHgap(5);
    JPanel buttonPanel = new JPanel(layout);
    buttonPanel.setOpaque(false);
    final JButton publicButton = new JButton(PublicResourceCheckBox.getResourceIcon(param.isPublic()));
    publicButton.setName(IS_PUBLIC_BUTTON_PREFIX + param.getDisplayName());
    publicButton.setEnabled(param.canTogglePublicState());
    publicButton.setToolTipText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.viewpresets.PublicButton.ToolTipText"));
    publicButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) 
      {
        // Only the entry and icon change here; nothing is written back to the project from this
        // listener.
        param.setPublic(!param.isPublic());
        publicButton.setIcon(PublicResourceCheckBox.getResourceIcon(param.isPublic()));
      }
    });
    buttonPanel.add(publicButton);
    JButton deleteButton = new JButton(UIManager.getIcon("Button.deleteIcon"));
    deleteButton.setName(DELETE_BUTTON_PREFIX + param.getDisplayName());
    deleteButton.setToolTipText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.viewpresets.DeleteButton.ToolTipText"));
    deleteButton.setEnabled(param.isDeletable());
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) 
      {
        param.setDeleted(true);
        // The whole view is rebuilt so the removed row disappears; the entry itself remains in the
        // model flagged as deleted.
        updateView();
      }
    });
    buttonPanel.add(deleteButton);
    JButton applyButton = new JButton(UIManager.getIcon("Button.applySelectionIcon"));
    applyButton.setName(APPLY_BUTTON_PREFIX + param.getDisplayName());
    applyButton.setToolTipText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.viewpresets.ApplyButton.ToolTipText"));
    applyButton.setEnabled(true);
    // The apply action gets its own copy made when the row is built, so later edits in this row
    // are not seen by it.
    applyButton.addActionListener(new ApplyViewPresetAction(project, nodeSwitchPane, new ViewPresetModelEntry(param)));
    buttonPanel.add(applyButton);
    panel.add(buttonPanel, BorderLayout.EAST);
    return panel;
  }
  /**
   * Creates the label which indicates that no presets are available.
   */  
  private Component createNoItemsComponent()
  {
    return new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.noItems"), SwingConstants.CENTER);
  }
  /**
   * Verifies that every param entry not marked deleted has a non-empty name. If not, the OK button will not
   * be enabled.
   */
  private void checkParamEntries()
  {
    int size = model.size();
    for (int idx = 0; idx < size; idx++ )
    {
      ViewPresetModelEntry param = model.get(idx);
      // Deleted entries are skipped, since they are no longer shown and cannot be edited.
      if (!param.isDeleted() && (param.getDisplayName() == null || param.getDisplayName().length() == 0))
      {
        setOkButtonEnabled(false);
        return;
      }
    }
    setOkButtonEnabled(true);
  }
  /**
   * Creates a dummy entry used to compute the default size of this dialog.
   */
  private ViewPresetModelEntry createDummyEntry()
  {
    // The dummy preset carries no view data; it exists only so a row can be laid out for sizing.
    ViewPreset preset = new ViewPreset(null, null);
    String name = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.viewpresets.ManageViewPresetsDialog.createDummyEntry.name");
    ViewPresetParam param = new ViewPresetParam(true, name, name, preset);
    return new ViewPresetModelEntry(param);
  }
}
