/*
 * Response type with no fields or methods.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class PublishReferenceMovieResponse implements Response {

}
