package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collection;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.requests.MobLocationsResponse;

/**
 * <p>期望的MobLocationsResponse。</p>
 */
public class AbMobLocationsResponse extends MobLocationsResponse {
	/**
	 * 构造{@code AbMobLocationsResponse}
	 *
	 * @param node 发送到服务器的请求的节点
	 * @param handles mob linked
	 */
	public AbMobLocationsResponse(DbNode node, Collection<Handle> handles) {
		// The handles go to the superclass as given; no copy or filtering happens here.
		super(node, handles);
	}
}
