package net.lorrerel.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import net.lorrerel.common.jndi.JNDIUtilities;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

import org.jetbrains.annotations.NonNls;

/**
 * A helper class to make it easier to apply localization to use it in apps.
 *
 * <p/>
 * If this class is used in an app, a <tt>net.lorrerel.common.l10n.bundles</tt> must be added to
 * net.lorrerel.common.Configuration's static instance.
 */
public class LocalizationHelper {
  private static final Logger LOG = Logger.getLogger( LocalizationHelper.class.getName() );

  public static final String CONFIG_BASE = "net.lorrerel.common.l10n.bundles";

  /**
   * Built lazily once and then kept for the life of the class, so bundles registered later are
   * ignored.
   */
  private static Localization localization;

  private LocalizationHelper() {
  }

  /**
   * Format message using the Localization instance.
   *
   * @param key The message key.
   * @param arguments Arguments oto be formatted with the messages
   * @return Formatted message
   */
  public static String formatMessage( @NonNls String key, @NonNls Object... arguments ) {
    return getLocalization().formatMessage( key, arguments );
  }

  /**
   * Gets a particular String instance from the Localization instance.
   *
   * @param key The resource key.
   * @return Localized resource
   */
  public static String getString( @NonNls String key ) {
    return getLocalization().getString( key );
  }

  /**
   * Gets a particular String array from the Localization instance.
   *
   * @param key The resource key.
   * @return Localized resources
   */
  public static String[] getStrings( @NonNls String key ) {
    return Localizations.getStrings( getLocalization(), key );
  }

  /**
   * Gets a particular String instance from the Localization instance for the given locale.
   *
   * @param key Locale key.
   * @param locale Locale to use for the key.
   * @return Localized string resource.
   */
  public static String getString( @NonNls String key, Locale locale ) {
    return getLocalization().getString( locale, key );
  }

  /**
   * The class lock guards the lazy build. The configuration is locked separately only while it is
   * read.
   */
  private static synchronized Localization getLocalization() {
    try {
      if( localization == null ) {
        final List<Localization> localizations = new ArrayList<Localization>();
        final Configuration configuration = Configuration.getInstance();
        final List<String> bundleNames;
        synchronized( configuration ) {
          bundleNames = JNDIUtilities.listObjects( configuration.getRootContext(), CONFIG_BASE, String.class );
        }
        LOG.log( Level.FINE, "Using bundles " + bundleNames + " to load localization." );
        for( String bundle : bundleNames ) {
          localizations.add( Localizations.fromResource( bundle, PluginClassLoader.getInstance() ) );
        }
        localization = Localizations.combine( localizations );
      }
      return localization;
    } catch( NameNotFoundException ex ) {
      LOG.log( Level.FINE, CONFIG_BASE + " not found. Using empty localization.", ex );
      return Localizations.empty();
    } catch( NamingException e ) {
      // Any other naming failure is treated as impossible and is raised as an error rather than
      // being declared.
      throw new AssertionError( e );
    }
  }

  /**
   * Registers the JXDK bundle as the default localization bundle in the configuration.
   */
  public static void initLocalizationForJXDKApplication() {
    // This must run before the first lookup, because the combined localization is cached
    // afterwards.
    Configuration.getInstance().put( CONFIG_BASE + ".default", "net/lorrerel/JXDK/jxdk" );
  }
}
