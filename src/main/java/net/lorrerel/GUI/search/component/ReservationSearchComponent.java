/*
 * Lets the user limit a search to reservations, pairing a user chooser on this panel with a
 * ReservationTimePanel that the host places elsewhere through getExtendedSearchComponent.
 * toSearchModelElement reads both controls into an AND group holding at most one
 * ReservationSearchCondition named expire, reserved, after or before. fromSearchModelElement does
 * the reverse, restoring the chosen user and time option. Dates pass between Instant and the
 * server time string form through JXDKUtilities, and the user list only loads while the project is
 * connected.
 */
package net.lorrerel.GUI.search.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.combobox.UserComboBox;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.ReservationSearchCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.search.model.argument.ProxyArgument;
import net.lorrerel.GUI.search.model.argument.RelativeDateArgument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;

/**
 * This search component gives the user the ability to search for reservations of a given user.
 * 
 */
public class ReservationSearchComponent extends JPanel implements ExtendedSearchComponent
{
  private final String id;
  private final UserComboBox userComboBox;
  private final ProjectNode project;
  /**
   * Created here but never added to this panel's layout; it only appears where the caller puts the
   * component returned by getExtendedSearchComponent.
   */
  private final ReservationTimePanel timePanel;
  /**
   * Stays null until setDisplayName is called; nothing in this class derives it from id.
   */
  private String displayName;
  
  static final String USER_CHOOSER = "search.component.reserved.user.combobox";
  static final String PANEL_NAME = "search.component.reserved.panel";

  /**
   * Creates a new instance.
   * 
   * @param id the identifier of this search component.
   * @param project the current project.
   * 
   * @throws NullPointerException if <code>id</code>/<code>project</code> is <code>null</code>.
   */
  public ReservationSearchComponent(String id, ProjectNode project)
  {
    if (id == null)
      throw new NullPointerException("id");
    if (project == null)
      throw new NullPointerException("project");
    
    setName(PANEL_NAME);
    this.id = id;
    this.project = project;
    // The time panel must exist before fromSearchModelElement or toSearchModelElement run, since
    // both read or set its option without a null check.
    this.timePanel = new ReservationTimePanel();

    this.userComboBox = new UserComboBox();
    this.userComboBox.setName(USER_CHOOSER);
    
    setLayout(new GridBagLayout());
    final String by = GuiLocalization.getInstance().getString("net.lorrerel.GUI.SearchDialog.ByLabel.Text");
    {
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(0, 4, 0, 0);
    
      add(new JLabel(by), c);
    }
    {
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      // REMAINDER with weightx 1.0 makes the combo box end the row and take all spare width after
      // the label.
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets = new Insets(0, 4, 0, 0);
      c.weightx = 1.0;
    
      add(userComboBox, c);
    }

    // Starts with the ANYONE entry selected, so a fresh component searches reservations of every
    // user; if the project is not connected, the combo box stays unloaded.
    selectUser(UserComboBox.ANYONE.getName());
  }

  public void prepareSearch()
  {
  }

  public void validateSearch() throws SearchValidateException
  {
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String displayname)
  {
    this.displayName = displayname;
  }

  public JComponent getExtendedSearchComponent()
  {
    return this.timePanel;
  }

  public String getIdentifier()
  {
    return this.id;
  }

  public boolean isSearchComponentEnabled()
  {
    return true;
  }

  public void addSearchStateChangedListener(SearchStateChangedListener l)
  {
    // listenerList is the EventListenerList inherited from JComponent, so listeners share storage
    // with the panel's other Swing listeners.
    this.listenerList.add(SearchStateChangedListener.class, l);
  }

  public void removeSearchStateChangedListener(SearchStateChangedListener l)
  {
    this.listenerList.remove(SearchStateChangedListener.class, l);
  }
  
  protected void fireSearchStateChanged()
  {
    SearchStateChangeSupport.fireSearchStateChanged(this.listenerList, this);
  }

  public void fromSearchModelElement(SearchModelElement element) throws SearchModelException
  {
    // The type is checked before the identifier, so a non-group element fails on its type even
    // when its identifier matches.
    if (!(element instanceof SearchModelGroup))
    {
      throw new SearchModelException(GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.component.CheckOutTimeUserSearchComponent.fromSearchModelElement.errorMessage.notExpectedType"));
    }
    if (!element.getIdentifier().equals(this.id))
    {
      throw new SearchModelException("Id not supported: " + this.id);
    }

    SearchModelGroup group = (SearchModelGroup)element;
    // The names are tried in the fixed order expire, reserved, after, before, and only the first
    // match is applied; a group matching none leaves both controls unchanged.
    if (group.findSearchModelElement("expire",true) != null)
    {
      // The lookup repeats the search from the if test, and the cast assumes any element named
      // expire is a ReservationSearchCondition.
      ReservationSearchCondition cond = (ReservationSearchCondition)group.findSearchModelElement("expire",true);
      selectUser(cond.getUser());
      timePanel.setExpireSelected();
    }
    else if (group.findSearchModelElement("reserved",true) != null)
    {
      ReservationSearchCondition cond = (ReservationSearchCondition)group.findSearchModelElement("reserved",true);
      selectUser(cond.getUser());
      timePanel.setReservedSelected();
    }
    else if (group.findSearchModelElement("after",true) != null)
    {
      ReservationSearchCondition cond = (ReservationSearchCondition)group.findSearchModelElement("after",true);
      selectUser(cond.getUser());
      Instant time = convert(cond.getArgument());
      // When the argument yields no time, the calendar field keeps its previous date while the
      // option still switches to after.
      if (time != null)
      {
        timePanel.setTime1(time.toDate());
      }
      timePanel.setEndsAfterSelected();
    }
    else if (group.findSearchModelElement("before",true) != null)
    {
      ReservationSearchCondition cond = (ReservationSearchCondition)group.findSearchModelElement("before",true);
      selectUser(cond.getUser());
      Instant time = convert(cond.getArgument());
      if (time != null)
      {
        timePanel.setTime1(time.toDate());
      }
      timePanel.setEndsBeforeSelected();
    }
  }

  public SearchModelElement toSearchModelElement()
  {
    // Computed before the option is known, so getTime1 and the server conversion run even for
    // expire and reserved, which ignore this string.
    final String timeString = this.convertToServerTime(Instant.valueOf(this.timePanel.getTime1()));

    String user = null;
    try
    {
      user = this.getUser();
    }
    catch (CommandFailedException ex)
    {
      // On failure the user stays null, so the search still runs, unrestricted by user, after the
      // error dialog is shown.
      Log.write(ex);
      ShowMessageDialogInvoker.handleException(this, ex);
    }

    SearchModelGroup group = new SearchModelGroup(this.getIdentifier(),GroupOperator.AND);
    if (this.timePanel.isExpireSelected())
    {
      // Expire and reserved compare against a RelativeDateArgument with offset 0L instead of the
      // calendar date, so they need no date from the time panel.
      ReservationSearchCondition condition = new ReservationSearchCondition(
        "expire",ConditionOperator.BEFORE,new RelativeDateArgument(0L),user);
      group.add(condition);
    }
    else if (this.timePanel.isReservedSelected())
    {
      ReservationSearchCondition condition = new ReservationSearchCondition(
        "reserved",ConditionOperator.AFTER,new RelativeDateArgument(0L),user);
      group.add(condition);
    }
    else if (this.timePanel.isEndsAfterSelected())
    {
      ReservationSearchCondition condition = new ReservationSearchCondition(
        "after",ConditionOperator.AFTER,timeString,user);
      group.add(condition);
    }
    else if (this.timePanel.isEndsBeforeSelected())
    {
      ReservationSearchCondition condition = new ReservationSearchCondition(
        "before",ConditionOperator.BEFORE,timeString,user);
      group.add(condition);
    }
    // If no option matched, the group comes back empty, with only its identifier and AND operator.
    return group;
  }

  /**
   * Retrieves the selected user name, returning <code>null</code> if {@code UserComboBox.ANYONE} or nothing
   * is selected.
   * 
   * @return The user name or <code>null</code>.
   * 
   * @throws CommandFailedException if the user names can not be retrieved.
   */
  private String getUser()
    throws CommandFailedException
  {
    final Node selUser = this.userComboBox.getSelectedUserNode();
    // Both ANYONE and no selection map to null, so the condition built from it carries no user.
    return (selUser != UserComboBox.ANYONE) && (selUser != null) ? selUser.getName() : null;
  }

  private void selectUser(String userName)
  {
    // Skipped when disconnected, so a restored user name is lost and the combo box keeps whatever
    // it held.
    if (project.isConnected())
    {
      // The ANYONE virtual entry is passed alongside the real users so it can still be chosen, and
      // userName names the entry to select after loading.
      userComboBox.loadUsers(
        project,
        new UserComboBox.VirtualUserNode[] {
          UserComboBox.ANYONE
        },
        userName);
    }
  }
  
  /**
   * Converts the given instant to a string in the server time format.
   * 
   * @param date the instant to convert.
   * @return the converted date string.
   */
  private String convertToServerTime(Instant date)
  {
    return JXDKUtilities.toServerTime(date);    
  }
  
  /**
   * Converts a date string in the server time format to an instant.
   * 
   * @param date the date string to convert.
   * 
   * @return the converted instant.
   */
  private Instant convertFromServerTime(String date)
  {
    return JXDKUtilities.fromServerTime(date);
  }
  
  /**
   * Converts the given condition argument to an instant.
   * 
   * @param arg the argument.
   * @return the converted instant, or <code>null</code> if there is no argument.
   */
  private Instant convert(Serializable arg)
  {
    String timeArg = null;
    // A ProxyArgument is first resolved through createArgument, and the resolved value's string
    // form is parsed; a null result yields no time.
    if (arg instanceof ProxyArgument)
    {
      arg = ((ProxyArgument)arg).createArgument();
      if (arg != null)
      {
        timeArg = arg.toString();
      }
    }
    else if (arg != null)
    {
      // Any other non-null argument, for example a stored server time string, is parsed from its
      // toString value.
      timeArg = arg.toString();
    }
    if (timeArg != null)
    {
      return convertFromServerTime(timeArg);
    }
    return null;
  }
}
