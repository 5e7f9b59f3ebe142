package net.lorrerel.GUI.vcf.event;

import net.lorrerel.GUI.vcf.View;

public class ViewStateEvent extends ViewEvent {
	/**
	 * @param view The View whose state changed
	 */
	public ViewStateEvent(View view) {
		super(view);
	}
	/**
	 * The cast is safe because the only constructor takes a View.
	 */
	public View getView() {
		return (View) getSource();
	}
}
