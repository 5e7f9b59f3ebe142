/*
 * Builds the enhanced-delete dialog's main panel, which has a delete-mode radio row at the top, a
 * vertical split of asset options over media options in the middle, and a grid of counts and sizes
 * at the bottom. setContent wraps the candidates in a DeletableAssetsData and starts a
 * GetDeleteSummaryWorker, which reports back through deletableAssetsDataUpdated. That callback
 * either asks the dialog to delete at once (when there is nothing to review) or forwards the data
 * to registered listeners, recomputes the running totals and refreshes the labels. Checkbox edits
 * in the two option tables arrive as property changes: asset edits mark the totals as -1 (shown as
 * "-") and fetch a new summary, while media edits adjust the media totals in place. The dialog
 * then reads the chosen mode and the selected handles through the getters.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import com.dratetro.workgroup.gui.dialog.EnhancedDeleteDialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.SizedButtonGroup;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.common.StringUtilities;

/**
 * Panel for asset and media summaries and deletion options.
 */
@SuppressWarnings("serial")
public class DeletePanel extends JPanel implements DeletableAssetsDataListener {

    /**
     * The background summary fetch, or null when none is running; fetchDeleteSummary interrupts
     * and clears it before starting another, so this field refers to at most one worker.
     */
    private GetDeleteSummaryWorker worker;
    private AssetOptionsPanel assetOptionsPanel;
    private MediaOptionsPanel mediaOptionsPanel;
    private JSplitPane splitPane;

    /**
     * Receives the data from deletableAssetsDataUpdated, but only when at least one asset bean
     * list is non-empty; because this is a HashSet, adding the same listener twice registers it
     * once.
     */
    private Set<DeletableAssetsDataListener> deletableAssetsDataListeners = new HashSet<DeletableAssetsDataListener>();
    //Contains all the available info about assets and media that can be deleted.
    private DeletableAssetsData deletableAssetsData;

    // total number of assets to be deleted (other than file assets and folders)
    private int totalNumAssets = 0;
    //total number of rendered effects to be deleted.
    private int totalNumRenderedEffects = 0;
    // total number of file assets to be deleted
    private int totalNumFileAssets = 0;
    // total number of media to be deleted
    private int totalNumMedia = 0;
    //total size of the rendered effects to be deleted 
    private long totalRenderedEffectsSpace = 0L;
    //number of rendered effects with unknown size.
    private int unknownSizeRenderedEffects = 0;
    // total size of the file assets to be deleted 
    private long totalFileAssetSpace = 0L;
    // total size of the media to be deleted 
    private long totalMediaSpace = 0L;
    // number of media with unknown size
    private int unknownSizeMedia = 0;

    /**
     * The value labels are written only by the update*SummaryLabel methods. Each shows "-" when
     * its total is negative (a refetch is pending) or when the current delete mode leaves that
     * category out.
     */
    private JLabel assetsNumberValueLabel;
    private JLabel renderedEffectNumberValueLabel;
    private JLabel renderedEffectSizeValueLabel;
    private JLabel fileAssetsNumberValueLabel;
    private JLabel fileAssetsTotalSizeValueLabel;
    private JLabel mediaNumberValueLabel;
    private JLabel mediaTotalSizeValueLabel;
    private JLabel totalNumberValueLabel;
    private JLabel totalSizeValueLabel;

    /**
     * Property name carried by every event sent to deleteModeListeners; the old value is the
     * previous DeleteMode and the new value is the one just selected.
     */
    public static final String DELETE_MODE_PROPERTY = "DELETE_MODE";

    /**
     * The three modes narrow the scope of a delete. The full mode counts plain assets, file
     * assets, media and rendered effects. DELETE_MEDIA_AND_FILE_ASSETS drops plain assets from the
     * counts, and DELETE_MEDIA_ONLY also drops file assets. Each toString supplies both the radio
     * button text and the component name set with setName, so changing the text changes the name
     * too.
     */
    public enum DeleteMode {
        DELETE_MEDIA_FILE_ASSETS_AND_METADATA {
            @Override
            public String toString() {
                return "Media, file assets & metadata";
            }
        },
        DELETE_MEDIA_AND_FILE_ASSETS {
            @Override
            public String toString() {
                return "Media & file assets";
            }
        },
        DELETE_MEDIA_ONLY {
            @Override
            public String toString() {
                return "Media";
            }
        }
    }

    /**
     * Must agree with the button that createDeleteMediaFileAssetsAndMetadataButton preselects,
     * since that method also assigns deleteMode without firing an event.
     */
    public static final DeleteMode DEFAULT_DELETE_MODE = DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA;

    private DeleteMode deleteMode = DEFAULT_DELETE_MODE;
    private Set<PropertyChangeListener> deleteModeListeners = new HashSet<PropertyChangeListener>();

    /**
     * Kept as a field so that enableDisableDeleteMediaAndFileAssetsButton can enable it only when
     * the fetched data contains a Files bean; the other two buttons are locals.
     */
    private JRadioButton deleteMediaAndFileAssetsButton;

    /**
     * The owning dialog is told when loading starts and finishes, and is asked to run the delete
     * directly when the summary turns out to be empty.
     */
    private EnhancedDeleteDialog deleteDialog;

    /**
     * initComponents has to run before the listener registrations, because it creates
     * assetOptionsPanel and mediaOptionsPanel whose table models are used here.
     */
    public DeletePanel(EnhancedDeleteDialog deleteDialog) {
        this.deleteDialog = deleteDialog;
        initComponents();
        // The event source is cast to DeleteOptionsTreeNode, so the table models must fire with
        // the changed tree node as source; any other source throws ClassCastException.
        assetOptionsPanel.getAssetOptionsTableModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handleAssetOptionsChanged((DeleteOptionsTreeNode) evt.getSource(), evt.getOldValue(), evt.getNewValue());
            }
        });
        mediaOptionsPanel.getMediaOptionsTableModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handleQualityOptionsChanged((DeleteOptionsTreeNode) evt.getSource(), evt.getOldValue(), evt.getNewValue());
            }
        });
    }

    /**
     * Replaces any earlier data with an unfetched DeletableAssetsData and puts both option panels
     * into their loading state before fetching. A worker is only started when the candidate list
     * is non-empty.
     */
    public void setContent(String pathLimit, List<DbNode> deleteCandidates) {
        this.deletableAssetsData = new DeletableAssetsData(pathLimit, deleteCandidates);
        assetOptionsPanel.loadingStarted();
        mediaOptionsPanel.loadingStarted();
        fetchDeleteSummary();
    }

    /**
     * Callback from GetDeleteSummaryWorker, which has this panel as its only listener. When the
     * deletable, reserved and non-deletable asset lists are all empty, nothing needs reviewing, so
     * the dialog deletes straight away and neither forwarding nor loadingFinished happens.
     * Otherwise the listeners get the data first, and then the totals, the mode-button state and
     * the dialog's loading state are updated.
     */
    public void deletableAssetsDataUpdated(DeletableAssetsData data) {
        deletableAssetsData = data;
        if (deletableAssetsData.getDeletableAssetBeans().isEmpty() && deletableAssetsData.getDeletableReservedAssetBeans().isEmpty() && deletableAssetsData.getNonDeletableAssetBeans().isEmpty()) {
            // This branch returns without calling deleteDialog.loadingFinished.
            deleteDialog.performDeleteAction();
        } else {
            // forward the update to the registered listeners
            for (DeletableAssetsDataListener l : deletableAssetsDataListeners) {
                l.deletableAssetsDataUpdated(data);
            }

            // The asset totals are computed before the media totals. Every label update also
            // recomputes the total row, so the total row is complete only after
            // calculateMediaSpace has run.
            calculateAssetsAndRenderedEffectsSpace();
            calculateMediaSpace();
            enableDisableDeleteMediaAndFileAssetsButton();
            deleteDialog.loadingFinished();
        }
    }

    public DeletableAssetsData getDeletableAssetsData() {
        return deletableAssetsData;
    }

    /**
     * A null listener is rejected at once rather than failing later while the set is iterated.
     */
    public void addDeletableAssetsDataListener(DeletableAssetsDataListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        deletableAssetsDataListeners.add(listener);
    }

    /**
     * Listeners are only notified when the user clicks a mode button, never for the initial mode
     * assigned during construction.
     */
    public void addDeleteModeListener(PropertyChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        deleteModeListeners.add(listener);
    }

    public DeleteMode getDeleteMode() {
        return deleteMode;
    }

    /**
     * Collects handles from selected Files beans in both the deletable and the reserved lists.
     * Because the result is a set, a handle present in both lists appears once. The set is empty
     * when no data has been loaded yet.
     */
    public Set<Handle> getSelectedFileAssetDeleteCandidates() {
        Set<Handle> fileAssetsToDelete = new HashSet<Handle>();
        if (deletableAssetsData != null && deletableAssetsData.getDeletableAssetBeans() != null) {
            for (AssetSummaryBean bean : deletableAssetsData.getDeletableAssetBeans()) {
                if (bean.isSelected() && bean.getType().equals(DeletableAssetType.Files)) {
                    fileAssetsToDelete.addAll(bean.getCandidates());
                }
            }
        }
        if (deletableAssetsData != null && deletableAssetsData.getDeletableReservedAssetBeans() != null) {
            for (AssetSummaryBean bean : deletableAssetsData.getDeletableReservedAssetBeans()) {
                if (bean.isSelected() && bean.getType().equals(DeletableAssetType.Files)) {
                    fileAssetsToDelete.addAll(bean.getCandidates());
                }
            }
        }
        return fileAssetsToDelete;
    }

    /**
     * Returns every flattened folder candidate whatever the checkbox state, since folder rows are
     * not filtered by selection. It dereferences deletableAssetsData directly, so it must be
     * called after setContent.
     */
    public Set<Handle> getFolderDeleteCandidates() {
        if (deletableAssetsData.getFlattenedFolderDeleteCandidates() != null)
            return deletableAssetsData.getFlattenedFolderDeleteCandidates();
        else
            return new HashSet<Handle>();
    }

    /**
     * Unlike getSelectedFileAssetDeleteCandidates, this accepts beans of any type, so the result
     * also contains the selected file-asset and folder handles.
     */
    public Set<Handle> getSelectedAssetDeleteCandidates() {
        Set<Handle> assetsToDelete = new HashSet<Handle>();
        if (deletableAssetsData != null && deletableAssetsData.getDeletableAssetBeans() != null) {
            for (AssetSummaryBean bean : deletableAssetsData.getDeletableAssetBeans()) {
                if (bean.isSelected()) {
                    assetsToDelete.addAll(bean.getCandidates());
                }
            }
        }
        if (deletableAssetsData != null && deletableAssetsData.getDeletableReservedAssetBeans() != null) {
            for (AssetSummaryBean bean : deletableAssetsData.getDeletableReservedAssetBeans()) {
                if (bean.isSelected()) {
                    assetsToDelete.addAll(bean.getCandidates());
                }
            }
        }
        return assetsToDelete;
    }

    /**
     * Unions the selected beans from the unshared, shared and reserved media lists; an identifier
     * repeated across lists is kept once.
     */
    public Set<MediaIdentifier> getSelectedMediaDeleteCandidates() {
        Set<MediaIdentifier> mediaToDelete = new HashSet<MediaIdentifier>();
        if (deletableAssetsData != null && deletableAssetsData.getUnsharedMediaBeans() != null) {
            for (MediaSummaryBean node : deletableAssetsData.getUnsharedMediaBeans()) {
                if (node.isSelected()) {
                    mediaToDelete.addAll(node.getCandidates());
                }
            }
        }
        if (deletableAssetsData != null && deletableAssetsData.getSharedMediaBeans() != null) {
            for (MediaSummaryBean node : deletableAssetsData.getSharedMediaBeans()) {
                if (node.isSelected()) {
                    mediaToDelete.addAll(node.getCandidates());
                }
            }
        }
        if (deletableAssetsData != null && deletableAssetsData.getReservedMediaBeans() != null) {
            for (MediaSummaryBean node : deletableAssetsData.getReservedMediaBeans()) {
                if (node.isSelected()) {
                    mediaToDelete.addAll(node.getCandidates());
                }
            }
        }
        return mediaToDelete;
    }

    public AssetOptionsPanel getAssetOptionsPanel() {
        return assetOptionsPanel;
    }

    public MediaOptionsPanel getMediaOptionsPanel() {
        return mediaOptionsPanel;
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * A single-column GridBagLayout: the mode row and the summary row take only their preferred
     * height (weighty 0), and the split pane in row 1 takes all extra space in both directions.
     */
    private void initComponents() {
        GridBagConstraints c;
        setLayout(new GridBagLayout());
        Border border = new EmptyBorder(0, 4, 0, 4);
        setBorder(border);
        JPanel deleteModePanel = createDeleteModePanel();
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(2, 0, 0, 0);
        add(deleteModePanel, c);
        JPanel sliderPanel = createSplitPanePanel();
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 0, 0, 0);
        add(sliderPanel, c);
        JPanel summaryPanel = createSummaryBorderPanel();
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(2, 0, 0, 0);
        add(summaryPanel, c);
    }

    /**
     * The local variables shadow the fields of the same names; the fields themselves are assigned
     * inside createAssetOptionsPanel and createMediaOptionsPanel.
     */
    private JPanel createSplitPanePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel assetOptionsPanel = createAssetOptionsPanel();
        JPanel mediaOptionsPanel = createMediaOptionsPanel();
        // Assets go on top and media below. One-touch expansion lets the user collapse either side
        // with a single click.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, assetOptionsPanel, mediaOptionsPanel);
        splitPane.setOneTouchExpandable(true);
        panel.add(splitPane);
        return panel;
    }

    private JPanel createAssetOptionsPanel() {
        // Passes this panel to the options panel, which ties the two together in both directions.
        assetOptionsPanel = new AssetOptionsPanel(this);
        return assetOptionsPanel;
    }

    private JPanel createMediaOptionsPanel() {
        mediaOptionsPanel = new MediaOptionsPanel(this);
        return mediaOptionsPanel;
    }

    private JPanel createDeleteModePanel() {
        // With a non-zero row count GridLayout ignores the column count, so the three buttons
        // still sit in one row of three equal cells.
        JPanel panel = new JPanel(new GridLayout(1, 2));
        Border b = new TitledBorder("Delete mode");
        panel.setBorder(b);
        JRadioButton deleteMediaFileAssetsAndMetadataButton = createDeleteMediaFileAssetsAndMetadataButton();
        panel.add(deleteMediaFileAssetsAndMetadataButton);
        JRadioButton deleteMediaAndFileAssetsButton = createDeleteMediaAndFileAssetsButton();
        panel.add(deleteMediaAndFileAssetsButton);
        JRadioButton deleteMediaButton = createDeleteMediaOnlyButton();
        panel.add(deleteMediaButton);
        // All three buttons go into one group, and the action listeners below rely on a clicked
        // button being selected when they check isSelected.
        SizedButtonGroup buttonGroup = new SizedButtonGroup();
        buttonGroup.add(deleteMediaFileAssetsAndMetadataButton);
        buttonGroup.add(deleteMediaAndFileAssetsButton);
        buttonGroup.add(deleteMediaButton);
        buttonGroup.applySizing();
        return panel;
    }

    private JRadioButton createDeleteMediaFileAssetsAndMetadataButton() {
        // Preselects this button and sets deleteMode directly. No event is fired, because no mode
        // listener can be registered during construction.
        final JRadioButton button = new JRadioButton(DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA.toString());
        button.setName(DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA.toString());
        button.setSelected(true);
        deleteMode = DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA;
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // After the mode changes, the asset and file-asset labels are refreshed. The
                // file-asset refresh also recomputes the total row, which covers the asset count
                // as well. The media and rendered-effect labels do not depend on the mode and are
                // left alone. Listeners are notified only after the labels are updated.
                if (button.isSelected()) {
                    DeleteMode previousDeleteMode = deleteMode;
                    deleteMode = DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA;
                    updateAssetSummaryLabel();
                    updateFileAssetSummaryLabel();
                    for (PropertyChangeListener l : deleteModeListeners) {
                        l.propertyChange(new PropertyChangeEvent(button, DELETE_MODE_PROPERTY, previousDeleteMode, DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA));
                    }
                }
            }
        });
        return button;
    }

    private JRadioButton createDeleteMediaAndFileAssetsButton() {
        // Assigned to the field rather than a local so that its enabled state can be changed after
        // each fetch.
        deleteMediaAndFileAssetsButton = new JRadioButton(DeleteMode.DELETE_MEDIA_AND_FILE_ASSETS.toString());
        deleteMediaAndFileAssetsButton.setName(DeleteMode.DELETE_MEDIA_AND_FILE_ASSETS.toString());
        deleteMediaAndFileAssetsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Same sequence as the other mode buttons: remember the old mode, switch, refresh
                // the mode-dependent labels, then notify with this button as the event source.
                if (deleteMediaAndFileAssetsButton.isSelected()) {
                    DeleteMode previousDeleteMode = deleteMode;
                    deleteMode = DeleteMode.DELETE_MEDIA_AND_FILE_ASSETS;
                    updateAssetSummaryLabel();
                    updateFileAssetSummaryLabel();
                    for (PropertyChangeListener l : deleteModeListeners) {
                        l.propertyChange(new PropertyChangeEvent(deleteMediaAndFileAssetsButton, DELETE_MODE_PROPERTY, previousDeleteMode, DeleteMode.DELETE_MEDIA_AND_FILE_ASSETS));
                    }
                }
            }
        });
        return deleteMediaAndFileAssetsButton;
    }

    private JRadioButton createDeleteMediaOnlyButton() {
        final JRadioButton button = new JRadioButton(DeleteMode.DELETE_MEDIA_ONLY.toString());
        button.setName(DeleteMode.DELETE_MEDIA_ONLY.toString());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Switching to media-only makes the asset and file-asset labels show "-", and the
                // total row then counts only media and rendered effects.
                if (button.isSelected()) {
                    DeleteMode previousDeleteMode = deleteMode;
                    deleteMode = DeleteMode.DELETE_MEDIA_ONLY;
                    updateAssetSummaryLabel();
                    updateFileAssetSummaryLabel();
                    for (PropertyChangeListener l : deleteModeListeners) {
                        l.propertyChange(new PropertyChangeEvent(button, DELETE_MODE_PROPERTY, previousDeleteMode, DeleteMode.DELETE_MEDIA_ONLY));
                    }
                }
            }
        });
        return button;
    }

    /**
     * The titled border wraps the summary grid, which sits in the centre of a BorderLayout so that
     * it fills the bordered area.
     */
    private JPanel createSummaryBorderPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        Border b = BorderFactory.createTitledBorder("Summary");
        panel.setBorder(b);
        JPanel summaryPanel = createSummaryPanel();
        panel.add(summaryPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createSummaryPanel() {
        // Five stacked rows in a fixed order: assets, file assets, rendered effects, media, total.
        JPanel panel = new JPanel(new GridLayout(5, 1));
        Border b = BorderFactory.createEmptyBorder(0, 4, 0, 4);
        panel.setBorder(b);
        JPanel assetsPanel = createAssetsSummaryPanel();
        panel.add(assetsPanel);
        JPanel fileAssetPanel = createFileAssetsSummaryPanel();
        panel.add(fileAssetPanel);
        JPanel renderedEffectsPanel = createRenderedEffectsSummaryPanel();
        panel.add(renderedEffectsPanel);
        JPanel mediaPanel = createMediaAssetsSummaryPanel();
        panel.add(mediaPanel);
        JPanel totalPanel = createTotalFreedSpacePanel();
        panel.add(totalPanel);
        return panel;
    }

    private JPanel createAssetsSummaryPanel() {
        // Every summary row uses the same shape: a name cell and a nested two-cell panel holding a
        // right-aligned count and a right-aligned size.
        JPanel panel = new JPanel(new GridLayout(1, 2));
        JLabel label = new JLabel("Assets");
        panel.add(label);
        JPanel valuesPanel = new JPanel(new GridLayout(1, 2));
        panel.add(valuesPanel);
        assetsNumberValueLabel = new JLabel(" ");
        assetsNumberValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(assetsNumberValueLabel);
        // Sizes of plain assets are never computed, so this size cell stays "-" permanently and is
        // not kept as a field.
        JLabel assetsSizeValueLabel = new JLabel("-");
        assetsSizeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(assetsSizeValueLabel);
        return panel;
    }

    private JPanel createFileAssetsSummaryPanel() {
        JPanel panel = new JPanel(new GridLayout(1, 2));
        JLabel label = new JLabel("File assets");
        panel.add(label);
        JPanel valuesPanel = new JPanel(new GridLayout(1, 2));
        panel.add(valuesPanel);
        // A single space keeps the label's height before the first summary arrives, so the grid
        // rows do not collapse.
        fileAssetsNumberValueLabel = new JLabel(" ");
        fileAssetsNumberValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(fileAssetsNumberValueLabel);
        fileAssetsTotalSizeValueLabel = new JLabel(" ");
        fileAssetsTotalSizeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(fileAssetsTotalSizeValueLabel);
        return panel;
    }

    private JPanel createRenderedEffectsSummaryPanel() {
        JPanel panel = new JPanel(new GridLayout(1, 2));
        JLabel label = new JLabel("Rendered effects of Sequences");
        panel.add(label);
        JPanel valuesPanel = new JPanel(new GridLayout(1, 2));
        panel.add(valuesPanel);
        renderedEffectNumberValueLabel = new JLabel(" ");
        renderedEffectNumberValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(renderedEffectNumberValueLabel);
        renderedEffectSizeValueLabel = new JLabel(" ");
        renderedEffectSizeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(renderedEffectSizeValueLabel);
        return panel;
    }

    private JPanel createMediaAssetsSummaryPanel() {
        JPanel panel = new JPanel(new GridLayout(1, 2));
        JLabel label = new JLabel("Media");
        panel.add(label);
        JPanel valuesPanel = new JPanel(new GridLayout(1, 2));
        panel.add(valuesPanel);
        mediaNumberValueLabel = new JLabel(" ");
        mediaNumberValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(mediaNumberValueLabel);
        mediaTotalSizeValueLabel = new JLabel(" ");
        mediaTotalSizeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valuesPanel.add(mediaTotalSizeValueLabel);
        return panel;
    }

    private JPanel createTotalFreedSpacePanel() {
        JPanel panel = new JPanel(new GridLayout(1, 2));
        JLabel label = new JLabel("Total");
        // The name and both value cells use a bold version of the label's default font.
        Font font = label.getFont();
        label.setFont(font.deriveFont(Font.BOLD));
        panel.add(label);
        JPanel valuesPanel = new JPanel(new GridLayout(1, 2));
        panel.add(valuesPanel);
        totalNumberValueLabel = new JLabel(" ");
        totalNumberValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        totalNumberValueLabel.setFont(font.deriveFont(Font.BOLD));
        valuesPanel.add(totalNumberValueLabel);
        totalSizeValueLabel = new JLabel(" ");
        totalSizeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        totalSizeValueLabel.setFont(font.deriveFont(Font.BOLD));
        valuesPanel.add(totalSizeValueLabel);
        return panel;
    }

    /**
     * Ignores events whose value did not change. Note that oldValue must be non-null, since equals
     * is called on it.
     */
    private void handleAssetOptionsChanged(DeleteOptionsTreeNode deleteOptionsTreeNode, Object oldValue, Object newValue) {
        if (!oldValue.equals(newValue)) {
            AssetSummaryBean assetSummaryBean = null;
            // The edited bean is found either on the node itself or, for a category node, on its
            // single child. A category with several children leaves assetSummaryBean null, which
            // still triggers a refetch.
            if (deleteOptionsTreeNode.getBean() instanceof AssetSummaryBean) {
                assetSummaryBean = (AssetSummaryBean) deleteOptionsTreeNode.getBean();
            } else if (deleteOptionsTreeNode.getBean() instanceof DeleteCategoryBean && deleteOptionsTreeNode.getChildCount() == 1 && deleteOptionsTreeNode.getChildAt(0).getBean() instanceof AssetSummaryBean) {
                assetSummaryBean = (AssetSummaryBean) deleteOptionsTreeNode.getChildAt(0).getBean();
            }
            // folder changes don't trigger a new summary fetch
            if (assetSummaryBean == null || !DeletableAssetType.Folders.equals(assetSummaryBean.getType())) {
                totalNumAssets = -1;
                updateAssetSummaryLabel();
                totalFileAssetSpace = -1;
                totalNumFileAssets = -1;
                updateFileAssetSummaryLabel();
                totalMediaSpace = -1;
                unknownSizeMedia = 0;
                totalNumMedia = -1;
                updateMediaSummaryLabel();
                totalRenderedEffectsSpace = -1;
                unknownSizeRenderedEffects = 0;
                totalNumRenderedEffects = -1;
                updateRenderedEffectsSummaryLabel();
                fetchDeleteSummary();
            }
        }
    }

    /**
     * A category node toggles many media rows at once, so the whole media total is recomputed. A
     * single media summary row is applied as a delta instead. For example, with 3 GB and 4 items
     * already counted, checking a 1 GB row of 2 items gives 4 GB and 6 items, and unchecking it
     * goes back to 3 GB and 4 items.
     */
    private void handleQualityOptionsChanged(DeleteOptionsTreeNode node, Object oldValue, Object newValue) {
        if (!oldValue.equals(newValue)) {
            if (node instanceof DeleteCategoryTreeNode) {
                calculateMediaSpace();
            } else if (node instanceof DeleteSummaryTreeNode && node.getBean() instanceof MediaSummaryBean) {
                MediaSummaryBean mediaSummaryBean = (MediaSummaryBean) node.getBean();
                // Only Boolean.TRUE counts as checked; any other new value is treated as an
                // uncheck and subtracts the row.
                if (newValue.equals(Boolean.TRUE)) {
                        totalMediaSpace += mediaSummaryBean.getSize().toBytes();
                        totalNumMedia += mediaSummaryBean.getCount();
                        if (mediaSummaryBean.hasUnknownSize()) {
                            unknownSizeMedia++;
                        }
                } else {
                        totalMediaSpace -= mediaSummaryBean.getSize().toBytes();
                        totalNumMedia -= mediaSummaryBean.getCount();
                        if (mediaSummaryBean.hasUnknownSize()) {
                            unknownSizeMedia--;
                        }
                }
            }
            // Runs for every changed event, including nodes of other types, which just redisplay
            // the current totals.
            updateMediaSummaryLabel();
        }
    }

    /**
     * Sums only the selected beans. Files beans add to the file-asset count and bytes, Folders
     * beans are counted nowhere, and every other type adds only to the plain asset count. For
     * example, a selected Files bean of 3 items and 10 MB plus a selected bean of another type
     * with 5 items gives 3 file assets, 10 MB and 5 assets.
     */
    private void calculateAssetsAndRenderedEffectsSpace() {
        // reset total amount of assets and file assets
        totalNumAssets = 0;
        totalNumFileAssets = 0;
        totalFileAssetSpace = 0;

        for (AssetSummaryBean bean : deletableAssetsData.getDeletableAssetBeans()) {
            if (bean.isSelected()) {
                switch (bean.getType()) {
                    case Files:
                        totalNumFileAssets += bean.getCount();
                        totalFileAssetSpace += bean.getSize().toBytes();
                        break;
                    case Folders:
                        break;
                    default:
                        totalNumAssets += bean.getCount();
                        break;
                }
            }
        }
        // Reserved assets are totalled with exactly the same rules, so the labels cover both lists
        // together.
        for (AssetSummaryBean bean : deletableAssetsData.getDeletableReservedAssetBeans()) {
            if (bean.isSelected()) {
                switch (bean.getType()) {
                    case Files:
                        totalNumFileAssets += bean.getCount();
                        totalFileAssetSpace += bean.getSize().toBytes();
                        break;
                    case Folders:
                        break;
                    default:
                        totalNumAssets += bean.getCount();
                        break;
                }
            }
        }
        updateAssetSummaryLabel();
        updateFileAssetSummaryLabel();

        // Rendered effects come from one summary object rather than per-row beans, so selection is
        // not consulted. Any unknown size in it adds exactly 1 to the unknown counter, however
        // many effects it holds.
        totalRenderedEffectsSpace = 0;
        totalNumRenderedEffects = 0;
        unknownSizeRenderedEffects = 0;
        if (deletableAssetsData.getRenderedEffectSummary() != null) {
            // If no summary object exists, these totals stay at 0 and therefore display as zero
            // rather than "-".
            totalRenderedEffectsSpace = deletableAssetsData.getRenderedEffectSummary().getBytes();
            totalNumRenderedEffects = deletableAssetsData.getRenderedEffectSummary().getCandidates().size();
            if (deletableAssetsData.getRenderedEffectSummary().hasUnknownSize()) {
                unknownSizeRenderedEffects++;
            }
        }
        updateRenderedEffectsSummaryLabel();
    }

    /**
     * Rebuilds the media totals from scratch across the unshared, shared and reserved lists. The
     * unknown-size counter counts selected beans with an unknown size, not individual media items.
     */
    private void calculateMediaSpace() {
        // reset total amount of media
        totalMediaSpace = 0;
        totalNumMedia = 0;
        unknownSizeMedia = 0;
        for (MediaSummaryBean bean : deletableAssetsData.getUnsharedMediaBeans()) {
            if (bean.isSelected()) {
                totalMediaSpace += bean.getSize().toBytes();
                totalNumMedia += bean.getCount();
                if (bean.hasUnknownSize()) {
                    unknownSizeMedia++;
                }
            }
        }
        for (MediaSummaryBean bean : deletableAssetsData.getSharedMediaBeans()) {
            if (bean.isSelected()) {
                totalMediaSpace += bean.getSize().toBytes();
                totalNumMedia += bean.getCount();
                if (bean.hasUnknownSize()) {
                    unknownSizeMedia++;
                }
            }
        }
        for (MediaSummaryBean bean : deletableAssetsData.getReservedMediaBeans()) {
            if (bean.isSelected()) {
                totalMediaSpace += bean.getSize().toBytes();
                totalNumMedia += bean.getCount();
                if (bean.hasUnknownSize()) {
                    unknownSizeMedia++;
                }
            }
        }
        updateMediaSummaryLabel();
    }

    private void fetchDeleteSummary() {
        // The dialog is put into its loading state before any check, so it is told even when no
        // worker ends up being started.
        deleteDialog.loadingStarted();
        // Any earlier fetch is interrupted and dropped from the field first, so that a new result
        // does not have to compete with an older one still writing to the same listener.
        interruptWorker();

        if (deletableAssetsData.getDeleteCandidates() != null && !deletableAssetsData.getDeleteCandidates().isEmpty()) {
            // The worker reports only to this panel; other listeners get the data through the
            // forwarding in deletableAssetsDataUpdated.
            worker = new GetDeleteSummaryWorker(deletableAssetsData, Collections.singleton((DeletableAssetsDataListener) this));
            worker.start();
        }
    }

    private void interruptWorker() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * A negative total means a refetch is pending, and then both cells show "-". Either way the
     * total row is recomputed, because it depends on these values.
     */
    private void updateRenderedEffectsSummaryLabel() {
        // if no error occurred update the summary labels otherwise show '-'.
        if (totalRenderedEffectsSpace >= 0 && totalNumRenderedEffects >= 0) {
            renderedEffectSizeValueLabel.setText(getMediaSizeText(totalRenderedEffectsSpace, unknownSizeRenderedEffects));
            renderedEffectNumberValueLabel.setText(String.valueOf(totalNumRenderedEffects));
        } else {
            renderedEffectSizeValueLabel.setText("-");
            renderedEffectNumberValueLabel.setText("-");
        }
        updateTotalSpaceLabel();
    }

    /**
     * Same rule as the rendered-effect row. The size text gets the ">" or unknown-size form
     * whenever unknownSizeMedia is positive.
     */
    private void updateMediaSummaryLabel() {
        // if no error occurred update the summary labels otherwise show '-'.
        if (totalMediaSpace >= 0 && totalNumMedia >= 0) {
            mediaTotalSizeValueLabel.setText(getMediaSizeText(totalMediaSpace, unknownSizeMedia));
            mediaNumberValueLabel.setText(String.valueOf(totalNumMedia));
        } else {
            mediaTotalSizeValueLabel.setText("-");
            mediaNumberValueLabel.setText("-");
        }
        updateTotalSpaceLabel();
    }

    /**
     * In media-only mode, file assets are outside the delete, so "-" is shown even when valid
     * totals exist. The file-asset size is formatted directly, without any unknown-size handling.
     */
    private void updateFileAssetSummaryLabel() {
        if (deleteMode.equals(DeleteMode.DELETE_MEDIA_ONLY)) {
            fileAssetsTotalSizeValueLabel.setText("-");
            fileAssetsNumberValueLabel.setText("-");
        } else if (totalFileAssetSpace >= 0 && totalNumFileAssets >= 0) {
            fileAssetsTotalSizeValueLabel.setText(StringUtilities.convertToOptimalFileSize(totalFileAssetSpace));
            fileAssetsNumberValueLabel.setText(String.valueOf(totalNumFileAssets));
        } else {
            fileAssetsTotalSizeValueLabel.setText("-");
            fileAssetsNumberValueLabel.setText("-");
        }
        updateTotalSpaceLabel();
    }

    /**
     * The count is shown only in the full mode with a non-negative total. This method does not
     * refresh the total row; callers follow it with a call that does.
     */
    private void updateAssetSummaryLabel() {
        if (deleteMode.equals(DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA) && totalNumAssets >= 0) {
            assetsNumberValueLabel.setText(String.valueOf(totalNumAssets));
        } else {
            assetsNumberValueLabel.setText("-");
        }
    }

    /**
     * Sums the categories that the current mode includes, and shows "-" if any of them is
     * negative. File-asset bytes never add to the unknown counter, and plain assets add to the
     * count but never to the size. For example, in DELETE_MEDIA_AND_FILE_ASSETS with 2 GB of media
     * (1 unknown), no rendered effects and 1 GB of file assets, the size is getMediaSizeText(3 GB,
     * 1), a ">"-prefixed 3 GB.
     */
    private void updateTotalSpaceLabel() {
        if (deleteMode.equals(DeleteMode.DELETE_MEDIA_ONLY)) {
            if (totalMediaSpace >= 0 && totalRenderedEffectsSpace >= 0 && totalNumMedia >= 0 && totalNumRenderedEffects >= 0) {
                totalSizeValueLabel.setText(getMediaSizeText(totalMediaSpace + totalRenderedEffectsSpace, unknownSizeMedia + unknownSizeRenderedEffects));
                totalNumberValueLabel.setText(String.valueOf(totalNumMedia + totalNumRenderedEffects));
            } else {
                totalSizeValueLabel.setText("-");
                totalNumberValueLabel.setText("-");
            }
        } else if (deleteMode.equals(DeleteMode.DELETE_MEDIA_AND_FILE_ASSETS)) {
            if (totalMediaSpace >= 0 && totalRenderedEffectsSpace >= 0 && totalFileAssetSpace >= 0 && totalNumMedia >= 0 && totalNumRenderedEffects >= 0 && totalNumFileAssets >= 0) {
                totalSizeValueLabel.setText(getMediaSizeText(totalMediaSpace + totalRenderedEffectsSpace + totalFileAssetSpace, unknownSizeMedia + unknownSizeRenderedEffects));
                totalNumberValueLabel.setText(String.valueOf(totalNumMedia + totalNumRenderedEffects + totalNumFileAssets));
            } else {
                totalSizeValueLabel.setText("-");
                totalNumberValueLabel.setText("-");
            }
        } else if (deleteMode.equals(DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA)) {
            // The size sum is the same as in the previous mode; the only difference is that
            // totalNumAssets joins the count and its non-negative check.
            if (totalMediaSpace >= 0 && totalRenderedEffectsSpace >= 0 && totalFileAssetSpace >= 0 && totalNumMedia >= 0 && totalNumRenderedEffects >= 0 && totalNumFileAssets >= 0 && totalNumAssets >= 0) {
                totalSizeValueLabel.setText(getMediaSizeText(totalMediaSpace + totalRenderedEffectsSpace + totalFileAssetSpace, unknownSizeMedia + unknownSizeRenderedEffects));
                totalNumberValueLabel.setText(String.valueOf(totalNumMedia + totalNumRenderedEffects + totalNumFileAssets + totalNumAssets));
            } else {
                totalSizeValueLabel.setText("-");
                totalNumberValueLabel.setText("-");
            }
        }
    }

    /**
     * The middle mode only makes sense when file assets exist, so the button is enabled when any
     * deletable or reserved bean has type Files, whether or not it is selected. The reserved list
     * is scanned only when the first list has none.
     */
    private void enableDisableDeleteMediaAndFileAssetsButton() {
        boolean enable = false;
        for (AssetSummaryBean bean : deletableAssetsData.getDeletableAssetBeans()) {
            if (DeletableAssetType.Files.equals(bean.getType())) {
                enable = true;
                break;
            }
        }
        if (!enable) {
            for (AssetSummaryBean bean : deletableAssetsData.getDeletableReservedAssetBeans()) {
                if (DeletableAssetType.Files.equals(bean.getType())) {
                    enable = true;
                    break;
                }
            }
        }
        deleteMediaAndFileAssetsButton.setEnabled(enable);
    }

    /**
     * Returns <code>String</code> that represents the total size of the media. 
     * <p>
     * A <code>String</code> with the format <code>value unit</code> is returned, e.g. <code>12 GB</code>. If there 
     * is media with unknown size the value is prefixed with <code>&gt; </code>; if in addition the total size is zero,
     * a localized "unknown size" text is returned instead.
     * 
     * @param totalSize total size of the media
     * @param unknownSizes number of media with unknown size
     * @return <code>String</code> representing the total size of the media
     */
    private static String getMediaSizeText(long totalSize, int unknownSizes) {
        String sizeText;
        if (unknownSizes > 0) {
            if (totalSize == 0) { // only media of unknown size
                // The localized text is looked up by this fully qualified key from
                // GuiLocalization's shared instance.
                sizeText = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.enhancedDelete.DeletePanel.unknownSize");
            } else {
                sizeText = ">" + " " + StringUtilities.convertToOptimalFileSize(totalSize);
            }
        } else {
            sizeText = StringUtilities.convertToOptimalFileSize(totalSize);
        }
        return sizeText;
    }
}
