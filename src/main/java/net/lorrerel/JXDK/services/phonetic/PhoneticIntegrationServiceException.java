package net.lorrerel.JXDK.services.phonetic;

/**
 * Thrown when the phonetic integration service cannot be reached or answers with an error.
 */
public class PhoneticIntegrationServiceException extends Exception {
    /**
     * Kept fixed so serialized instances stay readable across compatible changes of the class.
     */
    private static final long serialVersionUID = 1L;

    public PhoneticIntegrationServiceException(String message) {
        super(message);
    }

    public PhoneticIntegrationServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
