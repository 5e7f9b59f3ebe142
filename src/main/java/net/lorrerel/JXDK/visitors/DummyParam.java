package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.params.RecursionParam;

/**
 * Placeholder parameter for visitors that replace their parameter right after construction.
 */
class DummyParam implements RecursionParam
{
	public boolean isRecursionEnabled() {
		return false;
	}

	public RecursionParam initRecursionInfo(Node parentNode) {
		return this;
	}

	public RecursionParam updateParam(Node node) {
		return this;
	}

	/**
	 * DummyParam holds no state, so the same instance serves as its own copy and its own update.
	 */
	public Object clone() {
		return this;
	}
}
