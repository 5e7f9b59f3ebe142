/*
 * Parses a token stream from JxdkRegexLexer into a search Condition built with Conditions, and
 * builds an ANTLR tree of the matched tokens alongside it. expression requires the whole input to
 * be one or_expression followed by EOF. or_expression joins and_expressions with OR, and
 * and_expression joins simple_expressions with AND, so AND groups tighter than OR; a parenthesised
 * simple_expression recurses back into or_expression. simple_expression uses the DFA4 tables to
 * choose one of thirteen alternatives, matches its tokens and builds a leaf condition. Recognition
 * errors are not recovered from inside a rule; every rule rethrows them to its caller, and all
 * rules share the adaptor field.
 */
package net.lorrerel.JXDK.util.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.Instant;
import net.lorrerel.common.StringUtilities;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.DFA;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * ANTLR 3 Parser subclass whose rule methods each return a scope object holding both the built
 * Condition and the token tree for the text the rule matched.
 */
public class JxdkRegexParser extends Parser
{
    /**
     * Indexed by token type, so each name sits at the position of its constant below: AND=4 is at
     * index 4 and WHITESPACE=59 is the last of the sixty entries. Changing a token type means
     * changing both places together.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "AND", "OR", "NDATE", "GREATER", "INTEGER", "TDATE", "MIMETYPE", "EQUALS", "TYPE_NAME", "CAWPC", "CATEGORY_NAME", "CONTAINS", "LPAREN", "NAME", "COMMA", "RPAREN", "NOT", "DBPATH", "CARET", "SLASH", "DELETEDITEMS", "ANONYMOUS_0", "ANONYMOUS_1", "VALUE", "DOLLAR", "ANONYMOUS", "ZERO", "ONE", "CATEGORY", "NUMBER", "TIME", "COM", "AVID", "WORKGROUP", "PROPERTY", "SYSTEM", "MODIFIEDDATE", "CREATIONDATE", "SIMT", "SMOT", "DIGIT", "DQUOTE", "TYPE_NAME_COMPONENT", "CATEGORY_NAME_COMPONENT", "CATEGORY_MATCH", "NAME_COMPONENT", "DATENAME", "CAWPS", "DOT", "CAWP", "ASTERISK", "QUESMARK", "BACKSLASH", "SPACE", "VALUE_COMPONENT", "WHITESPACE"
    };
    public static final int CATEGORY=32;
    public static final int CAWPS=51;
    public static final int CONTAINS=15;
    public static final int CATEGORY_NAME_COMPONENT=47;
    public static final int ANONYMOUS_1=26;
    public static final int ANONYMOUS_0=25;
    /**
     * Same value as the runtime's end-of-input type; expression matches it to insist that no
     * tokens remain after the top-level or_expression.
     */
    public static final int EOF=-1;
    public static final int DATENAME=50;
    public static final int TYPE_NAME_COMPONENT=46;
    public static final int WORKGROUP=37;
    public static final int DIGIT=44;
    public static final int TDATE=9;
    public static final int AVID=36;
    public static final int SIMT=42;
    public static final int ASTERISK=54;
    public static final int VALUE_COMPONENT=58;
    public static final int AND=4;
    public static final int ONE=31;
    public static final int GREATER=7;
    public static final int CATEGORY_NAME=14;
    public static final int NUMBER=33;
    public static final int NAME_COMPONENT=49;
    public static final int OR=5;
    public static final int SLASH=23;
    public static final int LPAREN=16;
    public static final int NAME=17;
    public static final int VALUE=27;
    public static final int DBPATH=21;
    public static final int NOT=20;
    public static final int CAWP=53;
    public static final int PROPERTY=38;
    public static final int CARET=22;
    public static final int RPAREN=19;
    public static final int SMOT=43;
    public static final int DOLLAR=28;
    public static final int DQUOTE=45;
    public static final int TIME=34;
    public static final int SPACE=57;
    public static final int INTEGER=8;
    public static final int TYPE_NAME=12;
    public static final int CAWPC=13;
    public static final int CATEGORY_MATCH=48;
    public static final int NDATE=6;
    public static final int MIMETYPE=10;
    public static final int SYSTEM=39;
    public static final int DOT=52;
    public static final int COM=35;
    public static final int COMMA=18;
    public static final int DELETEDITEMS=24;
    public static final int BACKSLASH=56;
    public static final int EQUALS=11;
    public static final int MODIFIEDDATE=40;
    public static final int CREATIONDATE=41;
    public static final int QUESMARK=55;
    public static final int ANONYMOUS=29;
    public static final int ZERO=30;
    public static final int WHITESPACE=59;


        /**
         * Starts with fresh shared recognizer state, which holds the follow stack that the rule
         * methods push and pop.
         */
        public JxdkRegexParser(TokenStream input) {
            this(input, new RecognizerSharedState());
        }
        /**
         * Lets several recognizers share one state object, including its follow stack and error
         * flags.
         */
        public JxdkRegexParser(TokenStream input, RecognizerSharedState state) {
            super(input, state);
        }
        

    /**
     * Every rule method creates its nil roots and token nodes through this adaptor, so the tree
     * types follow whatever adaptor is set here.
     */
    protected TreeAdaptor adaptor = new CommonTreeAdaptor();

    /**
     * Rules read the field each time they create a node, so a replacement only affects trees built
     * after the call; set it before calling expression.
     */
    public void setTreeAdaptor(TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }
    public TreeAdaptor getTreeAdaptor() {
        return adaptor;
    }

    /**
     * The runtime looks up token names here when it formats error messages, which is why the array
     * order must match the type constants.
     */
    public String[] getTokenNames() { return JxdkRegexParser.tokenNames; }
    /**
     * Reported by the runtime as the source of this parser's grammar in diagnostics.
     */
    public String getGrammarFileName() { return "net\\lorrerel\\JXDK\\util\\regex\\JxdkRegex.g"; }


    /**
     * Receives runtime error text at WARNING from emitErrorMessage, a FINEST trace for each leaf
     * condition built, and the parsed result from main at INFO.
     */
    private static final Logger LOG = Logger.getLogger(JxdkRegexParser.class.getName());
    /**
     * Multiplied by FACTOR so it is in the same units as the INTEGER timestamps that
     * stringToInstant receives, where FACTOR of those units make one millisecond.
     */
    static final long     BASE_OFFSET = 11644473600000L * 10000L;
    /**
     * Divisor from raw timestamp units to milliseconds; with it, one raw unit is a ten-thousandth
     * of a millisecond.
     */
    static final long     FACTOR      = 10000L;
    /**
     * Turns a leftover raw unit into nanoseconds: ten thousand units are one millisecond, that is
     * 1,000,000 ns, so each unit is 100 ns.
     */
    static final long     NANO_FACTOR = 100L;

    /**
     * Command-line entry: parses the file named by the first argument and logs the resulting
     * condition. With no argument, args[0] throws ArrayIndexOutOfBoundsException.
     */
    public static void main ( String [] args ) throws Exception
    {
        // The lexer reads the whole file through ANTLRFileStream, and CommonTokenStream buffers
        // its tokens for the parser's lookahead.
        JxdkRegexLexer lex = new JxdkRegexLexer( new ANTLRFileStream( args[0] ) );
        CommonTokenStream tokens = new CommonTokenStream( lex );
        JxdkRegexParser par = new JxdkRegexParser( tokens );
        try
        {
            // Only the Condition is kept; the tree in the same return scope is discarded.
            Condition c = par.expression().c;
            LOG.info(c.toString());
        }
        catch ( RecognitionException ex )
        {
            // Only recognition errors are caught and printed; any other exception leaves main
            // through its throws clause.
            ex.printStackTrace();
        }
    }

    /**
     * Throws at once with the expected token type and the input positioned at the bad token; the
     * follow set is not consulted, so this path performs no recovery.
     */
    protected void mismatch(IntStream input, int ttype, BitSet follow)
            throws RecognitionException {
        throw new MismatchedTokenException(ttype, input);
    }

    /**
     * Replaces the runtime's default of printing to standard error, so parse error text goes to
     * the class logger at WARNING.
     */
    public void emitErrorMessage( String msg )
    {
        LOG.warning(msg);
    }


    // a utility function to convert a string to an Instant
    private Instant stringToInstant( String in )
    {

        // Long.parseLong throws NumberFormatException for null text or anything beyond an optional
        // sign and decimal digits, and that exception leaves the rule uncaught.
        long timeStamp = Long.parseLong( in );

        // Integer division truncates toward zero. For timeStamp = BASE_OFFSET + 12345 this gives
        // 12345 / 10000 = 1 millisecond; for BASE_OFFSET - 12345 it gives -1, not -2.
        long millis = ( timeStamp - BASE_OFFSET ) / FACTOR;
        // Recovers the sub-millisecond remainder in raw units and scales it. Continuing the
        // example, (12345 - 1 * 10000) * 100 = 234500 ns, and for the negative case (-12345 +
        // 10000) * 100 = -234500 ns, so the sign follows the timestamp.
        long nanos = ( timeStamp - BASE_OFFSET - ( millis * FACTOR ) ) * NANO_FACTOR;

        // Rejects any nanosecond part of a full millisecond or more in either direction before it
        // is handed to Instant.
        if ( nanos > 999999 || nanos < -999999 )
        {
            throw new IllegalArgumentException( nanos + " > 999999 or < -999999  (timeStamp=" + timeStamp + ")" );
        }

        // The preceding range check keeps nanos within ±999999, so the int cast cannot change its
        // value.
        return Instant.valueOf( millis, (int) nanos );
    }


    /**
     * Undoes two escapes in the text of a contains search. String.replace works left to right on
     * literal, non-overlapping matches, and the order of the two calls matters: input a,
     * backslash, backslash, quote, b becomes a, backslash, quote, b after the first call and a,
     * quote, b after the second. Null is returned unchanged.
     */
    private String escapeBackSlashAndDoubleQuote(String value) {
      if (value!=null){
        value = value.replace("\\\\","\\");
        value = value.replace("\\\"","\"");
      }
      return value;
    }

    /**
     * Return scope for expression; start and stop tokens come from ParserRuleReturnScope, c holds
     * the built condition, and tree holds the token tree.
     */
    public static class expression_return extends ParserRuleReturnScope {
        public Condition c;
        Object tree;
        public Object getTree() { return tree; }
    };


    // $ANTLR start "expression"
    public final JxdkRegexParser.expression_return expression() throws RecognitionException {
        // Each call builds a new scope, so the condition and tree belong to this call only.
        JxdkRegexParser.expression_return retval = new JxdkRegexParser.expression_return();
        // Records the first lookahead token before anything is consumed, so the tree can later be
        // bounded by start and stop.
        retval.start = input.LT(1);

        Object root_0 = null;

        Token EOF1=null;
        JxdkRegexParser.or_expression_return e = null;


        Object EOF1_tree=null;

        try {
            {
            // A nil root collects the child trees; rulePostProcessing below decides what the final
            // root becomes.
            root_0 = adaptor.nil();


            // The follow set is pushed before the sub-rule call and popped right after it; leaving
            // it on the stack would leave a stale entry for later error handling.
            pushFollow(FOLLOW_or_expression_in_expression78);
            e=or_expression();

            state._fsp--;

            adaptor.addChild(root_0, e.getTree());
            // Matching EOF here makes leftover tokens an error, raised through the overridden
            // mismatch as a MismatchedTokenException.
            EOF1=(Token)match(input,EOF,FOLLOW_EOF_in_expression80); 


              // The top-level condition is whatever or_expression built; expression adds no
              // condition of its own.
              retval.c =  e != null ? e.c : null ;



            }

            // LT(-1) is the last token consumed, here the token just before EOF was matched.
            retval.stop = input.LT(-1);



                        // The runtime collapses a nil root that has one child into that child, so
                        // the returned tree does not carry a needless empty node.
                        retval.tree = adaptor.rulePostProcessing(root_0);
                        adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException re) {
            // Rethrowing instead of reporting and recovering means one bad token aborts the whole
            // parse and reaches the caller.
            throw re;
        }
        return retval;
    }
    // $ANTLR end "expression"

    public static class and_expression_return extends ParserRuleReturnScope {
        public Condition c;
        Object tree;
        public Object getTree() { return tree; }
    };


    // $ANTLR start "and_expression"
    public final JxdkRegexParser.and_expression_return and_expression() throws RecognitionException {
        // Parses one simple_expression, then folds in further ones for as long as the next token
        // is AND.
        JxdkRegexParser.and_expression_return retval = new JxdkRegexParser.and_expression_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token AND2=null;
        JxdkRegexParser.simple_expression_return e = null;


        Object AND2_tree=null;

        try {
            {
            root_0 = adaptor.nil();


            pushFollow(FOLLOW_simple_expression_in_and_expression95);
            e=simple_expression();

            state._fsp--;

            adaptor.addChild(root_0, e.getTree());
            // The first operand seeds the accumulator, so a lone simple_expression is returned
            // without any and() wrapper.
            retval.c = e != null ? e.c : null;

            // One token of lookahead decides the loop: AND continues it, and any other token,
            // including OR, RPAREN or EOF, ends it and is left for the caller.
            loop1:
            do {
                int alt1=2;
                int LA1_0 = input.LA(1);

                if ( (LA1_0==AND) ) {
                    alt1=1;
                }


                switch (alt1) {
            	case 1 :
            	    {
            	    AND2=(Token)match(input,AND,FOLLOW_AND_in_and_expression100); 

            	    AND2_tree = adaptor.create(AND2);
            	    // The AND token becomes a sibling under the nil root rather than a subtree
            	    // root, so the tree keeps the flat token order.
            	    adaptor.addChild(root_0, AND2_tree);


            	    pushFollow(FOLLOW_simple_expression_in_and_expression104);
            	    e=simple_expression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, e.getTree());
            	    // Left fold: a AND b AND c is built as and(and(a, b), c), in input order.
            	    retval.c = Conditions.and( retval.c, e != null ? e.c : null );

            	    }
            	    break;

            	default :
            	    break loop1;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);



                        retval.tree = adaptor.rulePostProcessing(root_0);
                        adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException re) {
            throw re;
        }
        return retval;
    }
    // $ANTLR end "and_expression"

    public static class or_expression_return extends ParserRuleReturnScope {
        public Condition c;
        Object tree;
        public Object getTree() { return tree; }
    };


    // $ANTLR start "or_expression"
    public final JxdkRegexParser.or_expression_return or_expression() throws RecognitionException {
        // Parses one and_expression, then folds in further ones for as long as the next token is
        // OR.
        JxdkRegexParser.or_expression_return retval = new JxdkRegexParser.or_expression_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token OR3=null;
        JxdkRegexParser.and_expression_return e = null;


        Object OR3_tree=null;

        try {
            {
            root_0 = adaptor.nil();


            pushFollow(FOLLOW_and_expression_in_or_expression120);
            // Because and_expression consumes AND chains first, x AND y OR z arrives here as
            // and(x, y) and then z, giving or(and(x, y), z).
            e=and_expression();

            state._fsp--;

            adaptor.addChild(root_0, e.getTree());
            // A single and_expression with no OR after it is passed through unchanged.
            retval.c = e != null ? e.c : null;

            loop2:
            do {
                int alt2=2;
                int LA2_0 = input.LA(1);

                // Only OR continues the loop; RPAREN or EOF ends it and returns control to
                // simple_expression or expression.
                if ( (LA2_0==OR) ) {
                    alt2=1;
                }


                switch (alt2) {
            	case 1 :
            	    {
            	    OR3=(Token)match(input,OR,FOLLOW_OR_in_or_expression124); 

            	    OR3_tree = adaptor.create(OR3);
            	    adaptor.addChild(root_0, OR3_tree);


            	    pushFollow(FOLLOW_and_expression_in_or_expression128);
            	    e=and_expression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, e.getTree());
            	    // Left fold as in and_expression: a OR b OR c becomes or(or(a, b), c).
            	    retval.c = Conditions.or( retval.c, e != null ? e.c : null );

            	    }
            	    break;

            	default :
            	    break loop2;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);



                        retval.tree = adaptor.rulePostProcessing(root_0);
                        adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException re) {
            throw re;
        }
        return retval;
    }
    // $ANTLR end "or_expression"

    public static class simple_expression_return extends ParserRuleReturnScope {
        public Condition c;
        Object tree;
        public Object getTree() { return tree; }
    };


    // $ANTLR start "simple_expression"
    public final JxdkRegexParser.simple_expression_return simple_expression() throws RecognitionException {
        // Every branch below follows the same pattern: match a fixed token sequence, add each
        // token under a nil root, then build one Condition from the texts of the labelled tokens.
        JxdkRegexParser.simple_expression_return retval = new JxdkRegexParser.simple_expression_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token date=null;
        Token time=null;
        Token type=null;
        Token cat=null;
        Token search=null;
        Token name=null;
        Token param=null;
        Token GREATER4=null;
        Token GREATER5=null;
        Token MIMETYPE6=null;
        Token EQUALS7=null;
        Token CAWPC8=null;
        Token EQUALS9=null;
        Token CONTAINS10=null;
        Token LPAREN11=null;
        Token COMMA12=null;
        Token COMMA13=null;
        Token RPAREN14=null;
        Token NOT15=null;
        Token DBPATH16=null;
        Token EQUALS17=null;
        Token CARET18=null;
        Token SLASH19=null;
        Token DELETEDITEMS20=null;
        Token SLASH21=null;
        Token ANONYMOUS22=null;
        Token EQUALS23=null;
        Token ANONYMOUS24=null;
        Token EQUALS25=null;
        Token EQUALS26=null;
        Token CARET27=null;
        Token EQUALS28=null;
        Token DOLLAR29=null;
        Token EQUALS30=null;
        Token CARET31=null;
        Token DOLLAR32=null;
        Token EQUALS33=null;
        Token LPAREN34=null;
        Token RPAREN35=null;
        Token props=null;
        // Collects each NAME token after the search term of a contains clause; it is created
        // lazily when the first such name is matched.
        List list_props=null;
        JxdkRegexParser.or_expression_return expr = null;


        Object date_tree=null;
        Object time_tree=null;
        Object type_tree=null;
        Object cat_tree=null;
        Object search_tree=null;
        Object name_tree=null;
        Object param_tree=null;
        Object GREATER4_tree=null;
        Object GREATER5_tree=null;
        Object MIMETYPE6_tree=null;
        Object EQUALS7_tree=null;
        Object CAWPC8_tree=null;
        Object EQUALS9_tree=null;
        Object CONTAINS10_tree=null;
        Object LPAREN11_tree=null;
        Object COMMA12_tree=null;
        Object COMMA13_tree=null;
        Object RPAREN14_tree=null;
        Object NOT15_tree=null;
        Object DBPATH16_tree=null;
        Object EQUALS17_tree=null;
        Object CARET18_tree=null;
        Object SLASH19_tree=null;
        Object DELETEDITEMS20_tree=null;
        Object SLASH21_tree=null;
        Object ANONYMOUS22_tree=null;
        Object EQUALS23_tree=null;
        Object ANONYMOUS24_tree=null;
        Object EQUALS25_tree=null;
        Object EQUALS26_tree=null;
        Object CARET27_tree=null;
        Object EQUALS28_tree=null;
        Object DOLLAR29_tree=null;
        Object EQUALS30_tree=null;
        Object CARET31_tree=null;
        Object DOLLAR32_tree=null;
        Object EQUALS33_tree=null;
        Object LPAREN34_tree=null;
        Object RPAREN35_tree=null;
        Object props_tree=null;

        try {
            int alt4=13;
            // Alternatives 9 to 12 all begin with VALUE EQUALS and differ only by a CARET after
            // EQUALS or a DOLLAR after the second VALUE, so one token of lookahead is not enough;
            // DFA4 scans ahead to choose. If no alternative fits, predict throws a
            // NoViableAltException.
            alt4 = dfa4.predict(input);
            switch (alt4) {
                case 1 :
                    {
                    root_0 = adaptor.nil();


                    // The date token's own text is used as the property name, and the INTEGER
                    // after GREATER is the timestamp.
                    date=(Token)match(input,NDATE,FOLLOW_NDATE_in_simple_expression156); 
                    date_tree = adaptor.create(date);
                    adaptor.addChild(root_0, date_tree);


                    GREATER4=(Token)match(input,GREATER,FOLLOW_GREATER_in_simple_expression158); 
                    GREATER4_tree = adaptor.create(GREATER4);
                    adaptor.addChild(root_0, GREATER4_tree);


                    time=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_simple_expression162); 
                    time_tree = adaptor.create(time);
                    adaptor.addChild(root_0, time_tree);


                      // get the timeStamp
                     Instant instant = stringToInstant( time != null ? time.getText() : null );

                     // create the condition
                     retval.c = Conditions.gt( PropertyKey.get( date != null ? date.getText() : null, 0 ), instant );

                     LOG.finest( "date condition: date > " + ( date != null ? date.getText() : null ) + " time > " + ( time != null ? time.getText() : null ) );


                    }
                    break;
                case 2 :
                    {
                    root_0 = adaptor.nil();


                    // Same as the previous alternative except that a TDATE token names the
                    // property; the condition built is identical in form.
                    date=(Token)match(input,TDATE,FOLLOW_TDATE_in_simple_expression173); 
                    date_tree = adaptor.create(date);
                    adaptor.addChild(root_0, date_tree);


                    GREATER5=(Token)match(input,GREATER,FOLLOW_GREATER_in_simple_expression175); 
                    GREATER5_tree = adaptor.create(GREATER5);
                    adaptor.addChild(root_0, GREATER5_tree);


                    time=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_simple_expression179); 
                    time_tree = adaptor.create(time);
                    adaptor.addChild(root_0, time_tree);


                      // get the timeStamp
                     Instant instant = stringToInstant( time != null ? time.getText() : null );

                     // create the condition
                     retval.c = Conditions.gt( PropertyKey.get( date != null ? date.getText() : null, 0 ), instant );

                     LOG.finest( "date condition: date > " + ( date != null ? date.getText() : null ) + " time > " + ( time != null ? time.getText() : null ) );


                    }
                    break;
                case 3 :
                    {
                    root_0 = adaptor.nil();


                    MIMETYPE6=(Token)match(input,MIMETYPE,FOLLOW_MIMETYPE_in_simple_expression189); 
                    MIMETYPE6_tree = adaptor.create(MIMETYPE6);
                    adaptor.addChild(root_0, MIMETYPE6_tree);


                    EQUALS7=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression191); 
                    EQUALS7_tree = adaptor.create(EQUALS7);
                    adaptor.addChild(root_0, EQUALS7_tree);


                    type=(Token)match(input,TYPE_NAME,FOLLOW_TYPE_NAME_in_simple_expression195); 
                    type_tree = adaptor.create(type);
                    adaptor.addChild(root_0, type_tree);


                     // The TYPE_NAME text is looked up with InterplayMimeType.get and the result
                     // is wrapped by Conditions.ofType.
                     retval.c = Conditions.ofType( InterplayMimeType.get( type != null ? type.getText() : null ) );

                     LOG.finest( "type condition: type = " + ( type != null ? type.getText() : null ) );


                    }
                    break;
                case 4 :
                    {
                    root_0 = adaptor.nil();


                    CAWPC8=(Token)match(input,CAWPC,FOLLOW_CAWPC_in_simple_expression206); 
                    CAWPC8_tree = adaptor.create(CAWPC8);
                    adaptor.addChild(root_0, CAWPC8_tree);


                    EQUALS9=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression208); 
                    EQUALS9_tree = adaptor.create(EQUALS9);
                    adaptor.addChild(root_0, EQUALS9_tree);


                    cat=(Token)match(input,CATEGORY_NAME,FOLLOW_CATEGORY_NAME_in_simple_expression212); 
                    cat_tree = adaptor.create(cat);
                    adaptor.addChild(root_0, cat_tree);


                     // The category text is unescaped before matching, while the FINEST log line
                     // shows the raw token text.
                     retval.c = Conditions.categorizedAs( StringUtilities.unescapeSpecialCharacters( cat != null ? cat.getText() : null ) );

                     LOG.finest( "category condition: category = " + ( cat != null ? cat.getText() : null ) );


                    }
                    break;
                case 5 :
                    {
                    root_0 = adaptor.nil();


                    CONTAINS10=(Token)match(input,CONTAINS,FOLLOW_CONTAINS_in_simple_expression222); 
                    CONTAINS10_tree = adaptor.create(CONTAINS10);
                    adaptor.addChild(root_0, CONTAINS10_tree);


                    LPAREN11=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_simple_expression224); 
                    LPAREN11_tree = adaptor.create(LPAREN11);
                    adaptor.addChild(root_0, LPAREN11_tree);


                    search=(Token)match(input,NAME,FOLLOW_NAME_in_simple_expression228); 
                    search_tree = adaptor.create(search);
                    adaptor.addChild(root_0, search_tree);


                    COMMA12=(Token)match(input,COMMA,FOLLOW_COMMA_in_simple_expression230); 
                    COMMA12_tree = adaptor.create(COMMA12);
                    adaptor.addChild(root_0, COMMA12_tree);


                    props=(Token)match(input,NAME,FOLLOW_NAME_in_simple_expression234); 
                    props_tree = adaptor.create(props);
                    adaptor.addChild(root_0, props_tree);


                    // The search term and the first property name are required, so a contains
                    // clause always has at least one property before RPAREN.
                    if ( list_props == null ) {
                        list_props = new ArrayList();
                    }
                    list_props.add( props );


                    loop3:
                    do {
                        // Each COMMA seen here must be followed by another NAME; a trailing comma
                        // before RPAREN fails in match.
                        int alt3=2;
                        int LA3_0 = input.LA(1);

                        if ( (LA3_0==COMMA) ) {
                            alt3=1;
                        }


                        switch (alt3) {
                    	case 1 :
                    	    {
                    	    COMMA13=(Token)match(input,COMMA,FOLLOW_COMMA_in_simple_expression237); 
                    	    COMMA13_tree = adaptor.create(COMMA13);
                    	    adaptor.addChild(root_0, COMMA13_tree);


                    	    props=(Token)match(input,NAME,FOLLOW_NAME_in_simple_expression241); 
                    	    props_tree = adaptor.create(props);
                    	    adaptor.addChild(root_0, props_tree);


                    	    if ( list_props == null ) {
                    	        list_props = new ArrayList();
                    	    }
                    	    list_props.add( props );


                    	    }
                    	    break;

                    	default :
                    	    break loop3;
                        }
                    } while (true);


                    RPAREN14=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_simple_expression245); 
                    RPAREN14_tree = adaptor.create(RPAREN14);
                    adaptor.addChild(root_0, RPAREN14_tree);



                      // Keys keep the order in which the names appear. The cast requires every
                      // collected token to be a CommonToken.
                      List<PropertyKey> keys = new ArrayList<PropertyKey>( list_props.size() );
                      for ( Object prop : list_props )
                      {
                          keys.add( PropertyKey.get( ((CommonToken)prop).getText(), 0 ) );
                      }

                      // Unlike the other alternatives, the search text goes through
                      // escapeBackSlashAndDoubleQuote instead of
                      // StringUtilities.unescapeSpecialCharacters.
                      String result = escapeBackSlashAndDoubleQuote(search!=null?search.getText():null);

                      retval.c = Conditions.contains( keys, result );

                      // The property list string is assembled only when FINE is loggable, although
                      // the message is then written at FINEST.
                      if ( LOG.isLoggable( Level.FINE ) )
                      {
                          StringBuilder b = new StringBuilder( " properties = {" );
                          // The counter puts a separator before every name after the first, so
                          // names a and b give properties = {a, b}.
                          int i = 0;
                          for ( Object prop : list_props )
                          {
                              i++ ;
                              if ( i > 1 )
                                  b.append( ", " );
                              b.append( ((CommonToken)prop).getText() );
                          }
                          b.append( "}" );
                          LOG.finest( "contains condition: search=" + (search!=null?search.getText():null) + b.toString() );
                      }


                    }
                    break;
                case 6 :
                    {
                    root_0 = adaptor.nil();


                    // Every token in this sequence is fixed and none of their texts is read; the
                    // condition is always the negation of isTrashed.
                    NOT15=(Token)match(input,NOT,FOLLOW_NOT_in_simple_expression253); 
                    NOT15_tree = adaptor.create(NOT15);
                    adaptor.addChild(root_0, NOT15_tree);


                    DBPATH16=(Token)match(input,DBPATH,FOLLOW_DBPATH_in_simple_expression255); 
                    DBPATH16_tree = adaptor.create(DBPATH16);
                    adaptor.addChild(root_0, DBPATH16_tree);


                    EQUALS17=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression257); 
                    EQUALS17_tree = adaptor.create(EQUALS17);
                    adaptor.addChild(root_0, EQUALS17_tree);


                    CARET18=(Token)match(input,CARET,FOLLOW_CARET_in_simple_expression259); 
                    CARET18_tree = adaptor.create(CARET18);
                    adaptor.addChild(root_0, CARET18_tree);


                    SLASH19=(Token)match(input,SLASH,FOLLOW_SLASH_in_simple_expression261); 
                    SLASH19_tree = adaptor.create(SLASH19);
                    adaptor.addChild(root_0, SLASH19_tree);


                    DELETEDITEMS20=(Token)match(input,DELETEDITEMS,FOLLOW_DELETEDITEMS_in_simple_expression263); 
                    DELETEDITEMS20_tree = adaptor.create(DELETEDITEMS20);
                    adaptor.addChild(root_0, DELETEDITEMS20_tree);


                    SLASH21=(Token)match(input,SLASH,FOLLOW_SLASH_in_simple_expression265); 
                    SLASH21_tree = adaptor.create(SLASH21);
                    adaptor.addChild(root_0, SLASH21_tree);


                    retval.c = Conditions.not(Conditions.isTrashed());

                    LOG.finest("not deleted condition");


                    }
                    break;
                case 7 :
                    {
                    root_0 = adaptor.nil();


                    // The NAME text is unescaped and passed to frameLocatorContains.
                    ANONYMOUS22=(Token)match(input,ANONYMOUS_0,FOLLOW_ANONYMOUS_0_in_simple_expression274); 
                    ANONYMOUS22_tree = adaptor.create(ANONYMOUS22);
                    adaptor.addChild(root_0, ANONYMOUS22_tree);


                    EQUALS23=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression276); 
                    EQUALS23_tree = adaptor.create(EQUALS23);
                    adaptor.addChild(root_0, EQUALS23_tree);


                    name=(Token)match(input,NAME,FOLLOW_NAME_in_simple_expression280); 
                    name_tree = adaptor.create(name);
                    adaptor.addChild(root_0, name_tree);


                     retval.c = Conditions.frameLocatorContains( StringUtilities.unescapeSpecialCharacters( name != null ? name.getText() : null ) );

                     LOG.finest( "locators condition: name= " + ( name != null ? name.getText() : null ) );


                    }
                    break;
                case 8 :
                    {
                    root_0 = adaptor.nil();


                    // Same shape as the ANONYMOUS_0 alternative, but the unescaped NAME goes to
                    // restrictionContains.
                    ANONYMOUS24=(Token)match(input,ANONYMOUS_1,FOLLOW_ANONYMOUS_1_in_simple_expression289); 
                    ANONYMOUS24_tree = adaptor.create(ANONYMOUS24);
                    adaptor.addChild(root_0, ANONYMOUS24_tree);


                    EQUALS25=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression291); 
                    EQUALS25_tree = adaptor.create(EQUALS25);
                    adaptor.addChild(root_0, EQUALS25_tree);


                    name=(Token)match(input,NAME,FOLLOW_NAME_in_simple_expression295); 
                    name_tree = adaptor.create(name);
                    adaptor.addChild(root_0, name_tree);


                     retval.c = Conditions.restrictionContains( StringUtilities.unescapeSpecialCharacters( name != null ? name.getText() : null ) );

                     LOG.finest( "restrictions condition: name= " + ( name != null ? name.getText() : null ) );


                    }
                    break;
                case 9 :
                    {
                    root_0 = adaptor.nil();


                    // The first VALUE names property key index 0; the CARET before the second
                    // VALUE selects beginsWith.
                    param=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression306); 
                    param_tree = adaptor.create(param);
                    adaptor.addChild(root_0, param_tree);


                    EQUALS26=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression308); 
                    EQUALS26_tree = adaptor.create(EQUALS26);
                    adaptor.addChild(root_0, EQUALS26_tree);


                    CARET27=(Token)match(input,CARET,FOLLOW_CARET_in_simple_expression310); 
                    CARET27_tree = adaptor.create(CARET27);
                    adaptor.addChild(root_0, CARET27_tree);


                    name=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression314); 
                    name_tree = adaptor.create(name);
                    adaptor.addChild(root_0, name_tree);


                     PropertyKey key = PropertyKey.get( param != null ? param.getText() : null, 0 );

                     retval.c = Conditions.beginsWith( key, StringUtilities.unescapeSpecialCharacters( name != null ? name.getText() : null ) );

                     LOG.finest( "begins with condition: param= " + ( param != null ? param.getText() : null ) + ", name=" + ( name != null ? name.getText() : null ) );


                    }
                    break;
                case 10 :
                    {
                    root_0 = adaptor.nil();


                    // A DOLLAR after the second VALUE selects endsWith.
                    param=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression325); 
                    param_tree = adaptor.create(param);
                    adaptor.addChild(root_0, param_tree);


                    EQUALS28=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression327); 
                    EQUALS28_tree = adaptor.create(EQUALS28);
                    adaptor.addChild(root_0, EQUALS28_tree);


                    name=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression331); 
                    name_tree = adaptor.create(name);
                    adaptor.addChild(root_0, name_tree);


                    DOLLAR29=(Token)match(input,DOLLAR,FOLLOW_DOLLAR_in_simple_expression333); 
                    DOLLAR29_tree = adaptor.create(DOLLAR29);
                    adaptor.addChild(root_0, DOLLAR29_tree);


                     PropertyKey key = PropertyKey.get( param != null ? param.getText() : null, 0 );

                     retval.c = Conditions.endsWith( key, StringUtilities.unescapeSpecialCharacters( name != null ? name.getText() : null ) );

                     LOG.finest( "ends with condition: param= " + ( param != null ? param.getText() : null ) + ", name=" + ( name != null ? name.getText() : null ) );


                    }
                    break;
                case 11 :
                    {
                    root_0 = adaptor.nil();


                    // A CARET and a DOLLAR together select an exact equality.
                    param=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression344); 
                    param_tree = adaptor.create(param);
                    adaptor.addChild(root_0, param_tree);


                    EQUALS30=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression346); 
                    EQUALS30_tree = adaptor.create(EQUALS30);
                    adaptor.addChild(root_0, EQUALS30_tree);


                    CARET31=(Token)match(input,CARET,FOLLOW_CARET_in_simple_expression348); 
                    CARET31_tree = adaptor.create(CARET31);
                    adaptor.addChild(root_0, CARET31_tree);


                    name=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression352); 
                    name_tree = adaptor.create(name);
                    adaptor.addChild(root_0, name_tree);


                    DOLLAR32=(Token)match(input,DOLLAR,FOLLOW_DOLLAR_in_simple_expression354); 
                    DOLLAR32_tree = adaptor.create(DOLLAR32);
                    adaptor.addChild(root_0, DOLLAR32_tree);


                     PropertyKey key = PropertyKey.get( param != null ? param.getText() : null, 0 );

                     // Produces the same Conditions.eq call as the plain alternative that follows,
                     // so both forms match the same way.
                     retval.c = Conditions.eq( key, StringUtilities.unescapeSpecialCharacters( name != null ? name.getText() : null ) );

                     LOG.finest( "exact equals condition: param= " + ( param != null ? param.getText() : null ) + ", name=" + ( name != null ? name.getText() : null ) );


                    }
                    break;
                case 12 :
                    {
                    root_0 = adaptor.nil();


                    // With neither CARET nor DOLLAR the clause is also an equality on the
                    // unescaped value.
                    param=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression370); 
                    param_tree = adaptor.create(param);
                    adaptor.addChild(root_0, param_tree);


                    EQUALS33=(Token)match(input,EQUALS,FOLLOW_EQUALS_in_simple_expression372); 
                    EQUALS33_tree = adaptor.create(EQUALS33);
                    adaptor.addChild(root_0, EQUALS33_tree);


                    name=(Token)match(input,VALUE,FOLLOW_VALUE_in_simple_expression376); 
                    name_tree = adaptor.create(name);
                    adaptor.addChild(root_0, name_tree);


                     PropertyKey key = PropertyKey.get( param != null ? param.getText() : null, 0 );

                     retval.c = Conditions.eq( key, StringUtilities.unescapeSpecialCharacters( name != null ? name.getText() : null ) );

                     LOG.finest( "equals condition: param= " + ( param != null ? param.getText() : null ) + ", name=" + ( name != null ? name.getText() : null ) );


                    }
                    break;
                case 13 :
                    {
                    root_0 = adaptor.nil();


                    LPAREN34=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_simple_expression385); 
                    LPAREN34_tree = adaptor.create(LPAREN34);
                    adaptor.addChild(root_0, LPAREN34_tree);


                    // Recursion into or_expression allows any nesting depth of parentheses; the
                    // follow set pushed here covers the RPAREN that must come next.
                    pushFollow(FOLLOW_or_expression_in_simple_expression389);
                    expr=or_expression();

                    state._fsp--;

                    adaptor.addChild(root_0, expr.getTree());
                    RPAREN35=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_simple_expression391); 
                    RPAREN35_tree = adaptor.create(RPAREN35);
                    adaptor.addChild(root_0, RPAREN35_tree);


                     // The inner condition is passed through unchanged, so parentheses only change
                     // how AND and OR group.
                     retval.c = expr.c;


                    }
                    break;

            }
            // Shared by all thirteen branches: stop is the last token the chosen branch consumed.
            retval.stop = input.LT(-1);



                        retval.tree = adaptor.rulePostProcessing(root_0);
                        adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException re) {
            throw re;
        }
        return retval;
    }
    // $ANTLR end "simple_expression"


    protected DFA4 dfa4 = new DFA4(this);
    /**
     * The DFA4 strings are packed tables that the runtime expands at class initialisation into the
     * state arrays used by predict.
     */
    static final String DFA4_eotS =
        "\23\uffff";
    static final String DFA4_eofS =
        "\r\uffff\1\20\1\22\4\uffff";
    static final String DFA4_minS =
        "\1\6\b\uffff\1\13\1\uffff\1\26\1\33\2\4\4\uffff";
    static final String DFA4_maxS =
        "\1\33\b\uffff\1\13\1\uffff\2\33\2\34\4\uffff";
    static final String DFA4_acceptS =
        "\1\uffff\1\1\1\2\1\3\1\4\1\5\1\6\1\7\1\10\1\uffff\1\15\4\uffff"+
        "\1\n\1\14\1\13\1\t";
    static final String DFA4_specialS =
        "\23\uffff}>";
    static final String[] DFA4_transitionS = {
            "\1\1\2\uffff\1\2\1\3\2\uffff\1\4\1\uffff\1\5\1\n\3\uffff\1\6"+
            "\4\uffff\1\7\1\b\1\t",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "\1\13",
            "",
            "\1\14\4\uffff\1\15",
            "\1\16",
            "\2\20\r\uffff\1\20\b\uffff\1\17",
            "\2\22\r\uffff\1\22\b\uffff\1\21",
            "",
            "",
            "",
            ""
    };

    /**
     * DFA.unpackEncodedString expands each packed string into the array form the runtime DFA
     * walks.
     */
    static final short[] DFA4_eot = DFA.unpackEncodedString(DFA4_eotS);
    static final short[] DFA4_eof = DFA.unpackEncodedString(DFA4_eofS);
    static final char[] DFA4_min = DFA.unpackEncodedStringToUnsignedChars(DFA4_minS);
    static final char[] DFA4_max = DFA.unpackEncodedStringToUnsignedChars(DFA4_maxS);
    static final short[] DFA4_accept = DFA.unpackEncodedString(DFA4_acceptS);
    static final short[] DFA4_special = DFA.unpackEncodedString(DFA4_specialS);
    /**
     * One transition row per DFA state, filled in the static block below.
     */
    static final short[][] DFA4_transition;

    static {
        // The number of states is taken from the packed transition array, and each row is unpacked
        // separately because rows differ in length.
        int numStates = DFA4_transitionS.length;
        DFA4_transition = new short[numStates][];
        for (int i=0; i<numStates; i++) {
            DFA4_transition[i] = DFA.unpackEncodedString(DFA4_transitionS[i]);
        }
    }

    /**
     * Binds the unpacked tables to the runtime DFA, whose predict walks states by lookahead token
     * type until an accepting state names the alternative.
     */
    class DFA4 extends DFA {

        public DFA4(BaseRecognizer recognizer) {
            this.recognizer = recognizer;
            // The decision number identifies this choice point in error reports produced by the
            // runtime.
            this.decisionNumber = 4;
            this.eot = DFA4_eot;
            this.eof = DFA4_eof;
            this.min = DFA4_min;
            this.max = DFA4_max;
            this.accept = DFA4_accept;
            this.special = DFA4_special;
            this.transition = DFA4_transition;
        }
        /**
         * Text of the rule that the runtime puts into NoViableAltException messages when no
         * alternative fits.
         */
        public String getDescription() {
            return "134:1: simple_expression returns [net.lorrerel.JXDK.search.Condition c] : (date= NDATE GREATER time= INTEGER | date= TDATE GREATER time= INTEGER | MIMETYPE EQUALS type= TYPE_NAME | CAWPC EQUALS cat= CATEGORY_NAME | CONTAINS LPAREN search= NAME COMMA props+= NAME ( COMMA props+= NAME )* RPAREN | NOT DBPATH EQUALS CARET SLASH DELETEDITEMS SLASH | ANONYMOUS_0 EQUALS name= NAME | ANONYMOUS_1 EQUALS name= NAME | param= VALUE EQUALS CARET name= VALUE | param= VALUE EQUALS name= VALUE DOLLAR | param= VALUE EQUALS CARET name= VALUE DOLLAR | param= VALUE EQUALS name= VALUE | LPAREN expr= or_expression RPAREN );";
        }
    }
 

    /**
     * Each FOLLOW set lists the token types allowed after one grammar element; the rules pass them
     * to match and pushFollow for the runtime's error handling.
     */
    public static final BitSet FOLLOW_or_expression_in_expression78 = new BitSet(new long[]{0x0000000000000000L});
    public static final BitSet FOLLOW_EOF_in_expression80 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_simple_expression_in_and_expression95 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_AND_in_and_expression100 = new BitSet(new long[]{0x000000000E11A640L});
    public static final BitSet FOLLOW_simple_expression_in_and_expression104 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_and_expression_in_or_expression120 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_OR_in_or_expression124 = new BitSet(new long[]{0x000000000E11A640L});
    public static final BitSet FOLLOW_and_expression_in_or_expression128 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_NDATE_in_simple_expression156 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_GREATER_in_simple_expression158 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_INTEGER_in_simple_expression162 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_TDATE_in_simple_expression173 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_GREATER_in_simple_expression175 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_INTEGER_in_simple_expression179 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MIMETYPE_in_simple_expression189 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression191 = new BitSet(new long[]{0x0000000000001000L});
    public static final BitSet FOLLOW_TYPE_NAME_in_simple_expression195 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_CAWPC_in_simple_expression206 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression208 = new BitSet(new long[]{0x0000000000004000L});
    public static final BitSet FOLLOW_CATEGORY_NAME_in_simple_expression212 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_CONTAINS_in_simple_expression222 = new BitSet(new long[]{0x0000000000010000L});
    public static final BitSet FOLLOW_LPAREN_in_simple_expression224 = new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_NAME_in_simple_expression228 = new BitSet(new long[]{0x0000000000040000L});
    public static final BitSet FOLLOW_COMMA_in_simple_expression230 = new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_NAME_in_simple_expression234 = new BitSet(new long[]{0x00000000000C0000L});
    public static final BitSet FOLLOW_COMMA_in_simple_expression237 = new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_NAME_in_simple_expression241 = new BitSet(new long[]{0x00000000000C0000L});
    public static final BitSet FOLLOW_RPAREN_in_simple_expression245 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_NOT_in_simple_expression253 = new BitSet(new long[]{0x0000000000200000L});
    public static final BitSet FOLLOW_DBPATH_in_simple_expression255 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression257 = new BitSet(new long[]{0x0000000000400000L});
    public static final BitSet FOLLOW_CARET_in_simple_expression259 = new BitSet(new long[]{0x0000000000800000L});
    public static final BitSet FOLLOW_SLASH_in_simple_expression261 = new BitSet(new long[]{0x0000000001000000L});
    public static final BitSet FOLLOW_DELETEDITEMS_in_simple_expression263 = new BitSet(new long[]{0x0000000000800000L});
    public static final BitSet FOLLOW_SLASH_in_simple_expression265 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ANONYMOUS_0_in_simple_expression274 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression276 = new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_NAME_in_simple_expression280 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ANONYMOUS_1_in_simple_expression289 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression291 = new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_NAME_in_simple_expression295 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression306 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression308 = new BitSet(new long[]{0x0000000000400000L});
    public static final BitSet FOLLOW_CARET_in_simple_expression310 = new BitSet(new long[]{0x0000000008000000L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression314 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression325 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression327 = new BitSet(new long[]{0x0000000008000000L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression331 = new BitSet(new long[]{0x0000000010000000L});
    public static final BitSet FOLLOW_DOLLAR_in_simple_expression333 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression344 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression346 = new BitSet(new long[]{0x0000000000400000L});
    public static final BitSet FOLLOW_CARET_in_simple_expression348 = new BitSet(new long[]{0x0000000008000000L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression352 = new BitSet(new long[]{0x0000000010000000L});
    public static final BitSet FOLLOW_DOLLAR_in_simple_expression354 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression370 = new BitSet(new long[]{0x0000000000000800L});
    public static final BitSet FOLLOW_EQUALS_in_simple_expression372 = new BitSet(new long[]{0x0000000008000000L});
    public static final BitSet FOLLOW_VALUE_in_simple_expression376 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LPAREN_in_simple_expression385 = new BitSet(new long[]{0x000000000E11A640L});
    /**
     * Pushed while the parenthesised or_expression runs, so errors inside it are reported against
     * the RPAREN expected next.
     */
    public static final BitSet FOLLOW_or_expression_in_simple_expression389 = new BitSet(new long[]{0x0000000000080000L});
    public static final BitSet FOLLOW_RPAREN_in_simple_expression391 = new BitSet(new long[]{0x0000000000000002L});

}
