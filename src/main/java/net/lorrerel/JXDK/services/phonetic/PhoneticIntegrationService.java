package net.lorrerel.JXDK.services.phonetic;

import java.util.List;

/**
 * The phonetic integration service, which searches the audio of media for spoken phrases.
 */
public interface PhoneticIntegrationService {
    /**
     * @return the languages the service can search in
     */
    List<Language> getLanguages() throws PhoneticIntegrationServiceException;
}
