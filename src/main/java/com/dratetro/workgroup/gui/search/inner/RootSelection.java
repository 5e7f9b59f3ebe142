/*
 * Search root chooser shown as a node button that opens a root browser and mirrors the current
 * search root. Button and root are kept in step both ways: a new button node sets the root, and a
 * root change sets the button node. When the panel becomes displayable with no root yet, a
 * background worker looks for a connected project in the workspace and makes it the root. dispose
 * removes the connection handling and releases the button.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.workgroup.gui.search.SearchRootBrowserAction;
import com.dratetro.workgroup.gui.search.SearchRootSelectionContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NodeButton;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public final class RootSelection extends SearchViewConnectionHandler implements SearchRootSelectable {

  private final NodeButton button = new NodeButton();

  private JPanel container;

  public RootSelection (String buttonName, SearchRootSelectionContext searchRootSelectionContext) {
    button.setName(buttonName);
    // Lays the panel out as usual, then shrinks the button to the panel's width when it is wider;
    // a 120-pixel panel holding a 200-pixel button leaves a 120-pixel button of unchanged height.
    // It runs under the tree lock, as layout code must.
    container = new JPanel(new BorderLayout() {
      @Override
      public void layoutContainer (Container target) {
        synchronized (target.getTreeLock()) {
          super.layoutContainer(target);
          if (button.getParent() == target) {
            if (target.getWidth() < button.getWidth()) {
              button.setSize(target.getWidth(), button.getHeight());
            }
          }
        }
      }
    });
    container.add(BorderLayout.WEST, button);

    button.setNullText(localize("com.dratetro.workgroup.gui.search.SearchHeader.SearchRootButton.nullText"));
    button.setHorizontalAlignment(SwingConstants.LEFT);
    button.addActionListener(new SearchRootBrowserAction(button, this, searchRootSelectionContext));
    button.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange (PropertyChangeEvent evt) {
        // Only the node property drives the search root; other button property changes are
        // ignored.
        if (evt.getPropertyName().equals("node")) {
          setSearchRoot((FolderNode)button.getNode());
        }
      }
    });
    this.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // Every root change, including a cleared root, is pushed back to the button.
        button.setNode(getSearchRoot());
      }
    });
    container.addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        // Fires on any hierarchy change; the lookup starts only while the panel is displayable and
        // no root is set, so a chosen root is never replaced.
        if (e.getChanged().isDisplayable()) {
          if (getSearchRoot() != null) {
            return;
          }

          new AvidSwingWorker<ProjectNode>() {
            @Override
            public ProjectNode construct() throws Exception {
              FindConnectedProjectCommand command = new FindConnectedProjectCommand();
              // Visits the workspace's children with a command that records connected projects and
              // null for the rest; the first result value is taken, and it may itself be null.
              Map<Node, ProjectNode> results = WorkspaceNode.getInstance().children().foreach(new ResponseHandler(), command).results();
              ProjectNode project = results.isEmpty() ? null : results.values().iterator().next();
              if (project == null) {
                return null;
              }
              // A logout tells the views of its project (a search view clears its root then) while
              // the project is still connected, holding the project's lock until it has logged out;
              // checked under that lock (not the workspace's), a project being logged out is not
              // chosen again.
              synchronized (project) {
                return project.isConnected() ? project : null;
              }
            }

            @Override
            public void finished() {
              ProjectNode node = get();
              // A null result, meaning no connected project, leaves the root unset.
              if (node != null) {
                setSearchRoot(node);
              }
            }
          }.start();
        }
      }
    });
  }

  public JComponent getComponent() {
    return container;
  }

  public void selectRoot () {
    button.doClick();
  }

  /**
   * Uninstalls the connection handling before disposing the button.
   */
  public void dispose () {
    uninstall();
    button.dispose();
  }

  private static String localize (String key) {
    return GuiLocalization.getInstance().getString(key);
  }

  /**
   * Records the visited project when it is connected, and null otherwise.
   */
  private static final class FindConnectedProjectCommand extends AbstractVisitorCommand<ProjectNode> {
    @Override
    public void visitProject (ProjectNode node) {
      if (node.isConnected()) {
        setResult(node);
      }
      else {
        setResult(null);
      }
    }
  }

}
