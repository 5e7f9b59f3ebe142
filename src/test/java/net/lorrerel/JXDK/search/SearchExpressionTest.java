/*
 * Turns Condition trees into find expressions with ToRegularExpressionVisitor and parses them back
 * with FindCommand.create. One test pins the exact text for a plain equality and for a conjunction
 * with a negated trash check. Another requires each of several conditions, parsed from its own
 * expression, to equal the original. The last feeds broken expressions that the parser must reject
 * with CommandFailedException. The folder given to the visitor throws on any request other than
 * connection, so a condition that asks the server fails the test.
 */
package net.lorrerel.JXDK.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.common.Instant;

import net.lorrerel.platform.PlatformManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A search condition becomes the expression the find request sends, and the find command's
 * expression parser reads that expression back into the same condition.
 */
public class SearchExpressionTest {

    /** Runs without the platform's native library. */
    @BeforeClass
    public static void pureJavaPlatform() {
        PlatformManager.setAllowNative(false);
    }

    private static final PropertyKey NAME = PropertyKey.get("Name", 0);
    private static final PropertyKey COMMENT = PropertyKey.get("Comment", 0);

    /** A folder node without a server: conditions that need none never ask it. */
    private static DbNode folder() {
        RequestFactory requests = (RequestFactory) Proxy.newProxyInstance(RequestFactory.class.getClassLoader(),
                new Class<?>[] { RequestFactory.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("connection")) {
                            return null;
                        }
                        // The exception names the called method, so a condition that needs the
                        // server shows up as a test error naming the request.
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        return new NodeAccessor() { }.createAbstractAssetFolderNode(requests, null);
    }

    private static String expression(Condition condition) throws CommandFailedException {
        // The visitor appends to a fresh StringBuilder; the expression is the text of what accept
        // returns.
        return condition.accept(new ToRegularExpressionVisitor(new StringBuilder(), folder())).toString();
    }

    private static void assertRoundTrip(Condition condition) throws CommandFailedException {
        String expression = expression(condition);
        // The expression is the assertion message, so a failure shows the text that did not parse
        // back to an equal condition.
        assertEquals(expression, condition, FindCommand.create(expression).getCondition());
    }

    @Test
    public void valuesAreAnchoredAndEscaped() throws Exception {
        // Worked example: the value clip $1=(a) becomes ^clip \$1\=\(a\)$, anchored by ^ and $,
        // with $, =, ( and ) each given a backslash while letters and the space stay as they are;
        // the Java literal doubles each backslash.
        assertEquals("Name=^clip \\$1\\=\\(a\\)$", expression(Conditions.eq(NAME, "clip $1=(a)")));
        // The negated trash check is written as NOT on a DBPATH match, and the conjunction is
        // wrapped in parentheses.
        assertEquals("(Name=^a$ AND NOT DBPATH=^/DELETEDITEMS/)",
                expression(Conditions.and(Conditions.eq(NAME, "a"), Conditions.not(Conditions.isTrashed()))));
    }

    @Test
    public void conditionsSurviveTheExpression() throws Exception {
        // The value mixes spaces, = and $, and the category text contains a comma; both must parse
        // back unchanged.
        assertRoundTrip(Conditions.and(Conditions.eq(NAME, "a b=c$ d"),
                Conditions.or(Conditions.ofType(InterplayMimeType.MASTERCLIP), Conditions.categorizedAs("News, Sports"))));
        assertRoundTrip(Conditions.or(Conditions.beginsWith(COMMENT, "x (y)"), Conditions.endsWith(COMMENT, "^z.")));
        // A search over two keys with a value holding double quotes and a backslash.
        assertRoundTrip(Conditions.contains(Arrays.asList(NAME, COMMENT), "say \"hi\" \\ bye"));
        assertRoundTrip(Conditions.and(Conditions.frameLocatorContains("scene 1, take 2"),
                Conditions.restrictionContains("until \"May\"")));
        // Both Instant arguments of the time value must survive the trip through text.
        assertRoundTrip(Conditions.and(Conditions.not(Conditions.isTrashed()),
                Conditions.gt(PropertyKey.SMOT_DIRECT, Instant.valueOf(1234567890123L, 456700))));
    }

    @Test
    public void malformedExpressionsAreRejected() {
        // Each string must throw CommandFailedException; reaching fail means the parser accepted
        // it, and the failure message names the expression.
        for (String expression : new String[] { "Name = a AND", "(Name = a", "CONTAINS(\"a\")", "NOT Name = a", "Name" }) {
            try {
                FindCommand.create(expression);
                fail(expression);
            } catch (CommandFailedException expected) {
                // the parser reports the expression
            }
        }
    }
}
