/*
 * Shows text in a scroll pane that a single click or Ctrl+Enter turns editable, with accept and
 * cancel buttons right-aligned on the row below it. Entering edit mode takes a snapshot of the
 * current text in uneditedValue. Cancel, Escape, or a focus loss that lasts through a short delay
 * puts the snapshot back. Accept sends the edited text to the configured action inside a
 * NodeCellEditEvent. Two flags hold the state: editingAllowed, which follows the action's enabled
 * property and gates every call to setEditable, and editable, which is true while an edit is under
 * way.
 */
package net.lorrerel.GUI.components;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.lorrerel.GUI.events.NodeCellEditEvent;
import net.lorrerel.common.Log;

/**
 * A class that contains a text pane that can be edited and also
 * has buttons to accept or cancel those edits.
 */
public class EditTextPane extends JPanel {
    /**
     * Border drawn around the scroll pane only while editing is allowed; the two icons are put on
     * the accept and cancel buttons in the constructor.
     */
    private Border editBorder = UIManager.getBorder("EditField.textfield.editBorder");
    private Icon acceptIcon = UIManager.getIcon("EditField.okButton.icon");
    private Icon cancelIcon = UIManager.getIcon("EditField.cancelButton.icon");

    /**
     * Receives the NodeCellEditEvent on accept; once set through setAction, its enabled property
     * drives editingAllowed.
     */
    private AbstractAction the_action = null;
    /**
     * editable is true only during an edit; when editingAllowed is false, setEditable ignores
     * every call and leaves both the pane and this flag unchanged.
     */
    private boolean editable = false;
    private boolean editingAllowed = true;
    /**
     * Text captured when editing starts; cancel writes it back, and accept shows it again after
     * notifying the action.
     */
    private String uneditedValue = "";
    /**
     * editableColor is the text pane background while editing; disabledColor, set through
     * setBackground, is used otherwise, and while it is null the pane inherits its parent's
     * background.
     */
    private Color editableColor = Color.white,
    disabledColor = null;

    /**
     * Each focus loss during an edit replaces this with a fresh timer, so focus gain reaches only
     * the most recent one.
     */
    private SleepThread sleepThread;


    /**
     * Creates a new EditTextPane, initially non-editable.
     * @param action A function which gets executed when
     * the changes are accepted.
     */
    public EditTextPane(AbstractAction action)
    {
        initComponents();

        ActionListener okAtionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Leaves edit mode before notifying, so the buttons are disabled and the caret
                // hidden while the action runs.
                setEditable(false);

                if (the_action != null) {
                    // The edited text travels only in the event; the next line puts the pre-edit
                    // snapshot back in the pane. With no action set, the edited text simply stays.
                    the_action.actionPerformed(new NodeCellEditEvent(
                            EditTextPane.this,
                            getText()));
                    setText(uneditedValue);
                }
            }
        };

        ActionListener cancelAtionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                cancelEditing();
            }
        };

        okButton.addActionListener(okAtionListener);
        cancelButton.addActionListener(cancelAtionListener);
        cancelButton.setIcon(cancelIcon);
        cancelButton.setVisible(true);
        okButton.setIcon(acceptIcon);
        okButton.setVisible(true);
        // Applies the non-editable state so the caret, buttons, background and flag agree from the
        // start.
        setEditable(false);

        // With a null action, setAction is skipped and editingAllowed stays true, so accept then
        // only leaves edit mode.
        if (action != null) {
            setAction(action);
        }
    }

    /**
     * Creates a new EditTextPane, initially non-editable.
     */
    public EditTextPane()
    {
        this(null);
    }

    /**
     * Set the action to be performed when the text gets accepted.
     */
    public void setAction(AbstractAction action)
    {
        the_action = action;
        // Edit permission starts from the action's current enabled state and then follows each
        // change to its enabled property.
        setEditingAllowed(the_action.isEnabled());

        the_action.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("enabled")) {
                    boolean allowed = ((Boolean) evt.getNewValue()).booleanValue();
                    setEditingAllowed(allowed);
                }
            }
        });
    }

    /**
     * Puts the scroll pane across the top row, filling all spare space, and the button panel at
     * the right of the next row. Both buttons start hidden and disabled; the constructor makes
     * them visible and setEditable enables them.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        scrollPane = new JScrollPane();
        textPane = new JTextPane();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setLayout(new GridBagLayout());

        scrollPane.setBorder(null);
        textPane.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                textPaneFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                textPaneFocusLost(evt);
            }
        });

        textPane.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                textPaneKeyReleased(evt);
            }
        });

        textPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                textPaneMouseClicked(evt);
            }
        });

        scrollPane.setViewportView(textPane);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(scrollPane, gridBagConstraints1);

        buttonPanel.setLayout(new GridBagLayout());

        buttonPanel.setOpaque(false);
        okButton.setVisible(false);
        okButton.setBorder(null);
        okButton.setEnabled(false);
        okButton.setOpaque(false);
        okButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                buttonsFocusGained(evt);
            }
        });

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints6.ipadx = 5;
        gridBagConstraints6.anchor = GridBagConstraints.EAST;
        gridBagConstraints6.weighty = 1.0;
        buttonPanel.add(okButton, gridBagConstraints6);
        cancelButton.setVisible(false);

        cancelButton.setBorder(null);
        cancelButton.setEnabled(false);
        cancelButton.setOpaque(false);
        cancelButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                buttonsFocusGained(evt);
            }
        });

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints7.ipadx = 5;
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        gridBagConstraints7.weighty = 1.0;
        buttonPanel.add(cancelButton, gridBagConstraints7);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints4.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        gridBagConstraints4.weightx = 1.0;
        add(buttonPanel, gridBagConstraints4);

    }//GEN-END:initComponents

    private void textPaneFocusGained(FocusEvent evt)//GEN-FIRST:event_textPaneFocusGained
    {
        // Sets the pending timer's flag so its delayed check does not cancel; before any focus
        // loss there is no timer and nothing happens.
        if (sleepThread != null) sleepThread.setEnabled(true);
    }//GEN-LAST:event_textPaneFocusGained

    private void buttonsFocusGained(FocusEvent evt)//GEN-FIRST:event_buttonsFocusGained
    {
    }//GEN-LAST:event_buttonsFocusGained

    private void textPaneFocusLost(FocusEvent evt)//GEN-FIRST:event_textPaneFocusLost
    {//GEN-HEADEREND:event_textPaneFocusLost
        // Only an active edit arms the timer. The delay lets a click on the accept or cancel
        // button, which takes focus from the pane, run before the cancel check.
        if (isEditable()) {
            sleepThread = new SleepThread();
            sleepThread.start();
        }
    }//GEN-LAST:event_textPaneFocusLost

    private void textPaneKeyReleased(KeyEvent evt)//GEN-FIRST:event_textPaneKeyReleased
    {//GEN-HEADEREND:event_textPaneKeyReleased
        // Escape always cancels. Ctrl+Enter starts editing, or accepts through the OK button if an
        // edit is under way. getModifiers must equal CTRL_MASK exactly, so Ctrl+Shift+Enter, for
        // example, does nothing.
        if (KeyEvent.VK_ESCAPE == evt.getKeyCode()) cancelEditing();
        else if (KeyEvent.VK_ENTER == evt.getKeyCode() &&
                 evt.getModifiers() == InputEvent.CTRL_MASK) {
            if (!isEditable()) setEditable(true);
            else okButton.doClick();
        }
    }//GEN-LAST:event_textPaneKeyReleased

    private void textPaneMouseClicked(MouseEvent evt)//GEN-FIRST:event_textPaneMouseClicked
    {
        // A single click on a non-editable pane moves the caret to the end and starts editing.
        // Clicks during an edit, and the second click of a double click, leave the caret where
        // Swing put it.
        if (!isEditable() && evt.getClickCount() == 1) {
            textPane.setSelectionStart((textPane.getText()).length());
            textPane.setSelectionEnd((textPane.getText()).length());
            setEditable(true);
        }
    }//GEN-LAST:event_textPaneMouseClicked

    public void addOKActionListener(ActionListener l)
    {
        okButton.addActionListener(l);
    }

    public void addCancelActionListener(ActionListener l)
    {
        cancelButton.addActionListener(l);

    }

    public void setEditableColor(Color color)
    {
        editableColor = color;
    }

    public void setText(String text)
    {
        textPane.setText(text);
    }

    public String getText()
    {
        return textPane.getText();
    }

    /**
     * cancelEditing runs while editingAllowed is still true, because setEditable ignores calls
     * once the flag is false; in the other order, an edit in progress would stay editable.
     */
    public void setEditingAllowed(boolean allowed)
    {
        if (allowed) {
            scrollPane.setBorder(editBorder);
        } else {
            scrollPane.setBorder(null);
            cancelEditing();
        }

        buttonPanel.setVisible(allowed);
        editingAllowed = allowed;
    }

    /**
     * If cell editing is allowed.
     */
    public boolean isEditingAllowed()
    {
        return editingAllowed;
    }

    public void setEditable(boolean editable)
    {
        // Going from non-editable to editable takes the snapshot, moves the caret to the end and
        // requests focus. Every other case paints the disabled background, including
        // setEditable(true) during an edit.
        if (isEditingAllowed()) {
            textPane.getCaret().setVisible(editable);
            okButton.setEnabled(editable);
            cancelButton.setEnabled(editable);
            textPane.setEditable(editable);

            if (editable && !isEditable()) {
                textPane.setBackground(editableColor);
                this.setUneditedValue(textPane.getText());
                textPane.setCaretPosition((textPane.getText()).length());
                textPane.requestFocus();
            } else {
                textPane.setBackground(disabledColor);
            }

            this.editable = editable;
        }
    }

    protected void setUneditedValue(String s)
    {
        uneditedValue = s;
    }

    public String getUneditedValue()
    {
        return uneditedValue;
    }

    public boolean isEditable()
    {
        return editable;
    }

    /**
     * The null check covers the call that JPanel's own constructor makes through the look and
     * feel, before initComponents has created textPane. The colour is kept as the background used
     * outside editing.
     */
    public void setBackground(Color color)
    {
        if (textPane != null) {
            textPane.setBackground(color);
        }
        disabledColor = color;
    }

    /**
     * Does nothing unless an edit is under way; otherwise restores the snapshot taken when editing
     * began and leaves edit mode.
     */
    public void cancelEditing()
    {
        if (isEditable()) {
            textPane.setText(getUneditedValue());
            setEditable(false);
        }
    }

    /**
     * Cancels editing after a delay unless the text pane regains
     * the focus in the meantime.
     */
    private class SleepThread extends Thread {
        /**
         * The flag starts false, so the delayed check cancels unless a focus gain sets it true
         * first; sleepTime is the delay in milliseconds.
         */
        protected volatile boolean enabled = false;
        protected int sleepTime = 500;

        public SleepThread()
        {
            super("EditTextPane$SleepThread");
        }

        public void setSleepTime(int i)
        {
            sleepTime = i;
        }

        public void setEnabled(boolean e)
        {
            enabled = e;
        }

        public void run()
        {
            try {
                sleep(sleepTime);
                // The flag is read after the sleep, so a focus return at any time before the delay
                // ends stops the cancel. The cancel runs on the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!enabled) cancelEditing();
                    }
                });
            } catch (Exception ex) {
                // An interrupted sleep ends here: it is logged and no cancel is scheduled.
                Log.write(ex);
            }
        }
    }

    public JTextPane getTextPane()
    {
        return textPane;
    }

    //GEN-BEGIN:variables
    private JPanel buttonPanel;
    private JButton okButton;

    private JScrollPane scrollPane;
    private JButton cancelButton;

    private JTextPane textPane;
    //GEN-END:variables
}
