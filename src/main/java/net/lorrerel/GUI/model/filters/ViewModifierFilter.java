package net.lorrerel.GUI.model.filters;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A view modifier filter is used to modify the default node filter
 * settings of the views.
 */
public final class ViewModifierFilter implements NodeFilter {
	private final NodeFilter filter;
	private final NodeFilter baseFilter;

	/**
	 * Creates a {@link ViewModifierFilter} without a base {@link NodeFilter}.
	 * 
	 * @param newfilter
	 * @return a new {@link ViewModifierFilter}
	 */
	public static NodeFilter create(NodeFilter newfilter) {
		return create(null, newfilter);
	}

	/**
	 * Creates a {@link ViewModifierFilter} combines the base filter (may equal
	 * <code>null</code>) and the <code>andfilter</code>. Then,
	 * decorate the and-filter with an {@link ViewModifierFilter}.
	 * If base-filter is <code>null</code> than the <code>andfilter</code>
	 * is not combined with the base-filter.
	 * 
	 * @param baseFilter may be <code>null</code>
	 * @param andFilter must not be <code>null</code>
	 * @return a new {@link ViewModifierFilter}
	 */
	public static NodeFilter create(NodeFilter baseFilter, NodeFilter andFilter) {
		if (andFilter == null){
			throw new NullPointerException("andFilter");
		}
		return new ViewModifierFilter(
				baseFilter, 
				baseFilter == null ? andFilter : Filters.and(baseFilter, andFilter));
	}

	/**
	 * Creates a {@link ViewModifierFilter} with the given <code>filter</code>
	 * as used filter. The given <code>baseFilter</code> is the overridden
	 * default filter.
	 * @param baseFilter may be <code>null</code>
	 * @param filter must not be <code>null</code>
	 */
	ViewModifierFilter(NodeFilter baseFilter, NodeFilter filter) {
		if (filter == null) {
			throw new NullPointerException("filter");
		}
		// Nesting is refused so getBaseNodeFilter always refers to a plain filter.
		if (filter instanceof ViewModifierFilter) {
			throw new IllegalArgumentException("ViewModifierFilter not allowed");
		}
		this.filter= filter;
		this.baseFilter= baseFilter;
	}

	public boolean accept(Node node) throws CommandFailedException {
		return filter.accept(node);
	}

	public Collection getKeys() {
		return filter.getKeys();
	}

	public NodeFilter getFilter() {
		return filter;
	}

	public NodeFilter getBaseNodeFilter() {
		return baseFilter;
	}
}
