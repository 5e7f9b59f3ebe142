/*
 * Tests localizations backed by resource bundles: plain lookup, formatting with arguments, falling
 * back from a locale's bundle to the base bundle, combining several localizations, splitting
 * comma-separated values, and localized exceptions. Each test starts with English as the default
 * locale, and the previous default is restored afterwards because several tests change it.
 */
package net.lorrerel.common.l10n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocalizationsTest {
    /**
     * A resource path with slashes, not a dotted bundle name, which fromResource is expected to
     * accept.
     */
    private static final String BUNDLE = "net/lorrerel/common/l10n/testbundle";

    private Locale savedLocale;

    @Before
    public void setUp() {
        // Saved so that tearDown can restore the JVM-wide default locale, which these tests
        // change.
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void looksUpAndFormatsTextsOfTheBundleNamedByItsPath() {
        Localization l = Localizations.fromResource(BUNDLE);
        assertEquals("Hello", l.getString("test.greeting"));
        assertEquals("Copied 3 files to /tmp", l.formatMessage("test.files", 3, "/tmp"));
        // Checks that an apostrophe in the stored message survives formatting as a single quote.
        assertEquals("It's x", l.formatMessage("test.quoted", "x"));
        // the locale's bundle wins, keys it lacks come from the base bundle
        assertEquals("Hallo", l.getString(Locale.GERMAN, "test.greeting"));
        assertEquals("Base only", l.getString(Locale.GERMAN, "test.onlyBase"));
    }

    @Test
    public void formatsForTheDefaultLocale() {
        // Set before the localization is built; formatMessage without a locale is expected to
        // follow this default.
        Locale.setDefault(Locale.GERMAN);
        Localization l = Localizations.fromResource(BUNDLE, getClass().getClassLoader());
        assertEquals("3 Dateien nach x kopiert", l.formatMessage("test.files", 3, "x"));
    }

    @Test(expected = MissingResourceException.class)
    public void missingKeyThrows() {
        Localizations.fromResource(BUNDLE).getString("test.missing");
    }

    @Test
    public void combinationAsksEachLocalizationInTurn() {
        // Keys that the first localization lacks are taken from the second; a key found in neither
        // throws, with that key.
        Localization combined = Localizations.combine(Arrays.asList(
                Localizations.fromResource(BUNDLE),
                Localizations.fromResource("net/lorrerel/common/l10n/otherbundle")));
        assertEquals("Hello", combined.getString("test.greeting"));
        assertEquals("Other text", combined.getString("test.other"));
        try {
            combined.getString("test.missing");
            fail("missing key must throw");
        } catch (MissingResourceException expected) {
            assertEquals("test.missing", expected.getKey());
        }
        try {
            Localizations.empty().getString("test.greeting");
            fail("empty localization has no keys");
        } catch (MissingResourceException expected) {
        }
    }

    @Test
    public void getStringsSplitsAtCommas() {
        // test.days holds a single comma-separated value, which is split into three strings.
        assertArrayEquals(new String[] {"Mon", "Tue", "Wed"},
                Localizations.getStrings(Localizations.fromResource(BUNDLE), "test.days"));
    }

    @Test
    public void localizedExceptionFormatsItsKeyAndKeepsCauseFree() {
        Localization l = Localizations.fromResource(BUNDLE);
        LocalizedException ex = new LocalizedException(l, "test.files", new Object[] {2, "y"});
        // Changed after the exception is built: getMessage stays in English, while
        // getLocalizedMessage follows the new German default.
        Locale.setDefault(Locale.GERMAN);
        assertEquals("Copied 2 files to y", ex.getMessage());
        assertEquals("2 Dateien nach y kopiert", ex.getLocalizedMessage());
        // subclasses chain their cause after the keyed constructor
        Throwable cause = new IllegalStateException();
        // Throwable.initCause throws IllegalStateException if a cause was already set, so this
        // call passing shows the keyed constructor left the cause unset.
        ex.initCause(cause);
        assertSame(cause, ex.getCause());
        assertEquals("plain", new LocalizedException("plain").getMessage());
    }
}
