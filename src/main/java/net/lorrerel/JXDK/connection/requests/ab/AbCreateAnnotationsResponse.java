/*
 * An empty response type for annotation creation that adds nothing to CreateAnnotationsResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.CreateAnnotationsResponse;

public class AbCreateAnnotationsResponse extends CreateAnnotationsResponse
{
}
