/*
 * Reads a server's XML reply to a batch of commands into a CommandList. The list holds an overall
 * success state, an error message and code, and one CommandInfo per command element. The parse
 * method reads the root result element first. For each command, readCommandInfo calls
 * readParamList, which hands typed values to readValue. readValue recurses into object lists,
 * property lists, project lists and nested parameter lists. Missing error elements get fallback
 * values, and SAX failures are rethrown as MalformedXMLDataException.
 */
package net.lorrerel.JXDK.connection.xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbTypeConverter;
import net.lorrerel.JXDK.connection.CommandInfo;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.CommandListReader;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.MalformedXMLDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ParameterTypeException;
import net.lorrerel.JXDK.connection.ParameterValueException;
import net.lorrerel.JXDK.connection.ProjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ElementMissingException;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.io.http.HttpUtilities;
import net.lorrerel.platform.PlatformManager;

import org.xml.sax.SAXException;

public class XMLCommandListReader extends InputStreamReader implements CommandListReader {
    public XMLCommandListReader(InputStream in) {
        super(in);
    }

    public XMLCommandListReader(InputStream in, String enc) throws UnsupportedEncodingException {
        super(in, enc);
    }

    /**
     * The response body is buffered and decoded with the charset the connection reports, so the
     * reader must be created before the body is read elsewhere.
     */
    public static CommandListReader createReader(URLConnection connection) throws IOException {
        InputStream stream = new BufferedInputStream(connection.getInputStream());
        String encoding = HttpUtilities.getContentCharset(connection);
        return new XMLCommandListReader(stream, encoding);
    }

    /**
     * Parses this reader's whole remaining content as one document.
     */
    public CommandList readCommandList() throws IOException, MalformedDataException {
        return parse(this);
    }

    /**
     * The reader is consumed fully. Any SAXException raised while walking the tree, not just when
     * loading the document, is wrapped at the end.
     */
    protected static CommandList parse(Reader data) throws MalformedDataException, IOException {
        try {
            XMLHelper rootElement = XMLHelper.getDocumentRoot(data);
            XMLHelper resultElement = rootElement.getChildByTagName("result");
            CommandList.Success success;
            String successStr = resultElement.getAttribute("success");
            // The match is exact and case-sensitive, so a value such as "True" falls through to
            // the MalformedXMLDataException below.
            if (successStr.equals("true")) {
                success = CommandList.Success.SUCCEEDED;
            } else if (successStr.equals("false")) {
                success = CommandList.Success.FAILED;
            } else if (successStr.equals("partial")) {
                success = CommandList.Success.PARTIAL;
            } else {
                throw new MalformedXMLDataException("Unexpected value for success element: " + successStr);
            }

            // Get the error states. If they're empty, set to some sensible defaults
            // depending on the result.
            String errorMessage;
            // A missing errormsg element gives an empty message, whatever the result.
            try {
                errorMessage = resultElement.getChildByTagName("errormsg").getContent();
            } catch (ElementMissingException ex) {
                errorMessage = "";
            }

            int errorCode;
            // A missing errorcode element gets a fallback tied to the success state. SUCCEEDED
            // maps to 0, and PARTIAL and FAILED each get their own fixed nonzero code.
            try {
                errorCode = resultElement.getChildByTagName("errorcode").getContentInt();
            } catch (ElementMissingException ex) {
                if (success == CommandList.Success.SUCCEEDED) {
                    errorCode = 0;
                } else if (success == CommandList.Success.PARTIAL) {
                    errorCode = -1986461678;
                } else if (success == CommandList.Success.FAILED) {
                    errorCode = -2147467259;
                } else {
                    // Unreachable because success holds one of the three values. The throw keeps
                    // errorCode definitely assigned for the compiler.
                    throw new AssertionError(ex);
                }
            }

            // Only direct command children of the root are read, in document order, and their
            // order is kept in the list.
            XMLHelper[] commands = rootElement.getChildrenByTagName("command");

            CommandList commandList = new CommandList(commands.length, success, errorMessage, errorCode);
            for (XMLHelper command : commands) {
                commandList.add(readCommandInfo(command));
            }

            return commandList;
        } catch (SAXException saxException) {
            throw new MalformedXMLDataException(saxException);
        }
    }

    /**
     * Each command's own result decides which CommandInfo constructor is used. Output parameters
     * are read on both paths.
     */
    private static CommandInfo readCommandInfo(XMLHelper element) throws SAXException,
                                                                         MalformedDataException {
        // Check to see if the result is good.
        XMLHelper commandResultElement = element.getChildByTagName("result");
        String successStr = commandResultElement.getAttribute("success");

        // Any value other than "true" is treated as failure, including "partial" or a malformed
        // value, without throwing.
        if (!successStr.equals("true")) {
            // The command failed; read its error code and message, falling back to defaults.
            int errorCode;
            try {
                errorCode = commandResultElement.getChildByTagName("errorcode").getContentInt();
            } catch (ElementMissingException e) {
                // Uses the same fixed fallback as an overall FAILED result without an error code.
                errorCode = -2147467259;
            }
            String errorMessage;
            try {
                errorMessage = commandResultElement.getChildByTagName("errormsg").getContent();
            } catch (ElementMissingException e) {
                // The message falls back to the code in hex, so code 255 gives "0xff".
                errorMessage = "0x" + Integer.toHexString(errorCode);
            }

            ParamList paramList = readParamList(element);
            return new CommandInfo(errorMessage, errorCode, paramList);
        } else {
            // Execute was a success. Return the opcode and any return
            // parameters.
            String opCode = element.getAttribute("opcode");
            // A successful command records its opcode attribute instead of an error.
            return new CommandInfo(opCode, readParamList(element));
        }
    }

    /**
     * Values come only from an "out" child. Without one the list is empty. A nested paramlist
     * value is read through here too, so it also needs its own out child.
     */
    private static ParamList readParamList(XMLHelper commandElement) throws SAXException,
                                                                            MalformedDataException {
        ParamList paramList = new ParamList();

        if (commandElement.hasChild("out")) {
            XMLHelper outElement = commandElement.getChildByTagName("out");
            XMLHelper[] outParams = outElement.getChildrenByTagName("param");
            for (XMLHelper outParam : outParams) {
                String name = outParam.getAttribute("name");

                // A typed param goes through readValue as a parameter, so diskpath becomes a File
                // and url becomes a URL. An untyped param holding object children becomes an
                // object list. Anything else is stored as its text content.
                if (outParam.hasAttribute("type")) {
                    String type = outParam.getAttribute("type");
                    Object value = readValue(outParam, name, type, false);
                    paramList.add(name, value);
                } else if (outParam.hasChild("object")) {
                    paramList.add(name, readObjectList(outParam));
                } else {
                    paramList.add(name, outParam.getContent());
                }
            }
        }

        return paramList;
    }

    private static PropertyList readPropertyList(XMLHelper element) throws SAXException,
                                                                           MalformedDataException {
        PropertyList propertyList = new PropertyList();
        XMLHelper[] props = element.getChildrenByTagName("property");
        for (XMLHelper prop : props) {
            String name = prop.getAttribute("name");
            // A missing type attribute defaults to an empty string, which makes the value plain
            // text content.
            String type = prop.getAttribute("type", "");

            int flags = 0;

            if (prop.hasAttribute("flags")) {
                // Flags are combined into the PropertyKey, so the same name with different flags
                // gives distinct keys.
                flags = convertFlags(prop.getAttribute("flags"));
            }

            Object value;

            if (type.length() == 0) {
                value = prop.getContent();
            } else {
                value = readValue(prop, name, type, true);
            }

            propertyList.put(PropertyKey.get(name, flags), value);
        }

        return propertyList;
    }

    /**
     * Dispatches on the type attribute. isPropList is true only for property values, and then
     * diskpath and url stay strings instead of becoming File or URL.
     */
    private static Object readValue(XMLHelper element, String name, String type, boolean isPropList) throws SAXException,
                                                                                                            MalformedDataException {
        // Both list types are read with the same object-list structure.
        if (type.equals("objectlist") || type.equals("branchvisibilitylist")) {
            return readObjectList(element);
        } else if (type.equals("propertylist")) {
            return readPropertyList(element);
        } else if (type.equals("diskpath")) {
            // Convert the AB server path to a File object. In a property
            // list, the server path is kept as a string.
            if (!isPropList)
                return PlatformManager.fileFromServerPath(element.getContent());
            else
                return element.getContent();
        } else if (type.equals("projectlist")) {
            return readProjectList(element);
        } else if (type.equals("paramlist")) {
            return readParamList(element);
        } else if (type.equals("url")) {
            // Convert the URL to a URL object
            if (!isPropList)
                try {
                    return new URL(element.getContent());
                } catch (MalformedURLException e) {
                    // A malformed URL in a parameter fails the whole parse, with the param name
                    // and raw text attached.
                    throw new ParameterValueException(name, 0, element.getContent(), e);
                }
            else {
                // The property value may be anything, so it is kept as a string.
                return element.getContent();
            }
        } else {
            // Any type name not matched above, including an empty one, raises
            // ParameterTypeException.
            throw new ParameterTypeException(name, 0, "<known type>");
        }
    }

    private static ParamObjectList readObjectList(XMLHelper element) throws SAXException,
                                                                            MalformedDataException {
        ParamObjectList objectList = new ParamObjectList();
        XMLHelper[] objs = element.getChildrenByTagName("object");
        for (XMLHelper objElem : objs) {
            // Objects without a handle attribute still get added, holding the invalid handle.
            Handle handle = Handle.INVALID_HANDLE;

            if (objElem.hasAttribute("handle")) {
                handle = AbTypeConverter.getInstance().parseHandle(objElem.getAttribute("handle"));
            }

            ParamObject obj = new ParamObject(handle);
            // An object's properties come from its direct property children.
            obj.setPropertyList(readPropertyList(objElem));

            objectList.add(obj);
        }

        return objectList;
    }

    /**
     * Each project must have name and description elements, which are not defaulted. Only the
     * server element is optional.
     */
    private static ProjectList readProjectList(XMLHelper element) throws SAXException {
        ProjectList projectList = new ProjectList();
        XMLHelper[] projs = element.getChildrenByTagName("project");
        for (XMLHelper projElem : projs) {
            XMLHelper nameElement = projElem.getChildByTagName("name");
            XMLHelper descrElement = projElem.getChildByTagName("description");

            Project proj = new ProjectInfo(nameElement.getContent(), descrElement.getContent());

            if (projElem.hasChild("server")) {
                // Have a real server string
                XMLHelper realServerName = projElem.getChildByTagName("server");
                // Set only when the element exists. Otherwise the project keeps whatever real
                // server name its constructor gave it.
                proj.setRealServerName(realServerName.getContent());
            }

            projectList.add(proj);
        }
        return projectList;
    }

    /**
     * Maps each character to a bit and ORs them together: 'i' gives 1 and 't' gives 0x10, so "it"
     * yields 0x11. Repeats are harmless, an empty string yields 0, and any other character throws.
     */
    private static int convertFlags(String flagsStr) throws MalformedDataException {
        int flags = 0;

        for (int i = 0; i < flagsStr.length(); i++) {
            switch (flagsStr.charAt(i)) {
            case 'i':
                flags |= 1;
                break;
            case 't':
                flags |= 0x10;
                break;
            default:
                throw new MalformedDataException("Invalid char in flags attribute '" + flagsStr.charAt(i) + "'");
            }
        }

        return flags;
    }
    
    /**
     * Gives this reader a way to create Project instances through the Project constructor.
     */
    private static class ProjectInfo extends Project {
		public ProjectInfo(String projectName, String descr) {
			super(projectName, descr);
		}
    }
}
