/*
 * Holds the ConnectionStatistics collection returned for a ConnectionStatisticsRequest.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.commands.ConnectionStatistics;
import net.lorrerel.JXDK.connection.Response;

public class ConnectionStatisticsResponse implements Response {
	private Collection<ConnectionStatistics> statistics;
	
	public ConnectionStatisticsResponse(Collection<ConnectionStatistics> statistics) {
		// Stored as passed, not copied. getStatistics wraps it in a read-only view, so later
		// changes the caller makes to the collection show through, and a null argument makes
		// getStatistics throw NullPointerException.
		this.statistics = statistics;
	}

	public Collection<ConnectionStatistics> getStatistics() {
		return Collections.unmodifiableCollection(statistics);
	}
}
