package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.commands.ObjectStatistics;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response to an ObjectStatistics request
 */
public class ObjectStatisticsResponse implements Response {


    /**
     * the statistics requested
     */
    private final List<ObjectStatistics> statistics;

    /**
     * constructor to set the statistics
     * @param statistics set the statistics requested
     */
    public ObjectStatisticsResponse(List<ObjectStatistics> statistics) {
        // Stored without a null check or copy.
        this.statistics = statistics;
    }


    /**
     * get the statistics
     * @return the statistics requested
     */
    public List<ObjectStatistics> getStatistics() {
        // Returns the same list that was passed in.
        return statistics;
    }
}
