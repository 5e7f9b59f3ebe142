package net.lorrerel.GUI.switchpane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.application.StandIn;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;
import com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader;

import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.common.Configuration;

/**
 * The card view shows a clip's head frame, also after its window has laid the view out again
 * (the editor's split panes take their views out and put them back); a thumbnail size chosen
 * there stays chosen, and the table view shows it.
 */
public class CardViewPictureTest {

	@BeforeClass
	public static void editorConfiguration() {
		// The editor's configuration, added once before any pane is built.
		Configuration.addProductConfiguration(CardViewPictureTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
	}

	@Test
	public void cardShowsTheHeadFrameAfterTheViewIsPutBack() throws Exception {
		FolderNode folder = StandIn.folder("Cards");
		StandIn.headFrameClip(folder, "red", Color.RED);

		final ChildrenNodeProducer producer = new ChildrenNodeProducer(folder);
		final JFrame frame = new JFrame();
		// The UI init and all pane work run on the event thread; the result is the card view's own
		// component.
		final JPreview preview = onEdt(new Callable<JPreview>() {
			public JPreview call() throws Exception {
				new MultiUIInit().initUI();
				NodeSwitchPane pane = new NodeSwitchPane(AttributeInfoFactory.createDefaultModel(), "content");
				pane.setViewType(ViewType.CARD_VIEW);
				pane.setProducer(producer);
				frame.add(pane);
				frame.setSize(600, 400);
				frame.setVisible(true);
				// laid out again as the editor's split panes do it
				frame.getContentPane().removeAll();
				frame.add(pane);
				// Lays the pane out again after it was taken out and put back.
				frame.validate();
				return (JPreview) pane.getView(ViewType.CARD_VIEW).getNodeComponent();
			}
		});
		try {
			// the card's picture box, drawn until its middle is the head frame's red
			assertTrue(await(new Callable<Boolean>() {
				public Boolean call() {
					// No row yet, so ask again on the next round.
					if (preview.getModel().getRowCount() == 0)
						return false;
					Container card = (Container) preview.prepareRenderer(preview.getCellRenderer(), 0);
					// The picture box is the third child of the card's first component; a change
					// to the card's layout moves it.
					Icon icon = ((JLabel) ((Container) card.getComponent(0)).getComponent(2)).getIcon();
					// An icon with no width has no picture yet.
					if (icon == null || icon.getIconWidth() <= 0)
						return false;
					BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
					icon.paintIcon(null, image.getGraphics(), 0, 0);
					Color middle = new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
					// Red within a margin rather than exactly 255, 0, 0, so scaling or color
					// conversion of the frame still passes.
					return middle.getRed() > 200 && middle.getGreen() < 60 && middle.getBlue() < 60;
				}
			}));
		} finally {
			// Disposed even when the wait fails, so no window is left over for later tests.
			frame.dispose();
		}
	}

	@Test
	public void sizeChosenInCardViewStaysAndTheTableShowsIt() throws Exception {
		FolderNode folder = StandIn.folder("Sizes");
		StandIn.masterClip(folder, "clip", "25");
		ChildrenNodeProducer producer = new ChildrenNodeProducer(folder);
		JFrame frame = new JFrame();
		NodeSwitchPane pane = onEdt(() -> {
			new MultiUIInit().initUI();
			NodeSwitchPane p = new NodeSwitchPane(AttributeInfoFactory.createDefaultModel(), "content");
			p.setProducer(producer);
			// as the editor's pane takes its project's model, with the header above it
			p.setViewModel(AttributeInfoFactory.createDefaultModel());
			frame.add(new DefaultSwitchPaneViewHeader(p), BorderLayout.NORTH);
			frame.add(p);
			frame.setSize(600, 400);
			frame.setVisible(true);
			return p;
		});
		TableColumn icons = onEdt(() -> ((GroupedTableView) pane.getView(ViewType.TABLE_VIEW)).getTable().getColumn(AttributeInfoFactory.COLUMN_IDENTIFIER_ICON));
		// The third predefined dimension; it is checked below against Size.large.
		ThumbnailDimension large = SwitchPaneButtonHeader.getThumbDimensionList().get(2);
		try {
			// the table has drawn its row, which bounds the icon column's width
			assertTrue(await(() -> icons.getMaxWidth() != Integer.MAX_VALUE));
			onEdt(() -> { pane.setViewType(ViewType.CARD_VIEW); return null; });
			// the Large button, pressed once the card view is shown; the column's width updater runs 100 ms later
			onEdt(() -> { new ThumbnailSizeAction(pane, large).actionPerformed(null); return null; });
			// Waits well past the 100 ms delay before the size is read back.
			Thread.sleep(500);
			assertEquals(large, onEdt(() -> pane.getThumbnailDimension()));
			onEdt(() -> { pane.setViewType(ViewType.TABLE_VIEW); return null; });
			// The column's min, max and width are mapped back to a predefined size; the table
			// takes the new width on its own, hence the wait.
			assertTrue(await(() -> SwitchPaneButtonHeader.toPredefinedDimensionSize(icons.getMinWidth(), icons.getMaxWidth(), icons.getWidth()) == ThumbnailDimension.Size.large));
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Runs the call on the event thread; task.get rethrows a failure of the call wrapped in an
	 * ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Asks on the event thread until the answer is true (at most ten seconds). */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// Asks once more after the loop, so a condition that turned true at the deadline still
		// counts.
		return onEdt(condition);
	}
}
