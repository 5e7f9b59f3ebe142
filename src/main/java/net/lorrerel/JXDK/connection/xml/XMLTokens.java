/*
 * String constants naming the XML elements and attributes that the command list reader and writer
 * use. Because this interface extends XMLValues, code that refers to it sees the value constants
 * as well. Two of its entries share the text "name", once as an element and once as an attribute.
 */
package net.lorrerel.JXDK.connection.xml;

import org.jetbrains.annotations.NonNls;

/**
 * Collection of <code>static final String</code>'s used by all XML parser/writer
 */
@NonNls
interface XMLTokens extends XMLValues {
	/**
	 * general elements
	 */
	String XML_ELEMENT_XML = "XML";

	String XML_ELEMENT_IN = "in";

	String XML_ELEMENT_OUT = "out";

	String XML_ELEMENT_COMMAND = "command";

	String XML_ELEMENT_PARAM = "param";

	String XML_ELEMENT_OBJECT = "object";

	String XML_ELEMENT_PROPERTY = "property";

	/**
	 * XML command elements
	 */
	String XML_ELEMENT_RESULT = "result";

	String XML_ELEMENT_ERRORMSG = "errormsg";

	String XML_ELEMENT_ERRORCODE = "errorcode";

	/**
	 * XML login.ini elements
	 */
	String XML_ELEMENT_PROJECT = "project";

	/**
	 * The command list writer puts this element first under the root element and gives it a number
	 * attribute of "1.0".
	 */
	String XML_ELEMENT_VERSION = "version";

	String XML_ELEMENT_NAME = "name";

	String XML_ELEMENT_DESCRIPTION = "description";

	String XML_ELEMENT_SERVER = "server";

	String XML_ELEMENT_ACTION = "action";

	/**
	 * XML attributes
	 */
	String XML_ATTR_NAME = "name";

	/**
	 * The writer sets this on each command element to the command's op code.
	 */
	String XML_ATTR_OPCODE = "opcode";

	String XML_ATTR_HANDLE = "handle";

	String XML_ATTR_SUCCESS = "success";

	/**
	 * The writer fills this from the key's flag bits: bit 1 adds "i" and bit 0x10 adds "f", so
	 * flags 0x11 give "if" and flags 0 give an empty string.
	 */
	String XML_ATTR_FLAGS = "flags";

	String XML_ATTR_TYPE = "type";

	String XML_ATTR_NUMBER = "number";

	/**
	 * XML Login.ini attributes
	 */
	String XML_ATTR_USER_HANDLE = "userhandle";

	String XML_ATTR_ACTIVE_BRANCH_HANDLE = "activebranchhandle";

	String XML_ATTR_SPLIT_ACTION = "splitaction";
}
