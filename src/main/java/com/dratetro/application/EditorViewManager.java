/*
 * Creates editor view containers on demand, keyed by ViewDescription, and tracks them for keyboard
 * focus cycling. When the class loads, a static block registers every view factory with the shared
 * DefaultViewManager under a string id, before the singleton exists. On first request, a
 * description's ids are checked against the registered factories. It is then cached as a
 * ViewElement that holds a ViewInfo and a LazyViewContainer. The container and its views are built
 * only on the first getViewContainer, and each built container joins ContainerFocusManager, whose
 * focusNext and focusPrevious move focus among the shown containers.
 */
package com.dratetro.application;

import com.dratetro.application.view.CategoryViewFactory;
import com.dratetro.application.view.CombinedSearchViewContainer;
import com.dratetro.application.view.DefaultEditorViewContainer;
import com.dratetro.application.view.LocatorViewFactory;
import com.dratetro.application.view.ObjectInspectorDRMViewFactory;
import com.dratetro.application.view.ObjectInspectorLocatorViewFactory;
import com.dratetro.application.view.PlayerViewFactory;
import com.dratetro.application.view.SavedSearchViewFactory;
import com.dratetro.application.view.ShortCutViewFactory;
import com.dratetro.application.view.ShotListViewFactory;
import com.dratetro.workgroup.gui.view.AvMainTreeViewFactory;
import com.dratetro.workgroup.gui.view.PhoneticSearchResultViewFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewManager;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.ViewManager;
import net.lorrerel.common.Lists;

/**
 * This singleton manages the creation of the different editor views.
 */
class EditorViewManager {

  /**
   * Registration ids passed to DefaultViewManager; createView and initViews look up factories by
   * the strings from ViewDescription.getIds.
   */
  static final String SHORT_CUT_VIEW = "ShortCutViewFactory";
  static final String CATEGORY_VIEW = "CategoryViewFactory";
  static final String SAVED_SEARCH_VIEW = "SavedSearchViewFactory";
  static final String PLAYER_VIEW = "PlayerViewFactory";
  static final String LOCATOR_VIEW = "LocatorViewFactory";
  static final String SHOTLIST_VIEW = "ShotListView";
  static final String OBJECT_INSPECTOR_LOCATOR_VIEW = "ObjectInspectorLocatorViewFactory";
  static final String OBJECT_INSPECTOR_DRM_VIEW = "ObjectInspectorDRMViewFactory";
  static final String PHONETIC_SEARCH_RESULT_VIEW = "PhoneticSearchResultViewFactory";
  
  private static Logger LOG = Logger.getLogger(EditorViewManager.class.getName());

  /**
   * Created lazily in the synchronized getInstance; the static block has already registered the
   * factories by then.
   */
  private static EditorViewManager INSTANCE;

  private final ContainerFocusManager containerFocusManager = new ContainerFocusManager();
  private final ViewManager viewFactoryManager;

  public static ContainerFocusManager getContainerFocusManager() {
    return getInstance().containerFocusManager;
  }

  /**
   * @return  Singelton instance.
   */
  public synchronized static EditorViewManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new EditorViewManager(DefaultViewManager.getInstance());
    }
    return INSTANCE;
  }

  /**
   * Holds every description requested so far, including those whose container has not been built
   * yet.
   */
  private Map<ViewDescription, ViewElement> viewMap = new HashMap<ViewDescription, ViewElement>();

  static {
    // Runs at class load, so the factories are registered before any createView checks for them.
    final ViewManager manager = DefaultViewManager.getInstance();
    manager.registerViewFactory(new ShortCutViewFactory(), SHORT_CUT_VIEW);
    manager.registerViewFactory(new CategoryViewFactory(), CATEGORY_VIEW);
    manager.registerViewFactory(new SavedSearchViewFactory(), SAVED_SEARCH_VIEW);
    manager.registerViewFactory(new PlayerViewFactory(), PLAYER_VIEW);
    manager.registerViewFactory(new LocatorViewFactory(), LOCATOR_VIEW);
    manager.registerViewFactory(new ShotListViewFactory(), SHOTLIST_VIEW);
    manager.registerViewFactory(new ObjectInspectorLocatorViewFactory(), OBJECT_INSPECTOR_LOCATOR_VIEW);
    manager.registerViewFactory(new ObjectInspectorDRMViewFactory(), OBJECT_INSPECTOR_DRM_VIEW);
    manager.registerViewFactory(new PhoneticSearchResultViewFactory(), PHONETIC_SEARCH_RESULT_VIEW);
    
    // The folder tree factory takes a ViewInfo at construction and is registered under its own id.
    manager.registerViewFactory(new AvMainTreeViewFactory(new ViewInfo("Folders")), "Application.DefaultTreeView");
  }

  private EditorViewManager(ViewManager viewFactoryManager) {
    if (viewFactoryManager == null) throw new NullPointerException("viewFactoryManager");
    this.viewFactoryManager = viewFactoryManager;
  }

  /**
   * @param description   description of the requested view
   * @return        Descriptive ViewInfo of the requested view or the view will be instantiated.
   */
  public ViewInfo getViewInfo(ViewDescription description) {
    // Only the cached entry is needed here, so asking for the info never builds the container.
    return getViewElement(description).getViewInfo();
  }

  /**
   * @param description   description of the requested view
   * @return        DefaultEditorViewContainer of the requested view or the view will be instantiated.
   */
  public DefaultEditorViewContainer getViewContainer(ViewDescription description) {
    return getViewElement(description).getContainer();
  }

  /**
   * @return          Returns an already created views. This means a view was already requested.
   */
  public Set<ViewDescription> getCreatedViews() {
    // A read-only live view of the cache keys: it grows as more descriptions are requested and
    // also lists descriptions whose container is still unbuilt.
    return Collections.unmodifiableSet(viewMap.keySet());
  }

  /**
   * On a cache miss, creates and caches an entry, so each description maps to one ViewElement and
   * therefore one container.
   */
  private ViewElement getViewElement(ViewDescription description) {
    if (description == null) throw new NullPointerException("id");
    ViewElement element = viewMap.get(description);
    if (element == null) {
      element = createView(description);
    }
    return element;
  }

  @SuppressWarnings("unchecked")
  private ViewElement createView(ViewDescription description) {
    // Every id is checked before anything is cached, so a description with an unregistered id
    // fails with AssertionError and leaves no entry in viewMap.
    for (String identifier : description.getIds()) {
      ViewFactory factory = viewFactoryManager.getViewFactory(identifier);
      if (factory == null) {
         throw new AssertionError("No ViewFactory registered for "  + identifier);
      }
    }
    final ViewInfo viewInfo = toViewInfo(description);
    final ViewElement element = new ViewElement(viewInfo, new LazyViewContainer(description));
    viewMap.put(description, element);
    return element;

  }

  private ViewInfo toViewInfo(ViewDescription description) {
    if (description == null) throw new NullPointerException("description");
    String displayName = description.getDetails().getDisplayName();
    return new ViewInfo(displayName);
  }

  private static class ViewElement {

    private final ViewInfo viewInfo;
    private final LazyViewContainer container;

    public ViewElement(ViewInfo viewInfo, LazyViewContainer comp) {
      if (viewInfo == null) throw new NullPointerException("viewInfo");
      if (comp == null) throw new NullPointerException("comp");

      this.viewInfo = viewInfo;
      container = comp;
    }

    public ViewInfo getViewInfo() {
      return viewInfo;
    }

    public DefaultEditorViewContainer getContainer() {
      return container.getContainer();
    }

  }

  /**
   * Not static, because it uses the manager's factory lookup and focus manager.
   */
  private class LazyViewContainer {

    private final ViewDescription description;
    private DefaultEditorViewContainer container;

    public LazyViewContainer(ViewDescription description) {
      if (description == null) throw new NullPointerException("factories");
      this.description = description;
    }

    public DefaultEditorViewContainer getContainer() {
      initContainer();
      return container;
    }

    /**
     * Runs its body once; later calls find container set. Containers other than the player view
     * get a 50x50 minimum size, and the build time is logged in milliseconds.
     */
    private void initContainer() {
       if (container == null) {
         long start = System.currentTimeMillis();
         container = createViewContainer(description);
         containerFocusManager.add(container);
         if (description != ViewDescription.PlayerView) {
          container.setMinimumSize(new Dimension(50, 50));
         }
         container.setName(description.getAwtHierarchyName());
         initViews(description);

         long duration = System.currentTimeMillis() - start;
         LOG.info("Create View \"" + description.getDetails().getDisplayName() + "\" Duration: " + duration + " ms");
       }
    }

    private DefaultEditorViewContainer createViewContainer(ViewDescription description) {
      // The combined content search pane uses its own container subclass; every other description
      // gets the default container.
      if (description == ViewDescription.CombinedContentSearchPane) {
        return new CombinedSearchViewContainer(description);
      } else {
        return new DefaultEditorViewContainer(description);
      }
    }

    @SuppressWarnings("unchecked")
    private void initViews(ViewDescription description) {
      // Adds one view per id, in getIds order, each built with a fresh ViewContext; the factory
      // check repeats the one in createView.
      for (String identifier : description.getIds()) {
        ViewFactory factory = viewFactoryManager.getViewFactory(identifier);
        if (factory == null) {
          throw new AssertionError("No ViewFactory registered for " + identifier);
        }
        View view = factory.createView(createContext());
        container.getModel().addView(view);
      }
    }

    private ViewContext createContext() {
      return new ViewContext();
    }
  }

  /**
   * Manages the focus state for a set of AbstractViewContainer.
   */
  public static final class ContainerFocusManager {

    /**
     * Containers in creation order; focusNext searches this order forward and focusPrevious
     * searches a reversed copy.
     */
    private final List<AbstractViewContainer> list = new ArrayList<AbstractViewContainer>();

    /**
     * Adds the specified container to the list. It's a list not a map, no duplicate protection.
     */
     void add(AbstractViewContainer container) {
      list.add(container);
    }

    /**
     * Tries to give the focus to all containers in the list until the first is found which can take the focus.
     */
    public void focusNext() {
      focus(list);
    }

    /**
     * Same search as focusNext over a reversed copy, leaving the stored order unchanged. With
     * shown containers A, B, C and focus in B, the reversed list is C, B, A, so A receives focus.
     */
    public void focusPrevious() {
      List<AbstractViewContainer> reverseList = new ArrayList<AbstractViewContainer>(list);
      Collections.reverse(reverseList);
      focus(reverseList);
    }

    /**
     * Works on a filtered copy, so hidden containers stay in the field and take part again once
     * shown. With shown A, B, C: focus in B gives start index 1, B is skipped and C gets focus;
     * focus in C, the last one, wraps the start to 0, so A gets focus; no focus also starts at 0.
     * With a single shown container that already holds focus, nothing changes.
     */
    void focus(List<AbstractViewContainer> list) {
      // remove invisible before creating the index for the next focus container.
      list = filterVisible(list);

      if (list.isEmpty()) return;

      int index = findFocusedContainer(list);
      if (index == -1 || index == list.size() - 1) {
        index = 0;
      }

      // Now user the index to find the container which will be the next focused container.
      for (int i = index; i < list.size(); i++) {
        AbstractViewContainer container = list.get(i);

        // Skip the container which already holds the focus; stop once a container has gained the focus.
        if (!container.isFocusInContainer() && transfer(container)) {
          return;
        }
      }
    }

    /**
     * Index of the first container holding focus, or 0 when none does.
     */
    private int findFocusedContainer(List<AbstractViewContainer> list) {
      for (int i = 0; i < list.size(); i++) {
        AbstractViewContainer container = list.get(i);
        if (container.isFocusInContainer()) {
          return i;
        }
      }
      return 0;
    }

    private List<AbstractViewContainer> filterVisible(List<AbstractViewContainer> list) {
      List<AbstractViewContainer> visible = Lists.newArrayList(list.size());
      for (AbstractViewContainer c : list) {
        if (isContainerShown(c)) {
          visible.add(c);
        }
      }
      return visible;
    }

    /**
     * Tries the container's default component first. If that fails, the walk requests focus on the
     * first focusable component it reaches and throws the interrupt exception to end the walk
     * early. A container that is not shown is left alone and reports false.
     */
    boolean transfer(AbstractViewContainer container) {
      if (isContainerShown(container)) {
        final boolean focused = container.focusDefaultComponent();
        if (!focused) {
          VCFUtilities.walkDown(container, new VCFUtilities.ComponentVisitor() {
            public void visitComponent(final Component comp) throws VCFUtilities.WalkHierarchyInterruptException {
              if (comp.isFocusable()) {
                comp.requestFocusInWindow();
                throw new VCFUtilities.WalkHierarchyInterruptException();
              }
            }
          });
        }
        return true;
      }
      return false;
    }

    /**
     * Shown means both displayable, that is, part of a realized window hierarchy, and visible.
     */
    private boolean isContainerShown(AbstractViewContainer container) {
      if (container.isDisplayable() && container.isVisible()) {
        return true;
      }
      return false;
    }

  }
}
