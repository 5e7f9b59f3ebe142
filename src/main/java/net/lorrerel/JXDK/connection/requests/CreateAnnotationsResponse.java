/*
 * Response with no data; its protected constructor limits creation to this package and to
 * subclasses.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class CreateAnnotationsResponse implements Response {
	protected CreateAnnotationsResponse() 
	{}
}
