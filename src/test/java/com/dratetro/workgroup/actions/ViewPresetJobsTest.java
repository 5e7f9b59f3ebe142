package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.await;
import static com.dratetro.workgroup.actions.StandIn.onEdt;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetModelEntry;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetParam;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetUtilities;

import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.persist.PersistUtilities;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.util.command.appdata.presets.SetPresetCommand;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.common.Configuration;

/** Create, list (as apply view preset reads them) and delete a view preset against the server stand-in. */
public class ViewPresetJobsTest {

	/**
	 * Runs once before the tests of the class, so each test reads the configuration with the
	 * editor's product configuration already added.
	 */
	@BeforeClass
	public static void editorConfiguration() {
		// as the editor adds it at start, before the configuration is first read
		Configuration.addProductConfiguration(ViewPresetJobsTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
	}

	@Test
	public void createListDeleteViewPreset() throws Exception {
		ProjectNode project = project();
		// as CreateViewPresetAction's executor stores the current view
		SetPresetCommand create = SetPresetCommand.create();
		create.setForceCreate(false);
		create.setDisplayName("Editing");
		// The content is the XML of the map of a preset named Editing, the form apply view preset
		// reads back. The next test stores content that cannot be read this way.
		create.setContent(PersistUtilities.toXml(ViewPreset.asMap(new ViewPreset("Editing", null))));
		create.setPublic(false);
		create.execute(new ResponseHandler(), project);
		// Exactly one preset is expected here, the one just stored.
		List<ViewPresetParam> presets = ViewPresetUtilities.getViewPresetParams(project);
		assertEquals(1, presets.size());
		assertEquals("Editing", presets.get(0).getDisplayName());
		// as ManageViewPresetsAction's executor deletes an entry
		DestroyCommand delete = DestroyCommand.create();
		delete.setRemovePolicy(RemovePolicy.ALWAYS);
		delete.setRecursionEnabled(true);
		delete.execute(new ResponseHandler(), ViewPresetUtilities.getViewPresetNode(project, presets.get(0)));
		// After the delete the list must be empty again.
		assertEquals(0, ViewPresetUtilities.getViewPresetParams(project).size());
	}

	/** A preset whose stored content cannot be read is renamed as ManageViewPresetsAction's executor updates it. */
	@Test
	public void presetWithUnreadableContentIsRenamed() throws Exception {
		ProjectNode project = project();
		SetPresetCommand create = SetPresetCommand.create();
		create.setForceCreate(false);
		create.setDisplayName("Logging");
		// This content is not the XML of a preset's map, so reading it as a preset fails while the
		// entry is still listed.
		create.setContent("<string>Logging</string>");
		create.setPublic(false);
		create.execute(new ResponseHandler(), project);
		// Stays null when no listed entry is named Logging, and the reflective call below then
		// throws a NullPointerException. With several matches the last one wins.
		ViewPresetModelEntry entry = null;
		for (ViewPresetModelEntry e : ViewPresetUtilities.getLightViewPreset(project)) {
			if ("Logging".equals(e.getDisplayName())) {
				entry = e;
			}
		}
		// as the name's text field of ManageViewPresetsDialog sets it
		Method setDisplayName = ViewPresetParam.class.getDeclaredMethod("setDisplayName", String.class);
		// getDeclaredMethod finds the setter on ViewPresetParam itself. entry must be an instance
		// of that class or invoke throws IllegalArgumentException, and setAccessible lets the call
		// through whatever the setter's access.
		setDisplayName.setAccessible(true);
		setDisplayName.invoke(entry, "Logged");
		ViewPresetUtilities.updateViewPreset(project, entry);
		// Read before the delete, so it holds the renamed preset.
		List<ViewPresetParam> presets = ViewPresetUtilities.getViewPresetParams(project);
		DestroyCommand delete = DestroyCommand.create();
		delete.setRemovePolicy(RemovePolicy.ALWAYS);
		delete.execute(new ResponseHandler(), ViewPresetUtilities.getViewPresetNode(project, entry));
		// Asserted only after the delete, so a failing assertion still leaves no preset behind.
		assertEquals(1, presets.size());
		assertEquals("Logged", presets.get(0).getDisplayName());
	}

	/** A preset applied to the thumbnails of a folder sorted by name: the thumbnails of its items are drawn again. */
	@Test
	public void appliedPresetLeavesTheThumbnailsShowingTheRows() throws Exception {
		final ProjectNode project = project();
		// A one-element array, so the callable run on the event thread can hand the pane back to
		// this method.
		final NodeSwitchPane[] pane = new NodeSwitchPane[1];
		final JPreview preview = onEdt(new Callable<JPreview>() {
			public JPreview call() throws Exception {
				// The UI is initialised on the event thread before any component is built.
				new MultiUIInit().initUI();
				AttributeInfoModel viewModel = AttributeInfoFactory.createDefaultModel();
				for (AttributeInfo<?> info : viewModel.getAttributeInfos()) {
					if (AttributeInfoFactory.COLUMN_IDENTIFIER_NAME.equals(info.getIdentifier())) {
						// The name column gets a sort state, so the folder is shown sorted by
						// name.
						info.getColumnInfo().setSortState(Boolean.FALSE);
					}
				}
				pane[0] = new NodeSwitchPane(viewModel, "content");
				pane[0].setViewType(ViewType.THUMBNAIL_VIEW);
				pane[0].setProducer(new ChildrenNodeProducer(project));
				return (JPreview) pane[0].getView(ViewType.THUMBNAIL_VIEW).getNodeComponent();
			}
		});
		// Null at first, so the first wait only asks for rows whose last cell has been laid out.
		final TableModel[] before = new TableModel[1];
		Callable<Boolean> shown = new Callable<Boolean>() {
			public Boolean call() {
				int count = preview.getModel().getRowCount();
				// The count > 0 check keeps getCellBounds away from row -1. A last cell with empty
				// bounds has not been laid out yet.
				return pane[0].getModel().getModel() != before[0] && count > 0 && !preview.getCellBounds(count - 1).isEmpty();
			}
		};
		assertTrue(await(shown));
		onEdt(new Callable<Void>() {
			public Void call() {
				// This is the model in use before the preset is applied. The second wait passes
				// only once a different model is shown.
				before[0] = pane[0].getModel().getModel();
				pane[0].applyViewPreset(pane[0].createCurrentViewPreset("Editing"));
				return null;
			}
		});
		// the preset's columns come in a new table model, whose rows the thumbnails draw
		assertTrue(await(shown));
	}

	/** The cards of a folder's items are headed by the item's name, not by other columns' values. */
	@Test
	public void cardsAreHeadedByTheItemsNames() throws Exception {
		final ProjectNode project = project();
		final NodeSwitchPane[] pane = new NodeSwitchPane[1];
		final JPreview preview = onEdt(new Callable<JPreview>() {
			public JPreview call() throws Exception {
				new MultiUIInit().initUI();
				pane[0] = new NodeSwitchPane(AttributeInfoFactory.createDefaultModel(), "content");
				pane[0].setViewType(ViewType.CARD_VIEW);
				pane[0].setProducer(new ChildrenNodeProducer(project));
				return (JPreview) pane[0].getView(ViewType.CARD_VIEW).getNodeComponent();
			}
		});
		final List<AttributeInfo<?>> infos = pane[0].getViewModel().getAttributeInfos();
		// These are indexes in the view model, used below as column indexes of the preview's
		// model. indexOf gives -1 for an attribute not in the list.
		final int name = infos.indexOf(pane[0].getViewModel().getAttributeInfo(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME));
		final int flag = infos.indexOf(pane[0].getViewModel().getAttributeInfo(PropertyLayoutFactory.COLUMN_IDENTIFIER_VIEW_ACTION_ENABLED));
		// the first card drawn until its name and a further header attribute (a flag) are read
		Callable<Boolean> read = new Callable<Boolean>() {
			public Boolean call() {
				if (preview.getModel().getRowCount() == 0)
					return false;
				preview.prepareRenderer(preview.getCellRenderer(), 0);
				return preview.getModel().getValueAt(0, name) != null && preview.getModel().getValueAt(0, flag) != null;
			}
		};
		assertTrue(await(read));
		String[] nameAndHeader = onEdt(new Callable<String[]>() {
			public String[] call() {
				Container card = (Container) preview.prepareRenderer(preview.getCellRenderer(), 0);
				// The header label is the first child of the card's first child. Any other card
				// layout breaks these casts.
				JLabel header = (JLabel) ((Container) card.getComponent(0)).getComponent(0);
				return new String[] {preview.getModel().getValueAt(0, name).toString(), header.getText()};
			}
		});
		// The name's value as text must equal the header's text.
		assertEquals(nameAndHeader[0], nameAndHeader[1]);
	}

	/** A pane shown as thumbnails reports its own grouping in its view preset, not that of another pane. */
	@Test
	public void presetOfAPaneKeepsItsOwnGrouping() throws Exception {
		final ProjectNode project = project();
		List<?> grouped = onEdt(new Callable<List<?>>() {
			public List<?> call() throws Exception {
				new MultiUIInit().initUI();
				NodeSwitchPane plain = new NodeSwitchPane(AttributeInfoFactory.createDefaultModel(), "content");
				plain.setProducer(new ChildrenNodeProducer(project));
				plain.setViewType(ViewType.THUMBNAIL_VIEW);
				// A second pane on the same project with a default model of its own. It is
				// grouped, plain is not.
				NodeSwitchPane other = new NodeSwitchPane(AttributeInfoFactory.createDefaultModel(), "content");
				other.setProducer(new ChildrenNodeProducer(project));
				// as the group button of the table's header groups by a column
				other.getModel().setGroupedColumns(new int[] {0});
				other.setViewType(ViewType.THUMBNAIL_VIEW);
				// Read from plain after other has been grouped and switched to thumbnails, so a
				// grouping shared between panes would show up here.
				return plain.createCurrentViewPreset("Editing").getGroupableTableProfile().getGroupedColumns();
			}
		});
		// The pane that was never grouped must report no grouped columns.
		assertEquals(Collections.emptyList(), grouped);
	}
}
