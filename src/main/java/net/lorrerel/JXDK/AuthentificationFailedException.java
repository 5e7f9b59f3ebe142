package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.ParamList;

/**
 * This exception is thrown if the login data
 * could not be validated.
 *
 */
public class AuthentificationFailedException extends ServerCommandFailedException {

	/**
	 * Default Constructor, uses the authentication failure error code.
	 */
	public AuthentificationFailedException() {
		// The empty message and null parameter list leave the fixed error code as the only detail.
		this("", -1986461391, null);
	}

	public AuthentificationFailedException(String errorMessage, int errorCode, ParamList paramList) {
		super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.AuthentificationFailedException.Message", null, errorMessage, errorCode, paramList);
		// A hint can be set only once per exception, so subclasses must not call initHint again.
		initHint(JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.AuthentificationFailedException.MessageAdvanced"));
	}

}
