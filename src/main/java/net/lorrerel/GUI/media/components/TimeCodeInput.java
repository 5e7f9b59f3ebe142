package net.lorrerel.GUI.media.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Lets the user type a time code over the player: digit keys fill it from the right (as in
 * "HH:MM:SS:FF"), Enter takes it and reports it as the "TimeCodeInput.new.timeCode" property, any
 * other key bound to the action removes the last digit. The shared action works on the input that
 * was set up last.
 */
public class TimeCodeInput extends JLabel {

    public static final String NEW_TIME_CODE_PROPERTY = "TimeCodeInput.new.timeCode";

    private static final int DIGITS = 8;

    /**
     * Weak, so the shared static action does not keep a discarded input alive. The constructor,
     * updateFormat and showAtTimeCode make their input the current one.
     */
    private static WeakReference<TimeCodeInput> current = new WeakReference<TimeCodeInput>(null);

    private static final Action ACTION = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Null once the last input has been collected; the keys then do nothing.
            TimeCodeInput input = current.get();
            if (input != null)
                input.handle(e.getActionCommand());
        }
    };

    private final StringBuilder digits = new StringBuilder();

    private float fps;

    private boolean dropFrame;

    private TimeCode timeCode;

    public TimeCodeInput(float fps, boolean dropFrame) {
        this.fps = fps;
        this.dropFrame = dropFrame;
        setFont(getFont().deriveFont(Font.BOLD, 16f));
        setForeground(Color.WHITE);
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(new TransparentRoundBorder(0.6f));
        setVisible(false);
        current = new WeakReference<TimeCodeInput>(this);
    }

    /** The action the time code keys are bound to. */
    public static Action getAction() {
        return ACTION;
    }

    /** The keys typing a time code: the digits of the main keyboard and of the number pad. */
    public static List<KeyStroke> getKeyStrokes() {
        List<KeyStroke> strokes = new ArrayList<KeyStroke>();
        for (int i = 0; i <= 9; i++) {
            strokes.add(KeyStroke.getKeyStroke(KeyEvent.VK_0 + i, 0));
            strokes.add(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0 + i, 0));
        }
        return strokes;
    }

    /** Forgets the typed digits and the listeners of the time code property, and hides. */
    public void reset() {
        // Removes only the listeners of the time code property; other listeners stay.
        for (PropertyChangeListener l : getPropertyChangeListeners(NEW_TIME_CODE_PROPERTY))
            removePropertyChangeListener(NEW_TIME_CODE_PROPERTY, l);
        digits.setLength(0);
        setVisible(false);
    }

    /** The time code the player is at. */
    public void setTimeCode(TimeCode timeCode) {
        this.timeCode = timeCode;
    }

    public void updateFormat(float fps, boolean dropFrame, TimeCode startTimeCode) {
        this.fps = fps;
        this.dropFrame = dropFrame;
        // Keeps a time code already set; the start time code only fills an empty one.
        if (timeCode == null)
            timeCode = startTimeCode;
        current = new WeakReference<TimeCodeInput>(this);
    }

    /** Shows the input filled with the digits of the given time code text. */
    public void showAtTimeCode(String text) {
        current = new WeakReference<TimeCodeInput>(this);
        digits.setLength(0);
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c))
                digits.append(c);
        }
        update();
    }

    void handle(String command) {
        // A single digit is taken even while hidden, and update() shows the input.
        if (command != null && command.length() == 1 && Character.isDigit(command.charAt(0))) {
            // At eight digits the oldest drops out, so only the last eight count: typing 123456789
            // gives 23:45:67:89.
            if (digits.length() == DIGITS)
                digits.deleteCharAt(0);
            digits.append(command);
            update();
        }
        else if (isVisible() && "\n".equals(command)) {
            try {
                TimeCode entered = TimeCode.valueOf(fps, format());
                setVisible(false);
                // Hidden and cleared before the listeners hear the new time code.
                digits.setLength(0);
                firePropertyChange(NEW_TIME_CODE_PROPERTY, null, entered);
            }
            catch (ParseException ex) {
                // The digits stay and the input stays shown; the next update() turns the text
                // white again.
                setForeground(Color.RED);
            }
        }
        else if (isVisible()) {
            if (digits.length() > 0)
                digits.deleteCharAt(digits.length() - 1);
            if (digits.length() == 0)
                setVisible(false);
            else
                update();
        }
    }

    /** The typed digits, padded with zeros on the left, as "HH:MM:SS:FF" (";" before drop frames). */
    private String format() {
        StringBuilder padded = new StringBuilder();
        // Pads to eight digits: "1234" gives "00:00:12:34", or "00:00:12;34" with drop frame.
        for (int i = digits.length(); i < DIGITS; i++)
            padded.append('0');
        padded.append(digits);
        return padded.substring(0, 2) + ':' + padded.substring(2, 4) + ':' + padded.substring(4, 6)
                + (dropFrame ? ';' : ':') + padded.substring(6, 8);
    }

    private void update() {
        setForeground(Color.WHITE);
        setText(format());
        // Sized to its text, because its location is set by hand below.
        setSize(getPreferredSize());
        // Without a parent the input is not centred and keeps its last location.
        if (getParent() != null)
            setLocation((getParent().getWidth() - getWidth()) / 2, (getParent().getHeight() - getHeight()) / 2);
        setVisible(true);
        repaint();
    }
}
