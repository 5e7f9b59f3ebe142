/*
 * Translates a tree of search-model elements into one `Condition` for the JXDK search API by
 * visiting each element. The search model and its groups visit their children with this same
 * visitor, drop null results, and join the rest with AND or OR. Leaf visitors map an operator and
 * a translated argument to `Conditions` factory calls, wrapping negative operators in `not`. A
 * null result means "no constraint" and is skipped by the enclosing group; only the top-level
 * model turns an empty result into `any()`. Arguments pass through `translateArgument` first, so
 * the ignore marker yields null and proxy arguments are materialised.
 */
package net.lorrerel.GUI.search.model;

import static com.dratetro.workgroup.abplugins.util.AvPropertyKeys.USER_DEFINED_CATEGORIES;
import static net.lorrerel.JXDK.InterplayMimeType.MASTERCLIP;
import static net.lorrerel.JXDK.InterplayMimeType.SEQUENCE;
import static net.lorrerel.JXDK.InterplayMimeType.STEREOSCOPIC_MASTERCLIP;
import static net.lorrerel.JXDK.InterplayMimeType.STEREOSCOPIC_SUBCLIP;
import static net.lorrerel.JXDK.InterplayMimeType.SUBCLIP;
import static net.lorrerel.JXDK.InterplayMimeType.WG4ARCHIVEDMASTERCLIP;
import static net.lorrerel.JXDK.InterplayMimeType.WG4ARCHIVEDSEQUENCE;
import static net.lorrerel.JXDK.InterplayMimeType.WG4ARCHIVEDSUBCLIP;
import static net.lorrerel.JXDK.JXDKUtilities.fromServerTime;
import static net.lorrerel.JXDK.PropertyKey.DBPATH_DIRECT;
import static net.lorrerel.JXDK.search.Conditions.and;
import static net.lorrerel.JXDK.search.Conditions.any;
import static net.lorrerel.JXDK.search.Conditions.below;
import static net.lorrerel.JXDK.search.Conditions.compare;
import static net.lorrerel.JXDK.search.Conditions.contains;
import static net.lorrerel.JXDK.search.Conditions.frameLocatorContains;
import static net.lorrerel.JXDK.search.Conditions.not;
import static net.lorrerel.JXDK.search.Conditions.or;
import static net.lorrerel.JXDK.search.Conditions.restrictionContains;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.search.model.argument.ProxyArgument;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.JXDK.search.Conditions.ReserverationConditionBuilder;
import net.lorrerel.JXDK.search.PhoneticCondition;
import net.lorrerel.JXDK.search.PhoneticConditionBuilder;
import net.lorrerel.JXDK.search.RelationalOperator;
import net.lorrerel.JXDK.search.SimpleTerm;
import net.lorrerel.common.Instant;
import net.lorrerel.wghelpers.timecode.TimeCode;

import org.jetbrains.annotations.NonNls;

/**
 * Holds no instance fields, only a static name prefix, so one instance can visit any number of
 * models.
 */
public class ToConditionElementVisitor implements SearchModelElementVisitor<Condition> {

    /**
     * Returns null when the element has no type, so the enclosing group drops it instead of
     * failing.
     */
    public Condition visitMimeTypeSearchCondition(MimeTypeSearchCondition mimeTypeSearchCondition) {
        
        String searchType = mimeTypeSearchCondition.getType();
        if (searchType == null) {
            return null;
        }
        List<String> mimeTypeList;
        // The two group names expand to fixed type lists; any other type name uses the single
        // string from `getMimeType`.
        if (searchType.equals("all-clips")) {
            mimeTypeList = Arrays.asList(MASTERCLIP.toString(), SUBCLIP.toString(), STEREOSCOPIC_MASTERCLIP
                    .toString(), STEREOSCOPIC_SUBCLIP.toString());
        } else if (searchType.equals("all-stereoscopic-clips")) {
            mimeTypeList = Arrays.asList(STEREOSCOPIC_MASTERCLIP.toString(), STEREOSCOPIC_SUBCLIP.toString());
        } else {
            mimeTypeList = Arrays.asList(mimeTypeSearchCondition.getMimeType());
        }

        // A set keeps each type once even if the list and the archived additions overlap. For
        // "all-clips" it ends with six types: the four listed plus archived master clip and
        // archived subclip.
        Set<InterplayMimeType> mimeTypes = new HashSet<InterplayMimeType>();
        for (String mimeTypeStr : mimeTypeList) {
            mimeTypes.add(InterplayMimeType.get(mimeTypeStr));

            // include the archived variant of sequences, master clips and subclips
            if (mimeTypeStr.equals(SEQUENCE.toString())) {
                mimeTypes.add(WG4ARCHIVEDSEQUENCE);
            } else if (mimeTypeStr.equals(MASTERCLIP.toString())) {
                mimeTypes.add(WG4ARCHIVEDMASTERCLIP);
            } else if (mimeTypeStr.equals(SUBCLIP.toString())) {
                mimeTypes.add(WG4ARCHIVEDSUBCLIP);
            }
        }
        Condition cond = Conditions.ofType(mimeTypes);
        // Negation wraps the whole type set, so IS_NOT excludes every type in the set, archived
        // variants included.
        if (mimeTypeSearchCondition.getOperator().isNegative()) {
            return Conditions.not(cond);
        }
        return cond;
    }

    public Condition visitReservationSearchCondition(ReservationSearchCondition condition) {
        // The builder is created before the argument check, but it is only used when an argument
        // is present.
        ReserverationConditionBuilder builder = Conditions.isReserved().by(condition.getUser());

        // translate object
        Object argument = translateArgument(condition.getArgument());
        if (argument == null) {
            return null;
        } else if (!(argument instanceof Instant)) {
            // Non-`Instant` arguments are turned into text and parsed as server time, so both
            // cases reach the casts below as an `Instant`.
            argument = fromServerTime(argument.toString());
        }
        // Only BEFORE selects the expired-before form; every other operator means expires after.
        if (condition.getOperator() == ConditionOperator.BEFORE) {
            builder.expiredBefore((Instant) argument);
        } else {
            builder.expiresAfter((Instant) argument);
        }

        return builder.condition();
    }

    public Condition visitAnonymousPropertySearchCondition(AnonymousPropertySearchCondition condition) {
        Object argument = translateArgument(condition.getArgument());
        if (argument == null) {
            return null;
        } else if (condition.getFlag() == 0) {
            Condition cond = frameLocatorContains(argument.toString());
            return condition.getOperator().isNegative() ? not(cond) : cond;
        } else if (condition.getFlag() == 1) {
            Condition cond = restrictionContains(argument.toString());
            return condition.getOperator().isNegative() ? not(cond) : cond;
        }
        throw new AssertionError("Unexpected flag: " + condition.getFlag());
    }

    public Condition visitChildrenSearchCondition(ChildrenSearchCondition childrenSearchCondition) {
        Object argument = translateArgument(childrenSearchCondition.getArgument());
        if (argument == null) {
            return null;
        }

        ConditionOperator op = childrenSearchCondition.getOperator();
        // is/is not match everything below the node, contains matches the direct path
        final Condition cond;
        // CONTAINS compares text against the direct database path. IS tests position under the
        // element's node and uses the argument only to decide whether to search at all.
        if (op == ConditionOperator.CONTAINS || op == ConditionOperator.CONTAINS_NOT) {
            cond = contains(DBPATH_DIRECT, argument.toString());
        } else if (op == ConditionOperator.IS || op == ConditionOperator.IS_NOT) {
            cond = below(childrenSearchCondition.getNode());
        } else {
            throw new AssertionError("Unexpected operator " +op);
        }
        return op.isNegative() ? not(cond) : cond;
    }

    /**
     * Takes no argument and never returns null, so it always constrains the search.
     */
    public Condition visitDRMSearchCondition(final DRMSearchCondition drmSearchCondition) {
        Condition cond = Conditions.hasDrm();
        if (drmSearchCondition.getOperator().isNegative()) {
            cond = Conditions.not(cond);
        }
        return cond;
    }

    public Condition visitListPropertySearchCondition(ListPropertySearchCondition condition) {
        Object argument = translateArgument(condition.getArgument());
        if (argument == null) {
            return null;
        }

        Condition cond;
        // The category property has its own factory; every other property is treated as a
        // delimited list in one string.
        if (condition.getPropertyName().equals("com.dratetro.workgroup.Property.Category")) {
            cond = Conditions.categorizedAs(argument.toString());
        } else {
            PropertyKey dearKey = PropertyKey.get(condition.getPropertyName(), 0);
            // Matches the argument as a whole list item. With argument "b" and delimiter ";" the
            // four tests are begins with "b;", ends with ";b", contains ";b;" and equals "b". So
            // "a;b;c" and "b" match, but "ab;c" does not.
            cond = Conditions.or(Arrays.asList(
                // property BEGINS WITH argument
                Conditions.beginsWith(dearKey, "" + argument + condition.getListDelimiter()),

                // property ENDS WITH argument
                Conditions.endsWith(dearKey, condition.getListDelimiter() + "" + argument),

                // property CONTAINS argument
                Conditions.contains(dearKey, condition.getListDelimiter() + "" + argument
                        + condition.getListDelimiter()),

                // property = argument
                Conditions.eq(dearKey, argument.toString())));
        }

        // The negation covers the whole OR, so a negative operator means no item equals the
        // argument.
        if (condition.getOperator().isNegative()) {
            cond = Conditions.not(cond);
        }
        return cond;
    }

    public Condition visitMultiSearchModelCondition(MultiSearchModelCondition condition) {
        final ConditionOperator op = condition.getOperator();

        // Handles OR with a positive text operator, or AND with a negative one, over string
        // properties. Both shapes are built as one multi-key condition, wrapped in `not` for the
        // negative operators.
        if (isMultiTextContainment(condition) && condition.getPropertyType() == PropertySearchType.STRING) {
            List<PropertyKey> pkeys = new ArrayList<PropertyKey>(condition.getPropertyList().size());
            for (String prop : condition.getPropertyList()) {
                pkeys.add(PropertyKey.get(prop, 0));
            }

            Object argument = translateArgument(condition.getArgument());
            // A null or ignored argument becomes "", and an empty text adds no constraint.
            String arg = argument != null ? argument.toString() : "";
            if (arg.length() == 0) {
                return null;
            }
            Condition cond;
            if (op == ConditionOperator.CONTAINS || op == ConditionOperator.CONTAINS_NOT) {
                cond = Conditions.contains(pkeys, arg);
            } else if (op == ConditionOperator.STARTS_WITH || op == ConditionOperator.STARTS_NOT_WITH) {
                cond = Conditions.beginsWith(pkeys, arg);
            } else if (op == ConditionOperator.ENDS_WITH || op == ConditionOperator.ENDS_NOT_WITH) {
                cond = Conditions.endsWith(pkeys, arg);
            } else {
                // Only the three text-containment pairs reach here, because
                // `isMultiTextContainment` admits no other operators.
                throw new AssertionError("Not supported operator " + op);
            }
            return op.isNegative() ? not(cond) : cond;
        }
        // The general path builds one condition per property. The raw argument is passed because
        // `translateSearchCondition` translates it itself.
        List<Condition> conds = new ArrayList<Condition>();
        for (String propertyName : condition.getPropertyList()) {
            Condition cond;
            Object argument = condition.getArgument();
            cond = translateSearchCondition(propertyName, op, argument);
            if (cond != null) {
                conds.add(cond);
            }
        }

        // Returns null when every property was dropped.
        return createGroupCondition(condition.getGroupOperator(), conds);
    }

    private boolean isMultiTextContainment(final MultiSearchModelCondition condition) {
        // `&&` binds tighter than `||`, so this reads as (OR and positive text operator) or (AND
        // and negative text operator).
        return condition.getGroupOperator() == GroupOperator.OR && isTextContainment(condition.getOperator())
                || condition.getGroupOperator() == GroupOperator.AND
                && isNegativeTextContainment(condition.getOperator());
    }

    private boolean isTextContainment(final ConditionOperator operator) {
        return operator == ConditionOperator.CONTAINS || operator == ConditionOperator.STARTS_WITH
                || operator == ConditionOperator.ENDS_WITH;
    }

    private boolean isNegativeTextContainment(final ConditionOperator operator) {
        return operator == ConditionOperator.CONTAINS_NOT || operator == ConditionOperator.STARTS_NOT_WITH
                || operator == ConditionOperator.ENDS_NOT_WITH;
    }

    public Condition visitTimeCodeSearchModelCondition(TimeCodeSearchModelCondition condition) {
        List<Condition> conds = new ArrayList<Condition>();

        Object argument = translateArgument(condition.getArgument());
        if (argument == null) {
            return null;
        }

        TimeCode timeCode;
        try {
            // timecodes are parsed with a fixed rate of 30 fps
            timeCode = TimeCode.valueOf(30.0F, argument.toString());
        } catch (ParseException e) {
            // A parse failure becomes an `IllegalArgumentException` that carries the offending
            // text.
            throw new IllegalArgumentException("Invalid timecode: " + argument);
        }

        for (String property : condition.getPropertyList()) {
            // The parsed `TimeCode` object, not the text, is the argument compared against each
            // property.
            Condition cond = translateSearchCondition(property, condition.getOperator(), timeCode);
            if (cond != null) {
                conds.add(cond);
            }
        }

        return createGroupCondition(condition.getGroupOperator(), conds);
    }

    public Condition visitSearchModelGroup(SearchModelGroup searchModelGroup) {
        // May return null when no child yields a condition, so the enclosing container skips this
        // group.
        return createFromElements(searchModelGroup);
    }

    public Condition visitSearchModel(SearchModel searchModel) {
        // An empty or fully ignored model yields `any()`, matching everything rather than failing.
        final Condition cond = createFromElements(searchModel);
        return cond != null ? cond : any();
    }

    public Condition visitSearchModelCondition(SearchModelCondition condition) {
        return translateSearchCondition(condition.getPropertyName(), condition.getOperator(), condition.getArgument());
    }

    public Condition visitIsStreamableMediaCondition(final IsStreamableMediaCondition isStreamableMediaCondition) {
        Condition isStreamable = Conditions.isStreamableMedia();
        // Driven by the element's streamable flag, not by an operator.
        if (!isStreamableMediaCondition.isStreamable()) {
            isStreamable = Conditions.not(isStreamable);
        }
        return isStreamable;
    }

    public Condition visitMediaWorkspaceCondition(final MediaWorkspaceCondition mediaWorkspaceCondition) {
        // Always throws, so any model holding this element cannot be translated by this visitor.
        throw new UnsupportedOperationException("condition not supported: " + MediaWorkspaceCondition.class);
    }

    public Condition visitMediaUserCondition(final MediaUserCondition mediaUserCondition) {
        throw new UnsupportedOperationException("condition not supported: " + MediaUserCondition.class);
    }

    public Condition visitDateTimeSearchModelCondition(DateTimeSearchModelCondition condition) {
        final ConditionOperator operator = condition.getOperator();
        // Translated here so checkout-time names become checkout-time terms in the range
        // comparisons.
        final SimpleTerm property = translateProperty(condition.getPropertyName());
        // Truncated to the start of the minute, so all date operators work at minute precision.
        Instant argument = setMilliAndSecToNull(condition.getTime());


        // An IS search matches the whole minute: from the minute start inclusive up to the next
        // minute start exclusive. For 10:15:42.500 the range is [10:15:00, 10:16:00), so a
        // value stored exactly at 10:15:00.000 is matched.
        if (isEqualsSearch(operator)) {
            Instant argument2 = nextMinute(argument);
            return and(compare(property, RelationalOperator.GREATER_OR_EQUAL, argument),
                    compare(property, RelationalOperator.LESS_THAN, argument2));
        } else if (isBeforeSearch(operator)) {
            // Strictly before the minute start: for 10:15:42 it matches values before 10:15:00.
            return compare(property, RelationalOperator.LESS_THAN, argument);
        } else if (isNotSearch(operator)) {
            // IS_NOT is the complement of the IS window: before the minute start, or at or after
            // the next minute start.
            Instant argument2 = nextMinute(argument);
            return or(compare(property, RelationalOperator.LESS_THAN, argument),
                    compare(property, RelationalOperator.GREATER_OR_EQUAL, argument2));
        } else {
            //the after operator.
            return translateSearchCondition(condition.getPropertyName(), condition.getOperator(), argument);

        }


    }

    public Condition visitPhoneticSearchCondition(final PhoneticSearchCondition phoneticSearchCondition) {
     
        // In dev mode the phonetic element is dropped from the search entirely.
        if (PhoneticSearchCondition.devModeEnabled) {
            return null;
        }
        String phrasesSource = phoneticSearchCondition.getPhrases();
        if (phrasesSource.trim().length() == 0) {
            return null;
        }

        List<String> phrases = PhoneticSearchCondition.parsePhrases(phrasesSource);
        if (phrases.isEmpty()) {
            return null;
        }

        PhoneticConditionBuilder builder;
         // ALL requires every phrase; any other match type accepts any phrase.
         if (phoneticSearchCondition.getMatchType() == PhoneticSearchCondition.MatchType.ALL) {
            builder = PhoneticConditionBuilder.and();
        } else {
            builder = PhoneticConditionBuilder.or();
        }
        builder.language(phoneticSearchCondition.getLanguage());
        // Minutes and seconds are summed into one window in milliseconds; 2 minutes and 30 seconds
        // give 150000. Non-positive parts are skipped, and a zero total sets no window.
        int millis = 0;
        if (phoneticSearchCondition.getWithinMinutes() > 0) {
            millis += phoneticSearchCondition.getWithinMinutes() * 60 * 1000;
        }
        if (phoneticSearchCondition.getWithinSeconds() > 0) {
            millis += phoneticSearchCondition.getWithinSeconds() * 1000;
        }
        if (millis > 0) {
            builder.within(millis);
        }
        for (String phrase : phrases) {
            // Phrases that are blank after trimming are not added.
            phrase = phrase.trim();
            if (phrase.length() != 0) {
                builder.add(PhoneticConditionBuilder.phrase(phrase));
            }
        }
        PhoneticCondition condition = builder.create();
        // Returns null if the builder ended with no phrases, so the element is dropped like an
        // empty one.
        if (condition.getPhrases().isEmpty()) {
            return null;
        } else {
            return condition;
        }

    }


    private Condition createFromElements(final AbstractSearchModelContainer container) {
        GroupOperator operator = container.getDefaultOperator();
        List<Condition> conds = new ArrayList<Condition>();
        for (SearchModelElement element : container.getElements()) {
            // Recurses through `accept`, so nested groups are translated depth-first with this
            // same visitor; child order is kept.
            Condition cond = element.accept(this);
            if (cond != null) {
                conds.add(cond);
            }
        }

        return createGroupCondition(operator, conds);
    }

    private Condition createGroupCondition(final GroupOperator operator, final List<? extends Condition> conds) {
        // Null signals "no constraint" to the caller rather than an empty AND or OR.
        if (conds.isEmpty()) {
            return null;
        }

        // A single condition is still wrapped in `and` or `or`. Any operator other than AND or OR
        // throws.
        if (operator == GroupOperator.AND) {
            return Conditions.and(conds);
        } else if (operator == GroupOperator.OR) {
            return Conditions.or(conds);
        }

        throw new IllegalArgumentException("unknown operator " + operator);
    }

    private Object translateArgument(Object argument) {
        // Identity comparison against the singleton marker: only that exact instance means
        // "ignore".
        if (argument == IgnoreArgument.getInstance()) {
            return null;
        } else if (argument instanceof ProxyArgument) {
            // A proxy is resolved on every call, so each translation gets the argument from
            // `createArgument`. Any other value, including an already translated one, passes
            // through unchanged.
            argument = ((ProxyArgument) argument).createArgument();
        }
        return argument;
    }

    private SimpleTerm translateProperty(final String dear) {
        // A name made of the prefix plus a user means that user's checkout time, and "*" means any
        // user. "SCOT_LockedBy_*" gives `checkOutTime(null)`, and "SCOT_LockedBy_x" gives
        // `checkOutTime("x")`.
        if (dear.startsWith(CHECKOUT_TIME_PROPERTY_PREFIX)) {
            String user = dear.substring(CHECKOUT_TIME_PROPERTY_PREFIX.length());
            if (user.equals("*")) {
                user = null;
            }
            return Conditions.checkOutTime(user);
        } else {
            // Every other name is an ordinary property term.
            return Conditions.property(PropertyKey.get(dear, 0));
        }
    }

    private Condition translateSearchCondition(String propertyName, ConditionOperator conditionOperator,
            Object argument) {
        argument = translateArgument(argument);
        if (argument == null) {
            return null;
        }

        PropertyKey dear = PropertyKey.get(propertyName, 0);
        // The user-defined categories property ignores the operator and argument; it only tests
        // that the property is set.
        if (USER_DEFINED_CATEGORIES.getPropertyName().equals(propertyName)) {
            return Conditions.isSet(USER_DEFINED_CATEGORIES);
        }

        RelationalOperator operator;
        // The ordering and equality operators choose a relational operator and fall through to the
        // comparison at the end. Text operators return early.
        if (conditionOperator == ConditionOperator.IS) {
            operator = RelationalOperator.EQUALS;
        } else if (conditionOperator == ConditionOperator.IS_NOT) {
            operator = RelationalOperator.NOT_EQUALS;
        } else if (conditionOperator == ConditionOperator.BEFORE || conditionOperator == ConditionOperator.LESS_THAN) {
            operator = RelationalOperator.LESS_THAN;
        } else if (conditionOperator == ConditionOperator.AFTER || conditionOperator == ConditionOperator.GREATER_THAN) {
            operator = RelationalOperator.GREATER_THAN;
        } else if (conditionOperator == ConditionOperator.STARTS_WITH
                || conditionOperator == ConditionOperator.STARTS_NOT_WITH) {
            // The text operators cast the argument to `String`.
            Condition cond = Conditions.beginsWith(dear, (String) argument);
            if (conditionOperator.isNegative()) {
                cond = not(cond);
            }
            return cond;
        } else if (conditionOperator == ConditionOperator.CONTAINS
                || conditionOperator == ConditionOperator.CONTAINS_NOT) {
            Condition cond = Conditions.contains(dear, (String) argument);
            if (conditionOperator.isNegative()) {
                cond = not(cond);
            }
            return cond;
        } else if (conditionOperator == ConditionOperator.ENDS_WITH
                || conditionOperator == ConditionOperator.ENDS_NOT_WITH) {
            Condition cond = Conditions.endsWith(dear, (String) argument);
            if (conditionOperator.isNegative()) {
                cond = not(cond);
            }
            return cond;
        } else {
            // Operators with no mapping throw, so callers get an exception rather than a silently
            // dropped element.
            throw new UnsupportedOperationException("operator not supported: " + conditionOperator);
        }

        // Uses `translateProperty`, so checkout-time names are compared against checkout time
        // rather than a plain property.
        return compare(translateProperty(propertyName), operator, argument);
    }

    private static Instant nextMinute(Instant date) {
        // Uses the default time zone and locale calendar. The seconds and milliseconds are cleared
        // before adding, so 10:15:42.500 gives 10:16:00.000, and 23:59 rolls over to 00:00 of the
        // next day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getMillis());
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);

        cal.add(Calendar.MINUTE, 1);
        return Instant.valueOf(cal.getTimeInMillis());
    }

    private static Instant setMilliAndSecToNull(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Clears seconds and milliseconds to zero, so 10:15:42.500 becomes 10:15:00.000 in the
        // default time zone.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);

        return Instant.valueOf(cal.getTimeInMillis());
    }

    private boolean isNotSearch(final ConditionOperator operator) {
        return (operator == ConditionOperator.IS_NOT);
    }

    private boolean isBeforeSearch(final ConditionOperator operator) {
        return (operator == ConditionOperator.BEFORE);
    }

    private boolean isEqualsSearch(final ConditionOperator operator) {
        return (operator == ConditionOperator.IS);
    }

    @NonNls
    private static final String CHECKOUT_TIME_PROPERTY_PREFIX = "SCOT_LockedBy_";

}
