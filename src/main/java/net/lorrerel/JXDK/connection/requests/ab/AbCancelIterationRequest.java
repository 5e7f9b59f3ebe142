/*
 * Sends a CancelIteration command over the factory's connection only when the server reports the
 * cancel-iterator capability, and sends nothing otherwise. Both paths return a fresh, empty
 * AbCancelIterationResponse, so a caller cannot tell from the result whether the cancel actually
 * reached the server.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CancelIterationRequest;
import net.lorrerel.JXDK.connection.requests.CancelIterationResponse;

public class AbCancelIterationRequest extends CancelIterationRequest {
    private final AbRequestFactory requests;

    public AbCancelIterationRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public CancelIterationResponse execute() throws CommandFailedException {
        if (requests.connection().getServerInfo().getCapabilities().contains(
                CapabilityType.CANCEL_ITERATOR_CAPABLE)) {
            // execute the command!
            ParamList inParams = new ParamList();
            // The iteration to cancel is named by this parameter, while the command itself runs on
            // the factory's own handle.
            inParams.set("IterationHandle", iteratorHandle());
            requests.connection().runCommand(requests.handle(), "CancelIteration", inParams);
            return new AbCancelIterationResponse();

        } else {
            return new AbCancelIterationResponse();
        }
    }

}
