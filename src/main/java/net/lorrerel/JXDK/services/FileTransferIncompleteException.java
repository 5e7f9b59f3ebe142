/*
 * Signals a file transfer that ended short, carrying the transferred byte count and building
 * messages from it per locale.
 */
package net.lorrerel.JXDK.services;

import java.io.IOException;
import java.util.Locale;

import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.common.StringUtilities;

/**
 * Transfer incomplete indicates that file was not transferred completely.
 */
public class FileTransferIncompleteException extends IOException {

    /**
     * Bytes transferred before the transfer ended.
     */
    public long transferedBytes;

    public FileTransferIncompleteException(long transferedBytes) {

        this.transferedBytes = transferedBytes;
    }

    public String getMessage() {

        // Empty language and country give the root locale, for a locale-neutral message.
        return getMessage(new Locale("", ""));
    }

    public String getLocalizedMessage() {

        // The localized variant uses the JVM default locale.
        return getMessage(Locale.getDefault());
    }

    private String getMessage(final Locale locale) {

        return JXDKLocalization.getInstance().formatMessage(
            locale, 
            "net.lorrerel.JXDK.services.FileTransferIncompleteException.message", 
            new Object[] {
                StringUtilities.convertToOptimalFileSize(transferedBytes) 
            }
        );
    }
}
