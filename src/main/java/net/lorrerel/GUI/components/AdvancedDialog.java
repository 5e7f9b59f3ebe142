/*
 * Holds a basic panel and an optional advanced panel that a look-and-feel delegate draws. The
 * delegate is found in UIManager under the "AdvancedDialogUI" key. showDialog makes sure it runs
 * on the event dispatch thread, resets the recorded button to CANCEL_OPTION, builds a modal
 * JDialog around this component and blocks until that dialog goes away. It then disposes the
 * dialog and returns the recorded button id. Escape, the window close box and hiding the component
 * all end the dialog. Any id other than CANCEL_OPTION must come from a setPressedButton call made
 * while the dialog is open. Title and OK/Cancel enabled changes are fired as bound properties, so
 * listeners such as the open dialog can follow them.
 */
package net.lorrerel.GUI.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.platf.AdvancedDialogUI;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;

public class AdvancedDialog extends JComponent {
    public static final String PROPERTY_ADVANCED_VISIBLE = "PROPERTY_ADVANCED_VISIBLE";

    /**
     * OK_OPTION and CANCEL_OPTION are the button ids that showDialog returns; each show starts
     * from CANCEL_OPTION.
     */
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 2;

    public static final String OK_OPTION_PROPERTY = "AdvancedDialog.ok.pressed";

    /**
     * STOP and CANCEL are values for the cancel field; the constructor picks CANCEL.
     */
    public static final int STOP = 0;
    public static final int CANCEL = 1;

    private Icon icon;
    private JPanel basic; // which panel to show when in basic mode
    private JPanel advanced; // which panel to show when in advanced mode

    private String title;
    private String groupBoxText;
    private String advancedGroupBoxText;

    /**
     * Volatile because the value is written on the event dispatch thread but may be read on the
     * thread that called showDialog once invokeAndWait returns.
     */
    private volatile int pressedButton = CANCEL_OPTION;
    /**
     * Set only between createDialog and the end of implShowDialog, which sets it back to null
     * after dispose.
     */
    private JDialog dialog;

    private String okButtonText;
    private Icon advancedIcon;

    protected int cancel;

    private static final String uiClassID = "AdvancedDialogUI";
	
    static {
        // The default delegate class is registered only when no look and feel has already put one
        // under this ID, so the UIManager.getUI call in updateUI always has a class name to
        // resolve.
        if (UIManager.getString(uiClassID) == null) {
            UIManager.put(uiClassID, "net.lorrerel.GUI.platf.basic.BasicAdvancedDialogUI");
        }
    }

    private Component defaultFocusedComponent;
    private String dialogComponentName;

    public static final String HIDE_BUTTON = "hide.button";
    public static final String ADVANCED_BUTTON_NAME = "advanced.button";
    public static final String CANCEL_BUTTON_NAME = "cancel.button";
    public static final String OK_BUTTON_NAME = "ok.button";

    public static final String OK_BUTTON_ENABLED_PROPERTY = "okButtonEnabled";
    public static final String CANCEL_BUTTON_ENABLED_PROPERTY = "cancelButtonEnabled";
    public static final String TITLE_PROPERTY = "title";
    
    private boolean okEnabled = true;
	private boolean cancelEnabled = true;
	
    protected AdvancedDialog() {
        // The empty JPanel satisfies setBasic, which rejects null.
        this(new JPanel());
    }

    public AdvancedDialog(JPanel basic) {
        setBasic(basic);
        setGroupBoxText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.options")); //"Options"
        setAdvancedGroupBoxText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.advanced")); //"Advanced");
        setCancel(CANCEL);
        // The delegate is installed last, after the panel and texts are set.
        updateUI();
    }

    public void updateUI() {
        // UIManager picks the delegate through getUIClassID, so the class registered in the static
        // block is used unless a look and feel supplies its own.
        setUI(UIManager.getUI(this));
    }

    public String getUIClassID() {
        return uiClassID;
    }
    
	public void setOkButtonEnabled(boolean enabled) {
		// An event fires only on a real change; because the value is boolean, the old value is
		// always !enabled.
		if (okEnabled != enabled) {
			okEnabled = enabled;
            
			firePropertyChange(OK_BUTTON_ENABLED_PROPERTY, !enabled, enabled);
		}
	}
	
	public boolean isOkButtonEnabled(){
		return okEnabled;
	}

	public void setCancelButtonEnabled(boolean enabled) {
		if (cancelEnabled != enabled) {
			cancelEnabled = enabled;

			firePropertyChange(CANCEL_BUTTON_ENABLED_PROPERTY, !enabled, enabled);
		}
	}

	public boolean isCancelButtonEnabled(){
		return cancelEnabled;
	}

    /**
     * The cast throws ClassCastException if the delegate registered for "AdvancedDialogUI" is not
     * an AdvancedDialogUI.
     */
    public AdvancedDialogUI getAdvancedUI() {
        return (AdvancedDialogUI) ui;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public JPanel getBasic() {
        return basic;
    }

    public void setBasic(JPanel basic) {
        // The basic panel is required, so null is rejected here rather than at display time.
        if (basic == null) {
            throw new NullPointerException("basic");
        }
        this.basic = basic;
    }

    public JPanel getAdvanced() {
        return advanced;
    }

    public void setAdvanced(JPanel advanced) {
        this.advanced = advanced;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null title is ignored, and an equal title fires no event. For example, calling
        // setTitle("A") twice fires only once.
        if (title != null && !title.equals(this.title)) {
            String old = this.title;
            this.title = title;
            firePropertyChange(TITLE_PROPERTY, old, title);
        }
    }

    public String getGroupBoxText() {
        return groupBoxText;
    }

    public void setGroupBoxText(String text) {
        this.groupBoxText = text;
    }

	public String getAdvancedGroupBoxText() {
		return advancedGroupBoxText;
	}
	
	public void setAdvancedGroupBoxText(String text) {
		this.advancedGroupBoxText = text;
	}

    /**
     * The value stored here is what showDialog returns once the modal dialog ends.
     */
    public void setPressedButton(int buttonId) {
        pressedButton = buttonId;
    }

    public int getPressedButton() {
        return pressedButton;
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getOkButtonText() {
        return okButtonText;
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public Icon getAdvancedIcon() {
        return advancedIcon;
    }

    public void setAdvancedIcon(Icon advancedIcon) {
        this.advancedIcon = advancedIcon;
    }

    public int getCancelButtonText() {
        return cancel;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }

    public void setVisible(boolean b) {
        // Hiding a modal dialog makes its blocking setVisible(true) in implShowDialog return. This
        // expects an open dialog, because dialog is only set while one is being shown.
        if (!b) {
            dialog.setVisible(false);
        }
        super.setVisible(b);
    }

    /**
     * Set the name of the dialog component. The name of
     * the component can be used to identified them for access.
     *
     * @param name The name of the dialog component.
     */
    public void setDialogComponentName(String name) {
        dialogComponentName = name;
    }

    /**
     * Sets the component that gets the focus when the dialog opens.
     *
     * @param comp The Component that should get the focus upon opening the dialog.
     */
    public void setDefaultFocusedComponent(Component comp) {
        defaultFocusedComponent = comp;
    }

    /**
     * @return The Component that is the default component to obtain the focus upon opening the dialog.
     */
    public Component getDefaultFocusedComponent() {
        return defaultFocusedComponent;
    }

    /**
     * Returns the button id recorded when the dialog ended, CANCEL_OPTION unless something called
     * setPressedButton first. If the dialog code throws while running through invokeAndWait, the
     * error is logged and shown to the user over the parent, and the last recorded id is still
     * returned.
     */
    public int showDialog(final Component parent) throws HeadlessException {
        try {
            // On the event dispatch thread the dialog is shown directly. Any other thread blocks
            // in SwingTask.invokeAndWait until the dialog is gone.
            if (SwingUtilities.isEventDispatchThread()) {
                implShowDialog(parent);
            } else {
                SwingTask.invokeAndWait(
                    new Runnable() {
                        public void run() {
                            implShowDialog(parent);
                        }
                    });
            }
        } catch (InterruptedException e) {
        } catch (InvocationTargetException e) {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(parent, e);
        }

        return pressedButton;
    }

    protected void implShowDialog(Component parent) {
        // The id is reset first so that a value left over from an earlier showing is never
        // returned.
        setPressedButton(AdvancedDialog.CANCEL_OPTION);

        dialog = createDialog(parent);
        // This call blocks until the modal dialog is disposed or hidden.
        dialog.setVisible(true);
        // The dialog is disposed and then cleared, so each showDialog builds a fresh window and
        // getDialog returns null between showings.
        dialog.dispose();
        dialog = null;
    }

    protected JDialog createDialog(Component parent) {
        JDialog dialog;
        Component locationComponent = parent;
        // A Dialog parent becomes the owner directly; any other parent is resolved to its
        // enclosing Frame.
        if (parent instanceof Dialog) {
            dialog = new JDialog((Dialog) parent, getTitle(), true);
            locationComponent = parent;
        } else {
            final Frame frame = DialogUtilities.getFrame(parent);
            dialog = new JDialog(frame, getTitle(), true);

            // we prefer that the location component match the owner
            // so that the dialog displays on the same screen as parent
            if (frame != null) {
                locationComponent = frame;
            }
        }
        // If there is neither a parent nor a frame, the dialog is centred on the application's
        // main window.
        if (locationComponent == null) {
            locationComponent = Application.getInstance().getMainWindow();
            assert locationComponent != null : "locationComponent still null.";
        }

        dialog.setName(dialogComponentName);
        AlloyMacWindowHack.keepBelowMacMenuBar(dialog);
        // Closing disposes the window, and AdvancedWindowListener records CANCEL_OPTION during
        // windowClosing.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);
        dialog.setTitle(getTitle());
        dialog.addWindowListener(new AdvancedWindowListener());

        // Update close behavior
        registerKeyboardAction(new CloseDialog(dialog),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            WHEN_IN_FOCUSED_WINDOW);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The delegate is recreated before this component is added, so it is installed against the
        // current panels and texts rather than the ones from construction.
        updateUI();
        contentPane.add(this, BorderLayout.CENTER);
        // pack sizes the window to the preferred size; since resizing is disabled, that size stays
        // fixed.
        dialog.pack();

        DialogUtilities.setLocationRelativeTo(dialog, locationComponent);

        // Keeps the window title in step with setTitle while the dialog is open; the handler
        // removes itself on windowClosed.
        DialogUpdateListener handler = new DialogUpdateListener(dialog, this);
        handler.install();

        this.dialog = dialog;
        return dialog;
    }

    private class AdvancedWindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            setPressedButton(AdvancedDialog.CANCEL_OPTION);
        }

        public void windowOpened(WindowEvent e) {
            if (defaultFocusedComponent != null) {
                Window w = SwingUtilities.getWindowAncestor(defaultFocusedComponent);

                // Focus is requested only when the component lives in this dialog's window, so
                // focus is not pulled into some other window.
                if (w == e.getWindow()) {
                    defaultFocusedComponent.requestFocus();
                }
            }
        }
    }

    /**
     * Check if a property change is allowed, i.e. not vetoed.
     * @param property The property id to check if changes are allowed.
     * @return True if the property change is allowed. False if the change is not allowed.
     */
    public boolean checkVetoableChanges( String property ) {
        try {
            fireVetoableChange(property, null, null);
            return true;
        } catch (PropertyVetoException e) {
            ShowMessageDialogInvoker.handleException(getDialog(), e);
            
            Object source = e.getPropertyChangeEvent().getSource();
            if (source instanceof Component) {
                ((Component) source).requestFocusInWindow();
            }
            return false;
        }
    }
     
    private class CloseDialog extends AbstractAction {
        private JDialog dialog;

        public CloseDialog(JDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            // Cancel is recorded before dispose, because disposing makes the blocking setVisible
            // in implShowDialog return.
            setPressedButton(AdvancedDialog.CANCEL_OPTION);
            dialog.dispose();
        }
    }

    /**
     * Updates the dialog when properties of the advanced dialog change.
     */
    private static class DialogUpdateListener extends WindowAdapter implements PropertyChangeListener {
        private final JDialog dialog;
        private final AdvancedDialog advancedDialog;

        DialogUpdateListener(JDialog dialog, AdvancedDialog advancedDialog) {
            // Both references are required, since install and uninstall dereference them.
            if (dialog == null) {
                throw new NullPointerException("dialog");
            }

            if (advancedDialog == null) {
                throw new NullPointerException("advancedDialog");
            }

            this.dialog = dialog;
            this.advancedDialog = advancedDialog;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Only the title is mirrored; other property changes are ignored.
            if (TITLE_PROPERTY.equals(evt.getPropertyName())) {
                dialog.setTitle(advancedDialog.getTitle());
            }
        }

        public void windowClosed(WindowEvent e) {
            // windowClosed follows dispose. Uninstalling removes both registrations, so the
            // component no longer refers to the disposed window through this listener.
            uninstall();
        }

        public void uninstall() {
            advancedDialog.removePropertyChangeListener(this);
            dialog.removeWindowListener(this);
        }

        public void install() {
            dialog.addWindowListener(this);
            advancedDialog.addPropertyChangeListener(this);
        }
    }
}
