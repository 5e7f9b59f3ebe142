/*
 * Provides a text field that switches between a read-only display and an edit mode with OK and
 * cancel buttons. A single click or Enter starts editing. Edits end with OK (or a second Enter),
 * cancel (or Escape), or a delayed cancel after focus is lost. OK passes a NodeCellEditEvent with
 * the typed text to the bound AbstractAction, then puts back the text saved when editing began;
 * cancel also restores that text. editingAllowed follows the action's "enabled" property and gates
 * setEditable, while editable records the current mode.
 */
package net.lorrerel.GUI.components;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.lorrerel.GUI.events.NodeCellEditEvent;
import net.lorrerel.common.Log;

public class EditTextField extends JPanel {

    /**
     * Looked up once when the class loads, so later look-and-feel changes do not reach these
     * borders and icons.
     */
    private static final Border editBorder = UIManager.getBorder("EditField.textfield.editBorder");
    private static final Border emptyEditBorder = UIManager.getBorder("EditField.textfield.editEmtpyBorder");
    
    private static final Icon acceptIcon = UIManager.getIcon("EditField.okButton.icon");
    private static final Icon cancelIcon = UIManager.getIcon("EditField.cancelButton.icon");
    
    private AbstractAction the_action = null;
    private boolean editable = false;
    private boolean editingAllowed = true;
    /**
     * Text saved on entering edit mode; cancel and OK both put it back.
     */
    private String uneditedValue = "";
    private Color editableColor = Color.white;
    /**
     * Background for read-only mode. It stays null until setBackground is called on this panel.
     */
    private Color disabledColor = null;
    /**
     * Most recent delayed-cancel thread, started when the field loses focus during an edit.
     */
    private SleepThread sleepThread;
    private JTextField textField;
    private JButton okButton;
    private JButton cancelButton;

    public EditTextField(AbstractAction action) {
        // Children must exist before listeners and icons are attached below.
        initComponents();

        ActionListener okAtionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Edit mode ends before the action runs. Afterwards the field shows the saved
                // pre-edit value again; with no action bound, the typed text stays.
                setEditable(false);

                if (the_action != null) {
                    the_action.actionPerformed(new NodeCellEditEvent(
                            EditTextField.this, getText()));
                    setText( uneditedValue );
                }
            }
        };

        ActionListener cancelAtionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancelEditing();
            }

        };

        okButton.addActionListener(okAtionListener);
        cancelButton.addActionListener(cancelAtionListener);
        
        cancelButton.setIcon(cancelIcon);
        // initComponents hid both buttons; they are shown here, and setEditingAllowed may hide
        // them again when an action is set.
        cancelButton.setVisible(true);

        okButton.setIcon(acceptIcon);
        okButton.setVisible(true);

        // Starts in read-only mode with both buttons disabled; this runs before setAction, so a
        // disabled action can still hide the buttons afterwards.
        setEditable(false);

        if (action != null) {
            setAction(action);
        }
    }

    public EditTextField() {
        this(null);
    }
    
    @Override
    public void setEnabled(boolean b) {
        // Only the text field is enabled or disabled; the buttons and the panel keep their state.
        textField.setEnabled( b );
    }
    
    public void setAction( AbstractAction action ) {
        the_action = action;

        // The action must be non-null. Editing is allowed at once from its enabled state and then
        // kept in step through "enabled" property changes.
        setEditingAllowed(the_action.isEnabled());        

        the_action.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("enabled")) {
                    boolean b = (java.lang.Boolean) evt.getNewValue();
                    EditTextField.this.setEditingAllowed(b);
                }
            }
        });
    }

    private void initComponents() {
        textField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();

        setLayout(new java.awt.GridBagLayout());

        // The field starts read-only; only setEditable turns editing on.
        textField.setEditable(false);
        textField.setBorder(editBorder);

        textField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                textFieldFocusGained(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });

        textField.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyReleased(java.awt.event.KeyEvent evt) {
                textFieldKeyReleased(evt);
            }
        });

        textField.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                textFieldMouseClicked(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(textField, gridBagConstraints);
        
        okButton.setVisible(false);
        okButton.setBorder(null);
        okButton.setEnabled(false);
        okButton.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                buttonsFocusGained(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // ipadx widens the OK button by 5 pixels, and the left inset leaves a 5-pixel gap after
        // the text field.
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(okButton, gridBagConstraints);

        cancelButton.setVisible(false);
        cancelButton.setBorder(null);
        cancelButton.setEnabled(false);
        cancelButton.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                buttonsFocusGained(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        add(cancelButton, gridBagConstraints);
    }

    private void textFieldFocusGained(java.awt.event.FocusEvent evt) {
        // Regaining focus marks the pending thread, so its delayed cancel is skipped.
        if (sleepThread != null) {
            sleepThread.setEnabled(true);
        }
    }

    private void buttonsFocusGained(java.awt.event.FocusEvent evt) {
    }

    /**
     * Clicking OK moves focus off the field and also starts this thread. If OK is pressed before
     * the delay ends, its handler has already left edit mode, so the later cancelEditing does
     * nothing.
     */
    private void textFieldFocusLost(java.awt.event.FocusEvent evt) {
        if (isEditable()) {
            // Each focus loss during an edit starts a new thread; only the newest is kept for
            // textFieldFocusGained to mark.
            sleepThread = new SleepThread();
            sleepThread.start();
        }
    }

    private void textFieldKeyReleased(java.awt.event.KeyEvent evt) {
        // Escape cancels. The first Enter starts editing and the second commits through doClick,
        // which runs the same listeners as a click on OK.
        if (java.awt.event.KeyEvent.VK_ESCAPE == evt.getKeyCode()) {
            cancelEditing();
        } else if (java.awt.event.KeyEvent.VK_ENTER == evt.getKeyCode()) {
            if (!isEditable()) {
                setEditable(true);
            } else {
                okButton.doClick();
            }
        }
    }

    private void textFieldMouseClicked(java.awt.event.MouseEvent evt) {
        // Only the first click of a sequence starts editing; the caret goes to the end with
        // nothing selected.
        if (!isEditable() && evt.getClickCount() ==
            1) {

            textField.setSelectionStart(textField.getText().length());
            textField.setSelectionEnd(textField.getText().length());
            setEditable(true);
        }
    }

    public void addOKActionListener(ActionListener l) {
        okButton.addActionListener(l);
    }

    public void addCancelActionListener(ActionListener l) {
        cancelButton.addActionListener(l);
    }

    public void setEditableColor(Color color) {
        editableColor = color;
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public String getText() {
        return textField.getText();
    }

    public void setEditingAllowed(boolean allowed) {
        if ( allowed ) {
            textField.setBorder( editBorder );            
        } else {
            textField.setBorder( emptyEditBorder );
            // Cancelling before editingAllowed is cleared lets setEditable pass its gate and
            // restore the saved text.
            cancelEditing();
        }
        okButton.setVisible( allowed );
        cancelButton.setVisible( allowed );
        editingAllowed = allowed;
    }

    public boolean isEditingAllowed() {
        return editingAllowed;
    }

    public void setEditable(boolean editable) {
        // When editing is not allowed the call is ignored entirely, and the editable flag keeps
        // its value.
        if ( !isEditingAllowed() ) {
            return;
        }

        // The caret is shown only in edit mode.
        textField.getCaret().setVisible(editable);

        okButton.setEnabled(editable);
        cancelButton.setEnabled(editable);

        textField.setEditable(editable);
        // Only the change from read-only to editing saves the pre-edit text, so a repeated
        // setEditable(true) cannot overwrite it.
        if ( editable && !isEditable() ) {
            textField.setBackground(editableColor);
            setUneditedValue(textField.getText());
            textField.setCaretPosition(textField.getText().length());
            textField.requestFocus();
        } else {
            textField.setBackground(disabledColor);            
        }

        // Updated last, so the transition test above sees the previous mode.
        this.editable = editable;
    }

    protected void setUneditedValue(String s) {
        uneditedValue = s;
    }

    public String getUneditedValue() {
        return uneditedValue;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);

        // The null checks cover calls made before initComponents has created the children.
        if (okButton != null) {
            okButton.setBackground(color);
        }
        if (cancelButton != null) {
            cancelButton.setBackground(color);
        }
        if (textField != null) {
            textField.setBackground(color);
        }

        // The colour set here also becomes the read-only background that setEditable restores.
        disabledColor = color;
    }

    public void cancelEditing() {
        // Acts only in edit mode: it puts back the saved text, then leaves edit mode.
        if (isEditable()) {
            textField.setText(getUneditedValue());
            setEditable(false);
        }
    }

    /**
     * Cancels editing after a delay unless the text field regains focus meanwhile.
     */
    private class SleepThread extends Thread {

        /**
         * Written by focus handling and read by the queued Runnable; false means the delayed
         * cancel will run.
         */
        protected volatile boolean enabled = false;
        protected int sleepTime = 500;

        public SleepThread() {
            super("EditTextField$SleepThread");
        }

        public void setSleepTime(int i) {
            sleepTime = i;
        }

        public void setEnabled(boolean e) {
            enabled = e;
        }

        @Override
        public void run() {
            try {
                // Sleeps 500 ms by default, then queues the check on the event dispatch thread,
                // where Swing state may be changed.
                sleep(sleepTime);
                // Cancels, on the event dispatch thread, unless the field regained focus during the
                // sleep; the default delay is 500 ms.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!enabled) {
                            cancelEditing();
                        }
                    }
                });
            } catch (Exception ex) {
                // Any exception, including an interrupt during the sleep, is logged, and no cancel
                // is queued.
                Log.write(ex);
            }
        }
    }
}
