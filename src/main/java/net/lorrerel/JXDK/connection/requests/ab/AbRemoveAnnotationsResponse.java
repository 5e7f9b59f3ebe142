package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemoveAnnotationsResponse;

/**
 * Empty response returned after annotations are removed; carries no data.
 */
public class AbRemoveAnnotationsResponse extends RemoveAnnotationsResponse {
}
