/*
 * A fixed set of authentication providers in the style of an enum: four constants, each pairing
 * the name exchanged with the server and a localization key for its display name. valueOf matches
 * a server string case-insensitively and returns null when nothing matches. The display name,
 * which toString also returns, is looked up in the localization bundle on every call. The import
 * group location is mutable and is set only from within the package.
 */
package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.JXDKLocalization;

import org.jetbrains.annotations.NonNls;

public final class AuthenticationProvider implements Comparable<AuthenticationProvider>
{
    public static final AuthenticationProvider INTERNAL
        = new AuthenticationProvider("NXN", "net.lorrerel.JXDK.commands.AuthenticationProvider.Nxn.displayName");
    public static final AuthenticationProvider MICROSOFT
        = new AuthenticationProvider("MICROSOFT", "net.lorrerel.JXDK.commands.AuthenticationProvider.Microsoft.displayName");
    public static final AuthenticationProvider LDAP
        = new AuthenticationProvider("LDAP", "net.lorrerel.JXDK.commands.AuthenticationProvider.Ldap.displayName");
    public static final AuthenticationProvider UNITY
        = new AuthenticationProvider("UNITY", "net.lorrerel.JXDK.commands.AuthenticationProvider.Unity.displayName");

    private static final AuthenticationProvider[] PRIVATE_VALUES = new AuthenticationProvider[] {
        INTERNAL, MICROSOFT, LDAP, UNITY
    };

    public static final List<AuthenticationProvider> VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    /**
     * Scans the four values in a linear search; "ldap", for example, matches LDAP. A null name
     * matches nothing, because equalsIgnoreCase returns false for null.
     */
    static AuthenticationProvider valueOf( String providerName ) {
        for (AuthenticationProvider provider : VALUES) {
            if( provider.toServerString().equalsIgnoreCase(providerName) ) {
                return provider;
            }
        }

        return null;
    }

    private final String name;
    private final String localizationKey;
    private String importGroupLocation;

    private AuthenticationProvider(@NonNls String name, @NonNls String localizationKey)
    {
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (localizationKey == null) {
            throw new NullPointerException("localizationKey");
        }
        this.name = name;
        this.localizationKey = localizationKey;
    }

    void setImportGroupLocation(String importGroupLocation) {
        this.importGroupLocation = importGroupLocation;
    }

    /**
     * @return the location where users/groups can be imported from (may be <code>null</code>)
     */
    public String getImportGroupLocation() {
        return importGroupLocation;
    }

    public String getDisplayName()
    {
        return JXDKLocalization.getInstance().getString(localizationKey);
    }

    public String toServerString()
    {
        return name;
    }

    public boolean isSyncable() {
        // Identity comparison is enough here because the constructor is private, so the only
        // instances are the four constants.
        return this == MICROSOFT || this == LDAP;
    }


    /**
     * Compares the other provider's name with this one, which reverses the natural order, so a
     * sort gives UNITY, NXN, MICROSOFT, LDAP.
     */
    public int compareTo( AuthenticationProvider o ) {
        return o.name.compareTo(name);
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }
}
