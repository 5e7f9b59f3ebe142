/*
 * Builds a scrollable view of collapsible sections for favorites, saved searches and categories,
 * and a lighter two-section panel for attachments. createView makes a NodeView and builds each
 * section's component. It ties each component to project changes and, for the two tables, to
 * disposal on view destruction. It then restores each section's expanded state from stored
 * settings and saves it again when the view is destroyed. Every section is wrapped by
 * createSection and stacked in one container inside a scroll pane, and focus handling hides a
 * list's selection while the list is unfocused.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.categories.CategoriesList;
import com.dratetro.workgroup.gui.search.SavedSearchNodeTable;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.JScrollablePanel;
import net.lorrerel.GUI.components.JSectionPanel;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.favorites.FavoriteNodeTable;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.persist.AbstractPersistHandler;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.PersistHandler;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.ProjectNode;

import org.jetbrains.annotations.NonNls;

public class SearchFavoritesViewFactory extends AbstractViewFactory {
    private static final Logger LOG =
            Logger.getLogger(SearchFavoritesViewFactory.class.getName());

    /**
     * Looked up once when the class loads and shared by createView and createAttachmentsView, so
     * both build sections with the same titles.
     */
    private static final String FAVORITES_TITLE =
            GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory.Favorites.Name");

    private static final String SAVED_SEARCHES_TITLE =
        GuiLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory.SavedSearches.Name");

    /**
     * The localized name given here is read back through getViewInfo() to name each NodeView this
     * factory creates.
     */
    public SearchFavoritesViewFactory() {
        super(
            new ViewInfo(
                GuiLocalization.getInstance()
                    .getString("com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory.Name")));
    }

    @Override
    public View createView(ViewContext context) {
        NodeView view = createNodeView();

        // The order of this array fixes the storage keys: favorites is stored as Section0, saved
        // searches as Section1 and categories as Section2, so reordering the entries would apply
        // stored expanded states to the wrong sections.
        JSectionPanel[] sections =
            new JSectionPanel[] {
                createFavoritesSection(view),
                createSavedSearchesSection(view),
                createCategoriesSection(view)
            };
        return createViewFromSections(view, sections, "SearchFavoritesViewFactory.SectionsState");
    }

    /**
     * Wraps tables supplied by the caller in the same two titled sections, without a NodeView,
     * stored expanded state, project tracking or dispose-on-destroy listeners; the caller keeps
     * ownership of both tables, and both sections start expanded.
     */
    public JComponent createAttachmentsView(FavoriteNodeTable favoriteTable,
                                            SavedSearchNodeTable savedSearchTable){
        JSectionPanel[] sections = new JSectionPanel[] {
                createSection(FAVORITES_TITLE, favoriteTable),
                createSection(SAVED_SEARCHES_TITLE, savedSearchTable)
        };
        return createPanel(sections);
    }

    /**
     * The DefaultViewDestroyListener is added here, before the section and storage listeners that
     * createView adds later.
     */
    private NodeView createNodeView() {
        NodeView view = new NodeView();
        view.addViewStateListener(new DefaultViewDestroyListener());
        view.setViewName(getViewInfo().getName());
        return view;
    }

    private View createViewFromSections(NodeView view, final JSectionPanel[] sections,
                                        @NonNls String persistKey) {
        // Restore runs after the sections are built, so it overrides the expanded state set in
        // createSection; a section with no stored value stays expanded.
        final PersistHandler handler = new SectionPersistHandler(sections, persistKey);
        try {
            handler.restore();
        } catch (IncompatibleFormatException e) {
            LOG.log(Level.WARNING, "Failed to restore settings", e);
        }
        // Saving on destroy keeps the expand and collapse choices made while the view was open,
        // under the same key used for restore.
        view.addViewStateListener(new ViewStateAdapter() {
            @Override
            public void viewDestroyed(ViewStateEvent event) {
                handler.saveAndFlush();
            }
        });

        JScrollPane scrollPane = new NXNScrollPane();
        // All sections share this one scroll pane.
        scrollPane.setViewportView(createPanel(sections));
        view.getContentPane().add(scrollPane);

        return view;
    }

    /**
     * Sections are added in array order, which is the order the container lays them out in.
     */
    private JPanel createPanel(JSectionPanel[] sections) {
        JPanel panel= createSeactionContainer();
        for (final JSectionPanel section : sections) {
            panel.add(section);
        }

        return panel;
    }

    private JSectionPanel createCategoriesSection(final NodeView view) {

        final String categoriesName = GuiLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.view.SearchViewFactory.SearchFavoritesViewFactory.CategoriesList.Name");

        final CategoriesList contegories = ClientComponentFactory.createCategoriesView(view);
        contegories.addFocusListener(new SelectionHandler());

        // The anonymous handler's projectChanged callback keeps the list's project in step with
        // the current project; the handler instance is not stored here.
        new DefaultProjectHandler() {
            @Override
            protected void projectChanged(ProjectNode project) {
                contegories.setProject(project);
            }
        };

        return createSection(categoriesName, contegories);
    }

    private JSectionPanel createSavedSearchesSection(final NodeView view) {
        final SavedSearchNodeTable savedSearch = ClientComponentFactory.createSavedSearchNodeTable(view);
        // Each component gets its own SelectionHandler, because the handler remembers only one
        // list and one index.
        savedSearch.addFocusListener(new SelectionHandler());

        // The table is disposed when the view is destroyed, so it must not be used after that.
        view.addViewStateListener(new ViewStateAdapter() {
            @Override
            public void viewDestroyed(ViewStateEvent event) {
                savedSearch.dispose();
            }
        });

        new DefaultProjectHandler() {
            @Override
            protected void projectChanged(ProjectNode project) {
                savedSearch.setProjectNode(project);
            }
        };
        
        return createSection(SAVED_SEARCHES_TITLE, savedSearch);
    }

    /**
     * Same wiring as the saved-searches section: a focus handler, disposal on destroy and project
     * tracking.
     */
    private JSectionPanel createFavoritesSection(final NodeView view) {
      final FavoriteNodeTable favorites = ClientComponentFactory.createFavoritesView(view);
      favorites.addFocusListener(new SelectionHandler());

      view.addViewStateListener(new ViewStateAdapter() {
          @Override
          public void viewDestroyed(ViewStateEvent event) {
              favorites.dispose();
          }
      });

      new DefaultProjectHandler() {
          @Override
          protected void projectChanged(ProjectNode project) {
              favorites.setProjectNode(project);
          }
      };

    return createSection(FAVORITES_TITLE, favorites);
  }

    /**
     * Returns a JScrollablePanel with a vertical flow layout and a scroll unit increment of 15,
     * set to track the viewport width so the sections follow the scroll pane's width.
     */
    private JPanel createSeactionContainer() {
        JScrollablePanel pane = new JScrollablePanel();
        pane.setLayout(new VerticalFlowLayout());
        pane.setScrollableUnitIncrement(15);
        pane.setScrollableTracksViewportWidth(true);

        return pane;
    }

    /**
     * Each section starts expanded, uses the look and feel's tree expand and collapse icons,
     * copies its content background from the wrapped component and has a 1-pixel content inset on
     * every side.
     */
    private JSectionPanel createSection(final String title, final JComponent view) {
        final JSectionPanel section = new JSectionPanel();
        section.setContent(view);
        section.setTitle(title);
        section.setExpanded(true);
        section.setExpandedIcon(UIManager.getIcon("Tree.expandedIcon"));
        section.setIcon(UIManager.getIcon("Tree.collapsedIcon"));
        section.setContentBackground(view.getBackground());
        section.setTitleBorder(UIManager.getBorder("SectionPanel.border"));
        section.setContentInsets(new Insets(1, 1, 1, 1));

        // Runs on every toggle of the section; only an expand causes scrolling.
        section.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(section.isExpanded()){
                    //scroll so the expanded section is visible
                    section.scrollRectToVisible(section.getBounds());
                }
            }
        });

        return section;
    }

    /**
     * Stores each section's expanded flag as a boolean named Section plus the section's array
     * index, so the third section is stored as Section2; the array must keep the same order
     * between save and restore.
     */
    private static class SectionPersistHandler extends AbstractPersistHandler {

        private JSectionPanel[] sections;

        private SectionPersistHandler(JSectionPanel[] sections, String key) {
            super(key);
            this.sections = sections;
        }

        @Override
        public void restore() {
            for (int i = 0; i < sections.length; i++)  {
                // With no stored value the flag defaults to true, so every section is expanded.
                boolean expanded = getStrategy().getBoolean("Section" + i, true);
                sections[i].setExpanded(expanded);
            }
        }

        @Override
        public void save() {
            for (int i = 0; i < sections.length; i++)  {
                final boolean expanded = sections[i].isExpanded();

                getStrategy().put("Section" + i, expanded);
            }
        }
    }

	/**
	 * Clears a list's selection when it permanently loses focus and
	 * restores it when the list regains focus.
	 */
	private static class SelectionHandler implements FocusListener {

        /**
         * -1 means no index was recorded; it is overwritten on every focus loss, including
         * temporary ones.
         */
        private int lastIndex = -1;

        /**
         * The list that last lost focus; a restore is applied only when this same list regains
         * focus.
         */
        private JList comp;

		public void focusGained(FocusEvent e) {

            if(!(e.getSource() instanceof JList)){
                return;
            }

            // Restores only when an index was recorded, the same list regains focus, that list has
            // nothing selected and the index is still in range: with lastIndex 4 and a list that
            // now holds 3 entries, nothing is selected.
            if(lastIndex > -1){
                if(comp == e.getSource() && comp.getSelectedIndex() == -1){
                    if(lastIndex < comp.getModel().getSize()){
                        comp.setSelectedIndex(lastIndex);
                    }
                }
            }
        }

        public void focusLost(FocusEvent e) {
            if(!(e.getSource() instanceof JList)){
                return;
            }

            JList last = (JList) e.getSource();
            lastIndex = last.getSelectedIndex();
            comp = last;

            // A temporary loss records the index but leaves the selection showing.
            if(!e.isTemporary()){
                last.clearSelection();
            }
        }
    }
}
