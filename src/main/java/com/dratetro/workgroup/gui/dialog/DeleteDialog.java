/*
 * Runs a modal dialog that collects what to delete and then hands the deletion to a status dialog.
 * The constructor shows a busy panel with a spinner and a Cancel button. configureDeleteDialog
 * then replaces that content with option rows built from a DeleteDataModel, which can include an
 * asset-type list, resolutions, workspaces, OMF/MXF choices and locked-media choices. The
 * asset-type model, resolution model and workspace model all report to selectionChanged, which
 * keeps them consistent and enables buttons and options. OK runs the deletion directly; Details
 * opens a preflight dialog first, and that dialog may start a deletion with reservation overrides;
 * Cancel disposes the dialog and fires the post-delete event.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.abplugins.commands.delete.AssetType;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteDataModel;
import com.dratetro.workgroup.abplugins.commands.delete.OmfDeletePolicy;
import com.dratetro.workgroup.abplugins.delete.AvDeleteSelItem;
import com.dratetro.workgroup.abplugins.delete.AvDeleteSelectionModel;
import com.dratetro.workgroup.abplugins.events.AvDeleteSelectionEvent;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.dialog.delete.AvDeleteDialogSelectionPanel;
import com.dratetro.workgroup.gui.dialog.delete.AvPreflightDialog;
import com.dratetro.workgroup.gui.dialog.delete.AvStatusDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.layout.FlowScrollLayout;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.IconSpinner;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.job.Job;

import org.jetbrains.annotations.NonNls;

/**
 * The dialog registers itself with each selection model through addChangeListener, and
 * selectionChanged receives the model that changed as its source.
 */
public class DeleteDialog extends JDialog implements AvDeleteSelectionEvent {
    /**
     * Each asset type can appear as two rows, one for its metadata and one for its associated
     * media. AvDeleteClipItem equality uses both the id and this type, so the two rows stay
     * distinct.
     */
    public enum DeleteType { METADATA, MEDIA }

    /**
     * Both list scroll panes are 450 wide. They use the FEW height (36) when the list has three or
     * fewer entries and the MANY height (82) otherwise; for example, five resolutions give 82.
     */
    private static final Dimension SCROLL_PANE_MINIMUM_SIZE       = new Dimension(450, 36);
    private static final Dimension SCROLL_PANE_PREFFERED_SIZE_FEW = new Dimension(450, 36);
    private static final Dimension SCROLL_PANE_PREFFERED_SIZE_MANY = new Dimension(450, 82);

    /**
     * Used as the preferred size of the checkbox label fields, so their width lines up with the
     * 450-wide scroll panes.
     */
    private static final Dimension TEXT_MINIMUM_SIZE = new Dimension(450, 36);

    /**
     * Names passed to setName on the dialog and its controls. They are package-private, so other
     * classes in this package can refer to them.
     */
    @NonNls
    static final String DIALOG_NAME = "delete.dialog";

    @NonNls
    static final String SELECT_ALL_BUTTON                = "delete.dialog.select.all.button";
    @NonNls
    static final String SELECT_ALL_METADATA_BUTTON       = "delete.dialog.select.allmetadata.button";
    @NonNls
    static final String DETAILS_BUTTON                   = "delete.dialog.details.button";
    @NonNls
    static final String OK_BUTTON                        = "delete.dialog.ok.button";
    @NonNls
    static final String CANCEL_BUTTON                    = "delete.dialog.cancel.button";
    @NonNls
    static final String AFFINITY_DELETE_CHECKBOX         = "delete.dialog.affinity.delete.checkbox";
    @NonNls
    static final String REFASSET_DELETE_CHECKBOX         = "delete.dialog.refasset.delete.checkbox";
    @NonNls
    static final String FORCE_LOCKED_DELETE_OPTION       = "delete.dialog.force.locked.delete.option";
    @NonNls
    static final String SKIP_LOCKED_DELETE_OPTION        = "delete.dialog.skip.locked.delete.option";
    @NonNls
    static final String DELETE_MXF_ONLY_OPTION           = "delete.dialog.delete.only.mxf.option";
    @NonNls
    static final String DELETE_OMF_ONLY_OPTION           = "delete.dialog.delete.only.omf.option";
    @NonNls
    static final String DELETE_MXF_AND_OMF_OPTION        = "delete.dialog.delete.mxf.and.omf.option";
    @NonNls
    static final String ASSET_TYPE_SELECTION_PANEL       = "delete.dialog.asset.type.selection.panel";
    @NonNls
    static final String RESOLUTION_SELECTION_PANEL       = "delete.dialog.resolution.selection.panel";
    @NonNls
    static final String WORKSPACE_SELECTION_PANEL        = "delete.dialog.workspace.selection.panel";


    /**
     * Text is rebuilt by setDiskSpace. selectionChanged enables the label only while at least one
     * media row is selected.
     */
    private JLabel             diskSpaceLabel;
    private DeleteDataModel    avDeleteDataModel;
    /**
     * Holds one row per asset type and kind. It is created in initComponents and set to null in
     * dispose.
     */
    private AvDeleteClipSelectionModel avClipSelectionModel;
    /**
     * Stays null unless the data model reports at least one resolution. The affinity checkbox is
     * created under the same condition, so this model exists whenever the checkbox does.
     */
    private ResolutionSelectionModel       avResSelectionModel;
    /**
     * Starts as an EmmptyWorkspaceSelectionModel, so the listener, select-all and parameter calls
     * work without a null check. Per-workspace deletion replaces it with a populated model, and
     * dispose sets it to null.
     */
    private WorkspaceSelectionModel workspaceSelectionModel = new EmmptyWorkspaceSelectionModel();

    /**
     * All five buttons are built from their actions during field initialisation, before the
     * constructor body runs. The same cancelButton instance is used in the busy layout and again
     * in the configured layout.
     */
    private JButton okButton = new JButton(new OkAction());
    private JButton detailsButton = new JButton(new DetailsAction());
    private JButton cancelButton = new JButton(new CancelAction());
    private JButton selectAllButton = new JButton(new SelectAllOrNoneAction());
    private JButton selectAllMetadataButton = new JButton(new SelectAllMetadataAction());

    private JCheckBox affinityCheckbox;
    private JCheckBox refAssetCheckbox;

    private final Frame parentFrame;
    /**
     * Written only by the Skip radio button's item listener and read by runDeletion. If the radio
     * buttons were never built, it keeps its default of false.
     */
    private boolean forceLockedDeletion;
    /**
     * Starts as MXF_AND_OMF. It changes only when one of the OMF radio buttons becomes selected,
     * and runDeletion and doDetail2 pass it on.
     */
    private OmfDeletePolicy omfDeletePolicy = OmfDeletePolicy.MXF_AND_OMF;
    private boolean circularEvent = false;
    private boolean pushingToClipModel = false;
    /**
     * Starts true, so closing the dialog without pressing OK or Details reports it as canceled;
     * showDialog returns the negation of this flag. OkAction and DetailsAction set it to false,
     * and runDeletion sets it back to true before disposing.
     */
    private boolean canceled = true;
    private ResponseHandler responseHandler;

    private JRadioButton optionForceLockedDeletion;
    private JRadioButton optionSkipLockedDeletion;

    private JRadioButton optionDeleteMxfOnly;
    private JRadioButton optionDeleteOmfOnly;
    private JRadioButton optionDeleteMxfAndOmf;

    /**
     * These four flags are copied from configureDeleteDialog's arguments before initComponents
     * reads them.
     */
    private boolean allowOmfDeletion;
    private boolean deletePerWorkspaceEnabled;
    private boolean refAssetDeleteSupported;
    private boolean emulatedRenderedEffects;

    /**
     * Filled in later on the event dispatch thread by the constructor's invokeLater task, then
     * passed to AvStatusDialog in runDeletion.
     */
    private NodeSwitchPane activeSwitchPane;

    public DeleteDialog(ResponseHandler responseHandler, Frame parent) {
        // The true argument makes the dialog modal, so setVisible(true) blocks its caller until
        // the dialog is hidden or disposed.
        super(parent, true);

        // The switch pane lookup is queued rather than done here. It uses the current switch pane
        // and falls back to the main one when there is none.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                activeSwitchPane = SwitchPaneMonitor.getCurrentSwitchPane();
                if (activeSwitchPane == null) {
                    activeSwitchPane = SwitchPaneMonitor.getMainSwitchPane();
                }
            }
        });

        this.responseHandler = responseHandler;
        parentFrame = parent;

        // Escape fires a fresh CancelAction when the key is released (the final true) anywhere in
        // the focused dialog window.
        getRootPane().registerKeyboardAction(new CancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW );
        // Closing from the window frame goes through the overridden dispose, which releases the
        // selection models, but it does not fire the post-delete event that CancelAction fires.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Title"));
        setName(DIALOG_NAME);
        // The busy panel stays in place until configureDeleteDialog removes it and builds the real
        // layout.
        initLoadingState();
    }

    /**
     * Builds the busy layout: a bordered panel holding a spinner on the left and a non-editable
     * message, plus a right-aligned button row that holds only Cancel.
     */
    private void initLoadingState() {
        JPanel content = new JPanel(new BorderLayout());
        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.setBorder(createOptionPanelBorder());
        content.add(textPanel);

        String text = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.Busy");
        final InfoTextField loadingTextField = new InfoTextField(text, false);
        // Giving the disabled field an ordinary label's foreground colour stops the message from
        // looking greyed out.
        loadingTextField.setDisabledTextColor(new JLabel().getForeground());
        loadingTextField.setMargin(new Insets(8, 6, 4, 4));
        loadingTextField.setEnabled(false);

        IconSpinner spinner = new IconSpinner();
        spinner.setFocusable(false);
        spinner.setInsetOffset(6);
        spinner.setPreferredSize(new Dimension(26, 10));

        textPanel.add(spinner, BorderLayout.WEST);
        textPanel.add(loadingTextField);

        // Add cancel button
        JPanel buttonPanel = new JPanel(new GridLayout(1,4));
        cancelButton.setName(CANCEL_BUTTON);
        buttonPanel.add(cancelButton);

        // Setup button panel - right justify buttons
        JPanel buttonHolderPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonHolderPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        buttonHolderPanel.add(buttonPanel, BorderLayout.EAST);

        content.setBorder(BorderFactory.createEmptyBorder(4, 7, 0, 7));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttonHolderPanel, BorderLayout.SOUTH);
    }

    private boolean isConfigured = false;

    /**
     * Stores the feature flags, then checks the model, swaps the busy content for the option
     * layout, disables the OMF and locked-media options, and shows the dialog. Because the dialog
     * is modal, setVisible(true) returns only after the dialog is hidden or disposed. A
     * CommandFailedException can come from building the asset-type model inside initComponents.
     */
    public void configureDeleteDialog(DeleteDataModel avDDM,
        boolean allowOmfDeletion,
        boolean deletePerWorkspaceEnabled,
        boolean refAssetDeleteSupported, final boolean emulatedRenderedEffects) throws CommandFailedException {

        this.allowOmfDeletion = allowOmfDeletion;
        this.deletePerWorkspaceEnabled = deletePerWorkspaceEnabled;
        this.refAssetDeleteSupported = refAssetDeleteSupported;
        this.emulatedRenderedEffects = emulatedRenderedEffects;

        // The flags above are already stored when this check fails; the busy content stays on
        // screen and a NullPointerException named avDDM is thrown.
        if(avDDM == null) {
            throw new NullPointerException("avDDM");
        }
        this.avDeleteDataModel = avDDM;

        // removeAll discards the busy panel, including the spinner and the old button row, so
        // initComponents starts from an empty content pane.
        getContentPane().removeAll();
        initComponents();
        isConfigured = true;
        setResizable(false);
        // Both option groups start disabled whatever was built. selectionChanged enables them once
        // a media row is selected.
        setOmfDeletePanelEnabled(false);
        setForceDeleteOptionsEnabled(false);
        setVisible(true);
        pack();
    }


    /**
     * Packs the dialog, positions it with DialogUtilities relative to its parent, and blocks in
     * the modal setVisible. It returns true only if the canceled flag is false when the dialog
     * closes.
     */
    public boolean showDialog() {
        pack();
        DialogUtilities.setLocationRelativeTo(this, getParent());
        setVisible(true);
        pack();
        return(!canceled );
    }

    /**
     * Builds a single-column SpringLayout whose row order is the order of content.add calls. The
     * resolution, OMF, workspace and locked-media rows appear only when the data model has
     * resolutions. Listeners are attached only after every model's initial selection has been set,
     * so those initial changes never reach selectionChanged.
     */
    private void initComponents() throws CommandFailedException {
        JPanel content = new JPanel();
        content.setLayout(new SpringLayout());

        Collection<String> resolutions = avDeleteDataModel.getResolutions();

        // The options header and panel appear when there is something to put in them: an affinity
        // checkbox (this needs resolutions) or a reference-asset checkbox.
        if (!resolutions.isEmpty() || refAssetDeleteSupported) {
            // The second constructor argument, 0, is SwingConstants.CENTER.
            JLabel deleteOptionsLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.SelectItemsAndOptions"), 0);
            deleteOptionsLabel.setForeground(Color.black);
            deleteOptionsLabel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
            content.add(deleteOptionsLabel);

            JPanel optionsPane = new JPanel();

            optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.PAGE_AXIS));
            optionsPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            optionsPane.setBorder(createOptionPanelBorder());

            if (!resolutions.isEmpty()) {
                JPanel affinityPane = new JPanel(new GridBagLayout());

                // The affinity checkbox exists only when there are resolutions.
                // handleAffinitySelectionChanged relies on this, because it uses
                // avResSelectionModel without a null check.
                affinityCheckbox = new JCheckBox("");
                affinityCheckbox.setName(AFFINITY_DELETE_CHECKBOX);
                affinityCheckbox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        handleAffinitySelectionChanged();
                    }
                });
                // A programmatic setSelected does not fire ActionListeners, so the checked state
                // is applied later by an explicit handleAffinitySelectionChanged call, after the
                // models it touches exist.
                affinityCheckbox.setSelected(true);

                InfoTextField checkBoxTextField = new InfoTextField(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Checkbox.Affinity"), true);

                checkBoxTextField.setDisabledTextColor(affinityCheckbox.getForeground());
                // The text field is disabled so it cannot be edited, and its disabled colour
                // matches the checkbox text.
                checkBoxTextField.setEnabled(false);
                // Clicking the text toggles the checkbox in code. That does not fire the
                // checkbox's ActionListener, so the handler is called here directly.
                checkBoxTextField.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        affinityCheckbox.setSelected(!affinityCheckbox.isSelected());
                        handleAffinitySelectionChanged();
                    }
                });
                checkBoxTextField.setPreferredSize(TEXT_MINIMUM_SIZE);

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.NORTHWEST;
                affinityPane.add(affinityCheckbox, gbc);
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                affinityPane.add(checkBoxTextField, gbc);

                optionsPane.add(affinityPane);
            }
            if (refAssetDeleteSupported) {
                JPanel refAssetPane = new JPanel(new GridBagLayout());
                refAssetCheckbox = new JCheckBox("");
                refAssetCheckbox.setName(REFASSET_DELETE_CHECKBOX);
                // The reference-asset checkbox starts unticked and has no listener. Its state is
                // read only when doDetail2 or runDeletion builds the delete options.
                refAssetCheckbox.setSelected(false);

                InfoTextField checkBoxTextField = new InfoTextField(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Checkbox.RefAsset"), true);

                checkBoxTextField.setDisabledTextColor(refAssetCheckbox.getForeground());
                checkBoxTextField.setEnabled(false);
                checkBoxTextField.setPreferredSize(TEXT_MINIMUM_SIZE);

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.NORTHWEST;
                refAssetPane.add(refAssetCheckbox, gbc);
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                refAssetPane.add(checkBoxTextField, gbc);

                optionsPane.add(refAssetPane);
            }
            content.add(optionsPane);
        }

        // Builds the asset-type rows from the data model. This is where initComponents can throw
        // CommandFailedException.
        avClipSelectionModel = new AvDeleteClipSelectionModel(avDeleteDataModel);

        // With emulated rendered effects, the RENDEREDEFFECT metadata row becomes unselectable, so
        // getDisplayEnabled reports it as disabled. Its media row, if there is one, is left alone.
        if (emulatedRenderedEffects) {
            for (AvDeleteSelItem<AssetType> item : avClipSelectionModel.items()) {
                AvDeleteClipItem clipItem = (AvDeleteClipItem)item;
                if (clipItem.getID().equals(AssetType.RENDEREDEFFECT) && clipItem.getType().equals(DeleteType.METADATA)){
                    clipItem.setSelectable(false);
                }
            }
        }

        AvDeleteDialogSelectionPanel deleteSelectionsView = new AvDeleteDialogSelectionPanel(avClipSelectionModel, ASSET_TYPE_SELECTION_PANEL);
        deleteSelectionsView.setBorder(createOptionPanelBorder());

        content.add(deleteSelectionsView);

        diskSpaceLabel = new JLabel();
        diskSpaceLabel.setBorder(createOptionPanelBorder());
        // The label shows zero until the first selection change recalculates the media size.
        setDiskSpace(0L);
        content.add(diskSpaceLabel);

        if (!resolutions.isEmpty()) {
            JLabel resLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.Resolution"), 0);
            resLabel.setForeground(Color.black);
            resLabel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
            content.add(resLabel);

            Collection<String> affinityResolutions = avDeleteDataModel.getAffinityResolutions();
            // The model's constructor marks every resolution selected, and setSelectAll below
            // clears them again. That happens before this dialog registers as a listener, so the
            // dialog gets no event for it.
            avResSelectionModel = new ResolutionSelectionModel(resolutions, affinityResolutions);
            avResSelectionModel.emptySelectionsText = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.NoTracks");

            JPanel resolutionSelectionPanel = new AvDeleteDialogSelectionPanel(avResSelectionModel, RESOLUTION_SELECTION_PANEL);
            JPanel resolutionPanel = new JPanel(new BorderLayout(4, 4));
            JScrollPane scrollPane = new JScrollPane(resolutionSelectionPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            resolutionSelectionPanel.setLayout(new FlowScrollLayout(scrollPane, 5));
            avResSelectionModel.setSelectAll(this, false);
            scrollPane.setMinimumSize(SCROLL_PANE_MINIMUM_SIZE);
            // The height follows the resolution count: three resolutions give 36 and four give 82.
            scrollPane.setPreferredSize(resolutions.size() <= 3 ? SCROLL_PANE_PREFFERED_SIZE_FEW : SCROLL_PANE_PREFFERED_SIZE_MANY);
            resolutionPanel.add(scrollPane);

            // Each resize re-applies the count-based preferred size, so the height stays at 36 or
            // 82 for this list.
            scrollPane.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    scrollPane.setPreferredSize(resolutions.size() <= 3 ? SCROLL_PANE_PREFFERED_SIZE_FEW : SCROLL_PANE_PREFFERED_SIZE_MANY);
                }
            });

            // The OMF panel is always built, so its three radio buttons exist and
            // setOmfDeletePanelEnabled can reach them. It is shown only when OMF deletion is
            // allowed; otherwise omfDeletePolicy keeps its default unless setOmfDeletionPolicy
            // changes it.
            JPanel omfDeletePanel = createOmfDeletePanel();

            if (!resolutions.isEmpty() && allowOmfDeletion) {
                resolutionPanel.add(omfDeletePanel, BorderLayout.SOUTH);
            }
            content.add(resolutionPanel);

            // Per-workspace deletion is offered only inside the resolution section. It replaces
            // the empty workspace model that the field started with.
            if (deletePerWorkspaceEnabled) {
                JLabel workspaceLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.Workspaces"), 0);
                workspaceLabel.setForeground(Color.black);
                workspaceLabel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
                content.add(workspaceLabel);

                JPanel workspacePanel = new JPanel(new BorderLayout(4, 4));
                // Like the resolution model, this one starts with every workspace selected, and
                // setSelectAll below clears them before the listener is attached.
                workspaceSelectionModel = new WorkspaceSelectionModel(avDeleteDataModel);
                Collection<String> workspaces = avDeleteDataModel.getWorkspaces();
                JPanel workspaceSelectionPanel = createWorkspacePanel(workspaceSelectionModel);
                JScrollPane workspaceScrollPane = new JScrollPane(workspaceSelectionPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                workspaceSelectionPanel.setLayout(new FlowScrollLayout(workspaceScrollPane, 5));

                workspaceScrollPane.setMinimumSize(SCROLL_PANE_MINIMUM_SIZE);
                // Sized by workspace count, using the same three-or-fewer rule as the resolution
                // list.
                workspaceScrollPane.setPreferredSize(workspaces.size() <= 3 ? SCROLL_PANE_PREFFERED_SIZE_FEW : SCROLL_PANE_PREFFERED_SIZE_MANY);
                workspacePanel.add(workspaceScrollPane);
                workspaceSelectionModel.setSelectAll(this, false);
                content.add(workspacePanel);
            }

            // The locked-media header and its Force/Skip choices are shown only alongside
            // resolutions.
            JLabel deleteOptionsLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.LockedMedia"), 0);
            deleteOptionsLabel.setForeground(Color.black);
            deleteOptionsLabel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
            content.add(deleteOptionsLabel);

            JPanel lockDeletePanel = createLockDeletePanel();
            content.add(lockDeletePanel);
        }

        // Setup buttons
        JPanel buttonPanel = new JPanel(new GridLayout(1, 5));
        selectAllButton.setName(SELECT_ALL_BUTTON);
        buttonPanel.add(selectAllButton);
        selectAllMetadataButton.setName(SELECT_ALL_METADATA_BUTTON);
        buttonPanel.add(selectAllMetadataButton);
        detailsButton.setName(DETAILS_BUTTON);
        buttonPanel.add(detailsButton);
        okButton.setName(OK_BUTTON);
        buttonPanel.add(okButton);
        cancelButton.setName(CANCEL_BUTTON);
        buttonPanel.add(cancelButton);
        // With OK as the default button, Enter triggers OK whenever it is enabled.
        getRootPane().setDefaultButton(okButton);

        // Setup button panel - right justify buttons
        JPanel buttonHolderPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonHolderPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        buttonHolderPanel.add(buttonPanel, BorderLayout.EAST);


        // Listeners are registered only now, after all initial setSelectAll calls.
        // workspaceSelectionModel is never null here because it starts as the empty model.
        avClipSelectionModel.addChangeListener(this);

        if(avResSelectionModel != null) {
            avResSelectionModel.addChangeListener(this);
        }

        workspaceSelectionModel.addChangeListener(this);

        // Applies the affinity checkbox's starting ticked state: media rows switch to affinity
        // counts, the disk size uses affinity sizes, and only affinity resolutions and workspaces
        // stay enabled.
        if(affinityCheckbox != null) {
            handleAffinitySelectionChanged();
        }

        // Lays the content out as one column of compact rows, one per added component, with 2
        // pixels horizontal and 4 pixels vertical padding.
        SpringUtilities.makeCompactGrid(content, content.getComponentCount(), 1, 0, 0, 2, 4);

        content.setBorder(BorderFactory.createEmptyBorder(4, 7, 0, 7));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttonHolderPanel, BorderLayout.SOUTH);
    }

    private JPanel createWorkspacePanel(WorkspaceSelectionModel workspaceSelectionModel) {
        return new AvDeleteDialogSelectionPanel(workspaceSelectionModel, WORKSPACE_SELECTION_PANEL);
    }

    /**
     * Builds the MXF/OMF radio group. The starting selection comes from omfDeletePolicy, so a
     * policy set earlier is shown.
     */
    private JPanel createOmfDeletePanel() {
        JPanel omfDeletionPane = new JPanel(new GridBagLayout());
        omfDeletionPane.setBorder(createOptionPanelBorder());

        optionDeleteMxfOnly = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.OmfDelete.MxfOnly"));
        optionDeleteOmfOnly = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.OmfDelete.OmfOnly"));
        optionDeleteMxfAndOmf = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.OmfDelete.MxfAndOmf"));

        optionDeleteMxfOnly.setName(DELETE_MXF_ONLY_OPTION);
        optionDeleteOmfOnly.setName(DELETE_OMF_ONLY_OPTION);
        optionDeleteMxfAndOmf.setName(DELETE_MXF_AND_OMF_OPTION);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(optionDeleteMxfOnly);
        buttonGroup.add(optionDeleteOmfOnly);
        buttonGroup.add(optionDeleteMxfAndOmf);

        optionDeleteMxfOnly.setSelected(omfDeletePolicy == OmfDeletePolicy.MXF_ONLY);
        optionDeleteOmfOnly.setSelected(omfDeletePolicy == OmfDeletePolicy.OMF_ONLY);
        optionDeleteMxfAndOmf.setSelected(omfDeletePolicy == OmfDeletePolicy.MXF_AND_OMF);

        // A ButtonGroup switch fires a deselect event on the old button and a select event on the
        // new one. getSelectedObjects is null for the deselected button, so only the newly
        // selected button writes the policy.
        optionDeleteMxfOnly.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            if (e.getItemSelectable().getSelectedObjects() != null)
              omfDeletePolicy = OmfDeletePolicy.MXF_ONLY;
          }
        });

        optionDeleteOmfOnly.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            if (e.getItemSelectable().getSelectedObjects() != null)
                omfDeletePolicy = OmfDeletePolicy.OMF_ONLY;
          }
        });

        optionDeleteMxfAndOmf.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            if (e.getItemSelectable().getSelectedObjects() != null)
                omfDeletePolicy = OmfDeletePolicy.MXF_AND_OMF;
          }
        });


        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 4, 1, 1);
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;

        // All three buttons sit in one row, in the order MXF+OMF, OMF only, MXF only. Only the
        // last takes the spare width (weightx 1), so the first two stay packed to the left.
        gbc.gridy=0;
        omfDeletionPane.add(optionDeleteMxfAndOmf, gbc);
        omfDeletionPane.add(optionDeleteOmfOnly, gbc);
        gbc.weightx = 1.0;
        omfDeletionPane.add(optionDeleteMxfOnly, gbc);

        return omfDeletionPane;
    }

    /**
     * The null checks cover the case where no resolutions exist and the OMF radio buttons were
     * never created.
     */
    private void setOmfDeletePanelEnabled(boolean enabled) {
        if (optionDeleteMxfOnly != null)
            optionDeleteMxfOnly.setEnabled(enabled);
        if (optionDeleteOmfOnly != null)
            optionDeleteOmfOnly.setEnabled(enabled);
        if (optionDeleteMxfAndOmf != null)
            optionDeleteMxfAndOmf.setEnabled(enabled);
    }

    /**
     * Builds the Force/Skip pair for locked media. Only Skip has a listener: selecting Force
     * deselects Skip through the group, Skip's event then reports null selected objects, and
     * forceLockedDeletion becomes true.
     */
    private JPanel createLockDeletePanel() {
        JPanel lockDeletionPane = new JPanel(new GridBagLayout());
        lockDeletionPane.setBorder(createOptionPanelBorder());

        optionForceLockedDeletion = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.LockDeletion.Option.Force"));
        optionSkipLockedDeletion = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.LockDeletion.Option.Skip"));

        optionForceLockedDeletion.setName(FORCE_LOCKED_DELETE_OPTION);
        optionSkipLockedDeletion.setName(SKIP_LOCKED_DELETE_OPTION);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(optionForceLockedDeletion);
        buttonGroup.add(optionSkipLockedDeletion);

        // The starting state mirrors forceLockedDeletion. It is set before the listener is
        // attached, so these calls do not write the field back.
        optionSkipLockedDeletion.setSelected(!forceLockedDeletion);
        optionForceLockedDeletion.setSelected(forceLockedDeletion);

        optionSkipLockedDeletion.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            forceLockedDeletion = e.getItemSelectable().getSelectedObjects() == null;
          }
        });

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 4, 1, 1);
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;

        gbc.gridy=0;
        // Force sits first with no extra weight; Skip takes the remaining width.
        lockDeletionPane.add(optionForceLockedDeletion, gbc);
        gbc.weightx = 1.0;
        lockDeletionPane.add(optionSkipLockedDeletion, gbc);

        return lockDeletionPane;
    }

    /**
     * Borrows the look-and-feel border of a new, empty scroll pane, so the option panels match the
     * real scroll panes, then adds 8 pixels of vertical and 4 of horizontal inner padding.
     */
    private CompoundBorder createOptionPanelBorder() {
        JScrollPane dummy = new JScrollPane();
        return BorderFactory.createCompoundBorder(dummy.getBorder(), BorderFactory.createEmptyBorder(8, 4, 8, 4));
    }

    public boolean isForceLockedDeletion() {
        return forceLockedDeletion;
    }

    /**
     * Changes only the radio buttons; the field follows through Skip's item listener. When the
     * buttons do not exist, forceLockedDeletion stays as it was.
     */
    public void setForceLockedDeletion(boolean forceLockedDeletion) {
        if (this.optionForceLockedDeletion != null)
            this.optionForceLockedDeletion.setSelected(forceLockedDeletion);
        if (this.optionSkipLockedDeletion != null)
            this.optionSkipLockedDeletion.setSelected(!forceLockedDeletion);
    }

    /**
     * configureDeleteDialog calls this with false after building the options. selectionChanged
     * later sets it from whether any media row is selected, which overrides the caller's value.
     */
    public void setForceDeleteOptionsEnabled(boolean enabled) {
        if (optionForceLockedDeletion != null) {
            optionForceLockedDeletion.setEnabled(enabled);
        }

        if (optionSkipLockedDeletion != null) {
            optionSkipLockedDeletion.setEnabled(enabled);
        }
    }

    /**
     * Does the same as the private setOmfDeletePanelEnabled, and selectionChanged overrides it in
     * the same way.
     */
    public void setOmfDeletionOptionEnable(boolean enabled) {
        if (optionDeleteMxfOnly != null) {
            optionDeleteMxfOnly.setEnabled(enabled);
        }

        if (optionDeleteOmfOnly != null) {
            optionDeleteOmfOnly.setEnabled(enabled);
        }

        if (optionDeleteMxfAndOmf != null) {
            optionDeleteMxfAndOmf.setEnabled(enabled);
        }
    }

    /**
     * Selecting the matching radio button fires its item listener, and that listener updates
     * omfDeletePolicy. Without the buttons, the policy field is not changed.
     */
    public void setOmfDeletionPolicy(OmfDeletePolicy policy) {
        if (optionDeleteMxfOnly != null) {
            optionDeleteMxfOnly.setSelected(policy == OmfDeletePolicy.MXF_ONLY);
        }

        if (optionDeleteOmfOnly != null) {
            optionDeleteOmfOnly.setSelected(policy == OmfDeletePolicy.OMF_ONLY);
        }

        if (optionDeleteMxfAndOmf != null) {
            optionDeleteMxfAndOmf.setSelected(policy == OmfDeletePolicy.MXF_AND_OMF);
        }
    }

    /**
     * Releases all three selection models and the data model and clears the content before the
     * normal JDialog disposal. That disposal also lets a blocked modal setVisible return. The null
     * checks allow it to run more than once, from Cancel, from runDeletion or from closing the
     * window.
     */
    public void dispose() {
        if(avClipSelectionModel != null) {
            avClipSelectionModel.dispose();
            avClipSelectionModel = null;
        }

        if(avResSelectionModel != null) {
            avResSelectionModel.dispose();
            avResSelectionModel = null;
        }

        if(workspaceSelectionModel != null) {
            workspaceSelectionModel.dispose();
            workspaceSelectionModel = null;
        }


        avDeleteDataModel = null;

        getContentPane().removeAll();

        super.dispose();
    }

    /**
     * Central listener for all three selection models. circularEvent blocks re-entry while this
     * method pushes clip-model changes into the resolution and workspace models; pushingToClipModel
     * blocks re-entry while resolution or workspace changes are pushed back into the clip model.
     * Without both flags each setSelectAll would fire back here and recurse.
     */
    public void selectionChanged(Object source) {
        // AvDeleteClipSelectionModel extends AvDeleteSelectionModel, so it has to be tested first
        // or asset-type changes would fall into the resolution/workspace branch.
        if(source instanceof AvDeleteClipSelectionModel) {
            if(circularEvent) return;

            AvDeleteClipSelectionModel avClipSel =
                    (AvDeleteClipSelectionModel)source;

            // The totals are public fields that are only current after recalSelections, so they
            // are refreshed before being read.
            avClipSel.recalSelections();
            // OK and Details need at least one selected row of either kind.
            boolean flag = avClipSel.totalMediaSelected != 0 ||
                           avClipSel.totalMetaSelected  != 0;

            okButton.setEnabled(flag);
            detailsButton.setEnabled(flag);

            // From here the flag means that at least one media row is selected. It drives the disk
            // label and is mirrored into the other lists: selecting any media selects every
            // resolution and workspace, and clearing all media clears them.
            flag = avClipSel.totalMediaSelected != 0;

            diskSpaceLabel.setEnabled(flag);
            setDiskSpace(avClipSel.totalMediaSizeSelected);

            // When this clip change was itself caused by a resolution or workspace change, nothing
            // is pushed back into those models.
            if(!pushingToClipModel) {
                circularEvent = true;

                if(avResSelectionModel != null)
                    avResSelectionModel.setSelectAll(this, flag);

                // The flag is cleared and set again between the two pushes, so it stays true
                // during both setSelectAll calls and is cleared only after the workspace push.
                circularEvent = false;
                circularEvent = true;

                workspaceSelectionModel.setSelectAll(this, flag);

                circularEvent = false;
            }
        }
        else if(source instanceof AvDeleteSelectionModel) {
            if(pushingToClipModel || circularEvent) return;

            AvDeleteSelectionModel<?> avClipSel =
                (AvDeleteSelectionModel<?>)source;

            pushingToClipModel = true;

            // The resolution or workspace list that changed is now empty. The other list is
            // cleared if it has anything selected, and the MASTERCLIP, RENDEREDEFFECT and
            // ARCHIVED_FILE_ASSET media rows are deselected.
            if(avClipSel.getTotalSelected() == 0) {
                if(workspaceSelectionModel.getTotalSelected() > 0) {
                    workspaceSelectionModel.setSelectAll(this, false);
                }

                if(avResSelectionModel != null &&
                   avResSelectionModel.getTotalSelected() > 0)
                    avResSelectionModel.setSelectAll(this, false);

                // AvDeleteClipItem equality uses only id and type, so these new items identify the
                // existing MEDIA rows. Their count of 0 and their own selected flag take no part
                // in the match.
                avClipSelectionModel.setSelected(new AvDeleteClipItem(AssetType.MASTERCLIP, 						DeleteType.MEDIA,
                        0, false), false);

                avClipSelectionModel.setSelected(new AvDeleteClipItem(AssetType.RENDEREDEFFECT, 						DeleteType.MEDIA,
                        0, false), false);

                avClipSelectionModel.setSelected(new AvDeleteClipItem(AssetType.ARCHIVED_FILE_ASSET, 						DeleteType.MEDIA,
                        0, false), false);
            } else if(avClipSelectionModel.totalMediaSelected == 0) {
                if(workspaceSelectionModel.getTotalSelected() == 0) {
                    workspaceSelectionModel.setSelectAll(this, true);
                }

                if(avResSelectionModel != null &&
                   avResSelectionModel.getTotalSelected() == 0)
                    avResSelectionModel.setSelectAll(this, true);

                avClipSelectionModel.setSelected(new AvDeleteClipItem(AssetType.MASTERCLIP, 						DeleteType.MEDIA,
                        0, false), true);

                avClipSelectionModel.setSelected(new AvDeleteClipItem(AssetType.RENDEREDEFFECT, 						DeleteType.MEDIA,
                        0, false), true);

                avClipSelectionModel.setSelected(new AvDeleteClipItem(AssetType.ARCHIVED_FILE_ASSET,
                        DeleteType.MEDIA,
                        0, false), true);
            }

            pushingToClipModel = false;
        }

        // Reached after either branch unless it returned early. The OMF and locked-media choices
        // are enabled only while some media row is selected.
        boolean isMediaSelected = avClipSelectionModel.totalMediaSelected > 0;

        setOmfDeletePanelEnabled(isMediaSelected);
        setForceDeleteOptionsEnabled(isMediaSelected);
    }

    /**
     * Both branches run the same steps with opposite values. Media rows switch between total and
     * affinity counts, the disk size is recalculated with the matching sizes, and the resolution
     * and workspace lists either restrict enabled entries to affinity ones or enable them all.
     * Callers reach this only when the affinity checkbox exists, which guarantees that
     * avResSelectionModel is not null.
     */
    private void handleAffinitySelectionChanged() {
        if(affinityCheckbox != null && affinityCheckbox.isSelected()) {
            avClipSelectionModel.displayAffinityCount(true);
            avClipSelectionModel.recalSelections();
            setDiskSpace(avClipSelectionModel.totalMediaSizeSelected);
            avResSelectionModel.enableAffinityResolutionsOnly(true);
            workspaceSelectionModel.enableAffinityWorkspacesOnly(true);
        } else {
            avClipSelectionModel.displayAffinityCount(false);
            avClipSelectionModel.recalSelections();
            setDiskSpace(avClipSelectionModel.totalMediaSizeSelected);
            avResSelectionModel.enableAffinityResolutionsOnly(false);
            workspaceSelectionModel.enableAffinityWorkspacesOnly(false);
        }
    }





    private class OkAction extends AbstractAction {
        public OkAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));
        }

        public void actionPerformed(ActionEvent e) {
            // canceled is cleared before the deletion runs; runDeletion sets it back to true
            // before disposing.
            canceled = false;
            runDeletion(false, false);
        }
    }

    private class DetailsAction extends AbstractAction {
        public DetailsAction() {
            super(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Button.Details"));
        }

        public void actionPerformed(ActionEvent e) {
            // Clearing canceled here means the dialog reports not-canceled even if the preflight
            // dialog is closed without an override and the window is closed afterwards.
            canceled = false;
            doDetail2();
        }
    }

    private class CancelAction extends AbstractAction {
        @SuppressWarnings({"FieldCanBeLocal"})
        private static final long serialVersionUID = -7755443265402625168L;

        public CancelAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        }

        public void actionPerformed(ActionEvent e) {
            canceled = true;
            // Disposing first releases the models and ends the modal wait. The post-delete event
            // then fires even though nothing was deleted.
            dispose();
            notifyDeleteHasFinished();
        }
    }

    /**
     * Calls firePostDeleteEvent inside a Job that is started here instead of calling it directly
     * in the action handler.
     */
    private void notifyDeleteHasFinished() {
        new Job() {
            @Override
            public void run() {
                Application.getInstance().getDeleteService().firePostDeleteEvent();
            }
        }.start();
    }

    private class SelectAllOrNoneAction extends AbstractAction {
        public SelectAllOrNoneAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.SelectAllButtonText"));
        }

        /**
         * Selects every row in all three models. The action, not the dialog, is passed as the
         * source, and the models' change events then run through selectionChanged.
         */
        public void actionPerformed(ActionEvent e) {
            avClipSelectionModel.setSelectAll(this, true);

            if (avResSelectionModel != null) {
                avResSelectionModel.setSelectAll(this, true);
            }

            // This null check matters only after dispose, because the field otherwise always holds
            // at least the empty model.
            if(workspaceSelectionModel != null)
                workspaceSelectionModel.setSelectAll(this, true);
        }
    }

    private class SelectAllMetadataAction extends AbstractAction {
        public SelectAllMetadataAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.SelectAllMetadataButtonText"));
        }

        /**
         * Selects every metadata row and deselects every media row, then clears the resolution and
         * workspace lists so no media is targeted.
         */
        public void actionPerformed(ActionEvent e) {
            avClipSelectionModel.selectAllMetadata();

            if (avResSelectionModel != null) {
                avResSelectionModel.setSelectAll(this, false);
            }

            if(workspaceSelectionModel != null)
                workspaceSelectionModel.setSelectAll(this, false);
        }
    }

    /**
     * Opens the preflight dialog with the same inputs runDeletion would build, except that both
     * reservation overrides and forced locked deletion are fixed to false. If the user chooses to
     * override, it runs the deletion with the overrides picked there. The finally block re-enables
     * Details even if the dialog was disposed by that deletion.
     */
    private void doDetail2() {
        detailsButton.setEnabled(false);
        try {
            AvPreflightDialog dialog = new AvPreflightDialog(this, true);
            DialogUtilities.setLocationRelativeTo(dialog, dialog.getOwner());

              boolean affinityFlag      = affinityCheckbox != null &&
                                        affinityCheckbox.isSelected();

              boolean includeRefAssets = refAssetCheckbox != null &&
                                         refAssetCheckbox.isSelected();

              Collection<AssetType> metaDataTypes = avClipSelectionModel.getMetaDataCollection();
              // getMetaDataCollection returns a new list, so removing FOLDER_ASSET does not change
              // the model. The removal result becomes the delete-empty-folders flag, while
              // BROKEN_LINK stays in the list and also sets its own flag.
              boolean deleteFolderIfEmpty = metaDataTypes.remove(AssetType.FOLDER_ASSET);
              boolean deleteBrokenLinks = metaDataTypes.contains(AssetType.BROKEN_LINK);

              // Without resolutions, an empty list is passed instead of null.
              Collection<String> resolutions = avResSelectionModel == null
                                                  ? new ArrayList<String>()
                                                  : avResSelectionModel.getCollection();

              dialog.setData(metaDataTypes,
                             avClipSelectionModel.getMediaCollection(),
                             resolutions,
                             avDeleteDataModel,
                             new DeleteOptions(false,
                                               false,
                                               affinityFlag,
                                               includeRefAssets,
                                               false,
                                               deleteBrokenLinks,
                                               deleteFolderIfEmpty,
                                               true,
                                               omfDeletePolicy,
                                               workspaceSelectionModel.createWorkspaceParameter()));
            dialog.loadContent();
            dialog.showDialog();

            // Handle response
            if(dialog.isUserSelectsOverride()) {
                runDeletion(dialog.isOverrideMediaReservation(),
                       dialog.isOverrideMetaDataReservation());
            }
        } finally {
            detailsButton.setEnabled(true);
        }
    }


    /**
     * Disables OK and Details so a second deletion cannot be started. It builds the status dialog
     * with the current selections, options and workspace parameter, then runs and shows it. After
     * the status dialog returns, canceled is reset to true and this dialog is disposed.
     */
    private void runDeletion(boolean overrideMedia, boolean overrideMetaData) {
        okButton.setEnabled(false);
        detailsButton.setEnabled(false);

        AvStatusDialog dialog = new AvStatusDialog(responseHandler, parentFrame, activeSwitchPane, true);

        boolean affinityFlag      = affinityCheckbox != null &&
                                    affinityCheckbox.isSelected();

        boolean includeRefAssets = refAssetCheckbox != null &&
                                   refAssetCheckbox.isSelected();

        Collection<AssetType> metaDataTypes = avClipSelectionModel.getMetaDataCollection();
        // As in doDetail2, FOLDER_ASSET becomes a flag and is taken out of the metadata list
        // passed on; BROKEN_LINK is both kept and flagged.
        boolean deleteFolderIfEmpty = metaDataTypes.remove(AssetType.FOLDER_ASSET);
        boolean deleteBrokenLinks = metaDataTypes.contains(AssetType.BROKEN_LINK);

        Collection<String> resolutions = avResSelectionModel == null
                                            ? new ArrayList<String>()
                                            : avResSelectionModel.getCollection();

        dialog.setData(metaDataTypes,
                       avClipSelectionModel.getMediaCollection(),
                       resolutions,
                       avDeleteDataModel,
                       new DeleteOptions(overrideMedia,
                                         overrideMetaData,
                                         affinityFlag,
                                         includeRefAssets,
                                         forceLockedDeletion,
                                         deleteBrokenLinks,
                                         deleteFolderIfEmpty,
                                         true,
                                         omfDeletePolicy,
                                         workspaceSelectionModel.createWorkspaceParameter()));

        dialog.loadContent();
        dialog.showDialog();
        canceled = true;
        dispose();
    }

    /**
     * The argument is in kilobytes and is converted to bytes before formatting. For example, 2048
     * becomes 2,097,152 bytes and is passed to convertToOptimalFileSize.
     */
    private void setDiskSpace(long kBsize) {
        @NonNls
        String key = "com.dratetro.workgroup.gui.dialog.DeleteDialog.DiskSpaceLabel.Text";
        diskSpaceLabel.setText(GuiLocalization.getInstance().formatMessage(key,
                               new Object[]{StringUtilities.convertToOptimalFileSize(
                                           kBsize*1024)}));
    }

    /**
     * One list row: either the metadata or the media of one asset type. It stores the overall and
     * affinity counts and sizes so the affinity checkbox can switch between them without
     * rebuilding the list.
     */
    private static class AvDeleteClipItem extends AvDeleteSelItem<AssetType> {

        private final DeleteType type;
        private final int total;
        private final int totalAffinity;
        private final long totalMediaSize;
        private final long totalAffinityMediaSize;

        private boolean affinity = false;


        /**
         * Zero affinity count and zero sizes. It is used for metadata rows and for the lookup
         * items that selectionChanged builds.
         */
        public AvDeleteClipItem(AssetType id, DeleteType type, int total, boolean selected) {
            this(id, type, total, 0, 0, 0, selected);
        }

        public AvDeleteClipItem(AssetType id, DeleteType type, int total, int totalAffinity, long totalMediaSize, long totalAffinityMediaSize, boolean selected) {
            super(id, selected);

            if(type == null)
                throw new NullPointerException("type");

            this.type = type;
            this.total = total;
            this.totalAffinity = totalAffinity;
            this.totalMediaSize = totalMediaSize;
            this.totalAffinityMediaSize = totalAffinityMediaSize;
        }

        /**
         * Turning affinity on disables a row with no affinity media; turning it off re-enables a
         * row only if it has media. For example, total 5 and affinity 0: on disables the row, off
         * enables it again. A row with total 0 keeps whatever enabled state it had.
         */
        public void setAffinity(boolean affinity) {
            this.affinity = affinity;
            updateText();
            if(affinity && totalAffinity <=0)
                setEnabled(false);
            else if(!affinity && total > 0)
                setEnabled(true);
        }

        public int getTotal() {
            return this.total;
        }

        public int getTotalAffinity() {
            return this.totalAffinity;
        }

        public long getTotalMediaSize() {
            return this.totalMediaSize;
        }

        public long getTotalAffinityMediaSize() {
            return this.totalAffinityMediaSize;
        }

        public DeleteType getType() {
            return this.type;
        }

        /**
         * Metadata rows show the node count and the asset type's localized name. Media rows show
         * the overall or affinity media count, depending on the affinity flag.
         */
        public String getDisplayText() {
            if(type == DeleteType.METADATA) {
                return GuiLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.MobType",
                    new Object[]{total, getID().getLocalizedName()});
            } else {
                if(!affinity) {
                    return GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.AssociatedMedaiFiles",
                        new Object[]{getTotal()});
                } else {
                    return GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.DeleteDialog.Label.AssociatedMedaiFiles",
                        new Object[]{getTotalAffinity()});
                }
            }
        }

        /**
         * Media rows use a display offset of 35 and metadata rows 20.
         */
        public int getDisplayOffset() { return type == DeleteType.METADATA ? 20 : 35; }

        @Override
        public boolean getDisplayEnabled() { return isSelectable() && total != 0; }


        /**
         * Counts, sizes and selection are ignored, so any item with the same asset type and kind
         * matches this row.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AvDeleteClipItem that = (AvDeleteClipItem) o;
            return getID().equals(that.getID()) && type.equals(that.type);
          }

        public int hashCode() {
            // Combines the same two fields that equals compares, so equal items hash alike.
            return getID().hashCode() ^ type.hashCode();
        }
    }

    /**
     * A resolution entry identified only by its name, so a new item with the same name matches the
     * stored one.
     */
    private static class AvResolutionItem extends AvDeleteSelItem<String> {
        public AvResolutionItem(@NonNls String resolutionName, boolean selected) {
            super(resolutionName, selected);
        }

        public String getDisplayText() { return getID(); }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AvResolutionItem that = (AvResolutionItem) o;
            return getID().equals(that.getID());
        }

        public int hashCode() {
            return getID().hashCode();
        }
    }

    /**
     * An inner class because recalSelections reads the dialog's affinity checkbox. The three
     * public totals are valid only right after recalSelections.
     */
    private class AvDeleteClipSelectionModel
                        extends AvDeleteSelectionModel<AssetType> {

        public long totalMetaSelected = 0;
        public long totalMediaSelected = 0;
        public long totalMediaSizeSelected = 0;

        public AvDeleteClipSelectionModel(DeleteDataModel dds)
        throws CommandFailedException {

            // The array order is the row order. The copy into an ArrayList is needed because a
            // list from Arrays.asList is fixed-size and add would fail.
            List<AssetType> types = new ArrayList<>(Arrays.asList(new AssetType[] {
                                AssetType.SEQUENCE,
                                AssetType.SUBCLIP,
                                AssetType.STEREOSCOPIC_SUBCLIP,
                                AssetType.EFFECT,
                                AssetType.MOTIONEFFECT,
                                AssetType.GROUP,
                                AssetType.MASTERCLIP,
                                AssetType.STEREOSCOPIC_MASTERCLIP,
                                AssetType.RENDEREDEFFECT,
                                AssetType.REGULAR_ASSET,
                                AssetType.BROKEN_LINK,
                                AssetType.FOLDER_ASSET}));
            // ARCHIVED_FILE_ASSET is appended as the last type only for an archive project node.
            if(AvUtil.isArchiveNode(dds.getProjectNode())) {
                types.add(AssetType.ARCHIVED_FILE_ASSET);
            }

            for (AssetType type : types) {

                // Apart from broken links with no nodes, every type gets a metadata row, even with
                // zero nodes; getDisplayEnabled shows those rows disabled. A media row is added
                // only when the type has associated media. For example, 3 subclips with no media
                // give one metadata row.
                int total = dds.getNodes(type).size();
                // Don't show broken links node if there are none
                if(AssetType.BROKEN_LINK.equals(type) && total <= 0) continue;
                dataList.add(new AvDeleteClipItem(type, DeleteType.METADATA, total, false));

                DeleteDataModel.MediaCount totalMedia = dds.getAssociatedMedia(type);
                if (totalMedia.getCount() > 0) {
                    dataList.add(new AvDeleteClipItem(type, DeleteType.MEDIA, totalMedia.getCount(), totalMedia.getAffinityCount(),
                            totalMedia.getMediaSize(), totalMedia.getAffinityMediaSize(), false));
                }
            }
        }

        public Collection<AssetType> getMediaCollection() {
            return getCollection(DeleteType.MEDIA);
        }

        public Collection<AssetType> getMetaDataCollection() {
            return getCollection(DeleteType.METADATA);
        }

        /**
         * Builds a new list of the selected asset types of one kind, in row order.
         */
        private Collection<AssetType> getCollection(DeleteType type) {
            List<AssetType> result = new ArrayList<>();

            for(AvDeleteSelItem<AssetType> item : dataList) {
                AvDeleteClipItem it = ((AvDeleteClipItem)item);

                if(it.getSelected() && it.getType() == type) {
                    result.add(it.getID());
                }
            }

            return result;
        }


        public void selectAllMetadata() {
            for(AvDeleteSelItem<AssetType> item : dataList) {
                AvDeleteClipItem it = ((AvDeleteClipItem)item);

                // Each row is written: metadata rows become selected and media rows become
                // deselected.
                it.setSelected(it.getType() == DeleteType.METADATA);
            }
        }

        /**
         * Counts selected rows, not files, and sums each selected media row's size, using the
         * affinity size while the checkbox is ticked. For example, with a selected SEQUENCE
         * metadata row and a MASTERCLIP media row of 1000 KB (400 KB with affinity) and affinity
         * on, the totals are meta 1, media 1, size 400.
         */
        public void recalSelections() {
            boolean isAffinity = affinityCheckbox != null &&
                                 affinityCheckbox.isSelected();

            totalMetaSelected = 0;
            totalMediaSizeSelected = 0;
            totalMediaSelected = 0;

            for(AvDeleteSelItem<AssetType> item : dataList) {
                AvDeleteClipItem it = ((AvDeleteClipItem)item);

                if(it.getSelected()) {
                    if(it.getType() == DeleteType.MEDIA) {
                        totalMediaSelected++;
                        if(isAffinity) {
                            totalMediaSizeSelected += it.getTotalAffinityMediaSize();
                        } else {
                            totalMediaSizeSelected += it.getTotalMediaSize();
                        }
                    }
                    else totalMetaSelected++;
                }
            }
        }

        /**
         * Only media rows change, because metadata counts do not depend on affinity.
         */
        public void displayAffinityCount(boolean affinity) {
            for(AvDeleteSelItem<AssetType> item : dataList) {
                AvDeleteClipItem it = ((AvDeleteClipItem)item);
                if(it.getType() == DeleteType.MEDIA) {
                    it.setAffinity(affinity);
                }
            }
        }
    }

    /**
     * The resolution list. Every item starts selected, and initComponents clears them before
     * listening.
     */
    private static class ResolutionSelectionModel extends AvDeleteSelectionModel<String> {
        private final Collection<String> resolutions;
        private final Collection<String> affinityResolutions;

        public ResolutionSelectionModel(Collection<String> resolutions, Collection<String> affinityResolutions) {
            this.resolutions = resolutions;
            this.affinityResolutions = affinityResolutions;

            for(String re : resolutions) {
                add(new AvResolutionItem(re, true));
            }
        }

        /**
         * Uses new unselected items as lookup keys, which works because items match by name. With
         * affinity, only names in affinityResolutions stay enabled; without it, every resolution
         * is enabled.
         */
        public void enableAffinityResolutionsOnly(boolean affinity) {
            for(String re : resolutions) {
                AvResolutionItem item = new AvResolutionItem(re, false);
                if(affinity) {
                    boolean isAffinityResolution = affinityResolutions.contains(re);
                    if(isAffinityResolution) {
                        setEnabled(item, true);
                    } else {
                        setEnabled(item, false);
                    }
                } else {
                    setEnabled(item, true);
                }
            }
        }
    }

    /**
     * The workspace list. A null data model gives empty workspace lists and no items, which is how
     * the empty subclass is built.
     */
    private static class WorkspaceSelectionModel extends AvDeleteSelectionModel<String> {
        private final Collection<String> workspaces;
        private final Collection<String> affinityWorkspaces;

        public WorkspaceSelectionModel(DeleteDataModel deleteDataModel) {
            if (deleteDataModel != null) {

                this.workspaces = deleteDataModel.getWorkspaces();
                this.affinityWorkspaces = deleteDataModel.getAffinityWorkspaces();

                for(String ws : workspaces) {
                    add(new AvWorkspaceItem(ws, true));
                }
            } else {
                this.workspaces = Collections.emptyList();
                this.affinityWorkspaces = Collections.emptyList();
            }
        }

        /**
         * The second argument is true when every workspace is selected. For example, 4 of 4 gives
         * true and 2 of 4 gives false; with no workspaces at all, 0 equals 0 and it is also true.
         */
        public DeleteOptions.WorkspaceParameter createWorkspaceParameter() {
            Collection<String> selection = getCollection();
            return new DeleteOptions.WorkspaceParameter(selection, selection.size() == workspaces.size());
        }

        /**
         * Works like enableAffinityResolutionsOnly, using workspace names and affinityWorkspaces,
         * and does nothing when the list is empty.
         */
        public void enableAffinityWorkspacesOnly(boolean affinity) {
            for(String ws : workspaces) {
                AvWorkspaceItem item = new AvWorkspaceItem(ws, false);
                if(affinity) {
                    boolean isAffinityWorkspace = affinityWorkspaces.contains(ws);
                    if(isAffinityWorkspace) {
                        setEnabled(item, true);
                    } else {
                        setEnabled(item, false);
                    }
                } else {
                    setEnabled(item, true);
                }
            }
        }
    }

    /**
     * A workspace entry identified only by its name.
     */
    private static class AvWorkspaceItem extends AvDeleteSelItem<String> {
        public AvWorkspaceItem(String id, boolean selected) {
            super(id, selected);
        }

        @Override
        public String getDisplayText() { return getID(); }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AvWorkspaceItem that = (AvWorkspaceItem) o;
            return getID().equals(that.getID());
        }

        @Override
        public int hashCode() {
            return getID().hashCode();
        }
    }

    /**
     * The workspace model used when per-workspace deletion is off. It has no items, and its
     * parameter tells the delete options not to use workspaces at all.
     */
    private static class EmmptyWorkspaceSelectionModel extends WorkspaceSelectionModel {
        public EmmptyWorkspaceSelectionModel() {
            super(null);
        }

        @Override
        public DeleteOptions.WorkspaceParameter createWorkspaceParameter() {
            return DeleteOptions.DO_NOT_USE_WORKSPACES;
        }
    }
}
