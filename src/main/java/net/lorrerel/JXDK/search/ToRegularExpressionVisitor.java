package net.lorrerel.JXDK.search;

import java.util.Iterator;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.Instant;
import net.lorrerel.common.StringUtilities;

/**
 * Writes a query tree as the search expression the server's find command takes (the form
 * {@link net.lorrerel.JXDK.util.regex.JxdkRegexParser} reads back): values are regular
 * expressions with their special characters escaped, times are 100 ns ticks since 1601, and
 * folders are matched by their database path. Conditions without such a form are written as
 * {@link ToStringVisitor} writes them. Like that visitor, every visit returns the shared buffer.
 */
public class ToRegularExpressionVisitor extends ToStringVisitor {

    /** 100 ns ticks between 1601-01-01 and 1970-01-01 */
    private static final long BASE_OFFSET = 11644473600000L * 10000L;
    /**
     * Prefix match, so it also covers everything below the deleted items folder.
     */
    private static final String DELETED_ITEMS = "DBPATH=^/DELETEDITEMS/";

    private final StringBuilder buf;
    private final DbNode node;

    /**
     * @param node the node whose project resolves special folders
     */
    public ToRegularExpressionVisitor(StringBuilder buf, DbNode node) {
        super(buf);
        if (node == null) {
            throw new NullPointerException("node");
        }
        // This is the same buffer the superclass writes to, so inherited and overridden visits
        // append in one sequence.
        this.buf = buf;
        this.node = node;
    }

    /**
     * Example: one millisecond after 1970 with no extra nanoseconds gives 10000 +
     * 116444736000000000 = 116444736000010000.
     */
    static String ticks(Instant instant) {
        return Long.toString(instant.getMillis() * 10000L + BASE_OFFSET + instant.getNanos() / 100);
    }

    /**
     * Only times are written unescaped. Every other value is turned into text and escaped, so a
     * null value is written as "null".
     */
    private void appendValue(Object value) {
        buf.append(value instanceof Instant ? ticks((Instant) value)
                : StringUtilities.escapeSpecialCharacters(String.valueOf(value)));
    }

    @Override
    public StringBuilder visitNot(NotCondition condition) throws CommandFailedException {
        // A trashed operand is written without parentheses, as "NOT DBPATH=^/DELETEDITEMS/".
        if (condition.getCondition() instanceof TrashedCondition) {
            return buf.append("NOT ").append(DELETED_ITEMS);
        }
        buf.append("NOT (");
        condition.getCondition().accept(this);
        return buf.append(")");
    }

    @Override
    public StringBuilder visitTrashed(TrashedCondition trashedCondition) {
        return buf.append(DELETED_ITEMS);
    }

    /**
     * "key=^value$" for equality, "key>ticks" and so on for the other operators.
     */
    @Override
    public StringBuilder visitBinaryRelation(BinaryRelationCondition binaryRelation) throws CommandFailedException {
        binaryRelation.getTerm().accept(this);
        // Times are never anchored. An equality on an Instant falls through to the operator form
        // followed by ticks.
        if (binaryRelation.getOperator() == RelationalOperator.EQUALS && !(binaryRelation.getValue() instanceof Instant)) {
            buf.append("=^");
            appendValue(binaryRelation.getValue());
            return buf.append("$");
        }
        // The operator is written in its string form.
        buf.append(binaryRelation.getOperator());
        appendValue(binaryRelation.getValue());
        return buf;
    }

    /**
     * CONTAINS("text", "key", ...) for containment, "key=^value" and "key=value$" (joined by
     * OR for several keys) for the other operators.
     */
    @Override
    public StringBuilder visitTextMatch(TextMatchCondition textMatch) {
        if (textMatch.getOperator() == TextMatchCondition.Operator.CONTAINS) {
            buf.append("CONTAINS(").append(quote(textMatch.getValue()));
            for (PropertyKey key : textMatch.getKeys()) {
                buf.append(", ").append(quote(key.getPropertyName()));
            }
            return buf.append(")");
        }
        // With no keys, nothing is written for these operators.
        boolean several = textMatch.getKeys().size() > 1;
        if (several) {
            buf.append("(");
        }
        for (Iterator<PropertyKey> keys = textMatch.getKeys().iterator(); keys.hasNext();) {
            buf.append(keys.next().getPropertyName()).append("=");
            if (textMatch.getOperator() == TextMatchCondition.Operator.BEGINS_WITH) {
                buf.append("^");
                appendValue(textMatch.getValue());
            } else {
                appendValue(textMatch.getValue());
                buf.append("$");
            }
            if (keys.hasNext()) {
                buf.append(" OR ");
            }
        }
        return several ? buf.append(")") : buf;
    }

    private static String quote(String text) {
        // Backslashes are doubled before quotes are escaped; the other order would also double the
        // backslash added before each quote. Example: a"b\ becomes "a\"b\\".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public StringBuilder visitType(TypeCondition typeCondition) {
        // With no types, nothing is written. Each type is appended in its string form, unescaped.
        boolean several = typeCondition.getTypes().size() > 1;
        if (several) {
            buf.append("(");
        }
        for (Iterator<InterplayMimeType> types = typeCondition.getTypes().iterator(); types.hasNext();) {
            buf.append("MIMETYPE=").append(types.next());
            if (types.hasNext()) {
                buf.append(" OR ");
            }
        }
        return several ? buf.append(")") : buf;
    }

    @Override
    public StringBuilder visitCategory(CategoryCondition categoryCondition) {
        buf.append(PropertyKey.INTERPLAY_PROPERTY_BASE_PREFIX).append(".Category=");
        appendValue(categoryCondition.getCategory());
        return buf;
    }

    @Override
    public StringBuilder visitFrameLocator(FrameLocatorCondition frameLocatorCondition) {
        // The value is escaped and wrapped in double quotes, not anchored.
        return buf.append("ANONYMOUS_0=\"").append(StringUtilities.escapeSpecialCharacters(frameLocatorCondition.getValue())).append("\"");
    }

    @Override
    public StringBuilder visitRestriction(RestrictionCondition restrictionCondition) {
        return buf.append("ANONYMOUS_1=\"").append(StringUtilities.escapeSpecialCharacters(restrictionCondition.getValue())).append("\"");
    }

    @Override
    public StringBuilder visitContainment(ContainmentCondition containmentCondition) throws CommandFailedException {
        return appendBelow(containmentCondition.getNode().getDbPath(), containmentCondition.isRecursive());
    }

    @Override
    public StringBuilder visitSpecialContainment(SpecialContainmentCondition containmentCondition) throws CommandFailedException {
        // The special folder comes from the project of this visitor's node, not from the
        // condition.
        DbNode folder = JXDKUtilities.getProjectNode(node).getSpecialFolder(containmentCondition.getFolderType());
        return appendBelow(folder.getDbPath(), containmentCondition.isRecursive());
    }

    /**
     * Items below a folder: "DBPATH=^path/" recursively, "DBPATH=^path/[^/]*$" directly below.
     */
    private StringBuilder appendBelow(String dbPath, boolean recursive) {
        buf.append("DBPATH=^");
        // The trailing slash keeps "/a/b" from also matching "/a/bc". Leaving escaping aside,
        // "/a/b" recursive gives "DBPATH=^/a/b/".
        appendValue(dbPath.endsWith("/") ? dbPath : dbPath + "/");
        // This suffix is appended raw, so it stays a regular expression after the escaped path.
        return recursive ? buf : buf.append("[^/]*$");
    }
}
