/*
 * Response wrapping a DeleteSummary that must not be null; the constructor throws
 * IllegalArgumentException on null, so summary() always returns a value.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.commands.enhancedDelete.DeleteSummary;
import net.lorrerel.JXDK.connection.Response;

public class DeleteSummaryResponse implements Response {

    public DeleteSummaryResponse(DeleteSummary summary)
    {
        if (summary == null) {
            throw new IllegalArgumentException("summary");
        }
        this.summary = summary;
    }

    public DeleteSummary summary()
    {
        return summary;
    }

    private final DeleteSummary summary;
}
