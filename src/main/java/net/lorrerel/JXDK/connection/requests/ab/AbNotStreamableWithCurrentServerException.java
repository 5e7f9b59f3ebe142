/*
 * A CommandFailedException whose message is looked up through AbLocalization under a fixed key,
 * with no message arguments.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * <p>当一个素材不支持流命令时抛出异常。即使服务器声称支持流。
 */
public class AbNotStreamableWithCurrentServerException extends CommandFailedException {
	private static final long serialVersionUID = 0;
	
	/**
	 * 创建{@code AbNotStreamableWithCurrentServerException}
	 */
	public AbNotStreamableWithCurrentServerException() {
		// The null argument supplies no values to the localized message.
		super(AbLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.AbNotStreamableWithCurrentServerException", null);
	}
}
