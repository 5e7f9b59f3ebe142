/*
 * Shows a collapsible panel for comma-separated exclusion and inclusion filter patterns, each
 * switched on by its own check box. At construction the fields are filled from the user settings,
 * and configuration defaults fill in for keys that are not stored there. Apply saves the current
 * fields to the settings, while Restore first reloads the configuration defaults and then saves
 * them. Both buttons then fire PROPERTY_IMPORT_FILTER_CHANGED, so listeners can re-read the
 * expression lists. For a disabled filter the getters return an empty list; otherwise they return
 * the field text split at commas.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.components.SliderButton;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;

/**
 * Panel with the import filter configuration.
 */
public class ImportFilterPanel extends JPanel {

    /**
     * This is fired with old value true and new value false; because the two differ, the change
     * event is always delivered to listeners.
     */
    public static final String PROPERTY_IMPORT_FILTER_CHANGED = "import.filter.changed";

    /**
     * Each key is looked up in the configuration for its default and in the settings for the saved
     * user value.
     */
    private static final String INCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY
            = "net.lorrerel.GUI.import.include.pattern";

    private static final String EXCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY
            = "net.lorrerel.GUI.import.exclude.pattern";

    private static final String INCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY
            = "net.lorrerel.GUI.import.include.enabled";

    private static final String EXCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY
            = "net.lorrerel.GUI.import.exclude.enabled";

    private SliderButton sliderButton = new SliderButton(true);

    private JPanel contentPanel;

    private JCheckBox useExclusionCheckBox;

    private JCheckBox useInclusionCheckBox;

    private JTextField exclusionTextField;

    private JTextField inclusionTextField;

    /**
     * Separator between patterns in a text field; the pieces are not trimmed after splitting.
     */
    private static final String DELIMITER = ",";

    public ImportFilterPanel() {
        super(new GridBagLayout());

        init();
    }

    /**
     * initContentPanel runs first because contentPanel is added to the layout below and is read by
     * the slider listener.
     */
    private void init() {
        setOpaque(false);
        initContentPanel();
        sliderButton.setIconTextGap(4);
        sliderButton.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The content is visible exactly when the slider is not minimized; revalidate lets
                // the surrounding layout give or reclaim the space.
                contentPanel.setVisible(!sliderButton.isMinimized());
                revalidate();
                repaint();
            }
        });

        GridBagConstraints gc = new GridBagConstraints();
        // The slider sits in row 0, anchored top-left, and the content panel in row 1 below it
        // fills both directions.
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(0, 0, 2, 0);
        add(sliderButton, gc);

        gc.gridy = 1;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(2, 0, 4, 0);
        add(contentPanel, gc);
        // The filter fields stay hidden until the slider button is used.
        contentPanel.setVisible(false);
    }

    private void initContentPanel() {
        contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setOpaque(false);

        InfoTextField infoTextField = new InfoTextField();
        infoTextField.setText(GuiLocalization.getInstance().
                getString("net.lorrerel.GUI.dialogs.ImportFilterPanel.infotext"));

        useExclusionCheckBox = new JCheckBox(GuiLocalization.getInstance().
                getString("net.lorrerel.GUI.dialogs.ImportFilterPanel.label.exclusion"));
        useInclusionCheckBox = new JCheckBox(GuiLocalization.getInstance().
                getString("net.lorrerel.GUI.dialogs.ImportFilterPanel.label.inclusion"));

        exclusionTextField = new JTextField();
        inclusionTextField = new JTextField();

        //
        // restore.
        //
        restoreState();

        // The slider text is set after restoreState, so it reflects the restored check boxes.
        setSliderText();

        //
        // Button panel.
        //
        JButton restoreButton = new JButton(GuiLocalization.getInstance()
                .getString("net.lorrerel.GUI.dialogs.ImportFilterPanel.button.restore"));
        restoreButton.setEnabled(true);
        restoreButton.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent e ) {                
                // The defaults are also written to the settings, so a later restoreState reads
                // them back.
                restoreDefaults();
                saveState();                
                firePropertyChange(PROPERTY_IMPORT_FILTER_CHANGED, true, false);
            }
        });

        JButton applyButton = new JButton(GuiLocalization.getInstance()
                .getString("net.lorrerel.GUI.dialogs.ImportFilterPanel.button.apply"));
        applyButton.setDefaultCapable(true);
        applyButton.setEnabled(true);
        applyButton.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent e ) {
                saveState();                
                firePropertyChange(PROPERTY_IMPORT_FILTER_CHANGED, true, false);
            }
        });

        // Row 0 holds the info text across both columns. Rows 1 and 2 pair a check box in column 0
        // with a text field in column 1, and the field takes all the extra width. Row 3 holds the
        // buttons, right-aligned and not stretched.
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(2, 2, 2, 4);
        gc.gridy = 0;
        gc.gridwidth = 2;
        contentPanel.add(infoTextField, gc);

        gc.weightx = 0.0;
        gc.gridwidth = 1;
        gc.gridy++;
        contentPanel.add(useExclusionCheckBox, gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        contentPanel.add(exclusionTextField, gc);
        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0.0;
        contentPanel.add(useInclusionCheckBox, gc);
        gc.gridx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        contentPanel.add(inclusionTextField, gc);

        gc.gridy++;
        gc.anchor = GridBagConstraints.EAST;
        gc.gridwidth = 2;
        gc.weightx = 0.0;
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(0, 0, 0, 0);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.add(restoreButton);
        buttonPanel.add(applyButton);
        contentPanel.add(buttonPanel, gc);
    }

    private void setSliderText() {
        boolean on = useExclusionCheckBox.isSelected() || useInclusionCheckBox.isSelected();
        // Passes 0 when either filter is enabled and 1 when neither is, as the argument of the
        // localized message.
        sliderButton.setText(GuiLocalization.getInstance().
                formatMessage("net.lorrerel.GUI.dialogs.ImportFilterPanel.sliderbutton.text",
                        new Object[] {on ? new Integer(0) : new Integer(1)}));
    }


    /**
     * @return true if a filter is set
     */
    public boolean filteringEnabled() {
        // True as soon as a check box is ticked, even if its field is blank; the matching getter
        // then still returns an empty list.
        return useExclusionCheckBox.isSelected() || useInclusionCheckBox.isSelected();
    }

    public void restoreState() {

        // default values from configuration file are returned, if a key 
        // is not stored in the settings file
        String excludePattern 
        		= Configuration.getInstance().getString(EXCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY);
        String includePattern 
        		= Configuration.getInstance().getString(INCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY);
        
        boolean useExcludePattern = 
        	Configuration.getInstance().getBoolean(EXCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY);
        boolean useIncludePattern = 
        	Configuration.getInstance().getBoolean(INCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY);

        // A stored settings value wins, and the configuration value is used only when the key is
        // absent. For example, if exclusion is enabled in the configuration but the user saved it
        // as off, the box comes up unticked.
        exclusionTextField.setText(Settings.getInstance().getString(
                EXCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY, excludePattern));
        inclusionTextField.setText(Settings.getInstance().getString(
                INCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY, includePattern));
        
        useExclusionCheckBox.setSelected(Settings.getInstance().getBoolean(
                EXCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY, useExcludePattern));
        useInclusionCheckBox.setSelected(Settings.getInstance().getBoolean(
                INCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY, useIncludePattern));
    }

    /** 
     * Restores default values from configuration file.
     */
    private void restoreDefaults() {
    	
        // Unlike restoreState, this ignores the settings entirely; nothing is persisted until the
        // caller invokes saveState.
        String excludePattern = Configuration.getInstance().
        							getString(EXCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY);
        String includePattern = Configuration.getInstance().
                					getString(INCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY);

        boolean useExcludePattern = 
        	Configuration.getInstance().getBoolean(EXCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY);
        boolean useIncludePattern = 
        	Configuration.getInstance().getBoolean(INCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY);

        exclusionTextField.setText(excludePattern); 
        inclusionTextField.setText(includePattern);

        useExclusionCheckBox.setSelected(useExcludePattern);
        useInclusionCheckBox.setSelected(useIncludePattern);

    }


    public void saveState() {
        // The slider text is refreshed only here and at construction, so ticking a check box
        // without applying leaves the text unchanged.
        setSliderText();
        // The field text is stored exactly as typed, without splitting or trimming.
        Settings.getInstance().set(EXCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY, exclusionTextField.getText());
        Settings.getInstance().set(INCLUDE_IMPORT_FILTERS_PERSISTENCY_KEY, inclusionTextField.getText());
        Settings.getInstance().set(EXCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY, useExclusionCheckBox.isSelected());
        Settings.getInstance().set(INCLUDE_IMPORT_FILTERS_ENABLED_PERSISTENCY_KEY, useInclusionCheckBox.isSelected());
    }

    public List getExclusionExpressions() {
        if (!useExclusionCheckBox.isSelected()) {
            // Collections.EMPTY_LIST is immutable, so callers must not add to the returned list.
            return Collections.EMPTY_LIST;
        }
        return createFilterList(exclusionTextField.getText());
    }

    public List getInclusionExpressions() {
        if (!useInclusionCheckBox.isSelected()) {
            return Collections.EMPTY_LIST;
        }
        return createFilterList(inclusionTextField.getText());
    }

    /**
     * Null or whitespace-only text yields an empty list. Otherwise the text is split at every
     * comma without trimming, so "*.tmp, *.bak" gives "*.tmp" and " *.bak". String.split drops
     * trailing empty pieces, so "a,b," gives two entries, while ",a" gives an empty first entry.
     */
    private static List createFilterList(String filterString) {
        if (filterString == null || filterString.trim().length() == 0) {
            return Collections.EMPTY_LIST;
        }

        String[] strings = filterString.split(DELIMITER);
        // Arrays.asList returns a fixed-size list backed by the split array, so adding or removing
        // entries throws.
        return Arrays.asList(strings);
    }
}
