/*
 * Carries the NodeCollection of related MOBs built by AbMobRelationsRequest to the caller, passing
 * it unchanged to MobRelationsResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;

/**
 * <p>标准对MobRelationsRequest组成部分的相应。
 */
public class AbMobRelationsResponse extends MobRelationsResponse {
	/**
	 * 初始化一个{@code AbMobRelationsResponse}使用关系。关键字决定了在什么地方获得了不同的依赖于评估每一种依赖的关系
	 *
	 * @param relations MOBs中返回展示给调用者的
	 */
	public AbMobRelationsResponse(NodeCollection relations) {
		super(relations);
	}
}
