/*
 * A spinner for picking a time of day from the fixed list in HourSpinnerListModel, in steps of a
 * set number of minutes, ten by default. Its editor shows each entry in the locale's short time
 * format and completes what the user types. The document filter asks the model for the first entry
 * after the current one whose text starts with the typed prefix, and it replaces the field text
 * with that entry. Setting a value goes through the model, which rounds times that fall off the
 * interval.
 */
package net.lorrerel.GUI.admin.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.DocumentFilter;

import net.lorrerel.JXDK.commands.TimeOfDay;
import net.lorrerel.common.Log;

public class HourSpinner extends JSpinner
{
    public HourSpinner()
    {
        this(10);
    }

    public HourSpinner(int minuteIntervall)
    {
        super(new HourSpinnerListModel(minuteIntervall));
        try
        {
            DefaultEditor editor = new TimeListEditor(this);
            // The formatter is taken from the new editor, so the width pass below measures entries
            // exactly as they will be shown.
            JFormattedTextField.AbstractFormatter formatter = ((TimeListEditor) editor).getTextField().getFormatter();
            setEditor(editor);

            List entries = ((HourSpinnerListModel) getModel()).getList();
            int width = 0;
            FontMetrics fm = getFontMetrics(getFont());
            // Finds the pixel width of the widest formatted entry in the list.
            for (Iterator i = entries.iterator(); i.hasNext();)
            {
                width = Math.max(width, fm.stringWidth(formatter.valueToString(i.next())));
            }

            Dimension prefSize = getPreferredSize();
            // Adds the width of a sample time string as extra room on top of the widest entry, and
            // never shrinks the default preferred width.
            prefSize.width = Math.max(prefSize.width, width + fm.stringWidth("00:00 PM"));
            setPreferredSize(prefSize);
        }
        catch (ParseException ex)
        {
            // valueToString declares the checked ParseException, which this constructor doesn't
            // declare, so it is wrapped.
            throw new RuntimeException(ex);
        }
    }

    public void setTime(TimeOfDay timeOfDay)
    {
        setValue(timeOfDay);
    }

    public TimeOfDay getTime()
    {
        return ((HourSpinnerListModel) getModel()).getTime();
    }

    /**
     * Overrides JSpinner.setValue so values pass through the model's rounding; a value that is not
     * a TimeOfDay fails with a ClassCastException.
     */
    public void setValue(Object value)
    {
        ((HourSpinnerListModel) getModel()).setTime(((TimeOfDay) value));
    }

    private static class TimeListEditor extends DefaultEditor
    {
        TimeListEditor(JSpinner spinner)
        {
            super(spinner);
            // Checked after super(spinner) because the completion below relies on a list model.
            if (!(spinner.getModel() instanceof SpinnerListModel))
            {
                throw new IllegalArgumentException("model not a SpinnerListModel");
            }

            getTextField().setEditable(true);
            getTextField().setFormatterFactory(new DefaultFormatterFactory(new TimeListFormatter()));
        }

        public HourSpinnerListModel getModel()
        {
            return (HourSpinnerListModel) getSpinner().getModel();
        }

        private class TimeListFormatter extends JFormattedTextField.AbstractFormatter
        {
            private final DocumentFilter filter = new Filter();
            /**
             * The short time style of the default locale, used both to parse typed text and to
             * show entries.
             */
            private final DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);

            public TimeListFormatter()
            {
            }

            public Object stringToValue(String text) throws ParseException
            {
                Date date = format.parse(text);
                return new TimeOfDay(date);
            }

            public String valueToString(Object value) throws ParseException
            {
                if (value == null)
                {
                    return "";
                }

                return format.format(((TimeOfDay) value).toDate());
            }

            protected DocumentFilter getDocumentFilter()
            {
                return filter;
            }

            /**
             * Turns typing into completion: on an edit the field text is replaced by the matching
             * entry, and the part the user has not typed is selected so the next keystroke
             * overwrites it.
             */
            private class Filter extends DocumentFilter
            {
                /**
                 * The last entry that matched, used when the current prefix matches nothing so the
                 * field still shows a valid time.
                 */
                private Object lastValid;

                public void replace(DocumentFilter.FilterBypass fb,
                                    int offset,
                                    int length,
                                    String string,
                                    AttributeSet attrs)
                    throws BadLocationException
                {
                    try
                    {
                        // A null replacement is passed through unchanged.
                        if (string == null)
                        {
                            super.replace(fb, offset, length, string, attrs);
                            return;
                        }
                        else if (offset + length <= fb.getDocument().getLength())
                        {
                            int removeLength;
                            // Both branches give the full document length, because when the edit
                            // ends at the end offset plus length equals it, so the remove below
                            // clears the whole text.
                            if ((offset + length) == fb.getDocument().getLength())
                            {
                                removeLength = offset + length;
                            }
                            else
                            {
                                removeLength = fb.getDocument().getLength();
                            }

                            // Tries the text before the edit plus the new characters first, and if
                            // no entry starts with that, falls back to the text before the edit
                            // alone, so a keystroke that fits no entry keeps the earlier match.
                            Object next = getModel().findNextMatch(TimeListFormatter.this,
                                                                   fb.getDocument().getText(0, offset) + string);
                            if (next == null)
                            {
                                next = getModel().findNextMatch(TimeListFormatter.this,
                                                                fb.getDocument().getText(0, offset));
                            }

                            if (next != null)
                            {
                                lastValid = next;
                            }
                            
                            String value = next != null ? valueToString(next) : null;
                            if (value == null && lastValid != null)
                            {
                                value = lastValid != null ? valueToString(lastValid) : null;
                            }

                            if (value != null)
                            {
                                fb.remove(0, removeLength);
                                fb.insertString(0, value, null);

                                // Selects from just after the typed characters to the end of the
                                // completed text; typing one character at offset 0 with a match
                                // that formats to eight characters selects characters 1 to 8.
                                getFormattedTextField().select(offset + string.length(), value.length());
                                return;
                            }
                        }
                    }
                    catch (ParseException ex)
                    {
                        // A formatting failure is logged, and the edit then goes in unchanged.
                        Log.write(ex);
                    }

                    // Reached when the edit range runs past the document, when there is neither a
                    // match nor an earlier match, or after a formatting failure.
                    super.replace(fb, offset, length, string, attrs);
                }

                public void insertString(DocumentFilter.FilterBypass fb,
                                         int offset,
                                         String string,
                                         AttributeSet attr)
                    throws BadLocationException
                {
                    // An insert is handled as replacing zero characters, so it takes the same
                    // completion path.
                    replace(fb, offset, 0, string, attr);
                }
            }
        }
    }
}
