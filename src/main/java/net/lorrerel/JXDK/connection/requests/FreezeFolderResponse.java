/*
 * Empty response to a folder freeze request; it carries no data.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class FreezeFolderResponse implements Response {
}
