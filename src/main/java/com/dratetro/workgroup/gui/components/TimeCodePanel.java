package com.dratetro.workgroup.gui.components;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.components.ExecuteDefaultButtonActionListener;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.wghelpers.timecode.TimeCodeFormat;

/**
 *
 *
 * The intention of this class is to create a panel to allow a user to input or change a timecode.
 * Components of the timecode should be disabled when users are not allow to input that part.
 *
 */
public class TimeCodePanel extends JPanel
{
    /**
     * Serialization is only nominal; the spinners and listeners built in initComponents are not
     * reconstructed by any code here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Read by both the separator labels and getTimeCodeString; change it only through
     * setDropFrameTimeCode so the property event updates the labels.
     */
    private boolean dropFrameTimeCode = false;
    public static final String DROP_FRAME_TIME_CODE = "dropFrameTimeCode";

    /**
     * Both arrays hold one entry per timecode field, four in all, and the code indexes them
     * together with the arrays from TimeCodeFormat.
     */
    private JSpinner[] timeCodeComps;
    private boolean[] enabledTimeCodeComps;
    public static final String ENABLED_TIME_CODE_COMPOS = "enabledTimeCodeComps";

    private final TimeCodeFormat timeCodeFormat;
    private ActionListener defaultButtonExecuter = new ExecuteDefaultButtonActionListener();

    static final String TIME_CODE_BOX = "timecodepanel.timecode.box";

    public TimeCodePanel(final TimeCodeFormat timeCodeFormat)
    {
        if (timeCodeFormat == null)
        {
            throw new NullPointerException("timeCodeFormat");
        }

        this.timeCodeFormat = timeCodeFormat;
        // Must run after timeCodeFormat is assigned and before any listener is added, since
        // addChangeListener iterates timeCodeComps.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new BorderLayout());

        // Create the box to inpu the timecode
        final Box timeCodeBox = Box.createHorizontalBox();
        timeCodeBox.setName(TIME_CODE_BOX);
        add(timeCodeBox, BorderLayout.CENTER);

        // Create the 2 Separators
        final String nonDropFrameSeparator = bold(new Character(':').toString());
        final String dropFrameSeparator = bold(new Character(';').toString());

        // Four fields are assumed here and below; getMaxValue, getMinValue and getFieldNames must
        // return at least four entries.
        timeCodeComps = new JSpinner[4];
        enabledTimeCodeComps = new boolean[4];
        final int[] max = TimeCodeFormat.getMaxValue();
        final int[] min = TimeCodeFormat.getMinValue();
        final String[] names = TimeCodeFormat.getFieldNames();

        // For each field add a spinner to the box, with a separator label between fields
        final List<JLabel> labels = new ArrayList<JLabel>();
        for (int i = 0; i < timeCodeComps.length; i++)
        {
            if (i > 0)
            {
                // A label goes before every field except the first, so labels.get(i - 1) is the
                // separator to the left of field i.
                final JLabel label = new JLabel(dropFrameTimeCode ? dropFrameSeparator : nonDropFrameSeparator);
                labels.add(label);
                timeCodeBox.add(label);
            }
            // The argument order is max first, then min, matching createTimeCodeComponent's
            // signature rather than SpinnerNumberModel's.
            timeCodeComps[i] = createTimeCodeComponent(max[i], min[i]);

            timeCodeComps[i].setName(names[i]);
            timeCodeBox.add(timeCodeComps[i]);

            enabledTimeCodeComps[i] = true;
        }

        // Create a property change listener to change the separators when the dropFrameTimeCode property changes
        // and to show or hide the fields when the enabled fields change
        addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // Firing also happens when the old and new values are equal for arrays, because
                // firePropertyChange drops only equal non-null values and arrays compare by
                // identity.
                if (evt.getPropertyName().equals(DROP_FRAME_TIME_CODE))
                {
                    // Update the label with the correct separator
                    for (final JLabel label : labels)
                    {
                        // Reads the field rather than evt.getNewValue(); this works because the
                        // setter assigns the field before firing.
                        label.setText(dropFrameTimeCode ? dropFrameSeparator : nonDropFrameSeparator);
                    }
                }
                else if (evt.getPropertyName().equals(ENABLED_TIME_CODE_COMPOS))
                {
                    // The loop runs over the new array's length, so a shorter array than four
                    // leaves the later fields untouched and a longer one throws on timeCodeComps.
                    for (int i = 0; i < enabledTimeCodeComps.length; i++)
                    {
                        if (i > 0)
                        {
                            // Hiding field i also hides its left separator, so disabling the first
                            // field leaves a separator before field 1 showing.
                            labels.get(i - 1).setVisible(enabledTimeCodeComps[i]);
                        }
                        timeCodeComps[i].setVisible(enabledTimeCodeComps[i]);
                    }
                    // Visibility changes alter the box's preferred size, so layout has to be
                    // redone and the panel repainted.
                    revalidate();
                    repaint();
                }
            }
        });
    }

    private String bold(final String text)
    {
        // The HTML wrapper makes JLabel render the separator in bold.
        return "<html><b>" + text + "</b><html>";
    }

    private JSpinner createTimeCodeComponent(final int max, final int min)
    {
        final SpinnerModel model = new SpinnerNumberModel(0, min, max, 1);
        final JSpinner spinner = new JSpinner(model);

        final TimeCodeEditor editor = new TimeCodeEditor(spinner);
        // Enter in a field triggers the window's default button rather than being consumed by the
        // spinner.
        editor.getTextField().addActionListener(defaultButtonExecuter);

        //Setting the formatter for the text field whithin the spinner
        spinner.setEditor(editor);
        editor.getTextField().addFocusListener(new FocusAdapter()
        {
            public void focusGained(final FocusEvent e)
            {
                // Selection is deferred because selecting directly in focusGained is overridden by
                // the caret placement that follows the focus change.
                SwingTask.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        final JFormattedTextField tf = (JFormattedTextField) e.getComponent();
                        tf.selectAll();
                    }
                }
                );
            }
        });

        return spinner;
    }

    /**
     * Adds the specified change listener to receive change events from this component.
     * This is done by registering it with the underlying spinners.
     *
     * @param	changeListener Listener to be added to each time code spinner
     */
    public void addChangeListener(final ChangeListener changeListener)
    {
        for (final JSpinner spinner : timeCodeComps)
        {
            spinner.addChangeListener(changeListener);
        }
    }

    /**
     * Retrieves the current time code string being displayed by this component.
     * <p>
     * The string returned by this function will match the <code>TimeCodeFormat</code>
     * supplied in the constructor.
     *
     * @return	Current time code string. This will not be <code>null</code>.
     */
    public String getTimeCodeString()
    {
        // Drop frame uses ';' between fields, non-drop frame ':'.
        return getTimeCodeString(dropFrameTimeCode ? ';' : ':');
    }

    private String getTimeCodeString(final char separator)
    {
        return timeCodeFormat.format(getTimeCode(), separator);
    }

    /**
     * Retrieves the current time code array being displayed by this component.
     * <p>
     * This is the time code in an array, each element of the array represents
     * a field within the time code.
     *
     * @return	Time code array containing time code fields. This is never <code>null</code>.
     */
    private int[] getTimeCode()
    {
        final int[] values = new int[timeCodeComps.length];

        for (int i = 0; i < timeCodeComps.length; i++)
        {
            final Number value = (Number) timeCodeComps[i].getValue();
            values[i] = value.intValue();
        }

        return values;
    }

    /**
     * Sets the time code on this component (and therefore the value displayed to the user).
     * <p>
     * This method can also be used to set the time code to <code>null</code>.
     *
     * @param	text	Time code string to parse for time code. The supplied string may be <code>null</code>.
     * In which case the time code is cleared.
     * @throws	ParseException	If the time code string cannot be parsed.
     */
    public void setTimeCodeString(final String text) throws ParseException
    {
        // Equal text is skipped, so no spinner change events fire and the drop-frame flag is left
        // as it is.
        if (!getTimeCodeString().equals(text))
        {
            int[] values = null;

            if (text == null)
            {
                // Null clears every field to zero and, below, switches off drop frame.
                values = new int[]{0, 0, 0, 0};
            }
            else
            {
                // A ParseException here leaves all fields and the drop-frame flag unchanged,
                // because nothing is set before parsing succeeds.
                values = timeCodeFormat.parse(text);
            }

            for (int i = 0; i < timeCodeComps.length; i++)
            {
                // Each setValue fires that spinner's change listeners, so listeners see up to four
                // intermediate states.
                timeCodeComps[i].setValue(new Integer(values[i]));
            }

            // Drop frame is deduced from a ';' anywhere in the text, not from the parse result.
            setDropFrameTimeCode(text != null && text.contains(new Character(';').toString()));
        }
    }

    /**
     * Sets whether the time code should be displayed in drop frame format.
     *
     * @param newValue	<code>true</code> if the time code should be in drop frame format; otherwise <code>false</code>
     */
    public void setDropFrameTimeCode(final boolean newValue)
    {
        // Store old value, store new value, fire property change
        final boolean oldValue = dropFrameTimeCode;
        dropFrameTimeCode = newValue;
        firePropertyChange(DROP_FRAME_TIME_CODE, oldValue, newValue);
    }

    /**
     * Checks to see whether the time code is in drop frame format.
     *
     * @return	<code>true</code> if the time code should be in drop frame format; otherwise <code>false</code>
     */
    public boolean isDropFrameTimeCode()
    {
        return dropFrameTimeCode;
    }

    public void setEnabledTimeCodeCompos(final boolean[] newValue)
    {
        // Store old value, store new value, fire property change
        final boolean[] oldValue = enabledTimeCodeComps;
        // A copy is stored so later changes to the caller's array do not alter visibility without
        // an event; a null argument throws here.
        enabledTimeCodeComps = newValue.clone();
        firePropertyChange(ENABLED_TIME_CODE_COMPOS, oldValue, newValue);
    }

    // Spinner editor showing each field with two digits
    class TimeCodeEditor extends JSpinner.NumberEditor
    {
        public TimeCodeEditor(final JSpinner spinner)
        {
            super(spinner, "00");
            // Text is set explicitly so the field shows two digits before the first value update.
            getTextField().setText("00");
        }
    }
}
