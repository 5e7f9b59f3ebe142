package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

/**
 * A command that returns a list of unique property values for all history objects.
 */
public class GetUniquePropertyValuesCommand extends AbstractCommand<List<Object>>
{
    /**
     * The name of the property whose values should be collected.
     */
    private String propertyName;


    /**
     * Creates a new {@link GetUniquePropertyValuesCommand} object.
     * 
     * @param propertyName
     *            The name of the property whose unique values should be
     *            returned. Must not be <code>null</code>.
     * @return A new {@link GetUniquePropertyValuesCommand} object.
     */
    public static GetUniquePropertyValuesCommand create(final String propertyName)
    {
        // The factory, not the protected constructor, is the way to obtain an instance; the
        // property name is set afterwards, so a null name fails here with a NullPointerException.
        final CommandFactory factory = CommandFactory.getInstance();
        final GetUniquePropertyValuesCommand cmd = factory.createParam(GetUniquePropertyValuesCommand.class);
        cmd.setPropertyName(propertyName);

        return cmd;
    }


    /**
     * Creates a new {@link GetUniquePropertyValuesCommand}.
     */
    protected GetUniquePropertyValuesCommand()
    {
    }


    /**
     * Sets the name of the property whose unique values should be returned.
     * 
     * @param propertyName
     *            the name of the property whose unique values should be
     *            returned. Must not be <code>null</code>.
     */
    public void setPropertyName(final String propertyName)
    {
        if (propertyName == null) { throw new NullPointerException("propertyName"); }

        this.propertyName = propertyName;
    }


    /**
     * @return The name of the property whose unique values should be returned.
     *         Will not be <code>null</code>.
     */
    public String getPropertyName()
    {
        return this.propertyName;
    }


    /**
     * Gets a list of unique (i.e. distinct) property values for all history
     * objects in a given branch.
     * 
     * @param handler
     *            A response handler. Must not be <code>null</code>.
     * @param node
     *            A node object
     * @return A non-<code>null</code> list of all distinct property values.
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the command is vetoed.
     */
    public List<Object> executeGetUniquePropertyValues(final ResponseHandler handler, final Node node)
            throws CommandFailedException, OperationVetoException
    {
        return execute(handler, node);
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.AbstractCommand#internalCommand()
     */
    protected AbstractVisitorCommand<List<Object>> internalCommand()
    {
        return new AbstractVisitorCommand<List<Object>>()
        {
            /*
             * (non-Javadoc)
             * 
             * @see
             * net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitFolder(net.lorrerel.JXDK
             * .FolderNode)
             */
            public void visitFolder(final FolderNode node) throws CommandFailedException, OperationVetoException
            {
                // Collects the values of every block the server returns, in arrival order. No
                // duplicate removal is done on this side; distinctness comes from the server.
                final List<Object> resultList = new ArrayList<Object>();

                final ParamList inParams = new ParamList();
                // The name was checked for null in setPropertyName, but if it was never set, null
                // is sent as the parameter.
                inParams.set("PropertyName", getPropertyName());

                // The server answers in blocks; each block's values are appended, so the list
                // grows across calls to handleBlock.
                BlockIteratorUtilities.foreachIterationBlock(getHandler(), node,
                        "NxNServer_GetAllUniquePropertyValues", inParams,
                        new BlockHandler()
                        {
                            public void handleBlock(final ParamList outParams) throws CommandFailedException,
                                    OperationVetoException
                            {
                                // Each block is expected to carry a nested "Values" list; the cast
                                // fails with a ClassCastException if the server sends something
                                // else.
                                final ParamList paramValues = (ParamList) outParams.get("Values");
                                final List<Object> values = paramValues.getAll("Value");
                                resultList.addAll(values);
                            }
                        });

                // Wrapped unmodifiable so callers cannot alter the result. If no block arrives, an
                // empty list is returned.
                setResult(Collections.unmodifiableList(resultList));
            }
        };
    }
}
