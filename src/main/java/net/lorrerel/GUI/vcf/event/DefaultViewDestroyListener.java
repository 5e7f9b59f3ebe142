/*
 * On view destruction, disposes the view's component tree through DialogUtilities, then removes
 * every child from its content pane.
 */
package net.lorrerel.GUI.vcf.event;

import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.vcf.View;

public class DefaultViewDestroyListener extends ViewStateAdapter {

	@Override
	public void viewDestroyed(ViewStateEvent event) {
		View view = event.getView();
		DialogUtilities.disposeComponentTree(view);
		view.getContentPane().removeAll();
	}

}
