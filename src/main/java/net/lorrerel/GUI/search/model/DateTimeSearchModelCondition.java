package net.lorrerel.GUI.search.model;

import java.util.Date;

/**
 * The stored argument is the Date passed in, typed as DATE, so getTime can cast it back.
 */
public  class DateTimeSearchModelCondition extends SearchModelCondition
{
    /**
     * Whether a zero time condition should be added; {@code true} by default.
     */

    private final boolean addZeroCondition;

    /**
     * Creates a new instance.
     * <p>
     * The <code>identifier</code> should reflect the value of <code>property</code>,
     * i.e. changes to <code>property</code> must result in changes to <code>identifier</code>.
     * 
     * @param   identifier                              the identifier, may be <code>null</code>
     * @param   property                                the property that is searched for
     * @param   operator                                the search operator
     * @param   time                                    the time to search for
     */
    public DateTimeSearchModelCondition (final String identifier, final String property,
                                         final ConditionOperator operator, final Date time)
    {
        // Delegates with addZeroCondition true, which is the default.
        this(identifier, property, operator, time, true);
    }

    /**
     * Creates a new instance.
     * <p>
     * The <code>identifier</code> should reflect the value of <code>property</code>, i.e. changes
     * to <code>property</code> must result in changes to <code>identifier</code>.
     * 
     * @param   identifier                        the identifier, may be <code>null</code>
     * @param   property                          the property that is searched for
     * @param   operator                          the search operator
     * @param   time                              the time to search for
     * @param   addZeroCondition  whether to add a zero time condition or not
     * @deprecated use the constructor without the addZeroCondition parameter.
     */
    @Deprecated
    public DateTimeSearchModelCondition (final String identifier, final String property,
                                         final ConditionOperator operator, final Date time,
                                         final boolean addZeroCondition)
    {

        // The time is passed through as the generic argument; it may be null, and getTime then
        // returns null.
        super(identifier, property, operator, time, PropertySearchType.DATE);
        this.addZeroCondition = addZeroCondition;

    }

    /**
     * Gets the time to search for.
     * 
     * @return  the time to search for
     */
    public Date getTime ()
    {
        // The cast holds because only a Date is ever passed to super as the argument.
        return ((Date)getArgument());
    }

    /**
     * Should the condition for the zero time be added.
     * 
     * @return  <code>true</code>, if zero time should be added, else <code>false</code>
     * @deprecated
     */
    @Deprecated
    public boolean isAddZeroCondition ()
    {

        // Reports only the flag given at construction; this class does not act on it.
        return (this.addZeroCondition);
    }

    //------------------------------------------------------------------
    // SearchModelElement implementation
    //------------------------------------------------------------------

    @Override
    public <T> T accept (final SearchModelElementVisitor<T> visitor)
    {

        return (visitor.visitDateTimeSearchModelCondition(this));
    }
}
