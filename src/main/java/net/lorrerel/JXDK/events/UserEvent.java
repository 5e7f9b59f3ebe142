/*
 * Carries a request to have the user choose one of several options about a node, with a message,
 * an id, flags and a default option index. Both public constructors pass into a private one that
 * checks every required argument and copies the arrays. The localized constructor formats the
 * message from a key and parameters first and also stores the key, parameters and Localization,
 * which getters expose.
 */
package net.lorrerel.JXDK.events;

import java.util.EventObject;
import java.util.Map;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.l10n.ExternallyFormattable;
import net.lorrerel.common.l10n.Localization;

import org.jetbrains.annotations.NonNls;

public class UserEvent extends EventObject implements ExternallyFormattable {
	/**
	 * Bit flags combined in flags. toString names each set bit through its flag map.
	 */
	public static final int REUSE_OPTION = 1;
	public static final int DISPLAY_CANCEL = 2;


	private final String message;
	private final String id;
	private final Node node;
	private final ResponseHandler handler;
	private final int flags;
	private final String[] options;
	private final int defOption;
	private final String messageKey;
	private final Object[] messageParams;
	private final Localization localization;

	/** Creates new <b>UserEvent</b> with a localized message */
	public UserEvent(ResponseHandler source, Node node, Localization localization,
					 final @NonNls String messageKey, Object[] messageParams, String id,
					 String[] options, int defOption, int flags) {
		// The message is formatted before any argument check runs, so a null localization fails
		// here with NullPointerException rather than in the private checks.
		this( source, node, localization.formatMessage(messageKey,messageParams), id, options, defOption,
				flags, localization, messageKey, messageParams);
	}

	/** Creates new <b>UserEvent</b> */
	public UserEvent(ResponseHandler source, Node node, String message, String id,
					 String[] options, int defOption, int flags) {
		// Events built with a plain message have a null localization, message key and message
		// parameters.
		this( source, node, message, id, options, defOption, flags, null, null, null );
	}

	private UserEvent(ResponseHandler source, Node node, String message, String id,
					 String[] options, int defOption, int flags, Localization localization,
					 String messageKey, Object[] messageParams) {
		super(source);
		if (source == null)
			throw new NullPointerException("source");
		if(node == null)
			throw new NullPointerException("node");
		if (message == null)
			throw new NullPointerException("message");
		if (id == null)
			throw new NullPointerException("id");
		if (options == null)
			throw new NullPointerException("options");
		// defOption must index into options. For example, with three options only 0 to 2 pass and
		// 3 throws, so an empty options array always throws.
		if (defOption < 0 || defOption >= options.length)
			throw new IndexOutOfBoundsException("Invalid defOption: "+ defOption + ". " +
					"Array length: " + options.length);
		this.message = message;
		this.id = id;
		// The arrays are cloned on the way in and in the getters, so callers cannot change the
		// event's own arrays. The elements themselves are shared.
		this.options = options.clone();
		this.node = node;
		// The source doubles as the response handler. toString prints it under the name source.
		this.handler = source;
		this.defOption = defOption;
		this.flags = flags;
		this.localization = localization;
		this.messageKey = messageKey;
		this.messageParams = messageParams != null ? messageParams.clone() : null;
	}

	public Node getNode() {
	  return node;
	}

	public Localization getLocalization() {
		return localization;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public Object[] getMessageParams() {
		return messageParams != null ? messageParams.clone() : null;
	}

	public ResponseHandler getResponseHandler() {
	  return handler;
	}

	/** Returns the message text. */
	public String getMessage() {
		return message;
	}

	/** Returns the <b>identification string</b> */
	public String getID() {
		return id;
	}

	/** Returns a copy of the <b>options</b> */
	public String[] getOptions() {
		return options.clone();
	}

	/** Returns the <b>index</b> of the <b>default option</b> */
	public int getDefOption() {
		return defOption;
	}

	public int getFlags() {
		return flags;
	}

	@Override
	public String toString() {
		Map<Integer, String> flagsInfo = new MapBuilder.SortedMapBuilder()
				.put(REUSE_OPTION, "REUSE_OPTION" )
				.put(DISPLAY_CANCEL, "DISPLAY_CANCEL" )
				.create();

		return new ToStringHelper(this)
				.append("source", handler)
				.append("message", message)
				.append("messageKey", messageKey)
				.append("messageParams", messageParams)
				.append("id", id)
				.append("node", node)
				.appendFlags("flags",flags, flagsInfo)
				.append("options", options)
				.append("defOption", defOption)
				.toString();
	}
}
