/*
 * Sends a conditional set-properties request for a database item, built from the stored property
 * commands and two flags, and turns the server's failure count into an exception. create() copies
 * the caller's collection. internalCommand() returns a visitor whose visitDbItem sends the request
 * and records the returned map with setResult. The request is built from the fields as they are
 * when the visitor runs, not when create() was called.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest.PropertyCommand;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesResponse;

/**
 * Sets properties of an item only where they still hold the expected values. The result is the
 * property map the server returns; when any property did not meet its condition, a
 * ConditionalSetPropertiesFailedException carrying that map is thrown.
 */
public class ConditionalSetPropertiesCommand extends AbstractCommand<PropertyMap>
{
    /**
     * Thrown when at least one property did not hold its expected value.
     */
    public static class ConditionalSetPropertiesFailedException extends CommandFailedException
    {
        /**
         * Keeps the server's map even on failure, so a caller can inspect what the server returned
         * for the rejected request.
         */
        private final PropertyMap properties;

        public ConditionalSetPropertiesFailedException(int failures, PropertyMap properties)
        {
            // For example, 2 failures give "conditional set properties failed for 2 properties".
            super("conditional set properties failed for " + failures + " properties");
            this.properties = properties;
        }

        /**
         * @return the properties as the server returned them
         */
        public PropertyMap getProperties()
        {
            return properties;
        }
    }

    /**
     * Replaced by a copy in create(); an instance made any other way keeps this empty list.
     */
    private List<PropertyCommand> propertyCommands = new ArrayList<PropertyCommand>();
    private boolean returnAllProperties = false;
    private boolean failIfUnchanged = false;

    protected ConditionalSetPropertiesCommand()
    {
    }

    public static ConditionalSetPropertiesCommand create(Collection<PropertyCommand> propertyCommands)
    {
        // May return a clone of a configured prototype; its list is then replaced by the copy
        // below.
        ConditionalSetPropertiesCommand command = CommandFactory.getInstance().createParam(ConditionalSetPropertiesCommand.class);
        // Copied so that later changes to the caller's collection do not affect this command; a
        // null collection throws NullPointerException here.
        command.propertyCommands = new ArrayList<PropertyCommand>(propertyCommands);
        return command;
    }

    public void setReturnAllProperties(boolean returnAllProperties)
    {
        this.returnAllProperties = returnAllProperties;
    }

    public void setFailIfUnchanged(boolean failIfUnchanged)
    {
        this.failIfUnchanged = failIfUnchanged;
    }

    protected AbstractVisitorCommand<PropertyMap> internalCommand()
    {
        return new AbstractVisitorCommand<PropertyMap>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {
                // accessor() supplies the request builder for this node; the flags sent are the
                // values the setters left at execution time.
                ConditionalSetPropertiesResponse response = accessor().requests(node).conditionalSetProperties()
                        .propertyCommands(propertyCommands)
                        .returnAllProperties(returnAllProperties)
                        .failIfUnchanged(failIfUnchanged)
                        .execute();
                // Any positive failure count throws before setResult, so a failed request never
                // stores a result.
                if (response.failures() > 0)
                {
                    throw new ConditionalSetPropertiesFailedException(response.failures(), response.properties());
                }
                setResult(response.properties());
            }
        };
    }
}
