package net.lorrerel.GUI.components;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.ResourceUtilities;

/**
 * Component to select and display a date. The field can be edited
 * directly or through the popup. The display can be controlled through the
 * format property.
 *
 */
public class JCalendarField extends JPanel {

    /**
     * Icon for calendar button.
     */
    protected static final String ICON_RESOURCE
            = "images/icon_calendar.png"; // NOI18N

    /**
     * Large icon for calendar button.
     */
    protected static final String LARGE_ICON_RESOURCE
            = "images/icon_calendar_large.png"; // NOI18N

    private Icon openCalendarIcon;
    private ActionListener dateChooserListener;

    /**
     * Pattern used to format the date.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Start Date for allowed date range
     */
    private Date date1 = null;

    /**
     * End Date for allowed date range
     */
    private Date date2 = null;

    /**
     * Flag to indicate the temporarily disabling of events from the time field.
     */
    private boolean ignoreDateFieldEvents;

    static final String CALENDAR_BUTTON = "calendar.field.open.calendar.button";
    static final String CALENDAR_POPUP = "calendar.field.calendar.popup";

    /**
     * Button to open the calendar.
     */
    private JButton calendarButton;

    /**
     * Field to edit the date value directly
     */
    protected DateTimeField dateField;

    /**
     * Popup menu showing the calendar
     */
    private JPopupMenu popup = null;

    /**
     * Dialog with the calendar
     */
    protected JDialog popupDialog = null;

    /**
     * Window Listener for the parent windows
     */
    private WindowListener windowListener;

    /**
     * Calendar panel
     */
    private JCalendarPanel calendarPanel;

    public JCalendarField(SimpleDateFormat format) {
        super();
        // A null format is rejected at once because the pattern is needed to build the date field.
        if (format == null) {
            throw new NullPointerException("format");
        }
        this.dateFormat = format;

        // initComponents must run first: initDateField sets the margin of the calendar button that
        // it creates.
        initComponents();
        initDateField();

        // This panel is shared between popup windows.
        calendarPanel = new JCalendarPanel();
        calendarPanel.addActionListener(getDateChooserListener());
    }

    /**
     * Constructor
     *
     * @param format the pattern of the date format (@see SimpleDateFormat)
     */
    public JCalendarField(String format) {
        this(new SimpleDateFormat(format));
    }

    /**
     * Creates a new instance of JCalendarField, with a view equals to
     * SimpleDateFormat.SHORT
     */
    public JCalendarField() {
        // The cast assumes the default locale's short date instance is a SimpleDateFormat; any
        // other DateFormat subclass causes a ClassCastException.
        this((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT));
    }

    /**
     * Add a change listener which will be notified when the time changes.
     *
     * @param l the ChangeListener
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Remove a change listener.
     *
     * @param l the ChangeListener
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Add an action listener which will be notified when the time changes
     * due an action event.
     *
     * @param l the ActionListener
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * Remove an action listener.
     *
     * @param l the ActionListener
     */
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Notifies ChangeListener and ActionListener
     * of state changes.
     *
     * @param command the action command
     */
    private void fireEvents(String command) {
        fireChangeEvent();
        fireActionEvent(command);
    }

    /**
     * Notifies change event to all registered listeners.
     *
     * @see EventListenerList
     */
    protected void fireChangeEvent() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent event = null;
        // Listeners are stored as class/listener pairs and walked from last to first, so the most
        // recently added listener is notified first. One event object is created lazily and shared
        // by all listeners of the type.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (event == null) {
                    event = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(event);
            }
        }
    }

    /**
     * Notifies a state change event associated to a particular event.
     *
     * @param command the event associated command.
     * @see EventListenerList
     */
    protected void fireActionEvent(String command) {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent event = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (event == null) {
                    event = new ActionEvent(this, 0, command);
                }

                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    public void setIcon(Icon icon) {
        openCalendarIcon = icon;
        calendarButton.setIcon(openCalendarIcon);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dateField.setEnabled(enabled);
        calendarButton.setEnabled(enabled);
        // The background is copied from the date field so the panel matches the field in both
        // enabled and disabled states.
        setBackground(dateField.getBackground());
    }

    /**
     * Initializes the date field according to the current format.
     */
    private void initDateField() {
        calendarButton.setMargin(new Insets(0, 0, 0, 0));
        // A new date field is created from the pattern of the current format; when it replaces an
        // old field, setDateFormat copies the old field's value and null-value string over.
        dateField = new DateTimeField(dateFormat.toPattern());
        dateField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!getIgnoreTimeFieldEvents()) {
                    fireEvents("default");
                }
            }
        });
        // Set the border of the date field equals to the border
        // of this component.
        Boolean inBorder = (Boolean)
                UIManager.get("JCalendarField.fieldAndButtonInBorder");
        // When the look and feel asks for field and button to share one border, the field's border
        // moves to this panel and the field's own border is cleared so it is not drawn twice.
        if (inBorder != null && inBorder) {
            setBorder(dateField.getBorder());
            dateField.setBorder(null);
        }
        add(dateField, BorderLayout.CENTER);
    }

    /**
     * Sets the new format for date field.
     *
     * @param format the format for the internal date field
     */
    public void setDateFormat(SimpleDateFormat format) {
        if (format == null) {
            throw new NullPointerException("format");
        }
        // The check is by identity: passing a different but equal SimpleDateFormat still rebuilds
        // the date field.
        if (dateFormat != format) {
            dateFormat = format;
            // The old field is removed before initDateField adds the new one to the CENTER slot of
            // the BorderLayout; its date, null-value string and enabled state move to the new one.
            DateTimeField oldField = dateField;
            remove(dateField);
            initDateField();
            dateField.setNullValueString(oldField.getNullValueString());
            setIgnoreTimeFieldEvents(true);
            dateField.setTime(oldField.getTime());
            setIgnoreTimeFieldEvents(false);
            dateField.setEnabled(oldField.isEnabled());
        }
    }

    /**
     * Retuns the current date format.
     *
     * @return the Date Format
     */
    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        calendarButton = new JButton();
        calendarButton.setName(CALENDAR_BUTTON); // NOI18N

        setLayout(new java.awt.BorderLayout());

        setOpaque(false);
        openCalendarIcon =
                ResourceUtilities.loadIconResource(ICON_RESOURCE);
        // Without the icon resource the button falls back to a "..." text label.
        if (openCalendarIcon != null) {
            calendarButton.setIcon(openCalendarIcon);
        } else {
            calendarButton.setText("..."); // NOI18N
        }
        calendarButton.setOpaque(false);
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calendarButtonActionPerformed(evt);
            }
        });

        add(calendarButton, java.awt.BorderLayout.EAST);

    }

    /**
     * Disables the firing of events from the time field.
     *
     * @param flag true to ignore events from the time field
     */
    private void setIgnoreTimeFieldEvents(boolean flag) {
        ignoreDateFieldEvents = flag;
    }

    /**
     * Returns the flag to indicate the temporarily disabling of events
     * from the time field.
     *
     * @return true if events from the time field are ignored
     */
    private boolean getIgnoreTimeFieldEvents() {
        return ignoreDateFieldEvents;
    }

    private ActionListener getDateChooserListener() {
        if (dateChooserListener == null) {
            dateChooserListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    Date date = ((JCalendarPanel) e.getSource()).getTime();
                    // A null selection is replaced by the current date, so the date field always
                    // receives a value from the chooser.
                    if (date == null) {
                        date = Calendar.getInstance().getTime();
                    }
                    // A plain click closes the popup; with Shift held the popup stays open and
                    // only the highlighted day moves, so several dates can be tried in a row.
                    if ((ActionEvent.SHIFT_MASK & e.getModifiers()) == 0) {
                        closePopup();
                    } else {
                        ((JCalendarPanel) e.getSource()).setCurrentSelectedDate(date);
                    }
                    // The field's own change event is muted while its value is set here, so
                    // listeners are notified exactly once below, with the chooser's action command
                    // and not "default".
                    setIgnoreTimeFieldEvents(true);
                    dateField.setTime(date);
                    setIgnoreTimeFieldEvents(false);
                    fireEvents(e.getActionCommand());
                }
            };
        }
        return dateChooserListener;
    }

    /**
     * Calculate the standard popup location
     * @param compBounds the component bonds on screen
     * @return the start point of the popup
     */
    private Point calcLocation(Rectangle compBounds) {
        return DialogUtilities.getPopupLocation(this, compBounds);
    }

    /**
     * Called when the open calendar button is pressed.
     *
     * @param evt the action event
     */
    protected void calendarButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The range may be null at either end; it is passed to the panel on every opening, so
        // changes from setDateRange apply the next time the popup is shown.
        calendarPanel.setDateRange(date1, date2);
        calendarPanel.setCurrentSelectedDate(dateField.getTime());
        // Listeners are added to every application window each time the button is pressed, and
        // removed when the popup closes through closePopup or is dismissed without a choice.
        addCloseWindowListeners();
        popup = new JPopupMenu();
        popup.setName(CALENDAR_POPUP); // NOI18N
        // A popup dismissed by a click beside it or by Escape does not pass through closePopup,
        // so the calendar border and the window listeners are given back here.
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                calendarPanel.setBorder(popup.getBorder()); // restored calendar border
                removeCloseWindowListeners();
            }
        });
        // A heavyweight popup is a separate native window, so it can raise the window activation
        // events that the window listener reacts to.
        popup.setLightWeightPopupEnabled(false);
        popup.setBorder(calendarPanel.getBorder()); // assigned popup border to calendar
        // The calendar panel is shared and its border moves onto the popup while it is open;
        // closePopup copies the popup border back, so these two lines and that restore must stay
        // paired.
        calendarPanel.setBorder(null); // assign null to not draw border twice
        popup.add(calendarPanel);
        popup.pack();
        
        Point loc = new Point(0, 0);
        // The location is worked out in screen coordinates so that DialogUtilities can keep the
        // popup on screen, then converted back because show() expects coordinates relative to the
        // invoker. Example: a button at screen (500, 300) starts from loc (500, 300); if the
        // helper returns (480, 300), show() receives (-20, 0).
        SwingUtilities.convertPointToScreen(loc, calendarButton);
        loc = calcLocation(new Rectangle(loc, popup.getPreferredSize()));
        SwingUtilities.convertPointFromScreen(loc, calendarButton);
        popup.show(calendarButton, loc.x, loc.y);
    }

    /**
     * Closes the popup of the calendar.
     */
    protected void closePopup() {
        if (popupDialog != null) {
            popupDialog.setVisible(false);
            // The dialog branch takes precedence: when a dialog exists, an open popup is left
            // untouched in this call.
            popupDialog.removeWindowListener(getWindowListener());
            popupDialog = null;
        } else if (popup != null) {
            // Clearing the menu selection path is what hides the JPopupMenu; the field is then set
            // to null so a later close does nothing for the popup.
            MenuSelectionManager.defaultManager().clearSelectedPath();

            calendarPanel.setBorder(popup.getBorder()); // restored calendar border
            popup = null;
            removeCloseWindowListeners();
        }
        // Focus returns to the button after every close, including when no popup was open.
        calendarButton.requestFocus();
    }

    /**
     * Returns the current time formatted as string.
     *
     * @return the time formatted as string
     */
    public String getTimeString() {
        // Formats the field's value; with no date set, the string shown for a null date is returned.
        Date time = this.getTime();
        return time == null ? this.getNullValueString() : this.dateFormat.format(time);
    }

    /**
     * Returns the current time or null if the time is not specified.
     *
     * @return the current time or null if the time is not specified
     */
    public Date getTime() {
        return dateField.getTime();
    }

    /**
     * Sets the current time
     *
     * @param date the new date
     */
    public void setTime(Date date) {
        dateField.setTime(date);
    }

    /**
     * Returns the string used for display null date values.
     *
     * @return the string used for display null date values
     */
    public String getNullValueString() {
        return dateField.getNullValueString();
    }

    /**
     * Assign the string used for display null date values.
     *
     * @param nullValueDisplayString the string used
     */
    public void setNullValueString(String nullValueDisplayString) {
        dateField.setNullValueString(nullValueDisplayString);
    }

    /**
     * Sets the permitted interval for date selection.
     *
     * @param date1 date start
     * @param date2 date end
     */
    public void setDateRange(Date date1, Date date2) {
        // The range is only stored here and reaches the panel when the popup is next opened.
        this.date1 = date1;
        this.date2 = date2;
    }

    /**
     * Add close window listener to all available windows.
     */
    private void addCloseWindowListeners() {
        // To close the window when the focus is moved to another window
        Application app = Application.getInstance();
        for (int i = 0; i < app.getWindowCount(); i++) {
            app.getWindowAt(i).addWindowListener(getWindowListener());
        }
    }

    /**
     * Removes close window listener to all available windows.
     */
    private void removeCloseWindowListeners() {
        // To close the window when the focus is moved to another window
        Application app = Application.getInstance();
        for (int i = 0; i < app.getWindowCount(); i++) {
            app.getWindowAt(i).removeWindowListener(getWindowListener());
        }
    }

    /**
     * Retuns a window listener to catch activate window or dectivate events
     * and hide the calendar.
     *
     * @return the window listener
     */
    private WindowListener getWindowListener() {
        if (windowListener == null) {
            windowListener = new WindowAdapter() {

                @Override
                public void windowActivated(WindowEvent e) {
                    // Activating any window other than the calendar dialog closes the calendar;
                    // for the dialog itself, only its deactivation does.
                    if (e.getSource() != popupDialog) {
                        closePopup();
                    }
                }

                @Override
                public void windowDeactivated(WindowEvent e) {
                    if (e.getSource() == popupDialog) {
                        closePopup();
                    }
                }
            };
        }
        return windowListener;
    }

}
