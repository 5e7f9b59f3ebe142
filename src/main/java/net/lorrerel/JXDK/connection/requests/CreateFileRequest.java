/*
 * Create-item request for a file, answered by CreateFileResponse; it adds no fields.
 */
package net.lorrerel.JXDK.connection.requests;

public abstract class CreateFileRequest extends CreateItemRequest<CreateFileResponse> {}
