/*
 * Stands in for the workgroup server's XML/1.0 command list format: reads the command lists
 * net.lorrerel.JXDK.connection.xml.XMLCommandListWriter posts and writes the answers
 * net.lorrerel.JXDK.connection.xml.XMLCommandListReader reads.
 */
package workgroupserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbHandle;
import net.lorrerel.JXDK.connection.CommandInfo;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectList;
import net.lorrerel.JXDK.connection.PropertyList;

final class Xml {

	private Xml() {
	}

	static CommandList read(InputStream in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		CommandList list = new CommandList(4);
		for (Element cmd : children(root, "command")) {
			Element params = children(cmd, "in").length > 0 ? children(cmd, "in")[0] : cmd;
			list.add(new CommandInfo(cmd.getAttribute("opcode"), readParams(params)));
		}
		return list;
	}

	private static ParamList readParams(Element parent) {
		ParamList params = new ParamList();
		for (Element p : children(parent, "param")) {
			String name = p.getAttribute("name");
			if ("objectlist".equals(p.getAttribute("type"))) {
				ParamObjectList objs = new ParamObjectList();
				for (Element o : children(p, "object")) {
					objs.add(new ParamObject(AbHandle.valueOf(o.getAttribute("handle")), readProps(o)));
				}
				params.add(name, objs);
			} else if (children(p, "property").length > 0) {
				params.add(name, readProps(p));
			} else if (children(p, "param").length > 0) {
				params.add(name, readParams(p));
			} else {
				params.add(name, p.getTextContent());
			}
		}
		return params;
	}

	private static PropertyList readProps(Element parent) {
		PropertyList props = new PropertyList();
		for (Element p : children(parent, "property")) {
			String f = p.getAttribute("flags");
			int flags = (f.indexOf('i') >= 0 ? PropertyKey.INHERIT : 0) | (f.indexOf('f') >= 0 ? PropertyKey.FORWARD_TO_TARGET : 0);
			props.put(PropertyKey.get(p.getAttribute("name"), flags), p.getTextContent());
		}
		return props;
	}

	static void write(CommandList list, OutputStream out) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("XML"));
		add(root, "version").setAttribute("number", "1.0");
		result(root, list.getSuccess() == CommandList.Success.SUCCEEDED, list.getErrorMessage(), list.getErrorCode());
		Enumeration<CommandInfo> e = list.elements();
		while (e.hasMoreElements()) {
			CommandInfo info = e.nextElement();
			Element cmd = add(root, "command");
			if (info.getOpCode() != null) {
				cmd.setAttribute("opcode", info.getOpCode());
			}
			result(cmd, info.succeeded(), info.getErrorMessage(), info.getErrorCode());
			writeParams(add(cmd, "out"), info.getParams());
		}
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
	}

	private static void result(Element parent, boolean ok, String message, int code) {
		Element r = add(parent, "result");
		r.setAttribute("success", ok ? "true" : "false");
		if (!ok) {
			add(r, "errormsg").setTextContent(message);
			add(r, "errorcode").setTextContent(Integer.toString(code));
		}
	}

	private static void writeParams(Element parent, ParamList params) {
		Enumeration<String> keys = params.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			for (Object v : params.getAll(key)) {
				Element p = add(parent, "param");
				p.setAttribute("name", key);
				if (v instanceof ParamObjectList) {
					p.setAttribute("type", "objectlist");
					Enumeration<ParamObject> objs = ((ParamObjectList) v).elements();
					while (objs.hasMoreElements()) {
						ParamObject o = objs.nextElement();
						Element oe = add(p, "object");
						oe.setAttribute("handle", o.getHandle().toString());
						writeProps(oe, o.getPropertyList());
					}
				} else if (v instanceof PropertyList) {
					p.setAttribute("type", "propertylist");
					writeProps(p, (PropertyList) v);
				} else if (v instanceof ParamList) {
					p.setAttribute("type", "paramlist");
					writeParams(add(p, "out"), (ParamList) v);
				} else if (v instanceof ProjectList) {
					p.setAttribute("type", "projectlist");
					Enumeration<Project> projects = ((ProjectList) v).elements();
					while (projects.hasMoreElements()) {
						Project pr = projects.nextElement();
						Element pe = add(p, "project");
						add(pe, "name").setTextContent(pr.getName());
						add(pe, "description").setTextContent(pr.getDescription() == null ? "" : pr.getDescription());
					}
				} else {
					if (v instanceof URL) {
						p.setAttribute("type", "url");
					}
					p.setTextContent(v.toString());
				}
			}
		}
	}

	private static void writeProps(Element parent, PropertyList props) {
		if (props != null) {
			for (Map.Entry<PropertyKey, Object> e : props.entrySet()) {
				Element p = add(parent, "property");
				p.setAttribute("name", e.getKey().getPropertyName());
				int f = e.getKey().getFlags();
				p.setAttribute("flags", ((f & PropertyKey.INHERIT) != 0 ? "i" : "") + ((f & PropertyKey.FORWARD_TO_TARGET) != 0 ? "t" : ""));
				p.setTextContent(e.getValue() == null ? "" : e.getValue().toString());
			}
		}
	}

	private static Element add(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	private static Element[] children(Element parent, String name) {
		java.util.List<Element> list = new java.util.ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list.toArray(new Element[0]);
	}
}
