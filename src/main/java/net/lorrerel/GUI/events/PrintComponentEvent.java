/*
 * An event that describes the result of printing a PrintableComponent: the resulting DOM document,
 * the template URL and an optional error. Source, result and template are required; error may be
 * null. The typed source field lets getPrintable return the component without a cast.
 */
package net.lorrerel.GUI.events;

import java.net.URL;
import java.util.EventObject;

import net.lorrerel.GUI.print.PrintableComponent;
import net.lorrerel.common.ToStringHelper;

import org.w3c.dom.Document;

public class PrintComponentEvent extends EventObject
{
	private final PrintableComponent source;
	private final Document doc;
	private final Throwable error;
	private final URL template;

	public PrintComponentEvent(PrintableComponent source, Document result, URL template, Throwable error)
	{
		super(source);
		if(source == null) {
			throw new NullPointerException("source");
		}
		if(result == null)
		{
			throw new NullPointerException("result");
		}
		if(template == null)
		{
			throw new NullPointerException("template");
		}
		this.source = source;
		this.doc = result;
		this.template = template;
		this.error = error;
	}

	public PrintableComponent getPrintable()
	{
		return source;
	}

	public Document getDocument()
	{
		return doc;
	}

	public Throwable getThrowable()
	{
		return error;
	}

	public URL getTemplate()
	{
		return template;
	}

	public String toString()
	{
		// The string is built from this event's bean properties by the helper.
		return new ToStringHelper(this)
			.appendProperties(this)
			.toString();
	}
}
