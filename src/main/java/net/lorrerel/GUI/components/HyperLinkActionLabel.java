/*
 * Displays a label that behaves like a hyperlink: hovering shows underlined HTML text and a hand
 * cursor, and a mouse press runs an action under a wait cursor. The plain text is kept in a field,
 * so hover, selection and setText can switch between the plain and underlined forms. The preferred
 * and minimum sizes are fixed to the underlined form, so the label keeps its size on hover. When
 * built from an Action, the label also follows the action's name and short description, and
 * removeNotify detaches that listener.
 */
package net.lorrerel.GUI.components;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.lorrerel.GUI.util.DialogUtilities;

public class HyperLinkActionLabel extends JLabel {
    /**
     * Plain text without markup; the underlined HTML form is built from it each time it is needed.
     */
    private String text;
    private Action action;
    /**
     * Set only by the Action constructor, so removeNotify detaches a listener only when one was
     * added.
     */
    private PropertyChangeListener actionPropertyListener;
    /**
     * While true, the underlined form stays on and the hover handlers change nothing.
     */
    private boolean selected = false;

    /**
     * Constructor that allows you to pass in just an <code>ActionListener</code>,
     * without the added benefits of linking to a <code>Action</code> instance.
     */
    public HyperLinkActionLabel(String text, ActionListener action)
    {
        this.text = text;
        setText(text);
        setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        setForeground(UIManager.getColor(
                "HyperLinkActionLabel.foreground"));
        initListeners(action);
    }

    /**
     * Standard constructor, takes in an <code>Action</code> for this
     * label to invoke when pressed.
     */
    public HyperLinkActionLabel(Action action)
    {
        // An Action is also an ActionListener, so the same object supplies the text and runs on
        // press; appending the empty string turns the name value into a String.
        this(action.getValue(Action.NAME) + "", action);
        this.action = action;

        if (action.getValue(Action.SHORT_DESCRIPTION) != null) {
            setToolTipText(action.getValue(Action.SHORT_DESCRIPTION) + "");
        }

        // Keeps the tooltip and text following later changes to the action; a name change goes
        // through setText and so also recomputes the fixed size.
        actionPropertyListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String p = evt.getPropertyName();

                if (p.equals(Action.SHORT_DESCRIPTION)) {
                    setToolTipText(evt.getNewValue() + "");
                } else if (p.equals(Action.NAME)) {
                    setText(evt.getNewValue() + "");
                }
            }
        };

        action.addPropertyChangeListener(actionPropertyListener);
    }

    /**
     * Convert the specified string to a underlined HTML string, with
     * an HTML label to signify an embedded hyperlink.
     */
    private static String getHyperlinkText(String text)
    {
        return "<HTML><U>" + text + "</U></HTML>";
    }

    /**
     * Override to ensure the <code>Action</code> and any attached
     * <code>PropertyChangeListener</code> gets cleaned up.
     */
    public void removeNotify()
    {
        if ((actionPropertyListener != null) && (action != null)) {
            action.removePropertyChangeListener(actionPropertyListener);
        }

        super.removeNotify();
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;

        if (selected) {
            // super.setText skips the size recompute; the size already fits the underlined form.
            super.setText(getHyperlinkText(text));
        } else {
            super.setText(text);
        }
    }

    public void setText(String text)
    {
        // Stores the plain text, sizes the label from its underlined form, then shows the plain
        // form.
        this.text = text;
        calcPreferredSize();
        revalidate();
        super.setText(text);
        repaint();
    }

    private void calcPreferredSize()
    {
        // Clearing the fixed size first makes getPreferredSize measure the current content instead
        // of returning the old fixed value. The underlined HTML is measured because hover and
        // selection show it, so the label does not grow when the mouse enters.
        setPreferredSize(null);
        super.setText(getHyperlinkText(text));

        Dimension size = getPreferredSize();
        setPreferredSize(size);
        setMinimumSize(size);
    }

    /**
     * Simply adds a mouse listener to relay mouse presses to
     * be interpreted as a valid excecution of the <code>Action</code>.
     */
    private void initListeners(final ActionListener action)
    {
        addMouseListener(new MouseAdapter() {
            private Cursor oldCursor;

            public void mousePressed(MouseEvent e)
            {
                // Saved before the wait cursor is set; the finally block puts it back even if the
                // action throws.
                Cursor oldCursor = DialogUtilities.getSpecifiedCursor(e.getComponent());

                try {
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The event uses ID 0 and the mouse event's parameter string as its command;
                    // the mouse event is consumed only after the action returns.
                    action.actionPerformed(new ActionEvent(
                            e.getComponent(),
                            0,
                            e.paramString()));
                    e.consume();
                } finally {
                    e.getComponent().setCursor(oldCursor);
                }
            }

            public void mouseEntered(MouseEvent e)
            {
                if (isSelected()) return;

                // Kept in the listener's field so mouseExited can restore it; if no enter was
                // seen, the default cursor is used instead.
                oldCursor = e.getComponent().getCursor();
                HyperLinkActionLabel.super.setText(getHyperlinkText(text));
                e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e)
            {
                if (isSelected()) return;

                HyperLinkActionLabel.super.setText(text);

                if (oldCursor != null) {
                    e.getComponent().setCursor(oldCursor);
                } else {
                    e.getComponent().setCursor(Cursor.getDefaultCursor());
                }
            }
        });
    }
}
