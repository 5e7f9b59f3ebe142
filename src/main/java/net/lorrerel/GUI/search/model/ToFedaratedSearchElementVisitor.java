/*
 * Turns a search model tree into a DOM document of nested conditions and serializes it to an XML
 * string. The model's accept call drives the traversal: visitSearchModel and visitSearchModelGroup
 * become "operator" elements whose children come from visiting each contained element in turn, and
 * each condition visit returns one element or null. All nodes are built from the single Document
 * held by the visitor, which receives the root group, so one instance serves one model. Operators
 * and arguments are turned into text by the static helpers at the end of the class.
 */
package net.lorrerel.GUI.search.model;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.search.model.argument.ProxyArgument;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.Instant;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.common.XMLHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Converts a search model into a federated search XML document.
 */
public class ToFedaratedSearchElementVisitor implements
		SearchModelElementVisitor<Node> {
	/**
	 * Several model operators share one output string: AFTER is written like GREATER_THAN and
	 * BEFORE like LESS_THAN. Any operator not listed here makes toOperator throw.
	 */
	private static final Map<ConditionOperator, String> OPERATOR_MAPPING = new MapBuilder<ConditionOperator, String>()
			.put(ConditionOperator.IS, "equals")
			.put(ConditionOperator.IS_NOT, "not_equals")
			.put(ConditionOperator.LESS_THAN, "less_than")
			.put(ConditionOperator.GREATER_THAN, "greather_than")
			.put(ConditionOperator.CONTAINS, "contains")
			.put(ConditionOperator.STARTS_WITH, "start_with")
			.put(ConditionOperator.ENDS_WITH, "ends_with")
			.put(ConditionOperator.CONTAINS_NOT, "not_contains")
			.put(ConditionOperator.STARTS_NOT_WITH, "not_start_with")
			.put(ConditionOperator.ENDS_NOT_WITH, "not_end_with")
			.put(ConditionOperator.AFTER, "greather_than")
			.put(ConditionOperator.BEFORE, "less_than").create();
	/**
	 * Owner of every created element. Nodes must come from this document to be appended into it.
	 */
	private final Document document;

	public ToFedaratedSearchElementVisitor() {
		// The default factory configuration is expected to succeed, so the checked exception
		// becomes an AssertionError and callers need not handle it.
		try {
			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds a fresh visitor per call, so each model gets its own document. The cast relies on
	 * visitSearchModel returning the document itself.
	 */
	public static String convert(SearchModel model) throws IOException {
		Document group = (Document) model
				.accept(new ToFedaratedSearchElementVisitor());
		StringWriter writer = new StringWriter();
		XMLHelper.writeDocument(group, writer);
		return writer.toString();
	}

	/**
	 * The unsupported condition kinds log at FINER and return null, which createFromElements
	 * treats as "leave out of the group", so the rest of the search is still produced.
	 */
	@Override
	public Node visitIsStreamableMediaCondition(
			IsStreamableMediaCondition isStreamableMediaCondition) {
		Logger.getLogger(getClass().getName()).finer(
				"Not supported condition: "
						+ IsStreamableMediaCondition.class);
		return null;
	}

	@Override
	public Node visitMediaWorkspaceCondition(
			MediaWorkspaceCondition mediaWorkspaceCondition) {
		Logger.getLogger(getClass().getName()).finer(
				"Not supported condition: "
						+ MediaWorkspaceCondition.class);
		return null;
	}

	@Override
	public Node visitMediaUserCondition(MediaUserCondition mediaUserCondition) {
		Logger.getLogger(getClass().getName()).finer(
				"Not supported condition: "
						+ MediaUserCondition.class);
		return null;
	}

	
	/**
	 * Matches the MIME type against one fixed property and always declares it a string.
	 */
	@Override
	public Node visitMimeTypeSearchCondition(MimeTypeSearchCondition condition) {
		String operator=toOperator(condition.getOperator());
		String value=toSearchArgument(condition.getMimeType());
		String type=PropertySearchType.STRING.toString();
		List<String> properties=Collections.singletonList(PropertyKey.MIMETYPE_DIRECT.getPropertyName());
		return createPropertyCondition("property_condition", operator, value, type, properties);
	}
	
	/**
	 * Only BEFORE and AFTER are accepted, written as the "expire" attribute. Any other operator
	 * throws.
	 */
	@Override
	public Node visitReservationSearchCondition(
			ReservationSearchCondition condition) {
		final String operator;
		if (condition.getOperator() == ConditionOperator.BEFORE) {
			operator = "before";
		} else if (condition.getOperator() == ConditionOperator.AFTER) {
			operator = "after";
		} else
			throw new IllegalArgumentException("Unsupported operator "
					+ condition.getOperator());
		String user = condition.getUser();
		String value=toSearchArgument(condition.getArgument());
		Element propertyCondition = createElement("reserved_condition");
		propertyCondition.setAttribute("expire", operator);
		// The user attribute is written only when a user is set.
		if (user != null)
			propertyCondition.setAttribute("user", user);

		Element valueElement = createElement("value");
		valueElement.appendChild(createTextNode(value));
		propertyCondition.appendChild(valueElement);

		return propertyCondition;
	}

	/**
	 * Unlike the other property conditions, this one does not go through createPropertyCondition
	 * and carries a flag attribute instead of property names.
	 */
	public Node visitAnonymousPropertySearchCondition(
			AnonymousPropertySearchCondition condition) {
		String operator = toOperator(condition.getOperator());
		String value = toSearchArgument(condition.getArgument());
		String flag = String.valueOf(condition.getFlag());
		Element propertyCondition = createElement("anonymous_property_condition");
		propertyCondition.setAttribute("operator", operator);
		propertyCondition.setAttribute("flag", flag);

		Element valueElement = createElement("value");
		valueElement.appendChild(createTextNode(value));
		propertyCondition.appendChild(valueElement);

		return propertyCondition;
	}

	@Override
	public Node visitChildrenSearchCondition(ChildrenSearchCondition condition) {
		String operator = toOperator(condition.getOperator());
		String path = toSearchArgument(condition.getArgument());
		Element propertyCondition = createElement("path_condition");
		propertyCondition.setAttribute("operator", operator);
		Element valueElement = createElement("value");
		valueElement.appendChild(createTextNode(path));
		propertyCondition.appendChild(valueElement);
		return propertyCondition;
	}

	/**
	 * Has no value child. IS becomes has_drm="true", IS_NOT becomes "false", and any other
	 * operator throws.
	 */
	@Override
	public Node visitDRMSearchCondition(DRMSearchCondition condition) {
		final String operator;
		if (condition.getOperator() == ConditionOperator.IS) {
			operator = "true";
		} else if (condition.getOperator() == ConditionOperator.IS_NOT) {
			operator = "false";
		} else {
			throw new IllegalArgumentException("Unsupported operator.");
		}

		Element propertyCondition = createElement("drm_condition");
		propertyCondition.setAttribute("has_drm", operator);
		return propertyCondition;
	}

	@Override
	public Node visitListPropertySearchCondition(
			ListPropertySearchCondition condition) {
		final String operator = toOperator(condition.getOperator());
		final String value =toSearchArgument(condition.getArgument());
		final String property = condition.getPropertyName();
		Element result = createPropertyCondition("list_property_condition", operator, value, null, Collections.singletonList(property));
		// The delimiter is added only when a condition was produced. A null argument gives null,
		// and the condition is dropped.
		if (result != null)
			result.setAttribute("delimiter",Character.toString(condition.getListDelimiter()));
		return result;
	}

	/**
	 * Searches several properties at once with one value. Each name in the list becomes its own
	 * property child.
	 */
	public Node visitMultiSearchModelCondition(
			MultiSearchModelCondition condition) {
		String operator = toOperator(condition.getOperator());
		final String value =toSearchArgument(condition.getArgument());
	    String type=PropertySearchType.STRING.toString();
	    List<String> properties=condition.getPropertyList();
		return createPropertyCondition("property_condition", operator, value, type, properties);
	}

	/**
	 * Returns <code>null</code> when there is no value, so the condition is
	 * left out of its group.
	 */
	private Element createPropertyCondition(String tagName,String operator, String value, String type, List<String> properties)
	{
		// A null value covers a null argument and a proxy whose createArgument returned null. The
		// caller passes the null on and the enclosing group skips it.
		if (value == null)
			return null;
		Element propertyCondition =createElement(tagName);
		propertyCondition.setAttribute("operator", operator);
		// A null type leaves the attribute out, as the list property condition does.
		if(type!=null)
			propertyCondition.setAttribute("type", type);
		Element valueElement = createElement("value");
		valueElement.appendChild(createTextNode(value));
		propertyCondition.appendChild(valueElement);

		// Properties are appended in list order. An empty list yields a condition with only a
		// value child.
		for (String propName : properties) {
			Element prop =createElement("property");
			prop.appendChild(createTextNode(propName));
			propertyCondition.appendChild(prop);
		}
		return propertyCondition;
		
	}

	@Override
	public Node visitTimeCodeSearchModelCondition(
			TimeCodeSearchModelCondition condition) {
		String operator = toOperator(condition.getOperator());
		final String value =toSearchArgument(condition.getArgument());
	    String type=PropertySearchType.STRING.toString();
	    List<String> properties=condition.getPropertyList();
		return createPropertyCondition("property_condition", operator, value, type, properties);
	}

	@Override
	public Node visitSearchModelGroup(SearchModelGroup searchModelGroup) {
		return createFromElements(searchModelGroup);
	}

	@Override
	public Node visitSearchModel(SearchModel searchModel) {
		// The root group becomes the document element, and the document, not the element, is
		// returned to convert.
		document.appendChild(createFromElements(searchModel));
		return document;
	}

	@Override
	public Node visitSearchModelCondition(SearchModelCondition condition) {
		String operator = toOperator(condition.getOperator());
		final String value =toSearchArgument(condition.getArgument());
	    // The type comes from the condition itself, unlike the multi-property visits, which fix it
	    // to STRING.
	    String type=condition.getPropertyType().toString();
	    String property=condition.getPropertyName();
		return createPropertyCondition("property_condition", operator, value, type, Collections.singletonList(property));
	}

	@Override
	public Node visitDateTimeSearchModelCondition(
			DateTimeSearchModelCondition condition) {
		// Date conditions share the generic property layout. Their Instant arguments get date
		// formatting in toSearchArgument.
		return this.visitSearchModelCondition(condition);
	}

	/**
	 * Returns null without logging, so phonetic conditions are silently left out.
	 */
	@Override
	public Node visitPhoneticSearchCondition(PhoneticSearchCondition phoneticSearchCondition) {
		return null;
	}

	/**
	 * Recursion point: each child's accept call comes back into this visitor, so nested groups
	 * become nested operator elements.
	 */
	private Element createFromElements(AbstractSearchModelContainer container) {
		Element group = createGroupCondition(container.getDefaultOperator());
		for (SearchModelElement element : container.getElements()) {
			Node node = element.accept(this);
			// Null children, whether from unsupported or valueless conditions, are skipped, so a
			// group may end up empty.
			if (node != null) {
				group.appendChild(node);
			}
		}
		return group;
	}

	/**
	 * Only AND and OR map to a type. Any other value, null included, throws.
	 */
	private Element createGroupCondition(GroupOperator operator) {
		Element opElement = createElement("operator");
		if (operator == GroupOperator.AND)
			opElement.setAttribute("type", "and");
		else if (operator == GroupOperator.OR)
			opElement.setAttribute("type", "or");
		else
			throw new IllegalArgumentException("unknown operator " + operator);
		return opElement;	
	}

	private Element createElement(String name) {
		return document.createElement(name);
	}
	private Text createTextNode(String path)
	{
		return document.createTextNode(path);
	}
	
	/**
	 * Resolves an argument to its text form. Null gives null. The ignore singleton, matched by
	 * identity, gives IGNORE_VALUE, which is not null, so the condition is still written. Other
	 * proxies are resolved first through createArgument.
	 */
	private static String toSearchArgument(Serializable argument)
	{
		if(argument!=null)
		{
			if(argument instanceof ProxyArgument)
			{
				if(argument==IgnoreArgument.getInstance())
					return IGNORE_VALUE;
				argument=((ProxyArgument)argument).createArgument();
			}
			// Checked again because a proxy's createArgument may return null.
			if(argument!=null)
			{
				if(argument instanceof Instant)
				{
					final Date date = ((Instant) argument).toDate();
					// Dates are written with a US locale and a fixed pattern: abbreviated weekday,
					// comma, day, abbreviated month, year, 24-hour time and a numeric zone offset.
					// A new formatter is made per call.
					return new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z",Locale.US).format(date);
				}
				return argument.toString();
			}
		}
		return null;
	}
	/**
	 * Looks the operator up in OPERATOR_MAPPING. Any operator without an entry, and null, throws.
	 */
	private static String toOperator(ConditionOperator operator) {
		String op = OPERATOR_MAPPING.get(operator);
		if (op == null)
			throw new IllegalArgumentException("operator not support: "
					+ operator);
		return op;
	}

	private static final String IGNORE_VALUE="";

}
