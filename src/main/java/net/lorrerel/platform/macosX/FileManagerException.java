/*
 * An IOException that carries a numeric OS error code and looks up its message text in the
 * package's messages resource bundle. getMessage and getLocalizedMessage differ only in which
 * bundle they load. Both pass it to getMessageFromBundle, which picks the error text and formats
 * it together with the code. When the bundle has no entry for the code, the constructor's message
 * is used instead. If that is null or empty, a shared unknown-error entry is used.
 */
package net.lorrerel.platform.macosX;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;

class FileManagerException extends IOException
    {
        private static final long serialVersionUID = 6560126918667989496L;
        /**
         * Error code given at construction; it selects the bundle key and is also passed to the
         * format string.
         */
        private final short osErr;

        public FileManagerException(String s, short n)
            {
                super(s);
                osErr = n;
            }

        @Override
        public String getLocalizedMessage()
            {
                ResourceBundle bundle = ResourceBundle
                    .getBundle("net.lorrerel.platform.macosX.messages");

                return getMessageFromBundle(bundle);
            }

        @Override
        public String getMessage()
            {
                // The empty language and country ask for the root locale, so getMessage does not
                // follow the user's default locale the way getLocalizedMessage does.
                ResourceBundle bundle = ResourceBundle.getBundle(
                    "net.lorrerel.platform.macosX.messages", new Locale("", ""));

                return getMessageFromBundle(bundle);
            }

        public short getOsErr()
            {
                return osErr;
            }

        private String getMessageFromBundle(ResourceBundle bundle)
            {
                String key;

                try
                    {
                        // Despite its name, key ends up holding message text: first the bundle
                        // entry for this code, e.g. osErr 5 looks up the key ending in "error5".
                        key = bundle.getString(getKey());
                    }
                catch (MissingResourceException mre)
                    {
                        // The message passed to the constructor, read from the superclass because
                        // getMessage is overridden here.
                        String ourmsg = super.getMessage();

                        if ((ourmsg == null) || (ourmsg.length() == 0))
                            {
                                // The default entry must be present; if it is missing,
                                // MissingResourceException is thrown from inside this catch.
                                key = bundle.getString(getDefaultKey());
                            }
                        else
                            {
                                key = ourmsg;
                            }
                    }

                String formatString = bundle
                    .getString("net.lorrerel.platform.macosx.FileManagerException.format");

                // The chosen text is format argument 0 and the error code is argument 1.
                return MessageFormat.format(formatString, key, osErr);
            }

        @NonNls private String getKey()
            {
                return "net.lorrerel.platform.macosx.FileManagerException.error"
                    + osErr;
            }

        @NonNls private String getDefaultKey()
            {
                return "net.lorrerel.platform.macosx.FileManagerException.unknown_error";
            }
    }
