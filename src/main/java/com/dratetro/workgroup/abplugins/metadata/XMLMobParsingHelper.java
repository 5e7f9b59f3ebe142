/*
 * Turns a check-in file into a list of mobs. parse first checks whether the file starts as XML; if
 * not, it has the native extractor write an XML description to a temporary file under the shared
 * lock and times that step. It then reads the document and builds one mob per top-level element
 * through readMob, which recurses into dependencies. The split folder must be set before parse to
 * reach the export.
 */
package com.dratetro.workgroup.abplugins.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Reads the mobs of a check-in: an XML description as {@link mobtoXML} writes it, or an AAF file
 * that the metadata library describes as such XML first.
 */
public class XMLMobParsingHelper
{
	private final ProjectNode project;
	private final MetaDataExtractor extractor;
	private final SSServerCheckInterface serverChecker;
	private String splitDir;
	/**
	 * Set only when parse has to export a non-XML file; XML input leaves the previous value.
	 */
	private long retrieveXMLTiming;

	public XMLMobParsingHelper(ProjectNode project, MetaDataExtractor extractor, SSServerCheckInterface serverChecker)
	{
		this.project = project;
		this.extractor = extractor;
		this.serverChecker = serverChecker;
	}

	/** The folder into which the media of an AMA clip are split. */
	public void setSplitAAF(String splitDir)
	{
		this.splitDir = splitDir;
	}

	/** Time in milliseconds that the description of an AAF file took. */
	public long getRetrieveXMLTiming()
	{
		return retrieveXMLTiming;
	}

	private static boolean isXML(File file) throws IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			int c;
			// Skips leading whitespace and the bytes of a UTF-8 byte order mark; an empty file
			// reads -1 and so counts as not XML.
			do
				c = in.read();
			while (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == 0xEF || c == 0xBB || c == 0xBF);
			return c == '<';
		}
	}

	public List<mob> parse(String path) throws CommandFailedException
	{
		File file = new File(path);
		File xml = file;
		try
		{
			if (!isXML(file))
			{
				xml = File.createTempFile("mobs", ".xml");
				long start = System.currentTimeMillis();
				int status;
				// The lock serializes native library calls with other users of the extractor, such
				// as ResyncMedia.
				synchronized (MetaDataExtractor.LOCK)
				{
					status = extractor.exportMobsXML(path, xml.getPath(), splitDir);
				}
				retrieveXMLTiming = System.currentTimeMillis() - start;
				// This exception passes through the CommandFailedException catch below unwrapped,
				// keeping the extractor's error text.
				if (status != 0)
					throw new CommandFailedException("Failed to read the mobs of " + path + ": " + extractor.getErrorString(status));
			}
			try (Reader reader = new InputStreamReader(new FileInputStream(xml), StandardCharsets.UTF_8))
			{
				xmlReader xmlReader = new xmlReader(reader);
				xmlReader.parse();
				List<mob> mobs = new ArrayList<mob>();
				for (Element element : children(xmlReader.getDocument().getDocumentElement()))
					mobs.add(readMob(element, mobs.isEmpty()));
				return mobs;
			}
		}
		catch (CommandFailedException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CommandFailedException("Failed to read the mobs of " + path + " for " + project, e);
		}
		finally
		{
			// Deletes only a temporary export, never the caller's input file.
			if (xml != file)
				xml.delete();
		}
	}

	/**
	 * A null node gives an empty list, so a missing section such as attributes means no loop
	 * passes in readMob.
	 */
	private static List<Element> children(Node node)
	{
		List<Element> elements = new ArrayList<Element>();
		if (node != null)
		{
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++)
				if (list.item(i) instanceof Element)
					elements.add((Element) list.item(i));
		}
		return elements;
	}

	private static Element child(Element element, String name)
	{
		for (Element child : children(element))
			if (child.getTagName().equals(name))
				return child;
		return null;
	}

	private static String value(Element element, String name, String defaultValue)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	private static void attribute(mob m, char kind, String name, Element element, String attribute)
	{
		if (element.hasAttribute(attribute))
			m.addAttribute(kind, name, element.getAttribute(attribute));
	}

	private mob readMob(Element element, boolean primary)
	{
		mob m = new mob(new UID(element.getAttribute("id")));
		m.addAttribute('I', "primary", primary ? "1" : "0");
		attribute(m, 'S', "Name", element, "name");
		attribute(m, 'S', "type", element, "type");
		attribute(m, 'S', "Tracks", element, "tracks");
		attribute(m, 'S', "Duration", element, "duration");
		attribute(m, 'S', "MediaStatus", element, "status");
		attribute(m, 'I', "fn", element, "fn");
		attribute(m, 'I', "short", element, "short");
		for (Element attr : children(child(element, "attributes")))
		{
			String kind = attr.getAttribute("type");
			// The first letter of the type picks the kind, so User gives 'U'; an empty type
			// defaults to 'S'.
			m.addAttribute(kind.length() > 0 ? kind.charAt(0) : 'S', attr.getAttribute("name"), attr.getTextContent());
		}
		for (Element loc : children(child(element, "locators")))
		{
			String path = loc.getAttribute("path");
			// Resolution and size default to 0 when absent; other missing attributes come back
			// from the DOM as empty strings.
			locator l = new locator(loc.getAttribute("id"), path, loc.getAttribute("name"), loc.getAttribute("type"),
				value(loc, "resolution", "0"), loc.getAttribute("format"), value(loc, "size", "0"));
			l.setSampleLayout(value(loc, "samplerate", "0"), value(loc, "samplesize", "0"), loc.getAttribute("channels"));
			l.setStatus("1".equals(loc.getAttribute("status")) ? 1 : 0, isRemote(path));
			m.addLocator(l);
		}
		for (Element dependency : children(child(element, "dependencies")))
			m.getDependencyList().add(readMob(dependency, false));
		for (Element comment : children(child(element, "comments")))
			m.getPositionedCommentList().add(comment.getTextContent());
		for (Element restriction : children(child(element, "restrictions")))
			m.getRestrictionList().add(restriction.getTextContent());
		return m;
	}

	/** A media file on another shared storage server than the check-in's is remote. */
	private boolean isRemote(String path)
	{
		// With no checker, or a path that doesn't start with two slashes or backslashes, the file
		// counts as local.
		if (serverChecker == null || !(path.startsWith("\\\\") || path.startsWith("//")))
			return false;
		// For \\srv\share\a.mxf, dropping the two leading separators and splitting on either slash
		// gives srv.
		String server = path.substring(2).split("[\\\\/]")[0];
		return !serverChecker.IsOnSameSSServer(server);
	}
}
