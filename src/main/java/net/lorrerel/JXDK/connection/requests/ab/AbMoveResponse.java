package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.MoveResponse;

/**
 * <p>期望的MoveRequest</p>。
 *
 */
public class AbMoveResponse extends MoveResponse {
	/**
	 * 创建{@code AbMoveResponse }实例 
	 */
	public AbMoveResponse() {
	}
}
