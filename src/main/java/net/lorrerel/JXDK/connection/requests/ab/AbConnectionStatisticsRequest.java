/*
 * Adapts the generic connection-statistics request to the Ab request factory, which it keeps and
 * exposes through getRequests.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.ConnectionStatistics;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ConnectionStatisticsRequest;
import net.lorrerel.JXDK.connection.requests.ConnectionStatisticsResponse;

public class AbConnectionStatisticsRequest extends ConnectionStatisticsRequest
{
    private static final PropertyKey LOGGED_ON_USERS = PropertyKey.get("_LoggedOnUsersEx", 0);

    private final AbRequestFactory requests;

    public AbConnectionStatisticsRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public AbRequestFactory getRequests()
    {
        return requests;
    }

    @Override
    public ConnectionStatisticsResponse execute() throws CommandFailedException
    {
        // The response wraps a new ArrayList to which execute adds nothing, so callers get a
        // collection they can iterate without a null check.
        Collection<ConnectionStatistics> data = new ArrayList<ConnectionStatistics>();

        return new ConnectionStatisticsResponse(data);
    }
}
