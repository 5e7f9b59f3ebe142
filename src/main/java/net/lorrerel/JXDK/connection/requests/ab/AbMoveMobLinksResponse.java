/*
 * Reports the MOB link handles created and deleted by a move, as gathered by
 * AbMoveMobLinksRequest, by passing both collections to MoveMobLinksResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collection;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.requests.MoveMobLinksResponse;

/**
 * <p>期望的标准MoveMobLinksResponse</p>。
 */
public class AbMoveMobLinksResponse extends MoveMobLinksResponse {
	/**
	 * 构造一个{@code AbMoveMobLinksResponse }对象
	 * 
	 * @param addedNodes 新创建的MobLinks
	 * @param removedNodes 被删除的MobLinks
	 */
	public AbMoveMobLinksResponse(Collection<Handle> addedNodes,
			Collection<Handle> removedNodes) {
		super( addedNodes,removedNodes);
	}
}
