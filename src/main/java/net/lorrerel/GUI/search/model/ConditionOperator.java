/*
 * Defines a closed, serializable set of thirteen comparison operators. Each operator pairs a
 * localized display name with a shared inner Operator, which wraps an integer operator code. Each
 * constant gets its declaration position as an ordinal. readResolve uses that ordinal to swap a
 * deserialized copy for the matching constant, so constants can be compared with ==. Static lists
 * group the operators for text, time, numeric and negative use, and isNegative checks membership
 * in the negative group.
 */
package net.lorrerel.GUI.search.model;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;

public final class ConditionOperator  implements Serializable
{
    /**
     * A constant for serialization.
     */
    private static final long serialVersionUID = 1L;

    //------------------------------------------------------------------
    // constants
    //------------------------------------------------------------------

    private static  int nextOrdinal = 0;

    /**
     * Declaration order fixes each ordinal: CONTAINS is 0 and LESS_THAN is 11. Reordering or
     * inserting constants changes the ordinals that readResolve relies on and breaks streams
     * written before the change. The display name is looked up once, when the class loads.
     */
    public static  final ConditionOperator CONTAINS = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.Contains"), Operator.CONTAINS);

    public  static final ConditionOperator CONTAINS_NOT = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.ContainsNot"),
                    Operator.NOT_CONTAINS);

    public  static final ConditionOperator IS = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.Is"), Operator.EQUALS);

    public  static final ConditionOperator IS_NOT = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.IsNot"), Operator.NOT_EQUALS);

    public  static final ConditionOperator STARTS_WITH = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.StartsWith"),
                    Operator.START_WITH);

    public  static final ConditionOperator STARTS_NOT_WITH = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.StartsNotWith"),
                    Operator.NOT_START_WITH);

    public  static final ConditionOperator ENDS_WITH = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.EndsWith"), Operator.ENDS_WITH);

    public  static final ConditionOperator ENDS_NOT_WITH = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.EndsNotWith"),
                    Operator.NOT_ENDS_WITH);

    /**
     * AFTER and GREATER_THAN share the same Operator, so they differ only in display name and
     * ordinal. The same holds for BEFORE and LESS_THAN, and for IS and ARE.
     */
    public  static final ConditionOperator AFTER = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.After"), Operator.GREATER_THAN);

    public  static final ConditionOperator BEFORE = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.Before"), Operator.LESS_THAN);

    public  static final ConditionOperator GREATER_THAN = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.GreatherThan"), Operator.GREATER_THAN);

    public  static final ConditionOperator LESS_THAN = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.LessThan"), Operator.LESS_THAN);

    /**
     * ARE is declared last, with ordinal 12, and is not listed in PRIVATE_VALUES, so readResolve
     * maps a serialized ARE back to this constant separately.
     */
    public  static final ConditionOperator ARE = new ConditionOperator (
            localize("net.lorrerel.GUI.search.component.ConditionOperator.Are"), Operator.EQUALS);

    /**
     * The position of each entry must equal its ordinal, because readResolve indexes this list
     * with it. The list must also be declared after the constants, or it would capture null
     * entries.
     */
    private  static final List<ConditionOperator> PRIVATE_VALUES = Collections.unmodifiableList(
            Arrays.asList (new ConditionOperator[] {
    ConditionOperator.CONTAINS, ConditionOperator.CONTAINS_NOT, ConditionOperator.IS,
            ConditionOperator.IS_NOT, ConditionOperator.STARTS_WITH, ConditionOperator.STARTS_NOT_WITH,
            ConditionOperator.ENDS_WITH, ConditionOperator.ENDS_NOT_WITH, ConditionOperator.AFTER ,
            ConditionOperator.BEFORE, ConditionOperator.GREATER_THAN, ConditionOperator.LESS_THAN}));

    private  static final List<ConditionOperator> TEXT_OPERATORS = Collections.unmodifiableList(
            Arrays.asList (new ConditionOperator[] {
    ConditionOperator.CONTAINS, ConditionOperator.CONTAINS_NOT, ConditionOperator.IS,
            ConditionOperator.IS_NOT, ConditionOperator.STARTS_WITH, ConditionOperator.STARTS_NOT_WITH,
            ConditionOperator.ENDS_WITH, ConditionOperator.ENDS_NOT_WITH}));

    /**
     * IS and IS_NOT appear in the text, time and numeric lists alike, so a constant can belong to
     * several groups.
     */
    private  static final List<ConditionOperator> TIME_OPERATORS = Collections.unmodifiableList(
            Arrays.asList (new ConditionOperator[] {
    ConditionOperator.IS, ConditionOperator.IS_NOT, ConditionOperator.AFTER, ConditionOperator
            .BEFORE}));

    private  static final List<ConditionOperator> NUMERIC_OPERATORS = 
	Collections.unmodifiableList(Arrays.asList (new ConditionOperator[] {
    ConditionOperator.IS, ConditionOperator.IS_NOT, ConditionOperator.GREATER_THAN,
            ConditionOperator.LESS_THAN}));

    /**
     * The positive forms and ARE are missing, so isNegative returns false for them.
     */
    private  static final List<ConditionOperator> NEGATIVE_OPERATORS = 
	Collections.unmodifiableList(Arrays.asList(new ConditionOperator[] {
    ConditionOperator.CONTAINS_NOT, ConditionOperator.IS_NOT,
        ConditionOperator.STARTS_NOT_WITH, ConditionOperator.ENDS_NOT_WITH}));

    //------------------------------------------------------------------
    // member fields
    //------------------------------------------------------------------

    private final String displayName;
    private final Operator operator;
    private final int ordinal;

    //------------------------------------------------------------------
    // init
    //------------------------------------------------------------------

    private static String localize (String someKey) {
        // Runs during class initialization for every constant, so the localization singleton must
        // be usable when this class first loads.
        return GuiLocalization.getInstance().getString(someKey);
    }


    public static List<ConditionOperator> getTextOperators ()
    {
        return (TEXT_OPERATORS);
    }


    public static List<ConditionOperator> getNumericOperators ()
    {
        return (NUMERIC_OPERATORS);
    }


    public static List<ConditionOperator> getTimeOperators ()
    {
        return (TIME_OPERATORS);
    }


    /**
     * ARE is left out, so this list holds twelve of the thirteen constants.
     */
    public static List<ConditionOperator> getAllOperators ()
    {
        return (PRIVATE_VALUES);
    }


    public static List<ConditionOperator> getNegativeOperators ()
    {
        return NEGATIVE_OPERATORS;
    }

    //------------------------------------------------------------------
    // init
    //------------------------------------------------------------------

    private ConditionOperator (final String displayName, final Operator operator)
    {
        // Takes the next value of the shared counter. Constants are built in declaration order
        // during static initialization, which yields 0 through 12.
        this.ordinal = ConditionOperator.nextOrdinal++;
        this.displayName = displayName;
        this.operator = operator;
    }

    //------------------------------------------------------------------
    // instance methods
    //------------------------------------------------------------------


    public String toString ()
    {
        return (getDispalyName());
    }


    public String getDispalyName ()
    {
        return (this.displayName);
    }


    public boolean isNegative ()
    {
        // Uses a list lookup with identity-based equality. For example, IS_NOT returns true and IS
        // returns false.
        return (getNegativeOperators().contains(this));
    }

    //------------------------------------------------------------------
    // readResolve
    //------------------------------------------------------------------


    private Object readResolve () throws ObjectStreamException
    {
        // For a deserialized ARE, whose ordinal is 12, this returns ARE directly. Any other
        // ordinal indexes PRIVATE_VALUES, so 3 resolves to IS_NOT. The display name and Operator
        // read from the stream are discarded in favour of the constant's own.
        return (this.ordinal == ARE.ordinal ? ARE : PRIVATE_VALUES.get(this.ordinal));
    }

    /**
     * Wraps an integer operator code and can produce its inverse through the OPPOSITE_OPERATOR
     * table. Two instances are equal when their codes are equal.
     */
    private static class SearchOperator implements Serializable
    {
        private static final long serialVersionUID = 7684766165842610166L;
        public  static final int EQUALS = 1;
        public  static final int LESS_THAN = 2;
        public  static final int GREATER_THAN = 3;
        public  static final int NOT_EQUALS = 4;
        public static final int CONTAINS = 5;
        public  static final int START_WITH = 6;
        public static final int ENDS_WITH = 7;
        public static final int LESS_THAN_OR_EQUAL_TO = 8;
        public static final int GREATER_THAN_OR_EQUAL_TO = 9;
        public  static final int NOT_CONTAINS = 10;
        public  static final int NOT_START_WITH = 11;
        public  static final int NOT_ENDS_WITH = 12;
        public  static final int IN = 13;
        public  static final int NOT_IN = 14;
        public  static final int AND = 15;
        public  static final int OR = 16;
        public  static final int FIND_PARENTS = 17;
        public  static final int FIND_CHILDREN = 18;
        public  static final int FIND_DESCENDANTS = 19;
        public  static final int FIND_ANCESTORS = 20;
        /**
         * Indexed by operator code. Code 1 (EQUALS) holds 4 (NOT_EQUALS), and code 4 holds 1, so
         * each pair inverts both ways.
         */
        public  static final int[] OPPOSITE_OPERATOR = {0, 4, 9, 8, 1, 10, 11, 12, 3, 2, 5, 6, 7,
                14, 13, 16, 15};
        public  static final int SOURCE = 21;
        public  static final int TARGET = 22;
        public  static final int MONIKER_TYPE = 23;
        public  static final int MONIKER_USAGE = 24;
        public  static final int MONIKER_PAYLOAD = 25;

        private final int operator;

        public SearchOperator (final  int operator)
        {
            this.operator = operator;
        }

        /**
         * @return the operator
         */
        public  int getOperator ()
        {
            return (this.operator);
        }

        //------------------------------------------------------------------
        // instance methods
        //------------------------------------------------------------------


        public SearchOperator getInverseOperator ()
        {
            // The table has 17 entries, so only codes 0 through 16 have an inverse. A code of 17
            // or more, such as FIND_PARENTS, makes this lookup throw
            // ArrayIndexOutOfBoundsException.
            return (new SearchOperator(SearchOperator.OPPOSITE_OPERATOR[this.operator]));
        }


        public boolean equals (Object searchOperator)
        {
            if (searchOperator == this)
            {
                return (true);
            }
            else if ((searchOperator instanceof SearchOperator) == false)
            {
                return (false);
            }
            else
            {
                return (this.operator == ((SearchOperator)searchOperator).getOperator());
            }
        }
    }

    /**
     * Gives each supported operator code one shared instance. The ConditionOperator constants
     * refer to these instances instead of raw integers.
     */
    private static class Operator implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public  static final Operator EQUALS = new Operator(SearchOperator.EQUALS);
        public  static final Operator LESS_THAN = new Operator(SearchOperator.LESS_THAN);
        public  static final Operator GREATER_THAN = new Operator(SearchOperator.GREATER_THAN);
        public  static final Operator NOT_EQUALS = new Operator(SearchOperator.NOT_EQUALS);
        public  static final Operator CONTAINS = new Operator(SearchOperator.CONTAINS);
        public  static final Operator START_WITH = new Operator(SearchOperator.START_WITH);
        public  static final Operator ENDS_WITH = new Operator(SearchOperator.ENDS_WITH);
        public  static final Operator LESS_THAN_OR_EQUAL_TO = new Operator(SearchOperator
                .LESS_THAN_OR_EQUAL_TO);
        public  static final Operator GREATER_THAN_OR_EQUAL_TO = new Operator(SearchOperator
                .GREATER_THAN_OR_EQUAL_TO);
        public  static final Operator NOT_CONTAINS = new Operator(SearchOperator.NOT_CONTAINS);
        public  static final Operator NOT_START_WITH = new Operator(SearchOperator.NOT_START_WITH);
        public  static final Operator NOT_ENDS_WITH = new Operator(SearchOperator.NOT_ENDS_WITH);
        public  static final Operator IN = new Operator(SearchOperator.IN);
        public  static final Operator NOT_IN = new Operator(SearchOperator.NOT_IN);

        public  static final List<Operator> VALUES = 
	    Collections.unmodifiableList(
    Arrays.asList(new Operator[] {
    Operator.EQUALS, Operator.LESS_THAN, Operator.GREATER_THAN, Operator.NOT_EQUALS,
            Operator.CONTAINS, Operator.START_WITH, Operator.ENDS_WITH, Operator
            .LESS_THAN_OR_EQUAL_TO, Operator.GREATER_THAN_OR_EQUAL_TO, Operator.NOT_CONTAINS,
            Operator.NOT_START_WITH, Operator.NOT_ENDS_WITH, Operator.IN, Operator.NOT_IN}));

        private final SearchOperator operator;

        private Operator (final int operator)
        {
            // Each Operator builds its own SearchOperator, so two Operators with the same code
            // would hold distinct but equal SearchOperator objects.
            this.operator = new SearchOperator(operator);
        }

        public SearchOperator getOperator ()
        {
            return (this.operator);
        }
    }
}
