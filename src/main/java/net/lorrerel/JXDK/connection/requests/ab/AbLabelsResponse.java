/*
 * Response for the labels request that passes the label node collection unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.LabelNodeCollection;
import net.lorrerel.JXDK.connection.requests.LabelsResponse;

public class AbLabelsResponse extends LabelsResponse {
    public AbLabelsResponse(final LabelNodeCollection labelNodeCollection) {
        super(labelNodeCollection);
    }
}
