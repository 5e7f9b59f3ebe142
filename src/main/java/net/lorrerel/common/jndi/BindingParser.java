/*
 * Loads JNDI bindings from an XML stream checked against the bindings.dtd resource that sits
 * beside this class, and binds each value under a root context. For every <binding> element, the
 * value comes from its first child element, whose tag picks the type: int, long, boolean, float,
 * double, string, ref, object, map or list. The binding's name is split with the root context's
 * own name syntax. Missing intermediate contexts are created through
 * JNDIUtilities.recursiveCreateContext, and the value is then rebound, so an existing binding of
 * the same name is replaced.
 */
package net.lorrerel.common.jndi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;

import net.lorrerel.common.ElementMissingException;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.common.jndi.spi.factories.DefaultFactory;

import org.xml.sax.SAXException;

public class BindingParser {
    private BindingParser() {
    }

    /**
     * Validates the whole document before any binding is made, then binds entries in document
     * order. If a later entry fails, the bindings made by earlier entries stay in place.
     */
    public static void parseBindings(InputStream in, Context rootContext) throws SAXException, NamingException, IOException {
        if (in == null || rootContext == null) throw new NullPointerException();
        URL bindingsDTD = BindingParser.class.getResource("bindings.dtd");              //NON-NLS
        if (bindingsDTD == null) throw new IOException("bindings.dtd is missing");      //NON-NLS
        XMLHelper bindings = XMLHelper.getDocumentRoot(in, bindingsDTD);
        parseBindings(bindings, rootContext);
    }

    private static void parseBindings(XMLHelper bindingsNode, Context rootContext) throws SAXException, NamingException {
        XMLHelper[] bindings = bindingsNode.getElementsByTagName("binding");            //NON-NLS
        for (XMLHelper binding : bindings) createBinding(rootContext, binding);
    }

    /**
     * The value is parsed before the name is checked. With "app/config/timeout" under a
     * slash-separated syntax, the prefix "app/config" (size 2) is looked up or created, and
     * "timeout" is rebound inside it. A single-component name gives an empty prefix, so the root
     * context itself is used.
     */
    private static void createBinding(Context rootContext, XMLHelper bindingInfo) throws SAXException, NamingException {
        String name = bindingInfo.getAttribute("name").trim();                          //NON-NLS
        Object value = parseBindingData(rootContext, bindingInfo);
        Name namespaceName = rootContext.getNameParser("").parse(name);
        int nameLength = namespaceName.size();
        if (namespaceName.isEmpty()) throw new InvalidNameException("Name is empty");
        Context context = JNDIUtilities.recursiveCreateContext(rootContext, namespaceName.getPrefix(nameLength - 1));
        context.rebind(namespaceName.get(nameLength - 1), value);
    }

    /**
     * Only the first child element is read. The values of numeric and string types are trimmed
     * first, so "<int> 42 </int>" yields Integer 42.
     */
    private static Object parseBindingData(Context context, XMLHelper valueNode) throws SAXException {
        XMLHelper[] subNodes = valueNode.getChildren();
        XMLHelper node = subNodes[0];
        String nodeName = node.getElement().getNodeName();
        try {
            if (nodeName.equals("int")) return Integer.valueOf(node.getContent().trim());               //NON-NLS
            else if (nodeName.equals("long")) return Long.valueOf(node.getContent().trim());            //NON-NLS
            else if (nodeName.equals("boolean")) {                                      //NON-NLS
                String booleanVal = node.getContent().trim();
                // The match is exact and case-sensitive after trimming, so "TRUE" or "yes" are
                // rejected rather than read as false.
                if (booleanVal.equals("true")) return true;                            //NON-NLS
                else if (booleanVal.equals("false")) return false;                      //NON-NLS
                else throw new SAXException("Invalid boolean value: " + booleanVal);    //NON-NLS
            } else if (nodeName.equals("float")) return Float.valueOf(node.getContent().trim());        //NON-NLS
            else if (nodeName.equals("double")) return Double.valueOf(node.getContent().trim());        //NON-NLS
            else if (nodeName.equals("string")) return node.getContent().trim();                        //NON-NLS
            else if (nodeName.equals("ref")) return new LinkRef(node.getContent().trim());              //NON-NLS
            else if (nodeName.equals("object")) return parseBindingObject(node);                         //NON-NLS
            else if (nodeName.equals("map")) return parseMap(node);                                     //NON-NLS
            else if (nodeName.equals("list")) return parseList(context, node);                          //NON-NLS
            else throw new ElementMissingException("value");     //NON-NLS
        } catch (NumberFormatException ex) {
            // Number parse failures are rethrown as SAXException, with the original exception kept
            // as the cause. Callers therefore handle every bad-content case through the one
            // declared type.
            SAXException se = new SAXException("Invalid content for <" + nodeName + "> element");
            se.initCause(ex);
            throw se;
        }
    }

    /**
     * Unlike top-level bindings, list entries that parse to a Reference are resolved to objects
     * here, at load time. This includes a LinkRef from <ref>, because LinkRef is a Reference.
     * Other values are added as they are.
     */
    private static List<Object> parseList(Context context, XMLHelper node) throws SAXException {
        XMLHelper[] elements = node.getElementsByTagName("element");                            //NON-NLS
        List<Object> result = new ArrayList<Object>(elements.length);
        for (XMLHelper element : elements) {
            Object value = parseBindingData(context, element);
            String name = element.getElement().getNodeName();
            result.add(value instanceof Reference ? resolveValue(context, name, (Reference) value) : value);
        }
        return result;
    }

    /**
     * Asks NamingManager to build the object, passing the context and its environment, and naming
     * the object by a one-component name. Any failure, checked or unchecked, is wrapped in a
     * SAXException.
     */
    private static Object resolveValue(Context context, String name, Reference ref) throws SAXException {
        Object object = null;
        try {
            object = NamingManager.getObjectInstance(ref, new SingletonName(name), context, context.getEnvironment());
        } catch (Exception e) {
            throw new SAXException(e);
        }
        return object;
    }

    /**
     * Keys and values are parsed with no context, so a Reference is stored unresolved. Keys
     * compare by their parsed type: <int>1</int> and <long>1</long> are two distinct keys, while a
     * repeated key keeps the last value.
     */
    private static Map<Object, Object> parseMap(XMLHelper node) throws SAXException {
        XMLHelper[] mappings = node.getElementsByTagName("mapping");                    //NON-NLS
        Map<Object, Object> result = new HashMap<Object, Object>(mappings.length);
        for (XMLHelper mapping : mappings) {
            XMLHelper keyElement = mapping.getElementByTagName("key");                  //NON-NLS
            XMLHelper valueElement = mapping.getElementByTagName("value");              //NON-NLS
            Object key = parseBindingData(null, keyElement);
            Object value = parseBindingData(null, valueElement);
            result.put(key, value);
        }
        return result;
    }

    /**
     * Builds an unresolved Reference for the class named in the "class" attribute. Each <param>
     * under <factory> becomes a string address, added in document order.
     */
    private static Object parseBindingObject(XMLHelper node) throws SAXException {
        String className = node.getAttribute("class").trim();                   //NON-NLS
        try {
            XMLHelper factoryNode = node.getChildByTagName("factory");          //NON-NLS
            String factory = factoryNode.getAttribute("class").trim();          //NON-NLS
            Reference ref = new Reference(className, factory, null);
            XMLHelper[] params = factoryNode.getChildrenByTagName("param");         //NON-NLS
            for (XMLHelper p : params) {
                String name = p.getAttribute("name").trim();                        //NON-NLS
                String value = p.getContent().trim();
                ref.add(new StringRefAddr(name, value));
            }
            return ref;
        } catch (ElementMissingException ex) {
            // When reading the factory raises ElementMissingException, the reference uses
            // DefaultFactory instead, with no addresses.
            return new Reference(className, DefaultFactory.class.getName(), null);
        }
    }


}
