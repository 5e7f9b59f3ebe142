package net.lorrerel.GUI.search.model;

import java.text.ParseException;
import java.util.List;

import net.lorrerel.wghelpers.timecode.TimeCodeFormat;

/**
 * Search condition whose argument is a time code, parsed with a tolerant
 * {@link TimeCodeFormat}.
 */
public class TimeCodeSearchModelCondition extends MultiSearchModelCondition {
    /**
     * The tolerant instance is kept per condition and exposed through getFormat so callers parse
     * and format with the same rules.
     */
    private final TimeCodeFormat format = TimeCodeFormat.getTolerantInstance();

    /**
     * @param aPropertyName the identifier of this condition
     * @param aGroupOperator      if there are multiple elements in aPropertyNames,
     * how they should be grouped
     * @param aPropertyNames      the names of database properties to search
     * @param anOperator          the condition's
     * {@link ConditionOperator}
     * @param anArgument          the String which is the
     * other part of the condition
     * @throws IllegalArgumentException if the argument is not a
     * time code
     */
    public TimeCodeSearchModelCondition(
        final String aPropertyName, final GroupOperator aGroupOperator,
        final List<String> aPropertyNames, final ConditionOperator anOperator,
        final String anArgument) {
        super(aPropertyName, aGroupOperator, aPropertyNames,
            anOperator, anArgument, PropertySearchType.STRING);
        try {
            // Parsing at construction rejects a malformed argument immediately, so later calls to
            // getTimeCode on a built condition should not fail on the argument.
            getTimeCode();
        }
        catch (ParseException ex) {
            throw new IllegalArgumentException("argument must be a TimeCode: " + anArgument);
        }
    }

    protected int[] getTimeCode() throws ParseException {
        // The argument is stored as a String by the superclass constructor, which makes this cast
        // hold.
        final String argument = (String)getArgument();
        return format.parse(argument);
    }

    public TimeCodeFormat getFormat() {
        return format;
    }

    @Override
    public <T> T accept(final SearchModelElementVisitor<T> visitor) {
        return visitor.visitTimeCodeSearchModelCondition(this);
    }
}
