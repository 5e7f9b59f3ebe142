/*
 * Edits one project-level timeout, in hours, which is stored as a string setting under a property
 * key. Loading reads the setting on the dispatcher and parses it as a double, using 1.0 when the
 * setting is absent. setAutomaticTimeout then stores the value and fires a property change, and a
 * listener installed at construction uses it to rewrite the text field. Editing is enabled only
 * when the node is a ProjectNode. Saving parses the field, writes the value's string form, and
 * sends it back through the same property-change path so the field is reformatted. The nested text
 * field limits input length and normalizes its text before parsing.
 */
package com.dratetro.workgroup.gui.admin.settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.concurrent.ExecutorService;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.NumberFormatter;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.SettingsUtilities;

public class AssistInstinctDefaultsPanel extends AbstractEnablablePanel implements ApplicationDatabaseSettingsPanel {
    
    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    
    // ========= instance ========= \\
    private double automaticTimeout = INITIAL_AUTOMATIC_TIMEOUT;
    /**
     * This property name must match both the firePropertyChange call and the listener's filter, or
     * the field would never be updated.
     */
    private static final String AUTOMATIC_TIMEOUT = "clientTimeout";
    private static final double INITIAL_AUTOMATIC_TIMEOUT = 1.0;
    /**
     * The stored setting's key, used for both reading and writing; the value is kept as text such
     * as "1.5".
     */
    private static final PropertyKey AUTOMATIC_TIMEOUT_KEY = PropertyKey.get("com.dratetro.workgroup.settings.ClientTimeout");
    
    // ========= components ========= \\
    private TimeoutComponent timeoutComponent;
    
    public AssistInstinctDefaultsPanel()
    {
        initComponents();
    }
    
    
    // ========= implement ApplicationDatabaseSettingsPanel ========= \\
    
    public Component getComponent()
    {
        return this;
    }

    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AssistInstinctDefaultsPanel.name");
    }

    public void loadSettings(final Node node, ExecutorService dispatcher)
    {
        // With no node, the default is shown and editing is disabled, without touching the
        // dispatcher.
        if (node != null) {
            AvidSwingWorker<Double> loadSettingsWorker = new AvidSwingWorker<Double>(dispatcher) {

                @Override
                public Double construct() throws Exception
                {
                    // get the timeout value
                    String timeout = SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(node), AUTOMATIC_TIMEOUT_KEY, String.class);
                    // parse the timeout value
                    return timeout == null ? INITIAL_AUTOMATIC_TIMEOUT : Double.valueOf(timeout);
                }

                public void finished()
                {
                    setAutomaticTimeout(get());
                    setEnableUI(node instanceof ProjectNode);
                }

                // On any failure the field falls back to the default and the enable state is still
                // set; a parse error is rewrapped as a CommandFailedException with a localized
                // message before the normal handling.
                protected void handleException(Throwable ex)
                {
                    setAutomaticTimeout(INITIAL_AUTOMATIC_TIMEOUT);
                    setEnableUI(node instanceof ProjectNode);
                    if (ex instanceof NumberFormatException) {
                        ex = new CommandFailedException(AdminLocalization.getInstance().formatMessage(
                                "com.dratetro.workgroup.gui.admin.settings.AssistInstinctDefaultsPanel.automaticTimeout.wrongFormat",
                                new Object[] { timeoutComponent.getText() }));
                    }
                    super.handleException(ex);
                }

            };

            loadSettingsWorker.start();
        } else {
            setAutomaticTimeout(INITIAL_AUTOMATIC_TIMEOUT);
            setEnableUI(false);
        }
    }
    

    public void saveSettings(final Node node, ExecutorService dispatcher)
    {
        // Only a ProjectNode is written to, which matches the load side, where only a ProjectNode
        // leaves the field enabled.
        if (node != null && node instanceof ProjectNode) {
            
            AvidSwingWorker<Double> worker = new AvidSwingWorker<Double>(
                    dispatcher) {

                @Override
                public Double construct() throws Exception
                {
                    // The field text is parsed here, so malformed input surfaces as a
                    // NumberFormatException in handleException below.
                    double hour = timeoutComponent.getHour();
                    // For example, the entry "1,5" parses to 1.5 and is stored as "1.5"; an empty
                    // field is stored as "0.0".
                    String timeoutString = String.valueOf(hour);
                    
                    SettingsUtilities.setSetting(node, AUTOMATIC_TIMEOUT_KEY, timeoutString);
                    return hour;
                }

                public void finished()
                {
                    // Sends the saved value back through the listener, so the field is
                    // reformatted, e.g. 1.5 is shown as "1.50" and 2.0 as "2".
                    setAutomaticTimeout(get());
                }
                
                protected void handleException(Throwable ex)
                {
                    if (ex instanceof NumberFormatException) {
                        ex = new CommandFailedException(AdminLocalization.getInstance().formatMessage(
                                "com.dratetro.workgroup.gui.admin.settings.AssistInstinctDefaultsPanel.automaticTimeout.wrongFormat",
                                new Object[] { timeoutComponent.getText() }));
                    }
                    super.handleException(ex);
                }
            };
            
            worker.start();
        }
    }
    
    
    // ========= init ========= \\
    
    private void initComponents()
    {
        setLayout(new BorderLayout());

        final JPanel contentPanel = createContentPanel();
        contentPanel.setLayout(new VerticalFlowLayout(20));
        add(contentPanel, BorderLayout.CENTER);

        // begin of group Automatic Timeout
        {
            final JPanel timeoutPanel = new JPanel();
            contentPanel.add(timeoutPanel);

            timeoutPanel.add(new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AssistInstinctDefaultsPanel.automaticTimeout")));

            timeoutComponent = new TimeoutComponent();
            timeoutComponent.setColumns(17);
            timeoutPanel.add(timeoutComponent);
        }
        // end of group Automatic Timeout

        configTimeoutComponents();
    }
    
    private void configTimeoutComponents()
    {
        try {
            // The default 1.0 always formats as "1", so a ParseException here is treated as
            // impossible.
            timeoutComponent.setHour(INITIAL_AUTOMATIC_TIMEOUT);
        } catch (ParseException e) {
            throw new AssertionError(e);
        }

        // if model changes update gui
        addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt)
            {
                // JPanel fires other property changes too; only this timeout property is mirrored
                // into the field.
                if (evt.getPropertyName().equals(AUTOMATIC_TIMEOUT)) {
                    try {
                        timeoutComponent.setHour(((Double) evt.getNewValue()).doubleValue());
                    } catch (ParseException e) {
                        // If formatting fails, the error is reported and the field is reset to the
                        // default rather than left stale.
                        ShowMessageDialogInvoker.handleException(e);
                        try {
                            timeoutComponent.setHour(INITIAL_AUTOMATIC_TIMEOUT);
                        } catch (ParseException e1) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }

        });
    }
    
    public void setAutomaticTimeout(double automaticTimeout)
    {
        this.automaticTimeout = automaticTimeout;
        // Because the old value is null, PropertyChangeSupport fires even when the new value
        // equals the current one, so the field is always refreshed.
        firePropertyChange(AUTOMATIC_TIMEOUT, null, automaticTimeout);
    }
    
    /**
     * Private special component for the automatic timeout.
     */
    private static class TimeoutComponent extends JTextField {
        
        /**
         * Generated serialVersionUID
         */
        private static final long serialVersionUID = 1L;
        
        /**
         * The milliseconds of one hour.
         */
        private static final long HOUR_TO_MILLI = 60 * 60 * 1000;
        
        /**
         * The maximum length in characters of the field's text; checked on each insertion below.
         */
        private static final int MAX_LENGTH = 8;
        
        public TimeoutComponent()
        {
            setDocument(new CharacterFilterDocument(new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.', ',' }, true) {

                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
                {
                    // An insertion that would exceed MAX_LENGTH is dropped entirely, not cut down:
                    // pasting 5 characters into a 4-character text (9 > 8) inserts nothing.
                    if (this.getLength() + str.length() <= MAX_LENGTH) {
                        super.insertString(offs, str, a);
                    }
                }
                
            });
        }
        
        /**
         * Sets the hour field to the given value.
         * The fraction part will be rounded if nessecary.
         * @param hour the hour in relative format.
         * @throws ParseException if the value cannot be formated.
         */
        public void setHour(double hour) throws ParseException
        {
            // A negative value raises IllegalArgumentException, which is not a ParseException, so
            // the callers' ParseException handlers do not catch it.
            if (hour < 0) {
                throw new IllegalArgumentException("negative hour");
            }
            
            Double dHour = new Double(hour);
            DecimalFormat format = null;
            
            // Whole numbers show no decimals and all others show two: 2.0 gives "2", 1.25 gives
            // "1.25", and 0.333 is rounded to "0.33".
            if (dHour.intValue() != dHour.doubleValue()) {
                format = new DecimalFormat("0.00");
            } else {
                format = new DecimalFormat("0");
            }
            
            NumberFormatter formatter = new NumberFormatter(format);
            
            String text = formatter.valueToString(hour);
            this.setText(text);
        }
        
        /**
         * Returns the entered timeout value in hours.
         * An empty field counts as zero.
         */
        public double getHour() throws NumberFormatException
        {
            String text = getText();
            // An empty field counts as 0; any other text is normalized first so that
            // Double.valueOf accepts it.
            double hour = Double.valueOf(
                    text.length() == 0 ? "0" : normalize(text));
            return hour;
        }
        
        private String normalize(String text)
        {    
            // A comma is accepted as the decimal separator and treated the same as a dot.
            text = text.replace(',', '.');
            // A leading dot gets a zero, so ".5" becomes "0.5"; a trailing dot is dropped, so "3."
            // becomes "3".
            if (text.startsWith("."))
                text = "0" + text;
            if (text.endsWith("."))
                text = text.substring(0, text.length()-1);
            
            // The first non-empty piece becomes the integer part and every later non-empty piece
            // is appended as fraction digits. For example, "1.2.3" splits into ["1","2","3"] and
            // gives "1.23", and "1..5" gives "1.5".
            String[] parts = text.split("\\.");
            text = null;
            int i;
            for (i = 0; i < parts.length; i++) {
                if (parts[i].length()>0) {
                    text = parts[i] + ".";
                    break;
                }
            }
            // The pre-increment skips the piece already used as the integer part.
            for (i++; i < parts.length; i++) {
                if (parts[i].length()>0) {
                    text = text + parts[i];
                }
            }
            // Removes the dot added after the integer part when no fraction followed: "5" becomes
            // "5." and then "5" again.
            if (text.endsWith("."))
                text = text.substring(0, text.length()-1);
            return text;
        }
    }
    
}
