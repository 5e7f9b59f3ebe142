package net.lorrerel.JXDK;

import net.lorrerel.JXDK.util.Crypter;
import net.lorrerel.JXDK.util.CrypterAccessor;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Stores the data required for user authentification.
 */
public class UserAuthentification {


    /**
     * Method names are compared with equals() throughout, so they are case-sensitive and must
     * match these constants exactly.
     */
    public static final String METHOD_DEFAULT = "";
    @NonNls
    public static final String METHOD_NXNCRYPT = "nxncrypt";
    @NonNls
    public static final String METHOD_PLAIN = "plain";

    @NonNls
    public static final String ADMINISTRATOR_USER_NAME = "Administrator";
    /** Key used by the nxncrypt method */
    @NonNls
    private static final String USER_SETTINGS = "x7(34$lk;o0&3b,";

    // settings keys for the default authentification
    @NonNls
    private static final String DEFAULT_USER_NAME_KEY =
            "net.lorrerel.JXDK.UserAuthentification.defaultUserName";
    @NonNls
    private static final String DEFAULT_PASSWORD_KEY =
            "net.lorrerel.JXDK.UserAuthentification.defaultEncryptedPassword";
    @NonNls
    private static final String DEFAULT_METHOD_KEY =
            "net.lorrerel.JXDK.UserAuthentification.defaultEncryptionMethod";

    /** Authentification built from the configured project enumeration credentials */
    public static final UserAuthentification GUEST;


    static {
        // GUEST is built once, at class initialization. Later changes to these configuration keys
        // do not affect it, and any exception thrown while building it makes the class fail to
        // load.
        final Configuration config = Configuration.getInstance();
		final String user = config.getString(
		        "net.lorrerel.JXDK.ConnectionManager.projectEnumUserName",
                "");
        final String password = config.getString(
                "net.lorrerel.JXDK.ConnectionManager.projectEnumPassword",
                "");
		// This uses the two-argument factory, so the guest password is always stored with
		// nxncrypt. Missing keys give an empty user name and password rather than null.
		GUEST = fromClearStringPassword(user, password);
    }

    // ========== Instance Fields ==========

    private final String userName;
    private final String encryptedPassword;
    private final String method;
    private final boolean createdAsDefault;
    private boolean persistenceEnabled;

    /**
     * The name of the server on which this authentication is likely to be valid.
     * Can be null if not set.
     */
    private final String clientHostName;

    /**
     * The basic constructor.
     *
     * @param userName          the user name argument.
     * @param encryptedPassword the password.
     * @param method            the encryption method of the password.
     */
    private UserAuthentification(final String userName,
                                 final String encryptedPassword,
                                 final String method,
                                 String clientHostName) {
        this(userName, encryptedPassword, method, clientHostName, false);
    }

    /**
     * PRIVATE Constructor.
     *
     * @param userName                the user name argument.
     * @param encryptedPassword       the password.
     * @param method                  the encryption method of the password.
     * @param defaultAuthentication   <tt>true</tt> if this authentification was created from the stored default.
     */
    private UserAuthentification(final String userName,
                                 final String encryptedPassword,
                                 final String method,
                                 String clientHostName,
                                 final boolean defaultAuthentication) {
        // Nulls are rejected with the argument name as the message. Callers going through
        // fromClearStringPassword fail earlier, inside encryptPassword.
        if (userName == null) {
            throw new NullPointerException("userName");
        }

        if (encryptedPassword == null) {
            throw new NullPointerException("encryptedPassword");
        }

        if (method == null) {
            throw new NullPointerException("method");
        }

        // Only the user name is trimmed, so " bob" and "bob" give equal objects. The password and
        // method are kept exactly as given.
        this.userName = userName.trim();
        this.encryptedPassword = encryptedPassword;
        this.method = method;
        this.createdAsDefault = defaultAuthentication;
        // This takes the global setting at construction time. isPersistenceEnabled() checks the
        // global setting again, so turning it off later still wins over this flag.
        this.persistenceEnabled = isPersistenceAllowed();
        this.clientHostName = clientHostName;
    }


    /**
     * Creates a UserAuthentification from the given clear text user name and password.
     * The password will be encrypted with the given method.
     *
     * @param userName          The name of the user to be authenticated.
     * @param clearPassword     The plain password
     * @param encryptionMethod  The encryption method: one of "plain", "nxncrypt", ""(Default)
     * @return  The UserAuthentification object for this user data.
     */
    public static UserAuthentification fromClearStringPassword(final String userName,
                                                               final String clearPassword,
                                                               final String encryptionMethod) {
        return UserAuthentification.fromClearStringPassword(userName, clearPassword, encryptionMethod, null);
    }

    /**
     * Creates a UserAuthentification from the given clear text user name and password.
     * The password will be encrypted with the given method.
     *
     * @param userName          The name of the user to be authenticated.
     * @param clearPassword     The plain password
     * @param encryptionMethod  The encryption method: one of "plain", "nxncrypt", ""(Default)
     * @param clientHostName    The name of the server the user authentication is valid on.
     * @return  The UserAuthentification object for this user data.
     */
    public static UserAuthentification fromClearStringPassword(final String userName,
                                                               final String clearPassword,
                                                               final String encryptionMethod,
                                                               String clientHostName) {
        // The password is encrypted before the constructor runs. A null password, a null method or
        // an unknown method therefore fails in encryptPassword, with NullPointerException or
        // IllegalArgumentException, instead of in the constructor checks.
        return new UserAuthentification(userName,
                encryptPassword(clearPassword, encryptionMethod),
                encryptionMethod,
                clientHostName);
    }

    /**
     * Creates a UserAuthentification from the given clear text user name and password.
     * The password will be encrypted with NXNCRYPT.
     *
     * @param userName      The name of the user to be authenticated.
     * @param clearPassword The plain password
     * @return  The UserAuthentification object for this user data.
     */
    public static UserAuthentification fromClearStringPassword(final String userName,
                                                               final String clearPassword) {
        return fromClearStringPassword(userName, clearPassword, METHOD_NXNCRYPT);
    }

    /**
     * Creates a UserAuthentification from the given clear text user name and password.
     * The password will be encrypted with NXNCRYPT.
     *
     * @param userName      the name of the user to be authenticated.
     * @param clearPassword the plain password
     * @return The UserAuthentification object for this user data.
     */
    public static UserAuthentification fromClearStringPassword(final String userName,
                                                               final char[] clearPassword) {
        // copyValueOf copies the characters and throws NullPointerException for a null array. The
        // caller's array is neither kept nor cleared here.
        return fromClearStringPassword(userName,
                String.copyValueOf(clearPassword),
                METHOD_NXNCRYPT);
    }

    /**
     * Creates a UserAuthentification from the given user name and encrypted password.
     *
     * @param userName          The name of the user to be authenticated.
     * @param encryptedPassword The encrypted password
     * @param encryptionMethod  The encryption method: one of "plain", "nxncrypt", ""(Default)
     * @return The UserAuthentification object for this user data.
     */
    public static UserAuthentification fromEncryptedPassword(final String userName,
                                                             final String encryptedPassword,
                                                             final String encryptionMethod) {
        return fromEncryptedPassword(userName, encryptedPassword, encryptionMethod, null);
    }

    /**
     * Creates a UserAuthentification from the given user name and encrypted password.
     *
     * @param userName          The name of the user to be authenticated.
     * @param encryptedPassword The encrypted password
     * @param encryptionMethod  The encryption method: one of "plain", "nxncrypt", ""(Default)
     * @param clientHostName    The name of the server the authentification is valid on
     * @return The UserAuthentification object for this user data.
     */
    public static UserAuthentification fromEncryptedPassword(final String userName,
                                                             final String encryptedPassword,
                                                             final String encryptionMethod,
                                                             final String clientHostName) {
        // The method is not checked against the known constants here. An object with an unknown
        // method is still created, and getEncryptedPassword then returns null for any other
        // requested method.
        return new UserAuthentification(userName, encryptedPassword, encryptionMethod, clientHostName);
    }


    // ---------- Methods ----------

    /**
     * Returns the default authentication.
     * This is the last authentication when <tt>setDefault()</tt> was called.
     * The default authentication is kept in the settings.
     *
     * @return Returns the default authentication if set. Otherwise <tt>null</tt>.
     * @see #setDefault(UserAuthentification)
     */
    public static synchronized UserAuthentification createDefault() {
        final Settings settings = Settings.getInstance();

        final String userName = settings.getString(
                DEFAULT_USER_NAME_KEY,
                null);
        final String password = settings.getString(
                DEFAULT_PASSWORD_KEY,
                null);
        final String method = settings.getString(
                DEFAULT_METHOD_KEY,
                null);

        // All three keys must be present and persistence must be allowed globally. If any is
        // missing, null is returned, even when the settings hold a value.
        if (userName != null &&
            password != null &&
            method != null &&
            isPersistenceAllowed()) {
            // The host name is not persisted, so a default authentification always has a null
            // client host name.
            return new UserAuthentification(userName, password, method,
                    null, true);
        } else {
            return null;
        }
    }

    /**
     * Sets the default authentification.
     * <p/>
     * If <tt>null</tt> is passed the default authentification
     * will be disabled and all previous data will be cleared.
     *
     * @param authentification The authentification to be remembered.
     * @see #createDefault()
     */
    public static synchronized void setDefault(final UserAuthentification authentification) {
        final Settings settings = Settings.getInstance();

        // Reads and writes are synchronized on the class, so createDefault never sees a
        // half-written set of the three keys from this class.
        if (authentification == null) {
            // delete the default authentification
            settings.remove(DEFAULT_USER_NAME_KEY);
            settings.remove(DEFAULT_PASSWORD_KEY);
            settings.remove(DEFAULT_METHOD_KEY);
        } else {
            // set the default authentification
            settings.set(
                    DEFAULT_USER_NAME_KEY,
                    authentification.getUserName());
            settings.set(
                    DEFAULT_PASSWORD_KEY,
                    authentification.getEncryptedPassword());
            settings.set(
                    DEFAULT_METHOD_KEY,
                    authentification.getMethod());
        }
    }


    /**
     * Returns the host name of the server where this authentication is valid.
     *
     * @return Returns the client host name. Can be null, if name is not used.
     */
    public String getClientHostName() {
        return clientHostName;
    }

    /**
     * Returns the name of the user this authentification is valid for.
     *
     * @return The name of the user.
     */
    public String getUserName() {
        return userName;
	}

    /**
     * Returns the encryption method used for this authentification.
     * @return  One of UserAuthentification  :
     *          METHOD_NXNCRYPT, METHOD_PLAIN or METHOD_DEFAULT (empty string)
     */
    public String getMethod() {
        return method;
    }

    /**
     * Returns the encrypted password.
     * @return the encrypted password
     * @see #getEncryptedPassword(String)
     * @see #getMethod()
     */
    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    /**
     * Returns the clear password.
     * This is an alias for <tt>getEncryptedPassword(METHOD_PLAIN)</tt>
     * @return  The clear password
     */
    public String getPlaintextPassword() {
        return getEncryptedPassword(METHOD_PLAIN);
    }

    /**
     * Returns the encrypted password in the given method.
     * The encryption will be done on the fly when the method differs from
     * the one used to create the object.
     *
     * @param requestMethod The requested encryption method (one of METHOD_*)
     * @return The password for the requested encryption method, or <tt>null</tt> if
     *         the password cannot be decrypted.
     * @see #getEncryptedPassword()
     */
    public String getEncryptedPassword(final String requestMethod) {
        final String encryptedPassword = getEncryptedPassword();

        if (requestMethod == null) {
            throw new NullPointerException("requestMethod == null");
        }

        final String method = getMethod();
        // A matching method returns the stored value unchanged, including for the one-way default
        // method.
        if (requestMethod.equals(method)) {
            // same method, just return the encrypted password
            return encryptedPassword;
        } else {
            // requested different encryption method,
            // needs to do the encryption on the fly
            String plaintext = null;

            // Any method other than nxncrypt or plain leaves plaintext null, which results in a
            // null return below.
            if (method.equals(METHOD_NXNCRYPT)) {
                final Crypter crypter = MyCrypterAccessor.newCrypter();

                // decrypt password
				final int index = encryptedPassword.indexOf('@');
				final String message;
				// encryptPassword stores nxncrypt values as "@" + crypter id + ciphertext. A value
				// with no '@' is treated as bare ciphertext.
				if (index == -1) {
					message = encryptedPassword;
				} else {
					// This skips the first '@' and then as many characters as the current
					// crypter's id has. For example, with a 3-character id, "@abcXYZ" yields
					// "XYZ". A stored id of a different length would be cut wrongly.
					message = encryptedPassword.substring(index + crypter.getId().length() + 1);
				}
				// The key is the same fixed value used by encryptPassword for nxncrypt, so both
				// must stay in step.
				plaintext = crypter.decrypt(message, USER_SETTINGS);
            } else if (method.equals(METHOD_PLAIN)) {
                plaintext = encryptedPassword;
            } else if (method.equals(METHOD_DEFAULT)) {
                // the default method cannot be decrypted to a plain text value
            }

            if (plaintext != null) {
                // The value is re-encrypted into the requested method. An unknown requested method
                // throws IllegalArgumentException from encryptPassword rather than returning null.
                return encryptPassword(plaintext, requestMethod);
            } else {
                return null;
            }
        }
    }

    public String toString() {
        // The password is always masked. The client host name is not included.
        return new ToStringHelper(this)
                .append("userName", userName)
                .append("encryptedPassword", "***")
                .append("method", method)
                .append("createdAsDefault", createdAsDefault)
                .append("persistenceEnabled", persistenceEnabled)
                .toString();
    }

    /**
     * Returns true if this UserAuthentication references the
     * same user as this object.
     * The reference is done by the <tt>getUserName()</tt>,
     * <tt>getEncryptedPassword()</tt> and <tt>getMethod()</tt>
     * attributes.
     *
     * @param o the object to compare with.
     * @return if references the same user
     */
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // An exact class match is required, so instances of subclasses never compare equal to this
        // class.
        if (o.getClass() == UserAuthentification.class) {
            final UserAuthentification other = (UserAuthentification) o;

            // The user name is compared ignoring case. The password and method must match exactly.
            // The host name, the default flag and the persistence flag are ignored, so the same
            // password stored under different methods is not equal.
            return other.getUserName().equalsIgnoreCase(getUserName()) &&
                    other.getEncryptedPassword().equals(getEncryptedPassword()) &&
                    other.getMethod().equals(getMethod());
        } else {
            return false;
        }
    }

    public int hashCode() {
        // The user name is lower-cased so that names differing only in case, which equals() treats
        // as equal, also get the same hash.
        return getUserName().toLowerCase().hashCode() ^
                getEncryptedPassword().hashCode() ^ getMethod().hashCode();
    }

    /**
     * Tells if this authentication was created as default
     *
     * @return <tt>true</tt> if this UserAuthentification was created from
     *         information stored by <tt>setDefault()</tt>.
     * @see #setDefault(UserAuthentification)
     */
    public boolean isCreatedAsDefault() {
        return createdAsDefault;
    }

    /**
     * Check if persistence is currently enabled for this authentification.
     * This is only the case if persistence is also allowed globally.
     *
     * @return true if the current authentification should be stored.
     * @see #setPersistenceEnabled(boolean)
     * @see #isPersistenceAllowed()
     */
    public boolean isPersistenceEnabled() {
        // The global setting is read again on every call, so a configuration change takes effect
        // immediately.
        return persistenceEnabled && isPersistenceAllowed();
    }

    /**
     * Persistence can be either enabled or disabled.
     *
     * @param value whether "yes" or "no"
     * @see #isPersistenceEnabled()
     */
    public void setPersistenceEnabled(final boolean value) {
        this.persistenceEnabled = value;
    }

    /**
     * Tells if persistence of the authentication data is allowed.
     * <p>
     * This is read from the configuration key
     * <tt>net.lorrerel.JXDK.UserAuthentification.persistenceAllowed</tt>
     * and will have <tt>true</tt> as default.
     *
     * @return Returns <tt>true</tt> if persistence for authentication data is allowed.
     * @see #isPersistenceEnabled()
     */
    public static boolean isPersistenceAllowed() {
        final Configuration configuration = Configuration.getInstance();
        // When the key is absent, persistence is allowed.
        return configuration.getBoolean(
                "net.lorrerel.JXDK.UserAuthentification.persistenceAllowed",
                true
        );
    }

    /**
     * Encrypts the given plain password with the specified encryption method.
     *
     * @param password the clear text password
     * @param method   the desired encryption method
     * @return the encrypted password
     */
    private static String encryptPassword(final String password, final String method) {

        // A null method is not checked here. It fails with a NullPointerException at the first
        // equals() below.
        if (password == null) {
            throw new NullPointerException("password");
        }

        final Crypter crypter = MyCrypterAccessor.newCrypter();

        // The default method is one-way: the password is the key and a fixed text is the message.
        // The result can be compared, but the password cannot be recovered from it.
        if (method.equals(METHOD_DEFAULT)) {
            // the default method encrypts a fixed message with the password as key
			if (!password.equals("")) {
                final String cryptResult = crypter.encrypt("NXNXNXNXNXN", password);
                return "@" + crypter.getId() + cryptResult;
            } else {
                // An empty password under the default method gives an empty value without the "@"
                // + id prefix.
                return ("");
            }
        } else if (method.equals(METHOD_NXNCRYPT)) {
            // This is reversible with the fixed key. The "@" + id prefix is what
            // getEncryptedPassword strips before decrypting.
            return "@" + crypter.getId() + crypter.encrypt(password, USER_SETTINGS);
        } else if (method.equals(METHOD_PLAIN)) {
            return password;
        } else {
            // Only the three METHOD_* names are accepted.
            throw new IllegalArgumentException("Invalid encryption method: " + method);
        }
    }

    // ---------- Nested Classes ----------

    /**
     * Access to protected methods of crypter
     */
    private static final class MyCrypterAccessor extends CrypterAccessor {
        /**
         * This exposes createCrypter through a subclass. Each call returns a new Crypter.
         */
        public static final Crypter newCrypter() {
            return CrypterAccessor.createCrypter();
        }
    }

}
