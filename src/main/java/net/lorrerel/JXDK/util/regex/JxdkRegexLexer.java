package net.lorrerel.JXDK.util.regex;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

/**
 * Splits a search expression into the tokens {@link JxdkRegexParser} reads. The expression joins
 * simple expressions with AND and OR, grouped by parentheses:
 * <ul>
 * <li>{@code key = value}, {@code key = ^value}, {@code key = value$}, {@code key = ^value$}: key
 * and value may contain blanks; special characters in the value are escaped with a backslash</li>
 * <li>{@code key > ticks}: a date property (SIMT, SMOT or another date key) after a time in 100 ns
 * ticks since 1601</li>
 * <li>{@code MIMETYPE = type}, {@code <category property> = name}</li>
 * <li>{@code CONTAINS("text", "key", ...)}, with the text and keys in double quotes</li>
 * <li>{@code ANONYMOUS_0 = "text"} (frame locators), {@code ANONYMOUS_1 = "text"} (restrictions)</li>
 * <li>{@code NOT DBPATH = ^/DELETEDITEMS/}</li>
 * </ul>
 * Which token a piece of text becomes depends on the tokens before it. Text that fits nowhere
 * becomes an invalid token, so the parser rejects the expression.
 */
public class JxdkRegexLexer extends org.antlr.runtime.Lexer
{
    /** The property whose values are the categories of an item. */
    static final String CATEGORY_PROPERTY = PropertyKey.INTERPLAY_PROPERTY_BASE_PREFIX + ".Category";

    /** Types of the significant tokens emitted so far. */
    private final List<Integer> previous = new ArrayList<Integer>();
    /** Whether the lexer is between the parentheses of CONTAINS. */
    private boolean inContains;

    public JxdkRegexLexer()
    {
    }

    public JxdkRegexLexer(CharStream input)
    {
        this(input, new RecognizerSharedState());
    }

    public JxdkRegexLexer(CharStream input, RecognizerSharedState state)
    {
        super(input, state);
    }

    public String getGrammarFileName()
    {
        return "net\\lorrerel\\JXDK\\util\\regex\\JxdkRegex.g";
    }

    /**
     * Returns the type of the token that many places back, or -1 when there are not that many. -1
     * marks the start of the expression.
     */
    private int prev(int back)
    {
        int i = previous.size() - back;
        return i >= 0 ? previous.get(i) : -1;
    }

    private int la()
    {
        return input.LA(1);
    }

    private static boolean isBlank(int c)
    {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    public void mTokens()
    {
        // Blanks become one hidden token and are not added to previous, so every context check
        // looks past them.
        if (isBlank(la()))
        {
            while (isBlank(la()))
            {
                input.consume();
            }
            state.channel = HIDDEN;
            state.type = JxdkRegexParser.WHITESPACE;
            return;
        }
        int type = nextType();
        state.type = type;
        // Invalid tokens are recorded too, so the tokens after one are judged by it.
        previous.add(type);
    }

    /**
     * Consumes the next token and returns its type.
     */
    private int nextType()
    {
        int p1 = prev(1);
        int c = la();
        // Inside CONTAINS only quoted strings, commas and the closing parenthesis are read,
        // whatever came before.
        if (inContains)
        {
            return containsToken(c);
        }
        if (c == '(')
        {
            input.consume();
            // Only a parenthesis right after CONTAINS opens an argument list; any other one groups
            // expressions.
            inContains = p1 == JxdkRegexParser.CONTAINS;
            return JxdkRegexParser.LPAREN;
        }
        if (c == ')')
        {
            input.consume();
            return JxdkRegexParser.RPAREN;
        }
        // These tokens start a new simple expression.
        if (p1 == -1 || p1 == JxdkRegexParser.LPAREN || p1 == JxdkRegexParser.AND || p1 == JxdkRegexParser.OR
                || p1 == JxdkRegexParser.NOT)
        {
            return expressionStart();
        }
        switch (p1)
        {
            case JxdkRegexParser.NDATE:
            case JxdkRegexParser.TDATE:
                return single('>', JxdkRegexParser.GREATER);
            case JxdkRegexParser.GREATER:
                return integer();
            case JxdkRegexParser.MIMETYPE:
            case JxdkRegexParser.CAWPC:
            case JxdkRegexParser.ANONYMOUS_0:
            case JxdkRegexParser.ANONYMOUS_1:
            case JxdkRegexParser.DBPATH:
                return single('=', JxdkRegexParser.EQUALS);
            case JxdkRegexParser.EQUALS:
                return afterEquals(prev(2));
            case JxdkRegexParser.CARET:
                // After DBPATH = ^ a '/' must follow. After the '^' of any other key the value
                // comes next.
                if (prev(3) == JxdkRegexParser.DBPATH)
                {
                    return single('/', JxdkRegexParser.SLASH);
                }
                value(true);
                return JxdkRegexParser.VALUE;
            case JxdkRegexParser.SLASH:
                // Only the slash after '^' leads to DELETEDITEMS. The slash after DELETEDITEMS
                // completes the expression.
                if (prev(2) == JxdkRegexParser.CARET)
                {
                    return keyword("DELETEDITEMS", JxdkRegexParser.DELETEDITEMS);
                }
                break;
            case JxdkRegexParser.DELETEDITEMS:
                return single('/', JxdkRegexParser.SLASH);
            case JxdkRegexParser.VALUE:
                if (prev(2) != JxdkRegexParser.EQUALS && prev(2) != JxdkRegexParser.CARET)
                {
                    // the value is a key
                    return single('=', JxdkRegexParser.EQUALS);
                }
                // An anchored value may end with '$', since value(true) stopped in front of it.
                if (c == '$')
                {
                    input.consume();
                    return JxdkRegexParser.DOLLAR;
                }
                break;
            default:
                break;
        }
        // after a complete simple expression only AND or OR may follow
        String word = word();
        if ("AND".equals(word))
        {
            return JxdkRegexParser.AND;
        }
        if ("OR".equals(word))
        {
            return JxdkRegexParser.OR;
        }
        return invalid();
    }

    private int expressionStart()
    {
        // The mark lets the text be reread as a property key when the word is no keyword.
        int mark = input.mark();
        String word = word();
        if ("NOT".equals(word))
        {
            return JxdkRegexParser.NOT;
        }
        // DBPATH is a keyword only after NOT; anywhere else it is read as an ordinary key.
        if ("DBPATH".equals(word) && prev(1) == JxdkRegexParser.NOT)
        {
            return JxdkRegexParser.DBPATH;
        }
        if ("CONTAINS".equals(word))
        {
            return JxdkRegexParser.CONTAINS;
        }
        if ("MIMETYPE".equals(word))
        {
            return JxdkRegexParser.MIMETYPE;
        }
        if (CATEGORY_PROPERTY.equals(word))
        {
            return JxdkRegexParser.CAWPC;
        }
        if ("ANONYMOUS_0".equals(word))
        {
            return JxdkRegexParser.ANONYMOUS_0;
        }
        if ("ANONYMOUS_1".equals(word))
        {
            return JxdkRegexParser.ANONYMOUS_1;
        }
        // a property key, which may contain blanks, ends at '=' or '>'
        input.rewind(mark);
        StringBuilder key = new StringBuilder();
        while (la() != CharStream.EOF && la() != '=' && la() != '>')
        {
            // A backslash and the character after it are both kept, so an escaped '=' or '>' stays
            // in the key.
            if (la() == '\\')
            {
                key.append((char) la());
                input.consume();
            }
            if (la() == CharStream.EOF)
            {
                break;
            }
            key.append((char) la());
            input.consume();
        }
        state.text = key.toString().trim();
        // An empty key is rejected, for example an expression that starts with '='.
        if (state.text.length() == 0)
        {
            return invalid();
        }
        // SIMT and SMOT give NDATE and every other key before '>' gives TDATE. Both expect '>' and
        // a tick count next.
        if (la() == '>')
        {
            return PropertyKey.SIMT_DIRECT.getPropertyName().equals(state.text)
                    || PropertyKey.SMOT_DIRECT.getPropertyName().equals(state.text)
                    ? JxdkRegexParser.NDATE : JxdkRegexParser.TDATE;
        }
        // The '=' is not consumed here; the VALUE case reads it as the next token.
        return JxdkRegexParser.VALUE;
    }

    private int afterEquals(int key)
    {
        switch (key)
        {
            case JxdkRegexParser.MIMETYPE:
                // MIME types and category names cannot be anchored, so a '$' stays in their text.
                value(false);
                return JxdkRegexParser.TYPE_NAME;
            case JxdkRegexParser.CAWPC:
                value(false);
                return JxdkRegexParser.CATEGORY_NAME;
            case JxdkRegexParser.ANONYMOUS_0:
            case JxdkRegexParser.ANONYMOUS_1:
                return quoted();
            case JxdkRegexParser.DBPATH:
                return single('^', JxdkRegexParser.CARET);
            default:
                // '^' becomes a token of its own, and the value follows as the next token.
                if (la() == '^')
                {
                    input.consume();
                    return JxdkRegexParser.CARET;
                }
                value(true);
                return JxdkRegexParser.VALUE;
        }
    }

    private int containsToken(int c)
    {
        if (c == ',')
        {
            input.consume();
            return JxdkRegexParser.COMMA;
        }
        if (c == ')')
        {
            input.consume();
            inContains = false;
            return JxdkRegexParser.RPAREN;
        }
        return quoted();
    }

    private int single(int c, int type)
    {
        if (la() != c)
        {
            return invalid();
        }
        input.consume();
        return type;
    }

    private int keyword(String keyword, int type)
    {
        return keyword.equals(word()) ? type : invalid();
    }

    private int integer()
    {
        StringBuilder digits = new StringBuilder();
        // No sign is accepted, so "key > -5" gives an invalid token.
        while (la() >= '0' && la() <= '9')
        {
            digits.append((char) la());
            input.consume();
        }
        return digits.length() > 0 ? JxdkRegexParser.INTEGER : invalid();
    }

    /**
     * Reads a run of letters, digits and '_', '.', '-'.
     */
    private String word()
    {
        StringBuilder word = new StringBuilder();
        while (Character.isLetterOrDigit(la()) || la() == '_' || la() == '.' || la() == '-')
        {
            word.append((char) la());
            input.consume();
        }
        return word.toString();
    }

    /**
     * Reads a value up to an unescaped ')' or (if anchored values are allowed) '$', or up to the
     * blanks before AND, OR, ')' or the end. Escapes stay in the text; trailing blanks are dropped.
     */
    private void value(boolean dollarEnds)
    {
        StringBuilder value = new StringBuilder();
        while (la() != CharStream.EOF && la() != ')' && !(dollarEnds && la() == '$'))
        {
            // Blanks inside a value are kept unless only AND, OR, ')', '$' or the end follows
            // them. "a = b c AND d = e" gives the value "b c".
            if (isBlank(la()) && blanksEndValue())
            {
                break;
            }
            if (la() == '\\')
            {
                value.append((char) la());
                input.consume();
                if (la() == CharStream.EOF)
                {
                    break;
                }
            }
            value.append((char) la());
            input.consume();
        }
        state.text = value.toString();
    }

    /**
     * Looks past the blanks at the current position without consuming anything.
     */
    private boolean blanksEndValue()
    {
        // LA(1) is the blank at hand, and i stops at the first character that is not a blank.
        int i = 1;
        while (isBlank(input.LA(i)))
        {
            i++;
        }
        int c = input.LA(i);
        if (c == CharStream.EOF || c == ')' || c == '$')
        {
            return true;
        }
        // AND and OR count only as whole upper-case words, ending at a blank, '(' or the end, so
        // "x ANDY" stays part of the value.
        return (c == 'A' && input.LA(i + 1) == 'N' && input.LA(i + 2) == 'D' && endsWord(input.LA(i + 3)))
                || (c == 'O' && input.LA(i + 1) == 'R' && endsWord(input.LA(i + 2)));
    }

    private static boolean endsWord(int c)
    {
        return isBlank(c) || c == '(' || c == CharStream.EOF;
    }

    /**
     * Reads a string in double quotes; backslash escapes stay in the text, the quotes do not.
     */
    private int quoted()
    {
        if (la() != '"')
        {
            return invalid();
        }
        input.consume();
        StringBuilder text = new StringBuilder();
        // An escaped quote does not end the string, and a string without its closing quote is
        // invalid.
        while (la() != '"')
        {
            if (la() == CharStream.EOF)
            {
                return invalid();
            }
            if (la() == '\\')
            {
                text.append((char) la());
                input.consume();
                if (la() == CharStream.EOF)
                {
                    return invalid();
                }
            }
            text.append((char) la());
            input.consume();
        }
        input.consume();
        state.text = text.toString();
        return JxdkRegexParser.NAME;
    }

    /**
     * Consumes one character that fits nowhere; the invalid token makes the parser fail.
     */
    private int invalid()
    {
        // At the end of the input there is nothing left to consume.
        if (la() != CharStream.EOF)
        {
            input.consume();
        }
        return Token.INVALID_TOKEN_TYPE;
    }
}
