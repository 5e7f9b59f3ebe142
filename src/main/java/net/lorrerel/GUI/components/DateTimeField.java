package net.lorrerel.GUI.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.StringUtilities;

/**
 * Component for editing date/time information.  The look of this
 * component is defined by the SimpleDateFormat ({@link java.text.SimpleDateFormat})
 * pattern supplied in the constructor.  For example if the
 * pattern is <code>'hh:mm:ss MM/d/yyyy'</code> then the component
 * will render as:
 * <p/>
 * <pre>
 * <p/>
 * [hh] ':' [mm] ':' [ss] [MM] '/' [d] '/' [yyyy]
 * <p/>
 * </pre>
 * <p/>
 * The individual fields of this Component can be edited (either
 * by keyboard input or by using the up/down arrows) however, the
 * entire component is associated with a single Date.
 * <p/>
 * <p/>
 * To be notified when the underlying time changes, register a
 * ChangeListener with {@link #addChangeListener(ChangeListener)}.
 * <p/>
 * The following UIDefaults keys are used
 * <pre>
 * TextField.border
 * TextField.background
 * TextField.foreground
 * TextField.font
 * DateTimeField.rollUpButton.icon
 * JCalendarPanel.rollDownButton.icon
 * </pre>
 */
public class DateTimeField extends JPanel
{
  /**
   * The amount of time between successive roll events because of a user
   * holding down a button.
   */
  private static final int ROLL_REPEAT_TIMEOUT = Configuration.getInstance().getInt( "net.lorrerel.GUI.components.DateTimeField.rollRepeatTimeout", 150 );

  /**
   * The amount of time between a user depressing and holding down the
   * roll button before starting to send multiple roll events.
   */
  private static final int ROLL_INITIAL_TIMEOUT = Configuration.getInstance().getInt( "net.lorrerel.GUI.components.DateTimeField.rollInitialTimeout", 500 );

  /**
   * The SimpleDateFormat pattern of this component.
   */
  private String pattern;

  /**
   * The different JTextFields and JLabels that display the text in this
   * component, in the order they are laid out.
   */
  private List components = null;

  /**
   * The mapping of pattern letters (e.g. M) to Calendar fields
   * (e.g. MONTH).
   */
  private CharsCalendarFieldAssoc charCalAssoc;

  /**
   * The underlying data of the component.  Independent of what is
   * represented in the text fields.
   */
  private NotifyCalendar calendar;

  /**
   * The Colors that the date/time field component use.
   */
  private Color foreground, background;
  private Color disabledTextColor;

  /**
   * The color that the selected field will turn when it receives focus.
   */
  private Color selectedFieldColor;

  /**
   * The panel used to display the buttons used to roll dates.  This
   * panel can be shown or not shown, depending on the setButtonVisible
   * method.
   */
  private JComponent buttonPanel;

  private boolean timeFieldDisplayed = false;

  private boolean dateFieldDisplayed = false;

  private static final String EMPTY_TIME = "--";

  private Box timePanel;

  private JTextField nullRenderer;

  private String nullString;

  /**
   * A simple way to create a date/time editing component with the
   * default pattern.  See {@link #DateTimeField(String,Date)}.
   */
  public DateTimeField()
  {
    // The default pattern comes from SimpleDateFormat for the default locale.
    this( Calendar.getInstance().getTime() );
  }

  /**
   * Creates a DateTimeField with the default date format and the given
   * Date.
   *
   * @param time The date that this component should start with.
   */
  public DateTimeField( Date time )
  {
    this( new SimpleDateFormat().toPattern(), time );
  }

  /**
   * Creates a DateTimeField component with the passed format pattern
   * with today set initially.
   *
   * @param pattern The format pattern of the date/time component.
   */
  public DateTimeField( String pattern )
  {
    this( pattern, Calendar.getInstance().getTime() );
  }

  /**
   * Create a date/time component with specified formatting and initial
   * time.
   *
   * @param pattern The date format string that this component should use.
   */
  public DateTimeField( String pattern, Date time )
  {
    calendar = new NotifyCalendar();
    calendar.addChangeListener( new GuiUpdater() );

    charCalAssoc = new CharsCalendarFieldAssoc();

    setPattern( pattern );
    setTime( time );

    // Copy some items over from the default text field.
    setBorder( UIManager.getBorder( "TextField.border" ) );

    setBackground( UIManager.getColor( "TextField.background" ) );
    setForeground( UIManager.getColor( "TextField.foreground" ) );

    setFont( UIManager.getFont( "TextField.font" ) );
    setSelectedFieldBackground( Color.lightGray );
  }

  public boolean isTimeFieldDisplayed()
  {
    return timeFieldDisplayed;
  }

  public boolean isDateFieldDisplayed()
  {
    return dateFieldDisplayed;
  }

  public String getNullValueString()
  {
    return nullString;
  }

  public void setNullValueString( String nullValueDisplayString )
  {
    this.nullString = nullValueDisplayString;
    updateViewComp();
  }

  /**
   * Gets the current value.  May return null, in which case the text
   * "--" is displayed.
   *
   * @return A date that represents what is shown in this date/time
   *         component; something in the range of possible dates
   *         supported by
   *         this component. null if no time can be shown.
   */
  public Date getTime()
  {
    return calendar.getTime();
  }

  /**
   * Sets the date/time that this component should use.  To clear the
   * time just send a null to this method.
   *
   * @param time The date that this component should represent.
   */
  public void setTime( Date time )
  {
    calendar.setTime( time );
  }

  /**
   * Sets the pattern for this field, reinitializing the fields,
   * labels and edit boxes to specified pattern. 
   */
  public void setPattern( String pattern )
  {
    this.pattern = pattern;
    components = parsePattern( pattern );
    initComponents( components );
  }

  public String getPattern()
  {
    return pattern;
  }

  /**
   * Enable or disable this component.
   * <p/>
   * <p/>
   * This will propagate the enable (or disabled) status to all
   * subfields of this component.
   *
   * @param enabled true to enable this component, false to disable.
   */
  public void setEnabled( boolean enabled )
  {
    super.setEnabled( enabled );
    if( components != null )
    {
      for( int i = 0; i < components.size(); i++ )
      {
        ( ( Component )components.get( i ) ).setEnabled( enabled );
      }
    }
    if( nullRenderer != null )
    {
      nullRenderer.setEnabled( enabled );
    }
  }

  /**
   * Sets the Color this uses for the font and propagates it on to all
   * subcomponents.
   *
   * @param c the Color these components should use.
   */
  public void setForeground( Color c )
  {
    foreground = c;

    super.setForeground( foreground );
    if( components != null )
    {
      for( int i = 0; i < components.size(); i++ )
      {
        ( ( Component )components.get( i ) ).setForeground( foreground );
      }
    }
    if( nullRenderer != null )
    {
      nullRenderer.setForeground( foreground );
    }
  }

  public void setBackground( Color c )
  {
    background = c;

    super.setBackground( background );
    if( components != null )
    {
      for( int i = 0; i < components.size(); i++ )
      {
        ( ( Component )components.get( i ) ).setBackground( background );
      }
    }
    if( nullRenderer != null )
    {
      nullRenderer.setBackground( background );
    }
  }

  public void setDisabledTextColor( Color c )
  {
    disabledTextColor = c;
    if( components != null )
    {
      for( int i = 0; i < components.size(); i++ )
      {
        if( components.get( i ) instanceof JTextComponent )
        {
          ( ( JTextComponent )components.get( i ) ).setDisabledTextColor( disabledTextColor );
        }
      }
    }
    if( nullRenderer != null )
    {
      nullRenderer.setDisabledTextColor( disabledTextColor );
    }
  }

  public void addChangeListener( ChangeListener l )
  {
    calendar.addChangeListener( l );
  }

  public void removeChangeListener( ChangeListener l )
  {
    calendar.removeChangeListener( l );
  }

  /**
   * Sets the Color this uses for background of the selected field when
   * that field receives focus.  You can set the normal background of
   * the component by using the regular JComponent setBackground method.
   *
   * @param c The color the this should use.
   */
  public void setSelectedFieldBackground( Color c )
  {
    selectedFieldColor = c;
  }

  /**
   * Sets whether the date/time roll buttons are visible or not.
   *
   * @param b true to make the buttons show up, false to hide them.
   */
  public void setButtonVisible( boolean b )
  {
    // buttonPanel exists after construction, since the constructor runs initComponents through
    // setPattern.
    buttonPanel.setVisible( b );
  }

  private void updateViewComp()
  {
    DebugUtilities.assertIsGuiThread();

    Component displayComponent = timePanel;

    // The null renderer is shown only when no time is set and a null string was given; otherwise
    // the fields show "--".
    if( getTime() == null && nullString != null )
    {
      if( nullRenderer == null )
      {
        nullRenderer = new JTextField();
        nullRenderer.setEditable( false );
        nullRenderer.setBackground( background );
        nullRenderer.setBorder( null );
        nullRenderer.setHorizontalAlignment( JTextField.CENTER );

        if( disabledTextColor != null )
        {
          nullRenderer.setDisabledTextColor( disabledTextColor );
        }

      }

      nullRenderer.setText( nullString );

      displayComponent = nullRenderer;
    }

    // The layout is rebuilt only when the view changes, so repeated updates do not rebuild it.
    if( !componentDisplayed( displayComponent ) )
    {
      removeAll();
      add( displayComponent, BorderLayout.CENTER );
      // The button panel is re-added with every swap, since removeAll also takes it out.
      add( buttonPanel, BorderLayout.EAST );
      revalidate();
      repaint();
    }
  }

  private boolean componentDisplayed( Component comp )
  {
    for( int i = 0; i < getComponentCount(); i++ )
    {
      if( getComponent( i ) == comp )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Lays out the given labels and text fields in a horizontal box,
   * links the focus order of the text fields and creates the roll
   * buttons.
   */
  protected void initComponents( List components )
  {
    FocusListener focusListener = new CalendarTextFieldFocusListener();
    KeyListener keyListener = new CalendarTextFieldKeyListener();

    // Called again by setPattern, which builds a new time panel; the button panel is created once
    // and reused.
    setLayout( new BorderLayout() );

    timePanel = Box.createHorizontalBox();
    timePanel.add( Box.createHorizontalGlue() );

    CalendarTextField firstComp = null;
    CalendarTextField prevComp = null;

    JComponent comp = null;

    timeFieldDisplayed = false;
    dateFieldDisplayed = false;

    for( int i = 0; i < components.size(); i++ )
    {
      comp = ( JComponent )components.get( i );

      comp.setEnabled( isEnabled() );

      // Keep each part at its preferred size.
      Dimension preferredSize = comp.getPreferredSize();

      // Equal minimum and maximum sizes stop the box from stretching a part; the glue takes the
      // spare space.
      comp.setMaximumSize( preferredSize );
      comp.setMinimumSize( preferredSize );

      timePanel.add( comp );

      if( comp instanceof CalendarTextField )
      {
        CalendarTextField field = ( CalendarTextField )comp;

        field.addFocusListener( focusListener );
        field.addKeyListener( keyListener );

        // Set the 'next' focusable component property
        if( prevComp != null )
        {
          // Set the linkage between this comp and the next
          prevComp.setNextFocusableComponent( ( Component )field );
          field.setPreviousFocusableComponent( prevComp );
        }

        if( firstComp == null )
        {
          // Remember where we started
          firstComp = field;
        }

        prevComp = field;

        // Chck to see what fields are being displayed
        int cfield = field.getCalendarField();
        // DATE and DAY_OF_MONTH are the same Calendar constant, so the 'd' mapping matches here.
        if( ( cfield == Calendar.DAY_OF_MONTH ) ||
            ( cfield == Calendar.MONTH ) ||
            ( cfield == Calendar.YEAR ) )
        {
          dateFieldDisplayed = true;
        }

        else if( ( cfield == Calendar.HOUR ) ||
                 ( cfield == Calendar.HOUR_OF_DAY ) ||
                 ( cfield == Calendar.MINUTE ) ||
                 ( cfield == Calendar.SECOND ) ||
                 ( cfield == Calendar.MILLISECOND ) )
        {
          timeFieldDisplayed = true;
        }
      }

    }

    // The button panel survives pattern changes, keeping its listeners and visibility.
    if( buttonPanel == null )
    {
      // Create the button panel
      buttonPanel = new JPanel( new GridLayout( 2, 1 ) );

      JLabel upButton = new JLabel();

      upButton.setIcon( UIManager.getIcon( "DateTimeField.rollUpButton.icon" ) );
      upButton.addMouseListener( new CalendarRollAction( true ) );
      buttonPanel.add( upButton );

      JLabel downButton = new JLabel();

      downButton.setIcon( UIManager.getIcon( "JCalendarPanel.rollDownButton.icon" ) );
      downButton.addMouseListener( new CalendarRollAction( false ) );
      buttonPanel.add( downButton );
    }
    updateViewComp();
  }

  private boolean isInLetterRange( char c )
  {
    return ( c >= 'a' && c <= 'z' ) || // Check [a-z]
        ( c >= 'A' && c <= 'Z' ); // Check [A-Z]
  }

  /**
   * Parses the pattern as passed to the constructor and creates
   * JTextFields or JLables for each segment.
   * <p/>
   * <p/>
   * This creates JTextFields for letter groups (e.g. <code>hh</code> or
   * <code>MM</code> groups) and JLabels for the date separation items
   * (like ':' or '/' or ' ');
   *
   * @return List of the non-null JTextField / JLables
   */
  private List parsePattern( String pattern ) throws
      IllegalArgumentException
  {
    final List components = new ArrayList();
    StringBuffer token = new StringBuffer();
    final char[] chars = pattern.toCharArray();

    boolean inQuote = false;

    // Break out each of the date/time fields in the pattern into
    // single date/time componentns
    for( int i = 0; i < chars.length; i++ )
    {
      final char aChar = chars[i];

      if( inQuote )
      {
        if( aChar == '\'' )
        {
          // Consume a quote
          if( i + 1 < chars.length && chars[i + 1] == '\'' )
          {
            // Escaped quote means quote
            token.append( aChar );

            // Consume the extra quote
            token.append( aChar );
            i++;
          }
          else
          {
            // Ending quote
            token.append( aChar );
            final JLabel label = new JLabel( escapeText( token.toString() ) );
            label.setBackground( background );
            components.add( label );
            token = new StringBuffer();
            inQuote = false;
          }
        }

        else
        {
          // Append to whatever was inQuote
          token.append( aChar );
        }
      }

      else
      {
        // Not in a quote yet
        if( aChar == '\'' )
        {
          // Start a quote scope, dump what we have so far into a
          // composite
          if( token.length() > 0 && isInLetterRange( chars[i - 1] ) )
          {
            components.add( new CalendarTextField( token.toString() ) );
            token = new StringBuffer();
          }
          else
          {
            final JLabel label = new JLabel( escapeText( token.toString() ) );
            label.setBackground( background );
            components.add( label );
            token = new StringBuffer();
          }

          inQuote = true;
        }

        else if( isInLetterRange( aChar ) )
        {
          if( token.length() > 0 )
          {
            // Dump it to a repeat type
            if( aChar != chars[i - 1] )
            {
              // When we expect a new type continue to the
              // next block of characters
              if( isInLetterRange( chars[i - 1] ) )
              {
                // Just before was a repeated character
                components.add( new CalendarTextField( token.toString() ) );
                token = new StringBuffer();
              }
              else
              {
                // The characters before were separators, add them
                // as a label
                final JLabel label = new JLabel( escapeText( token.toString() ) );
                label.setBackground( background );
                components.add( label );
                token = new StringBuffer();
              }
            }
          }
        }
        else
        {
          // Current char isn't in range, dump the data that was there
          if( token.length() > 0 && isInLetterRange( chars[i - 1] ) )
          {
            components.add( new CalendarTextField( token.toString() ) );
            token = new StringBuffer();
          }
        }

        // Append the character.
        token.append( aChar );
      }
    }// end for, parsing the whole pattern

    if( inQuote )
    {
      // A quote that is not closed makes the pattern invalid, e.g. "hh 'at".
      throw new IllegalArgumentException( "Unfinished quote in pattern" );
    }

    // A little bit of cleanup, that might need to be taken care of
    if( token.length() > 0 )
    {
      char aChar = token.charAt( token.length() - 1 );

      if( isInLetterRange( aChar ) )
      {
        // Last piece is a composite, add as a text field
        components.add( new CalendarTextField( token.toString() ) );
      }
      else
      {
        // Last piece isn't a composite, add as a label
        final JLabel label = new JLabel( escapeText( token.toString() ) );
        label.setBackground( background );
        components.add( label );
      }
    }

    return components;
  }

  private String escapeText( String str )
  {
    // Only fully quoted runs are unescaped: the outer quotes go and "''" becomes one quote.
    if( str.startsWith( "'" ) && str.endsWith( "'" ) )
    {
      final char[] chars = str.toCharArray();
      final StringBuffer result = new StringBuffer();
      for( int i = 1; i < chars.length - 1; i++ )
      {
        if( chars[i] == '\'' )
        {
          i++;
        }
        result.append( chars[i] );
      }

      str = result.toString();
    }
    return str;
  }

  /**
   * Updates all the fields with the correct value from this object's
   * Calendar object.
   */
  private void updateGUI()
  {
      updateViewComp();

      if (this.components != null)
      {
          // Each field formats the same time; a null time makes every field show "--".
          Date time = this.calendar.getTime();
          for (int i = 0; i < components.size(); i++)
          {
              Object o = this.components.get(i);
              if (o instanceof CalendarTextField)
              {
                  ((CalendarTextField) o).setText(time);
              }
          }
      }
  }

  /**
   * A JTextField (so that the user can focus and edit) that knows what
   * Calendar field it is associated with. 
   */
  private class CalendarTextField extends JTextField
  {
    /**
     * This text field entry's pattern -- should only have one token worth
     * of characters (e.g. hhhh or MM).  This is only used while
     * constructing the field to configure it and the DateTimeDocument.
     */
    private String pattern;

    /**
     * SimpleDateFormat which uses this field's pattern.
     */
    private final SimpleDateFormat formater;

    /**
     * The Calendar static field that this component is responsible for
     * displaying.
     */
    private int calendarField = -1;

    /**
     * The Document that filters the input of this text field.
     */
    private DateTimeDocument document = null;

    /**
     * The Component that occurs before this field.
     */
    private Component prevComp = null;

    public CalendarTextField( String aPattern )
    {
      pattern = aPattern;

      // The first pattern letter decides the Calendar field; letters not in the map give -1 and
      // the field is not editable.
      final char aChar = pattern.toCharArray()[0];
      calendarField = charCalAssoc.getCalendarField( aChar );

      // Make sure years have 4 digits
      if( pattern.indexOf( 'y' ) != -1 &&
          pattern.length() < 4 )
      {
        pattern = "yyyy";
      }

      formater = new SimpleDateFormat( pattern );

      initTextField();
      setText( calendar.getTime() );

      setName( "CalendarTextField." + aChar );
    }

    /**
     * Sets the component that gets focus when moving left out of this
     * field.
     *
     * @param aComponent Component that should gain focus.
     */
    public void setPreviousFocusableComponent( Component aComponent )
    {
      prevComp = aComponent;
    }

    public Component getPreviousFocusableComponent()
    {
      return prevComp;
    }

    private void setText( Date time )
    {
      // Input checks are off while the text is replaced, so programmatic text skips range checks
      // and is not written back to the calendar.
      if( document != null )
      {
        // Suspend input checks while the text is replaced
        document.setInputCheckEnabled( false );
      }

      if( time != null )
      {
        setText( formater.format( time ) );
      }
      else
      {
        // A null time shows "--" in every field.
        setText( DateTimeField.EMPTY_TIME );
      }

      if( document != null )
      {
        document.setInputCheckEnabled( true );
      }
    }

    public int getCalendarField()
    {
      return calendarField;
    }

    public boolean isTimeEditable()
    {
      return timeEditable;
    }

    private boolean timeEditable = false;

    private void initTextField()
    {
      if( disabledTextColor != null )
      {
        this.setDisabledTextColor( disabledTextColor );
      }

      this.setBackground( background );
      this.setBorder( null );

      this.setHorizontalAlignment( SwingConstants.CENTER );

      final DateFormatSymbols symbols = new DateFormatSymbols();

      int width = -1;

      // Take care of enabling right editable properties
      this.setEditable( false );
      if( calendarField == Calendar.HOUR ||
          calendarField == Calendar.DAY_OF_MONTH ||
          calendarField == Calendar.MONTH ||
          calendarField == Calendar.YEAR ||
          calendarField == Calendar.HOUR_OF_DAY ||
          calendarField == Calendar.AM_PM ||
          calendarField == Calendar.MINUTE ||
          calendarField == Calendar.SECOND ||
          calendarField == Calendar.MILLISECOND )
      {
        timeEditable = true;
        this.setEditable( true );
      }

      // Name fields for months, weekdays, AM/PM and eras are read-only and sized to the widest
      // localized name.
      if( pattern.equals( "MMMM" ) ||
          pattern.equals( "MMM" ) )
      {
        // Month text field
        this.setEditable( false );

        String[] str = null;

        if( pattern.equals( "MMMM" ) )
        {
          str = symbols.getMonths();
        }
        else
        {
          str = symbols.getShortMonths();
        }

        width = getFontWidth( str );
      }

      else if( pattern.indexOf( 'E' ) > -1 )
      {
        this.setEditable( false );

        String[] str = null;

        if( pattern.equals( "EEEE" ) )
        {
          str = symbols.getWeekdays();
        }
        else
        {
          str = symbols.getShortWeekdays();
        }

        width = getFontWidth( str );
      }

      else if( pattern.equals( "a" ) )
      {
        // AM/PM pattern
        this.setEditable( false );
        final String[] str = symbols.getAmPmStrings();
        width = getFontWidth( str );
      }

      else if( pattern.indexOf( 'G' ) > -1 )
      {
        // Era pattern
        this.setEditable( false );
        final String[] str = symbols.getEras();
        width = getFontWidth( str );
      }

      else
      {
        // Figure out how long the pattern should be
        int count = pattern.length();
        // Numeric fields are at least two digits wide so single-letter patterns like "d" still fit
        // "31".
        if( count < 2 )
        {
          // Make sure we aren't too small
          count = 2;
        }

        // Width is measured from a string of nines, a wide digit in most fonts.
        final String nines = StringUtilities.createString( '9', count );

        width = this.getFontMetrics( getFont() ).stringWidth( nines );
      }

      if( width > -1 )
      {
        // Two extra pixels of margin keep the text from being clipped.
        width += 2;

        // Set the preferred
        this.setPreferredSize( new Dimension( width, getPreferredSize().height ) );
      }

      // Take care of document filtering stuff
      if( isEditable() )
      {
        // Only bother filtering the editable fields
        document = new DateTimeDocument( formater, calendarField, this );
        document.addDocumentListener( createDocumentListener() );
        this.setDocument( document );
      }
    }

    /**
     * Creates the document listener for this field.  It moves the focus
     * to the next field once this field has been typed full.
     */
    private DocumentListener createDocumentListener()
    {
      return new DocumentListener()
      {
        public void insertUpdate( final DocumentEvent e )
        {
          DateTimeDocument doc = ( DateTimeDocument )e.getDocument();

          if( doc.isInputCheckEnabled() )
          {
            int pos = getCaretPosition();

            // The caret reaches the maximum letter count when the field is typed full; focus then
            // moves to the next field.
            if( pos == doc.getMaximumLetterCount() )
            {
              // Jump to next component
              final Component comp = getNextFocusableComponent();
              if( comp != null )
              {

                // Focus is requested later so the current document change finishes before focus
                // leaves.
                SwingTask.invokeLater( new Runnable()
                {
                  public void run()
                  {
                    comp.requestFocus();
                  }
                } );
              }
            }
          }
        }

        public void removeUpdate( final DocumentEvent e )
        {
        }

        public void changedUpdate( DocumentEvent e )
        {
        }
      };
    }
  }// end class CalendarTextField

  private int getFontWidth( String[] str )
  {
    final FontMetrics metrics = this.getFontMetrics( getFont() );
    int width = -1;

    for( int i = 0; i < str.length; i++ )
    {
      final int itemWidth = metrics.stringWidth( str[i] );
      if( itemWidth > width )
      {
        width = itemWidth;
      }
    }

    // The widest name plus two pixels; callers add two more, four in total.
    return width + 2;
  }

  /**
   * Handles the focusing and unfocusing events for each of the text
   * fields that make up the date/time component.  When a field loses
   * focus its value is written back to the calendar.
   */
  private class CalendarTextFieldFocusListener implements FocusListener
  {
    public void focusGained( FocusEvent evt )
    {
      ( ( JTextField )evt.getSource() ).setCaretPosition( 0 );
      ( ( JTextField )evt.getSource() ).setOpaque( true );
      ( ( JTextField )evt.getSource() ).setBackground( selectedFieldColor );
    }

    public void focusLost( FocusEvent evt )
    {
      try
      {
        CalendarTextField source = ( CalendarTextField )evt.getSource();

        source.setOpaque( false );
        source.setBackground( background );

        int calendarField = source.getCalendarField();
        String text = source.getText();
        if( !text.equals( DateTimeField.EMPTY_TIME ) )
        {
          // Numeric text is written back to the calendar. Text that is not a number, such as a
          // month name, lands in the catch and the display is restored.
          int value = Integer.parseInt( source.getText() );
          if( calendarField == Calendar.MONTH )
          {
            // Month text is one-based, Calendar MONTH zero-based.
            value--;
          }
          else if( calendarField == Calendar.HOUR && value == 12 )
          {
            // A 12-hour clock shows hour zero as 12.
            value = 0;
          }
          calendar.set( calendarField, value );
        }
      }
      catch( NumberFormatException ex )
      {
        // Try to restore the text to whatever it used to be
        updateGUI();
      }
    }
  }

  private class CalendarTextFieldKeyListener extends KeyAdapter
  {
    private CalendarRollAction actionListener;

    public CalendarTextFieldKeyListener()
    {
      actionListener = new CalendarRollAction();
    }

    public void keyPressed( KeyEvent evt )
    {
      // Handle the arrow key strokes
      CalendarTextField source = null;

      if( !( evt.getSource() instanceof CalendarTextField ) )
      {
        return;
      }

      source = ( CalendarTextField )evt.getSource();

      if( evt.getKeyCode() == KeyEvent.VK_LEFT )
      {
        int pos = source.getCaretPosition();
        Component comp = null;
        // In editable fields the caret moves first, and focus leaves only from the edge; in
        // read-only fields the arrow moves focus at once.
        if( source.isTimeEditable() && source.isEditable() )
        {
          if( pos == 0 )
          {
            // Go back to the previous field
            comp = source.getPreviousFocusableComponent();
          }
        }
        else
        {
          comp = source.getPreviousFocusableComponent();
        }

        if( comp != null )
        {
          comp.requestFocus();

          // Consume this keypress, so cursor doesn't move in the
          // text field
          evt.consume();
        }
      }

      else if( evt.getKeyCode() == KeyEvent.VK_RIGHT )
      {
        int pos = source.getCaretPosition();
        int length = source.getText().length();

        Component comp = null;

        if( source.isTimeEditable() && source.isEditable() )
        {
          // Focus advances only when the caret sits at the end of the text.
          if( pos == length )
          {
            // Advance to the next field
            comp = source.getNextFocusableComponent();
          }
        }
        else
        {
          comp = source.getNextFocusableComponent();
        }

        if( comp != null )
        {
          comp.requestFocus();

          // Consume this keypress, so cursor doesn't move in the
          // text field
          evt.consume();
        }
      }

      else if( evt.getKeyCode() == KeyEvent.VK_UP ||
               evt.getKeyCode() == KeyEvent.VK_DOWN )
      {
        // Roll the date time field.  Determine is this a forward or
        // a backward rotation
        final boolean isUp = evt.getKeyCode() == KeyEvent.VK_UP;
        actionListener.roll( isUp, source );

        // Consume the event when we receive it
        evt.consume();
      }
    }
  }

  /**
   * Rolls the focused field up or down, either from the up/down buttons
   * on the right side of this component or from the arrow keys.
   */
  private class CalendarRollAction extends MouseAdapter implements ActionListener
  {
    private boolean isUp;
    private CalendarTextField source;
    private Timer rollTimer;

    public CalendarRollAction()
    {
      this( true );
    }

    public CalendarRollAction( boolean isUp )
    {
      this.isUp = isUp;

      // The repeating timer passes null so each tick rolls whichever field currently has focus.
      rollTimer = new Timer( ROLL_REPEAT_TIMEOUT, new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          roll( isUp, null );
        }
      } );
      rollTimer.setInitialDelay( ROLL_INITIAL_TIMEOUT );
      rollTimer.setRepeats( true );
    }

    /**
     * Rolls the date time field in specified direction.
     *
     * @param isUp   True if this is an 'up' action, false if this is a 'down'
     *               action.
     * @param source The component event came from, can be null -- in that
     *               case will use the currentKeyboardFocus
     */
    public void roll( boolean isUp, CalendarTextField source )
    {
      this.isUp = isUp;
      this.source = source;
      actionPerformed( null );
    }

    public void actionPerformed( ActionEvent e )
    {
      if( source == null )
      {
        Object o = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        if( !( o instanceof CalendarTextField ) )
        {
          return;
        }

        source = ( CalendarTextField )o;

        // The focus owner may belong to another DateTimeField; only fields inside this one are
        // rolled.
        if( DateTimeField.this != SwingUtilities.getAncestorOfClass( DateTimeField.class, source ) )
        {
          // Not the focused compoent of this date time field
          return;
        }
      }

      if( source == null )
      {
        return;
      }

      // Clearing the selection keeps a later keystroke from replacing selected text.
      source.setSelectionStart( 0 );
      source.setSelectionEnd( 0 );
      final int calendarField = source.getCalendarField();
      if( !source.isTimeEditable() )
      {
        // Only editable fields can be rolled
        return;
      }

      switch( calendarField )
      {
        case Calendar.AM_PM:
          // Toggle AM/PM by moving the hour by 12
          if( calendar.get( Calendar.AM_PM ) == Calendar.AM )
          {
            calendar.set( Calendar.HOUR, calendar.get( Calendar.HOUR ) + 12 );
          }
          else
          {
            calendar.set( Calendar.HOUR, calendar.get( Calendar.HOUR ) - 12 );
          }
          break;
        default:
          calendar.roll( calendarField, isUp );
          break;
      }
      // Reset so the next timer tick looks up the current focus owner again.
      source = null;
    }

    public void mouseReleased( MouseEvent e )
    {
      rollTimer.stop();
    }

    public void mouseExited( MouseEvent e )
    {
      rollTimer.stop();
    }

    public void mousePressed( MouseEvent e )
    {
      // The first roll happens immediately; the timer repeats after the initial delay while the
      // button stays pressed.
      rollTimer.restart();
      roll( isUp, null );
    }
  }// end class CalendarRollAction

  /**
   * Maps SimpleDateFormat pattern letters to the Calendar fields they
   * represent.
   */
  private static class CharsCalendarFieldAssoc extends HashMap
  {
    public CharsCalendarFieldAssoc()
    {
      put( new Character( 'y' ), new Integer( Calendar.YEAR ) );
      put( new Character( 'd' ), new Integer( Calendar.DATE ) );
      put( new Character( 'M' ), new Integer( Calendar.MONTH ) );
      put( new Character( 'h' ), new Integer( Calendar.HOUR ) );
      put( new Character( 'H' ), new Integer( Calendar.HOUR_OF_DAY ) );
      put( new Character( 'm' ), new Integer( Calendar.MINUTE ) );
      put( new Character( 's' ), new Integer( Calendar.SECOND ) );
      put( new Character( 'S' ), new Integer( Calendar.MILLISECOND ) );
      put( new Character( 'E' ), new Integer( Calendar.DAY_OF_WEEK ) );
      put( new Character( 'D' ), new Integer( Calendar.DAY_OF_YEAR ) );
      put( new Character( 'F' ), new Integer( Calendar.DAY_OF_WEEK_IN_MONTH ) );
      put( new Character( 'w' ), new Integer( Calendar.WEEK_OF_YEAR ) );
      put( new Character( 'W' ), new Integer( Calendar.WEEK_OF_MONTH ) );
      put( new Character( 'a' ), new Integer( Calendar.AM_PM ) );
      put( new Character( 'k' ), new Integer( Calendar.HOUR_OF_DAY ) );
      put( new Character( 'K' ), new Integer( Calendar.HOUR ) );
    }

    /**
     * Unknown letters give -1, which matches no Calendar field.
     */
    public int getCalendarField( char c )
    {
      Integer calendarField = ( Integer )get( new Character( c ) );
      return calendarField == null ? -1 : calendarField.intValue();
    }
  }

  /**
   * Document of a numeric date or time field.  It only accepts digits
   * that keep the value within the range of the field and writes
   * accepted values to the calendar without firing a change event.
   */
  private class DateTimeDocument extends PlainDocument
  {
    /**
     * The field that this document is responsible for.
     */
    private int calendarField;

    /**
     * If set to true, inserted text is checked and written to the
     * calendar.
     */
    private boolean updateNeeded;

    private String exampleValue;

    public DateTimeDocument( DateFormat format, int calendarField, CalendarTextField comp )
    {
      this.calendarField = calendarField;
      Calendar cal = Calendar.getInstance();
      // Sample date with two-digit month, day, hour, minute and second, so the formatted length is
      // the widest the field can show. For example pattern "MM" gives "12" (2 letters) and "yyyy"
      // gives "2000" (4 letters).
      cal.set( 2000, 11, 29, 23, 59, 59 );
      exampleValue = format.format( cal.getTime() );
    }

    private int getMaximumLetterCount()
    {
      return exampleValue.length();
    }

    public void setInputCheckEnabled( boolean b )
    {
      // When true, inserted text is checked and written to the calendar; when false it is inserted
      // as-is.
      updateNeeded = b;
    }

    public boolean isInputCheckEnabled()
    {
      return updateNeeded;
    }

    public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException
    {
      if( isInputCheckEnabled() )
      {
        int maximum = calendar.getMaximum( calendarField );
        int minimum = calendar.getMinimum( calendarField );

        if( calendarField == Calendar.DAY_OF_MONTH )
        {
          // Get the maximum based on the real max value
          maximum = getDayCountForMonth( calendar.getTime() != null ? calendar.getTime() : new Date() );
          minimum = calendar.getMinimum( Calendar.DAY_OF_MONTH );
        }
        else if( calendarField == Calendar.MONTH ||
                 calendarField == Calendar.HOUR )
        {
          // MONTH and HOUR are zero-based in Calendar but typed one-based, so both limits shift up
          // by one; MONTH 0..11 becomes 1..12.
          maximum++;
          minimum++;
        }

        // Figure out what is going to be in this document if this
        // insert is accepted
        int newValue = -1;
        try
        {
          // Any non-numeric input, including a sign or letters, makes the whole insert get
          // dropped.
          newValue = new Integer( str ).intValue();
        }
        catch( NumberFormatException ex )
        {
          // Invalid

          return;
        }

        String newText = createNewText( offs, str );
        // Text longer than the sample value is refused, so a field never holds more digits than
        // its pattern shows.
        if( newText.length() > exampleValue.length() )
        {
          // Disallow addition if the length will be too large
          return;
        }
        else
        {
          int value = Integer.parseInt( newText );
          if( value > maximum )
          {
            // A sum past the maximum is still accepted when the typed digits alone are in range;
            // typing "5" at offset 0 over "12" in a month field replaces the old text.
            if( newValue > maximum )
            {
              // Prevent date/time misrange
              return;
            }

            // Clearing first means the inserted digits become the whole text instead of being
            // merged with the old value.
            if( offs == 0 )
            {
              // Start over with the typed digits
              remove( 0, getLength() );
            }
          }

          // Values below the minimum, such as "0" in a day field, are rejected.
          if( value < minimum )
          {
            // Just ignore this
            return;
          }
        }

        // Process the input
        int length = str.length();
        // Never remove more characters than the document holds.
        if( str.length() > getLength() )
        {
          length = getLength();
        }

        if( getText( 0, getLength() ).equals( DateTimeField.EMPTY_TIME ) )
        {
          // Typed digits replace the "--" placeholder
          super.remove( 0, getLength() );
          offs = 0;
        }

        // If the previously typed document will be too long, will need to
        // remove the orginal value in order to set the new value.
        if( getLength() == exampleValue.length() )
        {
          super.remove( offs, length );
        }
        super.insertString( offs, str, a );

        int value = Integer.parseInt( getText( 0, getLength() ) );

        // The document shows MONTH one-based while Calendar stores it zero-based; typing "12" in a
        // month field stores 11.
        if( calendarField == Calendar.MONTH )
        {
          // Shown one-based, stored zero-based
          value--;
        }
        else if( calendarField == Calendar.HOUR && value == 12 )
        {
          // A 12-hour clock shows hour zero as 12.
          value = 0;
        }
        // Writes without firing a change event, so the GUI is not refreshed and the text being
        // typed is not overwritten mid-entry.
        calendar.setNoEvent( calendarField, value );
      }
      else
      {
        super.insertString( offs, str, a );
      }
    }

    /**
     * Utility method for calculating the next value of the document.
     */
    private String createNewText( int offs, String insert ) throws BadLocationException
    {
      String result = "";
      String current = getText( 0, getLength() );

      if( current.equals( DateTimeField.EMPTY_TIME ) )
      {
        // The "--" placeholder is replaced by the typed digits
        return insert;
      }

      int offs2 = offs;

      // Only a full field uses overwrite semantics; for "12" with "5" inserted at 0 the result is
      // "52".
      if( current.length() == exampleValue.length() )
      {
        // Current text and text after the insertion are concatenated
        offs2 = offs + insert.length();

        // Overwrite reaching the end leaves no trailing text to keep.
        if( offs2 >= current.length() )
        {
          offs2 = -1;
        }
      }

      result = current.substring( 0, offs ) + insert;

      if( offs2 != -1 )
      {
        result += current.substring( offs2, current.length() );
      }

      return result;
    }

    /**
     * Gets the number of days in the month of the given date.
     */
    private int getDayCountForMonth( Date date )
    {
      final Calendar c = Calendar.getInstance();
      c.setTime( date );

      final int year = c.get( Calendar.YEAR );
      final int month = c.get( Calendar.MONTH );

      // Tries 31 down to 28; the first day that does not roll into the next month is the month
      // length. Returns -1 only if none fits, which no Gregorian month does.
      for( int i = 31; i >= 28; i-- )
      {
        c.set( year, month, i );

        if( month == c.get( Calendar.MONTH ) )
        {
          // The day still lies within the same month
          return i;
        }
      }

      return -1;
    }
  }// end class Document

  /**
   * Refreshes the displayed fields whenever the calendar changes.
   */
  class GuiUpdater implements ChangeListener
  {
    public void stateChanged( ChangeEvent e )
    {
      updateGUI();
    }
  }

  /**
   * Holds the current time together with a Calendar used to change it,
   * and fires change events when the time changes.
   */
  private static class NotifyCalendar
  {
    /**
     * Holds the underlying state.
     */
    private Calendar calendar;

    private Date time;

    /**
     * When this time is updated, it will fire a change event.
     */
    private EventListenerList listenerList;

    public NotifyCalendar()
    {
      listenerList = new EventListenerList();
      calendar = Calendar.getInstance();
    }

    public void roll( int field, boolean up )
    {
      updateCalendar();
      calendar.roll( field, up );

      this.time = calendar.getTime();
      fireChangeEvent();
    }

    /**
     * Sets the field but will not fire an event.
     */
    public void setNoEvent( int field, int value )
    {
      updateCalendar();
      calendar.set( field, value );

      this.time = calendar.getTime();
    }

    public void set( int field, int value )
    {
      setNoEvent( field, value );
      fireChangeEvent();
    }

    public void setTime( Date time )
    {
      // The reference check skips the work when the same Date object is passed again; equals
      // catches equal values in different objects.
      if( this.time != time )
      {
        // Going from null to a value always fires. Setting null when a time exists goes through
        // equals and fires too.
        if( this.time == null )
        {
          this.time = time;
          fireChangeEvent();
        }

        else if( !this.time.equals( time ) )
        {
          this.time = time;

          fireChangeEvent();
        }
      }
    }

    public Date getTime()
    {
      return time;
    }

    public int get( int field )
    {
      // -1 signals that no time is set; callers compare it against Calendar constants.
      if( time != null )
      {
        calendar.setTime( time );
        return calendar.get( field );
      }

      return -1;
    }

    public int getMinimum( int field )
    {
      return calendar.getMinimum( field );
    }

    public int getMaximum( int field )
    {
      return calendar.getMaximum( field );
    }

    /**
     * A null time is replaced by the current time before a field is changed, so editing a cleared
     * component starts from now.
     */
    private void updateCalendar()
    {
      if( time == null )
      {
        time = new Date();
      }

      calendar.setTime( time );
    }

    public void addChangeListener( ChangeListener l )
    {
      listenerList.add( ChangeListener.class, l );
    }

    public void removeChangeListener( ChangeListener l )
    {
      listenerList.remove( ChangeListener.class, l );
    }

    protected void fireChangeEvent()
    {
      final Object[] ll = listenerList.getListeners( ChangeListener.class );

      ChangeEvent event = null;
      for( int i = 0; i < ll.length; i++ )
      {
        // The event is created lazily, only when at least one listener exists.
        if( event == null )
        {
          event = new ChangeEvent( this );
        }
        ( ( ChangeListener )ll[i] ).stateChanged( event );
      }
    }
  }
}
