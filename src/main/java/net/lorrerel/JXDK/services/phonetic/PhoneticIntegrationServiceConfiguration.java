package net.lorrerel.JXDK.services.phonetic;

import java.util.ArrayList;
import java.util.List;

/**
 * How a project reaches the phonetic integration service: its servers (tried in order), the
 * account and the language searched in by default. The server list is the configuration's own
 * and may be changed in place.
 */
public class PhoneticIntegrationServiceConfiguration {
    private final List<ConnectionConfiguration> serverConnectionConfigurations;
    private String userName;
    private String password;
    private String language;

    public PhoneticIntegrationServiceConfiguration() {
        // No servers, and an empty account and language. createService rejects this configuration
        // until a server is added.
        this(new ArrayList<ConnectionConfiguration>(), "", "", "");
    }

    public PhoneticIntegrationServiceConfiguration(List<ConnectionConfiguration> serverConnectionConfigurations,
            String userName, String password, String language) {
        // The list is copied once. The getter then hands out this copy itself, so callers edit the
        // configuration's own list.
        this.serverConnectionConfigurations = new ArrayList<ConnectionConfiguration>(serverConnectionConfigurations);
        // The constructor and setters accept null. The factory treats a null or empty user as no
        // authentication and a null password as empty.
        this.userName = userName;
        this.password = password;
        this.language = language;
    }

    public List<ConnectionConfiguration> getServerConnectionConfigurations() {
        return serverConnectionConfigurations;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** @return the id of the language searched in by default; empty for the service's default */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String toString() {
        // The password is left out of the text.
        return "PhoneticIntegrationServiceConfiguration[servers=" + serverConnectionConfigurations
                + ", userName=" + userName + ", language=" + language + "]";
    }
}
