package net.lorrerel.common.imageio.gfl;

/**
 * A general exception thrown by the GFL.
 */
public class GFLException extends Exception
{
	/**
	 * No message; only subclasses and this package can create it.
	 */
	protected GFLException()
	{

	}

	/**
	 * Creates a new exception with the given <code>detailMessage</code>.
	 *
	 * @param detailMessage detailed information about this exception
	 */
	public GFLException(final String detailMessage)
	{
		super(detailMessage);
	}

}
