/*
 * Answers a labels request with a label node collection built from the factory and the request's
 * fullList flag, wrapped directly in the response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.LabelNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.LabelsRequest;
import net.lorrerel.JXDK.connection.requests.LabelsResponse;

public class AbLabelsRequest extends LabelsRequest {

    private final AbRequestFactory requests;

    public AbLabelsRequest(final AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public LabelsResponse execute() throws CommandFailedException {
        return new AbLabelsResponse(new LabelNodeCollection(requests, fullList()));
    }

}
