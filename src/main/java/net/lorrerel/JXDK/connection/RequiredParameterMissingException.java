/*
 * Reports a missing required parameter, giving the tag and the parameter's index.
 */
package net.lorrerel.JXDK.connection;

public class RequiredParameterMissingException extends MalformedDataException {

	public RequiredParameterMissingException(String tag, int parameterIndex) {
		// The int index is boxed so it can go into the argument array with the tag.
		super("net.lorrerel.JXDK.RequiredParameterMissingException.Message", new Object[] { tag, new Integer(parameterIndex) });
	}
}
