package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.l10n.Localization;

import org.jetbrains.annotations.NonNls;

/**
 * This exception is thrown when an accessed or processed object could not be found.
 * The object could either not be found because of a deleted or destroyed reference.
 */
public class ObjectNotFoundException extends ServerCommandFailedException {

	/**
	 * Constructs a new ObjectNotFoundException.
	 *
	 * @param resourceBundle ResourceBundle to get the localized Messages.
	 * @param messageKey The key of the message string to be used.
	 * @param params The parameters of the message string.
	 * @param op_code The failed op code
	 * @param rc the exit code
	 * @param params_error the returned error params
	 */
	public ObjectNotFoundException(Localization resourceBundle, @NonNls String messageKey, Object[] params, String op_code, int rc, ParamList params_error) {
		// Passes the op code, return code and error params on so callers can tell which server
		// command failed to find the object.
		super(resourceBundle, messageKey, params, op_code, rc, params_error);
	}

} // class ObjectNotFoundException
