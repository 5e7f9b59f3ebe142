/*
 * Writes a phonetic integration service configuration to the server. The configuration is fixed
 * when the command is created. On a project node that reports phonetic search capability, it turns
 * the user, password, language and the server connections into a parameter list and sends a single
 * server command. Each connection becomes a URI string, and the URIs are sent together with their
 * count, using the same parameter names that GetPhoneticIntegrationServiceConfigurationCommand
 * reads back.
 */
package net.lorrerel.JXDK.commands.phonetic;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.services.phonetic.ConnectionConfiguration;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public class SetPhoneticIntegrationServiceConfigurationCommand extends AbstractCommand<Void> {
    private static final Logger LOG = Logger.getLogger(SetPhoneticIntegrationServiceConfigurationCommand.class.getName());
    private PhoneticIntegrationServiceConfiguration phoneticIntegrationServiceConfiguration;


    /**
     * A null configuration is rejected here, so visitProject can read from the field without null
     * checks.
     */
    public static SetPhoneticIntegrationServiceConfigurationCommand create(final PhoneticIntegrationServiceConfiguration configuration) {
        if(configuration == null) {
            throw new NullPointerException("PhoneticIntegrationServiceConfiguration");
        }
        return new SetPhoneticIntegrationServiceConfigurationCommand(configuration);
    }

    private SetPhoneticIntegrationServiceConfigurationCommand(final PhoneticIntegrationServiceConfiguration configuration) {
        phoneticIntegrationServiceConfiguration = configuration;
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                JXDKUtilities.getProjectNode(node).accept(this);
            }

            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                // The capability is checked before any parameters are built or sent.
                if(!node.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.PHONETIC_SEARCH_CAPABLE)) {
                    throw new CommandFailedException("Server does not support execution of " + SetPhoneticIntegrationServiceConfigurationCommand.class.getSimpleName() +" because it has no required capabilities!");
                }
                final ParamList inParams = new ParamList();
                inParams.set("User", phoneticIntegrationServiceConfiguration.getUserName());
                inParams.set("Password", phoneticIntegrationServiceConfiguration.getPassword());
                inParams.set("Language", phoneticIntegrationServiceConfiguration.getLanguage());
                // URINumber is the size of the same list the loop below walks, so the count always
                // matches the number of URI entries sent.
                inParams.set("URINumber", phoneticIntegrationServiceConfiguration.getServerConnectionConfigurations().size());
                final List<String> uriStrList = new ArrayList<>();
                for(ConnectionConfiguration connectionConfiguration : phoneticIntegrationServiceConfiguration.getServerConnectionConfigurations()) {
                    uriStrList.add(getURI(connectionConfiguration));
                }
                // All URIs are stored under the key "URI" in a nested list; the get command reads
                // them back by index.
                inParams.set("URIs", new ParamList().addAll("URI", uriStrList));
                node.runCommand(getHandler(),
                        "NxNServer_ConfigPhoneticSearchService",
                        inParams);
                // The command returns no value; success is shown only by the absence of an
                // exception.
                setResult(null);
            }
        };
    }

    private static String getURI(final ConnectionConfiguration configuration) {
        return "http://" + configuration.getHost() + ":" +
                configuration.getPort() + "/phonetic";
    }
}
