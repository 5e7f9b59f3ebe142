/*
 * Fetches the phonetic search service configuration stored on the server and turns it into a
 * PhoneticIntegrationServiceConfiguration. A visitor climbs from any database item to its project
 * node, checks that the server can do phonetic search, runs one server command and reads user,
 * password, language and a counted list of URIs from the reply. Each URI is parsed into a host and
 * port; entries that cannot be parsed are dropped, so the result may hold fewer connections than
 * the server reported.
 */
package net.lorrerel.JXDK.commands.phonetic;

import java.net.URI;
import java.net.URISyntaxException;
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

public class GetPhoneticIntegrationServiceConfigurationCommand extends AbstractCommand<PhoneticIntegrationServiceConfiguration> {
    private static final Logger LOG = Logger.getLogger(GetPhoneticIntegrationServiceConfigurationCommand.class.getName());

    public static GetPhoneticIntegrationServiceConfigurationCommand create() {
        return new GetPhoneticIntegrationServiceConfigurationCommand();
    }

    private GetPhoneticIntegrationServiceConfigurationCommand() {
    }

    @Override
    protected AbstractVisitorCommand<PhoneticIntegrationServiceConfiguration> internalCommand() {
        return new AbstractVisitorCommand<PhoneticIntegrationServiceConfiguration>() {

            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                // Any database item is redirected to its project node, so the server call happens
                // only in visitProject.
                JXDKUtilities.getProjectNode(node).accept(this);
            }

            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                // The capability check comes before any request, so a server without phonetic
                // search fails here and never receives the command.
                if(!node.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.PHONETIC_SEARCH_CAPABLE)) {
                    throw new CommandFailedException("Server does not support execution of " + GetPhoneticIntegrationServiceConfigurationCommand.class.getSimpleName() +" because it has no required capabilities!");
                }
                final ParamList inParams = new ParamList();
                // The request carries no input parameters; all the data comes back in outParams.
                final ParamList outParams = node.runCommand(getHandler(),
                        "NxNServer_GetPhoneticSearchServiceConfig",
                        inParams);
                final String userName = outParams.getString("User");
                final String password = outParams.getString("Password");
                final String language = outParams.getString("Language");
                // URINumber sets how many indexed URI entries are read from the nested URIs list,
                // so it must match the entries actually present.
                final int returnedURICount = outParams.getInt("URINumber");
                final ParamList uriStrList = (ParamList) outParams.get("URIs");
                final List<ConnectionConfiguration> connectionConfigurationList = createConnectionConfigurations(uriStrList, returnedURICount);
                final PhoneticIntegrationServiceConfiguration configurationIntegration = new PhoneticIntegrationServiceConfiguration(connectionConfigurationList, userName, password, language);
                setResult(configurationIntegration);
            }

            // Builds one ConnectionConfiguration per index from 0 to count - 1, reading the
            // indexed "URI" values; a count of 0 gives an empty list.
            private List<ConnectionConfiguration> createConnectionConfigurations(final ParamList params, final int count) throws CommandFailedException {
                final List<ConnectionConfiguration> connectionConfigurationList = new ArrayList<>(count);
                for(int i = 0; i < count; i++) {
                    final String uriStr = params.getString("URI", i);
                    // A URI that fails to parse throws CommandFailedException, which is caught so
                    // that one bad entry does not fail the whole command; the loop moves on to the
                    // next index.
                    try {
                        final ConnectionConfiguration connectionConfiguration = createConnectionConfiguration(uriStr);
                        connectionConfigurationList.add(connectionConfiguration);
                    }
                    catch(CommandFailedException ex) {
                        //TODO: ignore? For now...
                    }
                }
                return connectionConfigurationList;
            }
        };
    }

    private static ConnectionConfiguration createConnectionConfiguration(final String uriString) throws CommandFailedException {
        try {
            final URI uri = new URI(uriString);
            final String host = uri.getHost();
            final int port = uri.getPort();
            if(host == null || port == -1) {
                throw new CommandFailedException("Invalid phonetic integration service connection URI: " + uriString);
            }
            return new ConnectionConfiguration(host, port);
        } catch (URISyntaxException ex) {
            throw new CommandFailedException("Invalid phonetic integration service connection URI: " + uriString, ex);
        }
    }
}
