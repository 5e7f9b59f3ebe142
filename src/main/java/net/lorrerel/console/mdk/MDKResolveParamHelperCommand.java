package net.lorrerel.console.mdk;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/**
 * An MDK-internal specialized ResolveParam for resolving class names and object from MDK-received moniker
 */
class MDKResolveParamHelperCommand extends ResolveParam implements Command, Param
{
    private ObjectMoniker moniker = null;

    public MDKResolveParamHelperCommand()
    {
    }

    public static MDKResolveParamHelperCommand create()
    {
        // Instances are obtained through the command factory rather than by calling the
        // constructor directly.
        return CommandFactory.getInstance().createParam(MDKResolveParamHelperCommand.class);
    }

    public Object execute(ResponseHandler eh, Node rhm)
        throws CommandFailedException, OperationVetoException
    {
        // An unset moniker is rejected with an unchecked exception, not a CommandFailedException.
        if (moniker == null)
            throw new IllegalArgumentException("moniker is not set");
        // This parameter is passed to the moniker, which performs the actual resolution.
        return moniker.resolve(this);
    }

    /**
     * Creates a clone of the class
     */
    @Override
    public Object clone()
    {
        MDKResolveParamHelperCommand klone = (MDKResolveParamHelperCommand)super.clone();
        // The clone shares the same moniker reference; the moniker itself is not copied.
        klone.setObjectMoniker(moniker);
        return klone;
    }

    /**
     * String variant of {@link net.lorrerel.JXDK.params.ResolveParam#setCCSServerAddress(java.net.InetAddress) setCCSServerAddress}.
     * @param ccsServerAddress the CCS server address as string
     * @throws UnknownHostException when ccsServerAddress could not be resolved
     */
    public void setStringCCSServerAddress(String ccsServerAddress) throws UnknownHostException
    {
        // A literal IP string is parsed without a lookup; a host name may need DNS. If resolution
        // fails, the exception is thrown before the parent's address changes.
        InetAddress address = InetAddress.getByName(ccsServerAddress);
        setCCSServerAddress(address);
    }

    /**
     * Returns the CCS server address in its string form.
     * @return the <code>toString()</code> of the parent's address
     */
    public String getStringCCSServerAddress()
    {
        return getCCSServerAddress().toString();
    }

    //---------------------------------------------------------


    /**
     * Sets the corresponding object moniker of the parameter.
     * @param mon the moniker
     */
    public void setObjectMoniker(ObjectMoniker mon)
    {
        moniker = mon;
    }

    /**
     * Returns the moniker for the parameter.
     * @return the parameter's object moniker or null if not set
     */
    public ObjectMoniker getObjectMoniker()
    {
        return moniker;
    }

}
