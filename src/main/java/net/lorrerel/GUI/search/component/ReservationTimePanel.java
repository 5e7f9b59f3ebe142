package net.lorrerel.GUI.search.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.JCalendarField;

/**
 * This panel is a helper class of the <code>ReservationSearchComponent</code>.
 * 
 */
public class ReservationTimePanel extends JPanel
{
  /** The label of the expired reservations option. */
  static final String IS_EXPIRED
    = GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.component.ReservationTimePanel.IS_EXPIRED");
  /** The label of the non-expired reservations option. */
  static final String IS_RESERVED
    = GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.component.ReservationTimePanel.IS_RESERVED");

  /** The label of the "After" option. */
  static final String ENDS_AFTER
    = GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.component.ReservationTimePanel.ENDS_AFTER");
  /** The label of the "Before" option. */
  static final String ENDS_BEFORE
    = GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.component.ReservationTimePanel.ENDS_BEFORE");
  
  /**
   * The order here fixes the order of the options, so the first entry, the expired option, is
   * selected when the panel is created.
   */
  private final String[] TIME_SELECTION = {IS_EXPIRED, IS_RESERVED, ENDS_AFTER, ENDS_BEFORE};
  
  /** The component id of the panel. */
  static final String PANEL_NAME = "reservation.time.pane";
  /** The component id of the combo box where the user chooses the reservation time option. */
  static final String TIME_OPERATOR = "reservation.time.pane.time.operator.combobox";
  /** The component id of the calendar field. */
  static final String TIME_FIELD = "reservation.time.pane.calendar.field";
  
  /** The combo box containing the time options. */
  private JComboBox timeBox;
  
  /** The calendar field shown to the user in order to enter date information. It is only visible when
   * "After" or "Before" is chosen via the <code>timeBox</code>. */
  protected JCalendarField timeField;
  /** A second calendar field, kept hidden. */
  protected JCalendarField timeField2;
  
  /**
   * Creates a new instance.
   */
  public ReservationTimePanel()
  {
    super(new GridBagLayout());

    this.setName(PANEL_NAME);
    this.setOpaque(false);
    
    // The options are told apart by their localized labels, so every label must be distinct or the
    // is...Selected checks would match the wrong option.
    this.timeBox = new JComboBox(TIME_SELECTION);
    this.timeBox.setName(TIME_OPERATOR);
    this.timeBox.setOpaque(false);
    
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(0, 0, 2, 0);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.gridx = 0;
    c.gridy = 0;
    this.add(this.timeBox, c);

    this.timeField = new JCalendarField(
      (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT));
    this.timeField.setName(TIME_FIELD);
    // The field is hidden until "After" or "Before" is chosen, which matches the default selection
    // of the expired option.
    this.timeField.setVisible(false);
    this.timeField.setOpaque(false);
    
    c = new GridBagConstraints();
    c.insets = new Insets(0, 4, 2, 0);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.gridx = 1;
    c.gridy = 0;
    this.add(this.timeField, c);

    // This field is added to the layout but never shown; the item listener only toggles timeField.
    this.timeField2 = new JCalendarField(
      (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT));
    this.timeField2.setVisible(false);
    
    // The constraints of timeField are reused on purpose; only the grid column changes, so the
    // insets and fill stay the same.
    c.gridx = 2;
    c.gridy = 0;
    this.add(this.timeField2, c);
    
    this.timeBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // Only SELECTED events are handled, since a change of selection also fires a DESELECTED
        // event for the old item.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          boolean visible =
            ReservationTimePanel.this.timeBox.getSelectedItem().equals(ENDS_AFTER)
            || ReservationTimePanel.this.timeBox.getSelectedItem().equals(ENDS_BEFORE);
          ReservationTimePanel.this.timeField.setVisible(visible);
          ReservationTimePanel.this.repaint();
        }
      }
    });
  }
  
  /**
   * @return <code>true</code> if the expire reservation option is selected; <code>false</code> otherwise.
   */
  public boolean isExpireSelected()
  {
    return this.timeBox.getSelectedItem().equals(IS_EXPIRED);
  }
  
  /**
   * @return <code>true</code> if the non-expired reservation option is selected; <code>false</code> otherwise.
   */
  public boolean isReservedSelected()
  {
    return this.timeBox.getSelectedItem().equals(IS_RESERVED);
  }

  /**
   * @return <code>true</code> if the "Before" option is selected; <code>false</code> otherwise.
   */
  public boolean isEndsBeforeSelected()
  {
    return this.timeBox.getSelectedItem().equals(ENDS_BEFORE);
  }
  
  /**
   * @return <code>true</code> if the "After" option is selected; <code>false</code> otherwise.
   */
  public boolean isEndsAfterSelected()
  {
    return this.timeBox.getSelectedItem().equals(ENDS_AFTER);
  }
  
  /**
   * Select the expire reservation option.
   */
  public void setExpireSelected()
  {
    this.timeBox.setSelectedItem(IS_EXPIRED);
  }
  
  /**
   * Select the non-expired reservation option.
   */
  public void setReservedSelected()
  {
    this.timeBox.setSelectedItem(IS_RESERVED);
  }
  
  /**
   * Select the "Before" option.
   */
  public void setEndsBeforeSelected()
  {
    this.timeBox.setSelectedItem(ENDS_BEFORE);
  }
  
  /**
   * Select the "After" option.
   */
  public void setEndsAfterSelected()
  {
    this.timeBox.setSelectedItem(ENDS_AFTER);
  }
  
  /**
   * Sets the date which is shown to the user. The operator is unchanged.
   * 
   * @param time the date to set.
   */
  public void setTime1(Date time)
  {
    this.timeField.setTime(time);
  }
  
  /**
   * @return the date shown to the user.
   */
  public Date getTime1()
  {
    return this.timeField.getTime();
  }
}
