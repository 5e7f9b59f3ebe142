/*
 * Builds and runs the editor's main Swing window. A card container switches between a normal
 * screen and a full-screen monitor card. The normal screen holds a horizontal split: on the left,
 * a vertical multi-split with the player monitor, tree, shortcut and category views; on the right,
 * one with the object inspector, locator, shot list, saved search and content views. The current
 * frame set and per-view visibility flags kept in Settings decide which views show. Root-pane key
 * bindings route player actions, timecode input and focus cycling. Closing goes through exit,
 * which greys out the frame while saving, and opening or activating the window processes the
 * application's pending initial selection.
 */
package com.dratetro.application;

import com.dratetro.application.action.PlayerActions;
import com.dratetro.application.action.SwitchFrameSetAction;
import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.event.TimelineMediaSelection;
import com.dratetro.application.view.DefaultEditorViewContainer;
import com.dratetro.extensions.ViewLocation;
import com.dratetro.player.ui.media.ActionType;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.components.AvMainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.actions.SelectableAction;
import net.lorrerel.GUI.dnd.PressButtonTargetListener;
import net.lorrerel.GUI.media.components.TimeCodeInput;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.DefaultNodeViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewManager;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.event.NodeSearchEvent;
import net.lorrerel.GUI.vcf.event.NodeSearchListener;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeListener;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Settings;
import net.lorrerel.common.proxy.AlreadyDisposedException;
import net.lorrerel.platform.PlatformManager;

public class EditorFrame extends AvMainFrame
{
   /**
    * Static logger for key-binding registration and full-screen warnings; the instance logger
    * below, named after the runtime class, reports restore failures on window open.
    */
   private static Logger LOG = Logger.getLogger(EditorFrame.class.getName());

   /**
    * Starts as FrameSets.Null; setFrameSet compares by reference, so the first different frame set
    * assigned triggers defineLayout.
    */
   private FrameSet frameSet = FrameSets.Null;

   private VerticalMultiSplitPane rightSplitPane;

   private VerticalMultiSplitPane leftSplitPane;
   private DefaultEditorViewContainer player;
   /**
    * Content pane of the frame: a card container whose selected card is either the normal root
    * screen or the full-screen monitor.
    */
   private final EditorFrameRootContainer mainContainer;
   /**
    * Parent of the player in normal mode; assigned in initLeftPanel during construction, and
    * defineLayout still checks it for null before use.
    */
   private JPanel monitorContainer;

   /**
    * Persists frame state under the "EditorFrame." prefix; restored when the window opens and when
    * leaving full screen, saved when entering full screen and on dispose.
    */
   private final FramePersistHandler persistHandler;

   private Logger log = Logger.getLogger(this.getClass().getName());

   /**
    * Makes dispose act once, so the persisted state is saved a single time.
    */
   private boolean disposed = false;

   /**
    * Shown in place of the normal glass pane while the frame is disabled.
    */
   private final JComponent overlayGlassPane;

   /**
    * Glass pane captured by showWindowDisabled and put back by showWindowEnabled.
    */
   private Component orginalGlassPane;

   /**
    * True only inside setRevalidateSPs; while it is set, monitorContainer skips removeNotify.
    */
   private boolean layoutIsAdjusting = false;

   /**
    * Created last in the constructor; used on every window open and activation.
    */
   private InitialSelectionHandler initialSelectionHandler;

   public EditorFrame()
   {
      super(new Dimension(1024, 768));
      persistHandler = new FramePersistHandler(this, "EditorFrame.");

      // Closing is routed to windowClosing and then exit, so the save step can cancel the close.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      overlayGlassPane = VCFUtilities.createOverlayGlassPane();

      this.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowOpened(WindowEvent e)
         {
            try
            {
               // Restore runs when the window first opens; an incompatible stored format is logged
               // and opening carries on.
               persistHandler.restore();
            }
            catch (IncompatibleFormatException ex)
            {
               log.log(Level.SEVERE, "", ex);
            }
            processInitialSelection();
         }

         @Override
         public void windowActivated(WindowEvent e)
         {
            // Activation checks again, so a selection the application holds after the window is
            // already open is handled the next time the window is activated.
            processInitialSelection();
         }

         @Override
         public void windowClosing(WindowEvent e)
         {
            exit();
         }
      });

      // Puts the view-mode radio buttons at the front of the extra toolbar.
      initViewSwitchBar();
      // The root container's views register listeners that call back into this frame through
      // showView and setFullScreen.
      mainContainer = new EditorFrameRootContainer(this);
      this.setContentPane(mainContainer);

      final JSplitPane mainPane = new JSplitPane();
      mainPane.setContinuousLayout(true);
      mainPane.setLeftComponent(initLeftPanel());
      final JComponent rightPanel = initRightPanel();
      mainPane.setRightComponent(rightPanel);

      mainPane.setName("mainSplitter");

      // Recomputes the right panel's minimum width on every resize of the main split.
      mainPane.addComponentListener(new ComponentAdapter()
      {
         public void componentResized(ComponentEvent e)
         {
            resizeRightPanel(mainPane, rightPanel);
         }
      });

      // Initial call; with a 0x0 main split the limit works out to 175 while the right panel is 0
      // wide, so the method returns without changes until real sizes arrive.
      resizeRightPanel(mainPane, rightPanel);

      final JComponent contentPane = mainContainer.getRootScreen().getContentPane();
      // On Mac OS X the extra toolbar's container is placed at the top of the root screen.
      if (PlatformManager.isMacOSX())
      {
         contentPane.add(getExtraToolBar().getParent(), BorderLayout.NORTH);
      }
      contentPane.add(mainPane);

      initRootPanePlayerActions();

      initialSelectionHandler = new InitialSelectionHandler();
   }

   private void processInitialSelection()
   {
      // Only does something when the application reports an initial selection; after handing it to
      // the handler, the application is told it was processed.
      final EditorApplication app = EditorApplication.getInstance();
      if(app.hasInitialSelection())
      {
         initialSelectionHandler.select(app.getInitialSelection());
         app.handleInitialSelectionProcessed();
      }
   }

   /**
    * Disables the frame before saving so a second close request during the save prompt is ignored
    * by the isEnabled check. The frame is enabled again only on error or cancel; on success the
    * whole application exits. If saveAll is interrupted or times out, the frame is enabled again.
    */
   public void exit()
   {
      if(isEnabled())
      {
         this.setEnabled(false);
         try
         {
            EditorHelper.saveAll(new EditorHelper.Callback()
                  {
                     public void errorOrCanceld()
                     {
                        EditorFrame.this.setEnabled(true);
                     }

                     public void successfully()
                     {
                        WindowManager.getInstance().exit();
                     }
                  });
         }
         catch (InterruptedException e)
         {
            this.setEnabled(true);
         }
         catch (TimeoutException e)
         {
            this.setEnabled(true);
         }
      }

   }

   /**
    * this method disables/enables the main frame content, so that user can't
    * interact while user intervention for save request is pending
    */
   @Override
   public void setEnabled(boolean enabled)
   {
      // Skipping an unchanged state keeps showWindowDisabled from running twice, which would
      // otherwise capture the overlay itself as the glass pane to restore.
      if(enabled==isEnabled())
         return;

      super.setEnabled(enabled);
      if(enabled)
         showWindowEnabled();
      else
         showWindowDisabled();

   }

   private void showWindowEnabled()
   {
      // The overlay is enabled again before it is hidden, then the glass pane saved at disable
      // time is reinstated.
      overlayGlassPane.setEnabled(true);
      overlayGlassPane.setVisible(false);
      this.setGlassPane(orginalGlassPane);
   }

   private void showWindowDisabled()
   {
      // Remember the current glass pane so enabling can bring it back.
      orginalGlassPane = this.getGlassPane();
      assert orginalGlassPane != overlayGlassPane;
      this.setGlassPane(overlayGlassPane);
      // The overlay is disabled and made visible, covering the content while a save prompt is
      // pending.
      overlayGlassPane.setEnabled(false);
      overlayGlassPane.setVisible(true);
   }

   /**
    * Reserves room for a 4:3 video on the left whose height is at most the split height minus 100;
    * the right panel's minimum width is what is left, never below 175. Example: split 1200x700
    * gives max height 600, video width 800, minimum 1200-800 = 400. The minimum is only applied
    * when the right panel is already at least that wide; otherwise nothing changes.
    */
   private synchronized void resizeRightPanel(JComponent mainPane, JComponent rightPanel)
   {
      Dimension mainSize = mainPane.getSize();

      final int maxVideoHeight = mainSize.height - 100;
      final int minRightPanelWidth = Math.max(175, mainSize.width - (int)(4 * maxVideoHeight / 3f));

      if (minRightPanelWidth > rightPanel.getSize().width)
      {
         return;
      }
      rightPanel.setMinimumSize(new Dimension(minRightPanelWidth, 100));
      // After raising the minimum, the panel is resized to its preferred size and the split is
      // laid out and repainted again.
      rightPanel.setSize(rightPanel.getPreferredSize());
      mainPane.revalidate();
      mainPane.repaint();


   }

   private void initRootPanePlayerActions()
   {
      LOG.finest("initRootPanePlayerActions");
      final JRootPane rootPane = this.getRootPane();
      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys work wherever focus sits inside the
      // frame.
      final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      final ActionMap actionMap = rootPane.getActionMap();

      // Each player ActionType constant is both the input-map value for all its accelerators and
      // the action-map key, which links the keystrokes to the player action.
      for (final ActionType type : ActionType.values())
      {
         final Action action = PlayerActions.getPlayerAction(type);

         final List<KeyStroke> accelerators = Arrays.asList(type.getAccelerators());
         for (final KeyStroke stroke2 : accelerators)
         {
            inputMap.put(stroke2, type);
            LOG.finest("Register RootPane action: \"" + type.toString() + "\" Accelerator: \"" + stroke2 + "\"");
         }

         actionMap.put(type, action);
      }

      final List<KeyStroke> tci = TimeCodeInput.getKeyStrokes();

      final Action action = TimeCodeInput.getAction();

      // All timecode keystrokes share the single action key "timeCodeInput".
      final String key = "timeCodeInput";
      for (final KeyStroke stroke : tci)
      {
         inputMap.put(stroke, key);
      }
      actionMap.put(key, action);

      // Ctrl+Tab and Ctrl+Shift+Tab move focus between view containers through the container focus
      // manager.
      KeyStroke nextShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK);
      KeyStroke previousShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

      Action nextAction = new FocusAction(true);
      Action previousAction = new FocusAction(false);
      inputMap.put(nextShortcut, "NextContainer");
      actionMap.put("NextContainer", nextAction);
      inputMap.put(previousShortcut, "PreviousContainer");
      actionMap.put("PreviousContainer", previousAction);
   }

   @Override
   public void dispose()
   {
      // State is saved before the window is torn down; later dispose calls do nothing.
      if (!isDisposed())
      {
         disposed = true;
         persistHandler.save();
         super.dispose();
      }
   }

   public boolean isDisposed()
   {
      return disposed;
   }

   /**
    * Card container with two views: the root screen, selected at construction, and the full-screen
    * monitor, selected by setMonitor when entering full screen.
    */
   static class EditorFrameRootContainer extends DefaultNodeViewContainer
   {
      private final View rootView;
      private final View monitorFullScreen;
      private final EditorFrame frame;

      public EditorFrameRootContainer(EditorFrame frame)
      {
         // frame must be assigned before createRootView, because the listeners created there call
         // back into it.
         if (frame == null)
            throw new NullPointerException("frame");

         this.frame = frame;

         rootView = createRootView();

         monitorFullScreen = new View();
         // Auto-update of the strategy is switched off before the Card strategy is set and the two
         // views are added.
         this.setStrategyAutoUpdate(false);
         this.setContainerStrategy(DefaultViewContainer.Strategy.Card);
         getModel().addView(rootView);
         getModel().addView(monitorFullScreen);
         setSelectedView(rootView);
         this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      }

      public View getRootScreen()
      {
         return rootView;
      }

      public View getFullMonitor()
      {
         return monitorFullScreen;
      }

      /**
       * Builds the root NodeView. Any show-node event, search-context change or search start
       * reaching it makes the combined content search pane visible, and its content handling is
       * delegated to the media selection manager's node selection handler.
       */
      private View createRootView()
      {
         final NodeView mainView = new NodeView();

         // Subscribes to application property changes only while the view is installed, and
         // unsubscribes when it is destroyed.
         final EditorApplicationListener applicationListener = new EditorApplicationListener(frame);

         mainView.addViewStateListener(applicationListener);


         mainView.addShowNodeListener(new ShowNodeListener()
         {
            public void showNode(ShowNodeEvent event)
            {
               frame.showView(ViewDescription.CombinedContentSearchPane);
            }
         });

         mainView.addNodeSearchListener(new NodeSearchListener()
         {
            public void searchContextChanged(NodeSearchEvent event)
            {
                frame.showView(ViewDescription.CombinedContentSearchPane);
            }

            public void startSearch(NodeSearchEvent event)
            {
                frame.showView(ViewDescription.CombinedContentSearchPane);
            }
         });

         mainView.setContentHandler(MediaSelectionMgr.getInstance().getNodeSelectionHandler());

         return mainView;
      }
   }

   /**
    * Fetches the five right-hand containers, adds plugin views to content and object inspector,
    * hides locator, shot list and saved search, and stacks all five in this order in the right
    * split pane.
    */
   private JComponent initRightPanel()
   {
      final DefaultEditorViewContainer oi = getView(ViewDescription.ObjectInspectorView);
      final DefaultEditorViewContainer logger = getView(ViewDescription.LocatorView);
      final DefaultEditorViewContainer shotList = getView(ViewDescription.ShotListView);
      final DefaultEditorViewContainer savedsearch = getView(ViewDescription.SavedSearchView);
      final DefaultEditorViewContainer content = getView(ViewDescription.CombinedContentSearchPane);

      initContentPluginViews(content);
      initObjectInspectorPluginViews(oi);

      logger.setVisible(false);
      shotList.setVisible(false);
      savedsearch.setVisible(false);

      rightSplitPane = new VerticalMultiSplitPane();
      rightSplitPane.setName("RightSideSplitpane.");
      rightSplitPane.add(oi);
      rightSplitPane.add(logger);
      rightSplitPane.add(shotList);
      rightSplitPane.add(savedsearch);
      rightSplitPane.add(content);

      // Searches inside the content container are handled by opening a new search view in that
      // same container.
      content.addNodeSearchListener(new EditorFrameSearchEventHandler(content));

      return rightSplitPane;
   }

   private void initObjectInspectorPluginViews(DefaultEditorViewContainer oi) {
      // Each plugin factory registered for OBJECT_INSPECTOR creates one view from a fresh, empty
      // ViewContext.
      Collection<ViewFactory> oiFactories = Application.getInstance().getPluginViewManager().getViewFactories(ViewLocation.OBJECT_INSPECTOR);
      for(ViewFactory f : oiFactories)
      {
         oi.getModel().addView(f.createView(new ViewContext()));
      }
   }

   private void initContentPluginViews(DefaultEditorViewContainer content) {
      // Same as for the object inspector, using the factories registered for CONTENT.
      Collection<ViewFactory> contentFactories = Application.getInstance().getPluginViewManager().getViewFactories(ViewLocation.CONTENT);
      for(ViewFactory f : contentFactories)
      {
         content.getModel().addView(f.createView(new ViewContext()));
      }
   }

   /**
    * Normal mode restores persisted state, selects the root card and puts the component back into
    * monitorContainer. Full screen saves state first, so a later restore can return to it, then
    * moves the component into the full-monitor card. Adding a Swing component to a new parent
    * takes it out of the old one, so one player instance moves between the two.
    */
   private void setMonitor(AbstractViewContainer comp, boolean fullScree) throws IncompatibleFormatException
   {
      if (!fullScree)
      {
         persistHandler.restore();
         View view = mainContainer.getRootScreen();
         view.selectView();
         monitorContainer.add(comp);
         view.revalidate();
         view.repaint();
      }
      else
      {
         persistHandler.save();
         final View view = mainContainer.getFullMonitor();
         view.selectView();
         view.getContentPane().add(comp);
         view.revalidate();
         view.repaint();

      }
      // Focus goes to the moved container's default component in both modes.
      comp.focusDefaultComponent();
   }


   private JComponent initLeftPanel()
   {
      player = getView(ViewDescription.PlayerView);
      // When the player view is hidden, a timeline selection's player is stopped. The
      // isInitialized check keeps a player from being fetched when none was created yet, and a
      // disposed player needs no stop.
      player.addComponentListener(new ComponentAdapter()
      {
         public void componentHidden(ComponentEvent e)
         {
            MediaSelectionMgr.getInstance().getSelection().accept(new AbstractMediaSelectionVisitor<Void>()
            {

               public Void visitTimelineMediaSelection(TimelineMediaSelection selection)
               {
                  try
                  {
                     if (selection.getPlayerFactory().isInitialized())
                     {
                        ExtendedPlayer player = selection.getPlayerFactory().getPlayer();
                        player.stop();
                     }
                  }
                  catch (AlreadyDisposedException e)
                  {
                     //Nothing to stop anyway...
                  }
                  return null;
               }
            });
         }
      });

      final DefaultEditorViewContainer tree = getView(ViewDescription.TreeView);
      final DefaultEditorViewContainer shortcut = getView(ViewDescription.ShortCutView);
      final DefaultEditorViewContainer category = getView(ViewDescription.CategoryView);

      // Shortcut and category start hidden; defineLayout later sets visibility from the frame set
      // and settings.
      shortcut.setVisible(false);
      category.setVisible(false);

      //removeNotify is skipped while the split panes are adjusting their layout
      monitorContainer = new JPanel(new BorderLayout()){
         public void removeNotify()
         {
            if(!layoutIsAdjusting)
               super.removeNotify();
         }
      };
      monitorContainer.setName("MonitorView.view");
      monitorContainer.add(player);

      leftSplitPane = new VerticalMultiSplitPane();
      leftSplitPane.setName("LeftSideSplitpane.");
      leftSplitPane.add(monitorContainer);
      leftSplitPane.add(tree);
      leftSplitPane.add(shortcut);
      leftSplitPane.add(category);
      // The left panel keeps the player's minimum width but gets minimum height 0, so it can
      // shrink vertically.
      Dimension minimum = player.getMinimumSize();
      minimum.height = 0;


      final JPanel panel = new JPanel(new BorderLayout(4,4));
      panel.setMinimumSize(minimum);
      panel.add(leftSplitPane);

      return panel;
   }

   private void initViewSwitchBar()
   {
      // One radio button per view-mode action, all in a ButtonGroup so only one stays selected.
      // Each shows only icons, carries the action name as tooltip and component name, and has its
      // own drop target.
      final SelectableAction[] actions = EditorMainMenuBuilder.getViewModeActions();
      final ButtonGroup group = new ButtonGroup();
      final Box box = Box.createHorizontalBox();
      for (final SelectableAction action : actions)
      {
         final JToggleButton button = new JRadioButton(action);
         button.setFocusable(false);
         button.setRequestFocusEnabled(false);
         button.setOpaque(false);

         if(action instanceof SwitchFrameSetAction)
         {
            setIconStatesForButton(((SwitchFrameSetAction)action).getIconStates(), button);
         }

         final String name = action.getValue(Action.NAME).toString();
         button.setToolTipText(name);
         button.setText("");
         button.setName(name);

         final DropTarget buttonDropTarget = createButtonDropTarget();
         button.setDropTarget(buttonDropTarget);

         group.add(button);
         box.add(button);

         // When the action becomes selected (getSelectedObjects non-null), its button is selected
         // too, and the group clears the others.
         action.addItemListener(new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               if (action.getSelectedObjects() != null)
               {
                  button.setSelected(true);
               }
            }
         });
      }

      // The strut is inserted at index 0, then the box at index 0, which leaves the box first and
      // the 15-pixel gap after it.
      getXtraToolBar().add(Box.createHorizontalStrut(15), 0);
      getXtraToolBar().add(box, 0);
   }

   private void setIconStatesForButton(IconStates iconStates, AbstractButton button) {
      button.setIcon(iconStates.getIcon());
      button.setRolloverIcon(iconStates.getRolloverIcon());
      button.setSelectedIcon(iconStates.getSelectedIcon());
      button.setRolloverSelectedIcon(iconStates.getRolloverSelectedIcon());
   }

   /**
    * A freshly made DropTarget holds a single listener, so adding the first one cannot raise
    * TooManyListenersException; it is turned into an AssertionError.
    */
   private DropTarget createButtonDropTarget() {
      final DropTarget dropTarget = new DropTarget();
      try {
         dropTarget.addDropTargetListener(new PressButtonTargetListener());
      } catch (TooManyListenersException e) {
         throw new AssertionError(e);
      }

      return dropTarget;
   }

   

   boolean isViewVisible(ViewDescription desc)
   {
      // Visibility comes from the description's settings key; when no setting exists, the
      // description's constant-visible flag is used.
      boolean visible = desc.getDetails().isConstantVisible();
      visible = Settings.getInstance().getBoolean(desc.toVisiblitySettingsKey(), visible);
      return visible;
   }

   /**
    * Only acts on views in the current frame set. The setting is written, and a property change
    * named by the settings key fired, only when the value differs. Example: stored or default
    * false and visible true stores true and fires (key, false, true). The container's visibility
    * is set in any case.
    */
   void setViewVisible(ViewDescription desc, boolean visible)
   {
      if (frameSet.getViewDescriptions().contains(desc))
      {
         final Settings settings = Settings.getInstance();
         final String key = desc.toVisiblitySettingsKey();
         final boolean defaultValue = desc.getDetails().isConstantVisible();
         if (settings.getBoolean(key, defaultValue) != visible)
         {
            settings.set(key, visible);
            firePropertyChange(key, !visible, visible);
         }

         getView(desc).setVisible(visible);

         if (desc == ViewDescription.PlayerView)
         {
            // The monitor panel follows the player view, and hiding the player asks the
            // application to leave full screen; "fullScreen" is the property
            // EditorApplicationListener reacts to.
            monitorContainer.setVisible(visible);

            if(!visible)
            {
               EditorApplication.getInstance().setFullSceen(false);
            }
         }
      }
   }


   private DefaultEditorViewContainer getView(ViewDescription desc)
   {
      return EditorViewManager.getInstance().getViewContainer(desc);
   }

   /**
    * Moves the player between the monitor panel and the full-screen card; a format problem during
    * restore is only logged. Entering full screen also makes the player view visible, which only
    * takes effect while it belongs to the frame set.
    */
   private void setFullScreen(final boolean fullScreen)
   {
      try
      {
         setMonitor(player, fullScreen);
      }
      catch (IncompatibleFormatException e)
      {
         LOG.log(Level.WARNING, "Exception in FullScreen toggling", e);
      }
      if (fullScreen)
      {
         setViewVisible(ViewDescription.PlayerView, true);
      }
   }

   void showView(ViewDescription description)
   {
      setViewVisible(description,true);

   }

   protected FrameSet getFrameSet()
   {
      return frameSet;
   }

   /**
    * Reference comparison, so setting the same frame set again neither relays out nor fires
    * "frameSet".
    */
   protected void setFrameSet(FrameSet frameSet)
   {
      if(this.frameSet != frameSet)
      {
         FrameSet old = this.frameSet;
         this.frameSet = frameSet;
         defineLayout(frameSet);
         firePropertyChange("frameSet", old, frameSet);
      }
   }

   private void setRevalidateSPs(boolean revalidate)
   {
      // The flag stays set only for the duration of the split-pane updates, and the finally block
      // clears it even if one of them throws.
      layoutIsAdjusting = true;
      try
      {
         rightSplitPane.setRevalidate(revalidate);
         leftSplitPane.setRevalidate(revalidate);
         if(revalidate)
         {
            // Turning revalidation back on forces one full layout pass of both split panes.
            rightSplitPane.forceRevalidateLayout();
            leftSplitPane.forceRevalidateLayout();
         }
      }
      finally
      {
          layoutIsAdjusting = false;
      }
   }

   /**
    * With split-pane revalidation off, every created view is set visible per its setting if it is
    * in the frame set, otherwise hidden; monitorContainer follows the player view. Revalidation is
    * then re-enabled, giving a single layout pass. Views not created yet are left as they are.
    */
   private void defineLayout(FrameSet frameSet)
   {
      setRevalidateSPs(false);
      for (ViewDescription desc : EditorViewManager.getInstance().getCreatedViews())
      {
         DefaultEditorViewContainer container = getView(desc);
         if (frameSet.getViewDescriptions().contains(desc))
         {
            boolean visible = isViewVisible(desc);
            container.setVisible(visible);
            if (desc == ViewDescription.PlayerView && monitorContainer != null)
            {
               monitorContainer.setVisible(visible);
            }
         } else
         {
            container.setVisible(false);
            if (desc == ViewDescription.PlayerView && monitorContainer != null)
            {
               monitorContainer.setVisible(false);
            }
         }
      }

      setRevalidateSPs(true);
   }

   /**
    * Relays the application's "fullScreen" property to the frame while the root view is installed.
    */
   private static class EditorApplicationListener extends ViewStateAdapter implements PropertyChangeListener
   {
      private final EditorFrame frame;

      public EditorApplicationListener(EditorFrame frame)
      {
         this.frame = frame;
      }

      public void propertyChange(PropertyChangeEvent evt)
      {
         if ("fullScreen".equals(evt.getPropertyName()))
         {
             boolean isFullScreen = (Boolean) evt.getNewValue();
            frame.setFullScreen(isFullScreen);
         }
      }

      public void viewInstalled(ViewStateEvent event)
      {
         EditorApplication.getInstance().addPropertyChangeListener(this);
      }

      public void viewDestroyed(ViewStateEvent event)
      {
         EditorApplication.getInstance().removePropertyChangeListener(this);
      }
   }

   /**
    * Moves focus to the next or previous view container; the direction is fixed at construction.
    */
   private class FocusAction extends AbstractAction
   {
      private final boolean forwards;
      private static final long serialVersionUID = -4813372470409055792L;

      public FocusAction(boolean forwards)
      {
         this.forwards = forwards;
         setName("Focus " + (forwards ? "Next View" : "Previouse View"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (forwards)
         {
            EditorViewManager.getContainerFocusManager().focusNext();
         }
         else
         {
            EditorViewManager.getContainerFocusManager().focusPrevious();
         }

      }
   }


   /**
    * Worker whose construct result is the node a new search view is opened on; subclasses read it
    * through get() in finished.
    */
   private static abstract class SearchHandler extends AvidSwingWorker<Node>
   {
      private final NodeSearchEvent event;

      public SearchHandler(NodeSearchEvent event)
      {
         this.event = event;
      }


      @Override
      public Node construct() throws Exception
      {
         // The search root is taken from the event's search model, otherwise from the event
         // itself, and the default project when both are null.
         SearchModel model = event.getSearchModel();
         Node searchRoot = null;
         if (model != null)
         {
            searchRoot = model.getSearchRoot();
         }

         if (searchRoot == null)
         {
            searchRoot = event.getSearchRoot();
         }

         return searchRoot == null ? AvUtil.getDefaultProject() : searchRoot;
      }

      protected void createAndAddSearchView(ViewContext context, AbstractViewContainer content)
      {
         // The view factory is looked up by the id "Application.DefaultSearchView"; the new view
         // is added to the container and selected.
         final ViewFactory factory = DefaultViewManager.getInstance().getViewFactory("Application.DefaultSearchView");
         final View view = factory.createView(context);
         content.getModel().addView(view);
         content.getModel().setSelectedView(view);
      }

   }

   private static class EditorFrameSearchEventHandler implements NodeSearchListener
   {
      private final DefaultEditorViewContainer content;

      public EditorFrameSearchEventHandler(final DefaultEditorViewContainer content)
      {
         this.content = content;
      }

      public void searchContextChanged(final NodeSearchEvent event)
      {
         // The event is marked consumed, and a worker resolves the search root and opens the
         // search view with the event's search model stored under "SearchModel".
         event.consume();

         AvidSwingWorker<Node> worker = new SearchHandler(event)
         {
            @Override
            public void finished()
            {
               ViewContext context = new ViewContext(get());
               context.setValue("SearchModel", event.getSearchModel());
               createAndAddSearchView(context, content);
            }
         };

         worker.start();
      }

      public void startSearch(final NodeSearchEvent event)
      {
         // Does the same work as searchContextChanged.
         event.consume();

         AvidSwingWorker<Node> worker = new SearchHandler(event)
         {
            @Override
            public void finished()
            {
               ViewContext context = new ViewContext(get());
               context.setValue("SearchModel", event.getSearchModel());
               createAndAddSearchView(context, content);
            }
         };

         worker.start();
      }
   }

   /**
    * Handles the application's initial selection; only the first node of the list is used.
    */
   private class InitialSelectionHandler
   {
      private GotToLinkJob lastJob;

      public synchronized void select(List<Node> selectedNodes)
      {
         // A pending lookup from an earlier selection is interrupted, so the latest selection
         // decides which node is shown.
         if(lastJob !=null)
         {
            lastJob.interrupt();
         }

         if(selectedNodes !=null && !selectedNodes.isEmpty())
         {
            Node node = selectedNodes.get(0);
            // Asset file nodes are resolved to their first link node on a worker before showing;
            // any other node is shown at once with a GoToExt show-node event.
            if(node instanceof AbstractAssetFileNode)
            {
               GotToLinkJob job = new GotToLinkJob((AbstractAssetFileNode)node);
               job.start();
               lastJob = job;
            }
            else
            {
                ViewEventModel.fireShowNodeEvent(new ShowNodeEvent(EditorFrame.this, node, ShowNodeEvent.Type.GoToExt));
            }
         }

      }

      private class GotToLinkJob extends AvidSwingWorker<Node>
      {
         private AbstractAssetFileNode node;

         public GotToLinkJob(AbstractAssetFileNode node)
         {
            if(node == null)
               throw new NullPointerException("node");
            this.node = node;
         }

         @Override
         public Node construct() throws Exception
         {
            // When the asset has no link node, a CommandFailedException with the localized no-link
            // message is thrown instead of returning a result.
            Node link = AvUtil.findFirstLinkNode(node);
            if(link !=null)
            {
               return link;
            }
            throw CommandFailedException.format(GuiLocalization.getInstance(), "com.dratetro.workgroup.actions.GoToAction.NoLinkError", new Object[0]);
         }

         @Override
         public void finished()
         {
            // get() yields the link node found by construct, which is then shown through a GoToExt
            // show-node event.
            Node node = get();
            ViewEventModel.fireShowNodeEvent(new ShowNodeEvent(EditorFrame.this,node, ShowNodeEvent.Type.GoToExt));
         }
      }

   }
}
