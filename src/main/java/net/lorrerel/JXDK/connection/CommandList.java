package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * Designates a list of commands for the server. The CommandList
 * class contains a list of CommandInfo objects, plus a Success value.
 *
 * @see CommandInfo
 */
public class CommandList
{

    /**
     * The result of a request: failed, succeeded or partially done.
     */
    public static enum Success
    {
        FAILED,
        SUCCEEDED,
        PARTIAL
    }

    private final List<CommandInfo> commandList;
    private final CommandList.Success success;
    private final int errorCode;
    private final String errorMessage;

    /**
     * Create a command list that has successful status by default.
     *
     * @param count The length to preallocate for the CommandList.
     */
    public CommandList(final int count)
    {
        // Default success uses an empty message and code 0, not null.
        this(count, CommandList.Success.SUCCEEDED, "", 0);
    }

    /**
     * Create a new CommandList Object.
     * <p>
     * Constructs all of the local fields.
     *
     * @param count The length to preallocate for the CommandList.
     * @param success The success parameter designates the overall Success of the command list.
     * @param errorMessage The error message, if the params describe a failure.
     * @param errorCode The error code, if the params describe a failure.
     */
    public CommandList(final int count, final CommandList.Success success, final String errorMessage,
            final int errorCode)
    {
        super();
        // Count is only the initial capacity; a negative count throws IllegalArgumentException
        // from ArrayList before the success check.
        commandList = new ArrayList<CommandInfo>(count);
        if (success == null)
        {
            throw new NullPointerException("success");
        }
        this.success = success;
        this.errorCode = errorCode;
        // The message may be null; equals, hashCode and toString handle that.
        this.errorMessage = errorMessage;
    }

    /**
     * Get the n-th CommandInfo object from the List.
     *
     * @param i The position of the CommandInfo object to retrieve.
     * @return The CommandInfo object from position i.
     */
    public CommandInfo get(final int i)
    {
        // Throws IndexOutOfBoundsException for i outside 0 to length minus 1.
        return commandList.get(i);
    }

    /**
     * Add a new CommandInfo object to the List.
     *
     * @param info The CommandInfo object to add.
     */
    public void add(final CommandInfo info)
    {
        commandList.add(info);
    }

    /**
     * Get the length of the command list.
     * <p>
     * This method gets the number of CommandInfo objects that are
     * currently inside of the command list.
     *
     * @return The length of the command list.
     */
    public int length()
    {
        return commandList.size();
    }

    /**
     * Gets an enumeration of the command list.
     *
     * @return The elements of the command list.
     */
    public Enumeration<CommandInfo> elements()
    {
        // The enumeration reads the live list; adding during iteration may make it throw
        // ConcurrentModificationException.
        return Collections.enumeration(commandList);
    }

    /**
     * Is this command succeeded, failed, or partially done.
     *
     * @return succeeded, failed or partially done for commands.
     */
    public CommandList.Success getSuccess()
    {
        return success;
    }

    /**
     * The error code of the command, if any.
     *
     * @return the error code for the command.
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * The error message of the command, if any.
     *
     * @return the error message for the command.
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (other == this)
        {
            return true;
        }
        // Exact class match keeps equals symmetric with subclasses.
        if (other.getClass() == CommandList.class)
        {
            final CommandList o = (CommandList) other;
            return o.errorCode == errorCode
                && o.success == success
                && StringUtilities.equals(o.errorMessage, errorMessage)
                && o.commandList.equals(commandList);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Combines exactly the fields equals compares, so equal lists hash alike.
        return errorCode
            ^ success.hashCode()
            ^ (errorMessage == null ? 0 : errorMessage.hashCode())
            ^ commandList.hashCode();
    }

    @Override
    public String toString()
    {
        final ToStringHelper helper = new ToStringHelper(this);
        helper.append("success", success);
        helper.appendHex("errorCode", errorCode);
        helper.append("errorMessage", errorMessage);
        helper.append("commands", commandList);
        return helper.toString();
    }
}
