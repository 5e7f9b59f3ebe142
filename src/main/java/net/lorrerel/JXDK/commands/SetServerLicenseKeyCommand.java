package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.ToStringHelper;

/**
 * Sets the license key of a server.
 * <table border="1">
 *  <tr><td>Nodes</td><td>ServerNode</td></tr>
 * </table>
 */
public class SetServerLicenseKeyCommand extends AbstractCommand {

    /**
     * Null until setLicenseKey runs.
     */
    private String licenseKey;

    protected SetServerLicenseKeyCommand() {
            
    }

    /**
     * Gets an instance of command while setting the license key.
     * 
     * @param licenseKey The license key.
     * @return The command.
     */
    public static SetServerLicenseKeyCommand create(String licenseKey) {
    
        SetServerLicenseKeyCommand cmd = 
                CommandFactory.getInstance().createParam(SetServerLicenseKeyCommand.class);
        cmd.setLicenseKey(licenseKey);
        return cmd;
            
    }

    /**
     * Executes the command.
     *
     * @param handler The response handler.
     * @param node Which node to execute the command on.
     *
     * @return whether the license contained expired keys
     * @throws CommandFailedException
     *  when execution fails.
     * @throws OperationVetoException
     *  when operation is prevented.
     */
    public Result executeSetServerLicenseKey(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {

        // The result is set by the visitor after the server call. A node type the visitor does not
        // handle would leave no Result to return.
        return (Result)execute(handler, node);

    }

    public void setLicenseKey(String licenseKey) {

        if (licenseKey == null) {

            throw new NullPointerException("licenseKey");

        }
        this.licenseKey = licenseKey;

    }
    
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Immutable outcome of the call. It can only be built inside this command, from the server
     * response.
     */
    public static class Result {

        private final boolean containedExpiredKeys;

        private Result(boolean containedExpiredKeys) {

            this.containedExpiredKeys = containedExpiredKeys;

        }


        public boolean getContainedExpiredKeys() {

            return containedExpiredKeys;

        }

        public String toString() {

            return new ToStringHelper(this)
                .appendProperties(this)
                .toString();

        }

    }

    protected AbstractVisitorCommand internalCommand() {

            return new AbstractVisitorCommand() {

                    public void visitServer(ServerNode node)
                        throws CommandFailedException, OperationVetoException {

                        ParamList inParams = new ParamList();
                        inParams.set("LicenseKey", getLicenseKey());
                        ParamList outParams = accessor().runCommand(node, "SetLicenseKey", inParams);

                        // The expired-keys flag comes straight from the "ContainedExpiredKeys"
                        // output parameter.
                        setResult(new SetServerLicenseKeyCommand.Result(
                            outParams.getBoolean("ContainedExpiredKeys")));

                    }

            };

    }

}

/**
 * vim:ts=4:sw=4:et:ft=java
 */
