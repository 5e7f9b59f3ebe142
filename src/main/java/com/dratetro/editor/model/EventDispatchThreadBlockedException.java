package com.dratetro.editor.model;

/**
 * Unchecked, so it can pass through callers that do not declare it.
 */
public class EventDispatchThreadBlockedException extends RuntimeException {

	/**
	 * Constructs a new exception with the specified detail message.
	 *
	 * @param message The detail string.
	 */
	public EventDispatchThreadBlockedException(String message) {
		super(message);
	}
}
