package net.lorrerel.GUI.vcf.event;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lorrerel.GUI.vcf.DefaultNodeViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewManager;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.JXDKUtilities;

/**
 * A search from a folder reaches a container whose views each open a default search view for it.
 */
public class DefaultSearchEventContainerListenerTest {

	/** Two views in the container that listen so: one search opens one search view. */
	@Test
	public void searchInAContainerOfTwoViewsOpensOneSearchView() throws Exception {
		// a search with no folder searches the workspace, which keeps its file in a home of its own
		System.setProperty("user.home", Files.createTempDirectory("searchevent").toString());
		JXDKUtilities.initConfiguration();
		final List<View> opened = new ArrayList<View>();
		DefaultViewManager.getInstance().registerViewFactory(new ViewFactory() {
			public ViewInfo getViewInfo() {
				return new ViewInfo("Search");
			}

			public View createView(ViewContext viewContext) {
				View view = new View();
				opened.add(view);
				return view;
			}
		}, DefaultViewManager.DEFAULT_SEARCH_VIEW_KEY);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DefaultNodeViewContainer container = new DefaultNodeViewContainer();
				for (int i = 0; i < 2; i++) {
					View view = new View();
					container.getModel().addView(view);
					new DefaultSearchEventContainerListener(view).install();
				}
				container.dispatchViewEvent(new NodeSearchEvent(container.getModel().getView(0), null, null,
						NodeSearchEvent.SEARCH_CONTEXT_CHANGED_TYPE));
			}
		});
		assertEquals(1, opened.size());
	}
}
