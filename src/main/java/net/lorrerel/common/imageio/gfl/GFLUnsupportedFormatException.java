package net.lorrerel.common.imageio.gfl;

import net.lorrerel.common.CommonsLocalization;

/**
 * Exceptions of this type are thrown when an operation cannot
 * be completed because the specified image or resource is not in
 * the supported format.
 *
 * @see net.lorrerel.common.CommonsLocalization
 */
public class GFLUnsupportedFormatException extends GFLException {
    /**
     * The message is looked up through the shared localization bundle under a fixed key, so it
     * follows the active locale.
     */
    public GFLUnsupportedFormatException() {
        super(CommonsLocalization.getInstance().getString("net.lorrerel.JXDK.ErrorMessage.GFLUnsupportedFormat"));             //NON-NLS
    }

    public GFLUnsupportedFormatException(String message) {
        super(message);
    }

}
