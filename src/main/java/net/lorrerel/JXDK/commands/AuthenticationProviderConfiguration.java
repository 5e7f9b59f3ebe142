/*
 * An empty configuration type with one shared instance; the package-private constructor keeps
 * creation inside this package.
 */
package net.lorrerel.JXDK.commands;

public class AuthenticationProviderConfiguration {

    public static final AuthenticationProviderConfiguration EMPTY_CONFIGURATION = new AuthenticationProviderConfiguration();

    AuthenticationProviderConfiguration() {

    }
}
