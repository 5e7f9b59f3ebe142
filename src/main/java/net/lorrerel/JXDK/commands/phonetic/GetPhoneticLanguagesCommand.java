/*
 * Lists the languages offered by the phonetic integration service and picks a default language id.
 * The visitor climbs to the project node, checks the phonetic search capability, then runs
 * GetPhoneticIntegrationServiceConfigurationCommand with the same handler to get the stored
 * configuration. A service built from that configuration supplies the language list. The stored
 * language is used as the default unless it is empty, in which case a language flagged as default
 * is taken from the list.
 */
package net.lorrerel.JXDK.commands.phonetic;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.services.phonetic.Language;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationService;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceException;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceFactory;

public class GetPhoneticLanguagesCommand extends AbstractCommand<GetPhoneticLanguagesCommand.Result> {
    private GetPhoneticLanguagesCommand() {

    }

    public static GetPhoneticLanguagesCommand create() {
        return new GetPhoneticLanguagesCommand();
    }

    @Override
    protected AbstractVisitorCommand<GetPhoneticLanguagesCommand.Result> internalCommand() {
        return new AbstractVisitorCommand<GetPhoneticLanguagesCommand.Result>() {
            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                // Redirects any database item to its project, where the actual work is done.
                JXDKUtilities.getProjectNode(node).accept(this);
            }

            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                if(!node.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.PHONETIC_SEARCH_CAPABLE)) {
                    throw new CommandFailedException("Server does not support execution of " + GetPhoneticIntegrationServiceConfigurationCommand.class.getSimpleName() +" because it has no required capabilities!");
                }
                final GetPhoneticIntegrationServiceConfigurationCommand getConfigCmd = GetPhoneticIntegrationServiceConfigurationCommand.create();
                // The configuration is read through a nested command on the same node and handler,
                // so it fails with the same capability error when the server lacks phonetic
                // search.
                final PhoneticIntegrationServiceConfiguration configuration = getConfigCmd.execute(getHandler(), node);
                try {
                    final PhoneticIntegrationService service = PhoneticIntegrationServiceFactory.getInstance().createService(configuration);
                    final List<Language> languages = service.getLanguages();
                    String defaultLanguageId = configuration.getLanguage();
                    // Fallback for an unset stored language: with languages A (not default) and B
                    // (default), the id of B is used. If several are flagged, the last one in the
                    // list wins; if none is flagged, the id stays null or empty.
                    if(defaultLanguageId == null || defaultLanguageId.length() == 0) {
                        for (Language language : languages) {
                            if (language.isDefault()) {
                                defaultLanguageId = language.getId();
                            }
                        }
                    }
                    setResult(new Result(languages, defaultLanguageId));
                } catch (PhoneticIntegrationServiceException ex) {
                    // Service errors are wrapped so that callers only have to handle
                    // CommandFailedException.
                    throw new CommandFailedException("Couldn't retrieve phonetic languages due to error: " + ex, ex);
                }
            }
        };
    }

    /**
     * Pairs the language list returned by the service with the chosen default id; both are stored
     * as given.
     */
    public static class Result {
        private List<Language> languages;
        private String defaultLanguageId;

        public Result(List<Language> languages, String defaultLanguageId) {
            this.languages = languages;
            this.defaultLanguageId = defaultLanguageId;
        }

        public List<Language> getLanguages() {
            return languages;
        }

        public String getDefaultLanguageId() {
            return defaultLanguageId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append("\n[");
            sb.append("defaultLanguageId=").append(defaultLanguageId).append(", ");
            sb.append("languages list =").append(languages);
            sb.append("]");
            return sb.toString();
        }
    }
}
