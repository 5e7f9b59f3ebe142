/*
 * Runs a multi-page wizard dialog in which pages are cards in a CardLayout panel and Back,
 * Next/Finish and Cancel buttons move between them. Moving forward asks the current WizardPage for
 * a next page name, or falls back to the next card, and pushes the name and data of the page being
 * left onto a history stack; Back pops that stack and shows the page it names. updateButtons
 * recomputes which buttons are enabled and the Next/Finish label after each change, and WizardPage
 * pages can override that result. A property change on the current page also triggers a recheck.
 * Veto listeners can block a page change, and wizard listeners hear about page changes, finishing
 * and cancelling, each with the data collected from the history.
 */
package net.lorrerel.GUI.components;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.events.WizardEvent;
import net.lorrerel.GUI.events.WizardListener;
import net.lorrerel.GUI.events.WizardVetoListener;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.Pair;

/**
 * Pages must be added through addPage so that the card order in pageContainer and the order of
 * pageNames stay parallel; index lookups between the two rely on that.
 */
public class JWizard extends JDialog {

  /**
   * The arrows point in the direction each button moves; finishText has no arrow and is compared
   * verbatim in nextButtonActionPerformed to detect finish mode.
   */
  private String prevText = "< " + GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.JWizard.Back.Label");
  private String finishText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.JWizard.Finish.Label");
  private String nextText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.JWizard.Next.Label") + " >";

  private PropertyChangeListener pageChangeListener;
  /**
   * Holds one (page name, page data) entry for each WizardPage left forward, plus the last page on
   * finish; Back pops the top entry, shows the page it names and discards its data.
   */
  private Stack<Pair<String, Object>> pageHistory = new Stack<Pair<String, Object>>();
  /**
   * Page names in the order they were added, each at the same index as its card in pageContainer.
   */
  private List<String> pageNames = new ArrayList<String>();
  /**
   * Holds both WizardListener and WizardVetoListener entries, which are told apart by their class
   * key.
   */
  private EventListenerList listenerList = new EventListenerList();

  /**
   * Set on the buttons in initButtons so they can be looked up by component name.
   */
  public static final String NEXT_BUTTON_NAME = "jwizard.next.button";
  public static final String BACK_BUTTON_NAME = "jwizard.back.button";
  public static final String CANCEL_BUTTON_NAME = "jwizard.cancel.button";

  // UI components
  private JPanel pageContainer;
  private JPanel buttonPanel;
  private JButton prevButton;
  private JButton nextButton;
  private JButton cancelButton;

  /**
   * The order matters here: initComponents creates the buttons that initButtons sizes and that
   * become the default button, so Enter triggers Next or Finish.
   */
  public JWizard(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    initButtons();
    getRootPane().setDefaultButton(nextButton);
    DialogUtilities.setLocationRelativeTo(this, parent);
    pageChangeListener = createPageChangeListener();

    // register escape-cancels-dialog action
    ActionListener escapeAction = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        cancelButton.doClick();
      }
    };
    pageContainer.registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
    buttonPanel.registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Maps the visible card's index into pageNames; if no card is visible the index is -1 and
   * List.get throws IndexOutOfBoundsException.
   */
  public String getCurrentPageName() {
    return pageNames.get(getCurrentPageIndex());
  }

  /**
   * Iterates the stack from bottom to top, so if a page name was pushed more than once, its most
   * recent data replaces the earlier data. Pages that were left by Back are not included.
   */
  public Map<String, Object> getDialogData() {
    Map<String, Object> result = new HashMap<String, Object>();
    for (Pair<String, Object> pageData : pageHistory) {
      result.put(pageData.getFirst(), pageData.getSecond());
    }
    return result;
  }

  /**
   * @param page Component may be instance of WizardPage. if yes the wizard will be able to react on page choices.
   */
  public void addPage(Component page, String name) throws IllegalArgumentException {
    if (page == null) {
      throw new IllegalArgumentException("page == null");
    }
    if (name == null) {
      throw new IllegalArgumentException("name == null");
    }
    if (page instanceof WizardPage && pageNames.size() == 0) {
      //we want listen only for the first page as it has been added before
      page.addPropertyChangeListener(pageChangeListener);
    }
    pageContainer.add(page, name);
    pageNames.add(name);
    page.setName(name);
    pack();
    updateButtons();
  }

  public void addWizardListener(WizardListener l) {
    listenerList.add(WizardListener.class, l);
  }

  public void addWizardVetoListener(WizardVetoListener l) {
    listenerList.add(WizardVetoListener.class, l);
  }

  public void removeWizardListener(WizardListener l) {
    listenerList.remove(WizardListener.class, l);
  }

  public void removeWizardVetoListener(WizardVetoListener l) {
    listenerList.remove(WizardVetoListener.class, l);
  }

  /**
   * Walks the listener array from the end in steps of two (class, listener pairs), so the listener
   * added last is notified first. The event is built once, and only if a WizardListener exists.
   */
  protected void firePageChangedEvent() {
    Object[] listeners = listenerList.getListenerList();
    WizardEvent event = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == WizardListener.class) {
        if (event == null) {
          event = new WizardEvent(this, getCurrentPageName(), getDialogData());
        }
        ((WizardListener) listeners[i + 1]).pageChanged(event);
      }
    }
  }

  /**
   * Dispatches like firePageChangedEvent; it is called after the finishing page's data has been
   * pushed, so getDialogData includes that data.
   */
  protected void fireWizardFinishedEvent() {
    Object[] listeners = listenerList.getListenerList();
    WizardEvent event = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == WizardListener.class) {
        if (event == null) {
          event = new WizardEvent(this, getCurrentPageName(), getDialogData());
        }
        ((WizardListener) listeners[i + 1]).wizardFinished(event);
      }
    }
  }

  /**
   * Dispatches like firePageChangedEvent; cancelling pushes nothing, so the current page's data is
   * absent from the event.
   */
  protected void fireWizardCanceledEvent() {
    Object[] listeners = listenerList.getListenerList();
    WizardEvent event = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == WizardListener.class) {
        if (event == null) {
          event = new WizardEvent(this, getCurrentPageName(), getDialogData());
        }
        ((WizardListener) listeners[i + 1]).wizardCanceled(event);
      }
    }
  }

  /**
   * Runs before the page switch, so the event carries the page being left and a history that does
   * not yet include it. Returns false if any veto listener refuses; for example, three listeners
   * answering true, false, true all run and the result is false.
   */
  protected boolean firePageChangeVetoCheck() {
    boolean vetoResult = true;
    Object[] listeners = listenerList.getListenerList();
    WizardEvent event = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == WizardVetoListener.class) {
        if (event == null) {
          event = new WizardEvent(this, getCurrentPageName(), getDialogData());
        }
        if (!((WizardVetoListener) listeners[i + 1]).pageChangeCheck(event)) {
          vetoResult = false;
          // dont break, we want all veto listeners to get notified
        }
      }
    }
    return vetoResult;
  }

  /**
   * Called once from the constructor; the returned listener is attached to whichever WizardPage is
   * current, and a change to any property re-evaluates the buttons.
   */
  protected PropertyChangeListener createPageChangeListener() {
    return new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        updateButtons();
      }
    };
  }

  /**
   * Both navigation buttons start disabled until updateButtons runs. The temporary Finish button
   * is measured but never added, so all buttons share the widest and tallest preferred size. For
   * example, widths 70, 80, 75 and a Finish width of 90 give 90 for all, and Next does not resize
   * when its label switches.
   */
  private void initButtons() {
    nextButton.setEnabled(false);
    prevButton.setEnabled(false);
    // set stable component names
    nextButton.setName(NEXT_BUTTON_NAME);
    prevButton.setName(BACK_BUTTON_NAME);
    cancelButton.setName(CANCEL_BUTTON_NAME);
    // find out biggest button size
    JButton tempButton = new JButton(finishText);
    JButton[] buttons = new JButton[]{nextButton, prevButton, cancelButton, tempButton};
    Dimension maxSize = new Dimension();
    for (JButton button : buttons) {
      Dimension buttonSize = button.getPreferredSize();
      maxSize.width = Math.max(maxSize.width, buttonSize.width);
      maxSize.height = Math.max(maxSize.height, buttonSize.height);
    }
    // adapt size of the buttons
    for (JButton button : buttons) {
      button.setPreferredSize(maxSize);
    }
  }

  /**
   * CardLayout keeps only the shown card visible, so the first visible child is the current page.
   */
  private Component getCurrentPage() {
    // iterate over all components and return the one that's visible
    for (int i = 0; i < pageContainer.getComponentCount(); i++) {
      Component c = pageContainer.getComponent(i);
      if (c.isVisible()) {
        return c;
      }
    }
    // no page visible (should not happen!)
    return null;
  }

  private int getCurrentPageIndex() {
    // iterate over all components and return the one that's visible
    for (int i = 0; i < pageContainer.getComponentCount(); i++) {
      Component c = pageContainer.getComponent(i);
      if (c.isVisible()) {
        return i;
      }
    }
    // no page visible (should not happen!)
    return -1;
  }

  /**
   * Both directions consult the veto listeners first and do nothing if any of them refuses.
   */
  private void switchPage(boolean forward) {
    boolean vetoResult = firePageChangeVetoCheck();
    if (!vetoResult) {
      return;
    }
    Component oldPage = getCurrentPage();
    WizardPage wizardPage = null;
    if (oldPage instanceof WizardPage) {
      wizardPage = (WizardPage) oldPage;
    }
    // get new page, either by wizard page or use default behaviour
    String newPageName = null;
    // Forward uses the page's chosen name; a null name, from a non-WizardPage or a page with no
    // preference, falls back to the next card below.
    if (forward) {
      if (wizardPage != null) {
        newPageName = wizardPage.getNextPage();
      }
    } else {
      // Back always takes the name from history. Back is enabled only while the stack is
      // non-empty, because pop on an empty Stack throws EmptyStackException.
      Pair<String, Object> pageInfo = pageHistory.pop();
      newPageName = pageInfo.getFirst();
    }
    // Removing the listener keeps property changes on hidden pages from recomputing the buttons.
    if (wizardPage != null) {
      // unregister observer
      wizardPage.removePropertyChangeListener(pageChangeListener);
      // update page info
      if (forward) {
        // The push must happen before the switch, while the old card is still visible, because
        // getCurrentPageName reads the visible card.
        Pair<String, Object> pageInfo = Pair.valueOf(getCurrentPageName(), wizardPage.getPageData());
        pageHistory.push(pageInfo);
      }
    }
    // show new page
    if (newPageName != null) {
      ((CardLayout) pageContainer.getLayout()).show(pageContainer, newPageName);
    } else {
      // Reached only when there is no explicit name; on Back that cannot happen, because history
      // names come from addPage, which rejects null.
      if (forward) {
        ((CardLayout) pageContainer.getLayout()).next(pageContainer);
      } else {
        ((CardLayout) pageContainer.getLayout()).previous(pageContainer);
      }
    }
    // register observer for newPage
    Component newPage = getCurrentPage();
    if (newPage instanceof WizardPage) {
      newPage.addPropertyChangeListener(pageChangeListener);
    }
    // postprocessing of pagechange
    firePageChangedEvent();
    updateButtons();
    // postPrepareShow only reaches a DefaultWizardPage; other pages are left as they are.
    postPrepareShow();
  }

  /**
   * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
   * content of this method is always regenerated by the Form Editor.
   */
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {
    pageContainer = new JPanel();
    buttonPanel = new JPanel();
    prevButton = new JButton();
    nextButton = new JButton();
    cancelButton = new JButton();

    // The card panel goes in row 0 and stretches both ways; the button row goes in row 1 and is
    // pinned to the right.
    getContentPane().setLayout(new GridBagLayout());

    // Closing from the window frame calls close directly, so no cancel event fires, unlike the
    // Cancel button or Escape.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowOpened(java.awt.event.WindowEvent evt) {
        formWindowOpened(evt);
      }
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    pageContainer.setLayout(new CardLayout());

    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 0;
    gridBagConstraints4.fill = GridBagConstraints.BOTH;
    gridBagConstraints4.weightx = 1.0;
    gridBagConstraints4.weighty = 1.0;
    getContentPane().add(pageContainer, gridBagConstraints4);

    buttonPanel.setLayout(new GridBagLayout());

    prevButton.setText(prevText);
    prevButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        prevButtonActionPerformed(evt);
      }
    });

    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
    buttonPanel.add(prevButton, gridBagConstraints5);

    nextButton.setText(nextText);
    nextButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        nextButtonActionPerformed(evt);
      }
    });

    gridBagConstraints5 = new GridBagConstraints();
    // The wider right inset leaves extra space between Next/Finish and Cancel.
    gridBagConstraints5.insets = new Insets(5, 5, 5, 10);
    buttonPanel.add(nextButton, gridBagConstraints5);

    // Cancel's label comes from the look and feel's option pane text, not from GuiLocalization.
    cancelButton.setText(UIManager.getString("OptionPane.cancelButtonText"));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
    buttonPanel.add(cancelButton, gridBagConstraints5);

    gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.weightx = 1.0;
    gridBagConstraints4.anchor = GridBagConstraints.EAST;
    getContentPane().add(buttonPanel, gridBagConstraints4);

    pack();
  }
  // </editor-fold>//GEN-END:initComponents

  private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    updateButtons();
    postPrepareShow();
  }//GEN-LAST:event_formWindowOpened

  private void prevButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prevButtonActionPerformed
    switchPage(false);
    updateButtons();
  }//GEN-LAST:event_prevButtonActionPerformed

  private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
    // Finish mode is read from the label that updateButtons sets, so this check depends on
    // finishText and nextText being different.
    boolean isFinishMode = nextButton.getText().equals(finishText);
    // Finishing skips the veto check. The last page's data is pushed first so that the finished
    // event and getDialogData include it.
    if (isFinishMode) {
      Component currentPage = getCurrentPage();
      if (currentPage instanceof WizardPage) {
        Pair<String, Object> pageInfo = Pair.valueOf(getCurrentPageName(), ((WizardPage) currentPage).getPageData());
        pageHistory.push(pageInfo);
      }
      fireWizardFinishedEvent();
      close();
    } else {
      switchPage(true);
    }
    updateButtons();
  }//GEN-LAST:event_nextButtonActionPerformed

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    fireWizardCanceledEvent();
    close();
  }//GEN-LAST:event_cancelButtonActionPerformed

  /**
   * Closes the dialog
   */
  private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    close();
  }//GEN-LAST:event_closeDialog

  /**
   * Starts from defaults for an empty wizard (Cancel on, the rest off), then enters finish mode
   * when the WizardPage names no next page and the current card is the last. For example, with
   * three cards, index 2 gives 2 >= 3 - 1 and so Finish, while index 1 gives Next.
   */
  private void updateButtons() {
    boolean enableNextButton = false;
    boolean enablePrevButton = false;
    boolean enableCancelButton = true;
    boolean enableFinishButton = false;
    if (pageContainer.getComponentCount() != 0) {
      int pageIndex = getCurrentPageIndex();
      if (!pageHistory.isEmpty()) {
        enablePrevButton = true;
      }
      Component currentPage = getCurrentPage();
      WizardPage wizardPage = null;
      if (currentPage instanceof WizardPage) {
        wizardPage = (WizardPage) currentPage;
      }
      String nextPage = null;
      if (wizardPage != null) {
        nextPage = wizardPage.getNextPage();
      }
      // analyse page
      if ((nextPage == null) && (pageIndex >= pageContainer.getComponentCount() - 1)) {
        // no further page customization in wizardpage
        // and at end of card layout -> finish mode is on
        enableFinishButton = true;
        enableNextButton = false;
      } else {
        enableFinishButton = false;
        enableNextButton = true;
      }
      // let WizardPage override defaults
      if (wizardPage != null) {
        enableNextButton = enableNextButton && wizardPage.isNextEnabled();
        enablePrevButton = enablePrevButton && wizardPage.isBackEnabled();
        enableFinishButton = wizardPage.isFinishEnabled();
        enableCancelButton = enableCancelButton && wizardPage.isCancelEnabled();
      }
    }
    // forced by dialog
    cancelButton.setEnabled(enableCancelButton);
    // Next and Finish share one button, so enabling either one enables it.
    nextButton.setEnabled(enableFinishButton || enableNextButton);
    prevButton.setEnabled(enablePrevButton);
    // set text of nextButton
    if (enableFinishButton) {
      nextButton.setText(finishText);
    } else {
      nextButton.setText(nextText);
    }
  }

  @Override
  public void dispose() {
    // disposing of all panels
    for (int i = 0; i < pageContainer.getComponentCount(); i++) {
      Component c = pageContainer.getComponent(i);
      if (c instanceof WizardPage) {
        ((WizardPage) c).dispose();
      }
    }
    super.dispose();
  }

  /**
   * Finish, Cancel and the window-close handler all end here.
   */
  private void close() {
    setVisible(false);
    dispose();
  }

  private void postPrepareShow() {
    Component currentPage = getCurrentPage();
    // Only a DefaultWizardPage has the hook, including on window open; any other page skips it.
    if (currentPage instanceof DefaultWizardPage) {
      DefaultWizardPage defaultWizardPage = (DefaultWizardPage) currentPage;
      defaultWizardPage.postPrepareShow();
    }
  }
}
