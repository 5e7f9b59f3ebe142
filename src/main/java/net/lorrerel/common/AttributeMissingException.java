package net.lorrerel.common;

import org.xml.sax.SAXException;

/**
 * An <code>AttributeMissingException</code> is thrown when 
 * an attribute is missing
 *
 */
public class AttributeMissingException extends SAXException
{
	/** for serialization */
	private static final long serialVersionUID = -5500065252640079585L;
	
	/**
	 * Creates a new attribute missing exception with the specified
	 * attribute name
	 * @param attributeName name of the missing attribute
	 */
	public AttributeMissingException(String attributeName)
	{
		super(attributeName);
	}
	
	/**
	 * Gets the exception message
	 * @return the exception message
	 */
	public String getMessage()
	{
		// The constructor argument is the attribute name, so the message reads, for example, "XML
		// attribute id is missing".
		return "XML attribute " + super.getMessage() + " is missing";
	}
}
