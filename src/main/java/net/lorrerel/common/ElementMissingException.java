/*
 * Checked SAX error for a required XML element that is absent; new
 * ElementMissingException("title").getMessage() yields "XML element title is missing".
 */
package net.lorrerel.common;

import org.xml.sax.SAXException;

public class ElementMissingException extends SAXException {
	private static final long serialVersionUID = 5663396174376837704L;

	public ElementMissingException(final String elementName) {
		super(elementName);
	}

	@Override
	public String getMessage() {
		return "XML element " + super.getMessage() + " is missing";
	}

}
