package com.dratetro.workgroup.gui.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.StatusPaneInfo;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.StringUtilities;

/**
 * Panel component that displays one line of information given by a
 * <code>StatusPaneInfo</code> instance. 
 * <p>
 * By default a single label displays the text formatted by {@link #formatMessage()}, using
 * {@link StatusPaneInfo#getDataCount()}, {@link StatusPaneInfo#getSelectionCount()},
 * {@link StatusPaneInfo#getFileSize()}, and {@link StatusPaneInfo#isLoading()}, and optional
 * icons configurable with {@link #setDefaultIcon(Icon)} and
 * {@link #setLoadingIcon(Icon)}.
 * 
 * @see StatusPaneInfo
 */
public class StatusPaneInfoPanel<T extends StatusPaneInfo> extends JPanel {

    /**
     * The StatusPaneInfo instance used as base for the display.
     * 
     * @see #getInfo()
     */
    private final T info;

    /**
     * Label that displays the information.
     * 
     * @see #updateDisplay()
     */
    private JLabel infoLabel = new JLabel();

    /**
     * @see #setDefaultIcon(Icon)
     */
    private Icon defaultIcon = null;

    /**
     * @see #setLoadingIcon(Icon)
     */
    private Icon loadingIcon = null;

    /**
     * The localization key used for formatting the info text.
     */
    private String localizationKey =
            "com.dratetro.workgroup.gui.switchpane.StatusPaneInfo.DefaultInstance.InfoText";

    /**
     * The name of the <code>infoLabel</code>.
     */
    public static final String LABEL_NAME = "status.pane.info.label";

    /**
     * Creates a new panel configured with the specified info.
     */
    public StatusPaneInfoPanel(T info) {
        super(new GridBagLayout());

        // The info object is checked before use, because the display update and the listener below
        // both read it.
        if (info == null) {
            throw new NullPointerException("info");
        }

        this.info = info;

        /* Initialise suitable components. */
        infoLabel.setName(LABEL_NAME);

        /* Configure and build the panel. */
        setOpaque(false);

        // The label fills the width with 4 pixel insets, so long messages use the whole panel
        // width.
        add(infoLabel, createInfoLabelConstrains());

        /* Set a initial value to text displayed on the panel. */
        updateDisplay();

        /* Listen to changes in the info instance, and update the display in turn. */
        info.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                updateDisplay();
            }
        });
    }

    /**
     * Returns the <code>StatusPaneInfo</code> instance that determines the information displayed.
     */
    public T getInfo() {
        return info;
    }

    /**
     * Configures the localization key used for formatting the info message.
     * <p>
     * The formatting is done by a <code>GuiLocalization</code> using three arguments accessed 
     * as <code>{0}</code>, <code>{1}</code>, and <code>{2}</code>. These are take from
     * {@link StatusPaneInfo#getDataCount()}, {@link StatusPaneInfo#getSelectionCount()}, and 
     * {@link StatusPaneInfo#getFileSize()}.
     *
     * @see #getMessageLocalizationKey()
     * @see #formatMessage()
     */
    public void setMessageLocalizationKey(String localizationKey) {
        // A null key is accepted here and is passed straight on to formatMessage on the next
        // update.
        this.localizationKey = localizationKey;

        updateDisplay();
    }

    /**
     * Returns the current localization key.
     *
     * @see #setMessageLocalizationKey(String)
     */
    public String getMessageLocalizationKey() {
        return (localizationKey);
    }

    /**
     * Configures the icon displayed by the <code>infoLabel</code> when the information is
     * not in the loading state. Defaults to <code>null</code>, which mean no icon is displayed.
     * 
     * @see #setLoadingIcon(Icon)
     */
    public void setDefaultIcon(Icon icon) {
        this.defaultIcon = icon;
        updateDisplay();
    }

    /**
     * Returns the icon displayed by the <code>infoLabel</code> when the information is
     * not in the loading state.
     * 
     * @see #setDefaultIcon(Icon)
     */
    public Icon getDefaultIcon() {
        return (defaultIcon);
    }

    /**
     * Configures the icon displayed by the <code>infoLabel</code> when the information is 
     * in the loading state. Defaults to <code>null</code>. It is only displayed when a
     * default icon is set.
     * 
     * @see #setDefaultIcon(Icon)
     */
    public void setLoadingIcon(Icon icon) {
        this.loadingIcon = icon;
        updateDisplay();
    }

    /**
     * Returns the icon displayed by the <code>infoLabel</code> when the information is
     * in the loading state.
     * 
     * @see #setLoadingIcon(Icon)
     */
    public Icon getLoadingIcon() {
        return (loadingIcon);
    }

    /**
     * Returns a configuration for the <code>infoLabel</code> component, filling the
     * pane horizontally.
     *
     * @return A constraints object suited for layout in a GridBagLayout.
     */
    private GridBagConstraints createInfoLabelConstrains() {
        GridBagConstraints constrains = new GridBagConstraints();

        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.insets = new Insets(4, 4, 4, 4);
        constrains.weightx = 1.0;

        return (constrains);
    }

    /**
     * Formats the status message for this StatusPaneInfo using the
     * localization key given by {@link #getMessageLocalizationKey()}, with 
     * the arguments below:
     * <ul>
     * <li><code>{0}</code> - the total item count.</li>
     * <li><code>{1}</code> - the number of items selected.</li>
     * <li><code>{2}</code> - the total file size.</li>
     * </ul>
     * These values come from {@link StatusPaneInfo#getDataCount()}, 
     * {@link StatusPaneInfo#getSelectionCount()} and 
     * {@link StatusPaneInfo#getFileSize()}.
     * <p>
     * A negative file size is displayed as <code>0</code>, except for
     * <code>Integer.MIN_VALUE</code>, which is displayed as <code>&nbsp;...&nbsp;</code>.
     */
    protected String formatMessage() {
        String count = Integer.toString(info.getDataCount());
        String selected = Integer.toString(info.getSelectionCount());

        long bytes = info.getFileSize();
        String fileSize = "0";

        // Zero and positive sizes are converted to a readable unit, and any negative value is
        // shown as "0".
        if (bytes > -1L) {
            fileSize = StringUtilities.convertToOptimalFileSize(bytes);
        }

        // Integer.MIN_VALUE is a marker for a size that is still unknown; it shows as " ... ",
        // which takes priority over the "0" used for other negative sizes.
        if (bytes == Integer.MIN_VALUE) {
            fileSize = " ... ";
        }

        return (GuiLocalization.getInstance().formatMessage(getMessageLocalizationKey(),
                new Object[] {count, selected, fileSize}));
    }

    /**
     * Formats and displays the current values in 
     * the <code>infoLabel</code>.
     */
    protected void updateDisplay() {
        // The change listener calls this method directly, so StatusPaneInfo must send its change
        // events on the GUI thread.
        DebugUtilities.assertIsGuiThread();

        /* Update the icon, if one should be displayed, using the loading icon if this
         * info instance is loading. */
        if (defaultIcon != null) {
            // The loading icon replaces the default icon only while a default icon is set; when
            // the loading icon is null, no icon shows during loading.
            Icon icon = info.isLoading() ? loadingIcon : defaultIcon;
            infoLabel.setIcon(icon);
        } else {
            infoLabel.setIcon(null);
        }

        /* Update the text. */
        infoLabel.setText(formatMessage());
    }
}
