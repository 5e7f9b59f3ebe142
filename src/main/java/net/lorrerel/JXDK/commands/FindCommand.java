package net.lorrerel.JXDK.commands;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.util.regex.JxdkRegexLexer;
import net.lorrerel.JXDK.util.regex.JxdkRegexParser;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.jetbrains.annotations.NonNls;

/**
 * {@link Command} for finding nodes based on a given search condition.
 */
public class FindCommand extends AbstractCommand<NodeCollection> {
    private Condition condition;
    private boolean matchInherited;
    private boolean matchForwarded;
    private boolean searchVersions;
    private boolean searchHidden;
    private SortOrder sortOrder;
    private boolean searchBelow;
    private boolean retrieveOneLinkOnly;
    private NodePropertiesContext nodePropertiesContext;
    private Collection<PropertyKey> contextProperties;

    /**
     * Creates a new "find" command with default parameters.
     * Use the {@linkplain CommandFactory command factory} to create instances of this class. 
     */
    protected FindCommand() {
        // By default inherited, forwarded and version matching are off, with parent-first
        // ordering; the other constructor also turns on hidden items and searching below.
        this(false, false, false, SortOrder.PARENT_FIRST);
    }

    protected FindCommand( boolean matchInherited, boolean matchForwarded, boolean searchVersions, SortOrder sortOrder ) {
        setMatchInherited( matchInherited );
        setMatchForwarded( matchForwarded );
        setSearchVersions( searchVersions );
        // Hidden items are included by default.
        setSearchHidden( true );
        setSortOrder( sortOrder );
        setSearchBelow( true );
    }

    /**
     * Parsing happens here, so a bad expression fails at creation with CommandFailedException.
     */
    public static FindCommand create( @NonNls String regExp ) throws CommandFailedException {
        FindCommand cmd = CommandFactory.getInstance().createParam(FindCommand.class);
        cmd.setRegularExpression(regExp);
        return cmd;
    }

    public static FindCommand create( Condition condition ) {
        FindCommand cmd = CommandFactory.getInstance().createParam(FindCommand.class);
        cmd.init(condition);
        return cmd;
    }

    /**
     * Goes through setCondition so a null condition is rejected.
     */
    void init( Condition condition ) {
        setCondition( condition);
    }

    /**
     * @see #setCondition(net.lorrerel.JXDK.search.Condition)
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Sets the search condition used by this command. The search condition may be
     * constructed manually or derived from a regular expression by calling
     * {@link #setRegularExpression(String)}.
     *
     * @param condition
     * @throws NullPointerException
     *             if <code>condition</code> is <code>null</code>.
     * @see #setRegularExpression(String)
     */
    public void setCondition( Condition condition ) {
        if ( condition == null )
            throw new NullPointerException( "condition" );
        this.condition = condition;
    }

    /**
     * Sets the regular expression for this command, parsing it
     * to a search condition.
     *
     * @param regExp
     *            the regular find expression like in the GUI
     * @throws NullPointerException
     *             if <code>regExp</code> is <code>null</code>
     * @throws CommandFailedException
     *             if the regular expression could not be parsed
     *
     * @see #getCondition()
     * @see #setCondition(Condition)
     */
    public void setRegularExpression( @NonNls String regExp ) throws CommandFailedException {
        if ( regExp == null )
            throw new NullPointerException( "regExp" );
        try {
            // Only IllegalArgumentException from the parser is wrapped; the old condition stays if
            // parsing fails.
            condition = regexToCondition( regExp );
        } catch ( IllegalArgumentException e ) {
            throw new CommandFailedException( "Could not parse search expression:" + regExp, e );
        }
    }

    /**
     * Parse the regular expression and convert it to a Condition.
     *
     * @param regExp
     *            the regular find expression like in the GUI
     *
     * @return a condition representing the regExp.
     *
     * @throws IllegalArgumentException
     *             if the regular expression could not be parsed
     */
    protected Condition regexToCondition( String regExp ) throws IllegalArgumentException {
        final Condition cond;
        // The lexer feeds tokens to the parser; the result comes from the expression rule.
        final JxdkRegexLexer lex = new JxdkRegexLexer( new ANTLRStringStream( regExp) );
        final CommonTokenStream tokens = new CommonTokenStream( lex );
        final JxdkRegexParser parser = new JxdkRegexParser( tokens );

        try {
            cond = parser.expression().c;
        } catch ( RecognitionException e ) {
            // ANTLR's error header and message are joined so the exception gives position and
            // reason.
            throw new IllegalArgumentException( "invalid regexp statement: " + parser.getErrorHeader( e )
                    + " "
                    + parser.getErrorMessage( e, parser
                            .getTokenNames() ) );
        }
        return cond;
    }


    /**
     * Associates with each node the flag that indicates whether the given
     * condition is searched for only on this node or also on each subnode of
     * this node.
     *
     * @param matchInherited
     *            true if the search also considers subnodes, false if only this
     *            node is inspected
     */
    public void setMatchInherited( boolean matchInherited ) {
        this.matchInherited = matchInherited;
    }

    /**
     * Returns the "match inherited" flag.
     *
     * @see #setMatchInherited(boolean)
     */
    public boolean getMatchInherited() {
        return matchInherited;
    }

    /**
     * If version (i.e. generic) objects should be searched for.
     *
     * @param searchVersions
     *            a flag indicating whether version objects should be searched
     */
    public void setSearchVersions( boolean searchVersions ) {
        this.searchVersions = searchVersions;
    }

    /**
     * Returns true if version (i.e. generic) objects should be searched for.
     *
     * @see #setSearchVersions(boolean)
     */
    public boolean getSearchVersions() {
        return searchVersions;
    }

    /**
     * @param searchHidden
     *            Flag indicating whether to include items that are hidden in
     *            the GUI. Hidden objects are locked objects of the actions
     *            shadow and unshadow.
     */
    public void setSearchHidden( boolean searchHidden ) {
        this.searchHidden = searchHidden;
    }

    /**
     * @see #setSearchHidden(boolean)
     */
    public boolean getSearchHidden() {
        return searchHidden;
    }

    /**
     * Sets the sort order for the result.
     *
     * @param sortOrder
     *            the sort order for the result.
     * @throws NullPointerException
     *             if <code>sortOrder</code> is <code>null</code>
     */
    public void setSortOrder( SortOrder sortOrder ) {
        if ( sortOrder == null )
            throw new NullPointerException( "sortOrder" );
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the sort order for the result.
     *
     * @see #setSortOrder(net.lorrerel.JXDK.collections.SortOrder)
     */
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * If forwarded values should be matched.
     *
     * @param matchForwarded
     *            a flag indicating whether to include forwarded values in the
     *            search
     */
    public void setMatchForwarded( boolean matchForwarded ) {
        this.matchForwarded = matchForwarded;
    }

    /**
     * If forwarded values should be matched.
     *
     * @see #setMatchForwarded(boolean)
     */
    public boolean getMatchForwarded() {
        return matchForwarded;
    }

    /**
     * If subnodes should be matched.
     * Default is <code>true</code>.
     */
    public boolean isSearchBelow() {
        return searchBelow;
    }

    /** @see #isSearchBelow() */
    public void setSearchBelow( boolean searchBelow ) {
        this.searchBelow = searchBelow;
    }

    /**
     * If returned link nodes should only provide access to a single
     * copy of the linked item
     *
     * @see #setRetrieveOneLinkOnly(boolean)
     */
    public boolean getRetrieveOneLinkOnly() {
        return retrieveOneLinkOnly;
    }

    /**
     * @see #getRetrieveOneLinkOnly()
     */
    public void setRetrieveOneLinkOnly( boolean retrieveOneLinkOnly ) {
        this.retrieveOneLinkOnly = retrieveOneLinkOnly;
    }

    /**
     * Returns the node properties context to be set on the result nodes.
     *
     * @see #setNodePropertiesContext(NodePropertiesContext)
     */
    public NodePropertiesContext getNodePropertiesContext() {
        return nodePropertiesContext;
    }

    /**
     * Sets the node properties context to be set on the result nodes.
     *
     * @param nodePropertiesContext
     */
    public void setNodePropertiesContext( NodePropertiesContext nodePropertiesContext ) {
        this.nodePropertiesContext = nodePropertiesContext;
    }
    
    /**
     * If this is set, the context will be set based on theses properties.
     * Returns the node properties of the context.
     *
     * @see #setContextProperties(java.util.Collection)
     */
    public Collection<PropertyKey> getContextProperties() {
        return contextProperties;
    }

    public void setContextProperties( Collection<PropertyKey> contextProperties) {
        this.contextProperties = contextProperties;
    }

    /**
     * Runs with the null response handler; checked failures become AssertionError, so callers
     * never see checked exceptions.
     */
    public NodeCollection executeFind(Node node) {
        if ( node == null )
            throw new NullPointerException( "node" );
        try {
            return execute( ResponseHandler.NULL_RESPONSE_HANDLER, node);
        } catch (CommandFailedException e) {
            throw new AssertionError( e );}
        catch (OperationVetoException e) {
            throw new AssertionError(e );}
    }

    @Override
    protected AbstractVisitorCommand<NodeCollection> internalCommand() {
        return new FindVisitor();
    }

    /**
     * Only folders issue a search; a project first disables searching below, then uses the base
     * handling.
     */
    private class FindVisitor extends AbstractVisitorCommand<NodeCollection> {
        /**
         * On a project node, subnodes are not searched.
         */
         @Override
        public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
            // This changes the command itself only for this visit; the previous value is
            // restored afterwards.
            boolean previousSearchBelow = isSearchBelow();
            setSearchBelow(false);
            try {
                super.visitProject(node);
            } finally {
                setSearchBelow(previousSearchBelow);
            }
        }

        @Override
        public void visitFolder(FolderNode node) throws CommandFailedException {
            // The search response carries every flag of this command, so a change to any setting
            // affects the next execution.
            setResult(getNodeAccessor().requests(node).search()
                    .condition(condition).
                            matchInherited(getMatchInherited())
                    .searchVersions(getSearchVersions())
                    .matchForwarded(getMatchForwarded())
                    .searchHidden(getSearchHidden())
                    .searchBelow(isSearchBelow())
                    .sortOrder(getSortOrder())
                    .retrieveOneLinkOnly(getRetrieveOneLinkOnly()).
                            nodePropertiesContext(nodePropertiesContext)
                    .contextProperties(contextProperties)
                    .execute().collection());
        }
    }
}
