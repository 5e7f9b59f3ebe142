/*
 * Reads, searches and writes the tree of values that a custom attribute offers. getValueNode opens
 * the attribute's stored stream and hands it to parse, which checks the root element, builds a
 * ValueNode tree through the recursive addValues, and rejects a tree with no value.
 * findDefaultNode searches that tree depth first, and toXML with appendValues turns it back into
 * the same XML form, escaping names and the description.
 */
package com.dratetro.workgroup.abplugins.commands.customattributes;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyNode;

/**
 * The values a custom attribute offers, kept with the attribute as XML:
 * <code>&lt;CustomAttributeValues description="..."&gt;&lt;Value name="..." default="true"&gt;&lt;Value name="..."/&gt;&lt;/Value&gt;...&lt;/CustomAttributeValues&gt;</code>.
 */
public final class CustomAttributeUtilities
{
	static final String ROOT = "CustomAttributeValues";
	static final String VALUE = "Value";

	private CustomAttributeUtilities()
	{
	}

	/** The tree of values of the attribute, its root named after the attribute; null if it has none. */
	public static ValueNode getValueNode(PropertyNode property) throws CommandFailedException
	{
		InputStream stream = property.readCustomValues();
		// An attribute without stored values yields null rather than an error.
		if (stream == null)
			return null;
		// try-with-resources closes the stream even when parse throws.
		try (InputStream in = stream)
		{
			return parse(in, property, property.getName());
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}

	/**
	 * @throws NoValidCustomAttributeValueException if the XML holds no value
	 */
	static ValueNode parse(InputStream in, net.lorrerel.JXDK.Node parent, String name) throws CommandFailedException
	{
		Element root;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations refused, any document that has one fails parsing and ends
			// as a NoValidCustomAttributeValueException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
		catch (Exception e)
		{
			// Any parser failure, whether an unsupported feature or malformed XML, becomes the
			// same exception carrying the parser's message.
			throw new NoValidCustomAttributeValueException("No valid custom attribute values: " + e.getMessage());
		}
		if (!ROOT.equals(root.getTagName()))
			throw new NoValidCustomAttributeValueException("No valid custom attribute values: " + root.getTagName());
		// The root takes the given name and never counts as a default; a missing description stays
		// null rather than the empty string that getAttribute returns.
		ValueNode values = new ValueNode(parent, name, root.hasAttribute("description") ? root.getAttribute("description") : null, false);
		addValues(values, root);
		// Only Value elements with a non-blank name count, so a root holding just unnamed or
		// foreign elements is rejected.
		if (values.getValues().isEmpty())
			throw new NoValidCustomAttributeValueException("No custom attribute values");
		return values;
	}

	private static void addValues(ValueNode parent, Element element)
	{
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Text, comments, other tags and Value elements whose trimmed name is empty are
			// skipped, together with everything nested in them.
			if (child instanceof Element && VALUE.equals(((Element) child).getTagName()) && ((Element) child).getAttribute("name").trim().length() > 0)
			{
				Element value = (Element) child;
				// The default flag is true only for the text true in any letter case; a missing or
				// other value gives false.
				ValueNode node = new ValueNode(parent, value.getAttribute("name").trim(), null, Boolean.parseBoolean(value.getAttribute("default")));
				parent.add(node);
				addValues(node, value);
			}
		}
	}

	/** The value preset for new assets, or null. */
	public static ValueNode findDefaultNode(ValueNode root)
	{
		// The search runs depth first in document order: for values A (holding default B) and
		// default C, B is found before C.
		for (ValueNode value : root.getValues())
		{
			if (value.isDefaultValue())
				return value;
			ValueNode found = findDefaultNode(value);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String escape(String text)
	{
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The values as XML, in the form they are kept. */
	static String toXML(ValueNode root)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(ROOT);
		if (root.getDescription() != null)
			xml.append(" description=\"").append(escape(root.getDescription())).append('"');
		xml.append('>');
		appendValues(xml, root);
		return xml.append("</").append(ROOT).append('>').toString();
	}

	private static void appendValues(StringBuilder xml, ValueNode parent)
	{
		for (ValueNode value : parent.getValues())
		{
			xml.append('<').append(VALUE).append(" name=\"").append(escape(value.getName())).append('"');
			if (value.isDefaultValue())
				xml.append(" default=\"true\"");
			// A value without children becomes a self-closing element, which parse reads back as a
			// leaf.
			if (value.getValues().isEmpty())
				xml.append("/>");
			else
			{
				xml.append('>');
				appendValues(xml, value);
				xml.append("</").append(VALUE).append('>');
			}
		}
	}
}
