/*
 * Wraps the ordered ObjectStatistics list from AbObjectStatisticsRequest, passing it to
 * ObjectStatisticsResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.commands.ObjectStatistics;
import net.lorrerel.JXDK.connection.requests.ObjectStatisticsResponse;

/**
 * <p>期望的ObjectStatisticsRequest.</p>。
 *
 */
public class AbObjectStatisticsResponse extends ObjectStatisticsResponse {
	/**
	 * 构造{@code AbObjectStatisticsResponse}
	 * @param statistics 对象统计列表
	 */
	public AbObjectStatisticsResponse(List<ObjectStatistics> statistics) {
		super(statistics);
	}
}
