package net.lorrerel.JXDK.connection;

import java.util.Objects;

import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Captures the input and output parameters of a specific command.
 *
 * @see CommandList
 * @see ParamList
 */
public class CommandInfo
{
    /**
     * A successful command has an op code and input params; a failed one has a null op code and an
     * error message.
     */
    private String opCode;
    private ParamList params;
    private int errorCode;
    private String errorMessage;
    private boolean succeeded;

    /**
     * Creates a new CommandInfo object for a successful command.
     * <p>
     * To create a new CommandInfo object, you need to
     * specify the name of the op code (the command) along with the
     * parameters for the command.
     * <p>
     * If the execution of a command fails for some reason,
     * you can create a
     * CommandInfo instance around the error by calling
     * the constructor which accepts an additional error code and error
     * string parameter.
     *
     * @param opCode The name of the op code to run for this command.
     * @param params The input parameters to pass into the command.
     */
    public CommandInfo(@NonNls final String opCode, final ParamList params)
    {
        super();
        if (opCode == null)
        {
            throw new NullPointerException("opCode");
        }
        if (params == null)
        {
            throw new NullPointerException("params");
        }
        this.opCode = opCode;
        this.params = params;
        errorCode = 0;
        errorMessage = null;
        succeeded = true;
    }

    /**
     * Creates a CommandInfo describing a failed command.
     *
     * @param errorMessage A String describing the Error.
     * @param errorCode The error code identifying the type of error.
     * @param outParams The output parameters of the command.
     */
    public CommandInfo(final String errorMessage, final int errorCode, final ParamList outParams)
    {
        super();
        if (errorMessage == null)
        {
            throw new NullPointerException("errorMessage");
        }
        opCode = null;
        params = outParams;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        succeeded = false;
    }

    /**
     * @return true if the command succeeded.
     */
    public boolean succeeded()
    {
        return succeeded;
    }

    /**
     * @return true if the command failed.
     */
    public boolean failed()
    {
        return !succeeded;
    }

    /**
     * @return The name of the op code of the command.
     */
    public String getOpCode()
    {
        return opCode;
    }

    /**
     * @return The parameters of the command.
     */
    public ParamList getParams()
    {
        return params;
    }

    /**
     * @return Returns the error code.
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * @return Returns the error message.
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
        // Exact class match, so a subclass never equals a CommandInfo, keeping equals symmetric.
        if (other.getClass() == CommandInfo.class)
        {
            final CommandInfo o = (CommandInfo) other;
            return o.succeeded == succeeded
                && o.errorCode == errorCode
                && StringUtilities.equals(o.errorMessage, errorMessage)
                && StringUtilities.equals(o.opCode, opCode)
                && Objects.equals(o.params, params);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // XOR of the same fields equals compares, so equal objects hash alike.
        return (succeeded ? 1 : 0)
            ^ (errorMessage == null ? 0 : errorMessage.hashCode())
            ^ errorCode
            ^ (opCode == null ? 0 : opCode.hashCode())
            ^ (params == null ? 0 : params.hashCode());
    }

    @Override
    public String toString()
    {
        final ToStringHelper helper = new ToStringHelper(this);
        helper.append("succeeded", succeeded);
        helper.append("opCode", opCode);
        helper.appendHex("errorCode", errorCode);
        helper.append("errorMessage", errorMessage);
        helper.append("params", params);
        return helper.toString();
    }
}
